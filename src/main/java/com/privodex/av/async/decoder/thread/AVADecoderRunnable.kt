/*
 * Fixes the single-argument runnable to an Int, the handler's send number.
 */
package com.privodex.av.async.decoder.thread

import com.privodex.lang.TemplateRunnableSingle

interface AVADecoderRunnable: TemplateRunnableSingle<Int> {
}
