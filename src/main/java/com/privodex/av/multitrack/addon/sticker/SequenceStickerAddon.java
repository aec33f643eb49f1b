/*
 * Plays a sticker as a numbered image sequence from its source directory. initParsable lifts the
 * sequence fields out of a nested "extra" map, reads the name format and frame count, and passes
 * the merged map to the parent parser. prepareSequence then derives the default duration and reads
 * the pixel size from the first frame. getImageSource packs the timing and count settings into a
 * TrackStickerSource, and appendExtraTo writes the two sequence fields back as a sequence-data
 * tag.
 */
package com.privodex.av.multitrack.addon.sticker;

import android.graphics.BitmapFactory;

import com.privodex.ag.geometry.AGSize;
import com.privodex.av.multitrack.data.Data;
import com.privodex.av.multitrack.source.TrackImageSource;
import com.privodex.av.multitrack.source.TrackStickerSource;
import com.privodex.lang.OptionMap;
import com.privodex.lang.ParsableMap;
import com.privodex.lang.time.Time;
import com.privodex.preset.sticker.item.StickerPresetItem;

public class SequenceStickerAddon extends AssetStickerAddon {

	/**
	 * Frame name format without extension; prepareSequence formats it with index 0 and appends
	 * ".jpg" to find the first frame. Empty until a source name is parsed.
	 */
	String mImageNameFormat = "";
	/**
	 * Frame count; stays 0 unless one of the three count keys is present when parsing.
	 */
	int mTotalCount			= 0;

	@Override
	public void appendExtraTo(Data sxm) {
		super.appendExtraTo(sxm);
		
		// add sequence-data tag
		sxm.appendTabString(getSequenceDataDescription());
	}
	
	// MARK: Clone/Deep copy
	
	@Override
	public SequenceStickerAddon clone() throws CloneNotSupportedException {
		
		SequenceStickerAddon content = (SequenceStickerAddon)super.clone();
		
		try {
			content.mTotalCount			= mTotalCount;
			content.mImageNameFormat	= new String(mImageNameFormat);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return content;
	}
	
	// MARK: Image
	
	@Override
	public TrackImageSource getImageSource(String hashKey, boolean shouldUpdateForInitialize) {
			
		// Parameters
		String dirPath			= getSourceDirPath();
		String identifier		= "" + mIdentifier;
		OptionMap settings		= new OptionMap();
	
		settings.put("id",				identifier);
		settings.put("origin_duration",	getDefaultDuration());
		settings.put("speed_rate", 		getSpeedRate());
		settings.put("loop_type", 		mLoopType);
		settings.put("sample_size",		defaultTextureScale(shouldUpdateForInitialize));
		settings.put("intro_range",		getIntroRange());
		settings.put("loop_range",		getLoopRange());
		settings.put("present_range",	getRepresentRange());
		settings.put("total_count",		mTotalCount);
		
		// Return
		return new TrackStickerSource(mImageNameFormat, dirPath, mTimeRange, settings);
	}

	// MARK: Range
	
	public Time getOriginDuration() {
		Time duration = Time.zero();

		// With the ALL loop type the frame count alone sets the length, e.g. 120 frames give 2.0
		// seconds. Otherwise only valid intro, loop and outro ranges are summed, so if all three
		// are null or invalid the result is zero.
		if (mLoopType == StickerPresetItem.LoopType.ALL) {
			// one frame per 1/60 second
			return Time.valueSecondsOf(mTotalCount / 60.0);

		} else {

			if (mIntroRange != null && mIntroRange.isValid()) {
				duration = duration.add(mIntroRange.getDuration());
			}

			if (mLoopRange != null && mLoopRange.isValid()) {
				duration = duration.add(mLoopRange.getDuration());
			}

			if (mOutroRange != null && mOutroRange.isValid()) {
				duration = duration.add(mOutroRange.getDuration());
			}

			return duration;
		}
	}
	
	// MARK: Convert

	public String getSequenceDataDescription() {
		// Builds a self-closing tag with both values in single quotes.
		String string = "";

		// <sequence-data>
		string += "<sequence-data ";

		// <sequence-data source-name> 
		string += StickerParsableKey.SOURCE_NAME.toString() + "='" + mImageNameFormat + "' ";
		
		// <sequence-data total-count>
		string += StickerParsableKey.TOTAL_COUNT.toString() + "='" + mTotalCount + "' ";
		
		string += "/>";

		return string;
	}
	
	// MARK: Initialize
	
	@Override
	public void init() {
		super.init();
		
		mAssetType = StickerAddon.Type.SEQUENCE;
	}

	@Override
	public void initParsable(ParsableMap dictionary) {
			
		// Get "sequence-data"
		if (dictionary.containsKey("extra")) {
			// Copies the nested sequence-data entries into the top-level map so the key lookups
			// below find them; a nested key overwrites a top-level key of the same name.
			OptionMap optionMap = (OptionMap) dictionary.get("extra");
			if (optionMap.containsKey("sequence-data")) {
				dictionary.putAll((OptionMap) optionMap.get("sequence-data"));
			}
		}

		// Source name
		if (dictionary.containsKey(StickerParsableKey.SOURCE_NAME.toString())) {
			// Keeps only the text before the first dot, e.g. "frame_%03d.png" becomes
			// "frame_%03d".
			mImageNameFormat = dictionary.getString(StickerParsableKey.SOURCE_NAME.toString()).split("\\.")[0];
		}

		// Total count
		if (dictionary.containsKey(StickerParsableKey.SRC_TOTAL_COUNT.toString())) {
			mTotalCount = dictionary.getInt(StickerParsableKey.SRC_TOTAL_COUNT.toString(), 0);

		} else if (dictionary.containsKey(StickerParsableKey.SOURCE_COUNT.toString())) {
			mTotalCount = dictionary.getInt(StickerParsableKey.SOURCE_COUNT.toString(), 0);

		} else if (dictionary.containsKey(StickerParsableKey.TOTAL_COUNT.toString())) {
			mTotalCount = dictionary.getInt(StickerParsableKey.TOTAL_COUNT.toString(), 0);
		}

		// prepareSequence must run after this call, because getOriginDuration reads mLoopType and
		// the range fields, which this method does not set itself.
		super.initParsable(dictionary);
			
		// Prepare
		prepareSequence();
	}

	public void prepareSequence() {

		// Asset type
		mAssetType = StickerAddon.Type.SEQUENCE;
		
		// duration
		mDefaultDuration = getOriginDuration();

		// size
		String firstImagePath = getSourceDirPath() + "/" + String.format(mImageNameFormat, 0) + ".jpg";
		// Bounds-only decoding fills outWidth and outHeight from the file header without
		// allocating pixels, so the returned bitmap is not used.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(firstImagePath ,opt);
		
		mSize = new AGSize(opt.outWidth, opt.outHeight);
	}

}
