/*
 * Trims a music addon on the timeline, keeping the addon's music time range (the part of the track
 * that plays) in step with a waveform view. setItem stores the item as a music addon item,
 * attaches that item's waveform layout to this trimmer's overlay and hands the waveform a cloned
 * addon. cache() adds a copy of the addon's music time range to the base cache, and
 * getLimitedPointX uses it during edge drags to move the music range and clamp the edge to the
 * track's ends. setTimeRange, setMusicTimeRange and updateWaveFormLayoutParent push later changes
 * into the waveform.
 */
package com.privodex.ui.timeline.trimmer.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGPoint;
import com.privodex.av.multitrack.addon.music.MusicAddon;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.ui.music.MusicWaveformLayout;
import com.privodex.ui.timeline.item.TimelineAddonItem;
import com.privodex.ui.timeline.item.TimelineItem;
import com.privodex.ui.timeline.item.TimelineMusicAddonItem;
import com.privodex.ui.timeline.trimmer.layout.TrimmerMusicContentLayout;

public class TrimmerMusicLayout extends TrimmerAddonLayout {

    /**
     * Copy of the addon's music time range taken in cache(); getLimitedPointX measures from it, so
     * cache() must run before edge limiting.
     */
    protected TimeRange mCacheMusicTimeRange;
    /**
     * The item set in setItem, cast to the music item type; it provides the waveform layout.
     */
    protected TimelineMusicAddonItem mMusicAddonItem;

    public TrimmerMusicLayout(Context context) {
        super(context);
    }

    public TrimmerMusicLayout(Context context, int cornerRadius) {
        super(context, cornerRadius);
    }

    @Override
    public void cache() {
        super.cache();

        if (mItem != null) {
            // Assumes the item is a TimelineAddonItem whose addon is a MusicAddon; other types
            // fail on the cast.
            MusicAddon musicAddon = ((MusicAddon) ((TimelineAddonItem) mItem).getAddon());
            mCacheMusicTimeRange = new TimeRange(musicAddon.getMusicTimeRange());
        }
    }

    @Override
    public int getTrimmerContentLayoutId() {
        return GlobalResource.getId("layout", "av_editor_music_trimmer_content_layout");
    }

    @Override
    protected void init(AttributeSet attrs, int defStyleAttr) {
        super.init(attrs, defStyleAttr);
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        return GlobalResource.getDrawable("av_music_gradient_rounded_drawable");
    }

    @Override
    public void setItem(TimelineItem item) {
        super.setItem(item);

        // Any other item type throws ClassCastException here.
        mMusicAddonItem = (TimelineMusicAddonItem) item;
        TrimmerMusicContentLayout contentLayout = getContentLayout();
        if (contentLayout != null) {
            contentLayout.setItem(item);
        }

        MusicAddon musicAddon = (MusicAddon) ((TimelineAddonItem) item).getAddon();

        // Attaches the waveform only when it has no parent; a waveform held by another parent is
        // moved by updateWaveFormLayoutParent instead.
        if(mMusicAddonItem.getMusicWaveFormLayout().getParent() == null){
            addOverlayLayout(mMusicAddonItem.getMusicWaveFormLayout());
        }

        setWaveLayoutMusicAddon(musicAddon);
        getContentLayout().refresh(item);
    }

    protected void setWaveLayoutMusicAddon(MusicAddon musicAddon){

        // Posted to the waveform's queue, so the addon is set after the current pass. The waveform
        // gets a clone, so later range changes must be copied into it explicitly. A failed clone
        // is only printed, and the waveform keeps its previous addon.
        mMusicAddonItem.getMusicWaveFormLayout().post(new Runnable() {
            @Override
            public void run() {

                try {
                    mMusicAddonItem.getMusicWaveFormLayout().setMusicAddon(musicAddon.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public TrimmerMusicContentLayout getContentLayout() {
        return (TrimmerMusicContentLayout) mContentLayout;
    }

    @Override
    public int getLimitedPointX(TimeRange timeRange, AGPoint agPoint, TrimmerEdgeView.Position position) {

        // -99999 means no limit: it is returned when there is no item, when the music loops, when
        // the waveform is missing or not of COMPOSITION type, and after in-range moves.
        if (mItem == null) return -99999;

        MusicAddon musicAddon = (MusicAddon) ((TimelineAddonItem) mItem).getAddon();
        if (musicAddon.isLoop()) return -99999;
        if (mMusicAddonItem.getMusicWaveFormLayout() == null) return -99999;
        if (mMusicAddonItem.getMusicWaveFormLayout().getType() != MusicWaveformLayout.Type.COMPOSITION) return -99999;

        Time durTime = new Time(musicAddon.getTotalSeconds());
        TimeRange originTimeRange = musicAddon.getMusicTimeRange();

        // addItemRange is where the whole track would sit on the timeline: it starts at the clip
        // start minus the cached music start and lasts the track's total seconds. Example: clip at
        // 10 s, cached music 4–12 s and 30 s total give 6–36 s.
        TimeRange addItemRange = new TimeRange(timeRange.getStart().subtract(mCacheMusicTimeRange.getStart()), durTime);
        Time setTime;

        // Left edge, same example: a touch at 3 s is before the track's start, so the music
        // becomes 0–12 s and the edge snaps to 6 s; 8 s gives music 2–12 s with no limit; 20 s
        // passes the cached end at 18 s, so the music becomes 12–12 s and the edge snaps to 18 s.
        if (position == TrimmerEdgeView.Position.LEFT) {

            double timeSecond = mRuler.getSecondFromPoint(agPoint.x);
            setTime = new Time(timeSecond);

            Time addTime = mCacheMusicTimeRange.getEnd().add(addItemRange.getStart());
            if (setTime.getValue() < addItemRange.getStartValue()) {

                originTimeRange.setStart(Time.zero());
                originTimeRange.setEnd(mCacheMusicTimeRange.getEnd());

                musicAddon.setMusicTimeRange(originTimeRange);

                return (int) mRuler.getPointFromTime(addItemRange.getStart());

            } else if (setTime.getValue() <= addTime.getValue()) {

                originTimeRange.setStart(setTime.subtract(addItemRange.getStart()));
                originTimeRange.setEnd(mCacheMusicTimeRange.getEnd());

                musicAddon.setMusicTimeRange(originTimeRange);

            } else {

                originTimeRange.setStart(mCacheMusicTimeRange.getEnd());
                originTimeRange.setEnd(mCacheMusicTimeRange.getEnd());

                musicAddon.setMusicTimeRange(originTimeRange);

                return (int) mRuler.getPointFromTime(addTime);
            }

        } else {

            // Right edge, same example: the cached music start sits at 10 s. A touch past 36 s
            // sets the end to 30 s and snaps to 36 s, 20 s sets the end to 14 s, and 8 s sets the
            // end to 4 s and snaps to 10 s. Only the end changes on this side.
            double timeSecond = mRuler.getSecondFromPoint(agPoint.x);
            setTime = new Time(timeSecond);

            Time addTime = mCacheMusicTimeRange.getStart().add(addItemRange.getStart());
            if (setTime.getValue() > addItemRange.getEndValue()) {

                originTimeRange.setEnd(durTime);

                musicAddon.setMusicTimeRange(originTimeRange);

                return (int) mRuler.getPointFromTime(addItemRange.getEnd());

            } else if (setTime.getValue() >= addTime.getValue()) {

                originTimeRange.setEnd(setTime.subtract(addItemRange.getStart()));
                musicAddon.setMusicTimeRange(originTimeRange);

            } else {

                originTimeRange.setEnd(mCacheMusicTimeRange.getStart());
                musicAddon.setMusicTimeRange(originTimeRange);

                return (int) mRuler.getPointFromTime(addTime);
            }
        }
        return -99999;
    }

    public void setMusicTimeRange(TimeRange timeRange) {
        // Writes the range to the addon of mItem and of mMusicAddonItem, then to the waveform, so
        // all three show the same span.
        if (mItem != null) {
            MusicAddon addon = (MusicAddon) ((TimelineAddonItem) mItem).getAddon();
            if (addon != null) {
                addon.setMusicTimeRange(timeRange);
            }
        }

        if (mMusicAddonItem != null) {
            MusicAddon addon = (MusicAddon) mMusicAddonItem.getAddon();
            if (addon != null) {
                addon.setMusicTimeRange(timeRange);
            }
            mMusicAddonItem.getMusicWaveFormLayout().setMusicTimeRange(timeRange);
        }
    }

    @Override
    public void setTimeRange(TimeRange timeRange) {
        super.setTimeRange(timeRange);
        // The content layout is refreshed from the item, and the waveform gets the same range so
        // both follow the trimmed span.
        getContentLayout().refresh(mItem);

        if (mMusicAddonItem != null) {
            mMusicAddonItem.getMusicWaveFormLayout().setTimeRange(timeRange);
        }
    }

    public void updateWaveFormLayoutParent(){

        if(mMusicAddonItem == null || mMusicAddonItem.getMusicWaveFormLayout() == null){
            return;
        }
        
        // When attached elsewhere, the waveform is moved into this overlay; when it has no parent,
        // nothing is done, including the range sync.
        ViewGroup parent = (ViewGroup) mMusicAddonItem.getMusicWaveFormLayout().getParent();
        if(parent != null){
            if(parent != getOverlayLayout()){
                parent.removeView(mMusicAddonItem.getMusicWaveFormLayout());
                addOverlayLayout(mMusicAddonItem.getMusicWaveFormLayout());
            }

            // The waveform holds a clone of the addon made in setWaveLayoutMusicAddon, so the
            // item's addon is the source for the copy below.
            MusicAddon addon = (MusicAddon) mMusicAddonItem.getAddon();
            // Sync the waveform's addon time range with the item's addon and redraw.
            if(mMusicAddonItem.getMusicWaveFormLayout().getMusicAddon() != null){
                mMusicAddonItem.getMusicWaveFormLayout().getMusicAddon().setMusicTimeRange(addon.getMusicTimeRange());
                mMusicAddonItem.getMusicWaveFormLayout().resetDrawPath();
                mMusicAddonItem.getMusicWaveFormLayout().refreshWaveTimeRange();
            }
        }
    }

    public MusicWaveformLayout getMusicWaveFormLayout(){
        // Null when no item has been set.
        if(mMusicAddonItem != null){
            return mMusicAddonItem.getMusicWaveFormLayout();
        }
        return null;
    }
}
