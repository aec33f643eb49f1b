/*
 * Title bar for the picker. Construction reads four show/hide flags from XML attributes. When
 * inflation finishes, it finds its child views by type and tag, wires the back, add and title
 * clicks to the listeners, and turns the flags into visibility. Afterwards callers set the album
 * title, video play time and arrow direction, and toggle the time and title sections. The listener
 * fields are read only when a click happens, so listeners can be set before or after inflation.
 */
package com.privodex.support.picker.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GR;
import com.privodex.GlobalFont;
import com.privodex.R;
import com.privodex.av.asset.Album;
import com.privodex.ui.StateImageView;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.text.TextAutoResizeLayout;
import com.privodex.util.UIUtil;

public class PickerTitleLayout extends RefConstraintLayout {

    private static final String TAG = "PickerTitleLayout";

    // SUB VIEWS

    private StateImageView mBackButton;
    private StateImageView mAddButton;

    private ConstraintLayout mTimeLayout;
    private TextView mTimeView;

    private ConstraintLayout mTitleLayout;
    private TextAutoResizeLayout mTitleView;

    private ImageView mArrowView;

    // DATA

    private Context mContext;

    /**
     * Defaults when the attribute is absent: the back button and title layout are shown, the add
     * button and play time are hidden.
     */
    private boolean mIsShowBackButton;
    private boolean mIsShowTitleLayout;
    private boolean mIsShowAddButton;
    private boolean mIsShowVideoPreviewPlayTime;

    // LISTENER

    private OnPickerTitleLayoutClickListener mOnPickerTitleLayoutClickListener;
    private OnPickerAddButtonClickListener mOnPickerAddButtonClickListener;

    // CONSTRUCTOR

    public PickerTitleLayout(Context context) {
        super(context, null);
        initContext(context, null);
    }

    public PickerTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context, attrs);
    }

    public PickerTitleLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initContext(context, attrs);
    }

    // SETUP

    private void initContext(Context context, AttributeSet attrs) {
        mContext = context;

        // READ ATTRIBUTES SET
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PickerTitleLayout, 0, 0);
        // Attributes missing from the XML fall back to the defaults passed to getBoolean. The
        // array is recycled in finally, so it is released even if reading throws.
        try {

            mIsShowBackButton =
                    a.getBoolean(R.styleable.PickerTitleLayout_show_backButton, true);
            mIsShowTitleLayout =
                    a.getBoolean(R.styleable.PickerTitleLayout_show_titleLayout, true);
            mIsShowAddButton =
                    a.getBoolean(R.styleable.PickerTitleLayout_show_addButton, false);
            mIsShowVideoPreviewPlayTime =
                    a.getBoolean(R.styleable.PickerTitleLayout_show_videoPreviewPlayTime, false);

        } finally {
            a.recycle();
        }
    }

    // UTIL

    private void setCurrentAlbumDisplayName(String albumDisplayName) {
        // Does nothing for a null name or before the title view has been found. The text is set
        // through post, so the change runs later on the view's message queue, and invalidate then
        // asks for a redraw.
        if(albumDisplayName != null) {
            if(mTitleView != null) {
                mTitleView.post(() -> {
                    mTitleView.textView.setText(albumDisplayName);
                    mTitleView.invalidate();
                });
            }
        }
    }

    public void changeArrowDirection(boolean toUp){
        // mArrowView must have been found by its arrow tag during inflation; otherwise this throws
        // a NullPointerException.
        if (toUp){
            mArrowView.setImageDrawable(GR.drawable("gallery_arrow_up"));
        }

        else {
            mArrowView.setImageDrawable(GR.drawable("gallery_arrow_down"));
        }
    }

    public ConstraintLayout getTimeLayout() {
        return mTimeLayout;
    }

    // LIFE CYCLE

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Assign sub views
        UIUtil.enumerateChild(this, (view, index, tag) -> {

            // Each branch matches a child by type and tag together; for example, a StateImageView
            // tagged back becomes the back button. A later child with the same tag overwrites the
            // earlier one.
            if (view instanceof StateImageView && tag.equals("back")) {
                mBackButton = (StateImageView) view;
                // Buttons are made fully opaque when found, whatever alpha the XML gave them.
                mBackButton.setAlpha(1);
                mBackButton.setOnClickListener(v -> {
                    if (mOnPickerTitleLayoutClickListener != null) {
                        mOnPickerTitleLayoutClickListener.onPickerTitleLayoutBackButtonClicked();
                    }
                });
            }

            if (view instanceof StateImageView && tag.equals("add")) {
                mAddButton = (StateImageView) view;
                mAddButton.setAlpha(1);
                mAddButton.setOnClickListener(v -> {
                    if (mOnPickerAddButtonClickListener != null) {
                        mOnPickerAddButtonClickListener.onPickerAddButtonClicked();
                    }
                });
            }

            if (view instanceof ConstraintLayout && tag.equals("title_layout")) {
                mTitleLayout = (ConstraintLayout) view;
                // A tap anywhere on the title section goes to the same listener as the back
                // button, but as a title click.
                mTitleLayout.setOnClickListener(v -> {
                    if (mOnPickerTitleLayoutClickListener != null) {
                        mOnPickerTitleLayoutClickListener.onPickerTitleLayoutTitleClicked();
                    }
                });

            }

            if (view instanceof TextAutoResizeLayout && tag.equals("title")) {
                mTitleView = (TextAutoResizeLayout) view;
                // The title text always uses the REGULAR_300 typeface, overriding any font set in
                // the XML.
                mTitleView.textView.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));
            }

            if (view instanceof ConstraintLayout && tag.equals("time_layout")) {
                mTimeLayout = (ConstraintLayout) view;
            }

            if (view instanceof TextView && tag.equals("time")) {
                mTimeView = (TextView) view;
            }

            if (view instanceof ImageView && tag.equals("arrow")) {
                mArrowView = (ImageView) view;
            }
        });

        // The flags apply only to views that were found. Hidden views become INVISIBLE, so they
        // still take up space in the constraint layout.
        if (mBackButton != null) {
            if(mIsShowBackButton) {
                mBackButton.setVisibility(View.VISIBLE);
            } else {
                mBackButton.setVisibility(View.INVISIBLE);
            }
        }

        if (mTitleLayout != null) {
            if(mIsShowTitleLayout) {
                mTitleLayout.setVisibility(View.VISIBLE);
            } else {
                mTitleLayout.setVisibility(View.INVISIBLE);
            }
        }

        if (mTimeLayout != null) {
            if(mIsShowVideoPreviewPlayTime) {
                mTimeLayout.setVisibility(View.VISIBLE);
            } else {
                mTimeLayout.setVisibility(View.INVISIBLE);
            }
        }

        if (mAddButton != null) {
            if(mIsShowAddButton) {
                mAddButton.setVisibility(View.VISIBLE);
            } else {
                mAddButton.setVisibility(View.INVISIBLE);
            }
        }
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }


    // PUBLIC API

    public void setCurrentAlbumDisplayName(Album currentAlbum) {

        // Set title for current album with album count
        String displayName = currentAlbum.getDisplayName() + "  " + "(" + currentAlbum.count + ")";
        // Example: an album named Trips with count 12 gives the title "Trips  (12)", with two
        // spaces before the bracket. currentAlbum must not be null.
        setCurrentAlbumDisplayName(displayName);

    }

    public void setCurrentVideoPreviewPlaytime(String playTime, String totalTime) {

        // Show current video play time with total time
        if (mTimeView != null) {
            // The two times are joined by three spaces; for example, 0:05 and 1:30 give "0:05
            // 1:30". Nothing happens if no child tagged time was found.
            String displayName = playTime + "   " + totalTime;
            mTimeView.setText(displayName);
        }

    }

    public void setOnPickerAddButtonClickListener(OnPickerAddButtonClickListener onPickerAddButtonClickListener) {
        mOnPickerAddButtonClickListener = onPickerAddButtonClickListener;
    }

    public void setOnPickerTitleLayoutClickListener(OnPickerTitleLayoutClickListener onPickerTitleLayoutClickListener) {
        mOnPickerTitleLayoutClickListener = onPickerTitleLayoutClickListener;
    }

    public void showHideCurrentVideoPreviewPlayTime(boolean isShowPreviewPlayTime) {
        if (mTimeLayout != null) {
            if (isShowPreviewPlayTime) {
                mTimeLayout.setVisibility(View.VISIBLE);
            } else {
                mTimeLayout.setVisibility(View.INVISIBLE);
            }

            // Only mTimeLayout is null-checked here, so this relies on the time view having been
            // found whenever the time layout was.
            mTimeView.invalidate();
        }
    }

    public void showHideTitleLayout(boolean isShowTitleLayout) {
        if (isShowTitleLayout) {
            // Unlike the time toggle, there is no null check here, so this needs a child tagged
            // title_layout to have been found.
            mTitleLayout.setVisibility(View.VISIBLE);
        } else {
            mTitleLayout.setVisibility(View.INVISIBLE);
        }
    }


    // LISTENER

    public interface OnPickerTitleLayoutClickListener {
        /**
         * Receives both back button clicks and title section clicks; register it through
         * setOnPickerTitleLayoutClickListener.
         */
        public void onPickerTitleLayoutBackButtonClicked();
        public void onPickerTitleLayoutTitleClicked();
    }

    /**
     * Receives add button clicks only; register it through setOnPickerAddButtonClickListener.
     */
    public interface OnPickerAddButtonClickListener {
        public void onPickerAddButtonClicked();
    }

}
