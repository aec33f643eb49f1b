/*
 * Wraps an Addon as a timeline item. The addon is kept in the inherited data map under ITEM_KEY,
 * and the item's time range and track index are mirrored onto the addon. While an addon is
 * present, reads of the time range come from its natural time range, and writes go to both the
 * item field and the addon. The addon's concrete type picks the trimmer layout class. Only sticker
 * addons yield an icon drawable, and only text addons yield text.
 */
package com.privodex.ui.timeline.item;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.privodex.av.multitrack.addon.Addon;
import com.privodex.av.multitrack.addon.music.MusicAddon;
import com.privodex.av.multitrack.addon.sticker.StickerAddon;
import com.privodex.av.multitrack.addon.text.TextAddon;
import com.privodex.lang.time.TimeRange;
import com.privodex.ui.timeline.trimmer.view.TrimmerLayout;
import com.privodex.ui.timeline.trimmer.view.TrimmerMusicLayout;
import com.privodex.ui.timeline.trimmer.view.TrimmerStickerLayout;
import com.privodex.ui.timeline.trimmer.view.TrimmerTextLayout;

public class TimelineAddonItem extends TimelineItem {

    public TimelineAddonItem(Addon addon, int trackTag) {
        // The addon must be non-null. The initial range comes from getTimeRange, while later reads
        // and refresh use the natural time range instead.
        super(addon.getIdentifier(), trackTag, addon.getTimeRange());
        if (mData != null) {
            mData.put(ITEM_KEY, addon);
        }
    }

    public TimelineAddonItem(TimelineAddonItem item) {
        // Shares the source item's data map, so both items hold the same addon.
        super(item);
    }

    // MARK: - <Data> Setter / Getter

    public Addon getAddon() {
        // Returns null when nothing is stored; a non-Addon value under ITEM_KEY would throw
        // ClassCastException at this cast.
        return (Addon) getData();
    }

    public void setData(Addon addon) {
        // Overloads rather than overrides setData(Object), and a null addon is ignored, leaving
        // the stored one in place.
        if (mData != null && addon != null) {
            mData.put(ITEM_KEY, addon);
        }
    }

    // MARK: - <Refresh>

    @Override
    public void refresh() {

        super.refresh();

        Addon addon = getAddon();
        if (addon != null) {
            // Re-syncs the cached identifier, range and track index from the addon, so changes
            // made directly on the addon show up in the item.
            mIdentifier = addon.getIdentifier();
            mTimeRange = addon.getNaturalTimeRange();
            mTrackIndex = addon.getLayerTag();
        }

    }

    // MARK: - <Time Range> Setter / Getter

    @Override
    public TimeRange getTimeRange() {

        Addon addon = getAddon();
        if (addon != null) {
            return addon.getNaturalTimeRange();
        }

        return super.getTimeRange();

    }

    @Override
    public void setTimeRange(TimeRange timeRange) {

        // The field is updated even without an addon, so the getter's fallback returns this range.
        super.setTimeRange(timeRange);

        Addon addon = getAddon();
        if (addon != null) {
            addon.setNaturalTimeRange(timeRange);
        }

    }

    // MARK: - <Track Index> Setter / Getter

    @Override
    public void setTrackIndex(Integer tag) {

        super.setTrackIndex(tag);

        // The layer tag is the addon-side copy of the track index; TimelineTrackItem.addItem and
        // setTrackIndex reach it through this override.
        Addon addon = getAddon();
        if (addon != null) {
            addon.setLayerTag(tag);
        }

    }

    // MARK: - <Trimmer>

    @Override
    public Class getTrimmerClass() {

        // A missing addon or any other addon type falls back to the base TrimmerLayout class.
        Addon addon = getAddon();
        if (addon != null) {

            if (addon instanceof TextAddon) {
                return TrimmerTextLayout.class;
            }

            else if (addon instanceof StickerAddon) {
                return TrimmerStickerLayout.class;
            }

            else if (addon instanceof MusicAddon) {
                return TrimmerMusicLayout.class;
            }

        }

        return super.getTrimmerClass();

    }

    // MARK: - <Icon Drawable>

    public Drawable getIconDrawable(Resources resources) {

        // 아이콘 사용시

        Addon addon = getAddon();

        String thumbCoverPath = null;
        if (addon != null) {

            // ** 주의 **
            //
            // 당분간 캐시 형식으로 사용하는 것을 권장하지 않습니다.
            // 이는 추후에 큰 메모리 부담으로 작용할 수 있습니다.

            if (addon instanceof StickerAddon) {
                thumbCoverPath = ((StickerAddon) addon).getThumbCoverPath();
            }

        }

        BitmapDrawable drawable = null;
        if (thumbCoverPath != null) {

            // Decodes the whole file on every call with default options.
            Bitmap bitmap = BitmapFactory.decodeFile(thumbCoverPath, new BitmapFactory.Options());
            drawable = new BitmapDrawable(resources, bitmap);

        }

        // Null for non-sticker addons or when the sticker has no cover path.
        return drawable;

    }

    // MARK: - <Text>

    public String getText() {

        // 텍스트 사용시

        Addon addon = getAddon();

        String text = null;
        if (addon != null && addon instanceof TextAddon) {
            // Only a text addon produces text; any other addon, or none, returns null.
            text = ((TextAddon) addon).getLetterText().getText();
        }

        return text;

    }

}
