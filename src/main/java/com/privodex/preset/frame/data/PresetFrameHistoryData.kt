/*
 * Frame-specific history record that is committed under the fixed key "frame_history_data_key".
 * parse() reads it back, or returns a fresh record with ID and the name "HISTORY" when the stored
 * entry is missing or of another type.
 */
package com.privodex.preset.frame.data

import com.privodex.preset.history.HistoryData

class PresetFrameHistoryData(tagId: Int, tagName: String): HistoryData(tagId, tagName) {

    override fun commit() {
        commit(key())
    }

    fun removeLast() {
        mPresetNames.removeLast()
    }

    companion object {

        const val ID = 99997
        fun key(): String {
            return "frame_history_data_key"
        }


        fun parse(): PresetFrameHistoryData {
            return HistoryData.parse(key(), PresetFrameHistoryData::class.java) as? PresetFrameHistoryData
                ?: PresetFrameHistoryData(ID, "HISTORY")
        }
    }
}
