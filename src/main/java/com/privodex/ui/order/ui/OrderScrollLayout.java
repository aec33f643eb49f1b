/*
 * A RelativeLayout that only assigns itself a generated view id when it has none. The
 * extended-class key is stored before init so subclasses overriding init can read it.
 */
package com.privodex.ui.order.ui;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

public class OrderScrollLayout extends RelativeLayout {
	
	private static final String TAG = OrderScrollLayout.class.getSimpleName();

	protected String mExtendedClassKey = null;


	// Constructor Method -------------------------------------------------------------------------- 

	public OrderScrollLayout(Context context) {
		super(context);
		init();
	}

	public OrderScrollLayout(Context context, String extendedClassKey) {
		super(context);
		mExtendedClassKey = extendedClassKey;
		init();
	}


	// 초기화 메소드 -------------------------------------------------------------------------------

	protected void init() {

        // ID 생성 --------------------------------------------------

        if (getId() == View.NO_ID) {

            setId(View.generateViewId());
        }
	}

}
