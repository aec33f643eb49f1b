/*
 * A single callback that receives an OptionMap for each render.
 */
package com.privodex.av.async.decoder

import com.privodex.lang.OptionMap

interface AVADecoderCallbackRender {
    fun onDecoderRender(optionMap: OptionMap);
}
