/*
 * Drives the collage editor from CollageTest's collageEditorWithThreePhotos through its deco menus
 * with the shared tap, shown and back helpers: the stamp tab's sticker button must bring up a
 * StickerCategoryLayout that the Back key removes again, and the text tab's text button must add
 * exactly one TextControlView to the window.
 */
package com.privodex.Moldiv.collage;

import static com.privodex.Moldiv.collage.CollageTest.*;
import static org.junit.Assert.*;

import android.app.Activity;

import com.privodex.Moldiv.R;
import com.privodex.Moldiv.deco.sticker.StickerCategoryLayout;
import com.privodex.Moldiv.deco.text.TextControlView;
import com.privodex.Moldiv.others.Common;
import com.privodex.support.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The collage editor's text and sticker menus, by a user's taps on the default screen (320x470). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageDecoMenuTest {

    @Test
    public void theStickerButtonOpensTheStickersAndTheTextButtonAddsAText() throws Exception {
        Activity edit = collageEditorWithThreePhotos();
        tap(edit.findViewById(R.id.menu_stamp));
        tap(edit.findViewById(R.id.mainSub_Stamp_stamp));
        assertNotNull(shown(edit, StickerCategoryLayout.class));
        back(edit);
        assertNull(shown(edit, StickerCategoryLayout.class));

        tap(edit.findViewById(R.id.menu_text));
        // Counted before the tap, so text views already in the window do not decide the result:
        // the assertion wants one more than this count.
        int texts = Screens.views(edit.getWindow().getDecorView(), TextControlView.class).size();
        tap(edit.findViewById(R.id.mainSub_Text_text));
        assertEquals(texts + 1, Screens.views(edit.getWindow().getDecorView(), TextControlView.class).size());
    }
}
