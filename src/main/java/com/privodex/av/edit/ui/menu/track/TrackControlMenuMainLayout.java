/*
 * Builds a single row of menu buttons, one per MenuItem given to the programmatic constructor, and
 * passes each tap to one registered listener along with that button's item. init adds the buttons
 * in array order and chains each button's left edge to the previous button's right edge. It then
 * applies one ConstraintSet after the loop. getMenuButton depends on that order, since it maps an
 * item's array index to the child at the same index. The XML constructors pass no items, so they
 * build no buttons and getMenuButton returns null.
 */
package com.privodex.av.edit.ui.menu.track;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.privodex.av.edit.ui.menu.MenuButton;
import com.privodex.av.edit.ui.menu.MenuItem;
import com.privodex.lang.OptionMap;

/**
 * <h1>TrackControlMenuMainLayout</h1>
 * <pre>
 * 트랙 컨트롤 메인 메뉴  레이아웃 클래스
 * </pre>
 **/
public class TrackControlMenuMainLayout extends ConstraintLayout {


    /**
     * Callers get the MenuItem the button was built from, so they can branch on the item instead
     * of on the view.
     */
    public interface OnMainMenuClickListener {

        /**
         * 트랙 컨트롤 메인 메뉴 클릭 이벤트
         * @param view
         */
        void onMainMenuClicked(View view, MenuItem item);
    }

    /**
     * Item i corresponds to child i of this layout, which getMenuButton relies on; the field is
     * null when the layout is built from XML.
     */
    protected MenuItem[] mMenuItems;

    /**
     * Only one listener is held; while it is null, taps are ignored.
     */
    protected OnMainMenuClickListener mOnClickListener;


    public TrackControlMenuMainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With null items, init only ensures an id and adds no buttons.
        init(attrs, null);
    }

    public TrackControlMenuMainLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, null);
    }

    public TrackControlMenuMainLayout(Context context, MenuItem[] menuItems){
        super(context);
        init(null, menuItems);
    }


    /**
     * 메뉴 아아템의 Tag 명으로 버튼 반환, 아이템중에 해당하는 아이템이 없을 시 null 반환
     * @param tagName 버튼의 태그명
     */
    public MenuButton getMenuButton(String tagName) {

        // The null check sits in the loop condition, so a null array falls through to return null;
        // tagName must be non-null because equalsIgnoreCase is called on it, and "Play" matches
        // "play". With duplicate tags, the first item wins.
        for(int i = 0; mMenuItems != null && i < mMenuItems.length; ++i) {
            if(tagName.equalsIgnoreCase(mMenuItems[i].getTagName())) {
                // The cast holds because init adds exactly one MenuButton per item, in item order,
                // and nothing else to this layout.
                return (MenuButton) getChildAt(i);
            }
        }

        return null;
    }

    /**
     * Protected so a subclass can change the size that init applies to every button; the float is
     * truncated to int there.
     */
    protected float getMenuButtonHeight() {
        return GlobalResource.getDimension("av_timeline_menu_button_height");
    }

    protected float getMenuButtonWidth() {
        return GlobalResource.getDimension("av_timeline_menu_button_width");
    }

    public MenuItem[] getMenuItems() {
        return mMenuItems;
    }

    protected void init(AttributeSet attrs, MenuItem[] menuItems) {

        // An id set from XML is kept; a generated id is assigned only when none exists.
        if(getId() == View.NO_ID) {
            setId(View.generateViewId());
        }

        mMenuItems = menuItems;

        // A null or empty array leaves the layout empty, and no ConstraintSet is applied.
        if(menuItems != null && menuItems.length > 0) {

            // 임시 사용 색상
            int tempButtonTextColor = Color.WHITE;
            float tempButtonTextSize = 9.5f;

            // 임시 사용 마진값
            int tempButtonTopMargin = GlobalResource.getPxInt(3.f);
            int tempButtonBottomMargin = GlobalResource.getPxInt(8.f);

            // ConstraintSet 구성
            ConstraintSet constraintSet = new ConstraintSet();

            // 버튼 사이즈
            int pxSize = GlobalResource.getPxInt(34.f);
            // This size travels to MenuButton as the resource_size option; it is separate from the
            // width and height constraints set below.
            AGSize buttonSize = new AGSize(pxSize, pxSize);

            int index = 0;
            // preViewId carries the previous button's id so that each new button can be chained to
            // it.
            int preViewId = ConstraintSet.PARENT_ID;
            for (MenuItem item : menuItems) {

                // 설정 값
                OptionMap options = new OptionMap();
                options.put("resource_size", buttonSize);
                options.put("text_color", tempButtonTextColor);
                options.put("text_size", tempButtonTextSize);
                options.put("top_margin", tempButtonTopMargin);
                options.put("bottom_margin", tempButtonBottomMargin);
                options.put("tag_name", item.getTagName());

                MenuButton menuButton = new MenuButton(getContext(), item, options);
                menuButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // The item is read from the clicked view rather than from the loop
                        // variable, so each button reports its own item.
                        if(view instanceof MenuButton) {

                            MenuButton menuButton = (MenuButton)view;

                            // The listener is read at click time, so setting it after construction
                            // still takes effect.
                            if(mOnClickListener != null) {
                                mOnClickListener.onMainMenuClicked(view, menuButton.getItem());

                            }
                        }
                    }
                });

                // Alpha 0 makes the background fully transparent, so the RGB values have no
                // visible effect.
                menuButton.setBackgroundColor(Color.argb(0, 216, 216, 216));

                // The button must be added before applyTo, which configures only children already
                // present.
                this.addView(menuButton);

                // 여백 지정
                double layoutLeftMargin = item.getLeftMargin();

                // 레이아웃 설정
                // 첫번째 아이템은 레이아웃처리, 그 외는 이전 뷰와 연결

                if(index == 0) {
                    // For example, left margins of 10 and 20.7 put the first button 10 px from the
                    // parent's left edge and the second 20 px after the first button's right edge,
                    // because the cast truncates.
                    constraintSet.connect(menuButton.getId(), ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, (int)(layoutLeftMargin));
                } else {
                    constraintSet.connect(menuButton.getId(), ConstraintSet.LEFT, preViewId, ConstraintSet.RIGHT, (int)(layoutLeftMargin));
                }
                // Connecting both top and bottom to the parent centres the fixed-height button
                // vertically.
                constraintSet.connect(menuButton.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
                constraintSet.connect(menuButton.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
                constraintSet.constrainWidth(menuButton.getId(), (int)(getMenuButtonWidth()));
                constraintSet.constrainHeight(menuButton.getId(), (int)(getMenuButtonHeight()));

                preViewId = menuButton.getId();

                ++index;
            }

            // Applied once after the loop, so it covers every button added.
            constraintSet.applyTo(this);
        }
    }

    /**
     * 컬러를 테스트하여 구성된 메뉴의 배치를 확인함
     */
    public void setEnableTestColor(boolean testColor) {
        // An opaque dark gray shows the layout's bounds; otherwise the background is transparent.
        setBackgroundColor(testColor ? Color.argb(255, 26, 26, 26) : Color.TRANSPARENT);
    }

    public void setOnMenuClickListener(OnMainMenuClickListener listener) {
        mOnClickListener = listener;
    }
}
