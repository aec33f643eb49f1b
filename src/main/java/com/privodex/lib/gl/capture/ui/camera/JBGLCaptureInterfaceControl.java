/*
 * Serves as a full-size overlay on the camera preview that turns raw touches into tap, double-tap,
 * long-press, move and multi-pointer callbacks on one listener, and draws a box view for each
 * detected face. onTouchEvent updates the flags and touchState from the raw action and calls the
 * matching listener method. It then hands each event to a GestureDetector, which reports long
 * presses and confirmed single taps. refreshFaces matches incoming detections to existing face
 * views by overlap and center distance, then removes, moves or adds views. faceViews and
 * faceCornerViews are kept parallel by index.
 */
package com.privodex.lib.gl.capture.ui.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.lib.gl.camera.JBGLCamera;
import com.privodex.lib.gl.model.JBFaceInfo;
import com.privodex.lib.gl.util.JBGLAssist;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.geometry.JBPoint;

import java.util.ArrayList;
import java.util.List;

public class JBGLCaptureInterfaceControl extends RelativeLayout {

    private final String TAG = "CameraInterfaceControl";

    private final int TOUCHES_MOVED_LIMIT = 4;
    /**
     * Maximum gap in milliseconds between the first tap's up and the next down for that down to
     * count as the second tap of a double tap.
     */
    private final long SINGLE_TAP_DUTATION = 300;

    public JBGLCaptureAutoFocusView autoFocusView;
    public JBGLCaptureFocusExposureView focusExposureView;
    /**
     * Latest phase of the touch; this class assigns only BEGAN, SINGLE, MULTI_TOUCH, ENDED,
     * LONG_PRESSED and DOUBLE_TAPPED.
     */
    public TouchState touchState = TouchState.NONE;

    /**
     * Parallel to faceCornerViews: the face view at index i owns the corner view at index i, and
     * every add or remove in refreshFaces changes both lists together.
     */
    public List<JBGLCaptureFaceView> faceViews = new ArrayList<>();
    public List<JBGLCaptureFaceCornerView> faceCornerViews = new ArrayList<>();

    public boolean longPressed = false;
    /**
     * Set on an up that ended a plain single-pointer touch, arming the next down to be tested as
     * the second tap of a double tap.
     */
    public boolean firstTapped = false;
    /**
     * Set when a down lands inside touchBounds soon enough after a first tap; it blocks long-press
     * reporting and is cleared when that second touch ends.
     */
    public boolean doubleTapped = false;
    /**
     * Set when a second pointer goes down and cleared on every final up, so a multi-finger touch
     * never arms a double tap.
     */
    public boolean multiTouched = false;
    public boolean multipleTouchEnabled = false;

    private long touchDownTime = 0;
    /**
     * Wall-clock time of the last final up; it is zeroed after a double tap so the touchUpTime > 0
     * check stops the next down from chaining onto it.
     */
    private long touchUpTime = 0;

    private float FACE_DISTANCE = 0.3f;

    /**
     * Square of side DOUBLE_TAP_TOLERANCE centered on the down point of a possible first tap; the
     * second down must fall inside it.
     */
    private RectF touchBounds;
    private final float DOUBLE_TAP_TOLERANCE = JBResource.getDimension("capture_focus_length");

    public interface OnInterfaceControlListener {
        public void onInterfaceTouchDown(JBGLCaptureInterfaceControl interfaceViewGroup, MotionEvent e);
        public void onInterfaceTouchMove(JBGLCaptureInterfaceControl interfaceViewGroup, MotionEvent e);
        public void onInterfaceTouchUp(JBGLCaptureInterfaceControl interfaceViewGroup, MotionEvent e);
        public void onInterfaceTouchPointerDown(JBGLCaptureInterfaceControl interfaceViewGroup, MotionEvent e);
        public void onInterfaceTouchPointerUp(JBGLCaptureInterfaceControl interfaceViewGroup, MotionEvent e);

        public void onInterfaceDoubleTouchMove(JBGLCaptureInterfaceControl interfaceViewGroup, MotionEvent e);
        public void onInterfaceDoubleTapEnded(JBGLCaptureInterfaceControl interfaceViewGroup, MotionEvent e);

        public void onInterfaceLongPress(JBGLCaptureInterfaceControl interfaceViewGroup, MotionEvent e);
        public void onInterfaceSingleTap(JBGLCaptureInterfaceControl interfaceViewGroup, MotionEvent e);
    }

    public enum TouchState { USED, BEGAN, SINGLE, CONTROL_BUTTON, MULTI_TOUCH, NONE,
        FINALIZED, ENDED , LONG_PRESSED, CANCEL, SINGLE_TAPPED, DOUBLE_TAPPED }

    private OnInterfaceControlListener listener;

    /**
     * onTouchEvent and the single-tap callback call this listener without checking for null, so it
     * must be set before touches arrive; only onLongPress checks it.
     */
    public void setOnInterfaceTouchListener(OnInterfaceControlListener listener) {
        this.listener = listener;
    }

    public JBGLCaptureInterfaceControl(Context context) {
        super(context);

        initContents(context);
    }

    private void initContents(Context context) {

        touchBounds = new RectF();

        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // The focus/exposure view fills the layout, and both indicators start hidden; they are
        // added first, so face views added later draw above them.
        focusExposureView = new JBGLCaptureFocusExposureView(context);
        focusExposureView.setLayoutParams(layoutParams);
        focusExposureView.setVisibility(INVISIBLE);
        addView(focusExposureView);

        autoFocusView = new JBGLCaptureAutoFocusView(context);
        autoFocusView.setVisibility(INVISIBLE);
        addView(autoFocusView);

        multipleTouchEnabled = true;

        // The detector is fed at the end of onTouchEvent and reports only long presses and
        // confirmed single taps through GestureListener.
        gestureListener = new GestureListener();
        gestureDetector = new GestureDetector(context, gestureListener);
    }

    public TouchState getTouchState() {
        return touchState;
    }

    private GestureDetector gestureDetector;
    private GestureListener gestureListener;

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true here makes the detector's result for ACTION_DOWN true, so
            // onTouchEvent claims the gesture and keeps receiving its move and up events.
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Long presses are ignored when more than one pointer is down or during the second
            // touch of a double tap; otherwise longPressed makes the following up skip double-tap
            // arming.
            if ( e.getPointerCount() == 1 && !doubleTapped) {

                Log.e(TAG, "e : " + e.getPointerCount() + " / doubleTap : " + doubleTapped);

                longPressed = true;
                touchState = TouchState.LONG_PRESSED;

                if (listener != null) {
                    listener.onInterfaceLongPress(JBGLCaptureInterfaceControl.this, e);
                }

            }

        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            // The detector fires this only after its own double-tap timeout passes with no second
            // tap, independently of the doubleTapped logic in onTouchEvent.
            touchState = TouchState.ENDED;

            listener.onInterfaceSingleTap(JBGLCaptureInterfaceControl.this, e);

            return super.onSingleTapConfirmed(e);
        }

    }


    @Override
    public boolean onTouchEvent(MotionEvent e) {

        // Masking drops the pointer index bits so secondary-pointer actions match
        // ACTION_POINTER_DOWN and ACTION_POINTER_UP; every case runs before the event reaches the
        // gesture detector.
        switch (e.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:

                listener.onInterfaceTouchDown(JBGLCaptureInterfaceControl.this, e);

                touchState = TouchState.BEGAN;
                longPressed = false;

                touchDownTime = System.currentTimeMillis();

                float x = e.getX();
                float y = e.getY();

                // Example with tolerance 80 and a first down at (100, 100): touchBounds spans 60
                // to 140 on each axis. A down at (130, 90) arriving 200 ms after the first up sets
                // doubleTapped and keeps the bounds, while one at (150, 90) or 400 ms later falls
                // through and starts fresh.
                if ( firstTapped ) {
                    if ( touchBounds.contains(x,y) && touchUpTime > 0 ) {
                        if ( touchDownTime - touchUpTime < SINGLE_TAP_DUTATION ) {
                            doubleTapped = true;
                            break;
                        }
                    }
                }

                // Any other down starts over: it clears both tap flags and recenters touchBounds
                // on this point for a later second tap.
                firstTapped = false;
                doubleTapped = false;
                touchBounds.set(x - (DOUBLE_TAP_TOLERANCE/2), y - (DOUBLE_TAP_TOLERANCE/2),
                        x + (DOUBLE_TAP_TOLERANCE/2), y + (DOUBLE_TAP_TOLERANCE/2));

                break;

            case MotionEvent.ACTION_MOVE:

                // With two or more pointers the move goes to the two-finger handler, and
                // touchState stays as the pointer down set it.
                if (multipleTouchEnabled && e.getPointerCount() > 1) {
                    listener.onInterfaceDoubleTouchMove(JBGLCaptureInterfaceControl.this, e);
                } else {
                   touchState = TouchState.SINGLE;
                   listener.onInterfaceTouchMove(JBGLCaptureInterfaceControl.this, e);
                }

                break;

            case MotionEvent.ACTION_POINTER_DOWN:

                if (multipleTouchEnabled) {
                    multiTouched = true;
                    touchState = TouchState.MULTI_TOUCH;

                    listener.onInterfaceTouchPointerDown(JBGLCaptureInterfaceControl.this, e);
                }

                break;

            case MotionEvent.ACTION_UP:

                touchUpTime = System.currentTimeMillis();
                touchState = TouchState.ENDED;

                // An up after a plain touch arms a double tap. Otherwise a long press is simply
                // cleared, a double tap is reported and all tap state is reset, and an already
                // armed first tap with no double tap leaves the state unchanged.
                if ( !firstTapped && !longPressed && !doubleTapped && !multiTouched ) {
                    firstTapped = true;
                } else {

                    if ( longPressed ) {
                        longPressed = false;
                    } else if ( doubleTapped ) {
                        touchState = TouchState.DOUBLE_TAPPED;
                        listener.onInterfaceDoubleTapEnded(JBGLCaptureInterfaceControl.this, e);
                        firstTapped = false;
                        doubleTapped = false;
                        longPressed = false;
                        touchUpTime = 0;
                    }
                }
                // Cleared on every final up, so the multi-touch block lasts only for the gesture
                // in which the second pointer went down.
                multiTouched = false;

                listener.onInterfaceTouchUp(JBGLCaptureInterfaceControl.this, e);

                break;

            case MotionEvent.ACTION_POINTER_UP:

                if (multipleTouchEnabled) {
                    // Lifting one of several pointers returns touchState to SINGLE while the
                    // remaining pointer keeps the gesture going.
                    touchState = TouchState.SINGLE;

                    listener.onInterfaceTouchPointerUp(JBGLCaptureInterfaceControl.this, e);
                }

                break;

        }


        // The detector sees every event, including those handled above, so its timing for long
        // press and single tap runs alongside the flag logic.
        return gestureDetector.onTouchEvent(e);
    }

    /**
     * Reconciles face views with faceInfos in two passes: the first removes each view that no
     * detection overlaps, and the second moves matched views or creates new ones. A null faceInfos
     * instead clears every face view on the main thread. Detection bounds are scaled to the view:
     * the center x uses the width, while the center y and the size use the height.
     */
    public void refreshFaces(List<JBFaceInfo> faceInfos, boolean ignoreNilDetection, boolean animated) {

        // Remove Old Face
        {
            // Iterates over a copy because unmatched views are removed from faceViews inside the
            // loop.
            List<JBGLCaptureFaceView> refreshFaceViews = new ArrayList<>(faceViews);

            if ( faceInfos != null ) {
                // Working copy of the detections; each matched detection is taken out of it, so
                // one detection keeps at most one existing view alive.
                List<JBFaceInfo> faceDetections = new ArrayList<>(faceInfos);

                for ( final JBGLCaptureFaceView faceView : refreshFaceViews ) {
                    Rect faceRect = faceView.getViewArea();

                    List<JBFaceInfo> drawFaceDetections = new ArrayList<>();
                    List<Rect> drawFaceRects = new ArrayList<>();

                    for ( JBFaceInfo face : faceDetections ) {

                        float x = face.bounds.centerX() * getWidth();
                        float y = face.bounds.centerY() * getHeight();

                        float w = face.bounds.width() * getHeight();
                        // Both branches yield w, so the box is always a square whose side is the
                        // detection width times the view height; a width of 0.2 on a
                        // 1000-pixel-tall view gives 200 pixels.
                        float h = w != face.bounds.height() * getHeight() ? w : face.bounds.height() * getHeight();

                        JBPoint<Float, Float> point = new JBPoint<Float, Float>(x, y);
                        // The center is mapped to a normalized view point and back to view
                        // coordinates using the current zoom scale and a flag that is true for the
                        // back camera.
                        point = JBGLAssist.getViewNormalizedPointWithPointForFaceDetected(point, JBGLCaptureInterfaceControl.this, JBGLCamera.getCamera().getZoomScale(), !JBGLCamera.getCamera().isFrontFacing());
                        point = JBGLAssist.getPointWithNormalizedPoint(point, JBGLCaptureInterfaceControl.this, JBGLCamera.getCamera().getZoomScale(), !JBGLCamera.getCamera().isFrontFacing());

                        float halfW = w / 2.0f;
                        float halfH = h / 2.0f;

                        Rect drawFaceRect = new Rect((int) (point.x - halfW), (int) (point.y - halfH), (int) (point.x + halfW), (int) (point.y + halfH));

                        // Only detections whose box overlaps this view's area are candidates for
                        // keeping it.
                        if ( Rect.intersects(faceRect, drawFaceRect) ) {
                            drawFaceDetections.add(face);
                            drawFaceRects.add(drawFaceRect);
                        }
                    }

                    JBFaceInfo removedFace = null;
                    // The large starting distance lets the first overlapping detection always
                    // become the nearest one.
                    double distance = 999999;

                    for (int i = 0; i < drawFaceDetections.size(); i++) {
                        JBFaceInfo temp = drawFaceDetections.get(i);
                        Rect tempRect = drawFaceRects.get(i);
                        float xLength = faceRect.exactCenterX() - tempRect.exactCenterX();
                        float yLength = faceRect.exactCenterY() - tempRect.exactCenterY();

                        double tempLength = Math.sqrt((xLength * xLength) + (yLength * yLength));

                        if (distance > tempLength) {
                            distance = tempLength;
                            removedFace =  temp;
                        }
                    }

                    // With no overlapping detection, the view and its corner view leave both lists
                    // at once, so the add pass cannot reuse them. They are detached from the
                    // parent either after a 0.2 fade or immediately.
                    if ( removedFace == null ) {
                        // The corner index must be read before faceViews.remove, because removing
                        // shifts the later indexes.
                        final JBGLCaptureFaceCornerView faceCornerView = faceCornerViews.get(faceViews.indexOf(faceView));
                        faceViews.remove(faceView);
                        faceCornerViews.remove(faceCornerView);

                        if ( animated ) {
                            Animator animator = JBAnimator.animateView(faceView, 0.2f,  new JBAnimator.AnimatorCallback() {
                                @Override
                                public void animatorAnimateView(View view, List<PropertyValuesHolder> propertyValuesHolders) {
                                    propertyValuesHolders.add(JBAnimator.getAlphaHolder(0));
                                }
                            });

                            animator.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    ViewParent parent = faceView.getParent();
                                    if ( parent != null && parent instanceof ViewGroup ) {
                                        ViewGroup viewGroup = ((ViewGroup) parent);
                                        viewGroup.removeView(faceView);

                                        for ( ImageView cornerView : faceCornerView.getCornerViewList() ) {
                                            viewGroup.removeView(cornerView);
                                        }
                                    }
                                }
                            });

                            animator.start();
                        } else {
                            ViewParent parent = faceView.getParent();
                            if ( parent != null && parent instanceof ViewGroup ) {
                                ViewGroup viewGroup = ((ViewGroup) parent);
                                viewGroup.removeView(faceView);

                                for ( ImageView cornerView : faceCornerView.getCornerViewList() ) {
                                    viewGroup.removeView(cornerView);
                                }
                            }
                        }
                    } else {
                        // The nearest overlapping detection is consumed here, so a second view
                        // that overlaps only this detection will be removed.
                        faceDetections.remove(removedFace);
                    }
                }
            } else {
                // Runs on the main thread, detaching each face view and its corner images, then
                // emptying both lists.
                JBThread.runAsync(new Runnable() {
                    @Override
                    public void run() {

                        for ( JBGLCaptureFaceView faceView : faceViews ) {
                            ViewParent parent = faceView.getParent();
                            JBGLCaptureFaceCornerView faceCornerView = faceCornerViews.get(faceViews.indexOf(faceView));

                            if ( parent != null && parent instanceof ViewGroup ) {
                                ViewGroup viewGroup = ((ViewGroup) parent);
                                viewGroup.removeView(faceView);

                                for ( ImageView cornerView : faceCornerView.getCornerViewList() ) {
                                    viewGroup.removeView(cornerView);
                                }
                            }
                        }

                        faceViews.removeAll(faceViews);
                        faceCornerViews.removeAll(faceCornerViews);
                    }
                }, JBThread.Type.MAIN);
            }
        }

        // Add Update Face
        {
            if ( faceInfos != null ) {
                // Copy of the surviving views; each matched view is taken out so two detections
                // cannot claim the same view, and views created in this pass are never in it.
                List<JBGLCaptureFaceView> addFaceViews = new ArrayList<>(faceViews);
                for ( JBFaceInfo faceDetection : faceInfos ) {

                    float x = faceDetection.bounds.centerX() * getWidth();
                    float y = faceDetection.bounds.centerY() * getHeight();

                    float w = faceDetection.bounds.width() * getHeight();
                    float h = w != faceDetection.bounds.height() * getHeight() ? w : faceDetection.bounds.height() * getHeight();

                    JBPoint<Float, Float> point = new JBPoint<Float, Float>(x, y);
                    point = JBGLAssist.getViewNormalizedPointWithPointForFaceDetected(point, JBGLCaptureInterfaceControl.this, JBGLCamera.getCamera().getZoomScale(), !JBGLCamera.getCamera().isFrontFacing());
                    point = JBGLAssist.getPointWithNormalizedPoint(point, JBGLCaptureInterfaceControl.this, JBGLCamera.getCamera().getZoomScale(), !JBGLCamera.getCamera().isFrontFacing());

                    float halfW = w / 2.0f;
                    float halfH = h / 2.0f;

                    final Rect faceRect = new Rect((int) (point.x - halfW), (int) (point.y - halfH), (int) (point.x + halfW), (int) (point.y + halfH));
                    final RectF newFaceRect = new RectF(point.x - halfW, point.y - halfH, point.x + halfW, point.y + halfH);

                    List<JBGLCaptureFaceView> choiceFaceViews = new ArrayList<>();
                    for ( JBGLCaptureFaceView faceView : addFaceViews ) {
                        if ( faceView.getViewArea().intersect(faceRect) ) {
                            choiceFaceViews.add(faceView);
                        }
                    }

                    // Get View
                    JBGLCaptureFaceView targetFaceView = null;
                    {
                        // As in the removal pass, the nearest overlapping view by center distance
                        // wins.
                        double distance = 999999;

                        for (int i = 0; i < choiceFaceViews.size(); i++) {
                            JBGLCaptureFaceView temp = choiceFaceViews.get(i);
                            Rect tempRect = temp.getViewArea();
                            float xLength = faceRect.exactCenterX() - tempRect.exactCenterX();
                            float yLength = faceRect.exactCenterY() - tempRect.exactCenterY();

                            double tempLength = Math.sqrt((xLength * xLength) + (yLength * yLength));

                            if (distance > tempLength) {
                                distance = tempLength;
                                targetFaceView = temp;
                            }
                        }
                    }

                    // New Face
                    if ( targetFaceView == null ) {
                        // A new view starts transparent, is placed at the face rectangle's
                        // top-left by translation, gets its corner view appended at the same index
                        // and fades in over 0.15.
                        targetFaceView = new JBGLCaptureFaceView(getContext());
                        targetFaceView.setFrame(faceRect);
                        targetFaceView.faceId = faceDetection.id;
                        targetFaceView.setAlpha(0);
                        targetFaceView.setTranslationX(faceRect.left);
                        targetFaceView.setTranslationY(faceRect.top);

                        addView(targetFaceView);
                        faceViews.add(targetFaceView);

                        JBGLCaptureFaceCornerView faceCornerView = new JBGLCaptureFaceCornerView(getContext(), targetFaceView);
                        faceCornerViews.add(faceCornerView);

                        JBAnimator.animateView(targetFaceView, 0.15f, new JBAnimator.AnimatorCallback() {
                            @Override
                            public void animatorAnimateView(View view, List<PropertyValuesHolder> propertyValuesHolders) {
                                propertyValuesHolders.add(JBAnimator.getAlphaHolder(1));
                            }
                        }).start();
                    } else { // Update Face
                        addFaceViews.remove(targetFaceView);

                        // This index into faceViews is also valid for faceCornerViews because the
                        // two lists stay parallel.
                        final int index = faceViews.indexOf(targetFaceView);

                        // The old bounds use the current on-screen position and the unscaled size.
                        RectF oldFaceRect = new RectF(targetFaceView.getX(), targetFaceView.getY(),
                                targetFaceView.getX() + targetFaceView.getWidth(), targetFaceView.getY() + targetFaceView.getHeight());

                        final JBGLCaptureFaceView finalTargetFaceView = targetFaceView;
                        // Scaling pivots on the view center, so the translation adds half the size
                        // change. Example: old width 100 and new width 150 at left 200 give
                        // translation 225 and scale 1.5; the center sits at 275, and the scaled
                        // half width of 75 puts the left edge back at 200.
                        targetFaceView.setTranslationX(newFaceRect.left + (newFaceRect.width() - oldFaceRect.width()) / 2.0f);
                        targetFaceView.setTranslationY(newFaceRect.top + (newFaceRect.height() - oldFaceRect.height()) / 2.0f);

                        targetFaceView.setScaleX(newFaceRect.width() / oldFaceRect.width());
                        targetFaceView.setScaleY(newFaceRect.height() / oldFaceRect.height());

                        // Only the corner images animate, each moving over 0.15 to the frame the
                        // face view computes for its corner tag; the face view itself jumps to its
                        // new transform.
                        JBAnimator.animateViews(0.15f, new JBAnimator.AnimatorsCallback() {
                            @Override
                            public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> viewValuesHolders, List<Animator> animators) {

                                List<ImageView> imageViewList = faceCornerViews.get(index).getCornerViewList();
                                for ( int i = 0; i < imageViewList.size(); i++ ) {
                                    ImageView imageView = imageViewList.get(i);

                                    Rect rect = finalTargetFaceView.cornerImageFrameWithCorner((JBGLCaptureFaceView.UIRectCorner) imageView.getTag());
                                    viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(faceCornerViews.get(index).getCornerViewList().get(i), JBAnimator.getTranslationXYHolder(rect.left, rect.top)));
                                }
                            }
                        }).start();
                    }
                }
            }
        }
    }

    public void release() {
        // Detaches every child, including the focus indicators and the face views.
        removeAllViews();
    }

    public void setFocusViewEnabled(boolean enabled) {
        // Both focus indicators are switched together.
        autoFocusView.setEnabled(enabled);
        focusExposureView.setEnabled(enabled);
    }
}
