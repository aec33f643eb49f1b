/*
 * Opens up to three MediaExtractor instances on one source, given as a Uri or an
 * AssetFileDescriptor: an audio one, a video one, and a second video one exposed as the reference
 * extractor. Callers choose audio or video with a boolean on each call. advance, getSampleTime,
 * readSampleData and seekTo run under one shared lock, while the other accessors do not take it.
 * Failures are caught and turned into null, false or -1. Either side can be released alone and
 * later rebuilt with createExtractor(boolean), which only fills fields that are null.
 */
package com.privodex.av.engine.legacy.process;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import com.privodex.av.engine.legacy.MediaUtils;
import com.privodex.lang.Log;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicReference;

public class JBExtractor {

	Context mContext;

	Uri mUri;
	AssetFileDescriptor mAfd;

	/**
	 * Shared by both sides, so an audio call and a video call through the locked methods never run
	 * at the same moment.
	 */
	final Object mExtractorLock = new Object();

	/**
	 * Set to null, not just emptied, when the video side is released or fails to open;
	 * createExtractor(boolean) tests that null to decide whether to rebuild.
	 */
	AtomicReference<MediaExtractor> videoExtractor = null;
	MediaExtractor audioExtractor;

	public MediaExtractor referExtractor;

	/**
	 * 0 keeps audio and video on separate extractors; any other value makes getSampleFlags read
	 * both through the video extractor by switching its selected track.
	 */
	int mode = 0;

	/**
	 * Track currently selected on the video extractor in that single-extractor path.
	 */
	int currentIndex = 0;

	public JBExtractor(Context context, Uri uri, AssetFileDescriptor afd) {
		mContext = context;
		mUri = uri;
		mAfd = afd;

		createExtractor();

		Log.logInfo("JBExtractor: audioExtractor:" + (audioExtractor != null));
	}

	public boolean advance(boolean isAudio) {
		try {
			synchronized (mExtractorLock) {
				if (isAudio) {

					return audioExtractor.advance();
				} else {

					return videoExtractor.get().advance();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public void createExtractor() {
		try {
			// Each extractor selects whatever track getSampleTrackIndex reports; if opening or
			// selecting throws, the field is nulled so that side reads as absent.
			audioExtractor = MediaUtils.createMediaExtractorForMimeType(mContext, mUri, mAfd, "audio/");
			audioExtractor.selectTrack(audioExtractor.getSampleTrackIndex());
		} catch (Exception e) {
			audioExtractor = null;
		}

		try {
			videoExtractor = new AtomicReference<>(MediaUtils.createMediaExtractorForMimeType(mContext, mUri, mAfd, "video/"));
			videoExtractor.get().selectTrack(videoExtractor.get().getSampleTrackIndex());
		} catch(Exception e){
			videoExtractor = null;
		}

		try {
			referExtractor = MediaUtils.createMediaExtractorForMimeType(mContext, mUri, mAfd, "video/");
			referExtractor.selectTrack(referExtractor.getSampleTrackIndex());
		} catch(Exception e){
			referExtractor = null;
		}
	}

	/**
	 * Unlike the no-argument version, failures are only printed, so a field assigned before
	 * selectTrack threw stays set and is not rebuilt on the next call.
	 */
	public void createExtractor(boolean isAudio) {
		if(!isAudio) {
			if(videoExtractor == null) {
				try {
					videoExtractor = new AtomicReference<>(MediaUtils.createMediaExtractorForMimeType(mContext, mUri, mAfd, "video/"));
					videoExtractor.get().selectTrack(videoExtractor.get().getSampleTrackIndex());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if(referExtractor == null) {
				try {
					referExtractor = MediaUtils.createMediaExtractorForMimeType(mContext, mUri, mAfd, "video/");
					referExtractor.selectTrack(referExtractor.getSampleTrackIndex());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			if(audioExtractor == null) {
				try {
					audioExtractor = MediaUtils.createMediaExtractorForMimeType(mContext, mUri, mAfd, "audio/");
					audioExtractor.selectTrack(audioExtractor.getSampleTrackIndex());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public MediaExtractor getAudioExtractor() {
		if (audioExtractor != null) {

			return audioExtractor;
		}
		return null;
	}

	/**
	 * Returns a new extractor that is neither stored nor tracked and has no track selected here,
	 * so the caller holds the only reference and must release it.
	 */
	public MediaExtractor getCloneExtractor(boolean isAudio) {
		if (isAudio) {
			try {
				return MediaUtils.createMediaExtractorForMimeType(mContext, mUri, mAfd, "audio/");
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} else {
			try {
				return MediaUtils.createMediaExtractorForMimeType(mContext, mUri, mAfd, "video/");
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	public MediaExtractor getExtractor(boolean isAudio) {
		if (isAudio) {
			if (audioExtractor != null) {

				return audioExtractor;
			}
			return null;
		} else {

			return videoExtractor.get();
		}
	}

	public MediaExtractor getReferExtractor() {

		return referExtractor;
	}

	public int getSampleFlags(boolean isAudio) {
		try {
			// Example with mode set and currentIndex 0: getSampleFlags(true) unselects track 0,
			// selects track 1 and returns that track's flags; a later call with false switches
			// back to track 0.
			if (mode != 0) {
				videoExtractor.get().unselectTrack(currentIndex);

				if (isAudio) {
					currentIndex = 1;
				} else {
					currentIndex = 0;
				}

				videoExtractor.get().selectTrack(currentIndex);

				return videoExtractor.get().getSampleFlags();
			}

			if (isAudio) {
				return audioExtractor.getSampleFlags();
			} else {
				return videoExtractor.get().getSampleFlags();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	public long getSampleTime(boolean isAudio) {
		try {
			synchronized (mExtractorLock) {
				if (isAudio) {

					return audioExtractor.getSampleTime();
				} else {

					return videoExtractor.get().getSampleTime();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}

	}

	public MediaFormat getTrackFormat(boolean isAudio) {
		try {
			if (isAudio) {
				if (audioExtractor != null) {
					return audioExtractor.getTrackFormat(audioExtractor.getSampleTrackIndex());
				}
				return null;
			} else {
				return videoExtractor.get().getTrackFormat(videoExtractor.get().getSampleTrackIndex());
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public MediaExtractor getVideoExtractor() {

		return videoExtractor.get();
	}

	public int readSampleData(boolean isAudio, ByteBuffer buffer, int offset) {
		try {
			synchronized (mExtractorLock) {
				if (isAudio) {

					return audioExtractor.readSampleData(buffer, offset);
				} else {

					return videoExtractor.get().readSampleData(buffer, offset);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Releases audio, then video, each in its own try so a failure on one does not skip the other;
	 * the reference extractor is not touched here.
	 */
	public void release() {
		try {
			if (audioExtractor != null) {
				if (audioExtractor != null) {
					audioExtractor.release();
				}
			}
			audioExtractor = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (videoExtractor != null) {
				if (videoExtractor.get() != null) {
					videoExtractor.get().release();
				}
			}
			videoExtractor = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * After this, createExtractor(isAudio) sees the null field and reopens that side.
	 */
	public void release(boolean isAudio) {
		try {
			if (isAudio) {
				if (audioExtractor != null) {
					if (audioExtractor != null) {
						audioExtractor.release();
					}
				}
				audioExtractor = null;
			} else {
				if (videoExtractor != null) {
					if (videoExtractor.get() != null) {
						videoExtractor.get().release();
					}
				}
				videoExtractor = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The mode parameter shadows the field of the same name and is passed to MediaExtractor.seekTo
	 * as its seek mode.
	 */
	public void seekTo(boolean isAudio, long timeUs, int mode) {
		try {
			synchronized (mExtractorLock) {
				if (isAudio) {
					audioExtractor.seekTo(timeUs, mode);
				} else {
					videoExtractor.get().seekTo(timeUs, mode);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
