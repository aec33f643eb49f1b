/*
 * Shows a music addon as an icon, its name and its duration laid out left to right inside a
 * trimmer content layout. The first setItem with an addon item builds the three child views once;
 * later calls go to refresh, which recomputes the same layout on the existing views. Horizontal
 * positions are chained: each view's left margin comes from the previous view's margin plus its
 * width, with the title width measured from its text paint.
 */
package com.privodex.ui.timeline.trimmer.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.R;
import com.privodex.av.multitrack.addon.music.MusicAddon;
import com.privodex.lang.time.Time;
import com.privodex.ui.timeline.item.TimelineAddonItem;
import com.privodex.ui.timeline.item.TimelineItem;

public class TrimmerMusicContentLayout extends TrimmerContentLayout {

    /**
     * Guards one-time creation of the child views; refresh relies on those views existing.
     */
    private boolean initialized;

    protected ImageView mIconView;
    protected TextView mMusicTitle;
    protected TextView mMusicTime;

    public TrimmerMusicContentLayout(Context context) {
        super(context);
    }

    public TrimmerMusicContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrimmerMusicContentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /*
     * Private methods
     */
    @Override
    protected void init(AttributeSet attrs) {
        super.init(attrs);

        initialized = false;
    }

    /**
     * 음악 트리머 컨텐츠 레이아웃 초기화
     *
     * @param musicAddon 음악 애드온
     */
    protected void initContentViews(MusicAddon musicAddon) {
        // Later calls do nothing here, since setItem routes them to refresh instead.
        if (!initialized) {
            initialized = true;

            // 아이콘
            FrameLayout.LayoutParams iconViewParams = new FrameLayout.LayoutParams(getIconLength(), getIconLength());
            iconViewParams.leftMargin = getIconStartMargin();
            iconViewParams.topMargin = getIconTopMargin();
            mIconView = new ImageView(getContext());
            mIconView.setId(View.generateViewId());
            mIconView.setLayoutParams(iconViewParams);
            // The loop flag selects the icon: loop icon when true, plain music icon otherwise.
            setIconDrawable(musicAddon.isLoop());
            addView(mIconView);

            // x tracks the right edge of the last placed view; e.g. icon length 16 and start
            // margin 8 give x = 24.
            int x = iconViewParams.width + iconViewParams.leftMargin;

            // 이름
            String musicTitle = musicAddon.getName();
            // MATCH_PARENT height with a top margin shifts the single text line down from the top
            // edge.
            FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            titleParams.leftMargin = x + getTitleStartMargin();
            titleParams.topMargin = getTitleTopMargin();
            mMusicTitle = new TextView(getContext());
            mMusicTitle.setId(View.generateViewId());
            mMusicTitle.setSingleLine(true);
            mMusicTitle.setTextColor(Color.WHITE);
            mMusicTitle.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));
            mMusicTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
            mMusicTitle.setLayoutParams(titleParams);
            addView(mMusicTitle);

            // Measured after the typeface and text size are set, so the width matches what is
            // drawn; the title margin is added again after the text as a gap. With x = 24, margin
            // 8 and text width 100.6, the title sits at 32 and x becomes 132, because the compound
            // assignment truncates the float sum to int.
            x += (mMusicTitle.getPaint().measureText(musicTitle) + getTitleStartMargin());
            mMusicTitle.setText(musicTitle);

            // 시간
            Time timeRange = musicAddon.getTimeRange().getDuration();
            FrameLayout.LayoutParams timeTitleParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            timeTitleParams.leftMargin = x + getTimeStartMargin();
            timeTitleParams.topMargin = getTimeTopMargin();
            mMusicTime = new TextView(getContext());
            mMusicTime.setId(View.generateViewId());
            mMusicTime.setSingleLine(true);
            mMusicTime.setTextColor(Color.WHITE);
            mMusicTime.setTypeface(GlobalFont.getTypeface(GlobalFont.Style.REGULAR_300));
            mMusicTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
            mMusicTime.setLayoutParams(timeTitleParams);
            addView(mMusicTime);

            // Text is set after the params, so the label shows the duration of the addon passed to
            // this first call.
            String timeText = timeRange.toTimeString(Time.TimeStringType.TIME_FORMAT);
            mMusicTime.setText(timeText);
        }
    }

    /**
     * Sizes and margins come from overridable getters so subclasses can change the row layout.
     */
    protected int getIconLength() {
        return GlobalResource.getPxInt(8);
    }

    protected int getIconTopMargin() {
        return GlobalResource.getPxInt(6);
    }

    protected int getIconStartMargin() {
        return GlobalResource.getPxInt(4);
    }

    protected int getTitleTopMargin() {
        return GlobalResource.getPxInt(3);
    }

    protected int getTitleStartMargin() {
        return GlobalResource.getPxInt(4);
    }

    protected int getTimeTopMargin() {
        return GlobalResource.getPxInt(3);
    }

    protected int getTimeStartMargin() {
        return GlobalResource.getPxInt(4);
    }

    /**
     * 루프 아이콘 설정
     *
     * @param loop 루프여부
     */
    protected void setIconDrawable(boolean loop) {
        if (loop) {
            mIconView.setImageDrawable(GlobalResource.getDrawable(R.drawable.av_music_timeline_loop_icon));
        } else {
            mIconView.setImageDrawable(GlobalResource.getDrawable(R.drawable.av_music_timeline_music_icon));
        }
    }

    /*
     * Public methods
     */
    public void setItem(TimelineItem item) {
        // Items that are not addon items are ignored; the addon itself is cast to MusicAddon with
        // no check, so another addon type throws ClassCastException.
        if (item instanceof TimelineAddonItem) {
            if (!initialized) {
                initContentViews((MusicAddon) ((TimelineAddonItem) item).getAddon());
            } else {
                refresh(item);
            }
        }
    }

    @Override
    public void refresh(TimelineItem item) {
        // No type check here: this requires a TimelineAddonItem holding a MusicAddon, and
        // initContentViews must already have created the views.
        MusicAddon music = (MusicAddon) ((TimelineAddonItem) item).getAddon();

        // 아이콘
        FrameLayout.LayoutParams iconViewParams = new FrameLayout.LayoutParams(getIconLength(), getIconLength());
        iconViewParams.leftMargin = getIconStartMargin();
        iconViewParams.topMargin = getIconTopMargin();
        mIconView.setLayoutParams(iconViewParams);
        setIconDrawable(music.isLoop());

        int x = iconViewParams.width + iconViewParams.leftMargin;

        // 이름
        String musicTitle = music.getName();
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        titleParams.leftMargin = x + getTitleStartMargin();
        titleParams.topMargin = getTitleTopMargin();
        mMusicTitle.setLayoutParams(titleParams);

        // Same chaining as the first build: measured title width plus one title margin, truncated
        // to int.
        x += (mMusicTitle.getPaint().measureText(musicTitle) + getTitleStartMargin());
        mMusicTitle.setText(musicTitle);

        // 시간
        Time timeRange = music.getTimeRange().getDuration();
        FrameLayout.LayoutParams timeTitleParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        timeTitleParams.leftMargin = x + getTimeStartMargin();
        timeTitleParams.topMargin = getTimeTopMargin();
        mMusicTime.setLayoutParams(timeTitleParams);

        String timeText = timeRange.toTimeString(Time.TimeStringType.TIME_FORMAT);
        mMusicTime.setText(timeText);
    }
}
