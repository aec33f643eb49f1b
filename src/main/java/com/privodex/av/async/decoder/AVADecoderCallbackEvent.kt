/*
 * Declares decoder lifecycle notifications and update events carrying an OptionMap, plus two
 * implementations with empty bodies.
 */
package com.privodex.av.async.decoder

import com.privodex.lang.OptionMap

interface AVADecoderCallbackEvent {

    fun onDecoderEventInterrupted();
    fun onDecoderEventReady();
    fun onDecoderEventStarted();
    fun onDecoderEventStopped();
    fun onDecoderEventFlushed();
    fun onDecoderEventUpdated(optionMap: OptionMap);
    fun onDecoderEventReset();

    /**
     * Gives empty bodies to every event except onDecoderEventUpdated, which subclasses must still
     * implement.
     */
    abstract class SimpleUpdate : AVADecoderCallbackEvent {
        override fun onDecoderEventInterrupted() { };
        override fun onDecoderEventReady() { };
        override fun onDecoderEventStarted() { };
        override fun onDecoderEventStopped() { };
        override fun onDecoderEventFlushed() { }
        override fun onDecoderEventReset() { };
    }

    /**
     * Gives every event an empty body, so it can be passed where a callback is required but
     * nothing should happen.
     */
    class Blank : AVADecoderCallbackEvent {
        override fun onDecoderEventInterrupted() { };
        override fun onDecoderEventReady() { };
        override fun onDecoderEventStarted() { };
        override fun onDecoderEventStopped() { };
        override fun onDecoderEventFlushed() { }
        override fun onDecoderEventUpdated(optionMap: OptionMap) { };
        override fun onDecoderEventReset() { };
    }

}
