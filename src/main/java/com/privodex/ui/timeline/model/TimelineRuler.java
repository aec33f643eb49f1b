/*
 * Maps timeline time to on-screen points and thumbnail indices for one MultiTrack, at a zoom level
 * set by a scale divisor. The point position is mPointPerSecond * seconds / divisor. At divisor 1,
 * one second spans one thumbnail width for each default frame per second, and a larger divisor
 * compresses the timeline. setTrack must run before any method that reads mTrack. It picks the
 * divisor and its [minimum, maximum] bounds from the track length and the ruler type, and later
 * zoom changes are clamped to those bounds. The rest turn points, seconds, Time values and string
 * thumbnail keys into one another, and build ruler labels and thumbnail key lists for the views.
 */
package com.privodex.ui.timeline.model;

import com.privodex.GR;
import com.privodex.GlobalFeature;
import com.privodex.R;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.av.AVFeature;
import com.privodex.av.multitrack.Clip;
import com.privodex.av.multitrack.MultiTrack;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;

import java.util.ArrayList;
import java.util.List;

public class TimelineRuler {

	private static final String TAG = "TimelineRuler";
	
	/**
	 * NORMAL fits the zoom to the whole track with half-screen margins, while TRIM and SPLIT fit
	 * the track between fixed side margins and read times differently from the clips.
	 */
	public enum Type {
		NORMAL, TRIM, SPLIT;
	}
	
	private Type mType;

	private MultiTrack mTrack;
	
	private double mScaleDivisor;
	private double mMinimumDivisor;
	private double mMaximumDivisor;
	
	private double mThumbnailWidth;
	private double mThumbnailHeight;
	private double mPointPerSecond;
	
	public TimelineRuler(Type type) {
		mType = type;
		
		mScaleDivisor = 1;
		mMinimumDivisor = 1;
		mMaximumDivisor = 1;
		
		mThumbnailWidth = defaultThumbnailWidth();
		mThumbnailHeight = defaultThumbnailHeight();
		
		// Fixed at construction, so a later change to the thumbnail dimension or the frame rate is
		// not picked up.
		mPointPerSecond = mThumbnailWidth * defaultFramePerSecond();
	}
	
	public Type getType() {
		return mType;
	}

	private double defaultFramePerSecond() {
		return AVFeature.defaultIndexCount();
	}
	
	private double defaultMinimumLengthThumbnailIndex() {
		return 6;
	}
	
	private double defaultSecond(double frame) {
		return frame / defaultFramePerSecond();
	}
	
	/**
	 * Chooses a starting zoom by target thumbnail count, because the thumbnail count is second * F
	 * / divisor. Up to 120 s the track shows about 20 thumbnails, under 300 s about 6 per minute,
	 * and from 300 s on about 1 per minute. For example, 60 s gives 20 thumbnails, 180 s gives 18
	 * and 600 s gives 10. The caller clamps the result afterwards.
	 */
	private double defaultStandardDivisor(double second) {

		double divisor = 1;
		
		if (second <= 120) {
			divisor = defaultThumbnailCount(second) / 20;
		} else if (second < 300) {
			divisor = defaultThumbnailCount(second) / (second / 60.f * 6);
		} else {
			divisor = defaultThumbnailCount(second) / (second / 60.f);
		}
		
		return divisor;
		
	}
	
	/**
	 * Candidate label steps in frames, used while the divisor is at most the default frame rate.
	 */
	private List<Integer> defaultStandardFrameUnits() {
		
		List<Integer> units = new ArrayList<Integer>();
		
		units.add(1);
		units.add(2);
		units.add(3);
		units.add(5);
		units.add(10);
		units.add(15);
		units.add(30);
		
		return units;
		
	}

	/**
	 * Candidate label steps in seconds. getScaleSecondUnit multiplies them by powers of the frame
	 * rate.
	 */
	private List<Integer> defaultStandardSecondUnits() {

		List<Integer> units = new ArrayList<Integer>();
		
		units.add(1);
		units.add(2);
		units.add(3);
		units.add(5);
		units.add(10);
		units.add(20);
		units.add(30);
		units.add(60);
		
		return units;
		
	}
	
	private double defaultThumbnailCount(double second) {
		return second * defaultFramePerSecond();
	}
	
	private double defaultThumbnailHeight() {
		return GR.dimen(R.dimen.av_timeline_thumbnail_height);
	}

	private double defaultThumbnailWidth() {
		return GR.dimen(R.dimen.av_timeline_thumbnail_width);
	}
	
	
	/**
	 * Clamps to the bounds last set by setDefaultDivisor, refreshDivisor or
	 * setTrimCutSplitDivisor, so a request outside them lands on the nearest bound.
	 */
	public void changeScaleDivisor(double divisor) {
		if (divisor < mMinimumDivisor) {
			mScaleDivisor = mMinimumDivisor;
		} else if (divisor > mMaximumDivisor) {
			mScaleDivisor = mMaximumDivisor;
		} else {
			mScaleDivisor = divisor;
		}
	}
	
	/**
	 * Divides, so a factor of 2 halves the divisor and doubles every length, which zooms in.
	 */
	public void changeScaleFromScaleFactor(double scaleFactor) {
		changeScaleDivisor(mScaleDivisor / scaleFactor);
	}
	
	public void changeType(Type type) {
		mType = type;
	}
	
	public double getClipLength(Clip clip, boolean passRanged) {
		if (passRanged) {
			return getPointFromSecond(clip.getTimeRangePassRanged().getDuration().getSeconds());
		} else {
			return getPointFromSecond(clip.getTimeRange().getDuration().getSeconds());
		}
	}
	
	/**
	 * In NORMAL mode the margin is half the screen's short side, so the track start and end can
	 * scroll to the middle.
	 */
	public int getMarginLength() {
		
		if (mType == Type.TRIM || mType == Type.SPLIT) {
			return GR.dimenInt(R.dimen.av_timeline_side_margin);
		}
		
		return GlobalFeature.getScreenShortLength() / 2;
	}
	
	/**
	 * Fixed at 30 for label formatting, independent of defaultFramePerSecond.
	 */
	public int getMaxFrameCountInOneSecond() {
		return 30;
	}
	
	/**
	 * Turns a position counted in ruler label steps into points. A unit of 0 means no step was
	 * found, and the method then returns 0.
	 */
	public double getPointFromScaleUnitPoint(double unitPoint) {
		
		int unit = getScaleUnit();
		if (unit == 0) return 0;
		
		return getPointFromSecond(defaultSecond(unitPoint * unit));
	}
	
	public double getPointFromSecond(double second) {
		return getPointFromSecond(second, mScaleDivisor);
	}
	
	public double getPointFromSecond(double second, double divisor) {
		return mPointPerSecond * second / divisor;
	}
	
	public double getPointFromThumbnailIndex(double index) {
		return index * mThumbnailWidth;
	}
	
	public double getPointFromTime(Time time) {
		return getPointFromSecond(time.getSeconds());
	}
	
	public double getPointInOneSecond() {
		return getPointFromSecond(1);
	}
	
	public double getScale() {
		return mMaximumDivisor / mScaleDivisor;
	}
	
	public double getScaleDivisor() {
		return mScaleDivisor;
	}
	
	/**
	 * Snaps the divisor to the nearest entry in the frame unit list by scanning neighbouring
	 * pairs. At the midpoint the lower value wins: 4 lies between 3 and 5, with midpoint 4, so it
	 * gives 3, while 4.5 gives 5. A divisor below 1 or above 30 matches no pair and gives 0.
	 */
	public int getScaleFrameUnit(double divisor) {
		
		int result = 0;
		
		List<Integer> units = defaultStandardFrameUnits();
		
		for (int i = 0;i < units.size();++i) {
			
			// The last entry is paired with itself, so an exact match on the final value is still
			// found.
			int index2 = i + 1 == units.size() ? i : i + 1;

			double value1 = units.get(i);
			double value2 = units.get(index2);
			
			double middleDivisor = (value2 - value1) / 2.0;
			
			if (value1 <= divisor && divisor <= value2) {
				if (value1 + middleDivisor >= divisor) {
					result = (int)value1;
				} else {
					result = (int)value2;
				}
				
				break;
			}
			
		}
		
		return result;
		
	}

	/**
	 * Same snapping as getScaleFrameUnit, but over the second units scaled by F, then F squared,
	 * then F cubed, where F is the default frame rate. It returns on the first pair that contains
	 * the divisor. A divisor outside all three bands gives 0.
	 */
	public int getScaleSecondUnit(double divisor) {
		
		int result = 0;
		
		List<Integer> units = defaultStandardSecondUnits();
		double defaultFramePerSecond = defaultFramePerSecond();
		
		for (int exp = 0;exp < 3;++exp) {
			
			double fps = 1;
			
			if (exp == 0) {
				fps = defaultFramePerSecond;
			} else if (exp == 1) {
				fps = defaultFramePerSecond * defaultFramePerSecond;
			} else if (exp == 2) {
				fps = defaultFramePerSecond * defaultFramePerSecond * defaultFramePerSecond;
			} else {
				break;
			}
			
			for (int i = 0;i < units.size();++i) {
				
				int index2 = i + 1 == units.size() ? i : i + 1;

				double value1 = units.get(i) * fps;
				double value2 = units.get(index2) * fps;
				
				
				double middleDivisor = (value2 - value1) / 2.0;
				
				if (value1 <= divisor && divisor <= value2) {
					if (value1 + middleDivisor >= divisor) {
						result = (int)value1;
					} else {
						result = (int)value2;
					}
				
					// the first matching range wins
					return result;
				}
				
			}
			
		}
		
		return result;
		
	}
	
	public int getScaleUnit() {
		
		int result = 0;
		
		// Frame-sized steps are used up to one frame-rate's worth of divisor, and second-sized
		// steps beyond it.
		if (mScaleDivisor <= defaultFramePerSecond()) {
			result = getScaleFrameUnit(mScaleDivisor);
		} else {
			result = getScaleSecondUnit(mScaleDivisor);
		}
		
		return result;
		
	}
	
	/**
	 * Formats the label of the index-th ruler tick. index * unit is read as a frame count and
	 * split into hours, minutes, seconds and leftover frames at 30 frames per second. Ticks on
	 * whole seconds print as mm:ss, or as hh:mm:ss once an hour is reached. Other ticks print only
	 * the leftover frames. For example, index 3 with unit 20 gives 60 frames, which prints
	 * "00:02", and index 1 with unit 5 prints "5f". A unit of 0 gives an empty string.
	 */
	public String getScaleUnit(int index) {
		
		int unit = getScaleUnit();
		if (unit == 0) return "";
		
		int totalFrame = index * unit;
		
		int groupHour = totalFrame / getMaxFrameCountInOneSecond() / 60 / 60;
		totalFrame = totalFrame - (groupHour * 3600 * getMaxFrameCountInOneSecond());
		
		int groupMin = totalFrame / getMaxFrameCountInOneSecond() / 60;
		totalFrame = totalFrame - (groupMin * 60 * getMaxFrameCountInOneSecond());
		
		int groupSec = totalFrame / getMaxFrameCountInOneSecond();
		totalFrame = totalFrame - (groupSec * getMaxFrameCountInOneSecond());
		
		if (totalFrame == 0) {
			if (groupHour > 0) {
				return String.format("%02d:%02d:%02d", groupHour, groupMin, groupSec);
			} else {
				return String.format("%02d:%02d", groupMin, groupSec);
			}
			
		} else {
			return String.format("%df", totalFrame);
		}
		
	}
	
	/**
	 * Inverse of getPointFromScaleUnitPoint. It converts seconds into frames, then into ruler
	 * steps.
	 */
	public double getScaleUnitPointFromSecond(double second) {
		
		double thumbnailCountFromSecond = defaultThumbnailCount(second);
		
		int scaleUnit = getScaleUnit();
		
		if (scaleUnit == 0) return 0;
		
		return thumbnailCountFromSecond / scaleUnit;
		
	}
	
	public double getSecondFromPassedSecond(double second) {
		
		double nearestClipPassSecond = 0;

		return nearestClipPassSecond;
	}
	
	public double getSecondFromPoint(double point) {
		return getSecondFromPoint(point, mScaleDivisor);
	}
	
	public double getSecondFromPoint(double point, double divisor) {
		return point / mPointPerSecond * divisor;
	}
	
	/**
	 * Returns the thumbnail indices, as strings, that cover the point span [pointFrom, pointTo].
	 * Both ends are clamped to the clip's thumbnail count. With a thumbnail width of 50, the span
	 * 120 to 260 yields "2" through "5". An empty or reversed span yields an empty list.
	 */
	public List<String> getThumbnailAvailableKeys(Clip clip, int pointFrom, int pointTo) {
		
		List<String> thumbnailKeys = new ArrayList<String>();
		
		if (pointFrom < pointTo) {
			
			int defaultThumbnailCount = getThumbnailCount(clip);

			int startThumbnailIndex = getThumbnailIndexFromPoint(pointFrom);
			int endThumbnailIndex = getThumbnailIndexFromPoint(pointTo);
			
			if (startThumbnailIndex > defaultThumbnailCount - 1) {
				startThumbnailIndex = defaultThumbnailCount - 1;
			} else if (startThumbnailIndex < 0) {
				startThumbnailIndex = 0;
			}
			
			if (endThumbnailIndex > defaultThumbnailCount - 1) {
				endThumbnailIndex = defaultThumbnailCount - 1;
			}

			for (int i = startThumbnailIndex;i <= endThumbnailIndex;++i) {
				thumbnailKeys.add(String.valueOf(i));
			}
			
		}
		
		return thumbnailKeys;
	}

	public int getThumbnailCount(Clip clip) {
		return getThumbnailCountFromPoint(getClipLength(clip, false));
	}
	
	/**
	 * Unlike getThumbnailAvailableKeys, the start index here is not raised to 0, and nothing
	 * checks that pointFrom is below pointTo.
	 */
	public int getThumbnailCount(Clip clip, int pointFrom, int pointTo) {

		int defaultThumbnailCount = getThumbnailCount(clip);
		
		int startThumbnailIndex = getThumbnailIndexFromPoint(pointFrom);
		int endThumbnailIndex = getThumbnailIndexFromPoint(pointTo);
		
		if (startThumbnailIndex > defaultThumbnailCount - 1) {
			startThumbnailIndex = defaultThumbnailCount - 1;
		}
		if (endThumbnailIndex > defaultThumbnailCount - 1) {
			endThumbnailIndex = defaultThumbnailCount - 1;
		}
		
		return endThumbnailIndex - startThumbnailIndex + 1;
		
	}
	
	public int getThumbnailCountFromPoint(double point) {
		// Rounds up, so a partial thumbnail counts as a whole one: 120 points at width 50 gives 3.
		return (int)Math.ceil(point / mThumbnailWidth);
	}
	
	public double getThumbnailCountInOneSecond() {
		return getThumbnailCountInOneSecond(mScaleDivisor);
	}
	
	public double getThumbnailCountInOneSecond(double divisor) {
		return mPointPerSecond / getThumbnailWidth() / divisor;
	}
	
	public double getThumbnailHeight() {
		return mThumbnailHeight;
	}
	
	/**
	 * Treats the key as a thumbnail slot at the current divisor. key * divisor is a frame
	 * position, which becomes seconds and then a frame index again, rounded down.
	 */
	public int getThumbnailIndexFromKey(int key) {
		
		double time = key * mScaleDivisor;

		return (int)Math.floor(defaultThumbnailCount(new Time(defaultSecond(time)).getSeconds()));
	}
	
	public int getThumbnailIndexFromKey(Clip clip, int key) {

		double time = key * mScaleDivisor;
		
		Time thumbnailTime = null;
		
		if (mType == Type.NORMAL) {
			// The boolean passed to getTargetTime follows the ruler type, true for NORMAL and
			// false for TRIM and SPLIT.
			thumbnailTime = clip.getTargetTime(new Time(defaultSecond(time)), true);
		} else {
			thumbnailTime = clip.getTargetTime(new Time(defaultSecond(time)), false);
		}
		
		return (int)Math.floor(defaultThumbnailCount(thumbnailTime.getSeconds()));
	}
	
	public int getThumbnailIndexFromKey(Clip clip, String key) {
		return getThumbnailIndexFromKey(clip, Integer.valueOf(key));
	}
	
	public int getThumbnailIndexFromKey(String key) {
		return getThumbnailIndexFromKey(Integer.valueOf(key));
	}
	
	public int getThumbnailIndexFromPoint(double point) {
		return (int)Math.floor(getThumbnailIndexPointFromPoint(point));
	}
	
	public double getThumbnailIndexPointFromPoint(double point) {
		return point / mThumbnailWidth;
	}
	
	public double getThumbnailIndexPointFromTime(Time time) {
		return getPointFromTime(time) / mThumbnailWidth;
	}
	
	/**
	 * At the current divisor this equals the track's thumbnail count, because the maximum divisor
	 * puts the whole track into 6 thumbnails. That holds only while the maximum is not raised to
	 * its floor of 1.
	 */
	public double getThumbnailTotalCount() {
		return mMaximumDivisor / mScaleDivisor * defaultMinimumLengthThumbnailIndex();
	}
	
	public double getThumbnailTotalLength() {
		return getThumbnailTotalCount() * getThumbnailWidth();
	}
	
	public double getThumbnailWidth() {
		return mThumbnailWidth;
	}
	
	public Time getTimeFromPoint(double point) {
		return Time.valueOf(getSecondFromPoint(point, mScaleDivisor));
	}
	
	/**
	 * TRIM measures to the last clip's own time range end. The other types measure to its
	 * pass-ranged end.
	 */
	public double getTotalLength() {

		if (mTrack != null) {
			Clip clip = mTrack.getLastClip();

			if (mType == Type.TRIM) {
				return getPointFromSecond(clip.getTimeRange().getEnd().getSeconds());
			} else {
				return getPointFromSecond(clip.getTimeRangePassRanged().getEnd().getSeconds());
			}
		} else {
			return 0;
		}
	}
	
	public double getTotalLengthPassRanged() {

		if (mTrack != null) {
			return getPointFromSecond(mTrack.getTrackEndSecondsPassRanged());
		} else {
			return 0;
		}

	}
	
	public double getTotalSecond() {

		if (mTrack != null && mTrack.getLastClip() != null) {
			Clip clip = mTrack.getLastClip();

			if (mType == Type.TRIM) {
				return clip.getTimeRange().getEnd().getSeconds();
			} else {
				return clip.getTimeRangePassRanged().getEnd().getSeconds();
			}
			
		} else {
			return 0;
		}
	}
	
	public MultiTrack getTrack() {
		return mTrack;
	}
	
	/**
	 * Returns the span of the first clip whose pass-ranged range contains the time, as a rectangle
	 * with y and height of 0. A time past the last clip's end falls back to the last clip. Any
	 * other uncovered time gives null.
	 */
	public AGRectF nearestClipRect(Time time) {

		List<Clip> clips = mTrack.getClips();
		
		for (Clip clip : clips) {

			TimeRange timeRange = clip.getTimeRangePassRanged();

			if (timeRange.contains(time)) {

				float x = (float) getPointFromTime(timeRange.getStart());
				float width = (float) getPointFromTime(timeRange.getDuration());
				
				return new AGRectF(x, 0, width, 0);
			}
			
		}
		
		Clip clip = clips.get(clips.size() - 1);
		
		if (clip != null) {
			
			TimeRange timeRange = clip.getTimeRangePassRanged();
			
			if (timeRange.getEnd().getSeconds() < time.getSeconds()) {

				float x = (float) getPointFromTime(timeRange.getStart());
				float width = (float) getPointFromTime(timeRange.getDuration());
				
				return new AGRectF(x, 0, width, 0);
			}
		}
		
		return null;
	}

	/**
	 * Same lookup as nearestClipRect, returning the time range instead of its point span.
	 */
	public TimeRange nearestClipTimeRange(Time time) {

		List<Clip> clips = mTrack.getClips();
		
		for (Clip clip : clips) {

			TimeRange timeRange = clip.getTimeRangePassRanged();

			if (timeRange.contains(time)) {
				return timeRange;
			}
			
		}
		
		Clip clip = clips.get(clips.size() - 1);
		
		if (clip != null) {
			
			TimeRange timeRange = clip.getTimeRangePassRanged();
			
			if (timeRange.getEnd().getSeconds() < time.getSeconds()) {
				return timeRange;
			}
		}
		
		return null;
	}
	
	/**
	 * Keeps the current zoom and only recomputes the bounds, clamping the divisor into them. When
	 * the track length gives no positive maximum, the old bounds and divisor are left as they are.
	 */
	public void refreshDivisor() {

		if (mType == Type.TRIM || mType == Type.SPLIT) {
			
			setTrimCutSplitDivisor();
			
		} else {
			
			double totalSecond = mTrack.getTrackEndSecondsPassRanged();
			
			double limit = defaultMinimumLengthThumbnailIndex();

			double second = defaultThumbnailCount(totalSecond);
			
			// At this divisor the whole track spans exactly 6 thumbnails, which is the furthest
			// zoom-out.
			double maxDivisor = second / limit;
			
			if (maxDivisor > 0) {
						
				mMinimumDivisor = 1;
				mMaximumDivisor = Math.max(1, maxDivisor);
				
				if (mScaleDivisor < mMinimumDivisor) {
					mScaleDivisor = mMinimumDivisor;
				} else if (mScaleDivisor > mMaximumDivisor) {
					mScaleDivisor = mMaximumDivisor;
				}
				
			}

		}
		
	}
	
	/**
	 * Unlike refreshDivisor, this replaces the current zoom with defaultStandardDivisor before
	 * clamping it.
	 */
	public void setDefaultDivisor() {

		if (mType == Type.TRIM || mType == Type.SPLIT) {
			
			setTrimCutSplitDivisor();
			
		} else {

			double second = mTrack.getTrackEndSecondsPassRanged();
			
			double limit = defaultMinimumLengthThumbnailIndex();
			
			double maxDivisor = defaultThumbnailCount(second) / limit;

			mMinimumDivisor = 1;
			mMaximumDivisor = Math.max(1, maxDivisor);

			mScaleDivisor = defaultStandardDivisor(second);
			
			if (mScaleDivisor < mMinimumDivisor) {
				mScaleDivisor = mMinimumDivisor;
			} else if (mScaleDivisor > mMaximumDivisor) {
				mScaleDivisor = mMaximumDivisor;
			}
			
		}
		
		

	}
	
	/**
	 * The first track set resets the zoom. Replacing an existing track only re-clamps it, so the
	 * user's zoom survives edits.
	 */
	public void setTrack(MultiTrack track) {
		
		boolean isNew = (mTrack == null);
		
		mTrack = track;
		
		if (mTrack != null) {
			if (isNew) {
				setDefaultDivisor();
			} else {
				refreshDivisor();
			}
		}
	}
	
	public void setTrimCutSplitDivisor() {

		double divisorPerSecond = 1;
		// The divisor is set to 1 first, so the next line measures the track at unscaled width.
		mScaleDivisor = divisorPerSecond;
		
		double totalWidth = getPointFromSecond(mTrack.getTotalDuration().getSeconds());
		double screenTotalWidth = GlobalFeature.getScreenSize().width - getMarginLength() * 2;

		// The divisor that makes the whole track fit the screen between the two margins. For
		// example, 3000 points of track over 1000 points of usable width gives 3.
		double maxDivisor3seconds = divisorPerSecond * (totalWidth / screenTotalWidth);
		
		mMinimumDivisor = 1;
		// The fit divisor is both the current zoom and the maximum, so these types can zoom in
		// down to 1 but never out past the fit.
		mMaximumDivisor = mScaleDivisor = Math.max(1, maxDivisor3seconds);
		
	}

}
