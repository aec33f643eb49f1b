/*
 * Builds the intro screen and hands control to the home screen once the user taps start. The view
 * manager is created first and is given a callback that creates the control manager and registers
 * this activity as its start listener, so the control manager exists only after the view manager
 * runs that callback. On start, the skip flag is stored, the launch intent's extras are forwarded,
 * and this activity finishes. On destroy, both managers are released.
 */
package com.privodex.Moldiv.intro;

import android.content.Intent;
import android.os.Bundle;

import com.privodex.GlobalPreferences;
import com.privodex.Moldiv.intro.manager.IntroControlManager;
import com.privodex.Moldiv.intro.manager.IntroViewManager;
import com.privodex.Moldiv.main.MainActivity;
import com.privodex.app.AppLtrActivity;

/**
 * First-launch guide: IntroViewManager builds the pages and video, IntroControlManager wires them, and the
 * start button on the last page sets "IntroSkip" so that later launches go straight to home.
 */
public class IntroActivity extends AppLtrActivity implements IntroControlManager.OnStartClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntroViewManager.newManager(this, getSupportFragmentManager(), new Runnable() {
            @Override
            public void run() {
                IntroControlManager.newManger(IntroActivity.this);
                IntroControlManager.getManager().setStartClickListener(IntroActivity.this);
            }
        });
        setContentView(IntroViewManager.getManager().getRootLayout());
    }

    @Override
    public void onStartClickEvent() {
        GlobalPreferences.getSharedPreferences(getApplicationContext()).edit().putInt("IntroSkip", 1).apply();

        Intent intent = new Intent(this, MainActivity.class);
        // Copies every extra this activity was launched with, so MainActivity receives the same
        // launch data plus the two intro flags below.
        intent.putExtras(getIntent());
        intent.putExtra("startApplication", true);
        intent.putExtra("startApplicationWithIntro", true);
        if (getIntent().getBooleanExtra("notification", false)) {
            MainActivity.notificationOpened = true;
        }
        startActivity(intent);
        // Finishing removes the intro from the back stack, so Back from home does not return here.
        finish();
    }

    @Override
    protected void onDestroy() {
        IntroControlManager.releaseManager();
        IntroViewManager.releaseManager();
        super.onDestroy();
    }
}
