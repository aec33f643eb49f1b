/*
 * Lazily creates the decoder's shared extractor, caching its track format, duration and MIME type
 * on the decoder, and later releases it and clears the reference so a later call can recreate it.
 */
package com.privodex.av.async.decoder

import android.media.MediaFormat
import com.privodex.av.AVExtractor

/**
 * Creates and configures the extractor.
 *
 *
 * @return The track format of the extractor.
 */
internal fun AVADecoder.createExtractor(): MediaFormat? {

    // The extractor is created only once; later calls reuse it.
    if (refExtractor.get() == null) {

        refExtractor.set(AVExtractor(this.source, this.defaultMimeType()))

        this.mediaFormat = refExtractor.get().getTrackFormat()

        val mediaFormat = this.mediaFormat

        // With a null format, the duration and MIME fields keep their earlier values.
        if (mediaFormat != null) {

            if (mediaFormat.containsKey(MediaFormat.KEY_DURATION)) {
                mediaDurationUs = mediaFormat.getLong(MediaFormat.KEY_DURATION)
            } else {
                // -1 marks a track format without a duration.
                mediaDurationUs = -1L
            }

            mediaMimeType = mediaFormat.getString(MediaFormat.KEY_MIME)

            logUnique("CREATE EXTRACTOR:" + refExtractor.get().sampleTimeUs)
            logUnique("TRACK FORMAT:" + refExtractor.get().getTrackFormat())
        }

        return refExtractor.get().getTrackFormat()
    }

    return refExtractor.get().getTrackFormat()
}

/**
 * Destroy the extractor.
 */
internal fun AVADecoder.destroyExtractor() {

    logUnique("CODEC DESTROY EXTRACTOR FRONT")

    try {

        if (this@destroyExtractor.refExtractor.get() != null) {

            logUnique("CODEC DESTROY EXTRACTOR BACK")

            this@destroyExtractor.refExtractor.get().release()

            // Clearing lets the next createExtractor call build a fresh extractor.
            this@destroyExtractor.refExtractor.set(null)
        }
    } catch (exception: Exception) {
        // Any exception from release is printed rather than rethrown.
        exception.printStackTrace()
    }
}
