/*
 * Checks how GlobalPayment answers ownership questions when no store is reachable, switching
 * ownership on and off directly with changeOwned and clearOwned. AdEngine is checked alongside:
 * ads turn off while a premium subscription is owned and back on when it is dropped.
 */
package com.privodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.privodex.lang.time.Time;
import com.privodex.payment.ad.AdEngine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Ownership answers with the app's product registration (Application.initPayment) and no reachable store. */
@RunWith(RobolectricTestRunner.class)
public class GlobalPaymentTest {

    private static final List<String> OLD_KEYS = Arrays.asList("moldiv.iap001.frame", "moldiv.iap002.effect",
            "moldiv.iap003.background", "moldiv.iap004.full", "moldiv.iap005.full2", "moldiv.iap006.sticker");

    @After
    public void forget() {
        // Clears every registered in-app and subscription key after each test so ownership set in
        // one test does not carry into the next.
        for (String key : GlobalPayment.productGetInAppKeys()) GlobalPayment.clearOwned(key);
        for (String key : GlobalPayment.productGetSubscriptionKeys()) GlobalPayment.clearOwned(key);
    }

    @Test
    public void unpaidWithoutAStoreUntilOwnershipIsChanged() {
        // Runs anything posted to the main looper at start, so isReady is checked after setup has
        // had its turn.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(GlobalPayment.isReady());
        assertFalse(GlobalPayment.ownedAtLeastOne());
        assertFalse(GlobalPayment.ownedPremium());
        assertNull(GlobalPayment.getPurchasedDate());
        assertTrue(AdEngine.isAdEnabled());

        // The third argument becomes the purchase date; 1000 ms comes back from
        // getPurchasedDate().getTime().
        GlobalPayment.changeOwned(true, "com.privodex.moldiv.sub.6999", Time.valueMillisOf(1000));
        assertTrue(GlobalPayment.ownedPremium());
        assertTrue(GlobalPayment.ownedFunctionKey("moldiv.iap002.effect"));
        assertEquals(1000, GlobalPayment.getPurchasedDate().getTime());
        assertFalse(AdEngine.isAdEnabled());

        // Switching the same subscription off turns premium off and ads back on.
        GlobalPayment.changeOwned(false, "com.privodex.moldiv.sub.6999", null);
        assertFalse(GlobalPayment.ownedPremium());
        assertTrue(AdEngine.isAdEnabled());
    }

    @Test
    public void oldProductsCountAsOwnedFunctionKeysAndAnOldCategoryOnlyAsItself() {
        for (String key : OLD_KEYS) {
            assertFalse(key, GlobalPayment.ownedFunctionKey(key));
            GlobalPayment.changeOwned(true, key, null);
            assertTrue(key, GlobalPayment.ownedFunctionKey(key));
            assertTrue(key, GlobalPayment.ownedPremium());
            // Cleared before the next key, so each old product is shown to grant premium on its
            // own.
            GlobalPayment.clearOwned(key);
        }
        // The old keys must still be registered in-app products, which is also why forget clears
        // them.
        assertTrue(GlobalPayment.productGetInAppKeys().containsAll(OLD_KEYS));

        // A single old sticker category: only that category, not the pack nor premium.
        GlobalPayment.changeOwned(true, "moldiv.stamp003.whitepencil", null);
        assertTrue(GlobalPayment.ownedFunctionKey("moldiv.stamp003.whitepencil"));
        assertFalse(GlobalPayment.ownedFunctionKey("moldiv.stamp004.lovelygirl"));
        assertFalse(GlobalPayment.ownedFunctionKey("moldiv.iap006.sticker"));
        assertFalse(GlobalPayment.ownedPremium());
    }
}
