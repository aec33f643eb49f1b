/*
 * Callback through which HomeTopBannerButton reports a finished press.
 */
package com.privodex.Moldiv.main.home.content.top

interface HomeTopBannerButtonDelegate {
    fun buttonClicked(button: HomeTopBannerButton)
}
