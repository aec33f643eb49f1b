/*
 * Wraps a command Type, a code string and an OptionMap with an optional completion Runnable. A
 * receiver implementing Callback is handed the command, reads its parts through the getters and
 * calls runCompletion when done. The option map is never null, and runCompletion does nothing when
 * no completion was given.
 */
package com.privodex.av.engine.legacy;

import com.privodex.lang.OptionMap;

public class AVPlayerCommand {

    public interface Callback {

        void onCommanded(AVPlayerCommand command);
    };

    public enum Type {

        CONTROL_PLAY_PAUSE,
        CONTROL_SEEK,

        CHANGE_SET,
        CHANGE_UPDATE,
        REFRESH_FRAME,
        REFRESH_PASSRANGE,

        GET_CACHING_BITMAP
    }

    private Type mType;
    private String mCode;
    private OptionMap mOption;

    private Runnable mCompletion;

    public AVPlayerCommand(Type type, String code, OptionMap option, Runnable completion) {

        mType = type;
        mCode = code;
        // A null option becomes an empty OptionMap; otherwise a new OptionMap is built from the
        // given one, so getOption never returns null.
        mOption = (option == null) ? new OptionMap() : new OptionMap(option);

        mCompletion = completion;
    }

    /**
     * Same as the four-argument form with no completion, so runCompletion does nothing for this
     * command.
     */
    public static AVPlayerCommand getCommand(Type type, String code, OptionMap option) {
        return new AVPlayerCommand(type, code, option, null);
    }

    public static AVPlayerCommand getCommand(Type type, String code, OptionMap option, Runnable completion) {
        return new AVPlayerCommand(type, code, option, completion);
    }

    public String getCode() {
        return mCode;
    }

    public OptionMap getOption() {
        return mOption;
    }


    public Type getType() {
        return mType;
    }

    public void runCompletion() {

        if (mCompletion != null)
            mCompletion.run();
    }
}
