/*
 * Creates four corner images that frame a GLIOCaptureFaceView and adds them as siblings in that
 * view's parent. Each image is tagged with its UIRectCorner. setUiPosition reads the tag, asks the
 * face view for that corner's frame, and moves the image there by translation, so it can be called
 * again to follow the face view after it moves or scales. The images are built and added only when
 * the face view already has a ViewGroup parent; otherwise the list stays empty.
 */
package com.pelratec.glio.capture.ui.camera;

import android.content.Context;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.GlobalResource;

import java.util.ArrayList;
import java.util.List;

public class GLIOCaptureFaceCornerView extends ImageView {

    /**
     * Holds top-left, top-right, bottom-left and bottom-right in that order; getCornerViewList
     * hands out this same list.
     */
    private List<ImageView> cornerViews = new ArrayList<>();
    private ImageView topLeftCornerImageView;
    private ImageView topRightCornerImageView;
    private ImageView bottomLeftCornerImageView;
    private ImageView bottomRightCornerImageView;

    public GLIOCaptureFaceCornerView(Context context, GLIOCaptureFaceView glCaptureFaceView) {

        super(context);

        ViewParent viewParent = glCaptureFaceView.getParent();

        // Checked before init, so no corner image is created or positioned unless there is a
        // parent to hold it.
        if (viewParent != null & viewParent instanceof ViewGroup) {

            init(context, glCaptureFaceView);

            ViewGroup vg = (ViewGroup)viewParent;
            vg.addView(topLeftCornerImageView);
            vg.addView(topRightCornerImageView);
            vg.addView(bottomLeftCornerImageView);
            vg.addView(bottomRightCornerImageView);

        }

    }

    private void init(Context context, GLIOCaptureFaceView glCaptureFaceView) {

        // Each corner is a square of cornerLength on a side; the one params object is shared by
        // all four images.
        int length = (int)GLIOCaptureFaceView.cornerLength();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(length, length);

        topLeftCornerImageView = new ImageView(context);
        topLeftCornerImageView.setImageDrawable(GlobalResource.getDrawable("camera_face_left_top"));
        topLeftCornerImageView.setLayoutParams(layoutParams);
        // The tag is the only link between an image and its corner; setUiPosition casts it back.
        topLeftCornerImageView.setTag(GLIOCaptureFaceView.UIRectCorner.UIRECTCORNERTOPLEFT);

        topRightCornerImageView = new ImageView(context);
        topRightCornerImageView.setImageDrawable(GlobalResource.getDrawable("camera_face_right_top"));
        topRightCornerImageView.setLayoutParams(layoutParams);
        topRightCornerImageView.setTag(GLIOCaptureFaceView.UIRectCorner.UIRECTCORNERTOPRIGHT);

        bottomLeftCornerImageView = new ImageView(context);
        bottomLeftCornerImageView.setImageDrawable(GlobalResource.getDrawable("camera_face_left_bottom"));
        bottomLeftCornerImageView.setLayoutParams(layoutParams);
        bottomLeftCornerImageView.setTag(GLIOCaptureFaceView.UIRectCorner.UIRECTCORNERBOTTOMLEFT);

        bottomRightCornerImageView = new ImageView(context);
        bottomRightCornerImageView.setImageDrawable(GlobalResource.getDrawable("camera_face_right_bottom"));
        bottomRightCornerImageView.setLayoutParams(layoutParams);
        bottomRightCornerImageView.setTag(GLIOCaptureFaceView.UIRectCorner.UIRECTCORNERBOTTOMRIGHT);

        cornerViews.add(topLeftCornerImageView);
        cornerViews.add(topRightCornerImageView);
        cornerViews.add(bottomLeftCornerImageView);
        cornerViews.add(bottomRightCornerImageView);

        // Placed against the face view's frame as it is at construction; later changes need
        // another setUiPosition call.
        for (ImageView cornerImageView : cornerViews) {
            setUiPosition(glCaptureFaceView, cornerImageView);
        }

    }

    public List<ImageView> getCornerViewList() {

        return cornerViews;

    }

    // 태그의 모서리에 맞춰 코너 이미지 위치 지정
    public void setUiPosition(GLIOCaptureFaceView glCaptureFaceView, ImageView cornerImageView) {

        Rect imageRect = new Rect();

        // A tag of another type fails this cast; a null tag reaches cornerImageFrameWithCorner as
        // null and lands in its bottom-right case.
        GLIOCaptureFaceView.UIRectCorner arg = (GLIOCaptureFaceView.UIRectCorner)cornerImageView.getTag();
        imageRect.set(glCaptureFaceView.cornerImageFrameWithCorner(arg));
        // Only the frame's top-left corner is used; the image's size comes from its layout params.
        cornerImageView.setTranslationX(imageRect.left);
        cornerImageView.setTranslationY(imageRect.top);

    }

}
