/*
 * Tracks decoded video output buffers of an Android MediaCodec so that each buffer is handed back
 * to the codec once. Item wraps an output buffer index and its BufferInfo with a released flag:
 * release returns the buffer without drawing it, render returns it for display, and only the first
 * of these calls reaches the codec. Info keeps at most one current Item. Setting a new item first
 * releases the old one, and render displays the current one and records that a frame was shown;
 * begin and end bracket one decode pass. The AVCodec overloads only unwrap the underlying
 * MediaCodec and delegate.
 */
package com.privodex.av.engine.legacy.decoder;

import android.media.MediaCodec;

import com.privodex.av.AVCodec;

/**
 * Extra class for decoder frame.
 */
public class AVVideoDecoderFrame {

    /**
     * Shared counter for Item ids, incremented once per Item construction; for example, the first
     * three Items get ids 0, 1 and 2.
     */
    private static int staticId = 0;

    public static class Item {

        private int mId;
        private int mOutputIndex;
        private MediaCodec.BufferInfo mInfo;

        /**
         * Set by the first release or render call; later calls do nothing, so an output index is
         * never returned to the codec twice through the same Item.
         */
        private boolean mReleased;

        public Item(int outputIndex, MediaCodec.BufferInfo info) {

            mId = staticId++;

            mOutputIndex = outputIndex;
            mInfo = info;

            mReleased = false;
        }

        public int getId() {
            return mId;
        }

        public int getOutputIndex() {
            return mOutputIndex;
        }

        public long getPresentationTimeUs() {
            return mInfo.presentationTimeUs;
        }

        public MediaCodec.BufferInfo getInfo() {
            return mInfo;
        }

        public boolean isReleased() {
            return mReleased;
        }

        /**
         * The flag is set before the codec call, so if releaseOutputBuffer throws
         * IllegalStateException the item still counts as returned; the exception is printed and
         * not rethrown.
         */
        protected void release(MediaCodec codec) {
            if (!mReleased) {
                mReleased = true;
                try {
                    codec.releaseOutputBuffer(mOutputIndex, false);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }

        protected void release(AVCodec avCodec) {
            release(avCodec.getCodec());
        }

        /**
         * Same as release, but passes true so the codec queues the buffer for display on its
         * output surface.
         */
        protected void render(MediaCodec codec) {
            if (!mReleased) {
                mReleased = true;
                try {
                    codec.releaseOutputBuffer(mOutputIndex, true);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }

        protected void render(AVCodec avCodec) {
            render(avCodec.getCodec());
        }

    }

    public static class Info {

        private Item mLastItem = null;

        private boolean mEnded;
        private boolean mRendered;

        /**
         * Both times use -1 to mean "not set yet".
         */
        private long mKeyFrameTimeUs = -1;
        private long mLastInputTimeUs = -1;

        /**
         * Resets the ended and rendered flags for a new pass and records the input time; the
         * current item and the key frame time are kept.
         */
        public void begin(long inputTimeUs) {
            mEnded = false;
            mRendered = false;

            mLastInputTimeUs = inputTimeUs;
        }

        /**
         * Releases the current item back to the codec without rendering it, then drops it.
         */
        public void clear(MediaCodec codec) {
            setLastItem(null, codec);
        }

        public void clear(AVCodec avCodec) {
            clear(avCodec.getCodec());
        }

        public void end() {
            mEnded = true;
        }

        public long getKeyFrameTimeUs() {
            return mKeyFrameTimeUs;
        }

        public long getLastInputTimeUs() {
            return mLastInputTimeUs;
        }

        public Item getLastItem() {
            return mLastItem;
        }

        /**
         * Returns Long.MAX_VALUE when there is no item, so a test such as "item time < x" is false
         * for an empty Info.
         */
        public long getLastItemTimeUs() {
            Item lastItem = getLastItem();

            if (lastItem != null) {
                return lastItem.getPresentationTimeUs();
            }

            return Long.MAX_VALUE;
        }

        /**
         * Needs a current item; the result is true while that item has been neither released nor
         * rendered.
         */
        public boolean hasRenderingItem() {
            return !getLastItem().isReleased();
        }

        public boolean isEnded() {
            return mEnded;
        }

        public boolean isRendered() {
            return mRendered;
        }

        public void release(MediaCodec codec) {
            getLastItem().release(codec);
        }

        public void release(AVCodec avCodec) {
            release(avCodec.getCodec());
        }

        /**
         * Returns false only when there is no current item. Otherwise it sets mRendered and
         * returns true, even if the item was already released and the render call did nothing.
         */
        public boolean render(MediaCodec codec) {
            Item requestItem = getLastItem();
            if (requestItem != null) {
                requestItem.render(codec);
                mRendered = true;
                return true;
            }
            return false;
        }

        public boolean render(AVCodec avCodec) {
            return render(avCodec.getCodec());
        }

        public void setKeyFrameTimeUs(long keyFrameTimeUs) {
            mKeyFrameTimeUs = keyFrameTimeUs;
        }

        public void setLastItem(int outputIndex, MediaCodec.BufferInfo info, MediaCodec codec) {
            setLastItem(new AVVideoDecoderFrame.Item(outputIndex, info), codec);
        }

        public void setLastItem(int outputIndex, MediaCodec.BufferInfo info, AVCodec avCodec) {
            setLastItem(outputIndex, info, avCodec.getCodec());
        }

        /**
         * The previous item is released without rendering before it is replaced, so a frame that
         * was never rendered is dropped. Passing null just clears the slot.
         */
        public void setLastItem(Item item, MediaCodec codec) {
            Item lastItem = getLastItem();
            if (lastItem != null) {
                lastItem.release(codec);
            }
            mLastItem = item;
        }

        public boolean setLastItemAndRender(int outputIndex, MediaCodec.BufferInfo info, MediaCodec codec) {
            return setLastItemAndRender(new AVVideoDecoderFrame.Item(outputIndex, info), codec);
        }

        public boolean setLastItemAndRender(int outputIndex, MediaCodec.BufferInfo info, AVCodec avCodec) {
            return setLastItemAndRender(outputIndex, info, avCodec.getCodec());
        }

        /**
         * Replaces the current item, then renders it; the result is true whenever item is
         * non-null.
         */
        public boolean setLastItemAndRender(Item item, MediaCodec codec) {
            setLastItem(item, codec);
            return render(codec);
        }

        public boolean setLastItemAndRender(Item item, AVCodec avCodec) {
            return setLastItemAndRender(item, avCodec.getCodec());
        }

    }

}
