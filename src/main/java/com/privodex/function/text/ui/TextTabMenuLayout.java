/*
 * Abstract base for a vertical, centered tab menu panel that fills its parent and reports events
 * through a TabEventListener. The constructor applies the layout settings and then calls the
 * subclass's initMenuLayout, so that hook runs before the subclass's own field initializers. The
 * remaining hooks do nothing by default.
 */
package com.privodex.function.text.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.privodex.GlobalResource;

import java.util.HashMap;

abstract public class TextTabMenuLayout extends LinearLayout {

	public int page = -1;
	
	/**
	 * Null until setOnTextMenuListener is called, so subclasses must check it before firing
	 * events.
	 */
	protected TabEventListener eventListener;
	
	public TextTabMenuLayout(Context context) {
		
		super(context);
		
		initView();
		
		initMenuLayout();
		
	}
	
	private void initView() {
		
		setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 
				LayoutParams.MATCH_PARENT
			));
		setOrientation(LinearLayout.VERTICAL);
		
		setClipChildren(false);
		setGravity(Gravity.CENTER);
		
	}

	public int getLineHeight() {
		return GlobalResource.getPxInt(1.f);
	}
	
	public abstract void initMenuLayout();

    public void refreshLayoutValues() {}

	public abstract void refreshMenuLayout();

    public void setOnTextMenuListener(TabEventListener eventListener) {
		this.eventListener = eventListener;
	}

	public void setTextOptions(HashMap<String, Object> data) {}
    public void setSpoidIndicatorView(View view){  }
    public void refreshSubviewsForInApp() {}
	
	public void release() {}
	
	public interface TabEventListener {
		void onTabEvent(HashMap<String, Object> data);
	}

}
