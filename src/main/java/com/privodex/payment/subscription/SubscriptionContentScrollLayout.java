/*
 * Hosts a horizontal strip of subscription feature thumbnails that scrolls by itself, driven one
 * display frame at a time. The constructor inflates the item views, and onFinishInflate finds the
 * scroll view and adds an inner FrameLayout. A posted block then sizes and places the items,
 * attaches the touch listener and starts the frame loop. Each frame advances a float offset by
 * elapsed time and wraps it back by one full set of types, so the repeated content looks endless.
 * Touching the strip pauses the loop and lifting resumes it. The stop, willDismiss and didDismiss
 * methods end the loop and release item drawables.
 */
package com.privodex.payment.subscription;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.app.AppThread;
import com.privodex.lang.time.Time;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.relay.RelayHorizontalScrollView;
import com.privodex.util.UIUtil;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

public class SubscriptionContentScrollLayout extends RefConstraintLayout implements AppThread.FrameCallback {

    /**
     * Number of times the whole type list is repeated along the strip: 8 types × 4 gives 32 items.
     * The wrap in scrollingGetWrapX relies on later copies showing the same sequence as the first.
     */
    private final static int CONTENT_LENGTH = 4;

    private RelayHorizontalScrollView mScrollView;
    private FrameLayout mScrollLayout;
    private ArrayList<SubscriptionContentItemLayout> mContentItemList;
    private SubscriptionContentItemLoader mContentItemLoader;

    public enum ThumbnailType {
        BGM,
        FILTER,
        HD,
        NO_ADS,
        STICKER,
        TEXT,
        TRANSITION,
        DESIGN_ASSET;

        /**
         * Gives the same text as the constant's name().
         */
        public String asString() {
            if (this == BGM)
                return "BGM";
            else if (this == FILTER)
                return "FILTER";
            else if (this == HD)
                return "HD";
            else if (this == NO_ADS)
                return "NO_ADS";
            else if (this == STICKER)
                return "STICKER";
            else if (this == TEXT)
                return "TEXT";
            else if (this == TRANSITION)
                return "TRANSITION";
            else if (this == DESIGN_ASSET)
                return "DESIGN_ASSET";

            // Reached only if a constant is added without a branch above.
            return "";
        }
    }

    private ArrayList<String> mThumbnailTypeList;
    private ArrayList<String> mThumbnailOrderList;

    /**
     * Kept as a float so sub-pixel progress per frame adds up; the int passed to setScrollX would
     * drop it.
     */
    private float mScrollOffsetX = 0.0f;
    private int mFirstCreateItemCount = 0;
    private int mThumbnailTypeCount = 0;
    /**
     * Pixel width of one full set of thumbnail types, set in initThumbnailViews.
     */
    private int mScrollWidth;

    /**
     * Timestamp of the last handled frame. Invalid means the next frame only records the time and
     * does not scroll.
     */
    private Time mFrameTime;
    /**
     * Cleared while the user touches the strip and set again when the touch ends.
     */
    private AtomicBoolean mAutoScrollingEnabled;
    /**
     * Cleared only by stopAutoScrolling and never set back after onFinishInflate, so once cleared
     * the frame loop stays ended.
     */
    private AtomicBoolean mFrameCallbackEnabled;

    public SubscriptionContentScrollLayout(Context context) {
        super(context);
        initContentLayouts();
    }

    public SubscriptionContentScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContentLayouts();
    }

    public SubscriptionContentScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initContentLayouts();
    }

    /**
     * Runs from each constructor, before onFinishInflate, so mScrollLayout is still null here. The
     * 32 items are only inflated and kept unattached; initThumbnailViews sizes them and adds them
     * later.
     */
    private void initContentLayouts() {
        initThumbnailTypeList();
        initItemDataList();
        mContentItemList = new ArrayList<>();

        for (int i = 0; i < mThumbnailTypeList.size() * CONTENT_LENGTH; ++i) {

            SubscriptionContentItemLayout itemLayout = (SubscriptionContentItemLayout)((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.subscription_content_layout, mScrollLayout, false);
            mContentItemList.add(itemLayout);
        }
    }

    /**
     * Fills 8 × 10 = 80 entries cycling through the types. For example, entry 9 takes index 9 % 8
     * = 1, which is TEXT.
     */
    private void initItemDataList() {
        mThumbnailTypeCount = mThumbnailTypeList.size();
        mFirstCreateItemCount = mThumbnailTypeCount * 10;
        mThumbnailOrderList = new ArrayList<>();

        for (int i = 0; i < mFirstCreateItemCount; ++i) {
            int type = i % mThumbnailTypeCount;
            String string = mThumbnailTypeList.get(type);
            mThumbnailOrderList.add(string);
        }
    }

    /**
     * The order of these adds sets the left-to-right order of the thumbnails.
     */
    private void initThumbnailTypeList() {

        mThumbnailTypeList = new ArrayList<>();
        mThumbnailTypeList.add(ThumbnailType.FILTER.toString());
        mThumbnailTypeList.add(ThumbnailType.TEXT.toString());
        mThumbnailTypeList.add(ThumbnailType.TRANSITION.toString());
        mThumbnailTypeList.add(ThumbnailType.STICKER.toString());
        mThumbnailTypeList.add(ThumbnailType.DESIGN_ASSET.toString());
        mThumbnailTypeList.add(ThumbnailType.BGM.toString());
        mThumbnailTypeList.add(ThumbnailType.HD.toString());
        mThumbnailTypeList.add(ThumbnailType.NO_ADS.toString());
    }


    /**
     * Needs both mScrollLayout and this view's layout params, so it is called only from the block
     * posted in onFinishInflate. Item height is the view height minus two 15-unit margins.
     */
    private void initThumbnailViews() {
        if(mScrollLayout==null) {
            return;
        }

        int thumbnailWidth = GlobalResource.getPxInt(7);
        int outlineWidth = GlobalResource.getPxInt(8);
        int thumbnailHeight = getLayoutParams().height - GlobalResource.getPxInt(15) - GlobalResource.getPxInt(15);

        int offset = 0;
        for (int i=0; i < mThumbnailTypeList.size() * CONTENT_LENGTH; ++i) {

            // Cycles the types, so items 0, 8, 16 and 24 all show FILTER.
            int thumbnailTypeIndex = i % mThumbnailTypeList.size();

            // content item layout frame
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(thumbnailHeight + thumbnailWidth + outlineWidth, thumbnailHeight);
            layoutParams.setMarginStart(offset);

            SubscriptionContentItemLayout itemLayout = mContentItemList.get(i);
            itemLayout.getLayoutParams();
            itemLayout.initDrawableMap(mContentItemLoader);
            itemLayout.setLayoutParams(layoutParams);
            itemLayout.setThumbnailType(mThumbnailTypeList.get(thumbnailTypeIndex));
            itemLayout.setTitleText(mThumbnailTypeList.get(thumbnailTypeIndex), thumbnailHeight);
            mScrollLayout.addView(itemLayout);

            // Each item is height + thumbnailWidth + outlineWidth wide. With a 100 px height and 7
            // px and 8 px widths, items start at 0, 115, 230 and so on.
            offset += thumbnailWidth + outlineWidth + thumbnailHeight;

            // width of one full set of thumbnail types, used to wrap the scroll offset
            if(i == mThumbnailTypeList.size() - 1) {
                mScrollWidth = offset;
            }
        }

        // Sizes the inner frame to the sum of all item widths so the scroll view can travel across
        // every copy.
        mScrollLayout.setLayoutParams(new FrameLayout.LayoutParams(offset, thumbnailHeight));

    }

    /**
     * Leaves x unchanged below width sets; otherwise it folds x into the second set and keeps the
     * fraction. For example, with mScrollWidth 920 and width 2, x = 1850.5 gives 0.5 + 1850 % 920
     * + 920 = 930.5, which shows the same thumbnails.
     */
    private float scrollingGetWrapX(float x, int width) {
        if(x < mScrollWidth * width) {
            return x;
        } else {
            int q = (int)Math.floor(x);
            float m = x - q;
            return m + (q % mScrollWidth) + mScrollWidth;
        }
    }

    private void scrollingTime(Time time) {
        // Distance is seconds × defaultScrollSpeed() × GlobalResource.getPx(1). A 1/60 s frame
        // adds 38 / 60 ≈ 0.63 times that unit.
        float offsetFloat = (float)(mScrollOffsetX + time.getSeconds() * defaultScrollSpeed() * GlobalResource.getPx(1));
        // Uses two sets as the limit, so the offset always stays inside the repeated copies.
        offsetFloat = scrollingGetWrapX(offsetFloat, 2);
        mScrollOffsetX = offsetFloat;
        mScrollView.setScrollX((int)mScrollOffsetX, false, false);
    }

    private void scrollingEnd() {
        mAutoScrollingEnabled.set(false);
    }

    private void scrollingStart() {
        mAutoScrollingEnabled.set(true);
        AppThread.postFrameCallback(this);
    }

    private void addScrollListener() {
        // Any event that is not an end pauses the loop and follows the user's position. The end
        // event restarts the loop.
        mScrollView.setOnScrollEventListener((view, x, y, oldX, oldY, eventState)-> {

            if(eventState.isEnded()) {
                scrollingStart();
            } else {
                scrollingEnd();
                // Resyncs the float offset to where the user dragged, so auto scrolling continues
                // from there.
                mScrollOffsetX = scrollingGetWrapX(mScrollView.getScrollX(), 1);
                // Resetting the time stops the paused touch time from being counted as one large
                // step when scrolling resumes.
                mFrameTime = Time.invalid();
            }
        });
    }

    /**
     * Subclasses can override this to change the speed.
     */
    protected float defaultScrollSpeed() {
        return 38.0f;
    }

    /**
     * Leaves the item list in place, so clearAllItemLayout can still release the items afterwards.
     */
    public void stopAllItemDrawable() {
        if(mContentItemList != null) {

            for (SubscriptionContentItemLayout itemLayout : mContentItemList) {

                if (Objects.nonNull(itemLayout)) {

                    if (Objects.nonNull(itemLayout)) {
                        itemLayout.stopDrawable();
                    }
                }
            }
        }
    }

    public void clearAllItemLayout() {
        if(mContentItemList != null) {

            for (SubscriptionContentItemLayout itemLayout : mContentItemList) {

                if (Objects.nonNull(itemLayout)) {

                    if (Objects.nonNull(itemLayout)) {
                        itemLayout.clearDrawable();
                    }
                }
            }

            mContentItemList.clear();
            // Setting the list to null makes later stop or clear calls do nothing.
            mContentItemList = null;
        }
    }

    public void stopAutoScrolling() {
        mFrameCallbackEnabled.set(false);
    }

    @Override
    public void doFrameTime(Time time) {
        // After a start or a reset, the first frame gets zero elapsed time.
        if (mFrameTime.isInvalid()) {
            mFrameTime = time.clone();
        }

        boolean scrollingEnabled = mAutoScrollingEnabled.get();

        if (scrollingEnabled && mFrameCallbackEnabled.get()) {
            Time time1 = time.subtract(mFrameTime);
            scrollingTime(time1);
            mFrameTime = time.clone();

            // Re-posts itself, so the loop runs until either flag is cleared. After that no
            // callback is posted and the loop ends.
            AppThread.postFrameCallback(this);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // find view

        UIUtil.enumerateChild(this, (view, index) -> {

            if(view instanceof RelayHorizontalScrollView) {
                mScrollView = (RelayHorizontalScrollView)view;
            }
        });

        mFrameTime = Time.invalid();

        // initialize layout

        mScrollLayout = new FrameLayout(getContext());
        mScrollView.addView(mScrollLayout);
        mScrollView.setHorizontalScrollBarEnabled(false);

        // Auto scrolling stays off until the posted block calls scrollingStart.
        mAutoScrollingEnabled = new AtomicBoolean(false);
        mFrameCallbackEnabled = new AtomicBoolean(true);

        mContentItemLoader = new SubscriptionContentItemLoader();
        mContentItemLoader.setPreloadCount(0);

        // Deferred to a later message because initThumbnailViews reads getLayoutParams().height.
        post(()-> {
            initThumbnailViews();
            addScrollListener();

            scrollingStart();
        });
    }

    /**
     * Destroys the loader first, then clears the items that were given it in initDrawableMap.
     */
    public void didDismiss() {

        mContentItemLoader.destroy();

        clearAllItemLayout();
    }

    public void willDismiss() {

        // Ends the frame loop for good; later touch events can still post a callback, but it will
        // not scroll.
        stopAutoScrolling();
        stopAllItemDrawable();
    }

    public void stop() {

        // Same steps as willDismiss.
        stopAutoScrolling();
        stopAllItemDrawable();
    }

}
