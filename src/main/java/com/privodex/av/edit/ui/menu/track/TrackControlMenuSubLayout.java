/*
 * Builds a track sub menu: a background ImageView and a ScrollView that both fill the layout, then
 * a content ConstraintLayout that holds one MenuButton per item, chained left to right. init
 * creates these three in that fixed order, so the content layout is added last and drawn above the
 * other two. The buttons go into mContentLayout, not into the ScrollView, which is added empty.
 * Taps go to onSubMenuClicked, and long presses go to onSubMenuLongClicked only for items whose
 * long touch is enabled.
 */
package com.privodex.av.edit.ui.menu.track;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.privodex.av.edit.ui.menu.MenuButton;
import com.privodex.av.edit.ui.menu.MenuItem;
import com.privodex.lang.OptionMap;

/**
 * <h1>TrackControlMenuSubLayout</h1>
 * <pre>
 * 트랙 컨트롤 서브 메뉴  레이아웃 클래스
 * </pre>
 **/
public class TrackControlMenuSubLayout extends ConstraintLayout {


    /**
     * Long-click callbacks arrive only for buttons whose item reported getLongTouchEnabled as true
     * when the menu was built.
     */
    public interface OnSubMenuClickListener {

        /**
         * 트랙 컨트롤 서브 메뉴 클릭 이벤트
         * @param view
         */
        void onSubMenuClicked(View view, MenuItem item);

        /**
         * 트랙 컨트롤 서브 메뉴 롱 터치 이벤트
         * @param view
         */
        void onSubMenuLongClicked(View view, MenuItem item);
    }

    /**
     * It fills the whole layout; setEnableTestColor changes this layout's own background, not this
     * view.
     */
    protected ImageView mBackgroundView;
    protected ScrollView mScrollView;
    /**
     * This layout is the parent of every MenuButton, so child indexes here match item indexes.
     */
    protected ConstraintLayout mContentLayout;

    protected MenuItem[] mMenuItems;

    /**
     * A single listener shared by click and long-click; while it is null, both are ignored.
     */
    protected OnSubMenuClickListener mOnMenuClickListener;

    public TrackControlMenuSubLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Built from XML, the layout still gets its background, scroll and content views, but the
        // content layout stays empty.
        init(attrs, null);
    }

    public TrackControlMenuSubLayout(Context context, MenuItem[] menuItems){
        super(context);
        init(null, menuItems);
    }


    /**
     * 메뉴 아아템의 Tag 명으로 버튼 반환, 아이템중에 해당하는 아이템이 없을 시 null 반환
     * @param tagName 버튼의 태그명
     */
    public MenuButton getMenuButton(String tagName) {

        for(int i = 0; mMenuItems != null && i < mMenuItems.length; ++i) {
            if(tagName.equalsIgnoreCase(mMenuItems[i].getTagName())) {
                // The lookup goes through mContentLayout, whose only children are the buttons in
                // item order; it returns null when items are null or none matches
                // case-insensitively.
                return (MenuButton) mContentLayout.getChildAt(i);
            }
        }

        return null;
    }

    /**
     * Protected so a subclass can change the fixed size that initContentLayout gives each button.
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

        // The same context is used to create every child view.
        Context context = getContext();

        // 백그라운드 이미지뷰 초기화
        initBackgroundImageView(context);

        // 스크롤뷰 초기화
        initScrollView(context);

        // 컨텐츠 레이아웃 초기화
        initContentLayout(context, menuItems);
    }

    /**
     * Added first, so it is drawn beneath the scroll view and the content layout.
     */
    public void initBackgroundImageView(Context context) {
        mBackgroundView = new ImageView(context);
        mBackgroundView.setId(View.generateViewId());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mBackgroundView.setLayoutParams(layoutParams);
        this.addView(mBackgroundView);
    }

    /**
     * The content layout is created and added even when there are no items, so getMenuButton can
     * always use mContentLayout safely after init.
     */
    public void initContentLayout(Context context, MenuItem[] menuItems) {

        mContentLayout = new ConstraintLayout(context);
        mContentLayout.setId(View.generateViewId());
        // The width wraps the chained buttons and the height matches this layout, which gives the
        // buttons' top and bottom constraints a full-height box to centre in.
        ConstraintLayout.LayoutParams contentLayoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mContentLayout.setLayoutParams(contentLayoutParams);
        this.addView(mContentLayout);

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
            AGSize buttonSize = new AGSize(pxSize, pxSize);

            int index = 0;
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

                // Options match the main menu: a 34-based pixel size for resource_size, white 9.5
                // text, and 3 and 8 margins.
                MenuButton menuButton = new MenuButton(context, item, options);
                menuButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        if(view instanceof MenuButton) {

                            MenuButton menuButton = (MenuButton)view;

                            if(mOnMenuClickListener != null) {
                                // The item is taken from the clicked view, so each button reports
                                // its own item.
                                mOnMenuClickListener.onSubMenuClicked(view, menuButton.getItem());

                            }
                        }
                    }
                });

                // Without this flag, no long-click listener is set, and a long press produces no
                // sub-menu callback.
                if(item.getLongTouchEnabled()) {

                    menuButton.setLongClickable(true);
                    menuButton.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {

                            if(mOnMenuClickListener != null) {
                                // The captured menuButton is the same view that was long-pressed,
                                // so its item is reported.
                                mOnMenuClickListener.onSubMenuLongClicked(view, menuButton.getItem());
                            }

                            // Returning true consumes the long press, so Android does not also
                            // deliver a click when the finger lifts.
                            return true;
                        }
                    });
                }

                // Alpha 0 makes the button background fully transparent.
                menuButton.setBackgroundColor(Color.argb(0, 216, 216, 216));

                mContentLayout.addView(menuButton);

                // 여백 지정
                double layoutLeftMargin = item.getLeftMargin();

                // 레이아웃 설정
                // 첫번째 아이템은 레이아웃처리, 그 외는 이전 뷰와 연결
                if(index == 0) {
                    // Anchors use mContentLayout's own id, generated above, because these
                    // constraints are applied to mContentLayout; the first button is offset from
                    // its left edge by the item's margin, truncated to int.
                    constraintSet.connect(menuButton.getId(), ConstraintSet.LEFT, mContentLayout.getId(), ConstraintSet.LEFT, (int)(layoutLeftMargin));
                } else {
                    // Each later button starts at the previous button's right edge plus its own
                    // margin; for example, margins 4 and 6 give gaps of 4 and 6 px.
                    constraintSet.connect(menuButton.getId(), ConstraintSet.LEFT, preViewId, ConstraintSet.RIGHT, (int)(layoutLeftMargin));
                }
                constraintSet.connect(menuButton.getId(), ConstraintSet.TOP, mContentLayout.getId(), ConstraintSet.TOP);
                constraintSet.connect(menuButton.getId(), ConstraintSet.BOTTOM, mContentLayout.getId(), ConstraintSet.BOTTOM);
                constraintSet.constrainWidth(menuButton.getId(), (int)(getMenuButtonWidth()));
                constraintSet.constrainHeight(menuButton.getId(), (int)(getMenuButtonHeight()));

                preViewId = menuButton.getId();

                ++index;
            }

            // Only mContentLayout's children are constrained here; no constraints are set for
            // mContentLayout's own placement inside this layout.
            constraintSet.applyTo(mContentLayout);
        }
    }

    public void initScrollView(Context context) {
        mScrollView = new ScrollView(context);
        mScrollView.setId(View.generateViewId());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mScrollView.setLayoutParams(layoutParams);
        // The scroll view is added second, over the background and under the content layout.
        this.addView(mScrollView);
    }

    /**
     * 컬러를 테스트하여 구성된 메뉴의 배치를 확인함
     * @param testColor     메뉴 백그라운드 텍스트 컬러 테스트
     */
    public void setEnableTestColor(boolean testColor) {

        // Blue shows the layout's bounds; otherwise the drawable is looked up by name through
        // GlobalResource and set as this layout's background.
        if(testColor) {
            setBackgroundColor(Color.BLUE);
        } else {
            setBackgroundResource(GlobalResource.getId("drawable", "timeline_edit_menu_2"));
        }
    }

    /**
     * Replaces any earlier listener for both click and long-click events.
     */
    public void setOnSubMenuClickListener(OnSubMenuClickListener listener) {
        mOnMenuClickListener = listener;
    }
}
