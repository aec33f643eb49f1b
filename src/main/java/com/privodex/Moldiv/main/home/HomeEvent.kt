/*
 * Callback by which home views report a named command and options.
 */
package com.privodex.Moldiv.main.home

import com.privodex.lang.OptionMap

interface HomeEvent {

    fun homeEvented(sender: Any, commandName: String, optionMap: OptionMap?)

}
