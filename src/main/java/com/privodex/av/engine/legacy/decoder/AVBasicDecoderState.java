/*
 * Holds the mutable state of a video decoder in five plain holders. Run has flags for enable,
 * disable, seek and resume work in progress, and Sync has flags for waiting on a received frame.
 * Play has a playback status plus timing, end-of-stream and forced-seek bookkeeping, Codec has the
 * codec lifecycle status, and Seek has a seek mode and saved positions. The classes only store
 * data and enforce no transitions: each status predicate compares the single status field with one
 * constant, so callers decide when and in what order statuses change. Most fields are public or
 * package-private and are read and written directly.
 */
package com.privodex.av.engine.legacy.decoder;

public class AVBasicDecoderState {

    /**
     * Flags for operations in progress; every flag starts false and the class does not relate one
     * flag to another.
     */
    public static class Run {
        public boolean disabling = false;
        public boolean enabling = false;

        public boolean seekRunning = false;

        public boolean resumeRunning = false;

        public boolean isDisabling() {
            return this.disabling;
        }

        public boolean isEnabling() {
            return this.enabling;
        }

        public boolean isSeekRunning() {
            return seekRunning;
        }

        public void setDisabling(boolean disabling) {
            this.disabling = disabling;
        }

        public void setEnabling(boolean enabling) {
            this.enabling = enabling;
        }

        public void setSeekRunning(boolean seekRunning) {
            this.seekRunning = seekRunning;
        }

        /**
         * The setter and the getter share the name resumeRunning and differ only by the boolean
         * argument.
         */
        public void resumeRunning(boolean resumeRunning) {
            this.resumeRunning = resumeRunning;
        }

        public boolean resumeRunning() {
            return this.resumeRunning;
        }
    }


    /**
     * Two independent flags, both false on a new instance.
     */
    static class Sync {
        boolean wait = false;
        boolean frameReceived = false;

        public Sync() {
        }

        public boolean isFrameReceived() {
            return frameReceived;
        }

        public boolean isWait() {
            return wait;
        }

        public void setFrameReceived(boolean frameReceived) {
            this.frameReceived = frameReceived;
        }

        public void setWait(boolean wait) {
            this.wait = wait;
        }
    }


    /**
     * Status starts at PAUSE, so isPause is true on a new instance until setStatus changes it.
     */
    static class Play {
        public enum Status {
            /**
             * Each constant stores its declaration-order number, 0 to 3, in value, and asInt
             * returns it.
             */
            PLAY(0), PAUSE(1), INTERRUPT(2), FINISH(3);

            int value;

            Status(int value) {
                this.value = value;
            }

            int asInt() {
                return value;
            }
        }

        public Status status = Status.PAUSE;

        public Play() {
        }

        public boolean isPause() {
            return status == Status.PAUSE;
        }

        public Status getStatus() {
            return status;
        }

        public void setStatus(Status status) {
            this.status = status;
        }

        /**
         * With PLAY, isPause, threadFinish and interruptedFlag all return false, since each tests
         * for exactly one other constant.
         */
        public boolean threadFinish() {
            return status == Status.FINISH;
        }

        public boolean interruptedFlag() {
            return status == Status.INTERRUPT;
        }

        public JBVideoDecoder.ForceSeekCallback forceSeekCallback;

        public long lastVideoTime;
        public long videoStartTime;
        public boolean needVideoWait = false;
        public boolean videoContinue = false;
        public long resumeSeekPos = 0;
        public boolean hadFirstFrame = false;
        public long firstFrameGap = 0;
        public boolean isEos = false;
        public long EosTime = 0;

        /**
         * passrangeProcDelta starts at -1 and lastInputSampleTime (below) also starts at -1,
         * unlike the other numeric fields, which start at 0 or the default.
         */
        public long passrangeProcDelta = -1;
        public long passrangeGap = 0;

        public long lastAudioTime = 0;
        public long lastInputSampleTime = -1;

        public boolean needForceSeek = false;
        public long reqForceSeekPos = 0;
        public String forceSeekReqFrom = "";
        public boolean flagForce = false;
    }


    /**
     * Status starts at CODEC_RELEASED, so isShareCodecReleased is true on a new instance.
     */
    static class Codec {
        public enum Status {

            NONE(0),
            CODEC_CREATE_REQ(1),
            CODEC_CREATING(2),
            CODEC_CREATED(3),
            CODEC_STARTED(4),
            CODEC_RELEASE_REQ(5),
            CODEC_RELEASING(6),
            CODEC_RELEASED(7);

            int value;

            Status(int value) {
                this.value = value;
            }

            public int asInt() {
                return value;
            }
        }

        public Status status = Status.CODEC_RELEASED;

        public Codec() {
        }

        /**
         * isDecoderCreate and isDecoderRelease match the request states CODEC_CREATE_REQ and
         * CODEC_RELEASE_REQ, not CODEC_CREATED or CODEC_RELEASED; NONE and CODEC_CREATED have no
         * predicate, so compare status directly for them.
         */
        public boolean isDecoderCreate() {
            return status == Status.CODEC_CREATE_REQ;
        }

        public boolean isDecoderCreating() {
            return status == Status.CODEC_CREATING;
        }

        public boolean isDecoderRelease() {
            return status == Status.CODEC_RELEASE_REQ;
        }

        public boolean isDecoderReleasing() {
            return status == Status.CODEC_RELEASING;
        }

        public boolean isShareCodecReleased() {
            return status == Status.CODEC_RELEASED;
        }

        public boolean isStarted() {
            return status == Status.CODEC_STARTED;
        }

        public void setStatus(Status status) {
            this.status = status;
        }

        /**
         * -1 until a position is stored.
         */
        public long enableSeekPos = -1;

        public boolean extractorInitialized = false;
    }


    static class Seek {
        enum Status {
            NONE(0), SEEK_DIRECT(1), SEEK_REQ(2), SEEK_CONFIRM(3), SEEK_NEXT(4), SEEK_PREV(5);

            int value;

            Status(int value) {
                this.value = value;
            }

            int asInt() {
                return value;
            }
        }

        /**
         * A new Seek starts in SEEK_CONFIRM; NONE and SEEK_REQ have no predicate and must be
         * checked through getStatus.
         */
        Status status = Status.SEEK_CONFIRM;

        public Seek() {
        }

        public boolean isDirect() {
            return status == Status.SEEK_DIRECT;
        }

        public boolean isConfirm() {
            return status == Status.SEEK_CONFIRM;
        }

        public boolean isNext() {
            return status == Status.SEEK_NEXT;
        }

        public boolean isPrev() {
            return status == Status.SEEK_PREV;
        }

        public Status getStatus() {
            return status;
        }

        public void setStatus(Status status) {
            this.status = status;
        }

        /**
         * Every position starts at -1 except currentSeekTime, which starts at 0.
         */
        long deltaTimeUS = -1;
        long currentSeekTime = 0;
        long prevSeekReqTime = -1;
        long seekNewPos = -1;

        long beforeForceSeekPos = -1;
        long beforeSeekDirectPos = -1;
        long beforeSeekDirectExtractPos = -1;
        long beforeSeekConfirmPos = -1;

    }
}
