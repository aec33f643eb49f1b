/*
 * Lifecycle hooks a home content item receives as it moves between background, foreground,
 * appearing and disappearing.
 */
package com.privodex.Moldiv.main.home.content

interface HomeContentItemAppearInterface {

    fun homeContentItemViewDidEnterBackground()

    fun homeContentItemViewWillEnterForeground()

    fun homeContentItemViewWillAppear()

    fun homeContentItemViewDidAppear()

    fun homeContentItemViewWillDisappear()

    fun homeContentItemViewDidDisappear()

}
