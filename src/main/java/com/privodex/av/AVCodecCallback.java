/*
 * Receives MediaCodec events together with the AVCodec wrapper they belong to, so one listener can
 * tell several codecs apart. The error, buffer and format methods mirror MediaCodec.Callback,
 * while the flush, reset, start and stop methods report lifecycle changes.
 */
package com.privodex.av;

import android.media.MediaCodec;
import android.media.MediaFormat;

import androidx.annotation.NonNull;

/**
 * MediaCodec 이벤트 발생시 {@link AVCodec} 객체를 함께 넘겨 줌
 */
public interface AVCodecCallback {

    public abstract void onError(@NonNull AVCodec codec, @NonNull MediaCodec codecProtocol, @NonNull MediaCodec.CodecException e);

    public abstract void onFlushed(@NonNull AVCodec codec, @NonNull MediaCodec codecProtocol);

    /**
     * index names the codec input buffer that is now free to fill.
     */
    public abstract void onInputBufferAvailable(@NonNull AVCodec codec, @NonNull MediaCodec codecProtocol, int index);

    public abstract void onOutputBufferAvailable(@NonNull AVCodec codec, @NonNull MediaCodec codecProtocol, int index, @NonNull MediaCodec.BufferInfo info);

    public abstract void onOutputFormatChanged(@NonNull AVCodec codec, @NonNull MediaCodec codecProtocol, @NonNull MediaFormat format);

    public abstract void onReset(@NonNull AVCodec codec, @NonNull MediaCodec codecProtocol);

    public abstract void onStarted(@NonNull AVCodec codec, @NonNull MediaCodec codecProtocol);

    public abstract void onStopped(@NonNull AVCodec codec, @NonNull MediaCodec codecProtocol);

}
