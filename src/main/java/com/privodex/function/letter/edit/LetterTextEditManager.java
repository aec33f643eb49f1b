/*
 * Tracks one text editing session: it holds the text being edited and a clone of its start offset,
 * and marks texts EDITING or IDLE as sessions change. Edit, notice and playing events go to the
 * registered callbacks in registration order. Static newManager and releaseManager record live
 * instances in a shared list created on first use. Confirming keeps a clone of the text value;
 * cancelling does not.
 */
package com.privodex.function.letter.edit;

import com.privodex.function.letter.LetterText;
import com.privodex.function.letter.LetterTextValue;
import com.privodex.gl.buffer.GLBuffer;
import com.privodex.lang.OptionMap;
import com.privodex.lang.time.Time;

import java.util.ArrayList;
import java.util.List;

public class LetterTextEditManager {

    /**
     * Created on first newManager call; entries leave it only through releaseManager.
     */
    private static List<LetterTextEditManager> managers;

    public static LetterTextEditManager newManager() {

        initManagers();

        LetterTextEditManager manager = new LetterTextEditManager();
        manager.init();

        managers.add(manager);

        return manager;
    }

    public static void releaseManager(LetterTextEditManager manager) {

        manager.release();

        managers.remove(manager);
    }

    private static void initManagers() {

        if (managers == null) {
            managers = new ArrayList<>();
        }
    }

    // MARK : - Instance

    private List<LetterTextEdit.Callback> mCallbacks;

    private LetterText mEditingText;
    private Time mEditingOffset;

    private GLBuffer mBuffer;

    // 확정 시 캐싱되는 텍스트 값
    private LetterTextValue mCachingTextValue;

    // MARK : - Manage

    public void addCallback(LetterTextEdit.Callback callback) {
        mCallbacks.add(callback);
    }

    /**
     * Animation is enabled again first, because setEditingTextAnimationEnable only acts while
     * mEditingText is still set.
     */
    public void cancelEditingText() {

        // 애니메이션 비활성화를 해제합니다.
        setEditingTextAnimationEnable(true);

        if (mEditingText != null) {
            mEditingText.setState(LetterText.State.IDLE);
        }

        mEditingText = null;
        mEditingOffset = null;
    }

    /**
     * The cached clone outlives the session and changes only when a later confirm has a text.
     */
    public void confirmEditingText() {

        // 애니메이션 비활성화를 해제합니다.
        setEditingTextAnimationEnable(true);

        if (mEditingText != null) {
            mEditingText.setState(LetterText.State.IDLE);

            // 캐싱 처리합니다.
            mCachingTextValue = mEditingText.getValue().clone();
        }

        mEditingText = null;
        mEditingOffset = null;
    }

    /**
     * Needs a text in editing. The view options copy the edit options and add "refresh", true only
     * when the edits carry a "text" key: {"color": c} gives {"color": c, "refresh": false}.
     */
    public void editOptionMap(OptionMap editOptions) {

        mEditingText.editOptionMap(editOptions);

        OptionMap viewOptions = new OptionMap();
        viewOptions.putAll(editOptions);

        boolean needRefresh = editOptions.containsKey("text");
        viewOptions.put("refresh", needRefresh);

        performEditCallback(editOptions, viewOptions);
    }

    public void editOptionMap(Object... keysAndValues) {
        editOptionMap(OptionMap.getMap(keysAndValues));
    }

    /**
     * The previous text goes IDLE before the new one becomes EDITING, so passing the same text
     * again still leaves it EDITING.
     */
    public void editText(LetterText text, Time offset) {

        if (mEditingText != null) {
            mEditingText.setState(LetterText.State.IDLE);
        }

        text.setState(LetterText.State.EDITING);

        mEditingText = text;
        mEditingOffset = offset.clone();
    }

    public LetterTextValue getCachingTextValue() {

        if (mCachingTextValue != null) {
            return mCachingTextValue;
        }

        return null;
    }

    public Time getEditingOffset() {
        return mEditingOffset;
    }

    public LetterText getEditingText() {
        return mEditingText;
    }

    public LetterTextValue getEditingTextValue() {

        LetterTextValue value = null;

        if (mEditingText != null) {
            value = mEditingText.getValue();
        }

        return value;
    }

    public void init() {

        mCallbacks = new ArrayList<>();
    }

    public void performEditCallback(OptionMap editOptions, OptionMap viewEditOptions) {

        for (LetterTextEdit.Callback callback : mCallbacks) {
            callback.onTextEditCallback(mEditingText, editOptions, viewEditOptions);
        }
    }

    public void performNoticeCallback(OptionMap notiOptions) {

        for (LetterTextEdit.Callback callback : mCallbacks) {
            callback.onTextNoticeCallback(notiOptions);
        }
    }

    public void performPlayingCallback(Time relativeOffset, OptionMap playingOptions) {

        for (LetterTextEdit.Callback callback : mCallbacks) {
            callback.onTextPlayingCallback(mEditingText, relativeOffset, playingOptions);
        }
    }

    /**
     * A valid offset is reduced by modulo against a Time "duration" option when one is present,
     * then shifted by the editing offset; an invalid offset is reported as Time.invalid().
     */
    public void playOptionMap(Time relativeOffset, OptionMap playingOptions) {

        if (relativeOffset.isValid()) {

            if (playingOptions.containsKey("duration")) {

                Object object = playingOptions.get("duration");

                if (object instanceof Time) {

                    Time duration = (Time) object;
                    relativeOffset = relativeOffset.modulo(duration);
                }
            }

            performPlayingCallback(relativeOffset.add(getEditingOffset()), playingOptions);

        } else {

            performPlayingCallback(Time.invalid(), playingOptions);
        }
    }

    public void playOptionMap(Time relativeOffset, Object... keysAndValues) {

        playOptionMap(relativeOffset, OptionMap.getMap(keysAndValues));
    }

    /**
     * mCallbacks is null afterwards, so add, remove and perform calls need init to run again.
     */
    public void release() {

        mEditingText = null;

        if (mBuffer != null) {
            mBuffer.release();
        }

        mBuffer = null;

        mCallbacks.clear();
        mCallbacks = null;
    }

    public void removeCallback(LetterTextEdit.Callback callback) {
        mCallbacks.remove(callback);
    }

    /**
     * Writes "animation-enable" into the editing text's value; a no-op without a text.
     */
    public void setEditingTextAnimationEnable(boolean animationEnable) {

        if (mEditingText != null) {

            OptionMap editOptions = OptionMap.getMap(
                    "animation-enable", animationEnable
            );

            mEditingText.getValue().editOptionMap(editOptions);
        }
    }

}
