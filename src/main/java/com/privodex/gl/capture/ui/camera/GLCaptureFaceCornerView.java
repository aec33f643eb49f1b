/*
 * Creates four corner-bracket images for a face box and adds them to the face view's parent. Each
 * image is placed by translation at one corner of the face view's scaled area. Each image carries
 * its UIRectCorner as a tag, and setUiPosition reads that tag to ask the face view for that
 * corner's frame. The corners are built only when the face view already has a ViewGroup parent;
 * otherwise the list stays empty and the image fields stay null.
 */
package com.privodex.gl.capture.ui.camera;

import android.content.Context;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.global.GlobalResource;

import java.util.ArrayList;
import java.util.List;

public class GLCaptureFaceCornerView extends ImageView {

    private ImageView topLeftCornerImageView, topRightCornerImageView,
            bottomLeftCornerImageView, bottomRightCornerImageView;

    /**
     * Kept in top-left, top-right, bottom-left, bottom-right order; getCornerViewList hands out
     * this same list.
     */
    private List<ImageView> cornerViews = new ArrayList<>();

    public GLCaptureFaceCornerView(Context context, GLCaptureFaceView faceView) {
        super(context);

        ViewParent parent = faceView.getParent();
        if (parent != null & parent instanceof ViewGroup) {
            init(context, faceView);
            ViewGroup parentView = (ViewGroup)parent;
            // The corners go into the face view's parent, not into this view, so they share the
            // parent's coordinate space with the face view.
            parentView.addView(topLeftCornerImageView);
            parentView.addView(topRightCornerImageView);
            parentView.addView(bottomLeftCornerImageView);
            parentView.addView(bottomRightCornerImageView);
        }
    }

    private void init(Context context, GLCaptureFaceView faceView) {
        int length = (int)GLCaptureFaceView.cornerLength();

        // All four images share this one LayoutParams instance, each a cornerLength square.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(length, length);

        topLeftCornerImageView = new ImageView(context);
        topLeftCornerImageView.setImageDrawable(GlobalResource.getDrawable("camera_face_left_top"));
        topLeftCornerImageView.setLayoutParams(params);
        topLeftCornerImageView.setTag(GLCaptureFaceView.UIRectCorner.UIRECTCORNERTOPLEFT);

        topRightCornerImageView = new ImageView(context);
        topRightCornerImageView.setImageDrawable(GlobalResource.getDrawable("camera_face_right_top"));
        topRightCornerImageView.setLayoutParams(params);
        topRightCornerImageView.setTag(GLCaptureFaceView.UIRectCorner.UIRECTCORNERTOPRIGHT);

        bottomLeftCornerImageView = new ImageView(context);
        bottomLeftCornerImageView.setImageDrawable(GlobalResource.getDrawable("camera_face_left_bottom"));
        bottomLeftCornerImageView.setLayoutParams(params);
        bottomLeftCornerImageView.setTag(GLCaptureFaceView.UIRectCorner.UIRECTCORNERBOTTOMLEFT);

        bottomRightCornerImageView = new ImageView(context);
        bottomRightCornerImageView.setImageDrawable(GlobalResource.getDrawable("camera_face_right_bottom"));
        bottomRightCornerImageView.setLayoutParams(params);
        bottomRightCornerImageView.setTag(GLCaptureFaceView.UIRectCorner.UIRECTCORNERBOTTOMRIGHT);

        cornerViews.add(topLeftCornerImageView);
        cornerViews.add(topRightCornerImageView);
        cornerViews.add(bottomLeftCornerImageView);
        cornerViews.add(bottomRightCornerImageView);

        for (ImageView image : cornerViews) {
            setUiPosition(faceView, image);
        }
    }

    public List<ImageView> getCornerViewList() {
        return cornerViews;
    }

    /**
     * Call again after the face view moves or scales to reposition a corner. A null tag falls
     * through to the bottom-right frame, and a tag of any other type fails the cast.
     */
    public void setUiPosition(GLCaptureFaceView faceView, ImageView cornerView) {
        Rect rect = new Rect();
        rect.set(faceView.cornerImageFrameWithCorner((GLCaptureFaceView.UIRectCorner)cornerView.getTag()));
        // Only left and top are used; the image's own layout size sets its extent.
        cornerView.setTranslationX(rect.left);
        cornerView.setTranslationY(rect.top);
    }
}
