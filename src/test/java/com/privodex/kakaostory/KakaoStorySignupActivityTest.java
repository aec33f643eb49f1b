/*
 * Starts the Kakao Story sign-up screen with a plain intent and no signed-in Kakao user, and
 * checks that setup alone ends it: the activity is finishing, the static login flag stays false,
 * and the result is cancelled.
 */
package com.privodex.kakaostory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Kakao Story sign-up; without Kakao sign-in it ends as not logged in. */
@RunWith(RobolectricTestRunner.class)
public class KakaoStorySignupActivityTest {

    @Test
    public void withoutASignedInUserItClosesCancelledAndNotLoggedIn() {
        Activity activity = Robolectric.buildActivity(KakaoStorySignupActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), KakaoStorySignupActivity.class)).setup().get();

        assertTrue(activity.isFinishing());
        // isLoginSuccess is static, so it belongs to the class rather than this activity, and it
        // must still be false.
        assertFalse(KakaoStorySignupActivity.isLoginSuccess);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
