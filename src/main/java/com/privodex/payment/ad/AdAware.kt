/*
 * Lets an activity hear when showAd's app-open ad is dismissed.
 */
package com.privodex.payment.ad

interface AdAware {

    fun onAppOpenAdClosed()

}
