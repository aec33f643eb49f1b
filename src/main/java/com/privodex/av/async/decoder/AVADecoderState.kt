/*
 * Groups the mutable state of an asynchronous decoder into separate holders for seeking, playback,
 * codec lifecycle, sync and running work. Each holder is a plain bag of fields with default
 * values, and three of them carry a status enum with boolean predicates. The predicates are pure
 * comparisons of status, and the holders share no fields, so code changing one cannot affect
 * another.
 */
package com.privodex.av.async.decoder

class AVADecoderState {

    /**
     * Starts in SEEK_CONFIRM, so isConfirm() is true before any seek is made.
     */
    class Seek {

        // Seek Status
        var status = Status.SEEK_CONFIRM
        /**
         * The -1 defaults keep a stored position of 0 distinguishable from the initial value.
         */
        var currentSeekTime = 0L
        var deltaTimeUS: Long = -1
        var prevSeekReqTime: Long = -1
        var seekNewPos: Long = -1

        var beforeForceSeekPos: Long = -1

        var beforeSeekDirectPos: Long = -1
        var beforeSeekDirectExtractPos: Long = -1

        var beforeSeekConfirmPos: Long = -1

        // Seek Status
        enum class Status(var value: Int) {
            NONE(0),
            SEEK_DIRECT(1),
            SEEK_REQ(2),
            SEEK_CONFIRM(3),
            SEEK_NEXT(4),
            SEEK_PREV(5);

            fun asInt(): Int {
                return this.value;
            }
        }

        /**
         * The four predicates each match exactly one status; NONE and SEEK_REQ have no predicate.
         */
        fun isConfirm(): Boolean {
            return status == Status.SEEK_CONFIRM
        }

        fun isDirect(): Boolean {
            return status == Status.SEEK_DIRECT
        }

        fun isNext(): Boolean {
            return status == Status.SEEK_NEXT
        }

        fun isPrev(): Boolean {
            return status == Status.SEEK_PREV
        }
    }

    /**
     * Starts in PAUSE, so isPause() is true at construction; lastInputSampleTime starts at -1
     * while the other times start at 0.
     */
    class Play {
        var status = Status.PAUSE
        var flagForce = false
        var eos = false
        var eosTime: Long = 0
        var passRangeProcDelta: Long = -1

        var videoStartTime: Long = 0
        var firstFrameGap: Long = 0
        var passRangeGap: Long = 0
        var lastAudioTime: Long = 0
        var lastVideoTime: Long = 0
        var lastInputSampleTime: Long = -1

        var reqForceSeekPos: Long = 0
        var forceSeekReqFrom = ""
        var hadFirstFrame = false

        var needForceSeek = false
        var needVideoWait = false

        var resumeSeekPos: Long = 0
        var videoContinue = false

        /**
         * Codes 0 to 3 follow declaration order.
         */
        enum class Status(var value: Int) {
            PLAY(0),
            PAUSE(1),
            INTERRUPT(2),
            FINISH(3);

            fun asInt(): Int {
                return value
            }
        }

        fun interruptedFlag(): Boolean {
            return status == Status.INTERRUPT
        }

        fun isPause(): Boolean {
            return status == Status.PAUSE
        }

        fun threadFinish(): Boolean {
            return status == Status.FINISH
        }
    }

    /**
     * Starts in CODEC_RELEASED, so isShareCodecReleased() is true and isStarted() false at
     * construction.
     */
    class Codec {
        var extractorInitialized = false

        var status = Status.CODEC_RELEASED
        var enableSeekPos: Long = -1

        /**
         * Creation runs through codes 1 to 4 and release through 5 to 7, each as a request state
         * followed by an in-progress state.
         */
        enum class Status(var value: Int) {
            NONE(0),
            CODEC_CREATE_REQ(1),
            CODEC_CREATING(2),
            CODEC_CREATED(3),
            CODEC_STARTED(4),
            CODEC_RELEASE_REQ(5),
            CODEC_RELEASING(6),
            CODEC_RELEASED(7);

            fun asInt(): Int {
                return this.value
            }
        }

        /**
         * Matches only the request state; a codec already in CODEC_CREATING returns false here and
         * true from isDecoderCreating().
         */
        fun isDecoderCreate(): Boolean {
            return status == Status.CODEC_CREATE_REQ
        }

        fun isDecoderCreating(): Boolean {
            return status == Status.CODEC_CREATING
        }

        fun isDecoderRelease(): Boolean {
            return status == Status.CODEC_RELEASE_REQ
        }

        fun isDecoderReleasing(): Boolean {
            return status == Status.CODEC_RELEASING
        }

        fun isShareCodecReleased(): Boolean {
            return status == Status.CODEC_RELEASED
        }

        fun isStarted(): Boolean {
            return status == Status.CODEC_STARTED
        }
    }

    /**
     * Both flags start false.
     */
    class Sync {
        var frameReceived = false
        var wait = false
    }

    /**
     * Four independent booleans, all false at construction; the class enforces no rule between
     * them.
     */
    class Run {
        var disabling = false
        var enabling = false
        var seekRunning = false
        var resumeRunning = false
    }
}
