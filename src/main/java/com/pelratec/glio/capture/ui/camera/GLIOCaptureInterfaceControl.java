/*
 * A full-screen capture overlay that turns raw touch events into a TouchState and listener
 * callbacks, and keeps face boxes on screen in step with detected faces. onTouchEvent records down
 * and up times and a square around the last tap, so it can tell a quick second tap in the same
 * spot from a new tap. It then passes every event to a GestureDetector, whose GestureListener
 * reports confirmed single taps and long presses. refreshFaces matches face views to incoming
 * GLIOFaceInfo boxes by overlap and nearest center, and removes, adds or moves views to fit.
 * faceViews and faceCornerViews are parallel lists that must stay index-aligned, and a listener
 * must be set before the first touch reaches onTouchEvent.
 */
package com.pelratec.glio.capture.ui.camera;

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

import com.privodex.GlobalAnimator;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGPointF;
import com.privodex.app.AppThread;
import com.pelratec.glio.camera.GLIOCamera;
import com.pelratec.glio.model.GLIOFaceInfo;
import com.pelratec.glio.util.GLIOAssist;

import java.util.ArrayList;
import java.util.List;

public class GLIOCaptureInterfaceControl extends RelativeLayout {

    private static final String TAG = "CameraInterfaceControl";

    /**
     * Both views are created invisible in initContents and added before any face view, so they sit
     * beneath the face boxes.
     */
    public GLIOCaptureFocusExposureView focusExposureView;
    public GLIOCaptureAutoFocusView autoFocusView;

    /**
     * Apart from the initial NONE, this class assigns only BEGAN, SINGLE, MULTI_TOUCH, ENDED,
     * DOUBLE_TAPPED and LONG_PRESSED.
     */
    public enum TouchState {
        USED,
        BEGAN,
        SINGLE,
        CONTROL_BUTTON,
        MULTI_TOUCH,
        NONE,
        FINALIZED,
        ENDED,
        LONG_PRESSED,
        CANCEL,
        SINGLE_TAPPED,
        DOUBLE_TAPPED,
    }

    /**
     * onTouchEvent calls the touch callbacks directly for each matching action, while
     * GestureListener raises onInterfaceSingleTap and onInterfaceLongPress once the
     * GestureDetector confirms those gestures.
     */
    public interface OnInterfaceControlListener {
        void onInterfaceTouchDown(GLIOCaptureInterfaceControl interfaceControl, MotionEvent event);
        void onInterfaceTouchUp(GLIOCaptureInterfaceControl interfaceControl, MotionEvent event);
        void onInterfaceTouchPointerDown(GLIOCaptureInterfaceControl interfaceControl, MotionEvent event);
        void onInterfaceTouchPointerUp(GLIOCaptureInterfaceControl interfaceControl, MotionEvent event);
        void onInterfaceTouchMove(GLIOCaptureInterfaceControl interfaceControl, MotionEvent event);
        void onInterfaceSingleTap(GLIOCaptureInterfaceControl interfaceControl, MotionEvent event);
        void onInterfaceDoubleTouchMove(GLIOCaptureInterfaceControl interfaceControl, MotionEvent event);
        void onInterfaceLongPress(GLIOCaptureInterfaceControl interfaceControl, MotionEvent event);
        void onInterfaceDoubleTapEnded(GLIOCaptureInterfaceControl interfaceControl, MotionEvent event);
    }

    private OnInterfaceControlListener listener;

    private final int TOUCHES_MOVED_LIMIT = 4;

    /**
     * This is the longest gap in milliseconds, from the previous up to the next down, that still
     * counts as a double tap.
     */
    private final long SINGLE_TAP_DUTATION = 300;

    public TouchState touchState = TouchState.NONE;

    public List<GLIOCaptureFaceView> faceViews = new ArrayList<GLIOCaptureFaceView>();
    public List<GLIOCaptureFaceCornerView> faceCornerViews = new ArrayList<GLIOCaptureFaceCornerView>();

    public boolean longPressed = false;
    /**
     * Set by an up that ended a plain tap, which arms the double-tap check for the next down;
     * cleared when that down falls outside touchBounds or comes too late.
     */
    public boolean firstTapped = false;
    public boolean doubleTapped = false;
    /**
     * Set on a second pointer down and cleared on every final up, so it marks only the gesture in
     * progress.
     */
    public boolean multiTouched = false;

    /**
     * When false, pointer down and up are ignored and any multi-finger move is reported as a
     * single move.
     */
    public boolean multipleTouchEnabled = false;

    private long touchDownTime = 0;
    /**
     * A value of 0 means there is no previous up to time against; it is reset to 0 after a double
     * tap.
     */
    private long touchUpTime = 0;

    private float FACE_DISTANCE = 0.3f;

    /**
     * This square, DOUBLE_TAP_TOLERANCE on each side and centered on the first tap's down point,
     * is where a second tap must land.
     */
    private RectF touchBounds;
    private final float DOUBLE_TAP_TOLERANCE = GlobalResource.getDimension("capture_focus_length");

    private GestureDetector gestureDetector;
    private GestureListener gestureListener;

    public GLIOCaptureInterfaceControl(Context context) {
        super(context);

        initContents(context);
    }

    /**
     * The order of addView calls sets drawing order: focusExposureView is drawn first,
     * autoFocusView above it, and face views added later go on top.
     */
    private void initContents(Context context) {
        touchBounds = new RectF();

        RelativeLayout.LayoutParams focusExposeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        focusExposureView = new GLIOCaptureFocusExposureView(context);
        focusExposureView.setLayoutParams(focusExposeParams);
        focusExposureView.setVisibility(View.INVISIBLE);

        addView(focusExposureView);

        autoFocusView = new GLIOCaptureAutoFocusView(context);
        autoFocusView.setVisibility(View.INVISIBLE);
        addView(autoFocusView);

        multipleTouchEnabled = true;

        gestureListener = new GestureListener();
        gestureDetector = new GestureDetector(context, gestureListener);
    }

    public TouchState getTouchState() {
        return touchState;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking strips the pointer index bits, so a second finger's ACTION_POINTER_DOWN or
        // ACTION_POINTER_UP matches its case.
        final int action = event.getAction() & MotionEvent.ACTION_MASK;

        switch (action) {
            case MotionEvent.ACTION_DOWN:

                listener.onInterfaceTouchDown(this, event);
                touchState = TouchState.BEGAN;
                longPressed = false;

                touchDownTime = System.currentTimeMillis();

                float x1 = event.getX();
                float y1 = event.getY();

                // Example: the first tap's up comes at t=1000 and the next down at t=1200 inside
                // touchBounds, so 200 < 300 and a double tap starts. At t=1350 the gap is 350, so
                // the tap is treated as a new first tap.
                if (firstTapped && touchBounds.contains(x1, y1) && touchUpTime > 0 &&(touchDownTime -touchUpTime) < SINGLE_TAP_DUTATION)
                {
                    doubleTapped = true;
                }
                else
                {
                    firstTapped = false;
                    doubleTapped = false;
                    // Example: with a tolerance of 40 and a down at (100,100), the bounds become
                    // (80,80,120,120).
                    touchBounds.set(x1 - DOUBLE_TAP_TOLERANCE / 2, y1 - DOUBLE_TAP_TOLERANCE / 2, x1 + DOUBLE_TAP_TOLERANCE / 2, y1 + DOUBLE_TAP_TOLERANCE / 2);
                }

                break;

            case MotionEvent.ACTION_MOVE:

                // Two or more pointers report a two-finger move and leave touchState as
                // MULTI_TOUCH. A single pointer is a plain move.
                if(multipleTouchEnabled && (event.getPointerCount()>1)){
                    listener.onInterfaceDoubleTouchMove(this, event);
                }else{
                    touchState = TouchState.SINGLE;
                    listener.onInterfaceTouchMove(this, event);
                }

                break;

            case MotionEvent.ACTION_UP:

                // The up time is stored before the branches so the next down can measure its gap
                // from it.
                touchUpTime = System.currentTimeMillis();

                touchState = TouchState.ENDED;

                // A plain first tap only arms firstTapped. An up after a long press just clears
                // longPressed. A double tap fires its callback and resets every flag and
                // touchUpTime, so a third tap starts over.
                if(firstTapped || longPressed || doubleTapped || multiTouched){

                    if(longPressed){
                        longPressed = false;
                    }else if(doubleTapped){
                        touchState = TouchState.DOUBLE_TAPPED;
                        listener.onInterfaceDoubleTapEnded(this, event);

                        firstTapped = false;
                        doubleTapped = false;
                        longPressed = false;
                        touchUpTime = 0;
                    }

                }else{
                    firstTapped = true;
                }
                // Cleared on every final up, so the next gesture starts as a single touch.
                multiTouched = false;
                listener.onInterfaceTouchUp(this, event);
                break;

            case MotionEvent.ACTION_POINTER_DOWN:

                if(multipleTouchEnabled){
                    multiTouched = true;
                    touchState = TouchState.MULTI_TOUCH;
                    listener.onInterfaceTouchPointerDown(this, event);
                }

                break;

            case MotionEvent.ACTION_POINTER_UP:

                if(multipleTouchEnabled){
                    // Any pointer lifting sets the state back to SINGLE, even when two or more
                    // pointers remain down.
                    touchState = TouchState.SINGLE;
                    listener.onInterfaceTouchPointerUp(this, event);
                }

                break;
        }

        // The GestureDetector must see every event, including the ones handled above, to time taps
        // and long presses. Its result becomes this view's return value.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * The GestureDetector calls this listener. onSingleTapConfirmed fires only after the
     * detector's double-tap timeout passes with no second down.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            touchState = TouchState.ENDED;
            listener.onInterfaceSingleTap(GLIOCaptureInterfaceControl.this, e);
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // A long press counts only with one finger and when no double tap is under way.
            if(e.getPointerCount()==1 && !doubleTapped){
                //long pressed
                Log.e(TAG, "e : "+e.getPointerCount() + " / doubleTap : "+doubleTapped);

                // longPressed makes the next up clear this flag instead of arming firstTapped.
                longPressed = true;
                touchState = TouchState.LONG_PRESSED;

                if(listener!=null){
                    listener.onInterfaceLongPress(GLIOCaptureInterfaceControl.this, e);
                }

            }
        }

    }


    /**
     * Syncs the face views with the detected faces.
     * @param faceInfoList detected faces, or null to remove all face views
     * @param rightImageSide unused
     * @param removeAnimationEnabled fade out face views whose face is gone
     */
    public void refreshFaces(List<GLIOFaceInfo> faceInfoList, boolean rightImageSide, boolean removeAnimationEnabled) {
        // Each existing face view keeps the nearest intersecting face; views without one are removed.
        List<GLIOCaptureFaceView> oldFaceViews = new ArrayList<GLIOCaptureFaceView>(faceViews);
        if (faceInfoList != null) {
            // This working copy shrinks as faces are claimed, so two old views cannot keep the
            // same face.
            List<GLIOFaceInfo> newFaceInfoList = new ArrayList<GLIOFaceInfo>(faceInfoList);

            for (GLIOCaptureFaceView faceView : oldFaceViews) {
                Rect oldRect = faceView.getViewArea();

                List<GLIOFaceInfo> tempFaceInfoList = new ArrayList<GLIOFaceInfo>();
                List<Rect> tempFaceRectList = new ArrayList<Rect>();

                for (GLIOFaceInfo faceInfo : newFaceInfoList) {
                    // Face bounds are scaled by the view size, and the square's side is the face
                    // width times the view height. Example: a width of 0.2 in a 1920-high view
                    // gives a side of 384 pixels.
                    float faceInfoWidth = faceInfo.bounds.centerX() * getWidth();
                    float faceInfoHeight = faceInfo.bounds.centerY() * getHeight();
                    float faceInfoLength = faceInfo.bounds.width() * getHeight();

                    // The face center is taken into normalized view coordinates and back to view
                    // pixels, using the current zoom scale and whether the camera faces front. The
                    // same steps are repeated in the second pass.
                    AGPointF faceInfoPoint = GLIOAssist.getViewNormalizedPointWithPointForFaceDetected(new AGPointF(faceInfoWidth, faceInfoHeight), this, GLIOCamera.getCamera().getZoomScale(), !GLIOCamera.getCamera().isFrontFacing());
                    faceInfoPoint = GLIOAssist.getPointWithNormalizedPoint(faceInfoPoint, this, GLIOCamera.getCamera().getZoomScale(), !GLIOCamera.getCamera().isFrontFacing());
                    Rect newRect = new Rect(
                            (int)(faceInfoPoint.x - faceInfoLength / 2),
                            (int)(faceInfoPoint.y - faceInfoLength / 2),
                            (int)(faceInfoPoint.x + faceInfoLength / 2),
                            (int)(faceInfoPoint.y + faceInfoLength / 2));
                    // Rect.intersects leaves both rects unchanged, so oldRect stays valid for the
                    // distance step.
                    if (Rect.intersects(oldRect, newRect)) {
                        tempFaceInfoList.add(faceInfo);
                        tempFaceRectList.add(newRect);
                    }
                }

                GLIOFaceInfo changedFaceInfo = null;
                // The sentinel is larger than any on-screen distance, so the first candidate
                // always becomes the current nearest.
                double distanceMinimum = 999999;
                for (int i = 0; i < tempFaceInfoList.size(); i++) {
                    GLIOFaceInfo faceInfo = tempFaceInfoList.get(i);
                    Rect newRect = tempFaceRectList.get(i);

                    float distanceX = (oldRect.exactCenterX() - newRect.exactCenterX());
                    float distanceY = (oldRect.exactCenterY() - newRect.exactCenterY());
                    double distance = Math.sqrt((distanceX * distanceX + distanceY * distanceY));
                    if (distanceMinimum > distance) {
                        changedFaceInfo = faceInfo;
                        distanceMinimum = distance;
                    }
                }

                // The corner view's index is read before faceViews.remove, while the two lists
                // still line up.
                if (changedFaceInfo == null) {
                    GLIOCaptureFaceCornerView faceCornerView = faceCornerViews.get(faceViews.indexOf(faceView));

                    faceViews.remove(faceView);

                    faceCornerViews.remove(faceCornerView);

                    // With animation on, the view fades to alpha 0 over 0.2 seconds before it is
                    // detached. Its corner images live in the same parent and are removed with it.
                    if (removeAnimationEnabled) {
                        Animator animator = GlobalAnimator.animateView(faceView, 0.2f, new GlobalAnimator.AnimatorCallback() {
                            @Override
                            public void animatorAnimateView(View v, List<PropertyValuesHolder> propertyValueHolderList) {
                                propertyValueHolderList.add(GlobalAnimator.getAlphaHolder(0));
                            }
                        });
                        animator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                ViewParent parent = faceView.getParent();
                                if (parent != null && parent instanceof ViewGroup) {
                                    ViewGroup viewGroup = (ViewGroup) parent;;
                                    viewGroup.removeView(faceView);

                                    for (ImageView cornerImage : faceCornerView.getCornerViewList()) {
                                        viewGroup.removeView(cornerImage);
                                    }
                                }
                            }
                        });
                        animator.start();
                    } else {
                        ViewParent parent = faceView.getParent();
                        if (parent != null && parent instanceof ViewGroup) {
                            ViewGroup viewGroup = (ViewGroup) parent;;
                            viewGroup.removeView(faceView);

                            for (ImageView cornerImage : faceCornerView.getCornerViewList()) {
                                viewGroup.removeView(cornerImage);
                            }
                        }
                    }

                } else {
                    // Taking the claimed face out of the pool keeps it from matching a later view.
                    newFaceInfoList.remove(changedFaceInfo);
                }
            }
        }
        else {
            // No faces: empty the lists now and detach the current face views on the main thread.
            final List<GLIOCaptureFaceView> removedFaceViews = new ArrayList<GLIOCaptureFaceView>(faceViews);
            final List<GLIOCaptureFaceCornerView> removedCornerViews = new ArrayList<GLIOCaptureFaceCornerView>(faceCornerViews);
            faceViews.clear();
            faceCornerViews.clear();
            // The lists were emptied synchronously above, but the views themselves are detached on
            // the main thread.
            AppThread.runAsync(new Runnable() {
                @Override
                public void run() {
                    for (GLIOCaptureFaceView faceView : removedFaceViews) {
                        ViewParent parent = faceView.getParent();
                        // The index is looked up in the copied lists, which keep the pairing that
                        // existed before the clear.
                        GLIOCaptureFaceCornerView faceCornerView = removedCornerViews.get(removedFaceViews.indexOf(faceView));
                        if (parent != null && parent instanceof ViewGroup) {
                            ViewGroup viewGroup = (ViewGroup) parent;;
                            viewGroup.removeView(faceView);

                            for (ImageView cornerImage : faceCornerView.getCornerViewList()) {
                                viewGroup.removeView(cornerImage);
                            }
                        }
                    }

                    removedFaceViews.clear();
                    removedCornerViews.clear();

                }
            }, AppThread.Type.MAIN);
        }

        // By this point faceViews holds only the views that kept a face in the first pass.
        if (faceInfoList != null) {
            // Each matched view is removed from this copy, so one view follows at most one face.
            List<GLIOCaptureFaceView> faceViewTempList = new ArrayList<GLIOCaptureFaceView>(faceViews);

            for (GLIOFaceInfo faceInfo : faceInfoList) {
                float faceInfoWidth = faceInfo.bounds.centerX() * getWidth();
                float faceInfoHeight = faceInfo.bounds.centerY() * getHeight();
                float faceInfoLength = faceInfo.bounds.width() * getHeight();

                AGPointF faceInfoPoint = GLIOAssist.getViewNormalizedPointWithPointForFaceDetected(new AGPointF(faceInfoWidth, faceInfoHeight), this, GLIOCamera.getCamera().getZoomScale(), !GLIOCamera.getCamera().isFrontFacing());
                faceInfoPoint = GLIOAssist.getPointWithNormalizedPoint(faceInfoPoint, this, GLIOCamera.getCamera().getZoomScale(), !GLIOCamera.getCamera().isFrontFacing());
                // The int rect is used for overlap matching, and the float rect for exact
                // placement and scaling.
                Rect newRect = new Rect(
                        (int)(faceInfoPoint.x - faceInfoLength / 2),
                        (int)(faceInfoPoint.y - faceInfoLength / 2),
                        (int)(faceInfoPoint.x + faceInfoLength / 2),
                        (int)(faceInfoPoint.y + faceInfoLength / 2));
                RectF newFloatRect = new RectF(
                        faceInfoPoint.x - faceInfoLength / 2,
                        faceInfoPoint.y - faceInfoLength / 2,
                        faceInfoPoint.x + faceInfoLength / 2,
                        faceInfoPoint.y + faceInfoLength / 2);

                List<GLIOCaptureFaceView> tempFaceViewList = new ArrayList<GLIOCaptureFaceView>();

                for (GLIOCaptureFaceView faceView : faceViewTempList) {
                    Rect oldRect = faceView.getViewArea();
                    if (oldRect.intersect(newRect)) {
                        tempFaceViewList.add(faceView);
                    }
                }

                GLIOCaptureFaceView changedFaceView = null;
                double distanceMinimum = 999999;
                for (int i = 0; i < tempFaceViewList.size(); i++) {
                    GLIOCaptureFaceView faceView = tempFaceViewList.get(i);
                    Rect oldRect = faceView.getViewArea();

                    float distanceX = newRect.exactCenterX() - oldRect.exactCenterX();
                    float distanceY = newRect.exactCenterY() - oldRect.exactCenterY();
                    double distance = Math.sqrt((distanceX * distanceX + distanceY * distanceY));
                    if (distanceMinimum > distance) {
                        changedFaceView = faceView;
                        distanceMinimum = distance;
                    }
                }

                if (changedFaceView == null) {
                    // No matching view: add a new one and fade it in.
                    GLIOCaptureFaceView newFaceView = new GLIOCaptureFaceView(getContext());
                    // The new view starts fully transparent at the rect's top-left corner, set by
                    // translation.
                    newFaceView.setFrame(newRect);
                    GLIOCaptureFaceView.faceId = faceInfo.id;

                    newFaceView.setAlpha(0f);
                    newFaceView.setTranslationX(newRect.left);
                    newFaceView.setTranslationY(newRect.top);

                    addView(newFaceView);

                    faceViews.add(newFaceView);

                    // The corner view is appended right after its face view, which keeps both
                    // lists at the same index.
                    GLIOCaptureFaceCornerView newCornerView = new GLIOCaptureFaceCornerView(getContext(), newFaceView);
                    faceCornerViews.add(newCornerView);

                    Animator animator = GlobalAnimator.animateView(newFaceView, 0.15f, new GlobalAnimator.AnimatorCallback() {
                        @Override
                        public void animatorAnimateView(View v, List<PropertyValuesHolder> propertyValueHolderList) {
                            propertyValueHolderList.add(GlobalAnimator.getAlphaHolder(1));
                        }
                    });
                    animator.start();

                } else {
                    // Move the matched view onto the face and animate its corners.
                    faceViewTempList.remove(changedFaceView);

                    // faceIndex selects the corner view that pairs with this face view in
                    // faceCornerViews.
                    int faceIndex = faceViews.indexOf(changedFaceView);
                    float currentX = changedFaceView.getX();
                    float currentY = changedFaceView.getY();
                    RectF currentBounds = new RectF(currentX, currentY, currentX + changedFaceView.getWidth(), currentY + changedFaceView.getHeight());
                    // Translation and scale are applied at once, without animation. The default
                    // pivot is the view's center, so scaling grows the view evenly about the
                    // target's center. Example: a 200-wide view with a target 300 wide at left 100
                    // gets translationX 150 and scaleX 1.5, which spans 100 to 400.
                    changedFaceView.setTranslationX(newFloatRect.left + (newFloatRect.width() - currentBounds.width()) / 2);
                    changedFaceView.setTranslationY(newFloatRect.top + (newFloatRect.height() - currentBounds.height()) / 2);
                    changedFaceView.setScaleX(newFloatRect.width() / currentBounds.width());
                    changedFaceView.setScaleY(newFloatRect.height() / currentBounds.height());

                    GLIOCaptureFaceView targetFaceView = changedFaceView;
                    // Only the corner images animate, over 0.15 seconds, to frames computed from
                    // the face view that was just moved.
                    GlobalAnimator.animateViews(0.15f, new GlobalAnimator.AnimatorsCallback() {
                        @Override
                        public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> viewPropertyValuesHolder, List<Animator> animatorList) {
                            List<ImageView> cornerImageViewList = faceCornerViews.get(faceIndex).getCornerViewList();

                            for (int i = 0; i < cornerImageViewList.size(); i++) {
                                ImageView cornerImage = cornerImageViewList.get(i);

                                // Each corner image's tag holds the UIRectCorner it stands for,
                                // which picks its frame on the face view.
                                Rect cornerRect = targetFaceView.cornerImageFrameWithCorner((GLIOCaptureFaceView.UIRectCorner)cornerImage.getTag());

                                viewPropertyValuesHolder.add(GlobalAnimator.ViewValuesHolder.get(
                                            faceCornerViews.get(faceIndex).getCornerViewList().get(i),
                                            GlobalAnimator.getTranslationXYHolder(cornerRect.left, cornerRect.top)));
                            }
                        }
                    }).start();
                }

            } // end for-each
        } // end if
    }

    /**
     * This removes every child, including the focus views created in initContents.
     */
    public void release() {
        removeAllViews();
    }

    /**
     * Both focus views are enabled or disabled together.
     */
    public void setFocusViewEnabled(boolean enabled) {
        autoFocusView.setEnabled(enabled);
        focusExposureView.setEnabled(enabled);
    }

    public void setOnInterfaceTouchListener(OnInterfaceControlListener interfaceControlListener) {
        listener = interfaceControlListener;
    }

}
