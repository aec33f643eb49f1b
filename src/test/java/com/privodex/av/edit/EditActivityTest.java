package com.privodex.av.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;

import com.privodex.av.edit.ui.editor.TitleLayout;
import com.privodex.av.edit.ui.menu.MenuButton;
import com.privodex.support.Screens;
import com.privodex.ui.timeline.TimelineLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.List;

/** Video editor: the screen opens as the host starts it (its manifest entry, no extras). */
@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

    @Before
    public void freshProcess() throws Exception {
        Screens.freshProcess();
        // The empty timeline's "tap here" hint loops until detached: frames only as the clock moves.
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void opensTheEditorWithItsTitleTimelineAndMenu() throws Exception {
        EditActivity activity = Robolectric.buildActivity(EditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)).setup().get();
        Screens.idle(500);
        View root = activity.getWindow().getDecorView();
        assertNotNull(activity.mEditor);
        assertEquals(1, Screens.views(root, TitleLayout.class).size());
        assertEquals(1, Screens.views(root, TimelineLayout.class).size());
        List<MenuButton> menu = Screens.views(root, MenuButton.class);
        assertEquals(2, menu.size());
        assertEquals("Clip", menu.get(0).getItem().getName());
    }
}
