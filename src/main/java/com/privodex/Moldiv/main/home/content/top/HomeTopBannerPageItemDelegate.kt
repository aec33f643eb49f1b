/*
 * Declares a click callback that receives a non-null banner item.
 */
package com.privodex.Moldiv.main.home.content.top

interface HomeTopBannerPageItemDelegate {
    fun onItemClicked(item: HomeTopBannerItem)
}
