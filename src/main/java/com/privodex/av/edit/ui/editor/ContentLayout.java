/*
 * Extends the shared editor content layout so that, once inflated from XML, it stops clipping its
 * children and keeps a reference to the first MenuLayout that UIUtil.enumerateChild reports under
 * it. Other code reaches that menu through getMenuLayout.
 */
package com.privodex.av.edit.ui.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.util.UIUtil;

public class ContentLayout extends com.privodex.av.edit.ui.ContentLayout {

    private static String TAG = "ContentLayout";

    //==============================================================================================
    // MARK: - Property Field
    //==============================================================================================

    protected MenuLayout mMenuLayout;

    //==============================================================================================
    // MARK: - Initialization
    //==============================================================================================

    public ContentLayout(Context context) {
        super(context, null);
    }

    public ContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //==============================================================================================
    // MARK: - Get, Set
    //==============================================================================================

    public MenuLayout getMenuLayout() {
        // Returns null until onFinishInflate has run, and also when no MenuLayout child was found.
        return mMenuLayout;
    }

    //==============================================================================================
    // MARK: - Override
    //==============================================================================================

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        // Lets child views draw outside this layout's bounds; MenuLayout also turns off clipping
        // on itself and on its scroll containers.
        setClipChildren(false);

        UIUtil.enumerateChild(this, (view, index, tag) -> {
            if (view instanceof MenuLayout) {
                // Only the first match is kept, so any later MenuLayout child is ignored.
                if (mMenuLayout == null) {
                    mMenuLayout = (MenuLayout) view;
                }
            }
        });

    }
}
