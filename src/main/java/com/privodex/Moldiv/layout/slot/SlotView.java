/*
 * Shows one image inside a slot shaped by an SVG path and lets the user pan, pinch-zoom and fling
 * it, drawing the slot with a mask, a dashed outline, an optional blurred shadow, a highlight
 * overlay and a text label. The image placement is a single scale-plus-translate imageMatrix;
 * moveBy, zoomBy and zoomTo change it, and fitToBoundary corrects it so the image, with its
 * rotation and flips, covers the image area. Each onDraw builds the slot in an offscreen bitmap of
 * imageAreaScaledSize and draws it back at imageAreaSize, offset by slotShadowMargin. Touches go
 * from onTouchEvent to a GestureDetector and a Scroller, and results go to a SlotActionDelegate or
 * StitchDelegate. onSizeChanged must run before refreshImage can place the image; until then
 * refreshImage only sets a flag that onSizeChanged replays.
 */
package com.privodex.Moldiv.layout.slot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.privodex.GlobalFeature;
import com.privodex.Moldiv.deco.ui.CollageControlView;
import com.privodex.Moldiv.engine.ImageEngine;
import com.privodex.Moldiv.layout.StitchDelegate;
import com.privodex.Moldiv.main.filter.FilterService;
import com.privodex.Moldiv.others.Common;
import com.privodex.Moldiv.others.ImageManager;
import com.privodex.Moldiv.others.ImageSet;
import com.privodex.Moldiv.others.Util;
import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.engine.Image;
import com.privodex.util.JBMath;
import com.privodex.util.animation.ViewAlphaAnimation;
import com.larvalabs.svgandroid.SVGSmartPath;

public class SlotView extends View {
    /**
     * Multiplier on defaultZoomScale, not an absolute scale: zoomBy caps the zoom at
     * defaultZoomScale * maximumZoomScale, so a default of 0.5 allows zooming up to 1.5.
     */
    public static final float MAXIMUM_ZOOM_SCALE = 3.00f;

    private static final String TAG = "SlotView";

    /**
     * The view is larger than the slot by this margin on every side to leave room for the shadow;
     * onSizeChanged subtracts slotShadowMarginDouble to get the image area, so a 300x200 slot
     * lives in a 340x240 view.
     */
    public static final int slotShadowMargin = 20;
    public static final int slotShadowMarginDouble = slotShadowMargin *2;
    public static final int OrangeColor = Color.rgb(255, 133, 0);

    /**
     * Fill paint for the shape that becomes the mask in onDraw.
     */
    private Paint normal_paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Paint line_paint = new Paint();
    /**
     * CLEAR mode erases pixels under the stroke; onDraw strokes it after the dashed line so a
     * thinner band in the middle of the outline becomes transparent.
     */
    private Paint clear_line_paint = new Paint();
    /**
     * DST_IN keeps the existing pixels only where the drawn mask is opaque, which cuts the
     * composed slot to the path shape.
     */
    private Paint xfer_paint = new Paint();
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixel widths converted from dips in init; onDraw rescales them for the outer view scale and
     * the working bitmap ratio.
     */
    private float dashLineWidth = 0.0f, clearLineWidth = 0.0f;
    /**
     * Zero means no background fill, because onDraw only paints it when the value is non-zero.
     */
    private int slotBackgroundColor = 0;
    /**
     * Stays -1 until setOriginalPosition is called.
     */
    private int originalPosition = -1;

    public enum Status {
        Normal, Grabbed, Selected
    }
    /**
     * Grabbed installs a 0.9 canvasMatrix in setStatus; leaving Grabbed for Normal resets it.
     */
    private Status status = Status.Normal;
    /**
     * When true, onDraw draws only the unfiltered preview and skips the filter overlay.
     */
    private boolean isCompare = false;

    // actions
    public interface SlotActionDelegate {
        
        /**
         * Called from the gesture listener on a single-finger tap, unless a stitch popup is shown
         * instead.
         */
        void onSingleTap(SlotView slot);
        void onLongPress(SlotView slot);

        /**
         * Sent only on ACTION_DOWN inside touch_area, which is what starts a tracked gesture.
         */
        void onBeginTouch(SlotView slot, MotionEvent event);
        /**
         * current and prev are raw screen coordinates with the cutout inset removed from Y, not
         * view-local points.
         */
        void onMove(SlotView slot, MotionEvent event, PointF current, PointF prev);
        void onMoveEnd(SlotView slot, MotionEvent event, PointF current, PointF prev);
        void onZoom(SlotView slot);
        
        void setWasGrabbed(boolean wasGrabbed);
        /**
         * When this returns true, onTouchEvent declines the event before any hit test.
         */
        boolean isOtherSlotTouched(SlotView view);
        void finishAutoScrolling();
    }
    private SlotActionDelegate actionDelegate = null;
    private boolean isInteractionEnabled = true;
    private boolean isSingleTapEnabled = true;
    private boolean isLongTouchEnabled = true;
    private boolean isImageScrollingEnabled = true;
    /**
     * Holds the value that imageScrollingUnlock restores; while locked, setImageScrollingEnabled
     * writes here instead of the live flag.
     */
    private boolean tempImageScrollingStatus = false;
    private boolean isImageScrollingLocked = false;

    // iff in Stitch
    private StitchDelegate stitchDelegate = null;
    // iff in Stitch, the current position of the slot
    private Rect currentPosition = null;

    /** 이 값들이 지정되어 있으면 원 좌표에서 출력되는 외곽선의 실제 좌표값으로 보정된다
     */
    private PointF centerException = null;




    /**
     * Slot outline; while it is null, onDraw draws nothing and onTouchEvent declines every event.
     */
    private SVGSmartPath smartPath = null;
    /**
     * Optional separate outline for the dashed and cleared strokes; onDraw falls back to smartPath
     * when it is null.
     */
    private SVGSmartPath linePath = null;
    /**
     * Zero means no image; isImageSet needs both a non-zero key and a resolved ImageSet.
     */
    private int imageKey = 0;
    private ImageSet imageSet = null;
    /**
     * Set when refreshImage runs before the view has a size, so onSizeChanged can run it once
     * layout is known.
     */
    boolean shouldCallDelayedRefreshImage = false;

    /**
     * Blocks a second blink while one runs and makes redraw a no-op for its duration.
     */
    private boolean isBlinkAnimationWorking = false;

    private boolean isHighlighted = false;
    private Paint highlightPaint = new Paint();
    /**
     * Offset in view pixels at which onDraw places the shadow bitmap.
     */
    private float shadowPosition = 0.0f;
    /**
     * Blur radius handed to createShadowImage; zero or less means no shadow is built.
     */
    private int shadowRadius = 0;
    private boolean isShadowOn = true;

    /**
     * Collage slots never get a shadow in onDraw.
     */
    private boolean isCollage = false;
    private CollageControlView collageSlot = null;
    /**
     * Visible area of the stitch screen, compared with currentPosition in onDraw.
     */
    private Rect currentShowRect = null;
    /**
     * One-shot flag: the next onDraw clears it and skips drawing when the slot is outside
     * currentShowRect.
     */
    private boolean shouldRefreshIfShown = false;

    /** Slot에 특수한 정보를 표시할 때 사용.
     */
    private String showString = null;
    /**
     * Pixel offsets of the label from getCenterPoint, converted from dips in init.
     */
    int textLeftMargin = 0;
    int textTopMargin = 0;
    int buttonTitleSize = 0;




    /**
     * fixed size of image area
     */
    AGSize imageAreaSize = new AGSize();
    /**
     * Size of the per-frame working bitmap: imageAreaSize shrunk so its longer side fits the
     * preview size; imageAreaScaleRatio is the shrink factor, 1 when no shrink is needed.
     */
    private AGSize imageAreaScaledSize = new AGSize();
    private float imageAreaScaleRatio = 1.0f;

    /**
     * Null means onDraw applies no extra transform to the shadow and slot.
     */
    private Matrix canvasMatrix = null;

    /**
     * current offset + scroll pos by user.
     */
    private Matrix imageMatrix = new Matrix();
    /**
     * The scale at which the preview covers the image area, the larger of the width and height
     * ratios, or the width ratio alone in stitch mode; saved zoom values are stored relative to
     * it.
     */
    private float defaultZoomScale = 1.0f;
    private float maximumZoomScale = MAXIMUM_ZOOM_SCALE;
    /**
     * the inner strict rotation on user
     */
    private float innerDegree = 0.0f;
    /**
     * rotation added from outside, see addOuterDegree
     */
    private float outerDegree = 0.0f;
    private boolean horizontalFlipped = false;
    private boolean verticalFlipped = false;
    /**
     * onDraw divides outline stroke widths by this so lines keep their on-screen thickness when a
     * parent view is scaled.
     */
    private float scaleOfOuterView = 1.0f;



    /**
     * While non-null together with its drawable, onDraw paints this cached picture instead of
     * composing the slot again.
     */
    Bitmap viewDrawingCache = null;
    BitmapDrawable viewDrawingCacheDrawable = null;
    /**
     * When false, onDraw still draws background and outlines but leaves out the image and its
     * shadow.
     */
    private boolean shouldDrawImage = true;

    private GestureListener gestureListener = null;
    private GestureDetector gestureDetector = null;
    /**
     * Drives flings; onDraw reads one position from it per frame and moves the image there.
     */
    private Scroller scroller = null;
    /**
     * Set by a second pointer going down and cleared on the next ACTION_DOWN; it blocks tap and
     * long press and picks the animated fit on stitch release.
     */
    private boolean isMultiTouch = false;
    /**
     * Once a long press fires, onTouchEvent stops feeding the gesture detector until the next
     * ACTION_DOWN.
     */
    private boolean isLongTouch = false;
    /**
     * True from an ACTION_DOWN inside touch_area until ACTION_UP; only then are events consumed.
     */
    private boolean isContainTouch = false;
    private boolean isFling = false;
    // hides the shadow while moving
    private boolean shadowOffForMove = false;

    /**
     * When set, the next shadowOffCheckHandler message consumes itself and clears the flag without
     * restoring the shadow.
     */
    private boolean forceFinishShadowOffCheck = false;
    /**
     * Brings the shadow back after a touch ends, waiting out any fling by re-posting itself every
     * 100 ms while isFling is true.
     */
    private Handler shadowOffCheckHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if( forceFinishShadowOffCheck )
                forceFinishShadowOffCheck = false;
            else
            {
                if(!isFling) {
                    shadowOffForMove = false;
                    redraw();
                }
                else
                    shadowOffCheckHandler.sendEmptyMessageDelayed( 0, 100 );
            }
        }
    };

    // for slide
    private float prevTouchX = 0.0f;
    private float prevTouchY = 0.0f;
    private Region touch_area = null; // on image coordinate

    // for multi touch
    private float prevMultiTouchDistance = 0.0f;
    private PointF prevMultiTouchCenter = null;





    /**
     *  위치보정 애니메이션을 위한 변수, 핸들러
     */
    float fitToBoundaryAnimateStandardSecond = 0.2f;
    /**
     * Animation timing kept in seconds: each step advances the count by
     * fitToBoundaryAnimateStandardSecond until it reaches
     * fitToBoundaryAnimateStandardMaximumSecond; onDraw replaces the step with the last draw time
     * plus 0.05 s.
     */
    float fitToBoundaryAnimateStandardMaximumSecond = 0.6f;
    float fitToBoundaryAnimateStartRatio = 1.0f;
    float fitToBoundaryAnimateEndRatio = 1.0f;
    /**
     * Total translation the animation spreads over its steps; fitToBoundary stores it.
     */
    PointF fitToBoundaryAnimatePosition = new PointF(0, 0);
    float fitToBoundaryAnimateCount = fitToBoundaryAnimateStandardSecond;
    /**
     * Set to make a queued animation step finish at once by snapping to the boundary.
     */
    boolean forceFinishFitToBoundaryAnimation = false;
    /**
     * steps the fit-to-boundary animation until the count reaches the maximum, then fits without animation.
     */
    private final Handler fitToBoundaryAnimation = new Handler()
    {
        // Each message runs one animation step and re-posts itself; once the count reaches the
        // maximum, or the force flag is set, it snaps the image and brings the shadow back.
        @Override
        public void handleMessage(Message msg)
        {
            // When forceFinishFitToBoundaryAnimation is set, a pending step ends here
            // instead of fighting the new touch.
            if( !(forceFinishFitToBoundaryAnimation == true || fitToBoundaryAnimateCount >= fitToBoundaryAnimateStandardMaximumSecond) )
            {
                // Taken before the move, so this step zooms around the image centre as it was
                // before its translation.
                RectF nextImageRect = getCurrentImageRect();

                // Each step moves a fixed share of the total: with 60 px total, a step of 0.2 and
                // a maximum of 0.6 that is 20 px per step.
                moveBy( fitToBoundaryAnimatePosition.x *fitToBoundaryAnimateStandardSecond /fitToBoundaryAnimateStandardMaximumSecond, fitToBoundaryAnimatePosition.y *fitToBoundaryAnimateStandardSecond /fitToBoundaryAnimateStandardMaximumSecond);
                // Zoom is set absolutely by linear interpolation; with a step of 0.2 the count
                // runs 0.2 then 0.4, giving one third then two thirds of the way from start to end
                // ratio, and the final branch closes the rest.
                zoomTo( fitToBoundaryAnimateStartRatio + (fitToBoundaryAnimateEndRatio- fitToBoundaryAnimateStartRatio) * fitToBoundaryAnimateCount /fitToBoundaryAnimateStandardMaximumSecond, new Point((int) nextImageRect.centerX(), (int) nextImageRect.centerY()) );
                fitToBoundaryAnimateCount += fitToBoundaryAnimateStandardSecond;
                // Clamped so the next message lands in the final branch instead of overshooting
                // the interpolation.
                if( fitToBoundaryAnimateCount > fitToBoundaryAnimateStandardMaximumSecond )
                    fitToBoundaryAnimateCount = fitToBoundaryAnimateStandardMaximumSecond;
                // Re-posted with no delay, so the pace comes from the message loop and the redraws
                // it triggers.
                fitToBoundaryAnimation.sendEmptyMessage(0);
                redraw();
            }
            else
            {
                // Final branch: resets the count for the next animation, clears the force flag,
                // restores the shadow and snaps exactly with a non-animated fit.
                fitToBoundaryAnimateCount = fitToBoundaryAnimateStandardSecond;
                forceFinishFitToBoundaryAnimation = false;
                shadowOffForMove = false;
                fitToBoundary(false);
                redraw();
            }
        }
    };

    /**
     * saved offsets, zoom scale, filter and rotation for later restore.
     */
    private PointF savedOffset = new PointF();
    /**
     * Zoom is saved as a fraction of defaultZoomScale and offsets as fractions of the image area,
     * so a restore still lines up after the slot is resized.
     */
    private float savedZoomScale = 0.0f;
    /**
     * Filter number, name and opacity copied from the ImageSet by saveFilterState for
     * restoreFilterState.
     */
    private int savedFilterPosition = 0;
    private String savedFilterName = null;
    private float savedFilterOpacity = 0.0f;
    private float savedInnerDegree = 0.0f;
    private float savedOuterDegree = 0.0f;
    private boolean savedHorizontalFlipped = false;
    private boolean savedVerticalFlipped = false;
    /**
     * A second, independent offset and zoom snapshot, so both can be held and restored separately.
     */
    private PointF savedRelativeOffset = new PointF();
    private float savedRelativeZoomScale = 0.0f;



    /**
     * Every constructor runs init, which leaves a 1x1 image area until onSizeChanged sets the real
     * one.
     */
    public SlotView(Context context) {
        super(context);
        this.init(context);
    }

    public SlotView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.init(context);
    }

    public SlotView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(context);
    }

    // the shadow is built at half size; onDraw scales it back up
    private static Bitmap createShadowImage(Bitmap bitmap, int radius, float scale) {
        // Output is half of the bitmap plus the scaled margins: a 600x400 bitmap at scale 1 gives
        // a 320x220 result, with the image shrunk to 300x200 and drawn at (10, 10) so the blur can
        // spread into the border.
        int width = (int) ((bitmap.getWidth() + Math.floor(slotShadowMarginDouble*scale)) * 0.5);
        int height = (int) ((bitmap.getHeight() + Math.floor(slotShadowMarginDouble*scale)) * 0.5);
        int halfWidth = (int) (bitmap.getWidth() * 0.5f);
        int halfHeight = (int) (bitmap.getHeight() * 0.5f);

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        int shadowMarginScaled = (int)Math.ceil(slotShadowMargin*scale*0.5f);
        canvas.drawBitmap(bitmap,
                new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new Rect(shadowMarginScaled, shadowMarginScaled, halfWidth+shadowMarginScaled, halfHeight+shadowMarginScaled),
                new Paint(Paint.FILTER_BITMAP_FLAG));

        // Blur radius is halved to match the half-size bitmap; the scaled copy is recycled here
        // and the caller recycles the returned shadow.
        Bitmap shadowImage = ImageEngine.createShadowImage(result, (int)(radius * scale * 0.5f));
        result.recycle();
        return shadowImage;
    }

    /**
     * @param   width - in pixel
     * @param   height - in pixel
     * @return  bool if offset and scale is changed, return true.
     */
    private boolean fitToBoundary(int width, int height) {
        // Non-animated variant; setPosition calls it with the new slot size.
        return fitToBoundary(width, height, false);
    }
    private boolean fitToBoundary(int width, int height, boolean animate){

        // Without an image nothing is changed and false is returned.
        if (isImageSet()) {

            AGSize previewSize = imageSet.getPreviewSize();
            RectF nextImageRect = new RectF(0, 0, previewSize.width, previewSize.height);

            // auto calculation
            Matrix m = new Matrix(imageMatrix);
            // Flips and the combined rotation are applied before measuring, so the rect is the
            // bounding box of the rotated image, which is what must cover the area.
            m.preScale(horizontalFlipped ? -1.0f : 1.0f, verticalFlipped ? -1.0f : 1.0f, nextImageRect.centerX(), nextImageRect.centerY());
            m.preRotate(outerDegree + innerDegree, nextImageRect.centerX(), nextImageRect.centerY());
            m.mapRect(nextImageRect);

            // width
            float ratioW = 1.0f;
            // Too narrow: scale up about the rect centre, e.g. a 250 px wide rect in a 300 px area
            // gives ratioW 1.2.
            if( nextImageRect.width() < width)
            {
                ratioW = (float) width / nextImageRect.width();
                m.postScale(ratioW, ratioW, nextImageRect.centerX(), nextImageRect.centerY());
            }
            // Re-mapped after the width scale so the height check sees the already enlarged rect.
            nextImageRect = new RectF(0, 0, previewSize.width, previewSize.height);
            m.mapRect(nextImageRect);

            // height
            float ratioH = 1.0f;
            if( nextImageRect.height() < height)
            {
                ratioH = (float) height / nextImageRect.height();
                m.postScale(ratioH, ratioH, nextImageRect.centerX(), nextImageRect.centerY());
            }
            nextImageRect = new RectF(0, 0, previewSize.width, previewSize.height);
            m.mapRect(nextImageRect);
            float px = 0.0f;
            float py = 0.0f;

            // Any gap along an edge becomes a shift toward it: a left edge at 10 gives px -10, and
            // a right edge at 290 in a 300 px area gives px +10.
            if (nextImageRect.left > 0) {
                px += 0.0f - nextImageRect.left;
            }
            if (nextImageRect.top > 0) {
                py += 0.0f - nextImageRect.top;
            }
            if (nextImageRect.right < width) {
                px += width - nextImageRect.right;
            }
            if (nextImageRect.bottom < height) {
                py += height - nextImageRect.bottom;
            }


            // Work is needed when either scale factor is not 1 or a shift is non-zero.
            if (ratioW != 1.f || ratioH != 1.f || px != 0.0f || py != 0.0f) {
                if( animate )
                {
                    // The animated target is the current zoom times both factors; a new request
                    // while an animation is queued only updates its targets and does not post a
                    // second chain.
                    fitToBoundaryAnimateStartRatio = getZoomScale();
                    fitToBoundaryAnimateEndRatio = fitToBoundaryAnimateStartRatio * ratioW * ratioH;
                    fitToBoundaryAnimatePosition.set(px, py);
                    if( !fitToBoundaryAnimation.hasMessages(0) )
                        fitToBoundaryAnimation.sendEmptyMessageDelayed(0, 1);
                }
                else
                {
                    // Immediate path zooms about the centre of the image area and then shifts;
                    // zoomBy here does nothing while the view has no size.
                    zoomBy(ratioW * ratioH);
                    moveBy(px, py);
                }
                // Returns true even when the change was only scheduled as an animation.
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the preview bounds mapped by imageMatrix alone, without rotation or flips, in
     * image-area pixels; an empty rect when there is no ImageSet.
     */
    private RectF getCurrentImageRect()
    {
        RectF cur;
        if( imageSet != null )
        {
            AGSize previewSize = imageSet.getPreviewSize();
            cur = new RectF(0, 0, previewSize.width, previewSize.height);
            Matrix m = new Matrix(imageMatrix);
            m.mapRect(cur);
        }
        else
            cur = new RectF();
        return cur;
    }

    private void init(Context context) {
        // The whole view renders in a software layer; onDraw relies on xfermode paints and a text
        // shadow layer.
        this.setLayerType(LAYER_TYPE_SOFTWARE, new Paint(Paint.FILTER_BITMAP_FLAG));

        this.dashLineWidth = Util.changeDipToPixels(context, 7);
        this.clearLineWidth = Util.changeDipToPixels(context, 2);

        this.highlightPaint.setAntiAlias(true);
        this.highlightPaint.setColor(Color.BLACK);
        this.highlightPaint.setAlpha(120);
        this.highlightPaint.setStyle(Paint.Style.FILL);

        this.normal_paint.setAntiAlias(true);
        this.normal_paint.setStyle(Paint.Style.FILL);
        this.normal_paint.setColor(Color.BLACK);

        this.xfer_paint.setFilterBitmap(true);
        this.xfer_paint.setStyle(Paint.Style.FILL);
        this.xfer_paint.setColor(Color.argb(255, 0, 0, 0));
        this.xfer_paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        this.line_paint.setAntiAlias(true);
        this.line_paint.setStyle(Paint.Style.STROKE);
        this.line_paint.setColor(OrangeColor);
        this.line_paint.setStrokeWidth(dashLineWidth);

        this.clear_line_paint.setAntiAlias(true);
        this.clear_line_paint.setStyle(Paint.Style.STROKE);
        this.clear_line_paint.setColor(Color.BLACK);
        this.clear_line_paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        this.clear_line_paint.setStrokeWidth(clearLineWidth);

        float dashX = Util.changeDipToPixels(context, 6);
        float dashY = Util.changeDipToPixels(context, 3);
        this.line_paint.setPathEffect(new DashPathEffect(new float[]{dashX, dashY}, 0));

        this.buttonTitleSize = (int) Util.changeDipToPixels(context, 24);
        this.textLeftMargin = (int) Util.changeDipToPixels(context, 7);
        this.textTopMargin = (int) Util.changeDipToPixels(context, 8);
        this.textPaint.setColor(Color.WHITE);
        textPaint.setShadowLayer(2.0f, 1.0f, 1.0f, Color.BLACK);
        this.textPaint.setTextSize(buttonTitleSize);
        // The bundled font is loaded only when the UI language is English; other languages keep
        // the default typeface.
        if(Common.language.equalsIgnoreCase("en"))
        {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/ABeeZee-Regular.ttf");
            this.textPaint.setTypeface(typeface);
        }
        this.textPaint.setFakeBoldText(true);

        this.gestureListener = new GestureListener();
        this.gestureDetector = new GestureDetector(context, gestureListener, null, true);
        // Also used by onScroll to record the current offset, so a following fling starts from
        // where the drag left it.
        this.scroller = new Scroller(context, new DecelerateInterpolator());

        // A 1x1 area until layout keeps the fit arithmetic from dividing by zero.
        imageAreaSize.set(1, 1);
    }

    public void addOuterDegree( float amount )
    {
        // the direction is inverted when exactly one axis is flipped
        boolean _flip = !((!horizontalFlipped && !verticalFlipped) || (horizontalFlipped && verticalFlipped));
        // Example: with only the horizontal flip on, adding 90 lowers outerDegree by 90; with both
        // or neither flipped it raises it by 90.
        outerDegree += amount * ( ( _flip ) ? -1.0f : 1.0f );
    }

    /**
     * Shows a short flash: a BlinkView with the slot path is added over this slot in the parent,
     * faded to 0.6 alpha in 100 ms, back to 0 in 150 ms, then removed.
     */
    public void blink(){
        final ViewGroup parent = (ViewGroup) getParent();
        // Needs a parent, which must be a ViewGroup taking RelativeLayout params, and skips while
        // an earlier blink is running.
        if (isBlinkAnimationWorking == false && parent != null){
            isBlinkAnimationWorking = true;

            final BlinkView blinkView = new BlinkView(getContext(), smartPath);
            int w = this.getWidth();
            int h = this.getHeight();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
            // Same negative right and bottom margins as setPosition, so the overlay gets the same
            // layout treatment as the slot.
            layoutParams.rightMargin = 0 - slotShadowMarginDouble - w;
            layoutParams.bottomMargin = 0 - slotShadowMarginDouble - h;
            blinkView.setLayoutParams(layoutParams);

            blinkView.setX(this.getX());
            blinkView.setY(this.getY());
            blinkView.setRotation(this.getRotation());
            parent.addView(blinkView);
            blinkView.setAlpha(0);

            // The shared flag stays true for the whole blink and is cleared only in the second
            // fade's end callback.
            Common.isAnimationWorking = true;
            final ViewAlphaAnimation blinkAnimation = new ViewAlphaAnimation(blinkView, 0.6f);
            blinkAnimation.setDuration(100);
            blinkAnimation.setAnimationListener(new Animation.AnimationListener(){
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    ViewAlphaAnimation blinkAnimation = new ViewAlphaAnimation(blinkView, 0.0f);
                    blinkAnimation.setDuration(150);
                    blinkAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The overlay's own cleanup runs before it leaves the parent, and only
                            // then can a new blink start.
                            blinkView.clean();
                            parent.removeView(blinkView);
                            isBlinkAnimationWorking = false;

                            Common.isAnimationWorking = false;
                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    blinkView.startAnimation(blinkAnimation);
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            blinkView.startAnimation(blinkAnimation);
        }
    }

    /** point is an absolute pos on screen */
    public boolean containsPoint(Point point) {
        // Without a path there is no touch area, so no point is inside.
        if (touch_area == null) {
            return false;
        }

        // A copy, so translating it leaves touch_area in view-local coordinates.
        Region r = new Region(touch_area);
        float degree = getRotation();
        // Rotation is set to zero around getLocationInWindow and then put back, so the translation
        // uses the unrotated position.
        if (degree != 0) {
            setRotation(0);
        }

        int[] loc = new int[2];
        getLocationInWindow(loc);

        if (degree != 0) {
            setRotation(degree);
        }

        // Example: a view at window (100, 200) with (10, 10) inside touch_area contains the window
        // point (110, 210).
        r.translate(loc[0], loc[1]);
        return r.contains(point.x, point.y);
    }

    /**
     * Draws the cached slot image, taken without shadow, onto the given canvas.
     */
    public void drawCanvasForCollage( Canvas context )
    {
        // The cache is captured once with the shadow turned off for the capture; later calls reuse
        // it even if the slot has changed, until setDrawingCache(false) clears it.
        if( viewDrawingCache == null )
        {
            boolean wasShadowOn = isShadowOn;
            isShadowOn = false;

            setDrawingCache(true);

            isShadowOn = wasShadowOn;
        }
        // Offset by minus the margin so the slot content, not its shadow border, lands at the
        // canvas origin.
        viewDrawingCacheDrawable.setBounds(-slotShadowMargin, -slotShadowMargin,
                viewDrawingCache.getWidth() - slotShadowMargin, viewDrawingCache.getHeight() - slotShadowMargin);
        viewDrawingCacheDrawable.draw(context);
    }

    public boolean fitToBoundary(boolean animate)
    {
        // Does nothing and returns false until the view has a size.
        if (!(getWidth() < 1 || getHeight() < 1))
        {
            return fitToBoundary(imageAreaSize.width, imageAreaSize.height, animate);
        }
        return false;
    }

    public Matrix getCanvasMatrix() {
        return this.canvasMatrix;
    }

    public PointF getCenterPoint(){
        // centerException holds fractions of the view size: (0.5, 0.25) on a 340x240 view gives
        // (170, 60).
        if(centerException != null){
            return new PointF(getWidth() * centerException.x, getHeight() * centerException.y);
        }
        if(smartPath != null) {
            PointF point = smartPath.getCenter();
            // The path centre is in image-area coordinates and moves by the margin into view
            // coordinates.
            point.x += slotShadowMargin;
            point.y += slotShadowMargin;
            return point;
        } else {
            return new PointF((float)getWidth()/2.f, (float)getHeight()/2.f);
        }
    }

    public CollageControlView getCollageSlot(){
        return this.collageSlot;
    }

    public float getDefaultZoomScale() {
        return this.defaultZoomScale;
    }

    /**
     * @return return current horizontal flip.
     */
    public boolean getHorizontalFlipped() {
        return this.horizontalFlipped;
    }

    /**
     * @return return image key (not image number).
     */
    public int getImageKey() {
        return this.imageKey;
    }

    /**
     * @return return index of view within its parent
     */
    public int getIndex()
    {
        // Needs the view to be attached to a ViewGroup parent.
        ViewGroup parent = (ViewGroup) this.getParent();
        return parent.indexOfChild(this);
    }

    /**
     * @return return rotation inside view.
     */
    public float getInnerDegree() {
        return this.innerDegree;
    }

    /**
     * @return return current offset (left, top).
     */
    public PointF getOffset() {
        float[] m = new float[9];
        imageMatrix.getValues(m);

        // imageMatrix only ever gets translation and uniform scale, so its translation is the
        // top-left of the scaled preview in the image area.
        return new PointF(m[Matrix.MTRANS_X], m[Matrix.MTRANS_Y]);
    }

    public int getOriginalPosition() {
        return this.originalPosition;
    }

    public float getOuterDegree() {
        return this.outerDegree;
    }

    public int getSlotBackgroundColor() {
        return this.slotBackgroundColor;
    }

    public Status getStatus() {
        return this.status;
    }

    public boolean getVerticalFlipped() {
        return this.verticalFlipped;
    }

    public float getZoomScale() {
        float[] m = new float[9];
        imageMatrix.getValues(m);

        // The scale is uniform, so the X scale alone is the zoom.
        return m[Matrix.MSCALE_X];
    }

    /**
     * disables scrolling and remembers the previous state until unlocked.
     */
    public void imageScrollingLock() {
        // imageScrollingUnlock restores the value saved here; setImageScrollingEnabled calls made
        // while locked are kept in the same field.
        this.isImageScrollingLocked = true;
        tempImageScrollingStatus = this.isImageScrollingEnabled;
        this.isImageScrollingEnabled = false;
    }
    public void imageScrollingUnlock() {
        this.isImageScrollingLocked = false;
        this.isImageScrollingEnabled = tempImageScrollingStatus;
    }

    /**
     * @return return slot is highlighted bool.
     */
    public boolean isHighlighted() {
        return this.isHighlighted;
    }

    /**
     * @return return slot image scroll and zoom able bool.
     */
    public boolean isImageScrollingEnabled() {
        return this.isImageScrollingEnabled;
    }

    /**
     * @return return slot has image bool.
     */
    public boolean isImageSet() {
        return this.imageKey != 0 && this.imageSet != null;
    }

    /**
     * @return return slot interaction able bool.
     */
    public boolean isInteractionEnabled() {
        return this.isInteractionEnabled;
    }

    /**
     * @return return slot long touch able bool.
     */
    public boolean isLongTouchEnabled() {
        return this.isLongTouchEnabled;
    }

    /**
     * @return return slot shadowed.
     */
    public boolean isShadowOn(){
        return isShadowOn;
    }

    /**
     * @return return slot single tap able bool.
     */
    public boolean isSingleTapEnabled() {
        return this.isSingleTapEnabled;
    }

    /**
     * move image relative to current offset.
     * @param   px - position sum, not absolute position.
     * @param   py - position sum, not absolute position.
     */
    public void moveBy(float px, float py) {

        // A post-translation, so the shift is in image-area pixels whatever the current zoom.
        imageMatrix.postTranslate(px, py);
    }

    /**
     * move image so that its offset becomes the given position.
     * @param   px - absolute position.
     * @param   py - absolute position.
     */
    public void moveTo(float px, float py) {
        PointF off = getOffset();
        // Example: offset (10, -20) and target (0, 0) give moveBy(-10, 20).
        this.moveBy(px - off.x, py - off.y);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Draws the shadow, then the working bitmap scaled back to the image area, then advances
        // any fling by one frame.
        float canvasWidth = canvas.getWidth();
        float canvasHeight = canvas.getHeight();

        if( canvasWidth < 1 || canvasHeight < 1 || smartPath == null )
            return;

        // Start time for the draw duration that becomes the next animation step length.
        long fitToBoundaryAnimateCurTime = System.currentTimeMillis();

        // skip drawing once if the slot is outside the shown area
        if( shouldRefreshIfShown && stitchDelegate != null && currentPosition != null && currentShowRect != null )
        {
            // Consumed on the first draw after being set, so only one draw is skipped at most.
            shouldRefreshIfShown = false;
            if( !Rect.intersects(currentPosition, currentShowRect) )
            {
                return;
            }
        }

        // Cropping area in working-bitmap pixels.
        RectF croppingRect = new RectF(0, 0, imageAreaScaledSize.width, imageAreaScaledSize.height);

        // Filled on a copy so the stored smartPath is not changed.
        SVGSmartPath filledPath = new SVGSmartPath(this.smartPath);
        filledPath.fillInRect(croppingRect);
        Path path = filledPath.createAndroidPath();

        // Outline strokes use the slot path unless a separate linePath is set.
        Path clearLinePath = path;
        if( this.linePath != null )
        {
            SVGSmartPath filledLinePath = new SVGSmartPath(this.linePath);
            filledLinePath.fillInRect(croppingRect);
            clearLinePath = filledLinePath.createAndroidPath();
        }

        // Allocated on every frame at the reduced size and recycled once drawn to the canvas.
        Bitmap canvasBitmap = Bitmap.createBitmap(imageAreaScaledSize.width, imageAreaScaledSize.height, Bitmap.Config.ARGB_8888);
        Canvas canvasBitmapCanvas = new Canvas(canvasBitmap);

        boolean isDrawingCache = viewDrawingCache != null && viewDrawingCacheDrawable != null;

        Bitmap shadowBitmap = null;
        if( isDrawingCache )
        {
            // The cached picture, shadow border included, is squeezed into the working bitmap and
            // later stretched over the full canvas.
            viewDrawingCacheDrawable.setBounds(0, 0, imageAreaScaledSize.width, imageAreaScaledSize.height);
            viewDrawingCacheDrawable.draw(canvasBitmapCanvas);

            if( isHighlighted )
                canvasBitmapCanvas.drawPath(path, highlightPaint);

            if( showString != null )
            {
                // Label position moves from view to image-area coordinates by the margin, then to
                // bitmap pixels by the ratio: centre (170, 120), margins 14 and 16, ratio 0.5 give
                // (68, 58).
                PointF center = getCenterPoint();
                textPaint.setTextSize(buttonTitleSize * imageAreaScaleRatio);
                canvasBitmapCanvas.drawText(showString,
                        (center.x - textLeftMargin - (float) slotShadowMargin) * imageAreaScaleRatio,
                        (center.y + textTopMargin - (float) slotShadowMargin) * imageAreaScaleRatio,
                        textPaint);
            }
        }
        else
        {
            // draw background
            if( this.slotBackgroundColor != 0 )
            {
                canvasBitmapCanvas.drawColor(slotBackgroundColor);
                clear_line_paint.setStrokeWidth(1.0f);
                canvasBitmapCanvas.drawPath(clearLinePath, this.clear_line_paint);
            }

            // draw inner lines
            line_paint.setStrokeWidth((int)Math.ceil( dashLineWidth / scaleOfOuterView * imageAreaScaleRatio ));
            clear_line_paint.setStrokeWidth((int)Math.floor( clearLineWidth / scaleOfOuterView * imageAreaScaleRatio ));
            canvasBitmapCanvas.drawPath(clearLinePath, line_paint);
            canvasBitmapCanvas.drawPath(clearLinePath, clear_line_paint);

            // shaping image shape
            Bitmap someBitmap = null;
            BitmapDrawable maskDrawable = null;
            // Rectangular slots need no mask, since the bitmap edges already crop them.
            if(!smartPath.isRect(null)) {
                someBitmap = Bitmap.createBitmap(imageAreaScaledSize.width, imageAreaScaledSize.height, Bitmap.Config.ARGB_8888);
                Canvas someBitmapCanvas = new Canvas(someBitmap);

                RectF rect = filledPath.getBoundsF();
                // The path bounds are the shape's own size while the drawable fills the whole
                // bitmap, so the shape is scaled by bitmap size over path size.
                PathShape pathShape = new PathShape(path, rect.width(), rect.height());
                ShapeDrawable drawable = new ShapeDrawable(pathShape);
                drawable.setBounds(0, 0, imageAreaScaledSize.width, imageAreaScaledSize.height);
                drawable.getPaint().set(normal_paint);
                drawable.draw(someBitmapCanvas);

                maskDrawable = new BitmapDrawable(getResources(), someBitmap);
                maskDrawable.setBounds(0, 0, imageAreaScaledSize.width, imageAreaScaledSize.height);
                // The mask paints with DST_IN, so drawing it later keeps only pixels inside the
                // slot shape.
                maskDrawable.getPaint().set(xfer_paint);
            }

            // draw image
            if( isImageSet() && shouldDrawImage )
            {
                RectF nextImageRect = getCurrentImageRect();

                // Image bounds in working-bitmap pixels: the mapped preview rect times the ratio.
                Rect imageRect = new Rect((int)(nextImageRect.left*imageAreaScaleRatio), (int)(nextImageRect.top * imageAreaScaleRatio), (int)(nextImageRect.right * imageAreaScaleRatio), (int)(nextImageRect.bottom * imageAreaScaleRatio));

                Matrix rawMatrix = new Matrix();
                // Rotation and flips are about the image centre and apply to both the original and
                // the filtered drawable.
                rawMatrix.postRotate(outerDegree + innerDegree, imageRect.centerX(), imageRect.centerY());
                rawMatrix.postScale(horizontalFlipped ? -1.0f : 1.0f, verticalFlipped ? -1.0f : 1.0f, imageRect.centerX(), imageRect.centerY());

                canvasBitmapCanvas.save();
                // setMatrix replaces the bitmap canvas transform; restore at the end of the image
                // step drops it again.
                canvasBitmapCanvas.setMatrix(rawMatrix);

                BitmapDrawable orginalImageDrawable = imageSet.getPreviewDrawable(getResources());
                if( orginalImageDrawable != null )
                {
                    orginalImageDrawable.setBounds(imageRect);
                    orginalImageDrawable.draw(canvasBitmapCanvas);
                }

                // The filter result is laid over the original at the filter opacity, e.g. 0.4
                // gives alpha 102; compare mode and the filter named None show the original only.
                if( !isCompare && !imageSet.getFilterName().equalsIgnoreCase("None") )
                {
                    int opacity = (int)(imageSet.getFilterOpacity() * 255.0f);
                    BitmapDrawable filteredImageDrawable = imageSet.getFilteredDrawable(getResources());
                    if( filteredImageDrawable != null )
                    {
                        filteredImageDrawable.setBounds(imageRect);
                        filteredImageDrawable.setAlpha(opacity);
                        filteredImageDrawable.draw(canvasBitmapCanvas);
                    }

                }
                canvasBitmapCanvas.restore();
            }

            // Applied after the background, outlines and image, so all of them are cut to the slot
            // shape together.
            if(someBitmap!=null) {
                maskDrawable.draw(canvasBitmapCanvas);
                someBitmap.recycle();
            }

            // Built from the masked bitmap so the shadow follows the slot shape, and only when an
            // image is shown, shadows are on, the slot is not moving, the radius is positive and
            // the slot is not a collage.
            if( isImageSet() && shouldDrawImage && isShadowOn && !shadowOffForMove && shadowRadius > 0 && !isCollage )
            {
                shadowBitmap = createShadowImage(canvasBitmap, shadowRadius, imageAreaScaleRatio);
            }

            // Highlight and label come after the shadow capture, so the shadow shape does not
            // include them.
            if( isHighlighted )
                canvasBitmapCanvas.drawPath(path, highlightPaint);

            if( showString != null )
            {
                PointF center = getCenterPoint();
                textPaint.setTextSize(buttonTitleSize * imageAreaScaleRatio);
                canvasBitmapCanvas.drawText(showString,
                        (center.x - textLeftMargin - (float) slotShadowMargin) * imageAreaScaleRatio,
                        (center.y + textTopMargin - (float) slotShadowMargin) * imageAreaScaleRatio,
                        textPaint);
            }
        }

        Matrix rawMatrix = new Matrix();

        // canvas matrix
        if( this.canvasMatrix != null )
        {
            // The same transform wraps shadow and slot, e.g. the 0.9 scale about the view centre
            // set for Grabbed.
            rawMatrix.postConcat(this.canvasMatrix);
            canvas.save();
            canvas.concat( rawMatrix );
        }

        if( shadowBitmap != null )
        {
            // The shadow was made at half the working size, so it is stretched by 2 / ratio: a 600
            // px area at ratio 0.5 has a 300 px bitmap, a 160 px shadow, stretched by 4 to 640 px,
            // the area plus both margins.
            int position = (int)shadowPosition;
            float multi = 2 / imageAreaScaleRatio;
            BitmapDrawable drawable = new BitmapDrawable(getResources(), shadowBitmap);

            drawable.setBounds(new Rect(position, position, position+(int)(shadowBitmap.getWidth()*multi), position+(int)(shadowBitmap.getHeight()*multi)));
            drawable.draw(canvas);
            shadowBitmap.recycle();
        }

        // write final bitmap to canvas
        Rect r = new Rect();
        // Composed slots go into the image-area rect inside the margin; a cached picture already
        // includes the margin and fills the canvas.
        if( isDrawingCache == false )
        {
            canvas.save();
            canvas.translate(slotShadowMargin, slotShadowMargin);
            r.set(0, 0, imageAreaSize.width, imageAreaSize.height);
        }
        else
        {
            r.set(0, 0, (int)canvasWidth, (int)canvasHeight);
        }
        BitmapDrawable drawable = new BitmapDrawable(getResources(), canvasBitmap);
        drawable.setBounds(r);
        drawable.draw(canvas);
        canvasBitmap.recycle();
        if( isDrawingCache == false )
            canvas.restore();

        // canvas matrix
        if( this.canvasMatrix != null )
        {
            canvas.restore();
        }

        // Example: a 30 ms draw gives a 0.08 s animation step.
        fitToBoundaryAnimateStandardSecond = (float) (System.currentTimeMillis() - fitToBoundaryAnimateCurTime) / 1000.0f + 0.05f;
        // Flings advance by one scroller position per frame; each redraw calls onDraw again until
        // the fling stops.
        if( isFling )
        {
            if( scroller.computeScrollOffset() )
            {
                moveTo(scroller.getCurrX(), scroller.getCurrY());

                boolean bound = false;
                RectF cur = getCurrentImageRect();
                // Any exposed edge stops the fling and starts an animated fit to close the gap.
                if( cur.left > 0 || cur.top > 0 || cur.right < imageAreaSize.width || cur.bottom < imageAreaSize.height)
                    bound = true;

                if( !bound )
                    redraw();
                else
                {
                    isFling = false;
                    scroller.forceFinished(true);
                    fitToBoundary(true);
                }
            }
            else
            {
                // The fling ran out without exposing an edge: a pending shadow check is told to
                // discard itself and the shadow comes back now.
                forceFinishShadowOffCheck = true;
                isFling = false;
                shadowOffForMove = false;
                redraw();
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Sizes come from the view itself, each clamped to at least 1.
        int width = this.getWidth();
        if (width < 1) {
            width = 1;
        }
        int height = this.getHeight();
        if (height < 1) {
            height = 1;
        }


        // The shadow margins come off both sides, so a 340x240 view gives a 300x200 image area,
        // again never below 1.
        width -= slotShadowMarginDouble;
        height -= slotShadowMarginDouble;
        if (width < 1) {
            width = 1;
        }
        if (height < 1) {
            height = 1;
        }
        this.imageAreaSize.set(width, height);

        // limit the working bitmap size
        int previewSize = Common.getPreviewSize();
        // A preview size of 800 is used as 700 for the working bitmap limit.
        if (previewSize == 800) {
            previewSize = 700;
        }
        // Example: a 1000x500 area with a 700 limit gives ratio 0.7 and a 700x350 working bitmap.
        int max = Math.max(width, height);
        if( max > previewSize)
        {
            imageAreaScaleRatio = (float) previewSize / (float) max;
            imageAreaScaledSize.set((int)(width * imageAreaScaleRatio), (int)(height * imageAreaScaleRatio));
        }
        else
        {
            imageAreaScaleRatio = 1.0f;
            imageAreaScaledSize.set(width, height);
        }

        // A deferred refreshImage runs in full now; otherwise only defaultZoomScale is recomputed
        // and the current placement is kept.
        if (this.shouldCallDelayedRefreshImage) {
            this.refreshImage();
        } else if (imageSet != null) {
            Bitmap preview = this.imageSet.getPreview();

            try {
                float scaleW = (float) imageAreaSize.width / (float) preview.getWidth();
                float scaleH = (float) imageAreaSize.height / (float) preview.getHeight();
                // Cover scale: area 300x200 with a 600x300 preview gives 0.5 and 0.667, so 0.667.
                float mScaleFit = scaleW > scaleH ? scaleW : scaleH;
                if(stitchDelegate == null)
                    defaultZoomScale = mScaleFit;
                else
                    defaultZoomScale = scaleW;
            } catch(NullPointerException e) {
                e.printStackTrace();
                // A missing preview falls back to a default zoom of 1.
                defaultZoomScale = 1.0f;
            }
        }

        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw screen position with the cutout inset removed from Y, used for the delegate move
        // callbacks; zoom and hit tests use view-local positions instead.
        float touchX = event.getRawX();
        float touchY = event.getRawY() - GlobalFeature.getCutoutInsetTop();

        // Disabled slots keep tracking the last position but decline the event.
        if (this.isInteractionEnabled == false) {
            prevTouchX = touchX;
            prevTouchY = touchY;
            return false;
        }
        if (actionDelegate != null && actionDelegate.isOtherSlotTouched(this)) {
            return false;
        }
        if (smartPath == null) {
            return false;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Only a first touch inside the slot shape starts tracking; after that every event is
            // taken until ACTION_UP, wherever the finger goes.
            if (touch_area.contains((int) event.getX(), (int) event.getY())) {
                isContainTouch = true;

                if (actionDelegate != null) {
                    actionDelegate.onBeginTouch(this, event);
                }
            }
        }

        if (isContainTouch) {
            // The first two valid pointers give the pinch distance and midpoint in view
            // coordinates; with one pointer touchCenter stays null.
            int[] ids = new int[2];
            PointF[] pp = new PointF[]{new PointF(), new PointF()};
            int validPointerCount = 0;

            float touchDistance = 0.0f;
            PointF touchCenter = null;

            for (int iid = 0; iid < event.getPointerCount(); iid++) {
                int pid = event.getPointerId(iid);
                int index = event.findPointerIndex(pid);
                if (index != -1) {
                    ids[validPointerCount] = index;
                    pp[validPointerCount].set(event.getX(index), event.getY(index));
                    validPointerCount += 1;
                }
                if (validPointerCount == 2) {
                    touchDistance = (float) JBMath.getDistanceBetween(pp[0], pp[1]);
                    touchCenter = JBMath.getPointOnLine(pp[0], pp[1], 0.5f);
                    break;
                }
            }

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // A new touch cancels a pending shadow check and any fling, and a queued fit
                    // animation is dropped and snapped to its end at once.
                    forceFinishShadowOffCheck = true;
                    isFling = false;
                    isMultiTouch = false;
                    isLongTouch = false;

                    if (fitToBoundaryAnimation.hasMessages(0)) {
                        fitToBoundaryAnimation.removeMessages(0);
                        fitToBoundaryAnimateCount = fitToBoundaryAnimateStandardSecond;
                        forceFinishFitToBoundaryAnimation = false;
                        fitToBoundary(false);
                    }

                    prevTouchX = touchX;
                    prevTouchY = touchY;
                    break;

                case MotionEvent.ACTION_MOVE:
                    // The shadow stays hidden from the first move until a shadow check, animation
                    // end or fling end clears this.
                    shadowOffForMove = true;

                    if (actionDelegate != null) {
                        actionDelegate.onMove(this, event, new PointF(touchX, touchY), new PointF(prevTouchX, prevTouchY));
                    }

                    prevTouchX = touchX;
                    prevTouchY = touchY;

                    // Pinch zoom is the distance ratio against the previous event, e.g. 150 over
                    // 100 zooms by 1.5 about the midpoint, then the image follows the midpoint's
                    // movement.
                    if (validPointerCount == 2 && isImageScrollingEnabled) {
                        float zoom = touchDistance / this.prevMultiTouchDistance;
                        this.zoomBy(zoom, new Point((int) touchCenter.x, (int) touchCenter.y));

                        float dx = touchCenter.x - this.prevMultiTouchCenter.x;
                        float dy = touchCenter.y - this.prevMultiTouchCenter.y;
                        this.moveBy(dx, dy);

                        redraw();
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    // Release: stitch slots fit at once, or animated after a pinch; other slots
                    // wait out a fling, while a grabbed slot only schedules the shadow check and
                    // any other tries an animated fit, scheduling the check when no fit is needed.
                    isContainTouch = false;

                    if (stitchDelegate != null) {
                        if (isMultiTouch) {
                            if (!fitToBoundary(true)) {
                                shadowOffForMove = false;
                                redraw();
                            }
                        } else {
                            shadowOffForMove = false;
                            if (this.fitToBoundary(false)) {
                                redraw();
                            }
                        }
                    } else if( !isFling ) {
                        if( this.status == Status.Grabbed ) {
                            if( !shadowOffCheckHandler.hasMessages(0) )
                            {
                                forceFinishShadowOffCheck = false;
                                shadowOffCheckHandler.sendEmptyMessageDelayed( 0, 200 );
                            }
                        }
                        else if (!this.fitToBoundary(true) && !shadowOffCheckHandler.hasMessages(0))
                        {
                            forceFinishShadowOffCheck = false;
                            shadowOffCheckHandler.sendEmptyMessageDelayed( 0, 200 );
                        }
                    }

                    // The last position is reported before the stored touch and pinch values are
                    // reset for the next gesture.
                    if (actionDelegate != null) {
                        actionDelegate.onMoveEnd(this, event, new PointF(touchX, touchY), new PointF(prevTouchX, prevTouchY));
                    }
                    prevTouchX = 0.0f;
                    prevTouchY = 0.0f;
                    prevMultiTouchDistance = 0.0f;
                    prevMultiTouchCenter = null;
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    // Any second pointer marks the whole gesture as multi-touch until the next
                    // ACTION_DOWN.
                    isMultiTouch = true;
                    break;
            }

            // Stored only with two pointers, so the next move compares against the last pinch
            // state.
            if (validPointerCount == 2) {
                this.prevMultiTouchDistance = touchDistance;
                this.prevMultiTouchCenter = touchCenter;
            }

            // ACTION_DOWN has already cleared isLongTouch above, so a new gesture always reaches
            // the detector.
            if (!isLongTouch)
                gestureDetector.onTouchEvent(event);

            // Consumes every event of a gesture that started inside the slot.
            return true;
        }

        return false;
    }

    public void redraw() {

        // While a blink runs neither this view nor the stitch view is invalidated.
        if (!isBlinkAnimationWorking) {
            invalidate();
            if (stitchDelegate != null) {
                stitchDelegate.refreshStitchView();
            }
        }
    }

    public void refreshImage() {

        // Before layout the call only sets the flag, and onSizeChanged runs it again later.
        if( this.getWidth() < 1 || this.getHeight() < 1)
        {
            this.shouldCallDelayedRefreshImage = true;
            return;
        }
        this.shouldCallDelayedRefreshImage = false;

        // Placement, flips and both rotations all go back to their defaults before the image is
        // placed again.
        this.resetMatrix();
        this.resetFlip();
        this.resetOuterDegree();
        this.innerDegree = 0.0f;

        if( this.imageKey != 0 ) {

            // Uses the ImageSet already resolved by setImageKey.
            Bitmap preview = this.imageSet.getPreview();
            float previewWidth = preview.getWidth();
            float previewHeight = preview.getHeight();
            float mWidth = (float) imageAreaSize.width;
            float mHeight = (float) imageAreaSize.height;
            float scaleW = mWidth / previewWidth;
            float scaleH = mHeight / previewHeight;

            float mScaleFit = scaleW > scaleH ? scaleW : scaleH;
            if(stitchDelegate == null)
                defaultZoomScale = mScaleFit;
            else
                defaultZoomScale = scaleW;

            // The unscaled preview is centred, then zoomBy scales about the area centre so it
            // stays centred: area 300x200 with a 600x300 preview moves to (-150, -50), then 0.667
            // gives a 400x200 image from x -50 to 350.
            float px = (mWidth - previewWidth) / 2.0f;
            float py = (mHeight - previewHeight) / 2.0f;

            this.moveTo(px, py);
            this.zoomBy(defaultZoomScale);
        }

        this.redraw();
    }

    public void resetFlip() {
        this.horizontalFlipped = false;
        this.verticalFlipped = false;
    }

    public void resetMatrix() {
        imageMatrix = new Matrix();
    }

    public void resetOuterDegree() {
        this.outerDegree = 0.0f;
    }

    /**
     * reset zoom to the default scale and center the image.
     */
    public void resetZoomScale() {

        // Does nothing before layout, unlike refreshImage, which defers itself.
        if( this.getWidth() < 1 || this.getHeight() < 1)
            return;

        // Only the placement is reset; rotation and flips are kept and taken into account by the
        // fit below.
        this.resetMatrix();

        if( this.imageKey != 0 )
        {
            // The ImageSet is looked up again from ImageManager by key, unlike refreshImage.
            this.imageSet = ImageManager.sharedInstance().getImage(this.imageKey);
            Bitmap preview = this.imageSet.getPreview();

            float previewWidth = preview.getWidth();
            float previewHeight = preview.getHeight();
            float mWidth = (float) imageAreaSize.width;
            float mHeight = (float) imageAreaSize.height;

            float scaleW = mWidth / (float) preview.getWidth();
            float scaleH = mHeight / (float) preview.getHeight();

            float mScaleFit = scaleW > scaleH ? scaleW : scaleH;
            if(stitchDelegate == null)
                defaultZoomScale = mScaleFit;
            else
                defaultZoomScale = scaleW;

            float px = (mWidth - previewWidth) / 2.0f;
            float py = (mHeight - previewHeight) / 2.0f;

            this.moveTo(px, py);
            this.zoomBy(defaultZoomScale);
            // Covers any area the rotated or flipped image leaves uncovered after the plain
            // centring.
            fitToBoundary(false);

        }

        this.redraw();
    }

    /**
     * restore saved filter state and re-create the filtered preview
     */
    public void restoreFilterState() {
        // The category name is cleared while number, name and opacity come back from the saved
        // copy.
        imageSet.setFilterNumber(savedFilterPosition);
        imageSet.setFilterCategoryName(null);
        imageSet.setFilterName(savedFilterName);
        imageSet.setFilterOpacity(savedFilterOpacity);
        // A filter number of -1 means no filter, so the filtered preview is dropped; otherwise the
        // preset filter is run again on the preview and both working images are released
        // afterwards.
        if (imageSet.getFilterNumber() != -1) {
            Image image = new Image(imageSet.getPreview());
            Image filteredImage = FilterService.getService().photoAndNormalPresetFilters.get(imageSet.getFilterNumber()).createFiltered(image);
            imageSet.setFilteredPreview(filteredImage.getBitmap(true));
            image.release();
            filteredImage.release();
        } else {
            imageSet.setFilteredPreview(null);
        }
    }
    public void restoreOffsetAndZoom() {
        // Zoom first about (0, 0), then set the absolute offset, so the result does not depend on
        // the zoom origin: saved 1.2 at default 0.5 gives 0.6, and an offset of -0.1 in a 300 px
        // wide area gives x -30.
        this.zoomTo(savedZoomScale * this.getDefaultZoomScale(), new Point(0, 0));
        this.moveTo(savedOffset.x*imageAreaSize.width, savedOffset.y*imageAreaSize.height);
    }
    public void restoreRelativeOffsetAndZoom() {
        this.zoomTo(savedRelativeZoomScale * this.getDefaultZoomScale(), new Point(0, 0));
        this.moveTo(savedRelativeOffset.x*imageAreaSize.width, savedRelativeOffset.y*imageAreaSize.height);
    }
    public void restoreRotateState() {
        this.innerDegree = savedInnerDegree;
        this.outerDegree = savedOuterDegree;
        this.horizontalFlipped = savedHorizontalFlipped;
        this.verticalFlipped = savedVerticalFlipped;
    }

    /**
     * save filter state for later restore
     */
    public void saveFilterState() {
        // Pairs with restoreFilterState and requires an ImageSet.
        savedFilterPosition = imageSet.getFilterNumber();
        savedFilterName = imageSet.getFilterName();
        savedFilterOpacity = imageSet.getFilterOpacity();
    }
    public void saveOffsetAndZoom() {
        PointF offset = this.getOffset();
        // Offset stored as a fraction of the image area and zoom as a fraction of
        // defaultZoomScale, the form restoreOffsetAndZoom expects.
        float x = offset.x/imageAreaSize.width;
        float y = offset.y/imageAreaSize.height;

        savedOffset.set(x, y);
        savedZoomScale = this.getZoomScale()/this.getDefaultZoomScale();
    }
    public void saveRelativeOffsetAndZoom() {
        PointF offset = this.getOffset();
        // Same conversion as saveOffsetAndZoom but into the separate relative snapshot.
        float x = offset.x/imageAreaSize.width;
        float y = offset.y/imageAreaSize.height;

        savedRelativeOffset.set(x, y);
        savedRelativeZoomScale = this.getZoomScale()/this.getDefaultZoomScale();
    }
    public void saveRotateState() {
        // Flips are saved with the angles because they change the direction in which later degree
        // changes apply.
        savedInnerDegree = this.innerDegree;
        savedOuterDegree = this.outerDegree;
        savedHorizontalFlipped = this.horizontalFlipped;
        savedVerticalFlipped = this.verticalFlipped;
    }

    /**
     * @param   canvasMatrix - matrix applied to the whole slot drawing.
     */
    public void setCanvasMatrix(Matrix canvasMatrix) {
        this.canvasMatrix = canvasMatrix;
    }

    public void setCenterException( PointF center ){
        centerException = center;
    }

    public void setCollageSlot(CollageControlView collageSlot) {
        this.collageSlot = collageSlot;
    }

    /**
     * @param   isCompare - slot shows only original image when isCompare is true, for compare mode.
     */
    public void setCompare(boolean isCompare) {
        this.isCompare = isCompare;
    }

    public void setCurrentShowRect(Rect rect)
    {
        this.currentShowRect = rect;
    }

    /**
     * @param   enabled - if true, keeps the view's drawing cache and draws from it.
     */
    public void setDrawingCache(boolean enabled) {

        // Enabling keeps the bitmap from the view's drawing cache, which both onDraw and
        // drawCanvasForCollage then paint instead of composing; disabling drops both references.
        this.setDrawingCacheEnabled(enabled);

        if( enabled ) {
            viewDrawingCache = this.getDrawingCache();
            viewDrawingCacheDrawable = new BitmapDrawable(getResources(), viewDrawingCache);
        }
        else {
            viewDrawingCache = null;
            viewDrawingCacheDrawable = null;
        }
    }

    /**
     * @param   isHighlighted - whether a dark overlay is drawn over the slot.
     */
    public void setHighlited(boolean isHighlighted) {
        this.isHighlighted = isHighlighted;
    }

    /**
     * @param   imageKey - key of the image in ImageManager, 0 clears the image.
     */
    public void setImageKey(int imageKey) {

        // Only resolves the ImageSet; the image is not placed until refreshImage or resetZoomScale
        // runs.
        this.imageKey = imageKey;
        if (this.imageKey == 0)
            this.imageSet = null;
        else
            this.imageSet = ImageManager.sharedInstance().getImage(this.imageKey);
    }

    /**
     * @param   enabled - scrolling is enabled. Moveable, Zoomable.
     */
    public void setImageScrollingEnabled(boolean enabled) {

        // While locked, the change waits in the saved value and takes effect on unlock.
        if( isImageScrollingLocked )
            tempImageScrollingStatus = enabled;
        else
            this.isImageScrollingEnabled = enabled;
    }

    /**
     * @param   degree - inner rotation, inverted when exactly one axis is flipped.
     */
    public void setInnerDegree(float degree) {
        // Same direction rule as addOuterDegree, but the angle is replaced rather than added to.
        boolean _flip = !((!horizontalFlipped && !verticalFlipped) || (horizontalFlipped && verticalFlipped));
        innerDegree = degree * ( ( _flip ) ? -1.0f : 1.0f );
    }

    /**
     * @param   interactionEnabled - if false, touch events are ignored.
     */
    public void setInteractionEnabled(boolean interactionEnabled) {
        this.isInteractionEnabled = interactionEnabled;
    }

    /**
     * @param   isCollage - collage slots are drawn without shadow.
     */
    public void setIsCollage(boolean isCollage){
        this.isCollage = isCollage;
    }

    /**
     * @param   enabled - if false, long press events are ignored.
     */
    public void setLongTouchEnabled(boolean enabled) {
        this.isLongTouchEnabled = enabled;
    }

    /**
     * @param   originalPosition - position of the slot before it was moved.
     */
    public void setOriginalPosition(int originalPosition) {
        this.originalPosition = originalPosition;
    }

    public void setPath(SVGSmartPath smartPath) {

        this.setPath(smartPath, null, null);
    }

    /**
     * @param   smartPath - for slot boundary.
     * @param   linePath - for drawing the slot lines, smartPath is used if null.
     * @param   pathForTouch - for the touch area, smartPath is used if null.
     */
    public void setPath(SVGSmartPath smartPath, SVGSmartPath linePath, SVGSmartPath pathForTouch) {
        this.smartPath = smartPath;
        this.linePath = linePath;

        // A null path also clears the touch area, so containsPoint then returns false.
        if( smartPath == null ) {
            this.touch_area = null;
        }
        else {
            // flatten is called on the given path, the same object kept in smartPath.
            smartPath.flatten(false);

            this.touch_area = new Region();

            RectF bounds = new RectF();
            Path path;
            if( pathForTouch == null )
            {
                path = this.smartPath.createAndroidPath();
            }
            else
            {
                path = pathForTouch.createAndroidPath();
            }
            path.computeBounds(bounds, true);

            // The region is the touch path clipped to its own integer bounds, in the same
            // coordinates onTouchEvent tests with event.getX and getY.
            this.touch_area.setPath(path, new Region((int)bounds.left, (int)bounds.top, (int)bounds.right, (int)bounds.bottom));
        }
    }

    /**
     * @param   position - view size and location on screen.
     */
    public void setPosition(RectF position) {

        // The view gets the slot size plus a margin on each side and is moved up and left by the
        // margin: slot (100, 50, 400, 250) gives a 340x240 view at (80, 30).
        float width = position.width() + slotShadowMarginDouble;
        float height = position.height() + slotShadowMarginDouble;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)Math.ceil(width), (int)Math.ceil(height));
        layoutParams.rightMargin = 0 - slotShadowMarginDouble - (int)position.width();
        layoutParams.bottomMargin = 0 - slotShadowMarginDouble - (int)position.height();

        float px = position.left - slotShadowMargin;
        float py = position.top - slotShadowMargin;

        this.setLayoutParams(layoutParams);
        this.setX(px);
        this.setY(py);

        // for stitchScreen
        currentPosition = new Rect((int) position.left, (int) position.top, (int) Math.ceil(position.right), (int) Math.ceil(position.bottom));

        // Fits against the new slot size directly, without waiting for onSizeChanged to update
        // imageAreaSize.
        this.fitToBoundary((int) position.width(), (int) position.height());
    }

    /**
     * @param scaleOfOuterView - scale of the outer view, line widths are divided by it.
     */
    public void setScaleOfOuterView(float scaleOfOuterView){
        this.scaleOfOuterView = scaleOfOuterView;
    }

    /**
     * @param shadowOn - change shadow on/off.
     */
    public void setShadowOn(boolean shadowOn){
        isShadowOn = shadowOn;
    }

    /**
     * @param position - shadow offset within slot canvas.
     */
    public void setShadowPosition(float position){
        shadowPosition = position;
    }

    /**
     * @param radius - change shadow boundary radius. value can begin at 0.
     */
    public void setShadowRadius(int radius){
        shadowRadius = radius;
    }

    /**
     * @param   shouldDraw - if false, the image is not drawn.
     */
    public void setShouldDrawImage(boolean shouldDraw) {
        this.shouldDrawImage = shouldDraw;
    }

    public void setShouldRefreeshIfShow(boolean shouldRefreeshIfShow)
    {
        this.shouldRefreshIfShown = shouldRefreeshIfShow;
    }

    public void setShowString(String str)
    {
        showString = str;
    }

    /**
     * @param   singleTapEnabled - if false, single tap events are ignored.
     */
    public void setSingleTapEnabled(boolean singleTapEnabled) {
        this.isSingleTapEnabled = singleTapEnabled;
    }

    /**
     * @param actionDelegate - a tap/touch event feedback to view holder.
     */
    public void setSlotActionDelegate(SlotActionDelegate actionDelegate) {
        this.actionDelegate = actionDelegate;
    }

    /**
     * @param slotBackgroundColor - set of color, not image.
     */
    public void setSlotBackgroundColor(int slotBackgroundColor) {
        this.slotBackgroundColor = slotBackgroundColor;
    }

    /**
     * @param   status - grabbed slots are drawn scaled down.
     */
    public void setStatus(Status status) {
        switch (status) {

            case Grabbed:
                Matrix canvasMatrix = new Matrix();
                // Grabbed shrinks the whole drawing to 90% about the view centre.
                canvasMatrix.postScale(0.9f, 0.9f, this.getWidth() / 2.0f, this.getHeight() / 2.0f);
                this.setCanvasMatrix(canvasMatrix);
                break;

            case Normal:
                // Only leaving Grabbed resets the canvas matrix; Selected keeps whatever matrix is
                // set.
                if( this.status == Status.Grabbed )
                {
                    this.setCanvasMatrix(new Matrix());
                }
                break;

            case Selected:
                break;
        }

        this.status = status;
    }

    /**
     * @param   delegate - receives stitch related events from the slot.
     */
    public void setStitchDelegate(StitchDelegate delegate) {
        this.stitchDelegate = delegate;
    }

    public void toCenter() {
        RectF cur = getCurrentImageRect();
        float mWidth = (float) imageAreaSize.width;
        float mHeight = (float) imageAreaSize.height;

        // Centres the image at its current zoom, ignoring rotation; it calls invalidate directly,
        // so the stitch view is not refreshed the way redraw would do it.
        float px = (mWidth - cur.width()) / 2.0f;
        float py = (mHeight - cur.height()) / 2.0f;

        this.moveTo(px, py);
        this.invalidate();
    }

    /**
     * toggle flip in left -> right direction.
     */
    public void toggleHorizontalFlipped() {
        this.horizontalFlipped = this.horizontalFlipped == false;
    }

    /**
     * toggle flip in up -> down direction.
     */
    public void toggleVerticalFlipped() {
        this.verticalFlipped = this.verticalFlipped == false;
    }

    /**
     * @param   scale - multiplied with current value, ex. current 0.9 and 1.2 gives 0.9 * 1.2
     * zooms around the center of the image area.
     */
    public void zoomBy(float scale) {

        // Does nothing before layout; otherwise it zooms about the centre of the image area.
        if( this.getWidth() < 1 || this.getHeight() < 1)
            return;

        Point center = new Point((int) (imageAreaSize.width / 2.0f), (int) (imageAreaSize.height / 2.0f));
        this.zoomBy(scale, center);
    }

    /**
     * @param   scale - multiplied with current value, ex. current 0.9 and 1.2 gives 0.9 * 1.2
     * @param   origin - a base point to scale, ex. for pinch gesture the center between the fingers.
     * the result is limited to defaultZoomScale * maximumZoomScale.
     */
    public void zoomBy(float scale, Point origin) {

        float zoomScale = this.getZoomScale();

        // Caps the upper end only: default 0.5 and maximum 3 give a cap of 1.5, so a 1.5 step from
        // 1.2 becomes 1.25; shrinking below cover is left to fitToBoundary.
        if( zoomScale * scale > defaultZoomScale * maximumZoomScale )
            scale = defaultZoomScale * maximumZoomScale / zoomScale;

        imageMatrix.postScale(scale, scale, origin.x, origin.y);
    }

    /**
     * @param   scale - absolute scale ex. 4.9
     * @param   origin - a base point to scale.
     */
    public void zoomTo(float scale, Point origin) {
        // Turns an absolute scale into a relative one: from 0.8 to 1.2 is zoomBy(1.5).
        this.zoomBy(scale/this.getZoomScale(), origin);
    }

    /**
     * Turns detector callbacks into image movement, flings, blinks and delegate calls, reading and
     * writing the enclosing view's state.
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // A touch down stops a running fling where it is.
            if( !scroller.isFinished() ) {
                isFling = false;
                scroller.forceFinished(true);
            }

            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {

            if( !isImageScrollingEnabled )
                return false;

            // Single-finger flings only; the image offset may travel from minus its width or
            // height up to the image area size.
            if( e1.getPointerCount() <= 1 && e2.getPointerCount() <= 1 ) {

                if( !scroller.isFinished() )
                    scroller.forceFinished(true);

                PointF offset = getOffset();
                RectF rect = getCurrentImageRect();
                scroller.fling((int) offset.x, (int) offset.y, (int) velocityX, (int) velocityY, (int) (-rect.width()), imageAreaSize.width, (int) (-rect.height()), imageAreaSize.height);

                // Setting isFling and redrawing starts the per-frame scroller loop in onDraw.
                isFling = true;
                redraw();
                return true;
            }

            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

            // Needs long press enabled, an image and a single finger; then the detector is no
            // longer fed for the rest of the gesture.
            if( !isLongTouchEnabled )
                return;

            if( !isImageSet() )
                return;

            if( isMultiTouch == false ) {
                isLongTouch=true;
                if (actionDelegate != null) {
                    actionDelegate.onLongPress(SlotView.this);
                }
                super.onLongPress(e);
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            if( !isImageScrollingEnabled )
                return false;

            // Single-finger drags only; with zero duration startScroll just records the offset in
            // the scroller.
            if( e1 != null && e2 != null && e1.getPointerCount() <= 1 && e2.getPointerCount() <= 1 ) {

                PointF offset = getOffset();
                scroller.startScroll((int) offset.x, (int) offset.y, (int) (-distanceX), (int) (-distanceY), 0);
                // The detector gives previous minus current position, so a finger moving 12 px
                // right gives distanceX -12 and the image moves +12.
                moveBy(-distanceX, -distanceY);
                redraw();
                return true;
            }

            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (!isSingleTapEnabled) {
                return false;
            }
            // Any tap without a second finger blinks the slot; in stitch mode outside slot-switch
            // mode it asks for the popup menu, otherwise the tap goes to the action delegate.
            if (isMultiTouch == false) {
                blink();
                if (stitchDelegate != null && SlotManager.sharedInstance().isSlotSwitchModeOn() == false) {
                    stitchDelegate.requestShowPopupMenuAt(SlotView.this);
                } else if (actionDelegate != null) {
                    actionDelegate.onSingleTap(SlotView.this);
                }
                return super.onSingleTapUp(e);
            }
            return false;
        }
    }
}
