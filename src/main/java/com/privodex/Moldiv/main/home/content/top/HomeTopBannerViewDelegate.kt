/*
 * Receives banner clicks; the item is null when the view has none.
 */
package com.privodex.Moldiv.main.home.content.top

interface HomeTopBannerViewDelegate {
    fun onBannerViewClicked(bannerItem: HomeTopBannerItem?)
}
