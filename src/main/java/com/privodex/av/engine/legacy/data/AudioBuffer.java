/*
 * Holds one block of audio bytes with its codec BufferInfo, decoder id and index. Public flags and
 * timing fields are set directly by callers.
 */
package com.privodex.av.engine.legacy.data;

import android.media.MediaCodec;

public class AudioBuffer implements Cloneable {

    public byte[] data;
    public MediaCodec.BufferInfo info;
    public int decoderId;
    public int index;
    public boolean isEOS;
    public boolean isMixed;
    public float volume = 1.0F;
    public boolean isLoopReset = false;

    public long orgPresentationTime;
    /**
     * Defaults to -1 until a caller assigns it.
     */
    public long loopOffset = -1;

    public int sampleRate;
    public int channelCount;

    public long elapsedTime = 0;

    public boolean isCutFrame = false;
    public boolean isVideoAudio = false;

    public AudioBuffer() {
        this.info = new MediaCodec.BufferInfo();
    }

    public AudioBuffer(byte[] data, int sampleRate, int channelCount, MediaCodec.BufferInfo info, int decoderId, int index) {
        // Clones the byte array and copies the four BufferInfo fields into a new BufferInfo, so
        // the new buffer shares neither object with its source. Null data throws
        // NullPointerException.
        this.data = data.clone();
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.info = new MediaCodec.BufferInfo();
        this.info.presentationTimeUs = info.presentationTimeUs;
        this.info.flags = info.flags;
        this.info.size = info.size;
        this.info.offset = info.offset;
        this.decoderId = decoderId;
        this.index = index;
    }

    /**
     * Rebuilds only data, rates, info, decoderId and index. Every other field goes back to its
     * default, e.g. volume becomes 1.0 and loopOffset becomes -1, and isEOS becomes false.
     */
    @Override
    public AudioBuffer clone() {
        return new AudioBuffer(data, sampleRate, channelCount, info, decoderId, index);
    }

    public int getSampleRate() {
        return this.sampleRate;
    }

    public void setChannelCount(int channelCount) {
        this.channelCount = channelCount;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }
}
