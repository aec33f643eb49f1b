/*
 * Applies a chosen texture over the photo and can limit it to an ellipse that the user moves and
 * resizes. When masking is on, the base class first renders the textured preview. A worker on
 * maskQueue then turns the ShapeLayout's four control points into an ellipse mask, draws the
 * texture into one of two reusable result bitmaps, and erases the masked area with a DST_OUT
 * paint. The result is shown on the main thread. initializedActionController must run first
 * because it creates shapeLayout, the result buffers and the executor; destroy releases them and
 * clears shapeLayout under maskLock so a task that starts late returns early.
 */
package com.privodex.Moldiv.edit.action.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGPointF;
import com.privodex.ag.geometry.AGRect;
import com.privodex.ag.geometry.AGRectF;
import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.edit.action.ActionController;
import com.privodex.aimg.engine.BitmapEngine;
import com.privodex.aimg.engine.Image;
import com.privodex.aimg.engine.ImageEngine;
import com.privodex.aimg.engine.shape.ShapeMaskOptions;
import com.privodex.aimg.engine.shape.ShapeType;
import com.privodex.aimg.engine.shape.drawer.ShapeDrawer;
import com.privodex.app.AppThread;
import com.privodex.ui.helper.ConstraintLayoutHelper;
import com.privodex.ui.shape.ShapeLayout;
import com.pelratec.GlobalInteraction;
import com.pelratec.GlobalStateList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

public class TextureMaskController extends TextureController {

    private static final String TAG = "TextureMaskController";

    private ShapeLayout shapeLayout;

    /**
     * Two result bitmaps and their canvases, used in turn: resultIndex picks the one the next mask
     * task draws into, so a render never clears the bitmap that was just given to textureView.
     */
    private List<Bitmap> resultMaskBitmapList;
    private List<Canvas> resultMaskCanvasList;
    private int resultIndex;

    /**
     * Last textured preview from the base process step; touch events re-mask from it without
     * processing the texture again.
     */
    public Bitmap textureBitmap;

    private Bitmap maskBitmap;
    private Image maskSmallImage;
    /**
     * Created in initializedActionController with DST_OUT, so drawing the mask removes texture
     * pixels where the mask is opaque.
     */
    private Paint maskPaint;
    private AGSize maskSize;

    private static final int RESULT_LENGTH = 2;

    /**
     * Toggled by the top-bar mask button and mirrored into isMask; while false, the texture covers
     * the whole image.
     */
    private boolean useMask;

    /**
     * Runs the mask renders off the main thread; it is rebuilt after each cancel or OK and set to
     * null in destroy.
     */
    private ThreadPoolExecutor maskQueue;

    /**
     * Guards shapeLayout between the mask worker, which reads its geometry, and destroy, which
     * sets it to null.
     */
    private final Object maskLock = new Object();

    private int getMaskPreviewMinimumStandardPixel() {
        return 960;
    }

    public TextureMaskController(Context context, ActionController.OnActionControllerListener eventListener, ActionController.Adapter adapter) {
        super(context, eventListener, adapter);
    }

    // MARK: - Display

    @Override
    protected void actionDidCancelFront() {
        super.actionDidCancelFront();
        // shutdownNow drops queued mask tasks and interrupts a running one; a fresh executor is
        // created so the controller can render again if it is reused.
        maskQueue.shutdownNow();

        maskQueue = getThreadPoolExecutor();
    }

    // MARK: - Display Event

    @Override
    protected void actionDidOKFront() {
        super.actionDidOKFront();
        maskQueue.shutdownNow();

        maskQueue = getThreadPoolExecutor();
    }

    @Override
    protected void actionDidOK() {

        if (hasAction()) {
            // Mask geometry for the final image is scaled to beforeImage's full pixel size, not to
            // the on-screen layout.
            HashMap<String, Object> currentOptions = getActionOptionsWithSize(new AGSize(beforeImage.getWidth(), beforeImage.getHeight()));

            // Processed 이미지 생성.
            if (processedImage == null) {
                // A processed image that already exists is kept and not rebuilt.
                processedImage = createProcessedImage(context, beforeImage, getActionInformation(), currentOptions);
            }

            currentOptions.clear();

            // The event carries options built for originalTargetSize, which can differ from the
            // size used to build the processed image above.
            actionDidOKSendEventWithOptions(getActionOptions());
        } else {
            // A texture with zero opacity and zero hue changes nothing, so OK is handled as a
            // cancel.
            actionDidCancel();
        }
    }

    // MARK: - Options

    @Override
    public HashMap<String, Object> getActionOptions() {
        return getActionOptionsWithSize(originalTargetSize);
    }

    /**
     * Both branches build the texture options from originalTargetSize; only the "mask" entry uses
     * targetSize, which places the ellipse in that size's pixel space.
     */
    public HashMap<String, Object> getActionOptionsWithSize(AGSize targetSize) {

        AGSize imageSize = targetSize.clone();

        HashMap<String, Object> options;

        if (useMask) {
            options = processManager.optionsHashMapWithTexture(currentTexture, opacityFunction.value, hueFunction.value, currentTextureTransform, originalTargetSize);
            options.put("mask", getMaskOptions(imageSize, true, false, 1.0f).asMap());
        } else {
            options = processManager.optionsHashMapWithTexture(currentTexture, opacityFunction.value, hueFunction.value, currentTextureTransform, originalTargetSize);
        }

        return options;
    }

    // MARK: - Action

    @Override
    public boolean hasAction() {

        // Example: a texture is set with opacity 0.0 and hue 0.0, so the result is false; raise
        // either value and it becomes true.
        if (currentTexture != null) {
            if (opacityFunction.value != 0.0f || hueFunction.value != 0.0f) {
                return true;
            }
        } else {
            return false;
        }

        return false;
    }

    @Override
    public void textureImageProcessWithMask(boolean smallSize, boolean didChangeTextureOrTexturePreset, boolean ignoreAllEvent, Runnable completion) {

        // When asked, input stays blocked from here until the completion path below ends the
        // ignoring.
        if (ignoreAllEvent) {
            GlobalInteraction.beginIgnoringAllEvents();
        }

        process(smallSize, didChangeTextureOrTexturePreset, new Image.Runnable() {
            @Override
            public void run(Image processedSmallImage) {

                Bitmap textureBitmap = processedSmallImage.getBitmap(false);
                // Stored in the field so later shape drags can redraw the mask from this preview.
                TextureMaskController.this.textureBitmap = textureBitmap;

                // forceNotUseMask overrides the toggle; the plain texture is then shown directly,
                // with no mask task.
                if (useMask && !forceNotUseMask) {

                    processMask(smallSize, textureBitmap, new Runnable() {
                        @Override
                        public void run() {
                            if (ignoreAllEvent) {
                                GlobalInteraction.endIgnoringAllEvents();
                            }

                            if (completion != null) {
                                completion.run();
                            }
                        }
                    });
                } else {

                    if (ignoreAllEvent) {
                        GlobalInteraction.endIgnoringAllEvents();
                    }

                    if (textureBitmap != null) {
                        textureView.setImageBitmap(textureBitmap);
                    }

                    if (completion != null) {
                        completion.run();
                    }
                }
            }
        });
    }

    /**
     * Renders one masked preview as a queued task and then, on the main thread, shows it, runs
     * completion and advances to the other buffer.
     */
    private void processMask(boolean smallSize, Bitmap textureBitmap, Runnable completion) {

        Runnable maskTask = new Runnable() {
            @Override
            public void run() {

                Bitmap maskBitmap;
                Bitmap resultBitmap;
                synchronized (maskLock) {
                    // destroy sets shapeLayout to null under this lock, so a task still queued
                    // after teardown returns here without touching the geometry.
                    if (shapeLayout == null) {
                        return;
                    }

                    AGSize size;
                    // The mask's pixel size follows the requested quality, but the result buffers
                    // are always half of beforeImage; for example, a 2000x1500 full mask is drawn
                    // scaled into a 1000x750 buffer.
                    if (smallSize) {
                        size = beforeSmallImage.getSize();
                    } else {
                        size = beforeImage.getSize();
                    }

                    // A new mask bitmap is made for each run and recycled on the main thread once
                    // the result is shown.
                    maskBitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);

                    BitmapEngine.processShapeMask(maskBitmap,
                            getMaskOptions(size, true, false, 1.0f),
                            ShapeType.SIMPLE_ELLIPSE);

                    resultBitmap = resultMaskBitmapList.get(resultIndex);
                    Canvas resultCanvas = resultMaskCanvasList.get(resultIndex);

                    Rect textureSrcRect = new Rect(0, 0, textureBitmap.getWidth(), textureBitmap.getHeight());
                    Rect maskSrcRect = new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());

                    Rect destRect = getFillBitmapToCanvasFrameWithCanvas(resultCanvas);

                    // The buffer still holds the render from two runs ago, so it is cleared to
                    // transparent before drawing.
                    resultCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    resultCanvas.drawBitmap(textureBitmap, textureSrcRect, destRect, null);
                    // The texture goes in first and the mask second; with DST_OUT the mask's alpha
                    // cuts the texture's alpha at each pixel.
                    resultCanvas.drawBitmap(maskBitmap, maskSrcRect, destRect, maskPaint);
                }

                // The view update runs on the main thread; the shapeLayout check skips showing the
                // result if teardown happened meanwhile.
                AppThread.runSyncOnMain(new Runnable() {
                    @Override
                    public void run() {

                        maskBitmap.recycle();
                        if (resultBitmap != null && shapeLayout != null) {
                            textureView.setImageBitmap(resultBitmap);
                        }

                        if (completion != null) {
                            completion.run();
                        }

                        // The index advances only after display, cycling 0, 1, 0, … across the
                        // RESULT_LENGTH buffers.
                        resultIndex++;
                        if (resultIndex == RESULT_LENGTH) {
                            resultIndex = 0;
                        }
                    }
                });
            }
        };

        // maskQueue is null after destroy, so no task is submitted.
        if (maskQueue != null) {

            if (smallSize) {

                // Skip the task while more than one is still pending
                int remainCount = (int) (maskQueue.getTaskCount() - maskQueue.getCompletedTaskCount());
                if (remainCount <= 1) {
                    maskQueue.execute(maskTask);
                }
            } else {
                maskQueue.execute(maskTask);
            }
        }
    }

    private void processMask(boolean smallSize, Runnable completion) {
        // Uses the bitmap in the texture view's current drawable as the source.
        Drawable textureDrawable = textureView.getDrawable();
        if (textureDrawable != null) {
            Bitmap textureBitmap = ((BitmapDrawable) textureDrawable).getBitmap();
            processMask(smallSize, textureBitmap, completion);
        }
    }

    /**
     * Turns the shape's four points into ellipse parameters in maskSize pixels. The points are
     * shifted to the layout's origin and multiplied by one factor, taken from the widths, on both
     * axes. The centre is the midpoint of p2 and p4, the angle points from the centre to p2, and
     * the two radii are half of p2–p4 and half of p1–p3. Example: layout 500 wide and mask 1000
     * wide gives scale 2; shifted p2=(300,200) and p4=(100,200) become (600,400) and (200,400), so
     * the centre is (400,400), the angle is 0 and radius1 is 200.
     */
    ShapeMaskOptions getMaskOptions(AGSize maskSize, boolean useEllipse, boolean useBlack, float forceRadiusScale) {
        ShapeMaskOptions options = new ShapeMaskOptions(useEllipse, useBlack);

        ShapeDrawer shapeDrawer = shapeLayout.shapeDrawer;
        AGRectF shapeRect = new AGRectF(shapeLayout);
        float scale = maskSize.width / shapeRect.width();

        AGPointF[] points = shapeLayout.getPoints();
        AGPointF p1 = new AGPointF(points[0].x - shapeRect.left(), points[0].y - shapeRect.top());
        AGPointF p2 = new AGPointF(points[1].x - shapeRect.left(), points[1].y - shapeRect.top());
        AGPointF p3 = new AGPointF(points[2].x - shapeRect.left(), points[2].y - shapeRect.top());
        AGPointF p4 = new AGPointF(points[3].x - shapeRect.left(), points[3].y - shapeRect.top());

        p1.x = p1.x * scale;
        p1.y = p1.y * scale;
        p2.x = p2.x * scale;
        p2.y = p2.y * scale;
        p3.x = p3.x * scale;
        p3.y = p3.y * scale;
        p4.x = p4.x * scale;
        p4.y = p4.y * scale;

        double centerX = ((double) p2.x + p4.x) / 2.0;
        double centerY = ((double) p2.y + p4.y) / 2.0;

        float angle = (float) Math.atan2(p2.y - centerY, p2.x - centerX);

        float radius1 = (float) (Math.sqrt(Math.pow((double) p2.x - p4.x, 2.0) + Math.pow((double) p2.y - p4.y, 2.0)) / 2.0);
        float radius2 = (float) (Math.sqrt(Math.pow((double) p1.x - p3.x, 2.0) + Math.pow((double) p1.y - p3.y, 2.0)) / 2.0);

        options.angle = angle;

        options.length.x= radius1;
        options.length.y= radius2;

        options.center.x = (float) centerX;
        options.center.y = (float) centerY;

        // distance is copied as it is, while maximumDistance is converted to mask pixels by the
        // same scale.
        options.distance = shapeDrawer.distance;
        options.maxDistance = shapeDrawer.maximumDistance * scale;
        options.value = 0.0f;

        return options;
    }

    /**
     * Both texture and mask are stretched over the whole canvas, whatever their own sizes.
     */
    Rect getFillBitmapToCanvasFrameWithCanvas(Canvas canvas) {
        return new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
    }

    // MARK: - Showing / Hiding

    @Override
    public void destroy() {

        // Guarded by destroyed so buffers are not recycled twice; super.destroy runs in either
        // case.
        if (!destroyed) {

            if (maskQueue != null) {
                // The executor stops before the buffers below are recycled, so no new mask task
                // starts on them.
                maskQueue.shutdownNow();
                maskQueue = null;
            }

            // Remove shapeLayout
            imageLayout.contentLayout.removeView(shapeLayout);
            synchronized (maskLock) {
                shapeLayout = null;
            }

            for(int i = 0; i < RESULT_LENGTH; i++) {

                Bitmap bitmap = resultMaskBitmapList.get(i);
                Canvas canvas = resultMaskCanvasList.get(i);

                // 메모리 회수 해줘야함
                canvas.setBitmap(null);
                bitmap.recycle();
            }

            resultMaskBitmapList.clear();
            resultMaskCanvasList.clear();

            if (textureBitmap != null) {
                textureBitmap.recycle();
                textureBitmap = null;
            }

            if (maskBitmap != null) {
                maskBitmap.recycle();
            }

            if (maskSmallImage != null) {
                maskSmallImage.release();
            }
        }

        super.destroy();
    }

    @Override
    public void willHide() {
        super.willHide();

        // Detaches the shape's delegate and child views when the controller is hidden.
        shapeLayout.setDelegate(null);
        shapeLayout.removeAllViews();
    }

    @Override
    public void refreshSubSeekBars() {
        for (SeekBar seekBar : seekBars) {
            AGRect fromRect = new AGRect(seekBar.getLeft(), seekBar.getTop(), seekBar.getRight(), seekBar.getBottom());
            AGRect toRect = new AGRect(getSeekBarRectWithSeekBarPosition(getSeekBarCount()));
        }
    }

    // MARK: - Getter / Setter

    @Override
    public void addSeekBar(SeekBar seekBar) {
        super.addSeekBar(seekBar);
    }

    @Override
    public SeekBar getSeekBarAtIndex(int index) {
        return super.getSeekBarAtIndex(index);
    }

    @Override
    public void initializedActionController() {
        super.initializedActionController();

        // Use Mask Button.
        if (useAdditionalFunction) {
            // The mask toggle is a 36 dp image button; its state list shows the "on" image while
            // it is selected, and it starts invisible.
            topBar.setLeftSubButton(new ImageView(context), new AGSize(GlobalResource.getPxInt(36.0f), GlobalResource.getPxInt(36.0f)));

            StateListDrawable stateListDrawable = GlobalStateList.getStateListDrawable("top_masking_default", "top_masking_default", "top_masking_on");
            topBar.leftSubButton.setImageDrawable(stateListDrawable);
            topBar.leftSubButton.setSelected(false);
            topBar.leftSubButton.setOnClickListener(maskButton());
            topBar.leftSubButton.setVisibility(View.INVISIBLE);
        }

        // Each session starts with masking off, whatever the previous session used.
        useMask = false;

        // 레이아웃 설정
        AGRectF initialRect = new AGRectF(0, 0, imageLayout.contentLayout.getWidth(), imageLayout.contentLayout.getHeight());
        ConstraintLayout.LayoutParams params = ConstraintLayoutHelper.getParentFitParams();

        //shapeView
        shapeLayout = new ShapeLayout(context, initialRect);
        shapeLayout.setLayoutParams(params);
        shapeLayout.setOnTouchListener(shapeUITouchListener);
        shapeLayout.changeShapeScale = 0.75f;
        shapeLayout.hideShape();
        imageLayout.contentLayout.addView(shapeLayout);

        // Mask 관련
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        // Small Image
        maskSmallImage = ImageEngine.createResize(beforeImage,
                (int)Math.ceil(beforeImage.getWidth() * 0.5f),
                (int)Math.ceil(beforeImage.getHeight() * 0.5f));

        resultMaskBitmapList = new ArrayList<>();
        resultMaskCanvasList = new ArrayList<>();

        resultIndex = 0;
        for(int i = 0; i < RESULT_LENGTH; i++) {
            resultMaskBitmapList.add(Bitmap.createBitmap(maskSmallImage.getWidth(),
                    maskSmallImage.getHeight(),
                    Bitmap.Config.ARGB_8888));

            resultMaskCanvasList.add(new Canvas(resultMaskBitmapList.get(i)));
        }

        // Created last, after the buffers and shapeLayout that its tasks need.
        maskQueue = getThreadPoolExecutor();
    }

    private float maskDefaultDistance() {
        return 0.55f;
    }

    private float getTextureMaskImageStandardSize() {
        return 1600.0f;
    }

    // MARK: - Event

    private View.OnClickListener maskButton() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Turning the mask on places a vignette ellipse centred in the layout, using the
                // opacity value plus 0.1 and the layout frame. Turning it off animates the shape
                // away and releases it once the animation ends.
                if (!useMask) {
                    useMask = true;
                    topBar.leftSubButton.setSelected(true);

                    AGRectF shapeFrame = new AGRectF(shapeLayout);
                    shapeLayout.changeShape(ShapeType.VIGNETTE_ELLIPSE, new Object[] {
                            new AGPointF(shapeFrame.centerX(), shapeFrame.centerY()),
                            opacitySeekBar.getValue() + 0.1f,
                            shapeFrame.clone() });
                    shapeLayout.startHideTimer();
                    shapeLayout.setVisibility(View.VISIBLE);
                } else {
                    useMask = false;
                    topBar.leftSubButton.setSelected(false);

                    shapeLayout.hideShapeWithAnimated(true, new Runnable() {
                        @Override
                        public void run() {
                            shapeLayout.release();
                            shapeLayout.setVisibility(View.INVISIBLE);
                        }
                    });
                }

                // Re-renders at full size with input blocked, so the preview matches the new mask
                // state.
                textureImageProcessWithMask(false, false, true, null);
                isMask = useMask;
            }
        };
    }

    // MARK: - Shape Event

    public View.OnTouchListener shapeUITouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // While masking, each drag move asks for a throttled low-resolution render and lifting
            // the finger asks for a full one. Returning false leaves the event to the view's own
            // touch handling.
            if (useMask) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE: {
                        processMask(true, textureBitmap, null);
                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        processMask(false, textureBitmap, null);
                        break;
                    }
                }
            }

            return false;
        }
    };

    // MARK: - Repository

    @Override
    public ArrayList<GlobalAnimator.ViewValuesHolder> getHideSubviewValueHoldersAndRefreshInAppBanner() {
        // Passes the base class's animation holders through unchanged.
        return super.getHideSubviewValueHoldersAndRefreshInAppBanner();
    }

    @Override
    public ArrayList<GlobalAnimator.ViewValuesHolder> getShowSubviewValueHoldersAndRefreshInAppBanner() {
        return super.getShowSubviewValueHoldersAndRefreshInAppBanner();
    }

    @Override
    public String getTutorialName() {
        // Passes the base class's tutorial name through unchanged.
        return super.getTutorialName();
    }

    @Override
    public String getTutorialResourceName() {
        return super.getTutorialResourceName();
    }
}
