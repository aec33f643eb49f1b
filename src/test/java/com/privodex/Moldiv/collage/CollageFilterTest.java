package com.privodex.Moldiv.collage;

import static com.privodex.Moldiv.collage.CollageTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privodex.Moldiv.R;
import com.privodex.Moldiv.deco.ui.CollageControlView;
import com.privodex.Moldiv.layout.PopupMenu;
import com.privodex.aimg.edit.action.view.BottomMenuBar;
import com.privodex.payment.subscription.SubscriptionLayout;
import com.privodex.support.Screens;
import com.privodex.ui.filter.FilterItemQuickItemLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** A collage photo's filter, by a user's taps on the default screen (320x470). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageFilterTest {

    @Test
    public void aFilterCellTappedChangesTheCollagePhotoAndAPremiumOneAsksForThePurchase() throws Exception {
        Activity edit = collageEditorWithThreePhotos();
        // A double tap on a photo brings up its menu; its first button is Filters.
        View photo = Screens.views(edit.getWindow().getDecorView(), CollageControlView.class).get(0);
        Screens.tap(photo);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        tap(photo);
        PopupMenu menu = shown(edit, PopupMenu.class);
        assertNotNull("no menu on the photo", menu);
        tap(Screens.views(menu, ImageView.class).get(0));
        // Robolectric steps the menu's fade-out with no frame drawn, so the menu, removed at the fade's end, stays in
        // its layer's list of fading views and is drawn for good; on a device the next frame drops it from there.
        ((ViewGroup) edit.findViewById(R.id.popup_menu_layer)).clearDisappearingChildren();
        Screens.idle(1000);
        // The photo fills the editor: its colour is the screen's most.
        Bitmap before = screen(edit);
        int color = Color.RED;
        for (int c : new int[]{Color.GREEN, Color.BLUE}) if (pixels(before, c) > pixels(before, color)) color = c;
        int shown = pixels(before, color);
        assertTrue(shown > 2000);

        // The filter cells show their names; the user taps Pencil.
        FilterItemQuickItemLayout pencil = null;
        for (FilterItemQuickItemLayout cell : Screens.views(edit.getWindow().getDecorView(), FilterItemQuickItemLayout.class)) {
            for (TextView name : Screens.views(cell, TextView.class)) if ("Pencil".contentEquals(name.getText())) pencil = cell;
        }
        assertNotNull("no Pencil cell shown", pencil);
        tap(pencil);
        Screens.idle(2000);
        // The photo is drawn through the filter.
        assertTrue(pixels(screen(edit), color) < shown / 2);

        // Pencil is premium: unpaid, the bar's OK brings up the purchase prompt.
        assertNull(shown(edit, SubscriptionLayout.class));
        tap(Screens.views(edit.findViewById(R.id.filter_menu_layout), BottomMenuBar.class).get(0).okButton);
        assertNotNull(shown(edit, SubscriptionLayout.class));
    }
}
