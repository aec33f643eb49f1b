/*
 * AppCompatActivity base that forces the window's decor view to lay out left to right, whatever
 * the locale's direction.
 */
package com.privodex.app;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class AppLtrActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate, so the direction is already in place when the superclass sets
        // up the window.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        super.onCreate(savedInstanceState);
    }
}
