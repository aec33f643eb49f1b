/*
 * Blurs a copy of a bitmap with RenderScript's intrinsic blur and returns the copy, leaving the
 * input unchanged.
 */
package com.privodex.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class FastBlurBitmap {

    @SuppressLint("NewApi")
    public static Bitmap fastblur(Context context, Bitmap sentBitmap, int radius) {

        // Clamps the radius to 1 through 25, the range the blur script accepts: 0 becomes 1 and 40
        // becomes 25.
        if (radius <= 0) {

            radius = 1;

        } else if (radius > 25) {

            radius = 25;

        }

        Bitmap bitmap = sentBitmap.copy(sentBitmap.getConfig(), true);

        RenderScript rs = RenderScript.create(context);

        Allocation input = Allocation.createFromBitmap(rs, sentBitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        Allocation output = Allocation.createTyped(rs, input.getType());

        // The script works on four 8-bit channels per pixel, so the bitmap's config must have that
        // layout.
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        script.setRadius(radius);

        script.setInput(input);
        script.forEach(output);

        output.copyTo(bitmap);

        script.destroy();
        input.destroy();
        output.destroy();
        rs.destroy();

        return bitmap;

    }

}
