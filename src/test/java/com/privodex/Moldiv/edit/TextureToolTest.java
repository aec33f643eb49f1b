package com.privodex.Moldiv.edit;

import static com.privodex.Moldiv.edit.PhotoEditTest.find;
import static com.privodex.Moldiv.edit.PhotoEditTest.idle;
import static com.privodex.Moldiv.edit.PhotoEditTest.preview;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.privodex.Moldiv.R;
import com.privodex.aimg.edit.action.model.ActionType;
import com.privodex.aimg.engine.preset.edit.PresetTexture;
import com.privodex.aimg.engine.preset.edit.PresetTextureTheme;
import com.privodex.support.Screens;
import com.privodex.ui.thumbnail.ThumbnailGroupButton;
import com.privodex.ui.thumbnail.ThumbnailItemButton;
import com.privodex.ui.thumbnail.ThumbnailListLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The photo editor's Textures tool on the default 320x470 screen: a theme, one of its textures, OK. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextureToolTest {

    @Test
    public void vintageTextureTintsThePhoto() throws Exception {
        PhotoEditActivity activity = PhotoEditTest.open();
        View root = activity.getWindow().getDecorView();
        Bitmap plain = preview(activity).copy(Bitmap.Config.ARGB_8888, false);
        PhotoEditTest.openTool(activity, ActionType.TEXTURE);
        // the tool builds its texture buttons off the main thread; the user's theme tap comes once they are in
        ThumbnailListLayout list = (ThumbnailListLayout) find(root, v -> v instanceof ThumbnailListLayout);
        for (int i = 0; i < 50 && list.groupDetailList.stream().anyMatch(g -> g.childList.isEmpty()); i++) idle(100);

        // the second theme button (Vintage) opens its textures; the first of them is tapped by its button
        View vintage = find(root, v -> v instanceof ThumbnailGroupButton
                && "Vintage".equals(((PresetTextureTheme) ((ThumbnailGroupButton) v).item).name));
        Screens.tap(vintage);
        idle(1500);
        View first = find(root, v -> v instanceof ThumbnailItemButton && ((ThumbnailItemButton) v).item instanceof PresetTexture
                && "Vintage 1".equals(((PresetTexture) ((ThumbnailItemButton) v).item).name));
        Screens.tap(first);
        idle(2500);
        // the tool's first use shows its tutorial; its close button closes it
        View close = find(root, v -> v.getId() == R.id.tutorial_close_image_view);
        assertNotNull(close);
        Screens.tap(close);
        idle(1000);
        PhotoEditTest.tapOk(activity);
        assertNull(activity.photoEditor.getActionController());

        // the brown multiplied over the blue-grey photo: warmer (red up against blue) all over
        Bitmap textured = preview(activity);
        for (int[] at : new int[][]{{2, 2}, {plain.getWidth() / 2, plain.getHeight() / 2}}) {
            int p = plain.getPixel(at[0], at[1]), q = textured.getPixel(at[0], at[1]);
            assertTrue(Integer.toHexString(p) + " " + Integer.toHexString(q),
                    Color.red(q) - Color.blue(q) > Color.red(p) - Color.blue(p) + 30);
        }
    }
}
