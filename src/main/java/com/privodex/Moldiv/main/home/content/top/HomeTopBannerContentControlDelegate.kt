/*
 * Receives banner clicks as a command name plus an OptionMap.
 */
package com.privodex.Moldiv.main.home.content.top

import com.privodex.lang.OptionMap

interface HomeTopBannerContentControlDelegate {
    fun contentEvent(commandName: String, optionMap: OptionMap)
}
