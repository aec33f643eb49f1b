/*
 * Maps a timeline time to one image of a numbered image sequence in a directory and loads it as a
 * Bitmap or GLBuffer. The frame count comes from the directory's file count and the first asset's
 * file duration.
 */
package com.privodex.av.engine.legacy.loader;

import android.graphics.Bitmap;

import com.privodex.aimg.engine.BitmapLoader;
import com.privodex.av.engine.legacy.data.AssetInfo;
import com.privodex.av.engine.legacy.data.AssetInfoGroup;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import java.io.File;

public class AssetImageBufferLoader {
	
	private AssetInfoGroup mAssetInfoGroup;

	private String mDirPath;
	private String mFormat;
	
	private int mFrameCount;
	private double mFramePerSeconds;
	private double mSpeed;

	public AssetImageBufferLoader(String dirPath, String format, AssetInfoGroup assetInfoGroup) {
		
		
		mDirPath = dirPath;
		mFormat = format;
		
		mAssetInfoGroup = assetInfoGroup;

		try {
			// A missing directory makes listFiles() return null, the exception is caught and both
			// frame fields stay 0.
			mFrameCount = new File(mDirPath).listFiles().length;
			// Holds seconds per frame, e.g. 2 s over 50 files gives 0.04.
			mFramePerSeconds = assetInfoGroup.getFirstInfo().fileDuration.getSeconds() / (double)mFrameCount;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	// MARK: - Image Progress

	private Time calculateLocalTime(Time globalTime) {
		// Shifts a global time into the file: subtract the file range start, add the track range
		// start, e.g. 12.5 s with file start 10 s and track start 2 s gives 4.5 s.
		AssetInfo assetInfo = mAssetInfoGroup.getAssetInfo(globalTime);
		TimeRange fileTimeRange = assetInfo.getTimeRange();
		Time normalizedStartTime = globalTime.subtract(fileTimeRange.getStart());
		TimeRange trackTimeRange = assetInfo.trackTimeRange;
		Time offsetTime = normalizedStartTime.add(trackTimeRange.getStart());
		
		return offsetTime;
	}

	private int imageIndexFrom(Time time) {
        // Rounds to the nearest image, e.g. 1.0 s / 0.04 gives index 25.
        int imageProgressIndex = (int)Math.round(time.getSeconds() / mFramePerSeconds);

        return imageProgressIndex;
	}
	
	/**
	 * Reciprocal of the speed, e.g. 0.5 gives 2.0; mSpeed is 0 until setSpeed is called.
	 */
	private double speedRate() {
		/** Slow Motion Case */
		return 1.0 / mSpeed;
	}

	// MARK: - Getter
	
	public double getSpeed() {
		return mSpeed;
	}

	// MARK: - Bitmap / Buffer

	public Bitmap imageBitmap(Time time) {
		// The index is substituted into mFormat to build the file path.
		return BitmapLoader.getBitmap(String.format(mFormat, imageIndexFrom(calculateLocalTime(time))), BitmapLoader.Mode.NATIVE);
	}
	
	public GLBuffer imageBuffer(Time time) {
		Bitmap bitmap = imageBitmap(time);

		GLBuffer buffer = new GLBuffer(bitmap, true);

		return buffer;
	}

	// MARK: - Setter
	
	public void setSpeed(double speed) {
		mSpeed = speed;
	}
}
