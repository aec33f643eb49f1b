/*
 * Callbacks through which a decoder reports completion with a time, or failure.
 */
package com.privodex.av.async.decoder

import com.privodex.lang.OptionMap

interface AVADecoderListener {

    fun onCompleted(decoder: AVADecoder, timeUs: Long, optionMap: OptionMap)
    fun onFailed(decoder: AVADecoder, error: String)

}
