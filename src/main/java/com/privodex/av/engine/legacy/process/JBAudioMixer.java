/*
 * Mixes 16-bit little-endian PCM from several decoders into one stream in the global output
 * format. readSamples, also reached through procItems and storeItemsEncoder, files each incoming
 * AudioBuffer under its channel-count/sample-rate Key and its decoder id in mTrackMap, and creates
 * a matching per-format buffer in mMixedMap. procBuffers then takes one block from each decoder
 * buffer of a format, mixes the blocks, resamples them to the GlobalCodec rate and channel count
 * when these differ, and appends the result to that format's mixed buffer. getMixData reads an
 * equal-length block from each mixed buffer and mixes those into the returned bytes, using
 * readBufferSize, which procBuffers resets and lowers on each pass.
 */
package com.privodex.av.engine.legacy.process;

import android.media.AudioTrack;
import android.view.View;

import com.privodex.GlobalCodec;
import com.privodex.av.engine.legacy.data.AudioBuffer;
import com.privodex.av.engine.legacy.data.AudioRingBuffer;
import com.privodex.av.engine.legacy.model.AVItem;
import com.privodex.av.engine.legacy.model.AudioItem;
import com.privodex.lang.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps two layers of ring buffers: per-decoder input grouped by format, and per-format mixed
 * output. After release or destroy the maps are null, so the mixing methods cannot be called
 * again.
 */
public class JBAudioMixer {

    String                   TAG;
    /**
     * Guards creation of mResampleWrapper in the constructor and in resampleInit.
     */
    boolean                  initialized;
    /**
     * Created with a fresh id from View.generateViewId; clearBuffer and release set it to null.
     */
    AudioRingBuffer          ringBufferSampleRemain;
    /**
     * Byte length read from each mixed buffer in getMixData; Integer.MAX_VALUE means no block was
     * produced on this pass.
     */
    int                      readBufferSize;
    /**
     * Size ratio between output and input, last computed by resampleData(AudioBuffer).
     */
    float                    factor;
    boolean                  mIsNotReady;
    AudioTrack mAudioTrack;
    AVResampleWrapper mResampleWrapper;
    /**
     * Format key to (decoder id to that decoder's pending input bytes).
     */
    ConcurrentHashMap<Key, ConcurrentHashMap<Integer, AudioRingBuffer>> mTrackMap;
    /**
     * Format key to mixed bytes that are already converted to the output format and wait for
     * getMixData.
     */
    ConcurrentHashMap<Key, AudioRingBuffer>                             mMixedMap;
    ArrayList<AudioRingBuffer>                                  mRingBuffers;
    ArrayList<AudioItem>                                        mArrAudioItems;

    AudioRingBuffer encoderRingBuffer;

    /**
     * initialized starts false and is set true at once below, so every instance gets its resampler
     * here.
     */
    public JBAudioMixer(AudioTrack audioTrack) {
        TAG = "AudioMixer";
        initialized = false;
        ringBufferSampleRemain = new AudioRingBuffer( View.generateViewId() );
        readBufferSize = Integer.MAX_VALUE;
        mIsNotReady = false;

        mTrackMap = new ConcurrentHashMap<Key, ConcurrentHashMap<Integer, AudioRingBuffer>>();
        mMixedMap = new ConcurrentHashMap<Key, AudioRingBuffer>();
        mRingBuffers = new ArrayList<>();
        mArrAudioItems = new ArrayList<>();

        mAudioTrack = audioTrack;

        if ( !initialized ) {
            initialized = true;
            mResampleWrapper = new AVResampleWrapper();
        }

        encoderRingBuffer = new AudioRingBuffer( 0 );
    }

    /**
     * Returns null for an empty list and the single array unchanged, with no volume scaling, for
     * one input. Otherwise each sample is summed as a fraction of Short.MAX_VALUE, scaled by 0.9
     * and soft-clipped.
     */
    public static byte[] mixByShort( List<byte[]> audioData, int readBufferSize ) {
        if ( audioData.size() <= 0 ) return null;
        if ( audioData.size() == 1 ) return audioData.get( 0 );

        // An odd readBufferSize leaves the last output byte at zero, since only whole shorts are
        // written.
        short[] mixedSamples = new short[ readBufferSize / 2 ];
        byte[] mixedBytes = new byte[ readBufferSize ]; // 합성된 byte 배열

        // 3. 각 오디오 데이터의 short 값을 합산하여 혼합
        List<short[]> samplesList = new ArrayList<>();
        for (int chIndex = 0; chIndex < audioData.size(); chIndex++) {
            short[] samples = new short[ audioData.get( chIndex ).length / 2 ];
            ByteBuffer.wrap( audioData.get( chIndex ) )
                    .order( ByteOrder.LITTLE_ENDIAN )
                    .asShortBuffer()
                    .get( samples );
            samplesList.add( samples );
        }

        for (int i = 0; i < mixedSamples.length; i++) {
            float mixedSum = 0.0f; // float로 계산하여 오버플로우 방지
            for (int bIndex = 0; bIndex < samplesList.size(); bIndex++) {
                // Inputs shorter than readBufferSize add nothing past their end, so the missing
                // part counts as silence.
                if ( i < samplesList.get( bIndex ).length ) {
                    mixedSum += (float) samplesList.get( bIndex )[ i ] / (float) Short.MAX_VALUE;
                }
            }

            float ov = 1.25f;
            float vl = 0.9f;
            mixedSum *= vl;

            // At the ±1.25 boundary the curve below gives 0.984375, so the clamp to ±0.987654
            // joins it almost seamlessly, and the curve rises steadily inside the range, so
            // results stay within the short range.
            if ( mixedSum >= ov ) {
                mixedSum = 0.987654f;
            } else if ( mixedSum <= -ov ) {
                mixedSum = -0.987654f;
            } else {
                // Worked example: two samples of 16384 give about 0.5 each, sum 1.0, times 0.9 is
                // 0.9, and 1.1·0.9 − 0.2·0.729 ≈ 0.844, which becomes about 27660.
                mixedSum = 1.1f * mixedSum - 0.2f * (mixedSum * mixedSum * mixedSum);
            }

            // The cast truncates toward zero; the clamp caps the output near ±32362.
            short mixedValue = (short) (mixedSum * Short.MAX_VALUE);
            mixedSamples[ i ] = mixedValue;
        }

        ByteBuffer.wrap( mixedBytes )
                .order( ByteOrder.LITTLE_ENDIAN ) // 혼합된 short 값을 byte 배열로 변환할 때 엔디안을 설정
                .asShortBuffer()
                .put( mixedSamples );

        return mixedBytes;
    }

    /**
     * Creates the resampler only when initialized is false; both resampleData overloads call this
     * first.
     */
    private void resampleInit() {
        if ( !initialized ) {
            Log.e( TAG, "Init Resample" );
            initialized = true;
            mResampleWrapper = new AVResampleWrapper();
        }
    }

    /**
     * Unlike mixByShort, ov here is a gain multiplied with vl rather than the clamp threshold.
     * Example: vl 0.5, ov 1 and a sample of 32767 give 0.5, then 0.55 − 0.025 = 0.525, which
     * becomes 17202.
     */
    public byte[] changeVolumeByShort( byte[] data, float vl, float ov ) {

        short[] mixedSamples = new short[ data.length / 2 ];
        byte[] mixedBytes = new byte[ data.length ]; // 합성된 byte 배열

        List<short[]> samplesList = new ArrayList<>();

        short[] dataTemp = new short[ data.length/2 ];
        ByteBuffer.wrap( data )
                .order( ByteOrder.LITTLE_ENDIAN )
                .asShortBuffer()
                .get( dataTemp );

        for (int i = 0; i < mixedSamples.length; i++) {
            float mixedSum = 0.0f; // float로 계산하여 오버플로우 방지
            mixedSum += (float) dataTemp[ i ] / (float) Short.MAX_VALUE * 1.0f;

            mixedSum *= vl * ov;

            if ( mixedSum >= 1.25f ) {
                mixedSum = 0.987654f;
            } else if ( mixedSum <= -1.25f ) {
                mixedSum = -0.987654f;
            } else {
                mixedSum = 1.1f * mixedSum - 0.2f * (mixedSum * mixedSum * mixedSum);
            }

            short mixedValue = (short) (mixedSum * Short.MAX_VALUE);
            mixedSamples[ i ] = mixedValue;
        }

        ByteBuffer.wrap( mixedBytes )
                .order( ByteOrder.LITTLE_ENDIAN ) // 혼합된 short 값을 byte 배열로 변환할 때 엔디안을 설정
                .asShortBuffer()
                .put( mixedSamples );

        return mixedBytes;
    }

    /**
     * Empties every track and mixed buffer but keeps their map entries, so the same decoders and
     * formats reuse them. It also drops ringBufferSampleRemain and mRingBuffers.
     */
    public void clearBuffer() {
        if ( mTrackMap != null ) mTrackMap.forEach( ( key, value ) -> { value.forEach( ( key1, value1 ) -> {
            value1.clear();
        } ); } );
        if ( mMixedMap != null ) mMixedMap.forEach( ( key, value ) -> {
            value.clear();
        } );
        if ( ringBufferSampleRemain != null ) {
            ringBufferSampleRemain.clear();
            ringBufferSampleRemain = null;
        }
        if ( mRingBuffers != null ) {
            for ( AudioRingBuffer rb : mRingBuffers ) {
                rb.clear();
            }
            mRingBuffers.clear();
            mRingBuffers = null;
        }
    }

    public void clearBuffer( int itemIndex, int chIndex ) {
        ConcurrentHashMap<Integer, AudioRingBuffer> trackItem = mTrackMap.get( itemIndex );
        if ( trackItem != null ) {
            AudioRingBuffer buffer = trackItem.get( chIndex );
            if ( buffer != null ) {
                buffer.clear();
            }
        }
    }

    /**
     * Unlike release, this destroys the encoder buffer and drops the AudioTrack reference; the map
     * entries are removed without clearing each buffer first.
     */
    public void destroy() {
        if ( mRingBuffers != null ) {
            mRingBuffers.clear();
            mRingBuffers = null;
        }
        if ( mArrAudioItems != null ) {
            mArrAudioItems.clear();
            mArrAudioItems = null;
        }
        if ( encoderRingBuffer != null ) {
            encoderRingBuffer.destroy();
            encoderRingBuffer = null;
        }
        if ( mMixedMap != null ) {
            mMixedMap.clear();
            mMixedMap = null;
        }
        if ( mTrackMap != null ) {
            mTrackMap.clear();
            mTrackMap = null;
        }
        mAudioTrack = null;
    }

    public byte[] getMixData() {
        ArrayList<byte[]> bufList = new ArrayList<byte[]>();
        mMixedMap.forEach( (key, value) -> {
            int availableSize = value.readAvailable( );
            // Only mixed buffers holding a full block take part, so all arrays handed to
            // mixByShort have the same length. If no block was produced, readBufferSize is still
            // Integer.MAX_VALUE, which a buffer must hold in full before it is read.
            if ( availableSize >= readBufferSize ) {
                byte[] tempBuf = value.read( readBufferSize );
                bufList.add( tempBuf );
            }
        } );

        return mixByShort( bufList, readBufferSize );
    }

    public ConcurrentHashMap<Key, AudioRingBuffer> getMixedMap() {
        return mMixedMap;
    }

    /**
     * Searches each format for the decoder id and reports the bytes waiting in the first buffer
     * found, or 0 if the decoder has no buffer.
     */
    public int getReadBufferSize( int decoderId) {
            for ( ConcurrentHashMap<Integer, AudioRingBuffer> trackItem : mTrackMap.values() ) {
                AudioRingBuffer rb = trackItem.get( decoderId );
                if ( rb != null ) {
                    return rb.readAvailable();
                }
            }
        return 0;
    }


    public AVResampleWrapper getResampleObject() {
        return mResampleWrapper;
    }

    public ConcurrentHashMap<Key, ConcurrentHashMap<Integer, AudioRingBuffer>> getTrackMap() {
        return mTrackMap;
    }

    public int getWriteBufferSize( AudioBuffer audioBuffer ) {
        return getWriteBufferSize( Key.getKey(audioBuffer) );
    }

    public int getWriteBufferSize( AVItem audioItem ) {
        return getWriteBufferSize( Key.getKey( audioItem ) );
    }

    public int getWriteBufferSize( AudioItem audioItem ) {
        return getWriteBufferSize( Key.getKey( audioItem ) );
    }

    public int getWriteBufferSize( Key key) {
        // Reports unlimited room until readSamples has created a mixed buffer for this format.
        if ( mMixedMap.get( key ) == null ) return Integer.MAX_VALUE;
        return mMixedMap.get( key ).writeAvailable();
    }

    /**
     * Mixes byte by byte, treating each byte as a signed sample over Byte.MAX_VALUE, with 0.85
     * gain and the same soft clip as mixByShort.
     */
    public byte[] mix( ArrayList<byte[]> data, int readBufferSize ) {
        if ( data.size() <= 0 ) return null;
        if ( data.size() == 1 ) return data.get( 0 );

        byte[] mixedBytes = new byte[ readBufferSize ]; // 합성된 byte 배열

        for ( int i = 0; i < mixedBytes.length; i++ ) {
            float mixedSum = 0.0f; // float로 계산하여 오버플로우 방지
            for ( int bIndex = 0; bIndex < data.size(); bIndex++ ) {
                if ( i < data.get( bIndex ).length ) {
                    mixedSum += (float) data.get( bIndex ) [ i ] / (float) Byte.MAX_VALUE;
                }
            }

            float ov = 1.25f;
            float vl = 0.85f;
            mixedSum *= vl;

            if ( mixedSum >= ov ) {
                mixedSum = 0.987654f;
            } else if ( mixedSum <= -ov ) {
                mixedSum = -0.987654f;
            } else {
                mixedSum = 1.1f * mixedSum - 0.2f * (mixedSum * mixedSum * mixedSum);
            }

            byte mixedValue = (byte) (mixedSum * Byte.MAX_VALUE);
            mixedBytes[ i ] = mixedValue;
        }

        return mixedBytes;
    }

    public byte[] mix(List<byte[]> audioData) {
        if ( audioData.size() <= 0 ) return null;

        // Uses the shortest input as the block length so no array is read past its end.
        int readBufferSize = Integer.MAX_VALUE;
        for ( byte[] data : audioData ) {
            if ( readBufferSize > data.length ) {
                readBufferSize = data.length;
            }
        }

        return mixByShort(audioData, readBufferSize);
    }

    /**
     * Each format is handled only when its mixed buffer still has 4096 bytes free; otherwise the
     * pass logs and leaves its input waiting for the next call.
     */
    public byte[] procBuffers() {
        readBufferSize = Integer.MAX_VALUE;
        mIsNotReady = false;

        mTrackMap.forEach( (key, value) -> {
            AudioRingBuffer mixBuffer = mMixedMap.get( key );

            if ( mixBuffer != null ) {
                if ( mixBuffer.writeAvailable() >= 4096 ) {
                    ArrayList<byte[]> bufferList = new ArrayList<byte[]>();

                    // Example: if GlobalCodec.getAudioSampleSize returned 1024, stereo would read
                    // 2·1024·2 = 4096 bytes per decoder. Decoders holding less are skipped on this
                    // pass.
                    int byteLength = key.channelCount * GlobalCodec.getAudioSampleSize() * 2;
                    value.forEach( (ch, buffer) -> {
                        if ( buffer.readAvailable() >= byteLength ) {
                            byte[] data = buffer.read( byteLength );
                            bufferList.add( data );
                        }
                    } );

                    byte[] mixedData = mix( bufferList );

                    if ( mixedData != null ) {
                        // resample
                        if ( key.sampleRate != GlobalCodec.getAudioSampleRate() || key.channelCount != GlobalCodec.getAudioChannelCount() ) {
                            mixedData = resampleData( mixedData, key.channelCount, key.sampleRate, GlobalCodec.getAudioChannelCount(), GlobalCodec.getAudioSampleRate() );
                        }

                        mixBuffer.write( mixedData );

                        // Tracks the shortest converted block across formats, which fixes the
                        // length getMixData reads from each mixed buffer.
                        if ( readBufferSize > mixedData.length ) readBufferSize = mixedData.length;
                    }
                } else {
                    Log.e( TAG, "NOT READY mixBuffer:"+mixBuffer.writeAvailable() + " key:"+key );
                }
            } else {
                Log.e( TAG, "NOT READY mixBuffer:null key:"+key );
            }
        } );

        return getMixData();
    }

    /**
     * Stores the new input, then mixes whatever has become available; one call may return null if
     * nothing is ready yet.
     */
    public byte[] procItems(ArrayList<AudioBuffer> audioBuffers) {
        readSamples( audioBuffers );
        return procBuffers();
    }

    /**
     * Key equality is by value, so buffers with the same channel count and sample rate share one
     * entry even though a new Key is built on each call.
     */
    public void readSamples( ArrayList<AudioBuffer> audioBuffers ) {
        for ( int chIndex = 0; chIndex < audioBuffers.size(); chIndex++ ) {
            AudioBuffer audioBuffer = audioBuffers.get( chIndex );

            Key key = Key.getKey( audioBuffer );
            AudioRingBuffer mixBuffer = mMixedMap.get( key );
            if ( mixBuffer == null ) {
                mixBuffer = new AudioRingBuffer( audioBuffer.getSampleRate() );
                mMixedMap.put( key, mixBuffer );
            }

            // A decoder's first buffer is always written. Later data is written only while 4096
            // bytes are free; otherwise that chunk is dropped.
            ConcurrentHashMap<Integer, AudioRingBuffer> trackItem = mTrackMap.get( key );
            if ( trackItem == null ) {
                trackItem = new ConcurrentHashMap<Integer, AudioRingBuffer>();

                AudioRingBuffer buffer = new AudioRingBuffer( audioBuffer.decoderId );
                buffer.write( audioBuffer.data );
                trackItem.put( audioBuffer.decoderId, buffer );

                mTrackMap.put( Key.getKey( audioBuffer ), trackItem );
            } else {
                AudioRingBuffer buffer = trackItem.get( audioBuffer.decoderId );
                if ( buffer == null ) {
                    buffer = new AudioRingBuffer( audioBuffer.decoderId );
                    buffer.write( audioBuffer.data );
                    trackItem.put( audioBuffer.decoderId, buffer );
                } else {
                    if ( buffer.writeAvailable() >= 4096 ) {
                        buffer.write( audioBuffer.data );
                    }
                }
            }
        }
    }

    /**
     * Clears buffer contents through clearBuffer before dropping the maps, so no mixed data
     * survives.
     */
    public void release() {
        clearBuffer();
        if ( mTrackMap != null ) {
            mTrackMap.clear();
            mTrackMap = null;
        }
        if ( mMixedMap != null ) {
            mMixedMap.clear();
            mMixedMap = null;
        }

        ringBufferSampleRemain = null;
        if ( mRingBuffers != null ) {
            mRingBuffers.clear();
            mRingBuffers = null;
        }
    }

    public void resampleData(AudioBuffer audioBuffer) {
        resampleInit();
        int outputSampleRate = GlobalCodec.getAudioSampleRate();
        int outputChannels = GlobalCodec.getAudioChannelCount();
        // Example: 44100 Hz mono to 48000 Hz stereo gives 48000/44100 · 2/1 ≈ 2.18 times the input
        // length.
        factor = ( (float) outputSampleRate / (float) audioBuffer.sampleRate * (float) outputChannels / (float) audioBuffer.channelCount );
        // Counts frames of 16-bit samples: 4096 stereo bytes give 1024.
        int inputSamplesCount = audioBuffer.data.length / audioBuffer.channelCount / 2;
        // The extra 1000 bytes give headroom beyond the estimated output size.
        byte[] audioOutBuffer = new byte[ (int)( audioBuffer.data.length * factor ) + 1000 ];

        // The wrapper's return value times 4 is taken as the byte count kept from the output
        // buffer.
        int data_size = mResampleWrapper.resampleAudioBuffer(audioBuffer, audioOutBuffer, outputSampleRate, inputSamplesCount) * 4;

        byte[] data = new byte[ data_size ];
        System.arraycopy( audioOutBuffer, 0, data, 0, data.length );

        audioBuffer.data = data;
        audioBuffer.sampleRate = outputSampleRate;
    }

    /**
     * Same sizing as the AudioBuffer overload, but it returns the converted bytes and leaves the
     * input array untouched.
     */
    public byte[] resampleData( byte[] audioInBuffer, int inputChannel, int inputSampleRate, int outputChannels, int outputSampleRate ) {
        resampleInit();
        int inputSamplesCount = audioInBuffer.length / inputChannel / 2;
        float factor = ( (float) outputSampleRate / (float) inputSampleRate * (float) outputChannels / (float) inputChannel );
        byte[] audioOutBuffer = new byte[ (int) (audioInBuffer.length*factor) + 1000 ];

        int data_size = mResampleWrapper.resampleAudioBytes(audioInBuffer, audioOutBuffer, inputChannel, inputSampleRate, outputChannels, outputSampleRate, inputSamplesCount ) * 4;
        byte[] data = new byte[ data_size ];
        System.arraycopy( audioOutBuffer, 0, data, 0, data.length );
        return data;
    }

    /**
     * Only files the data; nothing is mixed until procBuffers runs.
     */
    public void storeItemsEncoder( ArrayList<AudioBuffer> bufferArray) {
        readSamples( bufferArray );
    }



    /**
     * Groups audio by format; the factories are the only way to build one since the constructor is
     * private.
     */
    public static class Key {

        public int channelCount;
        public int sampleRate;

        private Key() {

        }

        public static Key getKey(int channelCount, int sampleRate) {
            Key key = new Key();
            key.channelCount = channelCount;
            key.sampleRate = sampleRate;

            return key;
        }

        public static Key getKey(AudioBuffer audioBuffer) {
            return getKey(audioBuffer.channelCount, audioBuffer.sampleRate );
        }

        public static Key getKey( AVItem avItem) {
            return getKey(avItem.getChannelCount(), avItem.getSampleRate() );
        }

        public static Key getKey( AudioItem audioItem) {
            return getKey(audioItem.getChannelCount(), audioItem.getSampleRate() );
        }

        /**
         * Compares both fields so that separately built keys for the same format find the same map
         * entries; hashCode uses the same two fields.
         */
        @Override
        public boolean equals(Object o) {
            if ( this == o ) return true;
            if ( o == null || getClass() != o.getClass() ) return false;
            Key key = (Key) o;
            return channelCount == key.channelCount && sampleRate == key.sampleRate;
        }

        @Override
        public int hashCode() {
            return Objects.hash(channelCount, sampleRate);
        }
    }

}
