/*
 * Holds the state shared by timeline media items: context, clip and item ids, source Uri or file
 * descriptor, asset info and asset. Items sort by their asset's start time and then by play
 * duration. init and destroy do nothing here, and AVTotalItem overrides destroy.
 */
package com.privodex.av.engine.legacy.model;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import com.privodex.av.asset.Asset;
import com.privodex.av.engine.legacy.data.AssetInfo;

import java.util.concurrent.atomic.AtomicBoolean;

public class AVBaseItem implements Comparable<AVBaseItem> {

    Context   mContext;

    /**
     * AVTotalItem.init recreates this flag and sets it true only when decoder setup succeeds.
     */
    AtomicBoolean refInitialized;

    long mClipId;

    int       mItemId;
    Uri       mUri;
    AssetInfo mAssetInfo;

    Asset.Type mAssetType;
    Asset mAsset;

    AssetFileDescriptor mAfd = null;

    public AVBaseItem() {
        mUri = null;
        mAfd = null;
        refInitialized = new AtomicBoolean(false);
    }

    @Override
    public int compareTo(AVBaseItem o) {
        if (getAssetInfo().startTime.getValue() > o.getAssetInfo().startTime.getValue()) {
            return 1;
        }
        if (getAssetInfo().startTime.getValue() < o.getAssetInfo().startTime.getValue()) {
            return -1;
        }
        if (getAssetInfo().getPlayDuration() > o.getAssetInfo().getPlayDuration()) {
            return 1;
        }
        if (getAssetInfo().getPlayDuration() < o.getAssetInfo().getPlayDuration()) {
            return -1;
        }
        return 0;
    }

    public void init() {}

    public void destroy() {}


    public AssetInfo getAssetInfo() {
        return mAssetInfo;
    }

    public void setAssetInfo(AssetInfo assetInfo) {
        mAssetInfo = assetInfo;
    }

    public Asset.Type getAssetType() {
        return mAssetType;
    }

    public void setAssetType(Asset.Type assetType) {
        this.mAssetType = assetType;
    }


    public String getClipTag() {
        // The clip id in decimal form, used as the tag of the track buffer.
        return String.valueOf(mClipId);
    }

    public long getClipId() {
        return mClipId;
    }

    public Asset getAsset() {
        return mAsset;
    }

    public void setAsset(Asset asset) {
        mAsset = asset;
    }
}
