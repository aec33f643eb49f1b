/*
 * Builds a vertical menu of rows inside a RelativeLayout and turns a touch release into a MenuName
 * passed to a MenuDelegate. The rows are inflated once, on the first global layout, after the
 * layout's width is known; each row takes its icon from image_index and its text from menu_list at
 * the same index. Row i is tagged MenuName.values()[i], so list order must follow enum order.
 * Touches are matched by raw screen coordinates against each row's global visible rect: down and
 * move highlight the row under the finger, and up clears every highlight and reports that row's
 * tag, or null if no shown row contains the point.
 */
package com.privodex.Moldiv.main.sub;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.Moldiv.R;
import com.privodex.Moldiv.others.Util;
import com.privodex.util.OSVersionException;

import java.util.ArrayList;

public class FrameMenuLayout extends RelativeLayout {
	private float font_size = 0;
	private MenuDelegate menu_listener;

	private ArrayList<String> menu_list;
	private float textViewSize = 0;
	/**
	 * Base id for rows: row i gets id 32768+i so that the next row can be placed BELOW it.
	 */
	private final int item_id = 32768;
    private Integer[] image_index;
	private int height_size;


    public FrameMenuLayout(Context context) {
        super(context);
        menu_list = new ArrayList<>();

        image_index = new Integer[0];

        // Text starts at 30% of a 50dp row height, converted to sp because setTextSize takes sp.
        height_size = (int) Util.changeDipToPixels(context, 50);
        font_size = Util.changePixelsToSp(context, ((float)height_size) * 0.3f);

		getMenuListFromArray();

        final Context context_inner = context;
        final FrameMenuLayout layout = this;

		ViewTreeObserver.OnGlobalLayoutListener observerListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener removes itself first, so the rows are added only once even though
				// global layout fires again after addView.
				OSVersionException.removeOnGlobalLayoutListener(layout, this);
				
				Resources resource = context_inner.getResources();
				BitmapFactory.Options bitmapOption = new BitmapFactory.Options();
				// Only the bounds are decoded, which gives the icon's width without allocating its
				// bitmap.
				bitmapOption.inJustDecodeBounds = true;
				BitmapFactory.decodeResource(resource, image_index[0], bitmapOption);
				int width = bitmapOption.outWidth;
				// Width left for text is the layout width minus 90% of the first icon's width. For
				// example, 600px wide with a 100px icon leaves 510px.
				textViewSize = ((float)getWidth() - (width * 0.9f));

				LayoutInflater inflater = LayoutInflater.from(getContext());
				for (int k = 0; k < menu_list.size(); k++) {
					addImageView(inflater, k);
				}
			}
		};
		
		getViewTreeObserver().addOnGlobalLayoutListener(observerListener);
	}
	
	private void addImageView(LayoutInflater inflater, int index) {
		View listItem = inflater.inflate(R.layout.setting_menu_layout, null);
		Setting_ViewHolder holder = new Setting_ViewHolder();
		MenuName tag = setTag(listItem, index);
		holder.image = (ImageView) listItem.findViewById(R.id.setting_menu_img);
		holder.text = (TextView) listItem.findViewById(R.id.setting_menu_text);
		holder.newImage = (ImageView) listItem.findViewById(R.id.setting_menu_newImage);
		holder.line = (ImageView) listItem.findViewById(R.id.setting_menu_line);

		if (tag.equals(MenuName.LINK_PICSPLAY)) {
			holder.newImage.setVisibility(View.VISIBLE);
		} else {
			holder.newImage.setVisibility(View.INVISIBLE);
		}

		listItem.setId(item_id + index);
		holder.text.setGravity(Gravity.CENTER_VERTICAL);
		holder.image.setImageResource(image_index[index]);
		holder.text.setText(menu_list.get(index));
		holder.text.setTextSize(font_size);
		float measureText = holder.text.getPaint().measureText(menu_list.get(index));
		float contentViewWidth = textViewSize;

		// The row showing the extra "new" image loses that image's intrinsic width from its text
		// space.
		if (tag.equals(MenuName.LINK_PICSPLAY)) {
			float imageMargin = holder.newImage.getDrawable().getIntrinsicWidth();
			contentViewWidth = contentViewWidth - imageMargin;
		}

		// Text that is too wide is scaled down in proportion. For example, 600px of measured text
		// in 510px gives font_size*0.85.
		if (measureText > contentViewWidth) {
			holder.text.setTextSize(font_size * (contentViewWidth / measureText));
		}
		
		LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		// MENU_OFF, index 0, is pinned to the top, and every later row goes below the id of the
		// row before it.
		if (tag.equals(MenuName.MENU_OFF)) {
			param.addRule(ALIGN_PARENT_TOP);
		}else {
			param.addRule(BELOW, item_id + (index - 1));
		}
		
		listItem.setLayoutParams(param);
		setChildSelectedStateAlpha(listItem, false);
		addView(listItem);
	}

	private void getMenuListFromArray() {
	}
	
	private void setChildSelectedStateAlpha(View view, boolean active) {
		if (active) {
			view.findViewById(R.id.setting_menu_img).setAlpha(1.0f);
			view.findViewById(R.id.setting_menu_text).setAlpha(1.0f);
		} else {
			view.findViewById(R.id.setting_menu_img).setAlpha(0.7f);
			view.findViewById(R.id.setting_menu_text).setAlpha(0.7f);
		}
	}
	
	private MenuName setTag(View view, int position) {
		MenuName tag = MenuName.values()[position];
		view.setTag(tag);
		return tag;
	}

	/**
	 * Loops over menu_list.size() children, so the child count must equal the list size.
	 */
	private void setTouchedItemToggle(int x, int y) {
		for (int k = 0; k < menu_list.size(); k++) {
			View checkView = this.getChildAt(k);
			Rect viewRect = new Rect();
			checkView.getGlobalVisibleRect(viewRect);
			if (viewRect.contains(x, y)) {
				setChildSelectedStateAlpha(checkView, true);
				checkView.setSelected(true);
			} else {
				setChildSelectedStateAlpha(checkView, false);
				checkView.setSelected(false);
			}
		}
	}

	/**
	 * Rows that are not shown, such as a hidden UPGRADE row, are skipped, and the first row whose
	 * rect holds the point is returned.
	 */
	public View checkSelectedItem(int x, int y) {
		for (int k = 0; k < menu_list.size(); k++) {
			View checkView = this.getChildAt(k);
			if (checkView.isShown()) {
				Rect viewRect = new Rect();
				checkView.getGlobalVisibleRect(viewRect);
				if (viewRect.contains(x, y)) {
					return checkView;
				}
			}
		}
		return null;
	}

	public final MenuName getSelectedMenuName(int x, int y) {
		View checkView = checkSelectedItem(x, y);
		if(checkView == null) {
			return null;
		}
		return (MenuName) checkView.getTag();
	}

	/**
	 * Always returns true so this layout receives the whole gesture, including MOVE and UP. Any
	 * action other than down, move and up is ignored.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int x = (int) event.getRawX();
		int y = (int) event.getRawY();

		switch (action) {
			case MotionEvent.ACTION_DOWN:
				setTouchedItemToggle(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				setTouchedItemToggle(x, y);
				break;
			case MotionEvent.ACTION_UP:
				// The highlight is cleared before dispatch, so the delegate sees the menu in its
				// unselected state.
				setSelectedOff();
				menu_listener.onMenuAction(getSelectedMenuName(x, y));
				break;
		}
		return true;
	}

	public void setMenuListener(MenuDelegate menu_listener) {
		this.menu_listener = menu_listener;
	}

	public void setSelectedOff() {
		for (int k = 0; k < menu_list.size(); k++) {
			View checkView = this.getChildAt(k);
			setChildSelectedStateAlpha(checkView, false);
			checkView.setSelected(false);
		}
	}

	/**
	 * Hides only the first row tagged UPGRADE and then stops scanning.
	 */
	public void updateMenuLayout() {
		for(int k=0 ; k < this.getChildCount() ; k++) {
			View view = this.getChildAt(k);
			if(view.getTag().equals(MenuName.UPGRADE)){
				view.setVisibility(View.GONE);
				return;
			}
		}
	}

	private class Setting_ViewHolder {
        ImageView image;
        TextView text;
		ImageView newImage;
		ImageView line;
	}
	
	public static enum MenuName {
		MENU_OFF
        , RESET_DATA
        , UPGRADE
        , TUTORIAL
		, INSPIRATION
        , LINK_FACEBOOK
        , LINK_PICSPLAY
		, RATE_REVIEW
	} 
	
	public interface MenuDelegate {
		public void onMenuAction(MenuName menuName);
	}
}
// end of [FrameMenuLayout]
