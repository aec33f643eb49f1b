/*
 * Hosts the straighten preview: an image view and a guide-line view stacked at the same centred
 * size, with 90-degree rotations and horizontal or vertical flips animated on this layout itself.
 * itemListClickAction updates rotateValue and the flip flags and starts the matching animation.
 * setValueChangeBegin, setValueChange and setValueChangeEnd drive a fine angle on both children
 * with a zoom-in, then a zoom-out. The apply getters expose the resulting rotation, flips, angle
 * and scale. setStraightenImageView must run before any method that touches the children.
 */
package com.privodex.ui.straighten;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.widget.RelativeLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFeature;
import com.pelratec.GlobalInteraction;

import java.util.List;

public class StraightenLayout extends RelativeLayout {
    public enum StraightenType {

        Reset,
        RotateLeft,
        RotateRight,
        FlipH,
        FlipV;

        /**
         * Maps an ordinal back to its constant, so 2 gives RotateRight; any value outside 0 to 4
         * gives null.
         */
        public static StraightenType getStraightenType(int straightenType) {

            if(straightenType == Reset.ordinal()) {
                return Reset;
            }else if(straightenType == RotateLeft.ordinal()) {
                return RotateLeft;
            }else if(straightenType == RotateRight.ordinal()) {
                return RotateRight;
            }else if(straightenType == FlipH.ordinal()) {
                return FlipH;
            }else if(straightenType == FlipV.ordinal()) {
                return FlipV;
            }else {
                return null;
            }
        }
    }

    private StraightenImageView straightenImageView;
    private StraightenLineImageView straightenLineImageView;

    /**
     * straightenDegree is the fine angle; rotateValue holds the quarter-turn rotation, which
     * setRotateValue and the reset keep at 0, 90, 180 or 270.
     */
    private float straightenDegree = 0f;
    private int rotateValue = 0;

    private int applyRotateValue = 0;    //to apply
    /**
     * The isFlip and applyIsFlip flags are toggled and cleared together, so each pair always holds
     * the same value.
     */
    private boolean isFlipH = false, isFlipV = false;
    private boolean applyIsFlipH = false, applyIsFlipV = false;    //to apply
    /**
     * Scale used while the layout sits at 90 or 270 degrees so the turned image fits the canvas;
     * set once in initValues.
     */
    private float rotateScaleX, rotateScaleY;
    private AnimatorSet zoomInAnimator = null, zoomOutAnimator = null;
    private long animatorStartTime = 0L;
    private boolean release = false;

    private RectF imageDisplayBounds;

    public StraightenLayout(Context context, RectF canvasBounds, RectF imageDisplayBounds) {
        super(context);

        initValues(canvasBounds, imageDisplayBounds);
    }

    /**
     * Listeners are removed before cancel so that cancelling fires no onAnimationEnd callback,
     * such as the one in setValueChangeEnd that restores the inner clip.
     */
    private void cancelZoomInAnimator() {
        if(zoomInAnimator != null) {
            zoomInAnimator.removeAllListeners();
            zoomInAnimator.cancel();
            zoomInAnimator = null;
        }
    }

    private void cancelZoomOutAnimator() {
        if(zoomOutAnimator != null) {
            zoomOutAnimator.removeAllListeners();

            zoomOutAnimator.cancel();
            zoomOutAnimator = null;
        }
    }

    private PropertyValuesHolder getFlipValueHolder(GlobalAnimator.Property prop, float startValue, float endValue) {
        return GlobalAnimator.getPropertyHolder(prop, startValue, endValue);
    }


    /**
     * This float duration is for GlobalAnimator.animateViews, unlike the millisecond long that
     * AnimatorSet.setDuration takes below.
     */
    private float getRotateFlipAnimateDuration(){
        return 0.25f;
    }
    private List<PropertyValuesHolder> getRotateValueHolder(float rotateScaleX, float rotateScaleY, float startRotate, float endRotate) {
        return GlobalAnimator.getViewRotateHolder(rotateScaleX, rotateScaleY, startRotate, endRotate);
    }

    private long getRotateZoomAnimateDuration() {
        return 300L;
    }

    private void initValues(RectF canvasBounds, RectF imageDisplayBounds) {

        this.imageDisplayBounds = new RectF(imageDisplayBounds);

        float imageRotateScaleX, imageRotateScaleY;

        imageRotateScaleX = imageDisplayBounds.width();
        imageRotateScaleY = imageDisplayBounds.height();

        // Scale that fits the image, turned a quarter, inside the canvas: its height must fit the
        // canvas width and its width the canvas height. For a 1080 x 1920 canvas and a 1000 x 600
        // image, min(1080/600, 1920/1000) = 1.8.
        float rotateScale = Math.min(
                canvasBounds.width() / imageRotateScaleY,
                canvasBounds.height() / imageRotateScaleX);

        // Each of these reduces to rotateScale itself, which is 1.8 in the example above.
        rotateScaleX = (imageRotateScaleX * rotateScale) / imageDisplayBounds.width();
        rotateScaleY = (imageRotateScaleY * rotateScale) / imageDisplayBounds.height();

        //setting 3D view
        float distance = 8000 * GlobalFeature.getScreenDensity();   //tuning value
        // Camera distance sets the perspective of the ROTATION_X and ROTATION_Y flips; a larger
        // value flattens the 3D distortion mid-flip.
        setCameraDistance(distance);
    }

    private void setFlipValue(boolean flip, GlobalAnimator.Property prop) {
        if(flip) {
            // Turning a flip on animates its axis from 0 to 180 degrees; turning it off runs it
            // back.
            startFlipAnimation(0, 180, prop);
        }else {
            startFlipAnimation(180, 0, prop);
        }
    }

    private void setRotateValue(int rotate) {
        // Wraps after adding: 0 - 90 = -90 becomes 270, and 270 + 90 = 360 becomes 0.
        rotateValue = rotateValue + rotate;

        if(rotateValue < 0) {
            rotateValue = 270;
        }else if(rotateValue > 270) {
            rotateValue = 0;
        }

        applyRotateValue = rotateValue;
    }

    private void startFlipAnimation(int start, int end, final GlobalAnimator.Property prop) {
        // Each begin here is matched by the endIgnoringAllEvents call in the runnable passed to
        // animateViews.
        GlobalInteraction.beginIgnoringAllEvents();
        GlobalAnimator.animateViews(getRotateFlipAnimateDuration(), new GlobalAnimator.AnimatorsCallback() {
            @Override
            public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> viewVHList, List<Animator> arrayAnimator) {
                viewVHList.add(GlobalAnimator.getVVH(StraightenLayout.this, getFlipValueHolder(prop, start, end)));
            }
        }, new Runnable() {
            @Override
            public void run() {
                GlobalInteraction.endIgnoringAllEvents();
            }
        });
    }

    private void startRotateAnimation(final float fromRotate, final float toRotate) {
        GlobalInteraction.beginIgnoringAllEvents();
        GlobalAnimator.animateViews(getRotateFlipAnimateDuration(), new GlobalAnimator.AnimatorsCallback() {
            @Override
            public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> viewVHList, List<Animator> arrayAnimator) {

                // Rotations ending at 0, 180 or 360 degrees are animated without scaling.
                if (toRotate == 0f || toRotate == 180f || toRotate == 360f) {
                    viewVHList.add(GlobalAnimator.getVVH(StraightenLayout.this, getRotateValueHolder(1f, 1f, fromRotate, toRotate)));
                }else {
                    // At 90 and 270 degrees, rotateScaleX and rotateScaleY are applied so the
                    // sideways image fits the canvas.
                    viewVHList.add(GlobalAnimator.getVVH(StraightenLayout.this, getRotateValueHolder(rotateScaleX, rotateScaleY, fromRotate, toRotate)));
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                GlobalInteraction.endIgnoringAllEvents();
            }
        });
    }

    @Override
    protected void finalize() throws Throwable {

        // The release flag lets finalize skip work already done by an explicit release call.
        if(!release){
            release();
        }
        super.finalize();
    }

    public boolean getApplyFlipH() {
        return applyIsFlipH;
    }

    public boolean getApplyFlipV() {
        return applyIsFlipV;
    }

    public int getApplyRotateValue() {
        return applyRotateValue;
    }

    public float getApplyStraightenDegree() {
        return straightenDegree;
    }

    public float getApplyStraightenScale() {
        return straightenLineImageView.getApplyScale();
    }

    public void itemListClickAction(StraightenType straightenType) {

        if(straightenType == StraightenType.Reset) {
            // Reset
            final float fromRotate = applyRotateValue == 270 ? -90f : applyRotateValue;

            GlobalInteraction.beginIgnoringAllEvents();

            GlobalAnimator.animateViews(getRotateFlipAnimateDuration(), new GlobalAnimator.AnimatorsCallback() {
                @Override
                public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> viewVHList, List<Animator> arrayAnimator) {

                    // fromRotate maps 270 to -90 so the reset turns back the short way: from 270
                    // it animates -90 to 0, and from 90 it animates 90 to 0. At 0 no rotation
                    // holder is added.
                    if (fromRotate != 0f ) {
                        viewVHList.add(GlobalAnimator.getVVH(StraightenLayout.this, getRotateValueHolder(1.0f, 1.0f, fromRotate, 0f)));
                    }

                    // Each active flip is undone, from 180 back to 0, on its own axis within the
                    // same animation.
                    if(applyIsFlipH) {
                        viewVHList.add(GlobalAnimator.getVVH(StraightenLayout.this, getFlipValueHolder(GlobalAnimator.Property.ROTATION_Y, 180f, 0f)));
                    }
                    if(applyIsFlipV) {
                        viewVHList.add(GlobalAnimator.getVVH(StraightenLayout.this, getFlipValueHolder(GlobalAnimator.Property.ROTATION_X, 180f, 0f)));
                    }
                }
            }, new Runnable() {
                @Override
                public void run() {
                    // State is cleared in the completion runnable, so the getters still report the
                    // old values while the reset animates.
                    applyRotateValue = 0;
                    rotateValue = 0;

                    applyIsFlipH = false;
                    applyIsFlipV = false;
                    isFlipH = false;
                    isFlipV = false;

                    GlobalInteraction.endIgnoringAllEvents();
                }
            });

        }else if(straightenType == StraightenType.RotateLeft) {
            int sign = 1;

            // A single flip mirrors the image, which reverses the visible direction of a rotation,
            // so the sign is inverted when exactly one flip is on; two flips cancel out.
            if (isFlipH != isFlipV) {
                sign = -1;
            }

            float addRotate =  - 90f * sign;

            setRotateValue((int)addRotate);

            // Trace from 0 with no flips: addRotate is -90, rotateValue wraps to 270, and the
            // animation runs from 360 to 270 rather than jumping from 0.
            float toRotate = (float)rotateValue; //상태값 뒤집힘 유무를 고려하여서 주입.

             //좌측 회전
            startRotateAnimation(toRotate - addRotate, toRotate);

        }else if(straightenType == StraightenType.RotateRight) {

            int sign = 1;

            if (isFlipH != isFlipV) {
                sign = -1;
            }

            float addRotate = 90f * sign;

            setRotateValue((int) addRotate);
            /// Flip 적용 여부에 따라서 Rotate 방향이 변하기 때문에 이를 구하도록 하고 각도 적용 유무에 따라서, 이 값을 addRotate 에 보정.
            float toRotate = (float)rotateValue; //상태값 뒤집힘 유무를 고려하여서 주입.

            // Trace from 270 with no flips: rotateValue wraps to 0, so the animation runs from -90
            // to 0.
            startRotateAnimation(toRotate - addRotate, toRotate);

            //우측 회전
        }else if(straightenType == StraightenType.FlipH) {
            // applyIsFlipH is the value reported to callers; isFlipH drives the flip animation and
            // the rotation sign.
            applyIsFlipH = !applyIsFlipH;
            isFlipH = !isFlipH;

            setFlipValue(isFlipH, GlobalAnimator.Property.ROTATION_Y);  //좌우 플립

        }else if(straightenType == StraightenType.FlipV) {
            applyIsFlipV = !applyIsFlipV;
            isFlipV = !isFlipV;

            setFlipValue(isFlipV, GlobalAnimator.Property.ROTATION_X);  //상하 플립
        }
    }

    public void release() {
        if(!release){

            // Running zoom animators are stopped before the bitmaps are cleared and the children
            // removed.
            cancelZoomInAnimator();
            cancelZoomOutAnimator();

            release = true;
            straightenImageView.setImageBitmap(null);
            straightenLineImageView.setImageBitmap(null);

            removeAllViews();
        }
    }

    public void setStraightenImageView(Context context, Bitmap source) {

        //straightenImageView
        LayoutParams imageViewLayoutParams = new LayoutParams((int)imageDisplayBounds.width(), (int)imageDisplayBounds.height());
        // Both children share these params, so they have the same size and are centred on each
        // other; the line view, added second, draws above the image.
        imageViewLayoutParams.addRule(CENTER_IN_PARENT);

        straightenImageView = new StraightenImageView(context);
        straightenImageView.setLayoutParams(imageViewLayoutParams);
        straightenImageView.setImageBitmap(source);

        //straightenLineImageView
        straightenLineImageView = new StraightenLineImageView(context);
        straightenLineImageView.setLayoutParams(imageViewLayoutParams);

        addView(straightenImageView);
        addView(straightenLineImageView);

        // setDisplayRect receives the original bounds; each child moves its own copy to the
        // origin.
        straightenImageView.setDisplayRect(imageDisplayBounds);
        straightenLineImageView.setDisplayRect(imageDisplayBounds);
    }

    public void setValueChange(float degree) {
        straightenDegree = degree;
        straightenImageView.changeDegrees(straightenDegree);
        straightenLineImageView.changeDegrees(straightenDegree);

        straightenImageView.invalidate();
        straightenLineImageView.invalidate();
    }

    public void setValueChangeBegin(boolean isGifSource) {
        cancelZoomOutAnimator();

        // The image view shows its full display rect while the angle is being dragged.
        straightenImageView.setDrawFlag(true, null);

        if(! isGifSource) {
            // GIF sources get neither guide lines nor the line view's draw flag.
            straightenLineImageView.setDrawGuideLineFlag(true);
            straightenLineImageView.setDrawFlag(true);
        }

        zoomInAnimator = new AnimatorSet();
        zoomInAnimator.playTogether
        (
            GlobalAnimator.getObjectAnimator
            (
                straightenImageView,
                GlobalAnimator.getScaleXYHolder(1.0f, 1.0f)
            ),
            GlobalAnimator.getObjectAnimator(
                straightenLineImageView,
                GlobalAnimator.getScaleXYHolder(1.0f, 1.0f)
            )

        );
        zoomInAnimator.setDuration(getRotateZoomAnimateDuration());
        zoomInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                straightenLineImageView.setDrawGuideLineFlag(true);
                straightenLineImageView.invalidate();
            }
        });
        zoomInAnimator.start();
        // Recorded so setValueChangeEnd can delay the zoom-out until this zoom-in would have
        // finished.
        animatorStartTime = System.currentTimeMillis();
    }

    public void setValueChangeEnd(float degree) {
        // Read before cancelZoomInAnimator, which nulls the field.
        boolean zoomInRunning = zoomInAnimator != null && zoomInAnimator.isRunning();
        cancelZoomInAnimator();

        setValueChange(degree);

        // The target scale for both children is the image view's current scale times the line
        // view's expand ratio.
        float ratio = straightenImageView.getScaleX() * straightenLineImageView.getExpandRatio();
        if(zoomInRunning) {
            // The remaining zoom-in time becomes the start delay: if the zoom-in began 100 ms ago,
            // the zoom-out waits 200 ms of the 300 ms duration, and an overdue one gives 0.
            long timeLeft = (animatorStartTime + getRotateZoomAnimateDuration()) - System.currentTimeMillis();

            if(timeLeft < 0)
                timeLeft = 0;

            zoomOutAnimator = new AnimatorSet();
            Animator animator1 = GlobalAnimator.createScaleXYAnimator(straightenImageView, ratio);
            Animator animator2 = GlobalAnimator.createScaleXYAnimator(straightenLineImageView, ratio);
            zoomOutAnimator.playTogether(animator1, animator2);
            zoomOutAnimator.setDuration(getRotateZoomAnimateDuration());
            zoomOutAnimator.setStartDelay(timeLeft);
            zoomOutAnimator.start();
        }else {
            // With no zoom-in in progress, the zoom-out starts at once from the start call below.
            zoomOutAnimator = new AnimatorSet();
            Animator animator1 = GlobalAnimator.createScaleXYAnimator(straightenImageView, ratio);
            Animator animator2 = GlobalAnimator.createScaleXYAnimator(straightenLineImageView, ratio);
            zoomOutAnimator.playTogether(animator1, animator2);
            zoomOutAnimator.setDuration(getRotateZoomAnimateDuration());
        }
        zoomOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // When the zoom-out ends, the image view is clipped to the line view's mapped
                // display rect again and both views redraw.
                straightenImageView.setDrawFlag(false, straightenLineImageView.mapDisplayRect());
                straightenLineImageView.setDrawFlag(false);

                straightenImageView.invalidate();
                straightenLineImageView.invalidate();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // Guide lines are hidden as soon as the zoom-out reports its start.
                straightenLineImageView.setDrawGuideLineFlag(false);
                straightenLineImageView.invalidate();
            }
        });
        zoomOutAnimator.start();
    }
}
