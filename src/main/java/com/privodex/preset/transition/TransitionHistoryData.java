/*
 * Keeps an ordered list of transition preset names, persisted under the "TransitionHistory" key
 * through HistoryData. parse loads the stored history or falls back to a new one, addPresetName
 * reorders the list, and commit writes it back.
 */
package com.privodex.preset.transition;

import com.privodex.preset.history.HistoryData;

public class TransitionHistoryData extends HistoryData {

    /**
     * Id given to the fallback history that parse creates when nothing is stored.
     */
    protected static int ID = 0;

    /*****************************************************************************************/
    // MARK: - Constructor method.
    /*****************************************************************************************/

    /**
     * Description : 생성자 메소드<br>
     */
    public TransitionHistoryData(int id, String name) {
        super(id, name);
    }

    /*****************************************************************************************/
    // MARK: - Key Method.
    /*****************************************************************************************/

    /**
     * Description : 히스토리 저장 키 반환 메소드<br>
     * @return 히스토리 저장 키
     */
    public static String getKey() {
        return "TransitionHistory";
    }

    public static TransitionHistoryData parse() {

        TransitionHistoryData transitionHistoryData = (TransitionHistoryData) HistoryData.parse(getKey(), TransitionHistoryData.class);

        if (transitionHistoryData != null)
            return transitionHistoryData;
        else
            return new TransitionHistoryData(ID, "HISTORY");
    }

    /*****************************************************************************************/
    // MARK: - Preset Control Method.
    /*****************************************************************************************/

    /**
     * Description : 프리셋 이름 추가 메소드<br>
     *
     * @param presetName History 에 저장할 프리셋 이름
     */
    @Override
    public void addPresetName(String presetName) {

        // The name at position 0 is never moved or replaced; new or repeated names go in at
        // position 1. Example: with [A, B, C], adding C finds index 2, removal leaves [A, B], and
        // insertion gives [A, C, B] before commit.
        int index = getIndexFromName(presetName);

        // The first name on an empty list is added without a commit.
        if (mPresetNames.size() == 0) {
            mPresetNames.add(presetName);
            return;
        }

        // Adding the name already at position 0 changes nothing and skips the commit.
        if (index == 0)
            return;

        if (index >= 1)
            mPresetNames.remove(index);

        mPresetNames.add(1, presetName);

        commit();
    }

    @Override
    public void commit() {
        commit(getKey());
    }
}
