/*
 * State holders used by JBVideoDecoder, shaped like those in AVBasicDecoderState. RunState and
 * AudioSyncState hold flags, PlayState holds playback type with timing, end-of-stream and
 * forced-seek data, SeekState holds a seek mode with saved positions, and CodecState holds the
 * codec lifecycle type. The classes enforce no transitions: each predicate compares one type field
 * with one constant, and callers set fields directly or through setType. Unlike the AV versions,
 * the asInt mappings here are written as switch statements.
 */
package com.privodex.av.engine.legacy.decoder;

public class JBVideoDecoderState {

    /**
     * Each flag has one name used for both access methods: called with a boolean it sets the flag,
     * called with no argument it reads it; for example, isDisabling(true) sets isDisabling.
     */
    public static class RunState {

        public boolean isForceSeekRunning = false;
        public boolean isDisabling = false;
        public boolean isEnabling = false;
        public boolean resumeRunning = false;

        public void isDisabling(boolean run) {
            this.isDisabling = run;
        }

        public boolean isDisabling() {
            return this.isDisabling;
        }

        public void isEnabling(boolean enable) {
            this.isEnabling = enable;
        }

        public boolean isEnabling() {
            return this.isEnabling;
        }

        public void isForceSeekRunning(boolean running) {
            this.isForceSeekRunning = running;
        }

        public boolean isForceSeekRunning() {
            return this.isForceSeekRunning;
        }

        public void resumeRunning(boolean isResume) {
            this.resumeRunning = isResume;
        }

        public boolean resumeRunning() {
            return this.resumeRunning;
        }
    }


    /**
     * Two flags, both false on a new instance, with a same-name setter and getter for each.
     */
    static class AudioSyncState {
        boolean audioSyncWait = false;
        boolean audioFrameReceived = false;

        public AudioSyncState() {
        }

        public boolean audioFrameReceived() {
            return audioFrameReceived;
        }

        public boolean audioSyncWait() {
            return audioSyncWait;
        }

        public void audioFrameReceived(boolean isReceived) {
            this.audioFrameReceived = isReceived;
        }

        public void audioSyncWait(boolean isWait) {
            this.audioSyncWait = isWait;
        }
    }

    /**
     * type starts at PAUSE, so isPause is true on a new instance.
     */
    static class PlayState {
        public enum Type {
            PLAY, PAUSE, INTERRUPT, FINISH;

            /**
             * PLAY falls to the default case and maps to 0; PAUSE, INTERRUPT and FINISH map to 1,
             * 2 and 3, matching declaration order.
             */
            int asInt() {
                switch (this) {
                    case PAUSE:
                        return 1;
                    case INTERRUPT:
                        return 2;
                    case FINISH:
                        return 3;
                    default:
                        return 0;
                }
            }
        }

        public Type type = Type.PAUSE;

        public PlayState() {
        }

        public boolean isPause() {
            return type == Type.PAUSE;

        }

        public Type getType() {
            return type;
        }

        public void setType(Type type) {
            this.type = type;

        }

        public boolean threadFinish() {
            return type == Type.FINISH;

        }

        public boolean interruptedFlag() {
            return type == Type.INTERRUPT;

        }

        /**
         * Playback bookkeeping fields that the class itself never reads; booleans start false and
         * times start at 0 unless set below.
         */
        public boolean needVideoWait = false;
        public boolean videoContinue = false;

        public JBVideoDecoder.ForceSeekCallback forceSeekCallback;

        public long resumeSeekPos = 0;
        public long frameStartTime;
        public long lastVideoTime;
        public boolean hadFirstFrame = false;
        public long firstFrameGap = 0;
        public boolean isEOS = false;
        public long EOSTime = 0;

        /**
         * passrangeProcDelta and lastInputSampleTime start at -1 rather than 0.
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
     * type starts at SEEK_CONFIRM on a new instance.
     */
    static class SeekState {

        enum Type {
            NONE,
            SEEK_DIRECT,
            SEEK_REQ,
            SEEK_CONFIRM,
            SEEK_NEXT,
            SEEK_PREV;

            /**
             * NONE reaches the default case and maps to 0; the other constants map to 1 through 5
             * in declaration order.
             */
            int asInt() {
                switch (this) {
                    case SEEK_DIRECT:
                        return 1;
                    case SEEK_REQ:
                        return 2;
                    case SEEK_CONFIRM:
                        return 3;
                    case SEEK_NEXT:
                        return 4;
                    case SEEK_PREV:
                        return 5;
                    default:
                        return 0;
                }
            }
        }

        Type type = Type.SEEK_CONFIRM;

        public SeekState() {
        }

        public Type getType() {
            return type;
        }

        /**
         * isSeeked is true only for SEEK_DIRECT; NONE and SEEK_REQ have no predicate.
         */
        public boolean isSeeked() {
            return type == Type.SEEK_DIRECT;
        }

        public boolean isSeekConfirm() {
            return type == Type.SEEK_CONFIRM;
        }

        public boolean isNextSeek() {
            return type == Type.SEEK_NEXT;
        }

        public boolean isPrevSeek() {
            return type == Type.SEEK_PREV;
        }

        public void setType(Type type) {
            this.type = type;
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

    /**
     * type starts at CODEC_RELEASED, so isShareCodecReleased is true on a new instance.
     */
    static class CodecState {

        public enum Type {

            NONE(0),
            CODEC_CREATE_REQ(1),
            CODEC_CREATING(2),
            CODEC_CREATED(3),
            CODEC_STARTED(4),
            CODEC_RELEASE_REQ(5),
            CODEC_RELEASING(6),
            CODEC_RELEASED(7);

            int value;

            Type(int value) {
                this.value = value;
            }

            /**
             * Each case returns the same number stored in value; the default branch is never
             * reached because every constant has its own case.
             */
            public int asInt() {
                switch (this) {
                    case NONE:
                        return 0;
                    case CODEC_CREATE_REQ:
                        return 1;
                    case CODEC_CREATING:
                        return 2;
                    case CODEC_CREATED:
                        return 3;
                    case CODEC_STARTED:
                        return 4;
                    case CODEC_RELEASE_REQ:
                        return 5;
                    case CODEC_RELEASING:
                        return 6;
                    case CODEC_RELEASED:
                        return 7;
                    default:
                        return 0;
                }
            }
        }

        public Type type = Type.CODEC_RELEASED;

        public CodecState() {
        }

        /**
         * isDecoderCreate and isDecoderRelease match the request states CODEC_CREATE_REQ and
         * CODEC_RELEASE_REQ, not the completed CODEC_CREATED or CODEC_RELEASED states.
         */
        public boolean isDecoderCreate() {
            return type == Type.CODEC_CREATE_REQ;
        }

        public boolean isDecoderCreating() {
            return type == Type.CODEC_CREATING;
        }

        public boolean isDecoderRelease() {
            return type == Type.CODEC_RELEASE_REQ;
        }

        public boolean isDecoderReleasing() {
            return type == Type.CODEC_RELEASING;
        }

        public boolean isShareCodecReleased() {
            return type == Type.CODEC_RELEASED;
        }

        public boolean isStarted() {
            return type == Type.CODEC_STARTED;
        }

        public void setType(Type type) {
            this.type = type;
        }

        /**
         * extractorInitialized starts false, and enableSeekPos starts at -1 until a position is
         * stored.
         */
        public boolean extractorInitialized = false;
        public long enableSeekPos = -1;
    }


}
