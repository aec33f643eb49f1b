/*
 * Produces size-limited thumbnails for an asset: video frames come from an Android
 * MediaMetadataRetriever, and image assets are decoded from a newly opened descriptor.
 * setDataSource must run first. It sets the size limit from the asset's MIME type and stores the
 * weakly held asset that getFrameAtTime checks to choose the video or image path. Every result
 * passes through getResizedBitmap, which scales the longer side down to the limit and recycles the
 * decoded source.
 */
package com.privodex.av;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.privodex.GlobalCodec;
import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.engine.BitmapEngine;
import com.privodex.aimg.engine.BitmapLoader;
import com.privodex.av.asset.Asset;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class AVAssetMetadataRetriever {

    private static int staticTotalIndex = 0;
    int mId;

    int mLimitLength;
    MediaMetadataRetriever mMetadataRetriever;
    WeakReference<Asset> refAsset;
    WeakReference<AssetFileDescriptor> refAssetDescriptor;

    public AVAssetMetadataRetriever() {

        mId = staticTotalIndex;
        staticTotalIndex++;

        mMetadataRetriever = new MediaMetadataRetriever();
    }

    /**
     * Both checks return false once the asset has been collected, and getFrameAtTime then returns
     * null.
     */
    boolean assetIsImage() {
        return (refAsset.get() != null ? refAsset.get().type.isImageType() : false);
    }

    boolean assetIsVideo() {
        return (refAsset.get() != null ? !refAsset.get().type.isImageType() : false);
    }

    public void destroy() {
        try {
            mMetadataRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Bitmap getFrameAtTime(long timeUs) {
        if (assetIsVideo()) {
            return getVideoFrameAtTime(timeUs);

        } else if (assetIsImage()) {
            return getImageFrame();
        }
        return null;
    }

    public Bitmap getFrameAtTime(long timeUs, int option) {
        if (assetIsVideo()) {
            return getVideoFrameAtTime(timeUs, option);

        } else if (assetIsImage()) {
            return getImageFrame();
        }
        return null;
    }

    /**
     * Opens its own descriptor from the asset and closes it in finally, even if decoding throws;
     * the stored descriptor is not used here. Returns null when the asset is gone or an
     * IOException occurs.
     */
    public Bitmap getImageFrame() {

        if (refAsset != null && refAsset.get() != null) {
            try {
                AssetFileDescriptor assetFileDescriptor = null;
                assetFileDescriptor = refAsset.get().openDescriptor();
                Bitmap bitmap;
                try {
                    bitmap = BitmapLoader.getThumbnailBitmapFromAFD(assetFileDescriptor, mLimitLength, refAsset.get().orientation.asDegree());
                } finally {
                    assetFileDescriptor.close();
                }

                return getResizedBitmap(bitmap, true);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Scales proportionally only when a side exceeds the limit, setting the longer side to the
     * limit; integer division truncates. Example: 4000x3000 at limit 1000 becomes 1000x750, and
     * 1080x1920 at limit 512 becomes 288x512. A square goes to the else branch and becomes limit
     * by limit. Smaller bitmaps still pass through createResize at their own size.
     */
    public Bitmap getResizedBitmap(Bitmap bitmap, boolean isRecycle) {

        if (bitmap == null) {
            return null;
        }

        // 원본 사이즈 획득
        int thumbnailWidth = bitmap.getWidth();
        int thumbnailHeight = bitmap.getHeight();

        // 이미지의 너비와 높이 중 큰 쪽을 기준으로 제한 크기로 줄인 이미지를 생성
        if ((bitmap.getWidth() > mLimitLength) || (bitmap.getHeight() > mLimitLength)) {

            if (bitmap.getWidth() > bitmap.getHeight()) {
                thumbnailWidth = mLimitLength;
                thumbnailHeight = bitmap.getHeight() * mLimitLength / bitmap.getWidth();
            } else {
                thumbnailWidth = bitmap.getWidth() * mLimitLength / bitmap.getHeight();
                thumbnailHeight = mLimitLength;
            }
        }

        // 리사이즈 적용
        Bitmap resizeBitmap = BitmapEngine.createResize(bitmap, new AGSize(thumbnailWidth, thumbnailHeight));

        // 원본 Bitmap 해제
        if (isRecycle) {
            bitmap.recycle();
        }

        return resizeBitmap;
    }

    public Bitmap getVideoFrameAtTime(long timeUs) {
        return getResizedBitmap(mMetadataRetriever.getFrameAtTime(timeUs), true);
    }

    public Bitmap getVideoFrameAtTime(long timeUs, int option) {
        return getResizedBitmap(mMetadataRetriever.getFrameAtTime(timeUs, option), true);
    }

    /**
     * Only video assets keep the retriever. It reads the descriptor's byte range, or the whole
     * file descriptor when the declared length is negative. Other asset types release it at once,
     * since their frames come from getImageFrame.
     */
    public void setDataSource(Asset asset, AssetFileDescriptor assetFileDescriptor) {

        mLimitLength = GlobalCodec.getThumbnailLimitLength(asset.getMimeType());

        refAsset = new WeakReference<Asset>(asset);
        refAssetDescriptor = new WeakReference<AssetFileDescriptor>(assetFileDescriptor);

        if (refAsset.get().type == Asset.Type.VIDEO) {
            AssetFileDescriptor afd = refAssetDescriptor.get();
            if (afd.getDeclaredLength() < 0) {
                mMetadataRetriever.setDataSource(afd.getFileDescriptor());
            } else {
                mMetadataRetriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
            }

        } else {
            try {
                mMetadataRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }


}
