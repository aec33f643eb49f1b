/*
 * Renders the current layout into a full-size bitmap and, through saveCurrentLayout, writes it to
 * storage and registers it with the media store. createSaveImage dispatches on the layout type to
 * a builder that sizes the output with saveImageSizeFor, paints the background, and then handles
 * one slot or element per call of a process method. That method stores the next index in a shared
 * HashMap and calls itself again, directly or through the progress executor's completion. Most
 * builders hand their bitmap to the native JNICanvas, draw each masked slot tile into it, and pull
 * the result back in a completion Runnable that overlays deco items before calling the
 * SaveCallback. The collage builder instead redraws deco items straight onto a Java canvas.
 */
package com.privodex.Moldiv.layout;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore.Images;
import android.util.Log;

import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.Moldiv.deco.DecoLayout;
import com.privodex.Moldiv.deco.ui.CollageControlView;
import com.privodex.Moldiv.deco.ui.DecoControlView;
import com.privodex.Moldiv.deco.ui.DecoParentLayout;
import com.privodex.Moldiv.engine.ImageEngine;
import com.privodex.Moldiv.gallery.sub.PictureInfo;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.layout.model.Layout.LayoutType;
import com.privodex.Moldiv.layout.model.Layout.OutsideClippingType;
import com.privodex.Moldiv.layout.model.Layout.ShapeArrangeType;
import com.privodex.Moldiv.layout.model.MagazineElement;
import com.privodex.Moldiv.layout.model.Polygon;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.layout.slot.SlotView;
import com.privodex.Moldiv.others.Common;
import com.privodex.Moldiv.others.ImageManager;
import com.privodex.Moldiv.others.ImageSet;
import com.privodex.Moldiv.others.JNICanvas;
import com.privodex.Moldiv.save.ProgressChangeExecutor;
import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.engine.Image;
import com.privodex.util.SupportUtil;
import com.larvalabs.svgandroid.SVGSmartPath;
import com.larvalabs.svgandroid.SVGSmartPath.PathClipType;
import com.larvalabs.svgandroid.SVGSmartPath.PathEndType;
import com.larvalabs.svgandroid.SVGSmartPath.PathFillRule;
import com.larvalabs.svgandroid.SVGSmartPath.PathJoinType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Holds only static members, so every save shares the static savedUri and savedPath below as well
 * as the singleton slot, image and deco state the builders read.
 */
public class LayoutSaveImageCreator {

    /**
     * Logging
     **/
    static private final String TAG = "LayoutSaveImageCreator";


    /**
     * Interface
     **/

    public interface SaveCallback {
        /**
         * Receives the finished composite. The saveCurrentLayout callback writes it to disk and
         * then recycles it, so a receiver that keeps the bitmap must not also pass it to that
         * path.
         */
        public void onSaveFinished(Bitmap resultBitmap);
    }

    public interface SaveCurrentLayoutCallback {
        /**
         * Receives the Uri returned by SupportUtil.insertContentValues, or null when saveImage
         * could not open or write the file.
         */
        public void onSaveFinished(Uri imageUri);
    }


    /**
     * Enum
     **/

    public enum SaveQuality {
        /**
         * Each constant picks a base square edge and pixel budget in saveImageSizeFor: High 2560,
         * Medium 2048, Low 1200, Thumbnail 640. Thumbnail also makes each builder's bitmap one row
         * shorter and grows the slot paths by 2 pixels instead of 1.
         */
        High, Medium, Low, Thumbnail;

        /**
         * Maps the quality to a label that depends on Common.MAX_MEMORY. Below 256, High and
         * Medium both become "Maximum" and Low becomes "Standard". Otherwise each of the three
         * gets its own label. Thumbnail falls through both branches and returns null.
         */
        public String asFlurryString() {
            // Compared as a plain number against 256. Medium shares High's label only on this
            // lower branch.
            if (Common.MAX_MEMORY < 256) {
                if (this == High || this == Medium)
                    return "Maximum";
                else if (this == Low)
                    return "Standard";
            } else {
                if (this == High)
                    return "Maximum";
                else if (this == Medium)
                    return "Medium";
                else if (this == Low)
                    return "Standard";
            }
            // Reached for Thumbnail on either branch, so callers must accept a null label.
            return null;
        }
    }


    /**
     * Variables
     **/

    public static Uri savedUri;
    /**
     * savedUri and savedPath are overwritten only by a successful file write in saveImage. After a
     * failed write they still point at the previous save, and they are shared by all callers.
     */
    public static String savedPath;


    /**
     * Save image path
     */

    public static AGSize saveImageSizeFor(Layout layout, SaveQuality quality, AGSize viewSize) {
        // Derives the output pixel size in two steps. First the quality gives a base square and a
        // pixel budget. Then Stitch layouts scale the on-screen view size to that budget, and
        // every other type fits the layout ratio (height over width) inside the square. Example
        // for Low: a ratio of 1.5 yields floor(1200 / 1.5) = 800 by 1200, and a ratio of 0.75
        // yields 1200 by floor(1200 * 0.75) = 900.
        AGSize imageSize = null;
        float saveOpaqueResolution = 0;
        // sqrt(2560 * 2560) gives back exactly 2560, so High uses a 2560 square and a budget of
        // 6,553,600 pixels.
        int maximumSaveEdge = (int) Math.sqrt(maximumSaveResolution());
        switch (quality) {
            case High:
                imageSize = new AGSize(maximumSaveEdge, maximumSaveEdge);
                saveOpaqueResolution = maximumSaveEdge * maximumSaveEdge;
                break;
            case Medium:
                imageSize = new AGSize(2048, 2048);
                // The budget figures are read only by the Stitch branch below. Other layout types
                // use just the square edge.
                saveOpaqueResolution = 4000 * 1000;
                break;
            case Low:
                imageSize = new AGSize(1200, 1200);
                saveOpaqueResolution = 2000 * 1000;
                break;
            case Thumbnail:
                imageSize = new AGSize(640, 640);
                saveOpaqueResolution = 640000;
                break;
            default:
                break;
        }

        AGSize saveSize = null;
        // Stitch keeps the view's own aspect and scales its area up to the budget. Example for
        // Low, with a 400x1600 view: the ratio is sqrt(2,000,000 / 640,000) = 1.7678, which floors
        // to 707 by 2828.
        if (layout.getType() == LayoutType.Stitch) {
            // The budget is a float, so the division is done in floating point even though the
            // view size product is an int.
            float ratio = (float) Math.sqrt(saveOpaqueResolution / (viewSize.width * viewSize.height));
            saveSize = new AGSize((int) Math.floor(viewSize.width * ratio), (int) Math.floor(viewSize.height * ratio));
        } else {
            // A ratio above 1 means the layout is taller than wide, so the height takes the full
            // edge and the width shrinks. A ratio below 1 keeps the full width and shrinks the
            // height. Exactly 1 gives the square.
            float layoutRatio = layout.getRatio();
            if (layoutRatio > 1.0) {
                saveSize = new AGSize((int) Math.floor(imageSize.height * (1 / layoutRatio)), imageSize.height);
            } else if (layoutRatio < 1.0) {
                saveSize = new AGSize(imageSize.width, (int) Math.floor(imageSize.width * layoutRatio));
            } else {
                saveSize = new AGSize(imageSize.width, imageSize.width);
            }
        }

        // Only thumbnails are clamped to the device texture limit, scaled uniformly by the tighter
        // of the two ratios. Example with a limit of 512: 640x800 scales by min(0.8, 0.64) = 0.64
        // to 409x512.
        if (quality == SaveQuality.Thumbnail) {
            if (saveSize.width > Common.DEVICE_OPENGL_TEXTURE_SIZE || saveSize.height > Common.DEVICE_OPENGL_TEXTURE_SIZE) {
                float widthRatio = (float) Common.DEVICE_OPENGL_TEXTURE_SIZE / saveSize.width;
                float heightRatio = (float) Common.DEVICE_OPENGL_TEXTURE_SIZE / saveSize.height;
                // Taking the smaller ratio keeps both sides within the limit while preserving the
                // aspect.
                float scaleRatio = Math.min(widthRatio, heightRatio);
                saveSize.width = (int) (saveSize.width * scaleRatio);
                saveSize.height = (int) (saveSize.height * scaleRatio);
            }
        }

        return saveSize;
    }

    /**
     * An int product, 6,553,600, returned as a float; its square root is the High edge.
     */
    private static float maximumSaveResolution() {
        return 2560 * 2560;
    }

    /**
     * Subtracted from the height of the bitmap each builder allocates. Thumbnail bitmaps are
     * therefore one row shorter than the size computed above, while all path geometry still uses
     * the full height.
     */
    public static final int saveSizeHeightException(SaveQuality quality) {
        if (quality == SaveQuality.Thumbnail) return 1;
        return 0;
    }

    /**
     * Distance in pixels by which slot paths are grown outward when there is no spacing between
     * slots, so neighbouring tiles overlap and leave no gap: 2 for Thumbnail, 1 otherwise.
     */
    public static final int savePathOffsetException(SaveQuality quality) {
        if (quality == SaveQuality.Thumbnail) return 2;
        return 1;
    }


    /**
     * Create save image
     */

    public static void createSaveImage(Layout layout, SaveQuality quality, AGSize viewSize, Context context, ProgressChangeExecutor executor, SaveCallback callback) {
        // Picks the builder for the layout type. Every builder reports progress and eventually
        // calls the callback once. A type with no case here returns without calling the callback.
        switch (layout.getType()) {
            case Collage:
                getCollageSaveImage(layout, quality, viewSize, context, executor, callback);
                break;
            case Stack:
                getStackSaveImage(layout, quality, viewSize, context, executor, callback);
                break;
            case Polygon:
                getPolygonSaveImage(layout, quality, viewSize, context, executor, callback);
                break;
            case Curve:
                getCurveSaveImage(layout, quality, viewSize, context, executor, callback);
                break;
            case Stitch:
                getStitchSaveImage(layout, quality, viewSize, context, executor, callback);
                break;
            case Shape:
                getShapeSaveImage(layout, quality, viewSize, context, executor, callback);
                break;
            case Circle:
                getCircleSaveImage(layout, quality, viewSize, context, executor, callback);
                break;
            case Magazine:
                getMagazineSaveImage(layout, quality, viewSize, context, executor, callback);
                break;
        }
    }


    /**
     * Basic
     */

    private static void drawDecoItem(Canvas canvas, float ratio, LayoutType layoutType) {
        // Walks the static deco list in order, so later items paint over earlier ones. Each item's
        // on-screen stamp position is measured from the deco clip rectangle's top-left corner and
        // multiplied by ratio to reach save pixels. Items of type 300 are skipped except in
        // Collage layouts, where the collage builder draws them itself.
        for (int i = 0; i < DecoLayout.deco_list.size(); i++) {
            DecoControlView tmp_deco = DecoLayout.deco_list.get(i);
            // item_type 300 은 collage item
            if (layoutType != LayoutType.Collage && tmp_deco.item_type == 300)
                continue;
            // Each item's scale and rotation are applied inside its own save/restore pair, so
            // transforms never carry over to the next item.
            canvas.save();

            // The clip origin is the top-left of the on-screen area. Subtracting it maps a stamp
            // position into layout coordinates before scaling.
            float clip_x = DecoParentLayout.clipRect.left;
            float clip_y = DecoParentLayout.clipRect.top;

            // Stitch layouts scroll, so the stitch offset is removed from the clip origin. This
            // adds the scroll amount back to each stamp position.
            if (layoutType == LayoutType.Stitch) {
                clip_x = clip_x - DecoLayout.stitchOffset.x;
                clip_y = clip_y - DecoLayout.stitchOffset.y;
            }

            // Example: a stamp at x = 250 with a clip left of 50 and ratio 3 lands at (250 - 50) *
            // 3 = 600 in the saved image.
            float move_x = (tmp_deco.getStampX() - clip_x) * ratio;
            float move_y = (tmp_deco.getStampY() - clip_y) * ratio;
            float scale = tmp_deco.getScale();
            // On tablets the stored scale is multiplied by the current configuration ratio before
            // it is applied.
            if (GlobalFeature.getScreenType().isTablet()) scale *= DecoParentLayout.getCurrentConfigurationRatio();

            float rotate = tmp_deco.getAngle();
            float sprite_w = tmp_deco.getHalfStampW() * ratio;
            float sprite_h = tmp_deco.getHalfStampH() * ratio;
            // The destination rectangle is centred on the mapped stamp point, with half-sizes
            // already scaled by ratio. The item's own scale is applied by the canvas transform
            // about that centre instead, so the rectangle stays centred.
            Rect dst_rect = new Rect((int) (move_x - sprite_w), (int) (move_y - sprite_h), (int) (move_x + sprite_w), (int) (move_y + sprite_h));
            float flip = tmp_deco.getFlip();
            // The flip factor multiplies both the x scale and the rotation angle, so a negative
            // flip mirrors the stamp horizontally and also reverses the direction of its rotation.
            canvas.scale(scale * flip, scale, dst_rect.centerX(), dst_rect.centerY());
            canvas.rotate(rotate * flip, dst_rect.centerX(), dst_rect.centerY());
            // setBounds changes the drawable shared with the on-screen deco view. The bounds are
            // set again for each draw, so no stale bounds are used here.
            tmp_deco.deco_stamp.setBounds(dst_rect);
            tmp_deco.deco_stamp.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Builds a framed card for one collage photo. The photo sits inside a border of inner_margin
     * pixels, which is white (or transparent when zero), and the whole card is padded by an outer
     * band of 20 * outer_margin pixels. When shadow_radius is positive, a blurred copy is drawn
     * behind the card. Example: a 300x200 photo with inner 10 and outer_margin 1.5 gives a 320x220
     * inner area, a 30-pixel band and a 380x280 result.
     */
    private static Bitmap createCollageImage(Bitmap collageBitmap, int inner_margin, float outer_margin, float shadow_position, int shadow_radius, Layout layout, Context context) {

        // Filtering smooths the photo when it is drawn at its offset.
        Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

        Paint innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerPaint.setStyle(Paint.Style.FILL);
        // The border rectangle is always drawn, but with a zero margin it is transparent and has
        // no visible effect.
        if (inner_margin == 0) {
            innerPaint.setColor(Color.TRANSPARENT);
        } else {
            innerPaint.setColor(Color.WHITE);
        }

        int innerWidth = collageBitmap.getWidth() + inner_margin * 2;
        int innerHeight = collageBitmap.getHeight() + inner_margin * 2;

        // The outer band is scaled by the preview-to-save factor passed in as outer_margin, so the
        // room left for the shadow grows with output size.
        int outer_margin_px = (int) (20 * outer_margin);
        int totalWidth = innerWidth + outer_margin_px * 2;
        int totalHeight = innerHeight + outer_margin_px * 2;

        // ARGB_8888 keeps the band transparent, so the shadow shows through in the second pass.
        Bitmap returnImage = Bitmap.createBitmap(totalWidth, totalHeight, Bitmap.Config.ARGB_8888);
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), returnImage);
        Canvas returnCanvas = new Canvas(returnImage);

        // 흰색 border 그리기
        returnCanvas.drawRect(
                outer_margin_px,
                outer_margin_px,
                outer_margin_px + innerWidth,
                outer_margin_px + innerHeight,
                innerPaint);
        // 노미널 이미지 세팅
        returnCanvas.drawBitmap(
                collageBitmap,
                outer_margin_px + inner_margin,
                outer_margin_px + inner_margin,
                bitmapPaint);
        // The input bitmap is recycled here. Callers must not touch it after this call.
        collageBitmap.recycle();

        // The shadow is built from a half-size copy, which makes the blur cheaper. It is then
        // drawn at double size and shifted by shadow_position, and the sharp card is drawn on top.
        // The pre-shadow card is recycled and the shadowed bitmap is returned.
        if (shadow_radius > 0.0) {
            // Half scale here is paired with the doubled bounds below. Changing one without the
            // other misaligns the shadow.
            Bitmap tmpImage = ImageEngine.resizeByRatio(returnImage, 0.5f);
            Bitmap shadowImage = ImageEngine.createShadowImage(tmpImage, shadow_radius);

            BitmapDrawable shadowDrawable = new BitmapDrawable(context.getResources(), shadowImage);
            Bitmap shadowedImage = Bitmap.createBitmap(totalWidth, totalHeight, Bitmap.Config.ARGB_8888);
            Canvas ret_canvas = new Canvas(shadowedImage);
            // The bounds double the shadow bitmap's size to undo the 0.5 resize. The shift of
            // shadow_position pixels sets how far the shadow falls down and to the right.
            shadowDrawable.setBounds((int) shadow_position, (int) shadow_position, (int) shadow_position + shadowImage.getWidth() * 2, (int) shadow_position + shadowImage.getHeight() * 2);
            shadowDrawable.draw(ret_canvas);
            shadowImage.recycle();

            // Drawing the card after the shadow keeps the shadow behind it.
            drawable.setBounds(0, 0, returnImage.getWidth(), returnImage.getHeight());
            drawable.draw(ret_canvas);
            returnImage.recycle();
            return shadowedImage;
        }

        return returnImage;
    }


    /**
     * Collage
     */

    private static void getCollageSaveImage(Layout layout, SaveQuality quality, AGSize viewSize, Context context, ProgressChangeExecutor executor, SaveCallback callback) {

        // Progress starts at 0, reaches 10 after the background, climbs to 70 over the collage
        // items and reaches 100 at completion.
        if (executor != null) executor.execute(0);

        final AGSize imageSize = saveImageSizeFor(layout, quality, viewSize);
        // The collage builder draws directly into this Java bitmap. Unlike the other builders, it
        // never hands the bitmap to the native canvas.
        final Bitmap saveImage = Bitmap.createBitmap(imageSize.width, imageSize.height - saveSizeHeightException(quality), Bitmap.Config.ARGB_8888);

        final Canvas canvas = new Canvas(saveImage);

        // The background goes down first, so every deco item, including the photo cards, paints
        // over it.
        drawBackground(canvas, layout);

        if (executor != null) executor.execute(10);

        // collage item size 를 생성한다.
        final float ratio = canvas.getWidth() / (float) viewSize.width;
        // Each collage card's longer side is half the shorter canvas side. Example: a 1200x900
        // canvas gives 450-pixel cards. Dividing by the standard on-screen item size gives the
        // factor for converting preview offsets and shadow distances.
        final float collageItemSize = Math.min(canvas.getWidth(), canvas.getHeight()) / 2f;
        // This factor, rather than the canvas-to-view ratio, scales card internals such as offsets
        // and shadow shift. The ratio value is used only to place cards on the canvas.
        final float collageItemRatioToPreview = (collageItemSize) / Common.getCollageItemStandardSize();

        final Paint fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setFilterBitmap(true);


        // Counts slots that hold an image. It is the denominator of the per-card progress step, so
        // it should match the number of type-300 deco items.
        final int numberOfCollageItem = SlotManager.sharedInstance().countImageFilledSlot();

        // 그림자를 설정한다.
        float shadow = layout.getShadowStrength();
        // The layout strength is mapped to a shadow value, then to a shift scaled to card size and
        // a blur radius sized from collageItemSize.
        final float shadowValue = Layout.getShadowStrength(shadow);
        final float shadowPosition = Layout.getShadowPosition(shadow) * collageItemRatioToPreview;
        final int shadowRadius = Layout.getShadowRadius(shadowValue, collageItemSize);


        /**
         * Run code
         */

        final Runnable completion = new Runnable() {
            // Deco items, including the cards, are already drawn during the iteration, so
            // completion only reports 100 and hands over the bitmap.
            public void run() {

                if (executor != null) executor.execute(100);

                callback.onSaveFinished(saveImage);

            }
        };

        // One mutable map carries every value between the chained steps. Only "index" and
        // "collageItemCounter" change as the chain advances.
        HashMap parameter = new HashMap();
        parameter.put("index", 0);
        parameter.put("scale", ratio);
        parameter.put("collageItemSize", collageItemSize);
        parameter.put("collageItemCounter", 0);
        parameter.put("collageItemRatioToPreview", collageItemRatioToPreview);
        parameter.put("fillPaint", fillPaint);
        parameter.put("numberOfCollageItem", numberOfCollageItem);
        parameter.put("shadowPosition", shadowPosition);
        parameter.put("shadowRadius", shadowRadius);
        parameter.put("viewSize", viewSize);
        parameter.put("canvas", canvas);
        parameter.put("layout", layout);
        parameter.put("quality", quality);
        parameter.put("context", context);
        parameter.put("executor", executor);
        parameter.put("completion", completion);
        // Starts the chain at the first deco item.
        drawDecoItemHighQuality(parameter);

    }

    /**
     * Handles one deco item per call. For a collage item (type 300) it rebuilds the card from the
     * full-quality source and swaps it into the item's drawable. It then draws the item with the
     * same placement rules as drawDecoItem, minus the stitch offset, and schedules the call for
     * the next index.
     */
    private static void drawDecoItemHighQuality(HashMap parameter) {

        final int index = (Integer) parameter.get("index");
        int collageItemCounter = (Integer) parameter.get("collageItemCounter");
        final float ratio = (Float) parameter.get("scale");
        final float collageItemSize = (Float) parameter.get("collageItemSize");
        final float collageItemRatioToPreview = (Float) parameter.get("collageItemRatioToPreview");
        final Paint fillPaint = (Paint) parameter.get("fillPaint");
        final int numberOfCollageItem = (Integer) parameter.get("numberOfCollageItem");
        final float shadowPosition = (Float) parameter.get("shadowPosition");
        final int shadowRadius = (Integer) parameter.get("shadowRadius");
        final Canvas canvas = (Canvas) parameter.get("canvas");
        final Layout layout = (Layout) parameter.get("layout");
        final SaveQuality quality = (SaveQuality) parameter.get("quality");
        final Context context = (Context) parameter.get("context");
        final ProgressChangeExecutor executor = (ProgressChangeExecutor) parameter.get("executor");
        final Runnable completion = (Runnable) parameter.get("completion");

        // The chain ends when the index passes the last deco item, and completion runs exactly
        // once there.
        if (index < DecoLayout.deco_list.size()) {

            final DecoControlView tmp_deco = DecoLayout.deco_list.get(index);

            // item_type 300 은 collage item
            if (tmp_deco.item_type == 300) {

                // Counts only collage items, so the progress below advances per card and ignores
                // stickers in between.
                collageItemCounter++;
                parameter.put("collageItemCounter", collageItemCounter);

                // Each collage item refers to its slot by key, and the slot supplies the image
                // key, zoom, offset, rotation and flips.
                int slotKey = tmp_deco.getSlotKey();
                SlotView slot = SlotManager.sharedInstance().getSlot(slotKey);
                int imageKey = slot.getImageKey();
                // Loads the source at the requested quality. It is released right after being
                // drawn into the card.
                Image image = ImageManager.sharedInstance().getImage(imageKey).createSourceImage(quality, context);
                float zoomRatio = slot.getDefaultZoomScale();
                // Expresses the user's zoom relative to the slot's default zoom, so 1 means the
                // photo was left at its default fit.
                float imageScale = slot.getZoomScale() / zoomRatio;

                // 정리된 item 의 스케일링 값
                float collageItemScale = collageItemSize / Math.max(image.getWidth(), image.getHeight());

                // 정리된 item 의 width, height
                int item_width = (int) (image.getWidth() * collageItemScale);
                // Example: a 4000x3000 image with 450-pixel cards scales by 450 / 4000 = 0.1125,
                // giving a 450x337 card. The longer side always equals the card size.
                int item_height = (int) (image.getHeight() * collageItemScale);

                // The zoomed photo can be larger than the card bitmap. Whatever falls outside the
                // card is clipped by the card bitmap's edges.
                float macroWidth = item_width * imageScale;
                float macroHeight = item_height * imageScale;

                // Collage Item Bitmap 생성
                Bitmap tmpBitmap = Bitmap.createBitmap(item_width, item_height, Bitmap.Config.ARGB_8888);
                // Each card is rendered into its own bitmap so that createCollageImage can add
                // border, band and shadow around it.
                Canvas itemCanvas = new Canvas(tmpBitmap);

                // hq 이미지 생성하기
                PointF drawOrigin = slot.getOffset();
                // The preview offset is scaled by the preview-to-card factor, not by ratio,
                // because the card is sized from collageItemSize.
                PointF dstPoint = new PointF(drawOrigin.x * collageItemRatioToPreview, drawOrigin.y * collageItemRatioToPreview);
                // Rounding right and bottom up ensures a fractional edge still covers its last
                // pixel.
                int itemRight = (int) Math.ceil(dstPoint.x + macroWidth);
                int itemBottom = (int) Math.ceil(dstPoint.y + macroHeight);
                Rect dstRegion = new Rect((int) dstPoint.x, (int) dstPoint.y, itemRight, itemBottom);
                // Inner and outer rotations are combined into one angle about the destination
                // centre.
                float degree = slot.getInnerDegree() + slot.getOuterDegree();

                boolean horizontalFlipped = slot.getHorizontalFlipped();;
                boolean verticalFlipped = slot.getVerticalFlipped();

                // Rotation is applied first, then the mirror about the same centre. Reordering
                // them would mirror the unrotated image.
                Matrix matrix = new Matrix();
                matrix.postRotate(degree, dstRegion.centerX(), dstRegion.centerY());
                matrix.postScale(horizontalFlipped ? -1 : 1, verticalFlipped ? -1 : 1, dstRegion.centerX(), dstRegion.centerY());

                // Example: a 450-pixel card with a border margin of 0.2 gives floor(450 * 0.2 *
                // 0.15) = 13 pixels of white border.
                float border = (float) Math.floor(collageItemSize * layout.getBorderMargin() * 0.15f);

                // With no border, the card background is painted white, so a zoomed-out or rotated
                // photo shows white rather than transparency around it.
                if (border == 0) {
                    Paint itemBackgroundPaint = new Paint();
                    itemBackgroundPaint.setColor(Color.WHITE);
                    itemBackgroundPaint.setStyle(Paint.Style.FILL);
                    itemCanvas.drawPaint(itemBackgroundPaint);
                }

                itemCanvas.save();
                {
                    itemCanvas.concat(matrix);
                    itemCanvas.drawBitmap(image.getBitmap(false), new Rect(0, 0, image.getWidth(), image.getHeight()), dstRegion, fillPaint);
                }
                itemCanvas.restore();

                // Releases the loaded source before the next card is loaded, which limits memory
                // to one full-quality source at a time.
                image.release();

                // shadow & inner border & outer border 달아주기
                Bitmap createdBitmap = createCollageImage(tmpBitmap, (int) border, collageItemRatioToPreview, shadowPosition, shadowRadius, layout, context);
                // The card drawable is built with the context's resources. createCollageImage has
                // already recycled the raw card bitmap.
                BitmapDrawable itemDrawable = new BitmapDrawable(context.getResources(), createdBitmap);
                CollageControlView collageItem = (CollageControlView) tmp_deco;
                // Replaces the live item's drawable with the high-resolution card. The generic
                // stamp drawing below then paints the card at save resolution.
                collageItem.changeDrawableForSave(itemDrawable);

            }

            // Placement matches drawDecoItem: the stamp position is taken relative to the clip
            // origin and scaled by ratio, then the item's scale, flip and angle are applied about
            // the destination centre.
            canvas.save();
            {
                float clip_x = DecoParentLayout.clipRect.left;
                float clip_y = DecoParentLayout.clipRect.top;
                // Example: a stamp at y = 400 with a clip top of 100 and ratio 3 is drawn at y =
                // 900.
                float move_x = (tmp_deco.getStampX() - clip_x) * ratio;
                float move_y = (tmp_deco.getStampY() - clip_y) * ratio;
                float scale = tmp_deco.getScale();
                if (GlobalFeature.getScreenType().isTablet()) scale *= DecoParentLayout.getCurrentConfigurationRatio();

                float rotate = tmp_deco.getAngle();
                float sprite_w = tmp_deco.getHalfStampW() * ratio;
                float sprite_h = tmp_deco.getHalfStampH() * ratio;
                Rect dst_rect = new Rect((int) (move_x - sprite_w), (int) (move_y - sprite_h), (int) (move_x + sprite_w), (int) (move_y + sprite_h));
                float flip = tmp_deco.getFlip();
                canvas.scale(scale * flip, scale, dst_rect.centerX(), dst_rect.centerY());
                canvas.rotate(rotate * flip, dst_rect.centerX(), dst_rect.centerY());
                tmp_deco.deco_stamp.setBounds(dst_rect);
                tmp_deco.deco_stamp.draw(canvas);
            }
            canvas.restore();

            // Advances by writing index + 1 into the shared map and re-entering. The map is the
            // only state carried between steps.
            Runnable subRunnable = new Runnable() {
                public void run() {

                    parameter.put("index", index + 1);
                    drawDecoItemHighQuality(parameter);

                }
            };

            // Only collage items go through the executor, at progress 60 / count * counter + 10.
            // Example: three cards give 30, 50 and 70. Other items recurse immediately, with no
            // progress update.
            if (tmp_deco.item_type == 300 && executor != null) {
                int progress = (int) (60 / (float) numberOfCollageItem * collageItemCounter + 10);
                executor.executeWithCompletion(progress, subRunnable);
            } else {
                subRunnable.run();
            }

        } else {

            // Reached once, after the last deco item, to finish at 100 and deliver the bitmap.
            completion.run();

        }

    }


    /**
     * Stack
     */

    private static void getStackSaveImage(Layout layout, SaveQuality quality, AGSize viewSize, Context context, ProgressChangeExecutor executor, SaveCallback callback) {

        // The stack builder turns each layout polygon into a slot path, inset for margin and
        // spacing and optionally rounded. Each filled slot's photo is masked to that path and
        // drawn onto the native canvas, with an optional shadow. Progress runs 0, 10, up to 70
        // over the polygons, then 80 and 100.
        if (executor != null) executor.execute(0);

        // Uses the size for this layout's ratio and quality. ratio converts view pixels into save
        // pixels for offsets and photo sizes.
        final AGSize imageSize = saveImageSizeFor(layout, quality, viewSize);

        // Example: a 1200-pixel-wide save from a 400-pixel view gives a ratio of 3.
        final float ratio = (float) imageSize.width / viewSize.width;

        final ArrayList<PointF> points = layout.getPoints();
        final ArrayList<Polygon> polygons = layout.getPolygons();

        // Margins and shadow radius are sized from the longer side of the save image.
        int saveEdge = 0;
        if (imageSize.width < imageSize.height) saveEdge = imageSize.height;
        else saveEdge = imageSize.width;

        // border margin 값에 따른 여백값
        final int borderMargin = ((int) ((layout.getBorderMargin() * 0.15f) * (float) saveEdge)) * 2;
        // borderMargin holds both margins together. Example: a 1200 edge with margin 0.5 gives
        // 0.075 * 1200 = 90, doubled to 180, so halfBorderMargin is 90.
        final int halfBorderMargin = borderMargin / 2;
        // Spacing is a share of the edge left after the margins. Example: spacing 0.3 with a 1200
        // edge and 180 of margin gives 0.03 * 1020 = 30.6, truncated to 30, with a half of 15.
        final int borderSpacing = (int) ((layout.getBorderSpacing() * 0.1f) * (saveEdge - borderMargin));
        final int halfBorderSpacing = borderSpacing / 2;

        // 그림자를 설정한다.
        float shadow = layout.getShadowStrength();
        // The raw strength is mapped to a shadow value. That value and the save edge give the blur
        // radius, and the strength gives the shift in view units.
        final float shadowValue = Layout.getShadowStrength(shadow);
        final float shadowPosition = Layout.getShadowPosition(shadow);
        final int shadowRadius = Layout.getShadowRadius(shadowValue, saveEdge);

        // Polygon points are laid out in the area left after removing both margins. Each path is
        // moved by one margin later, in the per-slot step.
        final int halfMarginImageW = imageSize.width - borderMargin;
        final int halfMarginImageH = imageSize.height - borderMargin;

        // 아웃라인 모양을 그려낸다.
        ArrayList<SVGSmartPath> polyPaths = new ArrayList<SVGSmartPath>();
        // Starts at -1 to mark that no rectangle has been seen. It then tracks the smallest short
        // side among rectangular paths, so the rounded corners of every rectangle share one
        // radius.
        int maxWidth = -1;
        for (int i = 0; i < polygons.size(); i++) {
            Polygon poly = polygons.get(i);
            SVGSmartPath polyPath = poly.getSmartPath(points, halfMarginImageW, halfMarginImageH);

            // Only rectangular paths take part, because non-rectangular ones are rounded by a
            // relative roundness instead of this radius.
            if (polyPath.isRect(null)) {
                RectF boundsF = polyPath.getBoundsF();
                float pathRectWidth = boundsF.width();
                float pathRectHeight = boundsF.height();
                int minWidth = (int) (pathRectWidth > pathRectHeight ? pathRectHeight : pathRectWidth);
                if (minWidth < maxWidth || maxWidth == -1) maxWidth = minWidth;
            }

            polyPaths.add(polyPath);
        }

        float roundness = layout.getRoundness();
        // Example: a smallest short side of 300 with roundness 0.4 gives a radius of 60. If no
        // rectangle was found, the value is never used, because the radius is only applied to
        // rectangular paths.
        final float roundRadius = (float) maxWidth * roundness / 2f;

        // The bitmap height drops one row for Thumbnail, while all path geometry keeps using the
        // full imageSize.
        final Bitmap saveImage = Bitmap.createBitmap(imageSize.width, imageSize.height - saveSizeHeightException(quality), Bitmap.Config.ARGB_8888);

        final Canvas canvas = new Canvas(saveImage);

        // The background must be on the bitmap before it is handed to the native canvas, since all
        // later drawing goes through JNICanvas.
        drawBackground(canvas, layout);

        // Hands the background-painted bitmap to the native canvas and recycles the Java copy
        // right after. From here until completion, the native canvas holds the image and the local
        // canvas is not used again.
        JNICanvas.nativeSetCanvas(saveImage);
        saveImage.recycle();

        if (executor != null) executor.execute(10);

        // A black fill used to paint each slot's mask path. Only its alpha matters for the DST_IN
        // step.
        final Paint xferPathPaint = new Paint();
        xferPathPaint.setAntiAlias(true);
        xferPathPaint.setStyle(Paint.Style.FILL);
        xferPathPaint.setColor(Color.BLACK);

        // Receives the DST_IN transfer mode only around each mask draw and is reset afterwards, so
        // the shared paint starts clean for every slot.
        final Paint xferPaint = new Paint();
        xferPaint.setAntiAlias(true);
        xferPaint.setStyle(Paint.Style.FILL);
        xferPaint.setColor(Color.BLACK);

        // Draws the photo with filtering, since the source is scaled to the slot size.
        final Paint fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setFilterBitmap(true);


        /**
         * Run code
         */

        final Runnable completion = new Runnable() {
            // Runs once after the last polygon. It pulls the composed bitmap from the native
            // canvas before clearing it, overlays the deco items, and then delivers the bitmap.
            public void run() {

                if (executor != null) executor.execute(80);

                // Must come before nativeClearCanvas. The returned bitmap is the one handed to the
                // callback.
                Bitmap nimitalBitmap = JNICanvas.nativeGetCanvasBitmap();

                JNICanvas.nativeClearCanvas();

                Canvas canvas = new Canvas(nimitalBitmap);
                // Deco items are drawn on a Java canvas over the returned bitmap, after all slot
                // tiles are in place.
                drawDecoItem(canvas, ratio, layout.getType());

                if (executor != null) executor.execute(100);

                callback.onSaveFinished(nimitalBitmap);

            }
        };

        // Shared state for the chained per-polygon steps. Only "index" changes between calls.
        HashMap parameter = new HashMap();
        parameter.put("index", 0);
        parameter.put("polygons", polygons);
        parameter.put("polyPaths", polyPaths);
        parameter.put("layout", layout);
        parameter.put("halfBorderMargin", halfBorderMargin);
        parameter.put("halfBorderSpacing", halfBorderSpacing);
        parameter.put("roundRadius", roundRadius);
        parameter.put("shadowRadius", shadowRadius);
        parameter.put("shadowPosition", shadowPosition);
        // Stores the raw layout strength under "shadowValue". The step reads it back and only
        // tests whether it is above zero.
        parameter.put("shadowValue", shadow);
        parameter.put("ratio", ratio);
        parameter.put("borderSpacing", borderSpacing);
        parameter.put("quality", quality);
        parameter.put("xferPathPaint", xferPathPaint);
        parameter.put("xferPaint", xferPaint);
        parameter.put("fillPaint", fillPaint);
        parameter.put("context", context);
        parameter.put("executor", executor);
        parameter.put("completion", completion);
        processStackSaveImage(parameter);

    }

    /**
     * Handles polygon i. It offsets and rounds the path, builds a padded tile of the slot photo
     * masked by the path, draws an optional shadow and the tile onto the native canvas, and then
     * moves on to i + 1. When i passes the last polygon, completion runs instead.
     */
    @SuppressWarnings("unchecked")
    private static void processStackSaveImage(HashMap parameter) {

        final int i = (Integer) parameter.get("index");
        final ArrayList<Polygon> polygons = (ArrayList<Polygon>) parameter.get("polygons");
        final ArrayList<SVGSmartPath> polyPaths = (ArrayList<SVGSmartPath>) parameter.get("polyPaths");
        final Layout layout = (Layout) parameter.get("layout");
        final int halfBorderMargin = (Integer) parameter.get("halfBorderMargin");
        final int halfBorderSpacing = (Integer) parameter.get("halfBorderSpacing");
        final float roundRadius = (Float) parameter.get("roundRadius");
        final int shadowRadius = (Integer) parameter.get("shadowRadius");
        final float shadowPosition = (Float) parameter.get("shadowPosition");
        final float shadowValue = (Float) parameter.get("shadowValue");
        final float ratio = (Float) parameter.get("ratio");
        final int borderSpacing = (Integer) parameter.get("borderSpacing");
        final SaveQuality quality = (SaveQuality) parameter.get("quality");
        final Paint xferPathPaint = (Paint) parameter.get("xferPathPaint");
        final Paint xferPaint = (Paint) parameter.get("xferPaint");
        final Paint fillPaint = (Paint) parameter.get("fillPaint");
        final Context context = (Context) parameter.get("context");
        final ProgressChangeExecutor executor = (ProgressChangeExecutor) parameter.get("executor");
        final Runnable completion = (Runnable) parameter.get("completion");

        // The chain ends when the index passes the last polygon.
        if (i < polygons.size()) {

            SVGSmartPath polyPath = polyPaths.get(i);

            // Both branches move the path by one margin into the framed area. Only polygons after
            // the first are shrunk by half the spacing, so the first polygon keeps its full
            // outline and the stacked ones sit inside it.
            if (i == 0) {
                polyPath.move(halfBorderMargin, halfBorderMargin);
            } else {
                polyPath.move(halfBorderMargin, halfBorderMargin);
                if (borderSpacing > 0) {
                    // A negative offset shrinks the path inward. Example: a half spacing of 15
                    // pulls every edge in by 15 pixels.
                    polyPath = polyPath.createOffsetPath(-halfBorderSpacing);
                }
            }

            // Rectangles share the common corner radius computed earlier. Other shapes are rounded
            // by the layout roundness directly.
            if (layout.getRoundness() > 0.0f) {
                if (polyPath.isRect(null)) {
                    polyPath = polyPath.createRoundedPathWithRadius(roundRadius);
                } else {
                    polyPath = polyPath.createRoundedPath(layout.getRoundness());
                }
            }

            // Without an outer margin, the path is grown by 1 pixel (2 for Thumbnail). The tile
            // then reaches the image edge, and neighbouring tiles overlap instead of leaving a
            // hairline.
            if (halfBorderMargin <= 0) {

                float offset = savePathOffsetException(quality);

                // Miter joins, square ends and a miter limit of 9999.9 keep corners sharp when the
                // path is grown.
                polyPath = polyPath.createOffsetPath(offset, PathJoinType.Miter, PathEndType.Square, 9999.9f);

            }

            // Slots are matched to polygons by index, so polygon i shows the photo in slot i.
            SlotView slot = SlotManager.sharedInstance().getSlot(i);
            int imageKey = slot.getImageKey();

            // A slot without an image skips all drawing and advances immediately, with no progress
            // update.
            if (imageKey > 0) {

                ImageSet image = ImageManager.sharedInstance().getImage(imageKey);

                // The tile bitmap is sized from the path's bounds after every offset and rounding
                // step above.
                RectF rectF = polyPath.getBoundsF();
                float zoomScale = slot.getZoomScale();

                Image imageViewBitmap = image.createSourceImage(quality, context);
                // The preview size is what the user positioned on screen. The scale below converts
                // source pixels into preview pixels.
                AGSize imageViewImageSize = image.getPreviewSize();

                // Comparing shorter sides gives the source-to-preview factor. Example: a 3000x4000
                // source previewed at 600x800 gives 600 / 3000 = 0.2.
                float imageWidth = Math.min(imageViewBitmap.getWidth(), imageViewBitmap.getHeight());
                float previewingWidth = Math.min(imageViewImageSize.width, imageViewImageSize.height);
                float ratioScale = previewingWidth / imageWidth;
                // With a shadow, the tile is padded by the blur radius on every side so the blur
                // has room. Every later position adds or subtracts this padding.
                int extendStrokeSize = shadowValue > 0 ? shadowRadius : 0;
                int targetImageWidth = (int) rectF.width() + extendStrokeSize * 2;
                int targetImageHeight = (int) rectF.height() + extendStrokeSize * 2;

                // Repeats the padded size for the shadow case. It yields the same numbers as the
                // lines above.
                if (shadowValue > 0.0) {
                    targetImageWidth = (int) rectF.width() + shadowRadius * 2;
                    targetImageHeight = (int) rectF.height() + shadowRadius * 2;
                }

                // createBitmap rejects zero sizes, so a degenerate path still gets a 1x1 tile.
                targetImageWidth = Math.max(1, targetImageWidth);
                targetImageHeight = Math.max(1, targetImageHeight);
                Bitmap tmpBitmap = Bitmap.createBitmap(targetImageWidth, targetImageHeight, Bitmap.Config.ARGB_8888);
                Canvas tmpCanvas = new Canvas(tmpBitmap);

                // Chaining source-to-preview, the user zoom and ratio gives save pixels. Example:
                // 3000 wide * 0.2 * zoom 1.5 * ratio 3 = 2700 pixels.
                float finalZoomScale = ratioScale * zoomScale;
                float macroWidth = imageViewBitmap.getWidth() * finalZoomScale * ratio;
                float macroHeight = imageViewBitmap.getHeight() * finalZoomScale * ratio;

                PointF drawOrigin = slot.getOffset();
                // The slot offset is in view pixels. It is scaled by ratio and shifted by the
                // padding into tile coordinates.
                PointF dstPoint = new PointF(drawOrigin.x * ratio + extendStrokeSize, drawOrigin.y * ratio + extendStrokeSize);
                int itemRight = (int) (dstPoint.x + macroWidth);
                int itemBottom = (int) (dstPoint.y + macroHeight);
                // The destination is enlarged by 3 pixels on each side, so the drawn photo reaches
                // slightly past the computed frame.
                Rect dstRegion = new Rect((int) (dstPoint.x - 3), (int) (dstPoint.y - 3), itemRight + 3, itemBottom + 3);
                float degree = slot.getInnerDegree() + slot.getOuterDegree();

                boolean horizontalFlipped = slot.getHorizontalFlipped();;
                boolean verticalFlipped = slot.getVerticalFlipped();

                // Rotation first, then mirroring about the same centre, as in the collage step.
                Matrix matrix = new Matrix();
                matrix.postRotate(degree, dstRegion.centerX(), dstRegion.centerY());
                matrix.postScale(horizontalFlipped ? -1 : 1, verticalFlipped ? -1 : 1, dstRegion.centerX(), dstRegion.centerY());

                tmpCanvas.save();
                {
                    tmpCanvas.concat(matrix);
                    tmpCanvas.drawBitmap(imageViewBitmap.getBitmap(false), new Rect(0, 0, imageViewBitmap.getWidth(), imageViewBitmap.getHeight()), dstRegion, fillPaint);
                }
                // Releases the source as soon as it has been drawn, before the mask is applied.
                imageViewBitmap.release();
                tmpCanvas.restore();

                // Path 를 통해 그려주기
                Bitmap xferImage = Bitmap.createBitmap(targetImageWidth, targetImageHeight, Bitmap.Config.ARGB_8888);
                // The mask is the slot path moved into tile coordinates (minus the bounds origin,
                // plus the padding) and filled black. Drawing it with DST_IN keeps photo pixels
                // only where the mask is opaque.
                Canvas xferCanvas = new Canvas(xferImage);
                SVGSmartPath newPath = new SVGSmartPath(polyPath);
                newPath.move(-rectF.left + extendStrokeSize, -rectF.top + extendStrokeSize);
                Path androidPath = newPath.createAndroidPath();
                xferCanvas.drawPath(androidPath, xferPathPaint);
                // DST_IN keeps the destination's colour and multiplies its alpha by the mask's
                // alpha, so anti-aliased mask edges become soft tile edges.
                xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                tmpCanvas.drawBitmap(xferImage, 0, 0, xferPaint);
                // Reset so the shared paint carries no transfer mode into the next slot.
                xferPaint.setXfermode(null);
                xferImage.recycle();

                // The shadow is drawn before the tile, so the tile lands on top of it.
                if (shadowValue > 0.0) {

                    // Blurs the masked tile with the shadow radius. Only the tile's alpha shape
                    // matters for where the shadow falls.
                    Bitmap imageBitmap = ImageEngine.createShadowImage(tmpBitmap, shadowRadius);

                    JNICanvas.nativeSetTargetImage(imageBitmap);
                    imageBitmap.recycle();

                    // The shadow sits at the tile's position, shifted by the view-space shadow
                    // offset times ratio. Subtracting the padding aligns the padded bitmap with
                    // the path bounds.
                    float shadowXGap = rectF.left + shadowPosition * ratio - extendStrokeSize;
                    float shadowYGap = rectF.top + shadowPosition * ratio - extendStrokeSize;

                    // Each native target is set, drawn and then cleared before the next one is
                    // set, so the shadow and the tile are two separate draws.
                    JNICanvas.nativeDrawTargetImage((int) shadowXGap, (int) shadowYGap);
                    JNICanvas.nativeClearTargetItem();

                }

                // The tile follows the same set, draw, clear sequence as the shadow, and the Java
                // bitmap is recycled after it is handed over.
                JNICanvas.nativeSetTargetImage(tmpBitmap);
                tmpBitmap.recycle();

                // Drawn at the path bounds minus the padding, so the path inside the tile lands
                // exactly where it was laid out.
                JNICanvas.nativeDrawTargetImage(
                        (int) (rectF.left - extendStrokeSize),
                        (int) (rectF.top - extendStrokeSize));
                JNICanvas.nativeClearTargetItem();

                // Continuation for the next polygon. Scheduling it through the executor lets the
                // progress value be shown before the next tile starts.
                Runnable subRunnable = new Runnable() {
                    public void run() {

                        parameter.put("index", i + 1);
                        processStackSaveImage(parameter);

                    }
                };

                if (executor != null) {
                    // Example: with 4 polygons, finishing index 1 reports 60 / 4 * 2 + 10 = 40,
                    // and the last polygon reports 70.
                    int progress = (int) (60 / (float) polygons.size() * (i + 1) + 10);
                    executor.executeWithCompletion(progress, subRunnable);
                } else {
                    subRunnable.run();
                }

            } else {

                // Empty slots recurse directly, so a run of empty slots produces no progress
                // steps.
                parameter.put("index", i + 1);
                processStackSaveImage(parameter);

            }

        } else {

            // Reached once, after the last polygon.
            completion.run();

        }

    }


    /**
     * Polygon
     */

    private static void getPolygonSaveImage(Layout layout, SaveQuality quality, AGSize viewSize, Context context, ProgressChangeExecutor executor, SaveCallback callback) {

        // Like the stack builder, but spacing is applied to every polygon. Each tile may be
        // rotated by a per-polygon angle, and an optional outside clip path trims both the slot
        // paths and, in completion, the whole image.
        if (executor != null) executor.execute(0);

        final AGSize imageSize = saveImageSizeFor(layout, quality, viewSize);

        final float ratio = (float) imageSize.width / viewSize.width;

        final ArrayList<PointF> points = layout.getPoints();
        final ArrayList<Polygon> polygons = layout.getPolygons();
        // May be null; each entry is a rotation in degrees for the polygon at the same index.
        final ArrayList<Float> degrees = layout.getAngles();

        int saveEdge = 0;
        if (imageSize.width < imageSize.height) saveEdge = imageSize.height;
        else saveEdge = imageSize.width;

        // border margin 값에 따른 여백값
        final int borderMargin = ((int) ((layout.getBorderMargin() * 0.15f) * (float) saveEdge)) * 2;
        // Example: a 1200 edge with margin 0.5 gives borderMargin 180 and halfBorderMargin 90.
        final int halfBorderMargin = borderMargin / 2;
        // Example: spacing 0.3 gives 0.03 * (1200 - 180) = 30 pixels.
        int borderSpacing = (int) ((layout.getBorderSpacing() * 0.1f) * (saveEdge - borderMargin));

        // 그림자를 설정한다.
        float shadow = layout.getShadowStrength();
        final float shadowValue = Layout.getShadowStrength(shadow);
        final float shadowPosition = Layout.getShadowPosition(shadow);
        final int shadowRadius = Layout.getShadowRadius(shadowValue, saveEdge);

        // Shape 외곽 클리핑에서는 spacing 을 적용하지 않는다.
        final int nonSpacingBorderSpacing = layout.getOutsideClipType() == OutsideClippingType.Shape ? 0 : borderSpacing;
        // Spacing is set to zero for the Shape outside clip type, so those slots touch and only
        // the outside clip separates them from the frame.
        final int halfBorderSpacing = nonSpacingBorderSpacing / 2;

        // Points are laid out in the area left after both margins and one spacing. Example: 1200 -
        // 180 - 30 = 990. Each path is then moved by a margin plus half a spacing.
        final int halfMarginImageW = imageSize.width - borderMargin - nonSpacingBorderSpacing;
        final int halfMarginImageH = imageSize.height - borderMargin - nonSpacingBorderSpacing;

        // outside clip path 생성한다.
        SVGSmartPath outerClippingPath = null;
        // The clip path is copied, so fitting and offsetting do not change the layout's own path.
        if (layout.isOutsideClipped()) {
            outerClippingPath = layout.getOutsideClippingPath().copy();
            RectF clippingRect = new RectF(0, 0, imageSize.width, imageSize.height);
            // Fits the clip shape to the full image rectangle before it is inset.
            outerClippingPath.fillInRect(clippingRect);
            int clippingSign = 1;
            // Example: a margin half of 90 plus a spacing of 30 insets the clip by 120 pixels.
            // When both are zero, the clip is instead grown by 1 pixel.
            float offset = halfBorderMargin + nonSpacingBorderSpacing;
            if (offset != 0) {
                outerClippingPath = outerClippingPath.createOffsetPath(-offset, PathJoinType.Miter, PathEndType.Square, 9999.9f);
            } else {
                outerClippingPath = outerClippingPath.createOffsetPath(clippingSign, PathJoinType.Miter, PathEndType.Square, 9999.9f);
            }
        }

        // 아웃라인 모양을 그려낸다.
        ArrayList<SVGSmartPath> polyPaths = new ArrayList<SVGSmartPath>();
        // Here the radius comes from the largest short side among rectangular paths; 0 means none
        // was rectangular.
        int maxWidth = 0;
        for (int i = 0; i < polygons.size(); i++) {
            Polygon poly = polygons.get(i);
            SVGSmartPath polyPath = poly.getSmartPath(points, halfMarginImageW, halfMarginImageH);
            polyPaths.add(polyPath);
            if (polyPath.isRect(null)) {
                RectF boundsF = polyPath.getBoundsF();
                float pathRectWidth = boundsF.width();
                float pathRectHeight = boundsF.height();
                int minWidth = (int) (pathRectWidth > pathRectHeight ? pathRectHeight : pathRectWidth);
                if (minWidth > maxWidth) maxWidth = minWidth;
            }
        }
        float roundness = layout.getRoundness();
        // Example: a largest short side of 330 with roundness 0.2 gives a shared radius of 33.
        final float roundRadius = (float) maxWidth * roundness / 2f;

        final Bitmap saveImage = Bitmap.createBitmap(imageSize.width, imageSize.height - saveSizeHeightException(quality), Bitmap.Config.ARGB_8888);

        final Canvas canvas = new Canvas(saveImage);

        drawBackground(canvas, layout);

        // From here on, all slot drawing goes to the native canvas and the Java bitmap is
        // recycled.
        JNICanvas.nativeSetCanvas(saveImage);
        saveImage.recycle();

        if (executor != null) executor.execute(10);

        final Paint xferPathPaint = new Paint();
        xferPathPaint.setAntiAlias(true);
        xferPathPaint.setStyle(Paint.Style.FILL);
        xferPathPaint.setColor(Color.BLACK);

        final Paint xferPaint = new Paint();
        xferPaint.setAntiAlias(true);
        xferPaint.setStyle(Paint.Style.FILL);
        xferPaint.setColor(Color.BLACK);

        final Paint fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setFilterBitmap(true);


        /**
         * Run code
         */

        final Runnable completion = new Runnable() {
            public void run() {

                if (executor != null) executor.execute(80);

                Bitmap nimitalBitmap = JNICanvas.nativeGetCanvasBitmap();

                JNICanvas.nativeClearCanvas();

                Canvas canvas = new Canvas(nimitalBitmap);
                drawDecoItem(canvas, ratio, layout.getType());

                // The outside clip runs after the deco overlay, so decorations are trimmed to the
                // clip shape as well.
                if (layout.isOutsideClipped()) {
                    // Composite mode is used only for the Shape clip type with no spacing. It
                    // shrinks the guide mask by 1 pixel inside clipOutside.
                    boolean fillMode = layout.getOutsideClipType() == OutsideClippingType.Shape && nonSpacingBorderSpacing <= 0;
                    clipOutside(canvas, layout, imageSize, xferPathPaint, xferPaint, fillMode);
                }

                if (executor != null) executor.execute(100);

                callback.onSaveFinished(nimitalBitmap);

            }
        };

        // The step reads the outer clip path from this map for every polygon.
        HashMap parameter = new HashMap();
        parameter.put("index", 0);
        parameter.put("polygons", polygons);
        parameter.put("polyPaths", polyPaths);
        parameter.put("angles", degrees);
        parameter.put("layout", layout);
        parameter.put("halfBorderMargin", halfBorderMargin);
        parameter.put("halfBorderSpacing", halfBorderSpacing);
        parameter.put("roundRadius", roundRadius);
        parameter.put("shadowRadius", shadowRadius);
        parameter.put("shadowPosition", shadowPosition);
        parameter.put("shadowValue", shadow);
        parameter.put("ratio", ratio);
        parameter.put("quality", quality);
        // Null when the layout is not outside clipped. The step only uses it after checking
        // isOutsideClipped.
        parameter.put("outerClippingPath", outerClippingPath);
        parameter.put("xferPathPaint", xferPathPaint);
        parameter.put("xferPaint", xferPaint);
        parameter.put("fillPaint", fillPaint);
        parameter.put("context", context);
        parameter.put("executor", executor);
        parameter.put("completion", completion);
        processPolygonSaveImage(parameter);

    }

    /**
     * Handles polygon i of a polygon layout. It offsets, insets, rounds, grows and clips the path,
     * then masks the slot photo into a tile. The tile is rotated by the polygon's angle if set and
     * drawn with an optional shadow onto the native canvas, before chaining to i + 1.
     */
    @SuppressWarnings("unchecked")
    private static void processPolygonSaveImage(HashMap parameter) {

        final int i = (Integer) parameter.get("index");
        final ArrayList<Polygon> polygons = (ArrayList<Polygon>) parameter.get("polygons");
        final ArrayList<SVGSmartPath> polyPaths = (ArrayList<SVGSmartPath>) parameter.get("polyPaths");
        final ArrayList<Float> degrees = (ArrayList<Float>) parameter.get("angles");
        final Layout layout = (Layout) parameter.get("layout");
        final int halfBorderMargin = (Integer) parameter.get("halfBorderMargin");
        final int halfBorderSpacing = (Integer) parameter.get("halfBorderSpacing");
        final float roundRadius = (Float) parameter.get("roundRadius");
        final int shadowRadius = (Integer) parameter.get("shadowRadius");
        final float shadowPosition = (Float) parameter.get("shadowPosition");
        final float shadowValue = (Float) parameter.get("shadowValue");
        final float ratio = (Float) parameter.get("ratio");
        final SaveQuality quality = (SaveQuality) parameter.get("quality");
        final SVGSmartPath outerClippingPath = (SVGSmartPath) parameter.get("outerClippingPath");
        final Paint xferPathPaint = (Paint) parameter.get("xferPathPaint");
        final Paint xferPaint = (Paint) parameter.get("xferPaint");
        final Paint fillPaint = (Paint) parameter.get("fillPaint");
        final Context context = (Context) parameter.get("context");
        final ProgressChangeExecutor executor = (ProgressChangeExecutor) parameter.get("executor");
        final Runnable completion = (Runnable) parameter.get("completion");

        if (i < polygons.size()) {

            // The path is taken from the list built at setup, and the move below changes it in
            // place.
            SVGSmartPath polyPath = polyPaths.get(i);

            // Example: 90 + 15 = 105 pixels shifts the path from the inner area into image
            // coordinates.
            polyPath.move(halfBorderMargin + halfBorderSpacing, halfBorderMargin + halfBorderSpacing);

            // Only the inset result is kept, so the path shrinks by half a spacing on every side.
            if (halfBorderSpacing > 0) {
                polyPath = polyPath.createOffsetPath(-halfBorderSpacing);
            }

            // Rounding is skipped for the Shape outside clip type. Otherwise rectangles use the
            // shared radius and other shapes the layout roundness.
            if (layout.getRoundness() > 0.0f && layout.getOutsideClipType() != OutsideClippingType.Shape) {
                if (polyPath.isRect(null)) {
                    polyPath = polyPath.createRoundedPathWithRadius(roundRadius);
                } else {
                    polyPath = polyPath.createRoundedPath(layout.getRoundness());
                }
                // Rounded curves are flattened into line segments before the offset and clip
                // operations below.
                polyPath.flatten(false);
            }

            // With no spacing, the path is grown by 1 pixel (2 for Thumbnail) so neighbouring
            // tiles overlap.
            if (halfBorderSpacing <= 0) {

                float offset = savePathOffsetException(quality);

                polyPath = polyPath.createOffsetPath(offset, PathJoinType.Miter, PathEndType.Square, 9999.9f);
            }

            // Intersecting with the inset outside clip keeps every tile inside the clip shape
            // before any photo is drawn.
            if (layout.isOutsideClipped()) {
                polyPath = polyPath.createClippedPath(outerClippingPath);
            }

            // Slot i supplies the photo for polygon i.
            SlotView slot = SlotManager.sharedInstance().getSlot(i);
            int imageKey = slot.getImageKey();

            if (imageKey > 0) {

                ImageSet image = ImageManager.sharedInstance().getImage(imageKey);

                RectF rectF = polyPath.getBoundsF();
                float zoomScale = slot.getZoomScale();

                Image imageViewBitmap = image.createSourceImage(quality, context);
                AGSize imageViewImageSize = image.getPreviewSize();

                float imageWidth = Math.min(imageViewBitmap.getWidth(), imageViewBitmap.getHeight());
                float previewingWidth = Math.min(imageViewImageSize.width, imageViewImageSize.height);
                float ratioScale = previewingWidth / imageWidth;
                int extendStrokeSize = shadowValue > 0 ? shadowRadius : 0;
                int targetImageWidth = (int) rectF.width() + extendStrokeSize * 2;
                int targetImageHeight = (int) rectF.height() + extendStrokeSize * 2;

                if (shadowValue > 0.0) {
                    targetImageWidth = (int) rectF.width() + shadowRadius * 2;
                    targetImageHeight = (int) rectF.height() + shadowRadius * 2;
                }

                targetImageWidth = Math.max(1, targetImageWidth);
                targetImageHeight = Math.max(1, targetImageHeight);
                Bitmap tmpBitmap = Bitmap.createBitmap(targetImageWidth, targetImageHeight, Bitmap.Config.ARGB_8888);
                Canvas tmpCanvas = new Canvas(tmpBitmap);

                float finalZoomScale = ratioScale * zoomScale;
                float macroWidth = imageViewBitmap.getWidth() * finalZoomScale * ratio;
                float macroHeight = imageViewBitmap.getHeight() * finalZoomScale * ratio;

                PointF drawOrigin = slot.getOffset();
                PointF dstPoint = new PointF(drawOrigin.x * ratio + extendStrokeSize, drawOrigin.y * ratio + extendStrokeSize);
                int itemRight = (int) (dstPoint.x + macroWidth);
                int itemBottom = (int) (dstPoint.y + macroHeight);
                // The destination is enlarged by 2 pixels on each side here, so the photo slightly
                // overshoots the frame.
                Rect dstRegion = new Rect((int) (dstPoint.x - 2), (int) (dstPoint.y - 2), itemRight + 2, itemBottom + 2);
                float degree = slot.getInnerDegree() + slot.getOuterDegree();

                boolean horizontalFlipped = slot.getHorizontalFlipped();;
                boolean verticalFlipped = slot.getVerticalFlipped();

                Matrix matrix = new Matrix();
                matrix.postRotate(degree, dstRegion.centerX(), dstRegion.centerY());
                matrix.postScale(horizontalFlipped ? -1 : 1, verticalFlipped ? -1 : 1, dstRegion.centerX(), dstRegion.centerY());

                tmpCanvas.save();
                {
                    tmpCanvas.concat(matrix);
                    tmpCanvas.drawBitmap(imageViewBitmap.getBitmap(false), new Rect(0, 0, imageViewBitmap.getWidth(), imageViewBitmap.getHeight()), dstRegion, fillPaint);
                }
                tmpCanvas.restore();
                imageViewBitmap.release();

                // Path 를 통해 그려주기
                Bitmap xferImage = Bitmap.createBitmap(targetImageWidth, targetImageHeight, Bitmap.Config.ARGB_8888);
                Canvas xferCanvas = new Canvas(xferImage);
                SVGSmartPath newPath = new SVGSmartPath(polyPath);
                newPath.move(-rectF.left + extendStrokeSize, -rectF.top + extendStrokeSize);
                Path androidPath = newPath.createAndroidPath();
                xferCanvas.drawPath(androidPath, xferPathPaint);
                xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                tmpCanvas.drawBitmap(xferImage, 0, 0, xferPaint);
                xferPaint.setXfermode(null);
                xferImage.recycle();

                // 회전된 이미지를 정리한다.
                float rotationOffsetX = 0;
                float rotationOffsetY = 0;
                int index = i;
                // A non-zero angle rotates the already masked tile. The rotated bitmap can be
                // larger, and half of its growth is stored so the tile stays centred on the same
                // spot.
                if (degrees != null && degrees.get(index) != 0.0f) {
                    Bitmap rotatedBitmap = ImageEngine.rotate(tmpBitmap, degrees.get(index));
                    // Example: if rotation turns a 400x300 tile into 500x500, the offsets become
                    // 50 and 100.
                    rotationOffsetX = ((float) rotatedBitmap.getWidth() - (float) targetImageWidth) / 2.0f;
                    rotationOffsetY = ((float) rotatedBitmap.getHeight() - (float) targetImageHeight) / 2.0f;
                    tmpBitmap.recycle();
                    // The unrotated tile is recycled and replaced, so later steps, including the
                    // shadow, use the rotated one.
                    tmpBitmap = rotatedBitmap;
                }


                // The shadow is cut from the rotated tile, so it follows the rotated outline.
                if (shadowValue > 0.0) {

                    Bitmap imageBitmap = ImageEngine.createShadowImage(tmpBitmap, shadowRadius);

                    JNICanvas.nativeSetTargetImage(imageBitmap);
                    imageBitmap.recycle();

                    // Subtracting the rotation offset recentres the larger rotated tile, and the
                    // view-space shift times ratio places the shadow.
                    float shadowXGap = rectF.left - rotationOffsetX + shadowPosition * ratio - extendStrokeSize;
                    float shadowYGap = rectF.top - rotationOffsetY + shadowPosition * ratio - extendStrokeSize;

                    // Rounding up here, rather than truncating, keeps the shadow on the same pixel
                    // grid as the tile drawn below.
                    JNICanvas.nativeDrawTargetImage((int) Math.ceil(shadowXGap), (int) Math.ceil(shadowYGap));
                    JNICanvas.nativeClearTargetItem();

                }

                JNICanvas.nativeSetTargetImage(tmpBitmap);
                tmpBitmap.recycle();

                // Subtracts both the padding and the rotation offset, so the centre of the rotated
                // tile matches the centre of the unrotated path bounds.
                JNICanvas.nativeDrawTargetImage(
                        (int) Math.ceil(rectF.left - extendStrokeSize - rotationOffsetX),
                        (int) Math.ceil(rectF.top - extendStrokeSize - rotationOffsetY));
                JNICanvas.nativeClearTargetItem();

                Runnable subRunnable = new Runnable() {
                    public void run() {

                        parameter.put("index", i + 1);
                        processPolygonSaveImage(parameter);

                    }
                };

                if (executor != null) {
                    // Example: with 5 polygons, finishing index 2 reports 60 / 5 * 3 + 10 = 46.
                    int progress = (int) (60 / (float) polygons.size() * (i + 1) + 10);
                    executor.executeWithCompletion(progress, subRunnable);
                } else {
                    subRunnable.run();
                }

            } else {

                // An empty slot advances without drawing or reporting progress.
                parameter.put("index", i + 1);
                processPolygonSaveImage(parameter);

            }

        } else {

            // Reached once, after the last polygon.
            completion.run();

        }

    }


    /**
     * Curve
     */

    private static void getCurveSaveImage(Layout layout, SaveQuality quality, AGSize viewSize, Context context, ProgressChangeExecutor executor, SaveCallback callback) {

        // The curve builder rounds each polygon with a per-polygon list of rounding point indices,
        // then insets or grows it. It draws masked, optionally shadowed tiles the same way as the
        // stack builder, without rotation or an outside clip.
        if (executor != null) executor.execute(0);

        final AGSize imageSize = saveImageSizeFor(layout, quality, viewSize);

        final float ratio = (float) imageSize.width / viewSize.width;

        final ArrayList<PointF> points = layout.getPoints();
        final ArrayList<Polygon> polygons = layout.getPolygons();
        // One list of point indices per polygon, passed to the curve rounding call in the step.
        final ArrayList<ArrayList<Integer>> roundingPoint = layout.getRoundingPoint();

        int saveEdge = 0;
        if (imageSize.width < imageSize.height) saveEdge = imageSize.height;
        else saveEdge = imageSize.width;

        // border margin 값에 따른 여백값
        int borderMargin = ((int) ((layout.getBorderMargin() * 0.15f) * (float) saveEdge)) * 2;
        // Example: a 1200 edge with margin 0.5 gives borderMargin 180 and a half of 90.
        int halfBorderMargin = borderMargin / 2;
        // Spacing uses the same share as the other builders. Example: 0.3 gives 30, with a half of
        // 15.
        int borderSpacing = (int) ((layout.getBorderSpacing() * 0.1f) * (saveEdge - borderMargin));
        int halfBorderSpacing = borderSpacing / 2;

        // 그림자를 설정한다.
        float shadow = layout.getShadowStrength();
        final float shadowValue = Layout.getShadowStrength(shadow);
        final float shadowPosition = Layout.getShadowPosition(shadow);
        final int shadowRadius = Layout.getShadowRadius(shadowValue, saveEdge);

        // The area left after both margins. The spacing is subtracted again when the paths are
        // built.
        final int halfMarginImageW = imageSize.width - borderMargin;
        final int halfMarginImageH = imageSize.height - borderMargin;

        ArrayList<SVGSmartPath> polyPaths = new ArrayList<SVGSmartPath>();
        for (int i = 0; i < polygons.size(); i++) {
            Polygon poly = polygons.get(i);
            // Points are laid out in the area minus one spacing. Example: 1020 - 30 = 990.
            SVGSmartPath polyPath = poly.getSmartPath(points, halfMarginImageW - borderSpacing, halfMarginImageH - borderSpacing);
            polyPaths.add(polyPath);
        }

        final Bitmap saveImage = Bitmap.createBitmap(imageSize.width, imageSize.height - saveSizeHeightException(quality), Bitmap.Config.ARGB_8888);

        final Canvas canvas = new Canvas(saveImage);

        drawBackground(canvas, layout);

        // From here on, drawing goes through the native canvas and the Java bitmap is recycled.
        JNICanvas.nativeSetCanvas(saveImage);
        saveImage.recycle();

        if (executor != null) executor.execute(10);

        final Paint xferPathPaint = new Paint();
        xferPathPaint.setAntiAlias(true);
        xferPathPaint.setStyle(Paint.Style.FILL);
        xferPathPaint.setColor(Color.BLACK);

        final Paint xferPaint = new Paint();
        xferPaint.setAntiAlias(true);
        xferPaint.setStyle(Paint.Style.FILL);
        xferPaint.setColor(Color.BLACK);

        final Paint fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setFilterBitmap(true);


        /**
         * Run code
         */

        final Runnable completion = new Runnable() {
            public void run() {

                if (executor != null) executor.execute(80);

                Bitmap nimitalBitmap = JNICanvas.nativeGetCanvasBitmap();

                JNICanvas.nativeClearCanvas();

                Canvas canvas = new Canvas(nimitalBitmap);
                drawDecoItem(canvas, ratio, layout.getType());

                if (executor != null) executor.execute(100);

                callback.onSaveFinished(nimitalBitmap);

            }
        };

        HashMap parameter = new HashMap();
        parameter.put("index", 0);
        parameter.put("polygons", polygons);
        parameter.put("polyPaths", polyPaths);
        // Read by index in the step, so it must have one entry per polygon.
        parameter.put("roundingPoint", roundingPoint);
        parameter.put("layout", layout);
        parameter.put("halfBorderMargin", halfBorderMargin);
        parameter.put("halfBorderSpacing", halfBorderSpacing);
        parameter.put("shadowRadius", shadowRadius);
        parameter.put("shadowPosition", shadowPosition);
        parameter.put("shadowValue", shadow);
        parameter.put("ratio", ratio);
        parameter.put("quality", quality);
        parameter.put("xferPathPaint", xferPathPaint);
        parameter.put("xferPaint", xferPaint);
        parameter.put("fillPaint", fillPaint);
        parameter.put("context", context);
        parameter.put("executor", executor);
        parameter.put("completion", completion);
        processCurveSaveImage(parameter);

    }

    /**
     * Handles polygon i of a curve layout. The order matters: it rounds with that polygon's
     * rounding points, flattens, moves into place, and then either shrinks by half a spacing or
     * grows by the anti-gap offset, before masking and drawing the tile and chaining to i + 1.
     */
    @SuppressWarnings("unchecked")
    private static void processCurveSaveImage(HashMap parameter) {

        final int i = (Integer) parameter.get("index");
        final ArrayList<Polygon> polygons = (ArrayList<Polygon>) parameter.get("polygons");
        final ArrayList<SVGSmartPath> polyPaths = (ArrayList<SVGSmartPath>) parameter.get("polyPaths");
        final ArrayList<ArrayList<Integer>> roundingPoint = (ArrayList<ArrayList<Integer>>) parameter.get("roundingPoint");
        final Layout layout = (Layout) parameter.get("layout");
        final int halfBorderMargin = (Integer) parameter.get("halfBorderMargin");
        final int halfBorderSpacing = (Integer) parameter.get("halfBorderSpacing");
        final int shadowRadius = (Integer) parameter.get("shadowRadius");
        final float shadowPosition = (Float) parameter.get("shadowPosition");
        final float shadowValue = (Float) parameter.get("shadowValue");
        final float ratio = (Float) parameter.get("ratio");
        final SaveQuality quality = (SaveQuality) parameter.get("quality");
        final Paint xferPathPaint = (Paint) parameter.get("xferPathPaint");
        final Paint xferPaint = (Paint) parameter.get("xferPaint");
        final Paint fillPaint = (Paint) parameter.get("fillPaint");
        final Context context = (Context) parameter.get("context");
        final ProgressChangeExecutor executor = (ProgressChangeExecutor) parameter.get("executor");
        final Runnable completion = (Runnable) parameter.get("completion");

        if (i < polygons.size()) {

            SVGSmartPath polyPath = polyPaths.get(i);
            ArrayList<Integer> rounding = roundingPoint.get(i);
            // Rounding runs on every polygon, with the layout roundness and this polygon's
            // rounding indices, before any move or offset.
            polyPath = polyPath.createRoundedPathForCurve(layout.getRoundness(), rounding);
            // Flattens the rounded curve into line segments before the offset step.
            polyPath.flatten(false);
            // Example: 90 + 15 = 105 pixels moves the path into image coordinates.
            polyPath.move(halfBorderMargin + halfBorderSpacing, halfBorderMargin + halfBorderSpacing);

            // With spacing, the path shrinks by half a spacing. Without it, the path grows by 1
            // pixel, or 2 for Thumbnail, so neighbouring tiles overlap.
            if (halfBorderSpacing > 0) {
                polyPath = polyPath.createOffsetPath(-halfBorderSpacing);
            } else {

                float offset = savePathOffsetException(quality);

                polyPath = polyPath.createOffsetPath(offset, PathJoinType.Miter, PathEndType.Square, 9999.9f);

            }

            // Slot i provides the photo for polygon i.
            SlotView slot = SlotManager.sharedInstance().getSlot(i);
            int imageKey = slot.getImageKey();

            if (imageKey > 0) {

                ImageSet image = ImageManager.sharedInstance().getImage(imageKey);

                RectF rectF = polyPath.getBoundsF();
                float zoomScale = slot.getZoomScale();

                Image imageViewBitmap = image.createSourceImage(quality, context);
                AGSize imageViewImageSize = image.getPreviewSize();

                float imageWidth = Math.min(imageViewBitmap.getWidth(), imageViewBitmap.getHeight());
                float previewingWidth = Math.min(imageViewImageSize.width, imageViewImageSize.height);
                float ratioScale = previewingWidth / imageWidth;
                int extendStrokeSize = shadowValue > 0 ? shadowRadius : 0;
                int targetImageWidth = (int) rectF.width() + extendStrokeSize * 2;
                int targetImageHeight = (int) rectF.height() + extendStrokeSize * 2;

                if (shadowValue > 0.0) {
                    targetImageWidth = (int) rectF.width() + shadowRadius * 2;
                    targetImageHeight = (int) rectF.height() + shadowRadius * 2;
                }

                targetImageWidth = Math.max(1, targetImageWidth);
                targetImageHeight = Math.max(1, targetImageHeight);
                Bitmap tmpBitmap = Bitmap.createBitmap(targetImageWidth, targetImageHeight, Bitmap.Config.ARGB_8888);
                Canvas tmpCanvas = new Canvas(tmpBitmap);

                float finalZoomScale = ratioScale * zoomScale;
                float macroWidth = imageViewBitmap.getWidth() * finalZoomScale * ratio;
                float macroHeight = imageViewBitmap.getHeight() * finalZoomScale * ratio;

                PointF drawOrigin = slot.getOffset();
                PointF dstPoint = new PointF(drawOrigin.x * ratio + extendStrokeSize, drawOrigin.y * ratio + extendStrokeSize);
                int itemRight = (int) (dstPoint.x + macroWidth);
                int itemBottom = (int) (dstPoint.y + macroHeight);
                // This builder does not enlarge the destination, so the photo is drawn exactly at
                // the scaled offset and size.
                Rect dstRegion = new Rect((int) dstPoint.x, (int) dstPoint.y, itemRight, itemBottom);
                float degree = slot.getInnerDegree() + slot.getOuterDegree();

                boolean horizontalFlipped = slot.getHorizontalFlipped();;
                boolean verticalFlipped = slot.getVerticalFlipped();

                Matrix matrix = new Matrix();
                matrix.postRotate(degree, dstRegion.centerX(), dstRegion.centerY());
                matrix.postScale(horizontalFlipped ? -1 : 1, verticalFlipped ? -1 : 1, dstRegion.centerX(), dstRegion.centerY());

                tmpCanvas.save();
                {
                    tmpCanvas.concat(matrix);
                    tmpCanvas.drawBitmap(imageViewBitmap.getBitmap(false), new Rect(0, 0, imageViewBitmap.getWidth(), imageViewBitmap.getHeight()), dstRegion, fillPaint);
                }
                tmpCanvas.restore();
                imageViewBitmap.release();

                // Path 를 통해 그려주기
                Bitmap xferImage = Bitmap.createBitmap(targetImageWidth, targetImageHeight, Bitmap.Config.ARGB_8888);
                Canvas xferCanvas = new Canvas(xferImage);
                SVGSmartPath newPath = new SVGSmartPath(polyPath);
                newPath.move(-rectF.left + extendStrokeSize, -rectF.top + extendStrokeSize);
                Path androidPath = newPath.createAndroidPath();
                xferCanvas.drawPath(androidPath, xferPathPaint);
                xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                tmpCanvas.drawBitmap(xferImage, 0, 0, xferPaint);
                xferPaint.setXfermode(null);
                xferImage.recycle();

                if (shadowValue > 0.0) {

                    Bitmap imageBitmap = ImageEngine.createShadowImage(tmpBitmap, shadowRadius);

                    JNICanvas.nativeSetTargetImage(imageBitmap);
                    imageBitmap.recycle();

                    // The shadow is placed at the path bounds plus the scaled view-space shift,
                    // with the padding removed.
                    float shadowXGap = rectF.left + shadowPosition * ratio - extendStrokeSize;
                    float shadowYGap = rectF.top + shadowPosition * ratio - extendStrokeSize;

                    JNICanvas.nativeDrawTargetImage((int) shadowXGap, (int) shadowYGap);
                    JNICanvas.nativeClearTargetItem();

                }

                JNICanvas.nativeSetTargetImage(tmpBitmap);
                tmpBitmap.recycle();

                // Drawn at the path bounds minus the padding, with the coordinates truncated
                // rather than rounded.
                JNICanvas.nativeDrawTargetImage(
                        (int) (rectF.left - extendStrokeSize),
                        (int) (rectF.top - extendStrokeSize));
                JNICanvas.nativeClearTargetItem();

                Runnable subRunnable = new Runnable() {
                    public void run() {

                        parameter.put("index", i + 1);
                        processCurveSaveImage(parameter);

                    }
                };

                if (executor != null) {
                    // Example: with 3 polygons, finishing index 0 reports 30.
                    int progress = (int) (60 / (float) polygons.size() * (i + 1) + 10);
                    executor.executeWithCompletion(progress, subRunnable);
                } else {
                    subRunnable.run();
                }

            } else {

                parameter.put("index", i + 1);
                processCurveSaveImage(parameter);

            }

        } else {

            completion.run();

        }

    }


    /**
     * Stitch
     */

    private static void getStitchSaveImage(Layout layout, SaveQuality quality, AGSize viewSize, Context context, ProgressChangeExecutor executor, SaveCallback callback) {

        // The stitch builder stacks every filled slot vertically at the full inner width, each
        // with its own photo aspect. The output height is the sum of those heights plus the
        // margins and spacing, so it differs from the size computed by saveImageSizeFor.
        if (executor != null) executor.execute(0);

        final AGSize imageSize = saveImageSizeFor(layout, quality, viewSize);

        // The save width over the view width; the height comes from the stacking below.
        final float ratio = (float) imageSize.width / viewSize.width;

        // Margins and shadow here are sized from the width only.
        int saveEdge = imageSize.width;

        // border margin 값에 따른 여백값
        final int halfBorderMargin = (int) (layout.getBorderMargin() * (float) saveEdge * 0.15f);
        // Unlike the other builders, the margin is not doubled. Example: a 707 width with margin
        // 0.5 gives 53, and spacing 0.3 gives 0.03 * 707 = 21.
        final int halfBorderSpacing = (int) (layout.getBorderSpacing() * (float) saveEdge * 0.1f);

        // 그림자를 설정한다.
        float shadow = layout.getShadowStrength();
        final float shadowValue = Layout.getShadowStrength(shadow);
        final float shadowPosition = Layout.getShadowPosition(shadow);
        final int shadowRadius = Layout.getShadowRadius(shadowValue, saveEdge);

        // Example: 707 - 106 - 42 = 559 pixels of photo width per slot.
        final int halfMarginImageW = imageSize.width - halfBorderMargin * 2 - halfBorderSpacing * 2;

        float roundness = layout.getRoundness();
        // Running bottom edge of the stack. It starts at one margin from the top.
        int itemYPosition = (halfBorderMargin);
        int maxWidth = 0;
        ArrayList<SVGSmartPath> polyPaths = new ArrayList<SVGSmartPath>();
        ArrayList<Integer> slotIndices = new ArrayList<Integer>();
        int slotCount = SlotManager.sharedInstance().getSlotCount();
        // Walks every slot and skips empty ones, so paths and the slot indices list grow together.
        for (int i = 0; i < slotCount; i++) {
            SlotView slot = SlotManager.sharedInstance().getSlot(i);
            if (slot.getImageKey() != 0) {
                PictureInfo pictureInfo = ImageManager.sharedInstance().getImage(slot.getImageKey()).getSourceInfo();
                // The original size is taken after orientation, so rotated camera photos keep
                // their upright aspect.
                AGSize originalSize = pictureInfo.getOriginalSize(context, pictureInfo.orientation);
                // Example: a 4000x3000 photo at a 559 width gets 559 / 4000 * 3000 = 419.25 pixels
                // of height.
                float widthRatio = (float) halfMarginImageW / (float) originalSize.width;
                float imageViewHeight = widthRatio * (float) originalSize.height;
                // Each item starts one spacing below the previous bottom. Example: the first item
                // spans 74 to 493.25, and the next starts at 493 + 21 = 514.
                float itemTop = itemYPosition + halfBorderSpacing;
                float itemBottom = itemTop + imageViewHeight;
                RectF rectF = new RectF(
                        halfBorderMargin + halfBorderSpacing,
                        itemTop,
                        halfBorderMargin + halfBorderSpacing + halfMarginImageW,
                        itemBottom);
                SVGSmartPath polyPath = new SVGSmartPath(rectF);
                polyPaths.add(polyPath);
                // Records which slot produced each path, because empty slots leave no path and
                // indices would otherwise drift.
                slotIndices.add(i);
                // Each item's shorter side is tracked, and the largest one sets the shared corner
                // radius.
                int minWidth = (int) (rectF.width() > rectF.height() ? rectF.height() : rectF.width());
                if (minWidth > maxWidth) maxWidth = minWidth;
                // Truncating the bottom moves the next item up by up to one pixel, so items can
                // overlap slightly.
                itemYPosition = (int) itemBottom;
            }
        }

        // Example: a largest short side of 419 with roundness 0.2 gives a radius of 41.9.
        final float roundRadius = (float) maxWidth * roundness / 2f;

        // The final height is the last bottom plus one spacing and one margin. Example: 493 + 21 +
        // 53 = 567 for a single photo.
        int totalYPosition = itemYPosition + halfBorderSpacing + halfBorderMargin;

        // The bitmap uses the stacked height, not imageSize.height, minus one row for Thumbnail.
        final Bitmap saveImage = Bitmap.createBitmap(imageSize.width, totalYPosition - saveSizeHeightException(quality), Bitmap.Config.ARGB_8888);

        final Canvas canvas = new Canvas(saveImage);

        drawBackground(canvas, layout);

        JNICanvas.nativeSetCanvas(saveImage);
        saveImage.recycle();

        if (executor != null) executor.execute(10);

        final Paint xferPathPaint = new Paint();
        xferPathPaint.setAntiAlias(true);
        xferPathPaint.setStyle(Paint.Style.FILL);
        xferPathPaint.setColor(Color.BLACK);

        final Paint xferPaint = new Paint();
        xferPaint.setAntiAlias(true);
        xferPaint.setStyle(Paint.Style.FILL);
        xferPaint.setColor(Color.BLACK);

        final Paint fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setFilterBitmap(true);


        /**
         * Run code
         */

        final Runnable completion = new Runnable() {
            public void run() {

                if (executor != null) executor.execute(80);

                Bitmap nimitalBitmap = JNICanvas.nativeGetCanvasBitmap();

                JNICanvas.nativeClearCanvas();

                Canvas canvas = new Canvas(nimitalBitmap);
                drawDecoItem(canvas, ratio, layout.getType());

                if (executor != null) executor.execute(100);

                callback.onSaveFinished(nimitalBitmap);

            }
        };

        HashMap parameter = new HashMap();
        parameter.put("index", 0);
        parameter.put("polyPaths", polyPaths);
        parameter.put("slotIndices", slotIndices);
        parameter.put("layout", layout);
        parameter.put("roundRadius", roundRadius);
        // Stored under "borderSpacing" but holds the spacing value computed above. The step reads
        // it back under the same key.
        parameter.put("borderSpacing", halfBorderSpacing);
        parameter.put("shadowRadius", shadowRadius);
        parameter.put("shadowPosition", shadowPosition);
        parameter.put("shadowValue", shadow);
        parameter.put("ratio", ratio);
        parameter.put("quality", quality);
        parameter.put("xferPathPaint", xferPathPaint);
        parameter.put("xferPaint", xferPaint);
        parameter.put("fillPaint", fillPaint);
        parameter.put("executor", executor);
        parameter.put("context", context);
        parameter.put("completion", completion);
        processStitchSaveImage(parameter);

    }

    /**
     * Handles stitched item i. It rounds the rectangle if needed, looks up the slot through the
     * slot indices list, masks the photo into a tile, draws an optional shadow and the tile onto
     * the native canvas, and chains to i + 1.
     */
    @SuppressWarnings("unchecked")
    private static void processStitchSaveImage(HashMap parameter) {

        final int i = (Integer) parameter.get("index");
        final ArrayList<SVGSmartPath> polyPaths = (ArrayList<SVGSmartPath>) parameter.get("polyPaths");
        final Layout layout = (Layout) parameter.get("layout");
        final float roundRadius = (Float) parameter.get("roundRadius");
        final int halfBorderSpacing = (Integer) parameter.get("borderSpacing");
        final int shadowRadius = (Integer) parameter.get("shadowRadius");
        final float shadowPosition = (Float) parameter.get("shadowPosition");
        final float shadowValue = (Float) parameter.get("shadowValue");
        final float ratio = (Float) parameter.get("ratio");
        final SaveQuality quality = (SaveQuality) parameter.get("quality");
        final Paint xferPathPaint = (Paint) parameter.get("xferPathPaint");
        final Paint xferPaint = (Paint) parameter.get("xferPaint");
        final Paint fillPaint = (Paint) parameter.get("fillPaint");
        final ProgressChangeExecutor executor = (ProgressChangeExecutor) parameter.get("executor");
        final Context context = (Context) parameter.get("context");
        final Runnable completion = (Runnable) parameter.get("completion");

        // The chain walks the built paths, not all slots, so empty slots never reach this step.
        if (i < polyPaths.size()) {

            SVGSmartPath polyPath = polyPaths.get(i);

            // Every stitch path starts as a rectangle, so with roundness above zero the shared
            // radius is used in practice.
            if (layout.getRoundness() > 0.0f) {
                if (polyPath.isRect(null)) {
                    polyPath = polyPath.createRoundedPathWithRadius(roundRadius);
                } else {
                    polyPath = polyPath.createRoundedPath(layout.getRoundness());
                }
                polyPath.flatten(false);
            }

            // Maps the path index back to its slot index through the list built at setup.
            SlotView slot = SlotManager.sharedInstance().getSlot(((ArrayList<Integer>) parameter.get("slotIndices")).get(i));
            int imageKey = slot.getImageKey();

            if (imageKey > 0) {

                ImageSet image = ImageManager.sharedInstance().getImage(imageKey);

                Image imageViewBitmap = image.createSourceImage(quality, context);
                AGSize imageViewImageSize = image.getPreviewSize();

                float imageWidth = Math.min(imageViewBitmap.getWidth(), imageViewBitmap.getHeight());
                float previewingWidth = Math.min(imageViewImageSize.width, imageViewImageSize.height);
                float ratioScale = previewingWidth / imageWidth;

                RectF rectF = polyPath.getBoundsF();
                float zoomScale = slot.getZoomScale();
                // With no spacing, the photo is enlarged by 0.5 %, so it overdraws the tile edge
                // slightly.
                if (halfBorderSpacing <= 0) {
                    zoomScale = zoomScale * 1.005f;
                }

                int extendStrokeSize = shadowValue > 0 ? shadowRadius : 0;
                int targetImageWidth = (int) rectF.width() + extendStrokeSize * 2;
                int targetImageHeight = (int) rectF.height() + extendStrokeSize * 2;

                if (shadowValue > 0.0) {
                    targetImageWidth = (int) rectF.width() + shadowRadius * 2;
                    targetImageHeight = (int) rectF.height() + shadowRadius * 2;
                }

                targetImageWidth = Math.max(1, targetImageWidth);
                targetImageHeight = Math.max(1, targetImageHeight);
                Bitmap tmpBitmap = Bitmap.createBitmap(targetImageWidth, targetImageHeight, Bitmap.Config.ARGB_8888);
                Canvas tmpCanvas = new Canvas(tmpBitmap);

                float finalZoomScale = ratioScale * zoomScale;
                float macroWidth = imageViewBitmap.getWidth() * finalZoomScale * ratio;
                float macroHeight = imageViewBitmap.getHeight() * finalZoomScale * ratio;

                PointF drawOrigin = slot.getOffset();
                PointF dstPoint = new PointF(drawOrigin.x * ratio + extendStrokeSize, drawOrigin.y * ratio + extendStrokeSize);
                int itemRight = (int) (dstPoint.x + macroWidth);
                int itemBottom = (int) (dstPoint.y + macroHeight);
                // The destination is not enlarged here, and any overshoot comes from the 0.5 %
                // zoom above.
                Rect dstRegion = new Rect((int) dstPoint.x, (int) dstPoint.y, itemRight, itemBottom);
                float degree = slot.getInnerDegree() + slot.getOuterDegree();

                boolean horizontalFlipped = slot.getHorizontalFlipped();;
                boolean verticalFlipped = slot.getVerticalFlipped();

                Matrix matrix = new Matrix();
                matrix.postRotate(degree, dstRegion.centerX(), dstRegion.centerY());
                matrix.postScale(horizontalFlipped ? -1 : 1, verticalFlipped ? -1 : 1, dstRegion.centerX(), dstRegion.centerY());

                tmpCanvas.save();
                {
                    tmpCanvas.concat(matrix);
                    tmpCanvas.drawBitmap(imageViewBitmap.getBitmap(false), new Rect(0, 0, imageViewBitmap.getWidth(), imageViewBitmap.getHeight()), dstRegion, fillPaint);
                }
                tmpCanvas.restore();
                imageViewBitmap.release();

                // Path 를 통해 그려주기
                Bitmap xferImage = Bitmap.createBitmap(targetImageWidth, targetImageHeight, Bitmap.Config.ARGB_8888);
                Canvas xferCanvas = new Canvas(xferImage);
                SVGSmartPath newPath = new SVGSmartPath(polyPath);
                newPath.move(-rectF.left + extendStrokeSize, -rectF.top + extendStrokeSize);
                Path androidPath = newPath.createAndroidPath();
                xferCanvas.drawPath(androidPath, xferPathPaint);
                xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                tmpCanvas.drawBitmap(xferImage, 0, 0, xferPaint);
                xferPaint.setXfermode(null);
                xferImage.recycle();

                if (shadowValue > 0.0) {

                    Bitmap imageBitmap = ImageEngine.createShadowImage(tmpBitmap, shadowRadius);

                    JNICanvas.nativeSetTargetImage(imageBitmap);
                    imageBitmap.recycle();

                    float shadowXGap = rectF.left + shadowPosition * ratio - extendStrokeSize;
                    float shadowYGap = rectF.top + shadowPosition * ratio - extendStrokeSize;

                    JNICanvas.nativeDrawTargetImage((int) shadowXGap, (int) shadowYGap);
                    JNICanvas.nativeClearTargetItem();

                }

                JNICanvas.nativeSetTargetImage(tmpBitmap);
                tmpBitmap.recycle();

                JNICanvas.nativeDrawTargetImage(
                        (int) (rectF.left - extendStrokeSize),
                        (int) (rectF.top - extendStrokeSize));
                JNICanvas.nativeClearTargetItem();

                Runnable subRunnable = new Runnable() {
                    public void run() {

                        parameter.put("index", i + 1);
                        processStitchSaveImage(parameter);

                    }
                };

                if (executor != null) {
                    // Example: with 4 stitched items, finishing index 3 reports 70.
                    int progress = (int) (60 / (float) polyPaths.size() * (i + 1) + 10);
                    executor.executeWithCompletion(progress, subRunnable);
                } else {
                    subRunnable.run();
                }

            } else {

                parameter.put("index", i + 1);
                processStitchSaveImage(parameter);

            }

        } else {

            completion.run();

        }
    }


    /**
     * Shape
     */

    private static void getShapeSaveImage(Layout layout, SaveQuality quality, AGSize viewSize, Context context,
                                          ProgressChangeExecutor executor, SaveCallback callback) {

        // The shape builder has one slot clipped to a shape outline and, when the layout is not
        // single-slot, a second slot that fills the framed area minus that outline. The slots are
        // drawn from the highest index down, so the outline slot is drawn last, on top.
        if (executor != null) executor.execute(0);

        final AGSize imageSize = saveImageSizeFor(layout, quality, viewSize);

        final float ratio = (float) imageSize.width / viewSize.width;
        // Unlike most builders, this uses the shorter side of the image.
        int saveEdge = imageSize.width < imageSize.height ? imageSize.width : imageSize.height;

        // border margin 값에 따른 여백값
        final int halfBorderMargin = ((int) ((layout.getBorderMargin() * 0.15f) * (float) saveEdge)) * 2;

        // 그림자를 설정한다.
        float shadow = layout.getShadowStrength();
        // The blur radius is sized from the shorter side as well.
        final float shadowValue = Layout.getShadowStrength(shadow);
        final float shadowPosition = Layout.getShadowPosition(shadow);
        final int shadowRadius = Layout.getShadowRadius(shadowValue, saveEdge);

        // The variable named halfBorderMargin already holds both margins. Example: a 1200 square
        // with margin 0.5 gives 180, a 1020 framed area, and a 90-pixel offset for its top-left
        // corner.
        final int halfMarginImageW = imageSize.width - halfBorderMargin;
        final int halfMarginImageH = imageSize.height - halfBorderMargin;

        // Thumbnail again drops one row.
        final Bitmap saveImage = Bitmap.createBitmap(imageSize.width, imageSize.height - saveSizeHeightException(quality), Bitmap.Config.ARGB_8888);

        final Canvas canvas = new Canvas(saveImage);

        // The outline is scaled to the shorter framed side, so it stays undistorted in any aspect.
        int mostRectSize = halfMarginImageW > halfMarginImageH ? halfMarginImageH : halfMarginImageW;

        final Paint xferPathPaint = new Paint();
        xferPathPaint.setAntiAlias(true);
        xferPathPaint.setStyle(Paint.Style.FILL);
        xferPathPaint.setColor(Color.BLACK);

        // A 2.5-pixel stroke is added to the second slot's mask. It widens that mask by 1.25
        // pixels around the hole, so the shape drawn on top leaves no seam.
        final Paint xferPathStrokePaint = new Paint();
        xferPathStrokePaint.setAntiAlias(true);
        xferPathStrokePaint.setStyle(Paint.Style.STROKE);
        xferPathStrokePaint.setColor(Color.BLACK);
        xferPathStrokePaint.setStrokeWidth(2.5f);

        final Paint xferPaint = new Paint();
        xferPaint.setAntiAlias(true);
        xferPaint.setStyle(Paint.Style.FILL);
        xferPaint.setColor(Color.BLACK);
        // This paint keeps DST_IN for the whole save, since it is used only for masking.
        // clipOutside sets and clears the mode on it, and the completion call comes after every
        // slot.
        xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        final Paint fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setFilterBitmap(true);

        // The background goes on before the bitmap is handed to the native canvas and recycled.
        drawBackground(canvas, layout);

        JNICanvas.nativeSetCanvas(saveImage);
        saveImage.recycle();

        if (executor != null) executor.execute(10);

        // outside clip path 생성한다.
        SVGSmartPath outerClippingPath = null;
        // The outside clip is fitted to the framed area, not the full image, and it is not inset.
        if (layout.isOutsideClipped()) {
            outerClippingPath = layout.getOutsideClippingPath().copy();
            // The framed area starts half of the combined margin in from each edge.
            outerClippingPath.fillInRect(new RectF(halfBorderMargin / 2, halfBorderMargin / 2, halfBorderMargin / 2 + halfMarginImageW, halfBorderMargin / 2 + halfMarginImageH));
        }

        // Shape 슬롯 path 들을 생성한다.
        ArrayList<SVGSmartPath> shapePaths = new ArrayList<SVGSmartPath>();

        // The shape rectangle is in units of one square side. Scaling by the shorter framed side
        // turns it into pixels before it is placed.
        SVGSmartPath outlinePath = layout.getShapePath();
        RectF outlineRect = layout.getShapeRect();
        float scaledOutlineWidth = (float)mostRectSize;
        float outlineLeft = (float)halfBorderMargin / 2.0f;
        float outlineTop = (float)halfBorderMargin / 2.0f;

        // Center puts the square in the middle of the framed area. TopLeft leaves it at the framed
        // origin. Any other arrangement moves it to the right edge while keeping the top.
        if (layout.getShapeArrangeType() == ShapeArrangeType.Center) {
            outlineLeft += (float) (halfMarginImageW - mostRectSize) / 2.0f;
            outlineTop += (float) (halfMarginImageH - mostRectSize) / 2.0f;
        } else if (layout.getShapeArrangeType() == ShapeArrangeType.TopLeft) {

        } else {
            // Example: a 1020x800 framed area with an 800 square pushes the outline 220 pixels
            // right.
            outlineLeft += halfMarginImageW - mostRectSize;
        }

        // Outline 을 세팅한다.
        outlineLeft = (float) Math.floor(outlineLeft);
        // Both corners are floored so the outline starts on a whole pixel.
        outlineTop = (float) Math.floor(outlineTop);
        // Example: a shape rect of (0.1, 0.1, 0.9, 0.9) with an 800 square at (90, 90) gives 170
        // to 810 on both axes.
        RectF scaledOutlineRect = new RectF(
                outlineLeft + outlineRect.left * scaledOutlineWidth,
                outlineTop + outlineRect.top * scaledOutlineWidth,
                outlineLeft + outlineRect.right * scaledOutlineWidth,
                outlineTop + outlineRect.bottom * scaledOutlineWidth);
        // Fits the outline path into the scaled rectangle.
        outlinePath.fillInRect(scaledOutlineRect);
        // Intersecting with the outside clip keeps the outline slot inside the clip shape.
        if (layout.isOutsideClipped()) outlinePath = outlinePath.createClippedPath(outerClippingPath, PathClipType.Intersection, PathFillRule.NonZero, PathFillRule.NonZero);
        shapePaths.add(outlinePath);

        // Multi-slot shape layouts get a second path: the framed rectangle, trimmed by the outside
        // clip, minus the outline. Slot 1 therefore surrounds slot 0.
        if (!layout.getIsSingleSlot()) {
            RectF clip = new RectF(halfBorderMargin / 2, halfBorderMargin / 2, halfBorderMargin / 2 + halfMarginImageW, halfBorderMargin / 2 + halfMarginImageH);
            SVGSmartPath inviewPath = new SVGSmartPath(clip);
            if (layout.isOutsideClipped()) inviewPath = inviewPath.createClippedPath(outerClippingPath, PathClipType.Intersection, PathFillRule.NonZero, PathFillRule.NonZero);
            // The Difference clip cuts the outline out of the surrounding area, so the two slot
            // paths do not overlap except for the stroke added to the mask.
            SVGSmartPath inviewWithoutOutlinePath = inviewPath.createClippedPath(outlinePath, PathClipType.Difference, PathFillRule.NonZero, PathFillRule.NonZero);
            shapePaths.add(inviewWithoutOutlinePath);
        }


        /**
         * Run code
         */

        final Runnable completion = new Runnable() {
            public void run() {

                if (executor != null) executor.execute(80);

                Bitmap nimitalBitmap = JNICanvas.nativeGetCanvasBitmap();

                JNICanvas.nativeClearCanvas();

                Canvas canvas = new Canvas(nimitalBitmap);
                drawDecoItem(canvas, ratio, layout.getType());

                if (layout.isOutsideClipped()) {
                    // Composite mode applies only with the Shape clip type and no margin, and it
                    // shrinks the guide mask by 1 pixel.
                    boolean fillComposite = layout.getOutsideClipType() == OutsideClippingType.Shape && halfBorderMargin <= 0;
                    clipOutside(canvas, layout, imageSize, xferPathPaint, xferPaint, fillComposite);
                }

                if (executor != null) executor.execute(100);

                callback.onSaveFinished(nimitalBitmap);

            }
        };

        HashMap parameter = new HashMap();
        // Starts at the last slot and counts down. Slot 1 (the surround) is drawn first and slot 0
        // (the outline) over it. The path list holds one path, or two when the layout is not
        // single-slot.
        parameter.put("index", layout.getNumberOfSlots() - 1);
        parameter.put("slotPaths", shapePaths);
        parameter.put("layout", layout);
        parameter.put("shadowRadius", shadowRadius);
        parameter.put("shadowPosition", shadowPosition);
        parameter.put("shadowValue", shadow);
        parameter.put("ratio", ratio);
        parameter.put("quality", quality);
        parameter.put("outerClippingPath", outerClippingPath);
        parameter.put("xferPathStrokePaint", xferPathStrokePaint);
        parameter.put("xferPathPaint", xferPathPaint);
        parameter.put("xferPaint", xferPaint);
        parameter.put("fillPaint", fillPaint);
        parameter.put("context", context);
        parameter.put("executor", executor);
        parameter.put("completion", completion);
        processShapeSaveImage(parameter);

    }

    /**
     * Handles shape slot i, counting down. It masks the slot photo by its path, with an extra
     * stroke on slot 1's mask, and draws an optional shadow and the tile onto the native canvas.
     * It then chains to i - 1, and runs completion when i drops below zero.
     */
    @SuppressWarnings("unchecked")
    private static void processShapeSaveImage(HashMap parameter) {

        final int i = (Integer) parameter.get("index");
        final ArrayList<SVGSmartPath> slotPaths = (ArrayList<SVGSmartPath>) parameter.get("slotPaths");
        final Layout layout = (Layout) parameter.get("layout");
        final int shadowRadius = (Integer) parameter.get("shadowRadius");
        final float shadowPosition = (Float) parameter.get("shadowPosition");
        final float shadowValue = (Float) parameter.get("shadowValue");
        final float ratio = (Float) parameter.get("ratio");
        final SaveQuality quality = (SaveQuality) parameter.get("quality");
        final Paint xferPathStrokePaint = (Paint) parameter.get("xferPathStrokePaint");
        final Paint xferPathPaint = (Paint) parameter.get("xferPathPaint");
        final Paint xferPaint = (Paint) parameter.get("xferPaint");
        final Paint fillPaint = (Paint) parameter.get("fillPaint");
        final Context context = (Context) parameter.get("context");
        final ProgressChangeExecutor executor = (ProgressChangeExecutor) parameter.get("executor");
        final Runnable completion = (Runnable) parameter.get("completion");

        // The chain ends below zero, so completion runs after slot 0.
        if (i >= 0) {

            SlotView slot = SlotManager.sharedInstance().getSlot(i);
            int imageKey = slot.getImageKey();
            if (imageKey > 0) {

                // The path is looked up only when the slot has an image.
                SVGSmartPath slotPath = slotPaths.get(i);
                ImageSet image = ImageManager.sharedInstance().getImage(imageKey);

                Image imageViewBitmap = image.createSourceImage(quality, context);
                AGSize imageViewImageSize = image.getPreviewSize();

                float imageWidth = Math.min(imageViewBitmap.getWidth(), imageViewBitmap.getHeight());
                float previewingWidth = Math.min(imageViewImageSize.width, imageViewImageSize.height);
                float ratioScale = previewingWidth / imageWidth;

                float zoomScale = slot.getZoomScale();
                // The outline slot's photo is enlarged by 0.5 %, so it overdraws its mask edge
                // slightly.
                if (i == 0) zoomScale *= 1.005f;

                RectF rectF = slotPath.getBoundsF();
                int extendStrokeSize = shadowValue > 0 ? shadowRadius : 0;
                int targetImageWidth = (int) rectF.width() + extendStrokeSize * 2;
                int targetImageHeight = (int) rectF.height() + extendStrokeSize * 2;

                // Sets the padding again to the shadow radius, the same value as above.
                if (shadowValue > 0.0) {
                    extendStrokeSize = shadowRadius;
                    targetImageWidth = (int) rectF.width() + extendStrokeSize * 2;
                    targetImageHeight = (int) rectF.height() + extendStrokeSize * 2;
                }

                targetImageWidth = Math.max(1, targetImageWidth);
                targetImageHeight = Math.max(1, targetImageHeight);
                Bitmap tmpBitmap = Bitmap.createBitmap(targetImageWidth, targetImageHeight, Bitmap.Config.ARGB_8888);
                Canvas tmpCanvas = new Canvas(tmpBitmap);

                float finalZoomScale = ratioScale * zoomScale;

                PointF drawOrigin = slot.getOffset();
                // The scaled offset is floored to whole pixels before the destination is built,
                // unlike the other builders, which truncate later.
                PointF dstPoint = new PointF((float) Math.floor(drawOrigin.x * ratio + extendStrokeSize), (float) Math.floor(drawOrigin.y * ratio + extendStrokeSize));
                float macroWidth = imageViewBitmap.getWidth() * finalZoomScale * ratio;
                float macroHeight = imageViewBitmap.getHeight() * finalZoomScale * ratio;
                int itemRight = (int) (dstPoint.x + macroWidth);
                int itemBottom = (int) (dstPoint.y + macroHeight);
                Rect dstRegion = new Rect((int) dstPoint.x, (int) dstPoint.y, itemRight, itemBottom);
                float degree = slot.getInnerDegree() + slot.getOuterDegree();
                boolean horizontalFlipped = slot.getHorizontalFlipped();;
                boolean verticalFlipped = slot.getVerticalFlipped();
                Matrix matrix = new Matrix();
                matrix.postRotate(degree, dstRegion.centerX(), dstRegion.centerY());
                matrix.postScale(horizontalFlipped ? -1 : 1, verticalFlipped ? -1 : 1, dstRegion.centerX(), dstRegion.centerY());

                tmpCanvas.save();
                {
                    tmpCanvas.concat(matrix);
                    tmpCanvas.drawBitmap(imageViewBitmap.getBitmap(false), new Rect(0, 0, imageViewBitmap.getWidth(), imageViewBitmap.getHeight()), dstRegion, fillPaint);
                }
                imageViewBitmap.release();
                tmpCanvas.restore();

                // Path 를 통해 그려주기
                Bitmap xferImage = Bitmap.createBitmap(targetImageWidth, targetImageHeight, Bitmap.Config.ARGB_8888);
                Canvas xferCanvas = new Canvas(xferImage);
                SVGSmartPath newPath = new SVGSmartPath(slotPath);
                newPath.move(-rectF.left + extendStrokeSize, -rectF.top + extendStrokeSize);

                Path androidPathForPath = newPath.createAndroidPath();
                xferCanvas.drawPath(androidPathForPath, xferPathPaint);
                // Only the surround slot adds the stroke. It grows that mask around the hole edge,
                // and slot 0 drawn afterwards covers the overlap.
                if (i == 1) {
                    Path androidPath = newPath.createAndroidPath();
                    xferCanvas.drawPath(androidPath, xferPathStrokePaint);
                }
                // The paint already carries DST_IN from setup, so no mode is set or reset around
                // this draw.
                tmpCanvas.drawBitmap(xferImage, 0, 0, xferPaint);
                xferImage.recycle();

                if (shadowValue > 0.0) {

                    Bitmap imageBitmap = ImageEngine.createShadowImage(tmpBitmap, shadowRadius);

                    JNICanvas.nativeSetTargetImage(imageBitmap);
                    imageBitmap.recycle();

                    float shadowXGap = rectF.left + shadowPosition * ratio - extendStrokeSize;
                    float shadowYGap = rectF.top + shadowPosition * ratio - extendStrokeSize;

                    // Rounds up, matching the tile position below, so the shadow and the tile
                    // share a pixel grid.
                    JNICanvas.nativeDrawTargetImage((int) Math.ceil(shadowXGap), (int) Math.ceil(shadowYGap));
                    JNICanvas.nativeClearTargetItem();

                }

                JNICanvas.nativeSetTargetImage(tmpBitmap);
                tmpBitmap.recycle();

                JNICanvas.nativeDrawTargetImage((int) Math.ceil(rectF.left - extendStrokeSize), (int) Math.ceil(rectF.top - extendStrokeSize));
                JNICanvas.nativeClearTargetItem();

                Runnable subRunnable = new Runnable() {
                    public void run() {

                        parameter.put("index", i - 1);
                        processShapeSaveImage(parameter);

                    }
                };

                if (executor != null) {
                    // Counting down, progress uses the number of slots done. Example: with two
                    // slots, slot 1 reports 40 and slot 0 reports 70.
                    int progress = (int) (60 / (float) layout.getNumberOfSlots() * (layout.getNumberOfSlots() - i) + 10);
                    executor.executeWithCompletion(progress, subRunnable);
                } else {
                    subRunnable.run();
                }

            } else {

                // An empty slot moves to i - 1 without drawing or reporting progress.
                parameter.put("index", i - 1);
                processShapeSaveImage(parameter);

            }

        } else {

            completion.run();

        }

    }


    /**
     * Circle
     */

    private static void getCircleSaveImage(Layout layout, SaveQuality quality, AGSize viewSize, Context context, ProgressChangeExecutor executor, SaveCallback callback) {

        // The circle builder splits the framed area into three slots: a centred circle, and the
        // left and right halves with the circle cut out. The outer corners of the halves can be
        // rounded, each filled slot is drawn as a masked tile, and the slots are then chained by
        // index.
        if (executor != null) executor.execute(0);

        final AGSize imageSize = saveImageSizeFor(layout, quality, viewSize);

        final float ratio = (float) imageSize.width / viewSize.width;

        // Margins and shadow are sized from the longer side.
        int saveEdge = 0;
        if (imageSize.width < imageSize.height) saveEdge = imageSize.height;
        else saveEdge = imageSize.width;

        // border margin 값에 따른 여백값
        float borderMargin = (int) ((layout.getBorderMargin() * 0.15f) * (float) saveEdge);
        // Here borderMargin is a single margin. Example: a 1200 edge with margin 0.5 gives 90,
        // with a half of 45.
        float halfBorderMargin = borderMargin / 2.0f;
        // Example: spacing 0.3 gives 0.03 * (1200 - 90) = 33.3, truncated to 33, with a half of
        // 16.5.
        float borderSpacing = (int) ((layout.getBorderSpacing() * 0.1f) * (saveEdge - borderMargin));
        float halfBorderSpacing = borderSpacing / 2.0f;

        // 그림자를 설정한다.
        float shadow = layout.getShadowStrength();
        final float shadowValue = Layout.getShadowStrength(shadow);
        final float shadowPosition = Layout.getShadowPosition(shadow);
        final int shadowRadius = Layout.getShadowRadius(shadowValue, saveEdge);

        // Example: 1200 - 90 - 33 = 1077 pixels of framed width.
        final float halfMarginImageW = imageSize.width - borderMargin - borderSpacing;
        final float halfMarginImageH = imageSize.height - borderMargin - borderSpacing;

        final Bitmap saveImage = Bitmap.createBitmap(imageSize.width, imageSize.height - saveSizeHeightException(quality), Bitmap.Config.ARGB_8888);

        final Canvas canvas = new Canvas(saveImage);

        final Paint xferPathPaint = new Paint();
        xferPathPaint.setAntiAlias(true);
        xferPathPaint.setStyle(Paint.Style.FILL);
        xferPathPaint.setColor(Color.BLACK);

        final Paint xferPaint = new Paint();
        xferPaint.setAntiAlias(true);
        xferPaint.setStyle(Paint.Style.FILL);
        xferPaint.setColor(Color.BLACK);

        final Paint fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setFilterBitmap(true);

        drawBackground(canvas, layout);

        JNICanvas.nativeSetCanvas(saveImage);
        saveImage.recycle();

        if (executor != null) executor.execute(10);

        // 아웃 라인을 둥근 정도를 적용해서 Path 를 생성한다.
        float mostRectSize = halfMarginImageW > halfMarginImageH ? halfMarginImageH : halfMarginImageW;
        // The corner radius for the two halves is a quarter of the shorter framed side times the
        // roundness. Example: 1077 / 4 * 0.4 = 107.7.
        float roundRadius = mostRectSize / 4.0f * layout.getRoundness();
        // The circle spans 60 % of the shorter side. Example: 0.6 * 1077 = 646.2, truncated to
        // 646.
        int circleSize = (int) (0.6f * mostRectSize);
        // Centres the circle in the framed area. Example: (1077 - 646) / 2 = 215.5, truncated to
        // 215.
        int circleLeft = (int) ((halfMarginImageW - circleSize) / 2f);
        int circleTop = (int) ((halfMarginImageH - circleSize) / 2f);
        RectF rectF = new RectF(circleLeft, circleTop, circleLeft + circleSize, circleTop + circleSize);
        SVGSmartPath originPath = new SVGSmartPath(rectF);
        int radian = circleSize / 2;
        // A corner radius of half the side turns the square into a circle.
        SVGSmartPath roundedPath = originPath.createRoundedPathWithRadius(radian);
        roundedPath.flatten(false);

        // 왼쪽 반을 잘라낸다.
        SVGSmartPath leftPath = new SVGSmartPath(new RectF(0, 0, halfMarginImageW / 2, halfMarginImageH));
        // Only corners 2 and 3 of the left rectangle are rounded, and only when the roundness is
        // above zero.
        if (roundRadius > 0.0f) {
            leftPath = leftPath.createRoundedPathWithRadius(roundRadius, new int[] {2, 3});
            leftPath.flatten(false);
        }
        // Even-odd Difference removes the circle from the left half, leaving a notch where the
        // circle overlaps.
        leftPath = leftPath.createClippedPath(roundedPath, PathClipType.Difference, PathFillRule.EvenOdd, PathFillRule.EvenOdd);

        // The right half starts at the framed midpoint and is rounded on corners 0 and 1 instead.
        SVGSmartPath rightPath = new SVGSmartPath(new RectF(halfMarginImageW / 2, 0, halfMarginImageW, halfMarginImageH));
        if (roundRadius > 0.0f) {
            rightPath = rightPath.createRoundedPathWithRadius(roundRadius, new int[] {0, 1});
            rightPath.flatten(false);
        }
        rightPath = rightPath.createClippedPath(roundedPath, PathClipType.Difference, PathFillRule.EvenOdd, PathFillRule.EvenOdd);

        // Slot 0 is the circle, slot 1 the left half, slot 2 the right half. The step indexes this
        // array by slot number.
        SVGSmartPath[] polyPaths = {roundedPath, leftPath, rightPath};

        /**
         * Run code
         */

        final Runnable completion = new Runnable() {
            public void run() {

                if (executor != null) executor.execute(80);

                Bitmap nimitalBitmap = JNICanvas.nativeGetCanvasBitmap();

                JNICanvas.nativeClearCanvas();

                Canvas canvas = new Canvas(nimitalBitmap);
                drawDecoItem(canvas, ratio, layout.getType());

                if (executor != null) executor.execute(100);

                callback.onSaveFinished(nimitalBitmap);

            }
        };

        HashMap parameter = new HashMap();
        parameter.put("index", 0);
        parameter.put("slotPaths", polyPaths);
        parameter.put("layout", layout);
        // Stored as Float objects, which the step casts back to float.
        parameter.put("halfBorderMargin", halfBorderMargin);
        parameter.put("halfBorderSpacing", halfBorderSpacing);
        parameter.put("shadowRadius", shadowRadius);
        parameter.put("shadowPosition", shadowPosition);
        parameter.put("shadowValue", shadow);
        parameter.put("ratio", ratio);
        // The full spacing is passed so the step can decide between shrinking and growing.
        parameter.put("borderSpacing", borderSpacing);
        parameter.put("quality", quality);
        parameter.put("xferPathPaint", xferPathPaint);
        parameter.put("xferPaint", xferPaint);
        parameter.put("fillPaint", fillPaint);
        parameter.put("context", context);
        parameter.put("executor", executor);
        parameter.put("completion", completion);
        processCircleSaveImage(parameter);

    }

    /**
     * Handles circle slot i. A filled slot's path is moved into image coordinates and then shrunk
     * by half a spacing or grown by the anti-gap offset. The photo is masked into a tile and drawn
     * with an optional shadow onto the native canvas, before chaining to i + 1.
     */
    @SuppressWarnings("unchecked")
    private static void processCircleSaveImage(HashMap parameter) {

        final int i = (Integer) parameter.get("index");
        final SVGSmartPath[] slotPaths = (SVGSmartPath[]) parameter.get("slotPaths");
        final Layout layout = (Layout) parameter.get("layout");
        final float halfBorderMargin = (Float) parameter.get("halfBorderMargin");
        final float halfBorderSpacing = (Float) parameter.get("halfBorderSpacing");
        final int shadowRadius = (Integer) parameter.get("shadowRadius");
        final float shadowPosition = (Float) parameter.get("shadowPosition");
        final float shadowValue = (Float) parameter.get("shadowValue");
        final float ratio = (Float) parameter.get("ratio");
        final float constantBorderSpacing = (Float) parameter.get("borderSpacing");
        final SaveQuality quality = (SaveQuality) parameter.get("quality");
        final Paint xferPathPaint = (Paint) parameter.get("xferPathPaint");
        final Paint xferPaint = (Paint) parameter.get("xferPaint");
        final Paint fillPaint = (Paint) parameter.get("fillPaint");
        final Context context = (Context) parameter.get("context");
        final ProgressChangeExecutor executor = (ProgressChangeExecutor) parameter.get("executor");
        final Runnable completion = (Runnable) parameter.get("completion");

        // Walks the layout's slot count while reading the three-element path array by the same
        // index.
        if (i < layout.getNumberOfSlots()) {

            SlotView slot = SlotManager.sharedInstance().getSlot(i);
            int imageKey = slot.getImageKey();
            // The path is moved and offset only for filled slots, so an empty slot's path is left
            // untouched.
            if (imageKey > 0) {

                SVGSmartPath polyPath = slotPaths[i];
                // Example: 45 + 16.5 = 61.5 pixels moves the path from framed coordinates into
                // image coordinates. The move changes the stored path in place.
                polyPath.move(halfBorderMargin + halfBorderSpacing, halfBorderMargin + halfBorderSpacing);

                // Shrinks by half a spacing when there is any spacing. Otherwise it grows by 1
                // pixel, or 2 for Thumbnail, so the three slots overlap without gaps.
                if (constantBorderSpacing > 0.0f) {
                    polyPath = polyPath.createOffsetPath(-halfBorderSpacing);
                } else {
                    float offset = savePathOffsetException(quality);
                    polyPath = polyPath.createOffsetPath(offset, PathJoinType.Miter, PathEndType.Square, 9999.9f);
                }

                ImageSet image = ImageManager.sharedInstance().getImage(imageKey);

                Image imageViewBitmap = image.createSourceImage(quality, context);
                AGSize imageViewImageSize = image.getPreviewSize();

                float imageWidth = Math.min(imageViewBitmap.getWidth(), imageViewBitmap.getHeight());
                float previewingWidth = Math.min(imageViewImageSize.width, imageViewImageSize.height);
                float ratioScale = previewingWidth / imageWidth;

                RectF rectF = polyPath.getBoundsF();
                float zoomScale = slot.getZoomScale();

                int extendStrokeSize = shadowValue > 0 ? shadowRadius : 0;
                int targetImageWidth = (int) rectF.width() + extendStrokeSize * 2;
                int targetImageHeight = (int) rectF.height() + extendStrokeSize * 2;

                if (shadowValue > 0.0) {
                    extendStrokeSize = shadowRadius;
                    targetImageWidth = (int) rectF.width() + extendStrokeSize * 2;
                    targetImageHeight = (int) rectF.height() + extendStrokeSize * 2;
                }

                targetImageWidth = Math.max(1, targetImageWidth);
                targetImageHeight = Math.max(1, targetImageHeight);
                Bitmap tmpBitmap = Bitmap.createBitmap(targetImageWidth, targetImageHeight, Bitmap.Config.ARGB_8888);
                Canvas tmpCanvas = new Canvas(tmpBitmap);

                float finalZoomScale = ratioScale * zoomScale;
                float macroWidth = imageViewBitmap.getWidth() * finalZoomScale * ratio;
                float macroHeight = imageViewBitmap.getHeight() * finalZoomScale * ratio;

                PointF drawOrigin = slot.getOffset();
                // The scaled offset is not rounded here; the destination rectangle truncates it.
                PointF dstPoint = new PointF((drawOrigin.x * ratio + extendStrokeSize), (drawOrigin.y * ratio + extendStrokeSize));
                int itemRight = (int) (dstPoint.x + macroWidth);
                int itemBottom = (int) (dstPoint.y + macroHeight);
                Rect dstRegion = new Rect((int) dstPoint.x, (int) dstPoint.y, itemRight, itemBottom);
                float degree = slot.getInnerDegree() + slot.getOuterDegree();

                boolean horizontalFlipped = slot.getHorizontalFlipped();;
                boolean verticalFlipped = slot.getVerticalFlipped();

                Matrix matrix = new Matrix();
                matrix.postRotate(degree, dstRegion.centerX(), dstRegion.centerY());
                matrix.postScale(horizontalFlipped ? -1 : 1, verticalFlipped ? -1 : 1, dstRegion.centerX(), dstRegion.centerY());

                tmpCanvas.save();
                {
                    tmpCanvas.concat(matrix);
                    tmpCanvas.drawBitmap(imageViewBitmap.getBitmap(false), new Rect(0, 0, imageViewBitmap.getWidth(), imageViewBitmap.getHeight()), dstRegion, fillPaint);
                }
                imageViewBitmap.release();
                tmpCanvas.restore();

                // Path 를 통해 그려주기
                Bitmap xferImage = Bitmap.createBitmap(targetImageWidth, targetImageHeight, Bitmap.Config.ARGB_8888);
                Canvas xferCanvas = new Canvas(xferImage);
                SVGSmartPath newPath = new SVGSmartPath(polyPath);
                newPath.move(-rectF.left + extendStrokeSize, -rectF.top + extendStrokeSize);
                Path androidPath = newPath.createAndroidPath();
                xferCanvas.drawPath(androidPath, xferPathPaint);
                xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                tmpCanvas.drawBitmap(xferImage, 0, 0, xferPaint);
                xferPaint.setXfermode(null);
                xferImage.recycle();

                if (shadowValue > 0.0) {

                    Bitmap imageBitmap = ImageEngine.createShadowImage(tmpBitmap, shadowRadius);

                    JNICanvas.nativeSetTargetImage(imageBitmap);
                    imageBitmap.recycle();

                    float shadowXGap = rectF.left + shadowPosition * ratio - extendStrokeSize;
                    float shadowYGap = rectF.top + shadowPosition * ratio - extendStrokeSize;

                    JNICanvas.nativeDrawTargetImage((int) shadowXGap, (int) shadowYGap);
                    JNICanvas.nativeClearTargetItem();

                }

                JNICanvas.nativeSetTargetImage(tmpBitmap);
                tmpBitmap.recycle();

                JNICanvas.nativeDrawTargetImage((int) (rectF.left - extendStrokeSize), (int) (rectF.top - extendStrokeSize));
                JNICanvas.nativeClearTargetItem();

                Runnable subRunnable = new Runnable() {
                    public void run() {

                        parameter.put("index", i + 1);
                        processCircleSaveImage(parameter);

                    }
                };

                if (executor != null) {
                    // Example: with three slots, finishing slot 1 reports 50.
                    int progress = (int) (60 / (float) layout.getNumberOfSlots() * (i + 1) + 10);
                    executor.executeWithCompletion(progress, subRunnable);
                } else {
                    subRunnable.run();
                }

            } else {

                parameter.put("index", i + 1);
                processCircleSaveImage(parameter);

            }

        } else {

            completion.run();

        }

    }


    /**
     * Magazine
     */

    private static void getMagazineSaveImage(Layout layout, SaveQuality quality, AGSize viewSize, Context context, ProgressChangeExecutor executor, SaveCallback callback) {


        // The magazine builder walks layout elements in order. Slot elements draw a masked photo,
        // shape elements a filled shape in their background colour, and image elements a resized
        // bitmap, each at its frame scaled from unit space to pixels and drawn onto the native
        // canvas.
        if (executor != null) executor.execute(0);

        final AGSize imageSize = saveImageSizeFor(layout, quality, viewSize);

        final float ratio = (float) imageSize.width / viewSize.width;

        // Frames are scaled by the full height, even though Thumbnail bitmaps are one row shorter.
        int width = imageSize.width;
        int height = imageSize.height;

        Paint xferPathPaint = new Paint();
        xferPathPaint.setAntiAlias(true);
        xferPathPaint.setStyle(Paint.Style.FILL);
        xferPathPaint.setColor(Color.BLACK);

        final Paint xferPaint = new Paint();
        xferPaint.setAntiAlias(true);
        xferPaint.setStyle(Paint.Style.FILL);
        xferPaint.setColor(Color.BLACK);

        Paint fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setFilterBitmap(true);

        // The background is painted first and the bitmap then moves to the native canvas.
        final Bitmap saveImage = Bitmap.createBitmap(imageSize.width, imageSize.height - saveSizeHeightException(quality), Bitmap.Config.ARGB_8888);

        final Canvas canvas = new Canvas(saveImage);

        drawBackground(canvas, layout);

        JNICanvas.nativeSetCanvas(saveImage);
        saveImage.recycle();

        if (executor != null) executor.execute(10);

        // Elements are drawn in list order, so later elements cover earlier ones.
        final ArrayList<MagazineElement> elements = layout.getMagazineElements();


        /**
         * Run code
         */

        final Runnable completion = new Runnable() {
            public void run() {

                if (executor != null) executor.execute(80);

                Bitmap nimitalBitmap = JNICanvas.nativeGetCanvasBitmap();

                JNICanvas.nativeClearCanvas();

                Canvas canvas = new Canvas(nimitalBitmap);
                drawDecoItem(canvas, ratio, layout.getType());

                if (executor != null) executor.execute(100);

                callback.onSaveFinished(nimitalBitmap);

            }
        };

        HashMap parameter = new HashMap();
        parameter.put("index", 0);
        // Counts slot elements reached, including empty ones, to drive progress.
        parameter.put("slotCount", 0);
        parameter.put("elements", elements);
        parameter.put("layout", layout);
        parameter.put("width", width);
        parameter.put("height", height);
        parameter.put("ratio", ratio);
        parameter.put("quality", quality);
        parameter.put("xferPathPaint", xferPathPaint);
        parameter.put("xferPaint", xferPaint);
        parameter.put("fillPaint", fillPaint);
        parameter.put("context", context);
        parameter.put("executor", executor);
        parameter.put("completion", completion);
        processMagazineSaveImage(parameter);

    }

    @SuppressWarnings("unchecked")
    private static void processMagazineSaveImage(HashMap parameter) {

        // Not final, because shape, image and empty-slot elements advance it in place before
        // re-entering.
        int i = (Integer) parameter.get("index");
        final ArrayList<MagazineElement> elements = (ArrayList<MagazineElement>) parameter.get("elements");
        final Layout layout = (Layout) parameter.get("layout");
        final int width = (Integer) parameter.get("width");
        final int height = (Integer) parameter.get("height");
        final float ratio = (float) parameter.get("ratio");
        final SaveQuality quality = (SaveQuality) parameter.get("quality");
        final Paint xferPathPaint = (Paint) parameter.get("xferPathPaint");
        final Paint xferPaint = (Paint) parameter.get("xferPaint");
        final Paint fillPaint = (Paint) parameter.get("fillPaint");
        final Context context = (Context) parameter.get("context");
        ProgressChangeExecutor executor = (ProgressChangeExecutor) parameter.get("executor");
        final Runnable completion = (Runnable) parameter.get("completion");

        // The chain ends after the last element.
        if (i < elements.size()) {

            MagazineElement element = elements.get(i);

            if (element.getType() == MagazineElement.Type.Slot) {

                // The count rises before the image check, so an empty slot still moves later
                // progress values forward.
                int slotCount = (Integer) parameter.get("slotCount") + 1;

                parameter.put("slotCount", slotCount);

                RectF frame = element.getFrame();
                // Frames are fractions of the image. Example: (0.1, 0.2, 0.6, 0.7) on 1200x900
                // gives 120, 180, 720, 630.
                RectF posCorrectedFrame = new RectF(frame.left * width, frame.top * height, frame.right * width, frame.bottom * height);

                // 사방으로 1px 확장한다.
                if (element.useSavePXCorrection())
                    posCorrectedFrame = new RectF(posCorrectedFrame.left - 1, posCorrectedFrame.top - 1, posCorrectedFrame.right + 1, posCorrectedFrame.bottom + 1);

                // With the element's save correction, the frame grows by 1 pixel on every side
                // before the path is built from it.
                SVGSmartPath polyPath = element.pathWithFrame(context, posCorrectedFrame);

                // The element names its slot number, so slots need not appear in index order.
                int slotNumber = element.getSlotNumber();
                SlotView slot = SlotManager.sharedInstance().getSlot(slotNumber);

                int imageKey = slot.getImageKey();
                // An empty slot advances without drawing or reporting progress.
                if (imageKey <= 0) {

                    i++;
                    parameter.put("index", i);
                    processMagazineSaveImage(parameter);

                } else {

                    ImageSet image = ImageManager.sharedInstance().getImage(imageKey);

                    RectF rectF = polyPath.getBoundsF();
                    float zoomScale = slot.getZoomScale();

                    Image imageViewBitmap = image.createSourceImage(quality, context);
                    AGSize imageViewImageSize = image.getPreviewSize();

                    float imageWidth = Math.min(imageViewBitmap.getWidth(), imageViewBitmap.getHeight());
                    float previewingWidth = Math.min(imageViewImageSize.width, imageViewImageSize.height);
                    float ratioScale = previewingWidth / imageWidth;

                    // Magazine tiles have no shadow padding, so the tile matches the path bounds
                    // exactly, at least 1 pixel.
                    int targetImageWidth = (int) Math.max(1, rectF.width());
                    int targetImageHeight = (int) Math.max(1, rectF.height());
                    Bitmap tmpBitmap = Bitmap.createBitmap(targetImageWidth, targetImageHeight, Bitmap.Config.ARGB_8888);
                    Canvas tmpCanvas = new Canvas(tmpBitmap);

                    float finalZoomScale = ratioScale * zoomScale;
                    float macroWidth = imageViewBitmap.getWidth() * finalZoomScale * ratio;
                    float macroHeight = imageViewBitmap.getHeight() * finalZoomScale * ratio;

                    PointF drawOrigin = slot.getOffset();
                    // Offsets are scaled by ratio with no padding shift.
                    PointF dstPoint = new PointF(drawOrigin.x * ratio, drawOrigin.y * ratio);
                    int itemRight = (int) (dstPoint.x + macroWidth);
                    int itemBottom = (int) (dstPoint.y + macroHeight);
                    // The destination is enlarged by 2 pixels on each side.
                    Rect dstRegion = new Rect((int) dstPoint.x - 2, (int) dstPoint.y - 2, itemRight + 2, itemBottom + 2);
                    float degree = slot.getInnerDegree() + slot.getOuterDegree();

                    boolean horizontalFlipped = slot.getHorizontalFlipped();;
                    boolean verticalFlipped = slot.getVerticalFlipped();

                    Matrix matrix = new Matrix();
                    matrix.postRotate(degree, dstRegion.centerX(), dstRegion.centerY());
                    matrix.postScale(horizontalFlipped ? -1 : 1, verticalFlipped ? -1 : 1, dstRegion.centerX(), dstRegion.centerY());

                    tmpCanvas.save();
                    {
                        tmpCanvas.concat(matrix);
                        tmpCanvas.drawBitmap(imageViewBitmap.getBitmap(false), new Rect(0, 0, imageViewBitmap.getWidth(), imageViewBitmap.getHeight()), dstRegion, fillPaint);
                    }
                    tmpCanvas.restore();
                    imageViewBitmap.release();

                    // Path 를 통해 그려주기
                    Bitmap xferImage = Bitmap.createBitmap(targetImageWidth, targetImageHeight, Bitmap.Config.ARGB_8888);
                    Canvas xferCanvas = new Canvas(xferImage);
                    SVGSmartPath newPath = new SVGSmartPath(polyPath);
                    // Only the bounds origin is removed, since there is no padding here.
                    newPath.move(-rectF.left, -rectF.top);
                    Path androidPath = newPath.createAndroidPath();
                    xferCanvas.drawPath(androidPath, xferPathPaint);
                    xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                    tmpCanvas.drawBitmap(xferImage, 0, 0, xferPaint);
                    xferPaint.setXfermode(null);
                    xferImage.recycle();

                    // 회전된 이미지를 정리한다.
                    float rotationXDelta = 0;
                    float rotationYDelta = 0;
                    // A non-zero element angle rotates the masked tile, and half of its size
                    // growth recentres it.
                    float elementDegree = element.getDegree();
                    if (elementDegree != 0.0f) {
                        Bitmap rotatedBitmap = ImageEngine.rotate(tmpBitmap, elementDegree);
                        // Example: if a 300x200 tile becomes 360x320 after rotation, the offsets
                        // are 30 and 60.
                        rotationXDelta = ((float) rotatedBitmap.getWidth() - (float) tmpBitmap.getWidth()) / 2.0f;
                        rotationYDelta = ((float) rotatedBitmap.getHeight() - (float) tmpBitmap.getHeight()) / 2.0f;
                        tmpBitmap.recycle();
                        tmpBitmap = rotatedBitmap;
                    }

                    JNICanvas.nativeSetTargetImage(tmpBitmap);
                    tmpBitmap.recycle();

                    // Rounded up so the tile sits on whole pixels at the recentred position.
                    JNICanvas.nativeDrawTargetImage((int) Math.ceil(rectF.left - rotationXDelta), (int) Math.ceil(rectF.top - rotationYDelta));
                    JNICanvas.nativeClearTargetItem();

                    // Captures the current index for the continuation, since i is not final.
                    final int index = i;
                    Runnable subRunnable = new Runnable() {
                        public void run() {

                            parameter.put("index", index + 1);
                            processMagazineSaveImage(parameter);

                        }
                    };

                    if (executor != null) {
                        // Example: the second slot of four reports 60 / 4 * 2 + 10 = 40.
                        int progress = (int) (60 / (float) layout.getNumberOfSlots() * slotCount + 10);
                        executor.executeWithCompletion(progress, subRunnable);
                    } else {
                        subRunnable.run();
                    }

                }

            } else if (element.getType() == MagazineElement.Type.Shape) {

                // Shape elements carry no photo. Each is painted in its background colour into a
                // frame-sized bitmap and drawn synchronously, with no progress step.
                RectF frame = element.getFrame();
                RectF posCorrectedFrame = new RectF(
                        frame.left * width,
                        frame.top * height,
                        frame.right * width,
                        frame.bottom * height);

                // The size is truncated from the pixel frame. Unlike slot tiles, it is not clamped
                // to at least 1 pixel.
                Bitmap tmpBitmap = Bitmap.createBitmap((int) posCorrectedFrame.width(), (int) posCorrectedFrame.height(), Bitmap.Config.ARGB_8888);
                Canvas tmpCanvas = new Canvas(tmpBitmap);

                Paint shapePaint = new Paint();
                shapePaint.setStyle(Paint.Style.FILL);
                shapePaint.setStrokeJoin(Paint.Join.MITER);
                shapePaint.setAntiAlias(true);
                shapePaint.setFilterBitmap(true);
                // The shape takes the element's background colour as a solid fill.
                shapePaint.setColor(element.getBackgroundColor());

                String maskingPathSource = element.getMaskingPathSource();
                // A masking source of "rectangle", in any letter case, draws a plain rectangle.
                // Any other source builds the element's path inside the frame-sized bitmap.
                if (!maskingPathSource.equalsIgnoreCase("rectangle"))
                    tmpCanvas.drawPath(element.pathWithFrame(context, new RectF(0, 0, posCorrectedFrame.width(), posCorrectedFrame.height())).createAndroidPath(), shapePaint);
                else
                    tmpCanvas.drawRect(new RectF(0, 0, posCorrectedFrame.width(), posCorrectedFrame.height()), shapePaint);

                // The filled shape follows the same set, draw, clear sequence as slot tiles.
                JNICanvas.nativeSetTargetImage(tmpBitmap);
                tmpBitmap.recycle();

                JNICanvas.nativeDrawTargetImage((int) Math.ceil(posCorrectedFrame.left), (int) Math.ceil(posCorrectedFrame.top));
                JNICanvas.nativeClearTargetItem();

                i++;
                parameter.put("index", i);
                processMagazineSaveImage(parameter);

            } else if (element.getType() == MagazineElement.Type.Image) {

                RectF frame = element.getFrame();
                RectF posCorrectedFrame = new RectF(
                        frame.left * width,
                        frame.top * height,
                        frame.right * width,
                        frame.bottom * height);

                // True only for Thumbnail. It is passed to the element's bitmap loader unchanged.
                boolean moldivUsageCorrection = quality == SaveQuality.Thumbnail ? true : false;
                Bitmap sourceImage = element.sourceImageBitmap(context, moldivUsageCorrection);
                AGSize expectedImageSize = new AGSize((int)posCorrectedFrame.width(), (int)posCorrectedFrame.height());
                // The source is resized to the truncated frame size and then recycled, so only the
                // resized copy reaches the native canvas.
                Bitmap resizedImage = ImageEngine.resize(sourceImage, expectedImageSize);
                sourceImage.recycle();

                // Image elements advance synchronously, with no progress update.
                JNICanvas.nativeSetTargetImage(resizedImage);
                resizedImage.recycle();

                JNICanvas.nativeDrawTargetImage((int) Math.ceil(posCorrectedFrame.left), (int) Math.ceil(posCorrectedFrame.top));
                JNICanvas.nativeClearTargetItem();

                i++;
                parameter.put("index", i);
                processMagazineSaveImage(parameter);

            }

        } else {

            // Reached once, after the last element.
            completion.run();

        }

    }


    /**
     * Rendering
     */

    private static void clipOutside(Canvas canvas, Layout layout, AGSize imageSize, Paint xferPathPaint, Paint xferPaint, boolean fillComposite) {

        // Guards against a zero size, which createBitmap would reject.
        int width = imageSize.width > 0 ? imageSize.width : 1;
        int height = imageSize.height > 0 ? imageSize.height : 1;

        Bitmap guideImage = Bitmap.createBitmap(width, height,  Bitmap.Config.ARGB_8888);
        Canvas guideCanvas = new Canvas(guideImage);
        // Copies the layout's clip path, so fitting it does not change the stored path.
        SVGSmartPath clippingPath = new SVGSmartPath(layout.getOutsideClippingPath());
        // Fits the clip shape to the whole image, so the mask covers the full bitmap.
        clippingPath.fillInRect(new RectF(0, 0, width, height));
        // In composite mode, the path is flattened and shrunk by 1 pixel. The kept area then stops
        // one pixel inside the shape edge.
        if (fillComposite) {
            clippingPath.flatten(false);
            clippingPath = clippingPath.createOffsetPath(-1.0f, PathJoinType.Miter, PathEndType.Square, 9999.9f);
        }

        // The clip shape is filled opaque on a transparent guide, so only the shape region keeps
        // its pixels.
        guideCanvas.drawPath(clippingPath.createAndroidPath(), xferPathPaint);
        // DST_IN multiplies the image's alpha by the guide's alpha, which makes everything outside
        // the shape transparent. That is why outside-clipped layouts are saved as PNG.
        xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(guideImage, 0, 0, xferPaint);
        // Reset so the shared paint carries no mode afterwards.
        xferPaint.setXfermode(null);
        guideImage.recycle();

    }

    /**
     * Paints the layout background in one of three ways: a solid colour, a tiled pattern scaled to
     * the output width, or a photo, which is stretched and tiled vertically for Stitch and fitted
     * and centred otherwise.
     */
    private static void drawBackground(Canvas canvas, Layout layout) {

        Object bgInfo = layout.getBackgroundInfo();
        switch (layout.getBackgroundType()) {
            case Color: {
                // The colour is stored as a decimal string of the packed ARGB int. Example: "-1"
                // parses to opaque white.
                int bgColor = Integer.parseInt((String)(bgInfo));
                canvas.drawColor(bgColor);
            }
            break;
            case Pattern: {
                Bitmap patternImage = (Bitmap)bgInfo;
                // Taken together, the pattern is scaled by canvas width / 1200. Example: a
                // 2400-wide save doubles the tile, so the tiles repeat the same number of times
                // across as on a 1200-wide canvas.
                float baseWidth = 600.0f * 2.0f;
                float streatchedRate = baseWidth / (float)patternImage.getWidth();
                float width = canvas.getWidth();

                float scaleRatio = (width / streatchedRate) / (float)patternImage.getWidth();
                patternImage = ImageEngine.resizeByRatio(patternImage, scaleRatio);
                // REPEAT on both axes tiles the scaled pattern over the whole canvas.
                BitmapShader shader = new BitmapShader(patternImage, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                Paint paint = new Paint();
                paint.setShader(shader);
                canvas.drawPaint(paint);
            }
            break;
            case Image: {
                // The photo background comes from the native side, and both branches recycle it
                // after use.
                Bitmap bgImage = JNICanvas.nativeGetPhotoBGImage();
                // Stitch heights vary, so the photo is scaled to the canvas width, clamped
                // sideways and repeated downward.
                if (layout.getType() == LayoutType.Stitch) {
                    int imageWidth = bgImage.getWidth();
                    float streatchedRate = (float)canvas.getWidth() / (float)imageWidth;
                    Bitmap patternImage = ImageEngine.resizeByRatio(bgImage, streatchedRate);
                    bgImage.recycle();
                    // CLAMP horizontally and REPEAT vertically: the scaled photo fills the width
                    // exactly and tiles down the stacked height.
                    BitmapShader shader = new BitmapShader(patternImage, Shader.TileMode.CLAMP, Shader.TileMode.REPEAT);
                    Paint paint = new Paint();
                    paint.setStyle(Paint.Style.FILL);
                    paint.setShader(shader);
                    canvas.drawPaint(paint);
                } else {
                    // One pixel is ignored on each edge when choosing the scale, so the drawn
                    // photo slightly overshoots the canvas.
                    int imageWidth = bgImage.getWidth() - 2;
                    int imageHeight = bgImage.getHeight() - 2;
                    AGSize canvasSize = new AGSize(canvas.getWidth(), canvas.getHeight());
                    // The longer trimmed side sets the scale. Example: a 1002x802 photo on
                    // 1200x1200 uses 1200 / 1000 = 1.2.
                    float streatchedRate = imageWidth > imageHeight ? ((float)canvasSize.width / (float)imageWidth) : ((float)canvasSize.height / (float)imageHeight);
                    // Centres the scaled photo. Example: (1200 - 1202.4) / 2 = -1.2 and (1200 -
                    // 962.4) / 2 = 118.8, truncated to -1 and 118.
                    float xPos = ((float)canvasSize.width - (float)bgImage.getWidth() * streatchedRate) / 2.0f;
                    float yPos = ((float)canvasSize.height - (float)bgImage.getHeight() * streatchedRate) / 2.0f;
                    Matrix matrix = new Matrix();
                    matrix.postScale(streatchedRate, streatchedRate);
                    matrix.postTranslate((int)xPos, (int)yPos);
                    // White fills any area the fitted photo does not cover, such as the top and
                    // bottom bands in the example.
                    canvas.drawColor(Color.WHITE);
                    canvas.drawBitmap(bgImage, matrix, new Paint());
                    // Recycles the native-provided bitmap after drawing.
                    bgImage.recycle();
                }
            }
            break;
        }

    }


    /**
     * Save current layout
     */

    public static void saveCurrentLayout(final Context context,
                                         final LayoutViewController layoutView,
                                         SaveQuality quality,
                                         AGSize aspectResizeTo,
                                         final ProgressChangeExecutor progressExecutor,
                                         final SaveCurrentLayoutCallback callback) {

        // The file goes into the store path with a timestamp name.
        final String path = GlobalControl.getStorePath();
        // Outside-clipped layouts have transparent areas after clipOutside, so they are saved as
        // PNG. Everything else is saved as JPEG.
        final String imgName = GlobalControl.getTimeStampName() + (layoutView.layout.isOutsideClipped() ? ".png" : ".jpg");

        // aspectResizeTo is passed as the view size, so it sets the ratio used for offsets and the
        // Stitch size.
        createSaveImage(layoutView.layout, quality, aspectResizeTo, context, progressExecutor, new SaveCallback() {
            public void onSaveFinished(Bitmap resultBitmap) {

                // save file
                Uri imageUri = saveImage(context, resultBitmap, path, imgName);

                // The bitmap is recycled once saveImage returns, so the SaveCallback path keeps no
                // reference to it.
                resultBitmap.recycle();

                // 101 marks that the file has been written, beyond the 100 reported when drawing
                // ended.
                if (progressExecutor != null) progressExecutor.execute(101);

                // The callback is optional and receives whatever saveImage returned, including
                // null.
                if (callback != null) callback.onSaveFinished(imageUri);

            }
        });

    }

    /**
     * Writes the bitmap to path/fileName, encoded as PNG or JPEG from the name's last three
     * letters. It then stamps EXIF tags and registers the file through SupportUtil with MediaStore
     * columns, returning the resulting Uri. A failed write returns null before any tag or
     * registration step.
     */
    public static Uri saveImage(Context context, Bitmap bitmap, String path, String fileName) {

        // Only the last three characters are compared, ignoring case. Example: "a.PNG" counts as
        // PNG, while ".jpg" and ".jpeg" both give JPEG.
        String compareString = fileName.substring(fileName.length() - 3, fileName.length());
        int compare = compareString.compareToIgnoreCase("png");
        boolean isPng = compare == 0 ? true : false;

        // Missing directories are created before the file is opened.
        File storePath = new File(path);
        if (!storePath.exists()) {
            storePath.mkdirs();
        }

        try {
            File file = new File(path, fileName);
            OutputStream fos;
            fos = new FileOutputStream(file);
            if (bitmap != null) {
                // Quality 95 applies to JPEG. PNG is lossless and ignores the value. With a null
                // bitmap, an empty file is created.
                bitmap.compress(isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, fos);
            }
            fos.close();
            // Both static fields are set only after a successful write and close.
            savedUri = Uri.fromFile(file);
        } catch (FileNotFoundException e) {
            // Either failure is logged and returns null without touching the static fields or the
            // media store.
            Log.e("saveImage", "FILE NOT FOUND");
            return null;
        } catch (IOException e) {
            Log.e("saveImage", "IO EXCEPTION");
            return null;
        }

        // Joins the path with "/", so a path that already ends in a separator gets a doubled
        // slash.
        String fileFullPath = path + "/" + fileName;

        savedPath = fileFullPath;

        if (savedPath != null) {
            // Uses the "yyyy:MM:dd HH:mm:ss" layout that the EXIF date-time tag expects, formatted
            // in the default locale.
            String fullTime = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.getDefault()).format(new Date());
            // Add EXIF to the saved file
            ExifInterface exif;
            // Reopens the written file and rewrites its tags. Any exception is logged and ignored,
            // so the media store step still runs.
            try {
                // open the output file
                exif = new ExifInterface(savedPath);
                // add the current date time
                exif.setAttribute(ExifInterface.TAG_DATETIME, fullTime);
                // add an image width
                exif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, "" + bitmap.getWidth());
                // add an image height
                exif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, "" + bitmap.getHeight());
                // put the app name into the Software field
                exif.setAttribute(ExifInterface.TAG_SOFTWARE, GlobalFeature.getAppName());
                exif.setAttribute(ExifInterface.TAG_MAKE, "PrivoDex");
                exif.setAttribute(
                        ExifInterface.TAG_IMAGE_DESCRIPTION,
                        "Processed with " + GlobalFeature.getAppName());
                // write the EXIF data to the file
                exif.saveAttributes();
            } catch (Exception e) {
                // Tag writing is best effort; the saved image itself is unaffected by this
                // failure.
                Log.e("LayoutSaveImageCreator", "EXIF SAVE ERROR");
                e.printStackTrace();
            }
        }

        String fileName2 = storePath.getName();
        // the 'dot' in file names is a sure sign an extension exists
        int dot = fileName2.lastIndexOf(".");
        String baseFileName = (dot == -1) ? fileName2 : fileName2.substring(0, dot);

        // Columns for the media store entry: title and display name are the file name, and the
        // MIME type follows the PNG check.
        ContentValues values = new ContentValues();
        values.put(Images.Media.TITLE, fileName);
        values.put(Images.ImageColumns.DISPLAY_NAME, fileName);
        // The MIME type follows the same three-letter check that chose the encoder.
        values.put(Images.ImageColumns.MIME_TYPE, isPng ? "image/png" : "image/jpeg");
        // Orientation 0, because the composite is already upright in pixel space.
        values.put(Images.ImageColumns.ORIENTATION, 0);
        values.put(Images.Media.DESCRIPTION, "Processed with " + GlobalFeature.getAppName());
        values.put(Images.Media.DATE_ADDED, System.currentTimeMillis());
        values.put(Images.Media.DATE_MODIFIED, System.currentTimeMillis());
        values.put(Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(Images.Media.WIDTH, bitmap.getWidth());
        values.put(Images.Media.HEIGHT, bitmap.getHeight());
        // Places the entry under Pictures in a folder named after the app.
        values.put(Images.Media.RELATIVE_PATH, "Pictures" + "/" + GlobalFeature.getAppName());

        // Returns the Uri from the insert helper, which is what saveCurrentLayout's callback
        // receives. It is separate from the file Uri stored in savedUri.
        return SupportUtil.insertContentValues(context, fileFullPath, values);

    }

}
