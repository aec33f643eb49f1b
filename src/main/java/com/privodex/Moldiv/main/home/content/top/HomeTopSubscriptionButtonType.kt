package com.privodex.Moldiv.main.home.content.top

/**
 * Look of the home subscription button: plain offer, running sale event, or premium member.
 */
enum class HomeTopSubscriptionButtonType {
    NORMAL,
    EVENT,
    PREMIUM
}
