/*
 * Lays out where a sticker animation's intro, loop and outro parts fall on its track timeline and
 * turns a playback time into a frame index. The constructor reads preset ranges, loop type and
 * frame count from the option map. calculateRanges() splits the natural time range into the
 * derived mIntroRange, mLoopRange and mOutroRange using preset durations scaled by the speed rate.
 * It runs again whenever the time range or speed rate changes. getIndexFromTime() reads these
 * derived ranges to fold a time inside the loop back onto one preset loop cycle.
 */
package com.privodex.av.multitrack.source;

import com.privodex.lang.Log;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.preset.sticker.item.StickerPresetItem;

/**
 * Only the constructor fills the preset fields, so they stay fixed while the derived ranges are
 * rebuilt.
 */
public class TrackStickerSource extends TrackImageSource {
	
	// ? Preset
	
    StickerPresetItem.LoopType mLoopType;

    /**
     * Preset ranges as given in the options; any of them may be null, and each
     * getNaturalPreset*Range method scales its duration by mSpeedRate.
     */
    TimeRange mPresetPresentRange;
    TimeRange mPresetIntroRange;
    TimeRange mPresetLoopRange;
    TimeRange mPresetOutroRange;
    
    // ? Preset Total Count
    
    int mTotalCount = -1;

    // ? Range
    
    TimeRange mIntroRange;
    /**
     * Intro, loop and outro ranges laid out on the timeline by calculateRanges, measured from the
     * start of the natural time range.
     */
    TimeRange mLoopRange;
    TimeRange mOutroRange;
    
    // ? Animation Enable
    
    boolean mAnimatedEnabled;

	/**
	 * A missing option key leaves the matching preset field null; a missing "total_count" leaves
	 * mTotalCount at -1, which turns off the index clamp.
	 */
	public TrackStickerSource(String name, String path, TimeRange timeRange, OptionMap option) {
		super(name, path, timeRange, option);

	    // ? Preset Ranges
	    
	    if (option.containsKey("intro_range")) {
	        mPresetIntroRange = (TimeRange) option.get("intro_range");
	    }
	    if (option.containsKey("loop_range")) {
	        mPresetLoopRange = (TimeRange) option.get("loop_range");
	    }
	    if (option.containsKey("outro_range")) {
	        mPresetOutroRange = (TimeRange) option.get("outro_range");
	    }
	    if (option.containsKey("present_range")) {
	        mPresetPresentRange = (TimeRange) option.get("present_range");
	    }
	    
	    // ? Loop Type
	    
	    if (option.containsKey("loop_type")) {
	        mLoopType = (StickerPresetItem.LoopType) option.get("loop_type");
	    }
	    
	    // ? Preset Total Count
	    
	    if (option.containsKey("total_count")) {
	    	mTotalCount = option.getInt("total_count");
	    }

	    // ? Natural Duration

	    if (mLoopType != StickerPresetItem.LoopType.ALL) {
	        // The ALL loop type repeats the whole sticker, so it needs no split and gets zero
	        // ranges; any other type, including a missing one, is split here.
	        calculateRanges();

	    } else {
	    	mIntroRange = TimeRange.zero();
	    	mLoopRange = TimeRange.zero();
	    	mOutroRange = TimeRange.zero();
	    }

	    Log.logInfo("mPresetPresentRange:" + mPresetPresentRange);
	    
	    // ? Animated Enable
	    
	    mAnimatedEnabled = true;
	}
	
	// Type
    
	@Override
	public TrackImageSource.Type getDefaultType() {
 		return TrackImageSource.Type.BITMAP;
 		
 	}
 	
	@Override
 	public TrackImageSource.BitmapLoaderType getDefaultLoaderType() {
 		return TrackImageSource.BitmapLoaderType.NORMAL;
 		
 	}
 	
 	// Total Count
 	
 	public boolean availableTotalCount() {
		// Zero and the default of -1 both mean there is no frame count to clamp against.
		return mTotalCount > 0;
 		
 	}
	
	// Preset Range

    protected void calculateRanges() {
        // When the natural range is null or invalid, this returns without touching the derived
        // ranges, so they keep their earlier values or stay null.
        Time emptyTime = Time.zero();
        Time duration = emptyTime;

        TimeRange naturalTimeRange = getNaturalTimeRange();

        // get ranges
        TimeRange introRange = getNaturalPresetIntroRange();
        TimeRange loopRange = getNaturalPresetLoopRange();
        TimeRange outroRange = getNaturalPresetOutroRange();

        if (naturalTimeRange == null || !naturalTimeRange.isValid()) {
            return;
        }

        // When the timeline is shorter than the scaled preset intro, the whole length plays as
        // intro: a 1s range with a 2s intro gives intro [0, 1s] and empty loop and outro.
        if (introRange != null && naturalTimeRange.getDuration().compareTo(introRange.getDuration()) < 0) {
            mIntroRange = new TimeRange(Time.zero(), naturalTimeRange.getDuration());
            mLoopRange = TimeRange.zero();
            mOutroRange = TimeRange.zero();

            return;
        }

        // duration holds the time still unassigned; each section subtracts its length from it.
        duration = naturalTimeRange.getDuration();

        // intro area

        if (introRange != null) {
            mIntroRange = new TimeRange(introRange);
            duration = naturalTimeRange.getDuration().subtract(mIntroRange.getDuration());

        } else {
            mIntroRange = TimeRange.zero();
        }

        // loop area

        if (loopRange != null) {

            // Fix Time
            double durationFixSeconds = loopRange.getDuration().getSeconds();
            double naturalDurationFixSeconds = naturalTimeRange.getDuration().getSeconds();
            double originDurationFixSeconds = mOriginDuration.getSeconds();

            // Both branches make the loop at least as long as the time left (minus the outro in
            // this branch). Example: 10s left, 2s outro, 3s loop, RANGE: fixFirst 8s, count
            // floor(8/3)=2, 6s is under 8s, so the loop spans 8s.
            if (naturalDurationFixSeconds >= originDurationFixSeconds) {
            	
            	Time fixFirstDuration = null;
            	if (outroRange != null && outroRange.getDuration().getSeconds() > 0.0) {
            		fixFirstDuration = duration.subtract(outroRange.getDuration());
            		
            	} else {
            		fixFirstDuration = duration;
            	}
            	
                int normalFirstMultiplyCount = 1;
                if (mLoopType == StickerPresetItem.LoopType.RANGE) {
                	// Only RANGE counts whole loop repetitions; any other type uses one
                	// repetition, so a loop longer than the time left is kept at its full length.
                	normalFirstMultiplyCount = (int)(fixFirstDuration.getSeconds() / durationFixSeconds);
                }

            	Time fixDuration = new Time(durationFixSeconds * normalFirstMultiplyCount);
            	if (fixDuration.compareTo(fixFirstDuration) > 0) {
            		fixFirstDuration = fixDuration;
            	}

            	mLoopRange = new TimeRange(mIntroRange.getEnd(), fixFirstDuration);

            } else {
                int fixMultiplyCount = 1;
                if (mLoopType == StickerPresetItem.LoopType.RANGE) {
                	fixMultiplyCount = (int)(duration.getSeconds() / durationFixSeconds);
                }

            	// Example: 10s left, 3s loop, RANGE: count 3, 9s is at most 10s, so the loop takes
            	// the full 10s.
            	Time fixDuration = new Time(durationFixSeconds * fixMultiplyCount);
            	if (fixDuration.compareTo(duration) <= 0) {
            		fixDuration = duration;
            	}

            	mLoopRange = new TimeRange(mIntroRange.getEnd(), fixDuration);
            }

            // The loop can be longer than the time left, which makes this remainder negative.
            duration = duration.subtract(mLoopRange.getDuration());

        } else {
            mLoopRange = TimeRange.zero();
        }

        // outro area

        if (outroRange != null) {
            if (!duration.isZero()) {

            	// Empty Loop Duration
            	// If Intro - Outro Time Overlap, Outro Start Of Intro End
            	Time outroStart = emptyTime;
            	// With no loop, the outro follows the intro; with neither, it starts at zero.
            	if (mLoopRange == null || mLoopRange.getDuration().isZero()) {
            		if (mIntroRange != null && !mIntroRange.getDuration().isZero()) {
            			outroStart = mIntroRange.getEnd();
            		}

            	} else {
            		outroStart = mLoopRange.getEnd();
            	}

            	// The outro takes all remaining time. Example: 12s range, 2s intro, 8s loop: outro
            	// is [10s, 2s].
            	mOutroRange = new TimeRange(outroStart, duration);
            } else {
                mOutroRange = TimeRange.zero();
            }

        } else {
            // Without a preset outro, any leftover time joins the loop so the sections still cover
            // the natural range.
            mLoopRange = new TimeRange(mIntroRange.getEnd(), mLoopRange.getDuration().add(duration));
            mOutroRange = TimeRange.zero();
        }
    }
    
    public boolean getAnimatedEnabled() {
        return mAnimatedEnabled;
    }
    
    public void setAnimatedEnabled(boolean animatedEnabled) {
        this.mAnimatedEnabled = animatedEnabled;
    }
	
	/**
	 * Gets a frame index from the time relative to the natural range start, mapped back onto the
	 * preset timeline and then divided by getNaturalFrameRate() and truncated. The result is
	 * clamped to mTotalCount - 1 when a total count is set.
	 */
	@Override
    protected int getIndexFromTime(Time time) {
	    Time startTime = getNaturalTimeRange().getStart();
        double startSeconds = startTime.getSeconds();
        double fixCurrentSeconds = time.getSeconds();
        
        int fixNaturalTimeInt = 0;
	        
        if (mAnimatedEnabled) {
        	double fixCurrentTimeRangeCalSeconds = fixCurrentSeconds - startSeconds;

        	double fixNaturalDurationSeconds = getNaturalDurationSeconds();
        	double fixDurationSeconds = fixCurrentTimeRangeCalSeconds;

        	if (mLoopType == StickerPresetItem.LoopType.ALL) {
                // Java's % keeps the dividend's sign, so a time before the start gives a negative
                // remainder; that case is replaced by the full natural duration.
                double remainder = fixDurationSeconds % fixNaturalDurationSeconds;
                fixDurationSeconds = (remainder < 0) ? fixNaturalDurationSeconds : remainder;

        	} else {

	        	// 1. Check Loop Range
        		Time currentTimeRangeCalTime = new Time(fixCurrentTimeRangeCalSeconds);

	        	TimeRange introRange = getNaturalPresetIntroRange();
	        	TimeRange loopRange = getNaturalPresetLoopRange();
	        	getNaturalPresetOutroRange();
	        	
	        	// Inside the derived loop, time folds onto one preset loop cycle after the intro.
	        	// Example: 2s intro, 3s loop, 7s relative gives 2 + (5 % 3) = 4s.
	        	if (loopRange != null && mLoopRange != null && !mLoopRange.getDuration().isZero() && mLoopRange.contains(currentTimeRangeCalTime)) {
	        		double fixIntroSeconds = (introRange != null) ? introRange.getDuration().getSeconds() : 0.0;
	        		
	        		double fixLoopRangeCalSeconds = fixCurrentTimeRangeCalSeconds - fixIntroSeconds;        		
	        		double fixLoopDurationSeconds = loopRange.getDuration().getSeconds();
	        		
	        		double moveLoopSeconds = fixLoopRangeCalSeconds % fixLoopDurationSeconds;

	        		fixDurationSeconds = fixIntroSeconds + moveLoopSeconds;
	        	}

	        	// 2. Check Outro Range
	        	if (mOutroRange != null && !mOutroRange.getDuration().isZero() && mOutroRange.contains(currentTimeRangeCalTime)) {
	        		if (mLoopType == StickerPresetItem.LoopType.RANGE) {
		        		// RANGE maps outro time to just past one preset loop cycle. Example: 8s
		        		// derived loop, 3s preset loop, 11s relative gives 11 - 8 + 3 = 6s, which
		        		// is 1s into the source outro after a 2s intro.
		        		double outroRangeCalSeconds = fixDurationSeconds - mLoopRange.getDuration().getSeconds();
		        		
		        		double fixLoopDurationSeconds = loopRange.getDuration().getSeconds();
		        		
		        		fixDurationSeconds = outroRangeCalSeconds + fixLoopDurationSeconds;

	        		} else {
		        		// Other loop types hold the outro at its timeline start.
		        		fixDurationSeconds = mOutroRange.getStart().getSeconds();
	        		}
	        	}
        	}

            double fixFramePerTime = fixDurationSeconds / getNaturalFrameRate();
            fixNaturalTimeInt = (int) fixFramePerTime;

        } else {
            // With animation off, the index comes from the end of the "present_range" option
            // through getFrameRate() instead of the current time.
            double fixFramePerTime = mPresetPresentRange.getEnd().getSeconds() / getFrameRate();
            fixNaturalTimeInt = (int) fixFramePerTime;
        }

        // Variable Total Count
	    if (availableTotalCount() && fixNaturalTimeInt >= mTotalCount) {
        	fixNaturalTimeInt = mTotalCount - 1;
        }

        return fixNaturalTimeInt;
	}
	
	@Override
	public void setTimeRange(TimeRange timeRange) {
		super.setTimeRange(timeRange);

        // The ranges are rebuilt only for a valid non-null range; otherwise the old layout stays.
        if (timeRange != null && timeRange.isValid()) {
	        calculateRanges();
        }
	}
	
	@Override
	public void setSpeedRate(double speedRate) {
		// The old rate is read before super stores the new one, so an unchanged rate skips the
		// rebuild.
		double originSpeedRate = mSpeedRate;
		super.setSpeedRate(speedRate);
		
        if (originSpeedRate != speedRate) {
	        calculateRanges();
        }
	}

	// Natural Duration

    public TimeRange getNaturalPresetIntroRange() {
        // Start stays as preset; only the duration scales, so a 2s intro at speed rate 1.5 becomes
        // 3s.
        if (mPresetIntroRange != null) {
        	Time start = mPresetIntroRange.getStart();
        	Time duration = mPresetIntroRange.getDuration().multiply(mSpeedRate);
            return new TimeRange(start, duration);
        }
        return null;
    }

    public TimeRange getNaturalPresetLoopRange() {
        if (mPresetLoopRange != null) {
        	Time start = mPresetLoopRange.getStart();
        	Time duration = mPresetLoopRange.getDuration().multiply(mSpeedRate);
            return new TimeRange(start, duration);
        }
        return null;
    }

    public TimeRange getNaturalPresetOutroRange() {
        if (mPresetOutroRange != null) {
        	Time start = mPresetOutroRange.getStart();
        	Time duration = mPresetOutroRange.getDuration().multiply(mSpeedRate);
            return new TimeRange(start, duration);
        }
        return null;
    }
}
