/*
 * Wraps a native audio resampler built for given input and output channel counts and sample rates:
 * the constructor creates the native object and hands its address to NativeObject.init, and each
 * method passes initializedAddress back to the matching native function.
 */
package com.privodex.av.engine.process;

import com.privodex.lang.NativeObject;

import java.nio.ByteBuffer;

public class AVAudioResampler extends NativeObject {
	private static final String LIBRARY_NAME = "JBAudioResampler";

	static {
		System.loadLibrary(LIBRARY_NAME);
	}

	public AVAudioResampler(int inChannels, int inSampleRate, int outChannels, int outSampleRate, int bufferSize) {
		super();
		init(nativeCreate(inChannels, inSampleRate, outChannels, outSampleRate, bufferSize));
	}

	// Public methods
	public boolean appendByteBuffer(ByteBuffer buffer, int size) {
		return nativeAppendByteBuffer(this.initializedAddress, buffer, size);
	}

	@Override
	public void destroy() {
		// The native object is freed first, then the base class teardown runs.
		nativeDestroy(this.initializedAddress);
		super.destroy();
	}

	public void passThroughByteBuffer(ByteBuffer inByteBuffer, int inSize, ByteBuffer outByteBuffer, int outSize) {
		nativePassThroughByteBuffer(this.initializedAddress, inByteBuffer, inSize, outByteBuffer, outSize);
	}

	public int resampleByteBuffer(ByteBuffer buffer, int inSize) {
		// Same as the three-argument form with flush set to true.
		return nativeResampleByteBuffer(this.initializedAddress, buffer, inSize, true);
	}

	public int resampleByteBuffer(ByteBuffer buffer, int inSize, boolean flush) {
		return nativeResampleByteBuffer(this.initializedAddress, buffer, inSize, flush);
	}

	public boolean resampleEnabled(int outSize) {
		boolean enabled = nativeResampleEnabled(this.initializedAddress, outSize);

		return enabled;
	}

	// Native methods
	public static native boolean nativeAppendByteBuffer(long address, ByteBuffer byteBuffer, int inSize);

	private static native long nativeCreate(int inChannels, int inSampleRate, int outChannels, int outSampleRate, int outBufferSize);

	private static native void nativeDestroy(long address);

	public static native void nativePassThroughByteBuffer(long address, ByteBuffer inByteBuffer, int inSize, ByteBuffer outByteBuffer, int outSize);

	public static native int nativeResampleByteBuffer(long address, ByteBuffer buffer, int inSize, boolean flush);

	public static native boolean nativeResampleEnabled(long address, int outSize);
}
