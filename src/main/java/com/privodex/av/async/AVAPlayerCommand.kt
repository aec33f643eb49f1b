/*
 * Wraps a player command, made of a Type, a code string, an option map and an optional completion
 * Runnable that runs after the command is carried out. Callback lets a receiver accept commands,
 * and the companion factories build them with or without a completion.
 */
package com.privodex.av.async

import com.privodex.lang.OptionMap

/**
 * 플레이어 커맨드(명령어)
 */
class AVAPlayerCommand(type: AVAPlayerCommand.Type,
                       code: String,
                       _data: OptionMap?,
                       completion: Runnable?) {

    interface Callback {
        fun onCommanded(command: AVAPlayerCommand)
    }

    enum class Type {
        CONTROL_PLAY_PAUSE,
        CONTROL_SEEK,
        CHANGE_SET,
        CHANGE_UPDATE,
        REFRESH_FRAME,
        REFRESH_PASSRANGE,
        GET_CACHING_BITMAP
    }

    // 명령 데이터
    var data: OptionMap? = when (_data) {
        // A null argument still produces a new OptionMap, so data starts out non-null.
        null -> OptionMap()
        else -> OptionMap(_data)
    }

    // 명령 실행 이후 후처리
    private var completion: Runnable? = completion

    fun runCompletion() {
        // Does nothing when no completion was given, and each call runs the completion again.
        completion?.run()
    }

    companion object {
        fun getCommand(type: AVAPlayerCommand.Type,
                       code: String,
                       data: OptionMap?): AVAPlayerCommand {

            // Same as the four-argument form with a null completion.
            return AVAPlayerCommand(type, code, data, null)
        }

        fun getCommand(type: AVAPlayerCommand.Type,
                       code: String,
                       data: OptionMap?,
                       completion: Runnable?): AVAPlayerCommand {

            return AVAPlayerCommand(type, code, data, completion)
        }
    }

}
