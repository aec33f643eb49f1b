/*
 * Drives the background submenu of the edit screen by finding its views in the hosting
 * EditActivity and forwarding color-picker touches and free/premium pattern clicks to listeners.
 * While the picker is dragged, it blocks touches on the main activity, moves the indicator through
 * the spoid delegate and shows the picked color as hex text through the text info delegate. The
 * four listener setters must be called before the first touch or click, because the handlers use
 * those fields directly. On tablets, the seekbar and list layouts get the width from
 * getSubMenuPadding.
 */
package com.privodex.Moldiv.collage.edit.sub;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.privodex.GlobalFeature;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.collage.edit.BottomMenuController;
import com.privodex.Moldiv.collage.edit.EditActivity;
import com.privodex.Moldiv.deco.text.SpoidIndicatorDelegate;
import com.privodex.Moldiv.deco.text.TextSeekbarSpoidView;
import com.privodex.Moldiv.layout.LayoutViewController;
import com.privodex.Moldiv.others.Util;

public class EditSubLayoutBG {

    private Context context;
    private LinearLayout edit_sub_frame_bg;

    /********************
     * Spoid
     ********************/
    private TextSeekbarSpoidView bg_spoidview;
    private ImageView bg_pattern_free, bg_pattern_premium;
    private LinearLayout edit_bg_seekbar_layout, edit_bg_list_layout;

    private SpoidIndicatorDelegate spoid_delegate;

    /********************
     * Listener
     ********************/
    private PageIconListener page_icon_listener;
    private TextInfoDelegate textInfoDelegate;
    private TouchDownSpoidListener touchDownSpoidListener;

    /**
     * The context is cast to EditActivity, so it must be that activity, with the submenu views
     * already in its layout.
     */
    public EditSubLayoutBG(Context context, LayoutViewController layoutViewController) {

        this.context = context;

        /********************
         * initView
         ********************/
        EditActivity activity = (EditActivity) context;
        edit_sub_frame_bg = (LinearLayout) activity.findViewById(R.id.edit_sub_frame_bg);
        edit_sub_frame_bg.setOnTouchListener(Util.none_listener);

        bg_spoidview = (TextSeekbarSpoidView) activity.findViewById(R.id.bg_spoidview);
        bg_spoidview.setOnTouchListener(style_spoid_default_listener);

        bg_pattern_free = (ImageView) activity.findViewById(R.id.bg_pattern_free);
        bg_pattern_premium = (ImageView) activity.findViewById(R.id.bg_pattern_premium);

        // The starting selection follows the static BottomMenuController.isPremiumPage flag, so
        // only one of the two pattern icons starts selected.
        if (BottomMenuController.isPremiumPage)
            bg_pattern_premium.setSelected(true);
        else
            bg_pattern_free.setSelected(true);

        bg_pattern_free.setOnClickListener(icon_listener);
        bg_pattern_premium.setOnClickListener(icon_listener);

        /********************
         * 패드 버전 서브메뉴 렙스 대응
         ********************/
        edit_bg_seekbar_layout = (LinearLayout) activity.findViewById(R.id.edit_bg_seekbar_layout);
        edit_bg_list_layout = (LinearLayout) activity.findViewById(R.id.edit_bg_list_layout);

        // Called once here so that tablet widths apply before the submenu is first shown.
        setConfigurationChange();
    }

    /********************
     * Style Spoid
     ********************/
    private View.OnTouchListener style_spoid_default_listener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // The X coordinate is relative to the picker view and is passed to touch_move_picker
            // on both down and move.
            float touched_position = event.getX();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    // The main touch block is raised on down and lifted on up or cancel. It is skipped when
                    // no EditActivity instance is registered.
                    if (EditActivity.globalAccess != null)
                        EditActivity.globalAccess.mainTouchBlock(true, EditActivity.TouchBlockArea.ALL);
                    ((TextSeekbarSpoidView) v).touch_move_picker(touched_position);

                    // The indicator is made visible before it is moved to the view, and the text
                    // box fades in before the down listener hears of the touch.
                    spoid_delegate.onChangeIndicatorState(true);
                    spoid_delegate.onChangeIndicatorPosition(v);

                    textInfoDelegate.fadeInTextView();

                    touchDownSpoidListener.onTouchSpoidDown();
                    break;
                case MotionEvent.ACTION_MOVE:

                    ((TextSeekbarSpoidView) v).touch_move_picker(touched_position);
                    spoid_delegate.onChangeIndicatorPosition(v);
                    break;
                // Up and cancel share one path, so the main touch block is lifted and the
                // indicator hidden even when the gesture is cancelled.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:

                    if (EditActivity.globalAccess != null)
                        EditActivity.globalAccess.mainTouchBlock(false, EditActivity.TouchBlockArea.ALL);

                    spoid_delegate.onChangeIndicatorState(false);

                    textInfoDelegate.fadeOutTextView(400);
                    break;
            }

            String rgb_value_str;

            // This runs for every action, including up, so the text always shows the last picked
            // color. The mask drops the alpha byte and %06X pads to six uppercase hex digits:
            // pixel_cur 0xFF00FF80 gives "#00FF80".
            rgb_value_str = String.format("#%06X", (((TextSeekbarSpoidView) v).pixel_cur & 0xFFFFFF));

            setTextInfo(rgb_value_str + " ");

            // Returning true consumes the down event, which is what keeps the move and up events
            // coming to this view.
            return true;
        }

    };


    // 세팅의 텍스트 박스 설정
    private void setTextInfo(String value_str) {
        textInfoDelegate.setTextInfo(value_str, TextInfoDelegate.TextPosition.Bottom);
    }

    private View.OnClickListener icon_listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The clicked icon is selected and the other is cleared, so the two icons act as a
            // pair of radio buttons.
            v.setSelected(true);

            // FREE 인 경우
            if (v.getId() == R.id.bg_pattern_free) {

                bg_pattern_premium.setSelected(false);
                // The free icon reports 100 and the premium icon reports 200 through
                // onPageIconClick.
                page_icon_listener.onPageIconClick(100);
            }
            // PREMIUM 인 경우
            else {

                bg_pattern_free.setSelected(false);
                page_icon_listener.onPageIconClick(200);
            }
        }

    };

    /**
     * Returns the larger of 80% of the short screen side and 40% of the long side. For 1080x1920,
     * block1 = 864 and block2 = 768, so it returns 864.
     */
    public int getSubMenuPadding() {

        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        int width = dm.widthPixels; // 현재 디바이스의 width 픽셀
        int height = dm.heightPixels; // 현재 디바이스의 height 픽셀

        int block1 = (int) (Math.min(width, height) * 0.8f);
        int block2 = (int) (Math.max(width, height) * 0.4f);

        // 서브메뉴 치수의 블럭 1,2 중 큰 쪽이 선택 됨
        if (block2 < block1)
            return block1;
        else
            return block2;
    }

    public void initWithCurrentLayout() {
    }

    /**
     * Phones return early and keep their layout widths. Tablets write the computed width straight
     * into the existing layout params of both layouts.
     */
    public void setConfigurationChange() {

        if (!GlobalFeature.getScreenType().isTablet())
            return;

        int padding = getSubMenuPadding();
        edit_bg_seekbar_layout.getLayoutParams().width = padding;
        edit_bg_list_layout.getLayoutParams().width = padding;
    }

	/*
     * ==========================================================
	 * ********************* Interface **********************
	 * ==========================================================
	 */

    public interface TouchDownSpoidListener {
        public void onTouchSpoidDown();
    }

    /**
     * Needed by the touch handler, which calls onTouchSpoidDown on every down event.
     */
    public void setOnTouchDownSpoidListener(TouchDownSpoidListener listener) {
        this.touchDownSpoidListener = listener;
    }

    /**
     * Needed by the touch handler for the indicator's state and position on down, move, up and
     * cancel.
     */
    public void setOnTouchSpoidListener(SpoidIndicatorDelegate delegate) {
        this.spoid_delegate = delegate;
    }

    /**
     * nPageSize is 100 for the free icon and 200 for the premium icon.
     */
    public interface PageIconListener {
        public void onPageIconClick(int nPageSize);
    }

    public void setPageIconListener(PageIconListener listener) {
        this.page_icon_listener = listener;
    }

    /**
     * The delegate receives the hex color text on every picker event, along with the fade-in and
     * fade-out calls.
     */
    public void setTextInfoListener(TextInfoDelegate textInfoDelegate) {
        this.textInfoDelegate = textInfoDelegate;
    }

}
