/*
 * Maps each capture notice to a fixed integer code and back, so a notice can travel as an int.
 * fromInt and asInt undo each other over the codes 0 to 9, which follow declaration order. Both
 * switches write the codes out by hand, so a new or moved constant needs a matching case in each.
 */
package com.pelratec.glio.capture.model;

public enum GLIOCaptureNotice {

    FILTER_SHOW_HIDE_ANIMATED,
    WHITEBALANCE_SHOW_HIDE_ANIMATED,
    PROCESS_SHOW_HIDE_ANIMATED,

    PROCESS_SHOW,
    WHITEBALANCE_PROCESS_SHOW_HIDE_ANIMATED,
    WHITEBALANCE_PROCESS_SHOW,

    FILTER_PROCESS_SHOW_HIDE_ANIMATED,
    FILTER_PROCESS_SHOW,

    SMOOTHING_PROCESS_SHOW_HIDE_ANIMATED,
    SMOOTHING_PROCESS_SHOW;

    /**
     * Codes 1 to 9 pick their notice; 0, negatives and anything above 9 fall to the default, so
     * fromInt(12) returns the same notice as fromInt(0).
     */
    public static GLIOCaptureNotice fromInt(int i) {

        switch (i){
            case 1:
                return WHITEBALANCE_SHOW_HIDE_ANIMATED;
            case 2:
                return PROCESS_SHOW_HIDE_ANIMATED;
            case 3:
                return PROCESS_SHOW;
            case 4:
                return WHITEBALANCE_PROCESS_SHOW_HIDE_ANIMATED;
            case 5:
                return WHITEBALANCE_PROCESS_SHOW;
            case 6:
                return FILTER_PROCESS_SHOW_HIDE_ANIMATED;
            case 7:
                return FILTER_PROCESS_SHOW;
            case 8:
                return SMOOTHING_PROCESS_SHOW_HIDE_ANIMATED;
            case 9:
                return SMOOTHING_PROCESS_SHOW;
            default:
                return FILTER_SHOW_HIDE_ANIMATED;
        }
    }

    /**
     * Gives the code fromInt reads back: PROCESS_SHOW yields 3, and fromInt(3) returns
     * PROCESS_SHOW.
     */
    public int asInt(){
        switch (this){
            case FILTER_SHOW_HIDE_ANIMATED:
                return 0;
            case WHITEBALANCE_SHOW_HIDE_ANIMATED:
                return 1;
            case PROCESS_SHOW_HIDE_ANIMATED:
                return 2;
            case PROCESS_SHOW:
                return 3;
            case WHITEBALANCE_PROCESS_SHOW_HIDE_ANIMATED:
                return 4;
            case WHITEBALANCE_PROCESS_SHOW:
                return 5;
            case FILTER_PROCESS_SHOW_HIDE_ANIMATED:
                return 6;
            case FILTER_PROCESS_SHOW:
                return 7;
            case SMOOTHING_PROCESS_SHOW_HIDE_ANIMATED:
                return 8;
            case SMOOTHING_PROCESS_SHOW:
                return 9;
            default:
                return 0;
        }
    }
}
