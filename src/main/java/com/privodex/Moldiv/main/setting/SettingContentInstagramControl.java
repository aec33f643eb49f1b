/*
 * Builds a rounded, vertically stacked settings card with three parts: a horizontal strip of
 * banner images, a button row with an icon and an uppercase title, and a two-line hashtag panel.
 * The constructor computes every pixel size from SettingDefaults before building any view, so
 * initViewSize must run ahead of initInstagramLayout. startAutoScrolling starts a Timer that posts
 * a tick to the card's parent view every 40 ms. Each tick moves the strip left through
 * moveScrollView until it wraps back to zero. Touches on the strip or the button row report
 * instagramUserClicked to the Listener, and touches on the hashtag panel report
 * instagramTagClicked.
 */
package com.privodex.Moldiv.main.setting;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.Moldiv.main.sub.HorizontalListView;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ui.RoundedLinearLayout;
import com.pelratec.GlobalStateList;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

//
//  instagram banner layout
//
public class SettingContentInstagramControl {

    /**
     * Current and limit of the strip's horizontal translation in pixels. moveScrollView moves
     * bannerScrollPos toward negative values, and bannerScrollMax is set once in
     * initInstagramLayout as item width times image count.
     */
    protected float bannerScrollPos, bannerScrollMax;

    private HorizontalListView instagramBannerListView;
    private RelativeLayout instagramMainButtonLayout;
    /**
     * Root card that holds the strip, button row and hashtag panel in that order. The scroll
     * timer's task checks it for null, so ticks that arrive after release do nothing.
     */
    public RoundedLinearLayout instagramLayout;

    /**
     * Pixel sizes filled by initViewSize. The width of instagramBannerListSize is overwritten in
     * initInstagramLayout once the adapter's item count is known.
     */
    private AGSize instagramBannerLayoutSize;
    private AGSize instagramBannerListSize;
    /**
     * Used as both top and bottom padding of the strip, so it is counted twice in the strip's
     * height.
     */
    private int instagramBannerListSpacingTop;
    private AGSize instagramMainViewSize;

    private int instagramMainTextSize;
    private int instagramHashTagTextSize;
    private int instagramHashTagDescTextSize;
    private AGSize instagramButtonMenuSizeSize;
    private AGSize instagramHashTagLayoutSize;
    private AGSize instagramHashTagTextLayoutSize;

    private SettingContentInstagramBannerAdapter instagramBannerAdapter;

    private Listener listener;

    public final String tagName = "MOLDIV";
    public final String userName = "exampleaccount";

    /**
     * Gray for the hashtag panel's description line and blue for the hashtag itself.
     */
    private final int INSTAGRAM_DESC_TEXT_COLOR = Color.parseColor("#5b6369");
    private final int INSTAGRAM_HASH_TAG_TEXT_COLOR = Color.parseColor("#3fb2de");

    //
    //  initialize
    //
    public SettingContentInstagramControl(Context context) {

        // Sizes must exist before the layout is built, because initInstagramLayout reads every
        // field set here.
        initViewSize();
        initInstagramLayout(context);

    }

    //
    //  init layout
    //
    private void initInstagramLayout(Context context) {

        //
        //  instagram root layout
        //
        RelativeLayout.LayoutParams instagramLayoutParams = new RelativeLayout.LayoutParams(
                instagramBannerLayoutSize.width, instagramBannerLayoutSize.height);

        // Vertical orientation stacks the children in the order they are added at the end of this
        // method. Clipping keeps the wide, translated strip from drawing outside the card.
        instagramLayout = new SettingRoundedLayout(context);
        instagramLayout.setOrientation(LinearLayout.VERTICAL);
        instagramLayout.setClipChildren(true);
        instagramLayout.setLayoutParams(instagramLayoutParams);

        // Asset paths of the banner images. Both the adapter and bannerScrollMax depend on this
        // list's size.
        ArrayList<String> resourceList = new ArrayList<>();

        resourceList.add("setting/instagram_01.jpg");
        resourceList.add("setting/instagram_02.jpg");
        resourceList.add("setting/instagram_03.jpg");
        resourceList.add("setting/instagram_04.jpg");
        resourceList.add("setting/instagram_05.jpg");
        resourceList.add("setting/instagram_06.jpg");
        resourceList.add("setting/instagram_07.jpg");

        instagramBannerAdapter = new SettingContentInstagramBannerAdapter(context, resourceList);

        // Gives the strip one strip-height of width per adapter item; for example, a 100 px height
        // and 20 items give 2000 px. The strip is therefore laid out wider than the card and is
        // moved by translation rather than by scrolling.
        instagramBannerListSize.width = 
                (instagramBannerListSize.height * instagramBannerAdapter.getCount());

        // Adds the spacing twice to make room for the top and bottom padding set below; for
        // example, 100 px items with 10 px spacing give a 120 px tall strip.
        RelativeLayout.LayoutParams instagramBannerLayoutParams = new RelativeLayout.LayoutParams(
                instagramBannerListSize.width,
                instagramBannerListSize.height + instagramBannerListSpacingTop * 2);

        instagramBannerListView = new HorizontalListView(context);

        instagramBannerListView.setLayoutParams(instagramBannerLayoutParams);
        instagramBannerListView.setAdapter(instagramBannerAdapter);
        instagramBannerListView.setPadding(0, instagramBannerListSpacingTop, 0, instagramBannerListSpacingTop);
        // The strip shares buttonTouchListener with the button row, so touching it presses both
        // and reports a user click. Because that listener returns true, the strip's own
        // onTouchEvent never receives these events.
        instagramBannerListView.setOnTouchListener(buttonTouchListener);

        // Built with the same arguments as the button row and hashtag panel backgrounds, so all
        // three tappable areas are drawn alike.
        final Drawable instaBannerListSelectableBackground = GlobalStateList.getColorStateList(
                0,
                Color.WHITE, Color.WHITE,
                Color.argb(255, 229, 229, 229));
        instagramBannerListView.setBackground(instaBannerListSelectableBackground);

        // Wrap distance for moveScrollView; for example, items 150 px wide give 7 × 150 = 1050 px,
        // after which the translation resets to zero.
        bannerScrollMax = instagramBannerAdapter.getResourceSize().width * resourceList.size();

        //
        //  instagram button layout
        //
        RelativeLayout.LayoutParams instagramButtonMenuParams = new RelativeLayout.LayoutParams(
                instagramButtonMenuSizeSize.width, instagramButtonMenuSizeSize.height);

        instagramMainButtonLayout = new RelativeLayout(context);
        instagramMainButtonLayout.setId(GlobalControl.generateViewId());
        instagramMainButtonLayout.setLayoutParams(instagramButtonMenuParams);
        instagramMainButtonLayout.setOnTouchListener(buttonTouchListener);

        //
        //  set background color
        //
        final Drawable logoutPanelSelectableBackground = GlobalStateList.getColorStateList(
                0,
                Color.WHITE, Color.WHITE,
                Color.argb(255, 229, 229, 229));
        instagramMainButtonLayout.setBackground(logoutPanelSelectableBackground);

        //
        //  instagram icon
        //
        RelativeLayout.LayoutParams instagramMainViewParams = new RelativeLayout.LayoutParams(
                instagramMainViewSize.width, instagramMainViewSize.height);
        // These params are shared by the icon and the title, so both get the same size and
        // horizontal centering and overlap each other. The title is drawn over the icon because it
        // is added later.
        instagramMainViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        ImageView instagramButtonImageView = new ImageView(context);
        instagramButtonImageView.setBackgroundResource(
                GlobalResource.getId("drawable", "setting_insta_but"));
        instagramButtonImageView.setLayoutParams(instagramMainViewParams);

        //
        //  instagram text
        //
        String instagramString =
                GlobalFeature.getAppName() + " INSTAGRAM";
        // For example, an app name of "Demo" produces "DEMO INSTAGRAM".
        instagramString = instagramString.toUpperCase();

        TextView instagramButtonTextView = new TextView(context);
        instagramButtonTextView.setText(instagramString);
        instagramButtonTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, instagramMainTextSize);
        instagramButtonTextView.setTextColor(Color.WHITE);
        instagramButtonTextView.setGravity(Gravity.CENTER);
        instagramButtonTextView.setLayoutParams(instagramMainViewParams);

        //
        //  line under button
        //
        View lineView = SettingDefaults.createLineView(context);
        // The cast only works if createLineView gives the line RelativeLayout.LayoutParams;
        // otherwise a ClassCastException is thrown. The rule pins the line to the bottom edge of
        // the row.
        RelativeLayout.LayoutParams lineViewParams =
                (RelativeLayout.LayoutParams) lineView.getLayoutParams();
        lineViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        //
        //  add button layout
        //
        instagramMainButtonLayout.addView(instagramButtonImageView);
        instagramMainButtonLayout.addView(instagramButtonTextView);
        instagramMainButtonLayout.addView(lineView);

        //
        //  Instagram hash tag layout
        //
        LinearLayout.LayoutParams hashTagLayoutParams = new LinearLayout.LayoutParams(
                instagramHashTagLayoutSize.width, instagramHashTagLayoutSize.height);
        // Uses the LinearLayout params built above because its parent is the vertical root card.
        // Gravity centers the inner two-line block.
        RelativeLayout hashTagLayout = new RelativeLayout(context);
        hashTagLayout.setId(GlobalControl.generateViewId());
        hashTagLayout.setLayoutParams(hashTagLayoutParams);
        hashTagLayout.setGravity(Gravity.CENTER);

        // Has its own listener, so a tap here reports instagramTagClicked rather than a user
        // click.
        hashTagLayout.setOnTouchListener(tagTouchListener);

        //
        //  set background color
        //
        final Drawable hashTagPanelSelectableBackground = GlobalStateList.getColorStateList(
                0,
                Color.WHITE, Color.WHITE,
                Color.argb(255, 229, 229, 229));
        hashTagLayout.setBackground(hashTagPanelSelectableBackground);

        //
        //  real hash tag layout
        //  have a 2 TextView
        //
        RelativeLayout.LayoutParams hashTagTextLayoutParams = new RelativeLayout.LayoutParams(
                instagramHashTagTextLayoutSize.width, instagramHashTagTextLayoutSize.height);
        RelativeLayout hashTagTextLayout = new RelativeLayout(context);
        hashTagTextLayout.setId(GlobalControl.generateViewId());
        hashTagTextLayout.setLayoutParams(hashTagTextLayoutParams);
        hashTagTextLayout.setGravity(Gravity.CENTER);

        //
        //  more~ string in TextView
        //
        RelativeLayout.LayoutParams hashTagDescParams = new RelativeLayout.LayoutParams(
                instagramHashTagTextLayoutSize.width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The description sits at the top and the hashtag at the bottom of a fixed-height block.
        // Both span the block's full width and use centered text.
        hashTagDescParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        TextView hashTagDescTextView = new TextView(context);
        hashTagDescTextView.setId(GlobalControl.generateViewId());
        hashTagDescTextView.setText(GlobalResource.getString("settings_instagram_more"));
        hashTagDescTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, instagramHashTagDescTextSize);
        hashTagDescTextView.setTextColor(INSTAGRAM_DESC_TEXT_COLOR);
        hashTagDescTextView.setGravity(Gravity.CENTER);
        hashTagDescTextView.setLayoutParams(hashTagDescParams);

        //
        //  Hashtag Alignment Bottom
        //
        RelativeLayout.LayoutParams hashTagTextParams = new RelativeLayout.LayoutParams(
                instagramHashTagTextLayoutSize.width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        hashTagTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        TextView hashTagTextView = new TextView(context);
        // For example, a tag name of "demo" is shown as "#DEMO".
        hashTagTextView.setText("#" + GlobalFeature.getAppTagName().toUpperCase());

        hashTagTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, instagramHashTagTextSize);
        hashTagTextView.setTextColor(INSTAGRAM_HASH_TAG_TEXT_COLOR);
        hashTagTextView.setGravity(Gravity.CENTER);
        hashTagTextView.setLayoutParams(hashTagTextParams);

        hashTagTextLayout.addView(hashTagDescTextView);
        hashTagTextLayout.addView(hashTagTextView);

        hashTagLayout.addView(hashTagTextLayout);

        //
        //  add view all
        //
        instagramLayout.addView(instagramBannerListView);
        instagramLayout.addView(instagramMainButtonLayout);
        instagramLayout.addView(hashTagLayout);

    }

    //
    //  init view size
    //
    protected void initViewSize() {

        //
        //  layout view
        //
        int layoutWidth = SettingDefaults.getContentLayoutWidth();

        // Every part spans the content width from SettingDefaults. Heights and text sizes are
        // truncated from float to whole pixels.
        instagramButtonMenuSizeSize = new AGSize(layoutWidth,
                (int) SettingDefaults.getMenuHeight());
        instagramBannerLayoutSize = new AGSize(layoutWidth,
                (int) SettingDefaults.getInstagramLayoutHeight());
        instagramBannerListSize = new AGSize(layoutWidth,
                (int) SettingDefaults.getInstagramBannerItemLayoutLength());
        instagramBannerListSpacingTop = (int)SettingDefaults.getInstagramBannerSpacing();

        instagramMainViewSize = new AGSize((int)SettingDefaults.getInstagramMainViewWidth(),
                (int)SettingDefaults.getInstagramMainViewHeight());
        instagramMainTextSize = (int)SettingDefaults.getInstagramMainTextSize();

        instagramHashTagLayoutSize = new AGSize(layoutWidth,
                (int)SettingDefaults.getInstagramHashtagLayoutHeight());
        instagramHashTagTextLayoutSize = new AGSize(layoutWidth,
                (int)SettingDefaults.getInstagramHashtagTextLayoutHeight());
        instagramHashTagTextSize = (int)SettingDefaults.getInstagramHashtagTextSize();
        instagramHashTagDescTextSize = (int)SettingDefaults.getInstagramHashtagDescTextSize();

    }

    //
    //  shift the banner left, wrapping back to the start
    //
    protected void moveScrollView() {

        // Guards against ticks that arrive after release has set the strip to null.
        if(instagramBannerListView != null){
            // Each tick subtracts the amount GlobalResource.getPx gives for 0.6 from the current
            // translation. At one tick per 40 ms, that is about 25 steps a second.
            bannerScrollPos = instagramBannerListView.getTranslationX() - GlobalResource.getPx(0.6f);

            // Compares magnitudes because the position only moves toward negative values; for
            // example, with a max of 1050, a position of -1050.4 resets to 0 and the strip jumps
            // back to its start.
            if(Math.abs(bannerScrollPos) >= bannerScrollMax){
                bannerScrollPos = 0;
            }

            instagramBannerListView.setTranslationX(bannerScrollPos);

        }
    }

    //
    //  release
    //
    public void release() {

        // The steps run in order: detach the adapter, clear its cache, remove child views, then
        // drop references. Stopping the timer is left to stopAutoScrolling, and its task does
        // nothing once instagramLayout is null.
        instagramBannerListView.setAdapter(null);
        instagramBannerAdapter.clearCache();

        instagramLayout.removeAllViews();
        instagramMainButtonLayout.removeAllViews();

        instagramMainButtonLayout = null;
        instagramBannerListView = null;
        instagramLayout = null;

        listener = null;

    }

    /**
     * Both are created together by startAutoScrolling and cleared together by stopAutoScrolling. A
     * non-null scrollTimer means scrolling is running.
     */
    protected TimerTask scrollerSchedule;
    protected Timer scrollTimer;
    //
    //  insta banner auto scrolling
    //
    public void startAutoScrolling() {

        /**
         * timer schedules for auto scrolling
         */
        if (scrollTimer == null) {
            // Runs only when no timer exists, so repeated calls never stack timers. A cancelled
            // Timer cannot schedule again, which is why stopAutoScrolling sets it to null.
            scrollTimer = new Timer();

            // Cancels any leftover task before it is replaced.
            if (scrollerSchedule != null) {
                scrollerSchedule.cancel();
                scrollerSchedule = null;
            }

            scrollerSchedule = new TimerTask() {

                @Override
                public void run() {

                    // Runs on the Timer's background thread, so the view change is posted to the
                    // parent's UI queue instead of being made here. If the card has no View
                    // parent, the tick is skipped.
                    if (instagramLayout != null) {

                        final ViewParent parentView = instagramLayout.getParent();
                        if (parentView != null && parentView instanceof View) {

                            ((View) parentView).post(new Runnable() {

                                public void run() {
                                    moveScrollView();
                                }
                            });

                        }

                    }

                }

            };


            // First run comes after 40 ms, then one every 40 ms, which is about 25 ticks per
            // second.
            scrollTimer.schedule(scrollerSchedule, 40, 40);

        }

    }

    public void stopAutoScrolling() {

        /**
         * cancel timer schedules
         */
        if(scrollTimer != null) {
            // Cancelling the timer discards its scheduled tasks. Ticks already posted to the UI
            // queue may still run once.
            scrollTimer.cancel();
            scrollTimer = null;
        }

        if(scrollerSchedule != null) {

            scrollerSchedule.cancel();
            scrollerSchedule = null;

        }

    }

    //
    //  Click Event
    //
    public void setListener(Listener listener) {

        this.listener = listener;

    }

    public interface Listener {

        void instagramUserClicked(SettingContentInstagramControl instagramControl);
        void instagramTagClicked(SettingContentInstagramControl instagramControl);

    }

    /**
     * Attached to both the strip and the button row, so both views are pressed and released
     * together. Every event is consumed.
     */
    private View.OnTouchListener buttonTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:

                    instagramMainButtonLayout.setPressed(true);
                    instagramBannerListView.setPressed(true);

                    break;

                case MotionEvent.ACTION_MOVE:


                    break;

                case MotionEvent.ACTION_CANCEL:

                    instagramMainButtonLayout.setPressed(false);
                    instagramBannerListView.setPressed(false);

                    break;

                case MotionEvent.ACTION_UP:

                    instagramMainButtonLayout.setPressed(false);
                    instagramBannerListView.setPressed(false);

                    // A user click is reported on any ACTION_UP, with no check that the finger is
                    // still over the view. ACTION_CANCEL only clears the pressed state.
                    if (listener != null) {
                        listener.instagramUserClicked(SettingContentInstagramControl.this);
                    }

                    break;

            }

            return true;
        }

    };

    /**
     * Attached only to the hashtag panel. It sets the pressed state of the touched view itself and
     * consumes every event.
     */
    private View.OnTouchListener tagTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:

                    v.setPressed(true);
                    break;

                case MotionEvent.ACTION_MOVE:


                    break;

                case MotionEvent.ACTION_CANCEL:

                    v.setPressed(false);
                    break;

                case MotionEvent.ACTION_UP:

                    v.setPressed(false);

                    // The listener is null until setListener is called and again after release; in
                    // those cases a tap only toggles the pressed state.
                    if (listener != null) {
                        listener.instagramTagClicked(SettingContentInstagramControl.this);
                    }

                    break;

            }

            return true;
        }

    };

}
