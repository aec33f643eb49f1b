/*
 * Holds waveform data read from a map, namely format fields plus a flat list of min/max sample
 * pairs, and turns it into one screen point per x pixel for a given width and height. The points
 * are cached along with the size that produced them. The three-argument getWavePoint rebuilds them
 * only when that size changes.
 */
package com.privodex.preset.music.wave;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MusicWaveItem {

    protected int mVersion;

    protected int mChannels;
    protected int mSampleRate;
    protected int mSamplesPerPixel;
    protected int mBits;
    protected int mLength;
    /**
     * Holds two values per sample: index*2 is the minimum and index*2+1 the maximum, so the list
     * needs at least 2*mLength entries.
     */
    protected List<Integer> mDataList;

    protected ArrayList<Point> mWavePoint;

    protected int mCachedWidth;
    protected int mCachedHeight;

    public MusicWaveItem(Map<String,Object> options) {
        this.init(options);
    }

    protected void init(Map<String,Object> options) {
        // With a zero cache size, a first call at width 0 and height 0 skips the build and returns
        // null.
        this.mCachedWidth = 0;
        this.mCachedHeight = 0;
        initAttributes(options);
    }

    @SuppressWarnings("unchecked")
    public void initAttributes(Map<String,Object> options) {

        if (options.containsKey("version"))
            this.mVersion = (Integer) options.get("version");

        if (options.containsKey("channels"))
            this.mChannels = (Integer) options.get("channels");

        if (options.containsKey("sample_rate"))
            this.mSampleRate = (Integer) options.get("sample_rate");

        if (options.containsKey("samples_per_pixel"))
            this.mSamplesPerPixel = (Integer) options.get("samples_per_pixel");

        if (options.containsKey("bits"))
            this.mBits = (Integer) options.get("bits");

        if (options.containsKey("length"))
            this.mLength = (Integer) options.get("length");

        if (options.containsKey("data"))
            this.mDataList = (List<Integer>) options.get("data");

    }

    public int getVersion() {
        return mVersion;
    }

    public int getChannels() {
        return mChannels;
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public int getSamplesPerPixel() {
        return mSamplesPerPixel;
    }

    public int getBits() {
        return mBits;
    }

    public int getLength() {
        return mLength;
    }

    public List<Integer> getDataList() {
        return mDataList;
    }

    public ArrayList<Point> getWavePoint(int maxPadding, int width, int height) {
        // Only width and height are compared, so a call that changes only maxPadding returns the
        // earlier points.
        if(this.mCachedWidth == width && this.mCachedHeight == height) {
            return getWavePoint(maxPadding,width,height,false);
        } else {
            return getWavePoint(maxPadding,width,height,true);
        }
    }

    public ArrayList<Point> getWavePoint(int maxPadding, int width, int height, boolean caching) {
        if(caching) {
            this.mCachedWidth = width;
            this.mCachedHeight = height;
            this.mWavePoint = new ArrayList<Point>();
            boolean bit8 = this.mBits == 8;
            float pixelsPerSample = width / (float) mLength; // sample 하니당 몇개의 (width)pixel 을 가지는지 공식
            int currentX = -1;

            int index = 0;
            // x starts at maxPadding and steps by pixelsPerSample, and the loop ends at the width
            // or after the last sample. With width 300 and mLength 600, the step is 0.5, so two
            // samples share each pixel and only the first is drawn.
            for (float x = maxPadding; x < width && index >= 0 && index < mLength; x += pixelsPerSample, index++) {
                int sx = (int)x;
                if(sx != currentX) {
                    int min = mDataList.get(index * 2); // 0 부터의 Stereo sound region
                    int max = mDataList.get(index * 2 + 1); // 1 부터의 Stereo sound region
                    // Negative maxima are clamped to 0, so a point never falls below the vertical
                    // middle.
                    max = Math.max(0, max);
                    if (bit8) {
                        // 8-bit values are scaled by 256; for example, 127 becomes 32512.
                        min = min * 256;
                        max = max * 256;
                    }

                    min += 32768;
                    max += 32768; // x,y 좌표를 환산 ( 0 ~ 65535)

                    int minY = min * height / 65536; // y 좌표를 환산
                    // With height 200 and a 16-bit max of 16384, max becomes 49152,
                    // 49152*200/65536 is 150, and maxY is 50, because screen y grows downward.
                    int maxY = height - max * height / 65536; // y 좌표 환산후 반전

                    Point p = new Point(sx, maxY);
                    currentX = sx;
                    this.mWavePoint.add(p);
                }
            }
            return mWavePoint;
        } else {
            return mWavePoint;
        }

    }

    @Override
    public String toString() {
        return "MusicWaveItem{" +
                "mVersion=" + mVersion +
                ", mChannels=" + mChannels +
                ", mSampleRate=" + mSampleRate +
                ", mSamplesPerPixel=" + mSamplesPerPixel +
                ", mBits=" + mBits +
                ", mLength=" + mLength +
                ", mDataList=" + mDataList +
                '}';
    }

}
