// Stand-in for the Kakao SDK sample's SampleSignupActivity: Kakao sign-in is not available here, so
// the sign-up always ends as not logged in.
package com.kakao.template.loginbase;

import android.app.Activity;
import android.os.Bundle;

public abstract class SampleSignupActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        redirectLoginActivity();
    }

    protected abstract void redirectLoginActivity();

    protected abstract void redirectMainActivity();
}
