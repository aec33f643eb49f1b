/*
 * Holds a mutable playback clock: a Status, a SeekStatus and many Time fields for video, audio,
 * process and seek positions. Most positions are stored with an uptime stamp taken from
 * Time.nowUptime(). The apply methods derive one field from another or from the current uptime;
 * applyTimes chains several of them so the video start is rebased onto a target position and then
 * copied to audio. getPlayElapsed extrapolates processElapsed from its stamp while playing, rounds
 * up to refresh frames and clamps to videoDuration. setSeekState and setSeeking tie seek changes
 * to pausing.
 */
package com.privodex.av.engine.legacy;

import com.privodex.GlobalFeature;
import com.privodex.lang.Log;
import com.privodex.lang.time.Time;

public class AVPlayerOldState {

	/**
	 * READY is the initial state and the state after endChanging; CHANGING lasts from
	 * beginChanging to endChanging; PLAY and PAUSE come only from setPlaying and the seek setters.
	 */
	enum Status {

		PLAY,
		PAUSE,

		CHANGING,
		READY;

	}

	/**
	 * isSeeking treats END as still seeking, so only BEGIN and IDLE report false there.
	 */
	enum SeekStatus {
		IDLE,
		BEGIN,
		SEEKING,
		END;
	}
	
	
	
	Status status;
	SeekStatus seekStatus;
    boolean forceRendering;

    Time totalDuration;
   	
    int videoFrameRate;
    /**
     * One video frame in nanoseconds, 1e9 / videoFrameRate with integer division; for example, 30
     * fps gives 33,333,333 ns.
     */
    Time videoFrame;
    
    int refreshFrameRate;
    Time refreshFrame;
    
 
    Time videoDuration;
    
    Time videoElapsed;
    
    Time videoStarted;

    /**
     * processElapsed is the position at processElapsedStamp, and getPlayElapsed adds the uptime
     * passed since that stamp while playing; processElapsedBefore starts invalid until a backup or
     * applyTimes fills it.
     */
    Time processElapsed;
    Time processElapsedStamp;
    Time processElapsedBefore;
    
    Time seekElapsed;
    Time seekElapsedStamp;
    Time seekElapsedBefore;
    Time seekElapsedTarget;

    /**
     * An uptime deadline, invalid until applySkippingElapsedToDelaySeconds sets it to now plus a
     * delay.
     */
    Time skippingElapsed;

    Time audioElapsed;
    Time audioStarted;

    Time lastElapsed;

    Time tempElapsed;
    
    /**
     * Starts invalid; changeReturning replaces it only when the value differs.
     */
    Time returning;
    Time processing;
    Time delta;
    
    Time frameGap;
    
    public AVPlayerOldState() {

    	status = Status.READY;
    	seekStatus = SeekStatus.IDLE;
    	
    	// The standard rate must be non-zero, or the long division on the next line throws
    	// ArithmeticException.
    	videoFrameRate = defaultVideoFrameRate();
        videoFrame = Time.valueNanoOf(1000000000L / videoFrameRate);
    	
    	refreshFrameRate = defaultRefreshFrameRate();
        refreshFrame = Time.valueNanoOf(1000000000L / refreshFrameRate);

        videoDuration = Time.zero();
    	
    	videoElapsed = Time.zero();
        videoStarted = Time.zero();
    	
        processElapsed = Time.zero();
        processElapsedStamp = Time.zero();
        processElapsedBefore = Time.invalid();
        
    	seekElapsed = Time.zero();
        seekElapsedStamp = Time.zero();
        seekElapsedBefore = Time.invalid();
        seekElapsedTarget = Time.zero();

        skippingElapsed = Time.invalid();

        audioElapsed = Time.zero();
        audioStarted = Time.zero();

        lastElapsed = Time.zero();
        tempElapsed = Time.zero();
        
        returning = Time.invalid();
        processing = Time.invalid();
        delta = Time.invalid();

        frameGap = Time.zero();
    }

	public static int defaultRefreshFrameRate() {
        return GlobalFeature.getStandardRefreshFrameRate();
	}

	public static int defaultVideoFrameRate() {
        return GlobalFeature.getStandardVideoFrameRate();
    }

    public void applyAudioElapsedFromNowSubtractAudioStarted() {
        // Requires applyAudioStartedFromNow or applyAudioTimesFromVideoTimes to have set
        // audioStarted first; otherwise the zero start yields the raw uptime.
        audioElapsed.set(Time.nowUptime().subtract(audioStarted));
    }

    public void applyAudioStartedFromNow() {
        audioStarted.set(Time.nowUptime());
    }

    public void applyAudioTimesFromVideoTimes() {
        audioElapsed.set(videoElapsed);
        audioStarted.set(videoStarted);
    }

    public void applyDeltaTimeFromProcessElapsedAddTargetTime(Time targetTime) {
        // Unlike the setters, this replaces delta with the result of add instead of calling set on
        // the existing object.
        delta = processElapsed.add(targetTime);
    }

    public void applyProcessElapsedBeforeTargetTime(Time targetElapsed) {
        processElapsedBefore.set(targetElapsed);
    }

    public void applyProcessElapsedFromVideoElapsed(boolean backup) {
        // With backup true, videoElapsed is also written to processElapsedBefore, and the process
        // stamp is always refreshed.
        setProcessElapsed(videoElapsed, backup);
    }

    public void applyProcessing(Time processing) {
        this.processing.set(processing);
    }

    public void applySeekElapsedBeforeTargetTime(Time targetElapsed) {
        seekElapsedBefore.set(targetElapsed);
    }

    public void applySkippingElapsedToDelaySeconds(double delay) {
        // The deadline is the current uptime plus delay seconds; the default of 0.075 puts it 75
        // ms ahead.
        skippingElapsed = Time.nowUptime().add(Time.valueOf(delay));
    }
    public void applySkippingElapsedToDelaySecondsDefault() {
        applySkippingElapsedToDelaySeconds(0.075);
    }

    public void applyTempElapsedFromProcessElapsed() {
        tempElapsed.set(processElapsed);
    }

    /**
     * Records the target as the previous process position, the processing time and the last
     * position, then rebases the video and audio clocks so that they read the target now.
     */
    public void applyTimes(Time targetTime) {

        applyProcessElapsedBeforeTargetTime(targetTime);

        applyProcessing(targetTime);

        setLastElapsed(targetTime);

        applyTotalTimesFromNowSubtractTargetTime(targetTime);
    }

    public void applyTotalTimesFromNowSubtractTargetTime(Time targetTime) {
        applyVideoTimesFromNowSubtractTargetTime(targetTime);

        // Reads the uptime again, so videoElapsed also includes any time that passed since the
        // rebase just before.
        applyVideoElapsedFromNowSubtractVideoStarted();

        applyAudioTimesFromVideoTimes();
    }

    public void applyVideoElapsedFromNowSubtractVideoStarted() {
        setVideoElapsed(Time.nowUptime().subtract(videoStarted));
    }

    public void applyVideoStartedFromNow() {
        videoStarted.set(Time.nowUptime());
    }

	public void applyVideoTimesFromNowSubtractTargetTime(Time targetTime) {
		
		Time now = Time.nowUptime();
		
		// Backdating the start by the target makes now minus start equal the target; for example,
		// uptime 100 s and target 40 s give a start of 60 s and an elapsed of 40 s.
		videoStarted.set(now.subtract(targetTime));
		setVideoElapsed(now.subtract(videoStarted));
	}
	
	
	
	public void beginChanging() {
		status = Status.CHANGING;
	}
	
	public boolean changeReturning(Time time) {
		
		// Returns true and stores a clone when nothing is stored yet or the values differ; an
		// equal value returns false, so callers can act only on real changes.
		if ((returning == null) || (returning.getValue() != time.getValue())) {
			
			returning = time.clone();
			return true;
		}
		
		return false;
	}
	
	public void endChanging() {
		
		status = Status.READY;
	}
	
	public Time getNextProcessElapsed() {

		// The position one video frame after the current process position.
		return processElapsed.add(videoFrame);
	}
	
	public Time getPlayElapsed() {

		return getPlayElapsed(defaultRefreshFrameRate());
	}
	
	public Time getPlayElapsed(int refreshFrameRate) {

		Time elapsed;

		if (isPlaying() == true) {

			if (processElapsed == null) {
				Log.logInfo("getPlayElapsed processElapsed IS NULL");
			}
			if (processElapsedStamp == null) {
				Log.logInfo("getPlayElapsed processElapsedStamp IS NULL");
			}

			// When either field is null this returns processElapsed as it is, without rounding or
			// clamping.
			if (processElapsed == null || processElapsedStamp == null) {
				return processElapsed;
			}

			try {
				elapsed = processElapsed.add(Time.nowUptime().subtract(processElapsedStamp));
			}
			catch (Exception e) {
				e.printStackTrace();
				// If the addition throws, the unextrapolated stored position is used instead.
				elapsed = processElapsed;
			}
		}
		else {
			elapsed = processElapsed;
		}
        
        // The frame count is ceil(seconds × rate); for example, 1.01 s at 60 gives ceil(60.6) =
        // 61, which is scaled by 1E06 and passed with the rate to valueMicroOf.
        elapsed = Time.valueMicroOf((long) (Math.ceil(elapsed.getSeconds() * refreshFrameRate) * 1E06), (double) refreshFrameRate);      // seconds rounded up to whole refresh frames, in microseconds
        
        // Clamping to videoDuration keeps the reported position from running past the end of the
        // video; either branch returns a clone.
        if (videoDuration.getValue() < elapsed.getValue()) {
        	elapsed = videoDuration.clone();
        }
        else {
        	elapsed = elapsed.clone();
        }
        
        return elapsed;
	}
	
	public Time getReturning() {
		return returning;
	}

	public Time getSeekElapsed() {
		return seekElapsed;
	}

	public int getWaitVideoFpsMilliRemainderNanos() {

		// For example, 30 fps gives 33,333,333 % 1000000 = 333,333.
		return ((int)(1000000000L / videoFrameRate)) % 1000000;
    }

	public long getWaitVideoFpsMillis() {
		
		// Integer milliseconds per frame, for example 1000 / 30 = 33; together with the remainder
		// nanos this gives the full frame period.
		return 1000 / videoFrameRate;
    }

	public boolean isChanging() {
		return (status == Status.CHANGING);
	}

    public boolean isForceRendering() {
        return forceRendering;
    }

    public boolean isPause() {
		return (status == Status.PAUSE);
	}
    
    public boolean isPlaying() {
		return (status == Status.PLAY);
    }
    
    public boolean isReady() {
    	return (status == Status.READY);
    }

    public boolean isSeekBegin() {
        return (seekStatus == SeekStatus.BEGIN);
    }

    public boolean isSeekEnd() {
        return (seekStatus == SeekStatus.END);
    }

    public boolean isSeekIdle() {
        return (seekStatus == SeekStatus.IDLE);
    }

    public boolean isSeeking() {
        // END counts as seeking, so a seek that has finished but not been reset to IDLE still
        // reports true.
        return (seekStatus == SeekStatus.SEEKING || seekStatus == SeekStatus.END);
    }

    public void setForceRendering(boolean forceRendering) {
        this.forceRendering = forceRendering;
    }

    protected void setLastElapsed(Time time) {
        lastElapsed.set(time);
    }

    public void setPlaying(boolean playFlag) {
		
		if (playFlag == true) {
			status = Status.PLAY;
		}
		else {
			// false always means PAUSE and never READY.
			status = Status.PAUSE;
		}
	}

	protected void setProcessElapsed(Time time, boolean backup) {

        if (backup == true) {
            // The backup copies the incoming time, whereas setSeekElapsed saves the old
            // seekElapsed before overwriting it.
            processElapsedBefore.set(time);
        }

        processElapsed.set(time);
		
		// The stamp is replaced by a fresh uptime, so extrapolation in getPlayElapsed restarts
		// from this moment.
		processElapsedStamp = Time.nowUptime();
	}

    protected void setSeekElapsed(Time time, boolean back) {

        if (back == true) {
            seekElapsedBefore.set(seekElapsed);
        }

        seekElapsed.set(time);
        
		seekElapsedStamp = Time.nowUptime();
    }

    protected void setSeekElapsedTarget(Time time) {
        seekElapsedTarget.set(time);
    }

    public void setSeekState(SeekStatus seekState) {
	    this.seekStatus = seekState;

	    // BEGIN, IDLE and SEEKING each force PAUSE, and IDLE also invalidates the seek target; END
	    // leaves status untouched.
	    if (this.seekStatus == SeekStatus.BEGIN) {
	        setPlaying(false);
        }
	    else if (this.seekStatus == SeekStatus.IDLE) {
            setSeekElapsedTarget(Time.invalid());
            setPlaying(false);
        }
	    else if (this.seekStatus == SeekStatus.SEEKING) {
	        setPlaying(false);
        }
    }
	
	public void setSeeking(boolean seekFlag) {

		// true pauses and enters SEEKING; false only returns to IDLE, leaving status and
		// seekElapsedTarget as they are, unlike setSeekState(IDLE).
		if (seekFlag == true) {
			status = Status.PAUSE;
			seekStatus = SeekStatus.SEEKING;
		}
		else {
			seekStatus = SeekStatus.IDLE;
		}
	}


    public void setTotalDuration(Time totalDuration) {
        // Stores the given reference, whereas setVideoDuration stores a clone.
        this.totalDuration = totalDuration;
    }
    
	public void setVideoDuration(Time videoDuration) {
        this.videoDuration = videoDuration.clone();
	}
	
	protected void setVideoElapsed(Time elapsed) {
		videoElapsed.set(elapsed);
	}

}
