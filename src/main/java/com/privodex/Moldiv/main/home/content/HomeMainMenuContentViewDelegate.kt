/*
 * Callback that receives menu commands from HomeMainMenuContentView.
 */
package com.privodex.Moldiv.main.home.content

import com.privodex.lang.OptionMap

interface HomeMainMenuContentViewDelegate {
    fun menuEvent(contentView: HomeMainMenuContentView, commandName: String, optionMap: OptionMap?)
}
