/*
 * Declares a class with no members, state or behaviour.
 */
package com.privodex.av.async.decoder

class AVADecoderManager {
}
