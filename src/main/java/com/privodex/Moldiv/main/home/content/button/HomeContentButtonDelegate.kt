/*
 * Callback that receives a button's command name and option map when it is tapped.
 */
package com.privodex.Moldiv.main.home.content.button

import com.privodex.lang.OptionMap

/**
 * Home content view delegate.
 */
interface HomeContentButtonDelegate {

    fun buttonClicked(button: HomeContentButton, commandName: String, optionMap: OptionMap?)
}
