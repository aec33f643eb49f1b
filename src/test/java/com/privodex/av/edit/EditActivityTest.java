package com.privodex.av.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.View;
import android.widget.TextView;

import com.privodex.Moldiv.StartApp;
import com.privodex.R;
import com.privodex.aimg.engine.GlideApp;
import com.privodex.app.AppActivityLayout;
import com.privodex.av.edit.ui.commander.TitleLayout;
import com.privodex.av.edit.ui.menu.MenuButton;
import com.privodex.av.multitrack.clip.AssetClip;
import com.privodex.gl.GLContext;
import com.privodex.support.Screens;
import com.privodex.support.picker.HostOsShadow;
import com.privodex.support.picker.PickerActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** Video editor, as the host starts it from the picker's OK: its menu opens the Clip and Timeline screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostOsShadow.class)
public class EditActivityTest {

    @Before
    public void freshProcess() throws Exception {
        Screens.freshProcess();
        // The empty timeline's "tap here" hint loops until detached: frames only as the clock moves.
        ShadowChoreographer.setPaused(true);
    }

    /** Image loads still running when a test ends would read after the host has dropped the media store. */
    @After
    public void stopImageLoads() {
        GlideApp.tearDown();
    }

    /** The titles of the commander screens shown over the editor. */
    private static String shownScreens(View root) {
        StringBuilder titles = new StringBuilder();
        for (TitleLayout title : Screens.views(root, TitleLayout.class)) {
            titles.append(((TextView) title.findViewById(R.id.av_title_text_view)).getText()).append(';');
        }
        return titles.toString();
    }

    /** Waits, as a user does, until the screens shown are the expected ones and the switch between them has ended. */
    private static void assertShownScreens(String expected, View root) {
        StartApp.idleUntil(() -> shownScreens(root).equals(expected)
                && Screens.views(root, AppActivityLayout.TouchIgnoringView.class).isEmpty());
        assertEquals(expected, shownScreens(root));
    }

    @Test
    public void clipAndTimelineMenusOpenTheirScreens() throws Exception {
        EditActivity activity = PickerActivityTest.openEditorOnPickedPhoto();
        View root = activity.getWindow().getDecorView();
        List<MenuButton> menu = Screens.views(root, MenuButton.class);
        assertEquals("Clip", menu.get(0).getItem().getName());
        assertEquals("Timeline", menu.get(1).getItem().getName());
        assertShownScreens("", root);

        Screens.tap(menu.get(0));
        assertShownScreens("Clip;", root);
        // The Clip screen works on the clip the timeline has selected, the picked photo.
        AssetClip picked = (AssetClip) activity.mEditor.getTrack().getClips().get(0);
        assertEquals(picked.getAsset().id, ((AssetClip) ((Editor) activity.mEditor).mEditingCommander.mEditingFocusedClip).getAsset().id);

        Screens.tap(Screens.views(root, TitleLayout.class).get(0).findViewById(R.id.av_back_button));
        assertShownScreens("", root);

        Screens.tap(menu.get(1));
        assertShownScreens("Timeline;", root);
    }

    /** The menu's buttons carry no title size in their style; their titles still show at the default size. */
    @Test
    public void menuButtonsShowTheirTitles() throws Exception {
        EditActivity activity = PickerActivityTest.openEditorOnPickedPhoto();
        List<MenuButton> menu = Screens.views(activity.getWindow().getDecorView(), MenuButton.class);
        assertTrue(!menu.isEmpty());
        for (MenuButton button : menu) {
            TextView title = Screens.views(button, TextView.class).get(0);
            assertEquals(button.getItem().getName(), title.getText().toString());
            assertTrue(button.getItem().getName(), title.getTextSize() > 0);
        }
    }

    /** A GL step of the player that fails does not leave the thread waiting for it blocked; the next step still runs. */
    @Test
    public void aFailingGLStepReleasesItsCaller() throws Exception {
        GLContext context = GLContext.defaultContext();
        AtomicBoolean nextStepRan = new AtomicBoolean();
        Thread caller = new Thread(() -> {
            context.runSync(() -> { throw new IllegalStateException("GL step failed"); });
            context.runSync(() -> nextStepRan.set(true));
        });
        caller.setDaemon(true);
        caller.start();
        caller.join(10_000);
        assertFalse(caller.isAlive());
        assertTrue(nextStepRan.get());
    }

    /** Switching the GL context straight to no window, as the player does once its layout is released, leaves it without one. */
    @Test
    public void switchingStraightToNoWindowLeavesNone() {
        GLContext context = GLContext.defaultContext();
        context.changeWindowSurfaceDirect(context.createWindowSurface(new Surface(new SurfaceTexture(0))), false);
        context.changeWindowSurfaceDirect(null, true);
        assertFalse(context.hasTargetSurface());
    }
}
