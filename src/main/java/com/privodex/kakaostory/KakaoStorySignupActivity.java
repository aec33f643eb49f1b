/*
 * Turns the outcome of the base signup flow into a result for its caller: both redirect hooks set
 * the static isLoginSuccess flag, and only success returns RESULT_OK with an extra.
 */
package com.privodex.kakaostory;

import android.app.Activity;
import android.content.Intent;

import com.kakao.template.loginbase.SampleSignupActivity;

public class KakaoStorySignupActivity extends SampleSignupActivity {
    public static boolean isLoginSuccess = false;

    @Override
    protected void redirectLoginActivity() {
        isLoginSuccess = false;
        // No result is set here, so the caller receives the platform's default canceled result.
        finish();
    }

    @Override
    protected void redirectMainActivity() {
        isLoginSuccess = true;

        Intent result = new Intent();
        result.putExtra("isLoginSuccess", true);
        this.setResult(Activity.RESULT_OK, result);
        finish();
    }
}
