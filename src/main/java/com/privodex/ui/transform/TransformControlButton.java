/*
 * Implements a corner handle drawn over a target view. moveCenterOnView sets the handle's scale to
 * the inverse of the target's and its rotation to the opposite of the target's. It then translates
 * the handle so its centre sits on the corner named by its tag string, and stores where that
 * corner lies in the parent once the target's scale and rotation are applied. getRectPosition
 * builds a hit box around that stored point, and containsPoint tests touch points against it.
 * initWithImage must run first so the handle has a size, and moveCenterOnView must run before any
 * hit test, because the stored centre is null until then. Taps reach the delegate through
 * onControlButtonClick.
 */
package com.privodex.ui.transform;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGPoint;
import com.pelratec.control.ui.ControlImageButton;

public class TransformControlButton extends ControlImageButton {

    // MARK: Trace
    private static final String TAG = "TransformControlButton";


    private TransformControlButtonTouchDelegate mDelegate;

    private Paint backgroundPaint;
    private View    mTargetView;
    /**
     * Unrotated local bounds of the handle. They stay empty until initWithImage sets them to the
     * square action size, and getRectPosition and convertCenterPosition measure from them.
     */
    private RectF   viewRect = new RectF();
    /**
     * Centre of the handle in the parent's coordinates, written only by moveCenterOnView and read
     * by getRectPosition.
     */
    private PointF viewCenterFromParent;
    private int     imageViewWidth;
    private int     imageViewHeight;
    private float   defaultViewScale;
    private float   changeViewScale;
    private final boolean   TEST_SHOW_BACKGROUND;

    public TransformControlButton(Context context) {
        super(context);
        this.TEST_SHOW_BACKGROUND = false;
        imageViewWidth = 0;
        imageViewHeight = 0;
        defaultViewScale = 1.0f;
        changeViewScale = 1.0f;
    }

    private Drawable imageNamed(String path) { return GlobalResource.getDrawable(path); }

    /**
     * Copies the other button's interaction flag, drawable and tag. The drawable object is set on
     * this button as well, and setBounds resizes it for both.
     */
    private ImageView initWithTransformControlButton(TransformControlButton controlButton) {
        int actionSize = (int) GlobalResource.getDimension("action_deco_sub_button_size");
        setInteractionEnabled(controlButton.isInteractionEnabled());
        Drawable sp = controlButton.getDrawable();
        sp.setBounds(0, 0, actionSize, actionSize);
        setImageDrawable(sp);
        setTag(controlButton.getTag());
        return this;
    }

    /**
     * Each edge of rect is added to the matching edge of the hit box. Passing (-10,-10,10,10)
     * therefore grows the box by 10 px on every side, while positive left/top values shrink it.
     */
    public boolean containsPoint(AGPoint point, Rect rect) {
        RectF viewTouchRect = getRectPosition();
        if ( rect != null ) {
            viewTouchRect.left += rect.left;
            viewTouchRect.right += rect.right;
            viewTouchRect.top += rect.top;
            viewTouchRect.bottom += rect.bottom;
        }

        TransformControlPosition.getPositionTag(getTag().toString());
        return viewTouchRect.contains(point.x, point.y);
    }

    /**
     * Subtracts the handle's own centre, so the result is an offset that puts the handle's centre
     * on the point. With a 48 px handle, the point (100,0) becomes (76,-24).
     */
    public PointF convertCenterPosition(float x, float y) {
        return  new PointF(x - viewRect.centerX(), y - viewRect.centerY());
    }
    public PointF convertCenterPosition(PointF pt) {
        return  new PointF(pt.x - viewRect.centerX(), pt.y - viewRect.centerY());
    }

    /**
     * Starts from the unrotated corner, using the target's X/Y (which include translation) and its
     * size. It then scales that corner about the target's centre by the absolute scale and rotates
     * it by the target's rotation. For example, a 200x100 target at (0,0) rotated 90° at scale 1
     * moves TOP_RIGHT from (200,0) to (150,150) around the centre (100,50).
     */
    public PointF convertGlobalCenterPosition(View targetView, final TransformControlPosition tagType) {
        PointF pt = new PointF();
        if ( tagType == TransformControlPosition.TOP_RIGHT ) {
            pt.set(targetView.getX() + targetView.getWidth(), targetView.getY());
        } else if ( tagType == TransformControlPosition.TOP_LEFT ) {
            pt.set(targetView.getX(),targetView.getY());
        } else if ( tagType == TransformControlPosition.BOTTOM_RIGHT ) {
            pt.set(targetView.getX() + targetView.getWidth(), targetView.getY() + targetView.getHeight());
        } else if ( tagType == TransformControlPosition.BOTTOM_LEFT ) {
            pt.set(targetView.getX(), targetView.getY() + targetView.getHeight());
        }

        // Scale and rotate the corner around the target view's center
        PointF centerPt = getCenterGlobalPosition(targetView);
        double rad = Math.toRadians(targetView.getRotation());
        double cosv = Math.cos(rad);
        double sinv = Math.sin(rad);

        final double x = centerPt.x + ((pt.x - centerPt.x) * Math.abs(targetView.getScaleX())) * cosv - ((pt.y - centerPt.y) * Math.abs(targetView.getScaleY())) * sinv;
        final double y = centerPt.y + ((pt.x - centerPt.x) * Math.abs(targetView.getScaleX())) * sinv + ((pt.y - centerPt.y) * Math.abs(targetView.getScaleY())) * cosv;

        return  new PointF((float)x, (float)y);
    }

    public PointF getCenterGlobalPosition(View targetView) {
        // Width and height are halved with integer division before adding, so an odd width of 101
        // gives an offset of 50.
        return new PointF(((targetView.getX() + targetView.getWidth()/2)), targetView.getY() +targetView.getHeight()/2);
    }

    /**
     * Returns the corner in the target's own unscaled, unrotated coordinates. This is the point
     * convertCenterPosition turns into the handle's translation.
     */
    public PointF getMovePosition(View targetView, final TransformControlPosition tagType) {
        PointF pt = new PointF();
        if ( tagType == TransformControlPosition.TOP_RIGHT ) {
            pt.set(targetView.getWidth(), 0);
            return pt;
        } else if ( tagType == TransformControlPosition.TOP_LEFT ) {
            pt.set(0,0);
            return pt;
        } else if ( tagType == TransformControlPosition.BOTTOM_RIGHT ) {
            pt.set(targetView.getWidth(), targetView.getHeight());
            return pt;
        } else if ( tagType == TransformControlPosition.BOTTOM_LEFT ) {
            pt.set(0, targetView.getHeight());
            return pt;
        }
        return pt;
    }

    /**
     * Centres viewRect on the origin and rotates it by the handle's rotation, then moves it to
     * viewCenterFromParent. The prettyCX - calcReverseX terms cancel to zero. mapRect returns the
     * axis-aligned bounds of the rotated square, so a 48 px handle at 45° gets a hit box about
     * 67.9 px wide.
     */
    public RectF getRectPosition() {

        float cx = getViewRect().width();
        float cy = getViewRect().height();
        float prettyCX = cx/2;
        float prettyCY = cy/2;
        float calcReverseX = cx/2;
        float calcReverseY = cy/2;


        RectF sourceRectF = new RectF(getViewRect());
        Matrix matrix = getMatrix();
        matrix.setTranslate(-prettyCX, -prettyCY);
        matrix.postRotate(getRotation(), 0, 0);
        matrix.postScale(1, 1);
        matrix.postTranslate((getViewCenterFromParent().x + prettyCX) - calcReverseX, (getViewCenterFromParent().y + prettyCY) - calcReverseY);

        RectF transFormedRect = new RectF();
        matrix.mapRect(transFormedRect, sourceRectF);

        return transFormedRect;
    }

    public View getTargetView() {
        return mTargetView;
    }

    public PointF getViewCenterFromParent() {
        return viewCenterFromParent;
    }

    public RectF getViewRect() {
        return viewRect;
    }

    public void init() {
        initWithImageNamed("neo_transform_view_control_default");
    }

    /**
     * The pivot is set to the centre so the inverse scale and counter-rotation applied later turn
     * the handle about its middle. That keeps its centre on the corner.
     */
    public ImageView initWithImage(Drawable image) {
        int actionSize = (int) GlobalResource.getDimension("action_deco_sub_button_size");
        imageViewWidth = actionSize;
        imageViewHeight = actionSize;

        image.setBounds(0,0,imageViewWidth,imageViewHeight);
        setImageDrawable(image);
        viewRect.set(0, 0, imageViewWidth, imageViewHeight);
        setPivotX(viewRect.width()/2);
        setPivotY(viewRect.height()/2);
        return this;
    }

    public ImageView initWithImageNamed(String name) {
        return initWithImage(imageNamed(name));
    }

    /**
     * Counts the handle as shown only when it is VISIBLE and fully opaque, so an alpha of 0.5
     * reports false.
     */
    @Override
    public boolean isShown() {
        return (getVisibility() == VISIBLE) && (getAlpha() == 1.0);
    }

    /**
     * The tag must be set and non-null, because toString() is called on it. Translation comes from
     * the unrotated corner, and viewCenterFromParent gets the transformed corner used for hit
     * testing.
     */
    public void moveCenterOnView(View targetView) {
        scaleCenterOnView(targetView);
        rotateCenterOnView(targetView);

        TransformControlPosition tagType = TransformControlPosition.getPositionTag(getTag().toString());
        PointF convertDrawablePt = convertCenterPosition(getMovePosition(targetView, tagType));

        setTranslationX(convertDrawablePt.x);
        setTranslationY(convertDrawablePt.y);
        bringToFront();

        PointF convertGlobalDrawablePt = convertGlobalCenterPosition(targetView, tagType);
        viewCenterFromParent = convertGlobalDrawablePt;

    }

    public enum TransformControlPosition {
        TOP_RIGHT,
        TOP_LEFT,
        BOTTOM_RIGHT,
        BOTTOM_LEFT;

        /**
         * Matching is exact and case-sensitive, and any other string falls back to TOP_RIGHT. A
         * null tag throws a NullPointerException.
         */
        public static TransformControlPosition getPositionTag(String tag) {
            if ( tag.equals("TOP_RIGHT") ) return TOP_RIGHT;
            if ( tag.equals("TOP_LEFT") ) return TOP_LEFT;
            if ( tag.equals("BOTTOM_RIGHT") ) return BOTTOM_RIGHT;
            if ( tag.equals("BOTTOM_LEFT") ) return BOTTOM_LEFT;
            return TOP_RIGHT;
        }

    }

    /**
     * Does nothing when no delegate is set.
     */
    public void onControlButtonClick() {
        if ( mDelegate != null ) mDelegate.onControlButtonSingleTap(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void rotateCenterOnView(View targetView) {
        // A target at 30° gives the handle -30°.
        setRotation(targetView.getRotation() * -1);
    }

    public void scaleCenterOnView(View targetView) {
        // Only the target's scaleX is read, and it sets both axes: a target scaleX of 2 gives the
        // handle 0.5 on X and Y.
        changeViewScale = defaultViewScale/targetView.getScaleX();
        setScaleX(changeViewScale);
        setScaleY(changeViewScale);
    }

    public void setDelegate(TransformControlButtonTouchDelegate delegate) {
        this.mDelegate = delegate;
    }

    public void setTargetView(View mTargetView) {
        this.mTargetView = mTargetView;
    }
    
    public interface TransformControlButtonTouchDelegate {
        public abstract void onControlButtonSingleTap(TransformControlButton sender);
    }
}
