/*
 * Shows a thumbnail button for one layout choice: a thumbnail image, a half-transparent black
 * highlight, a check mark and a small round badge at the top-right corner. ThumbnailLoadTask
 * builds the thumbnail off the UI thread, using a named drawable for magazine layouts and
 * JBLayoutDrawer for the others. A loadingCount token means only the newest load sets the image,
 * and unloading bumps it so loads still running are discarded. Pressed and selected changes
 * restyle the overlays, and refreshViews shows the badge for premium layouts not owned. setLayout
 * must come before refreshes or loads, because they read the layout without a null check.
 */
package com.privodex.lib.gl.capture.ui.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.lib.gl.capture.service.JBGLCapturePremiumService;
import com.privodex.lib.gl.capture.ui.JBGLBorderedImageView;
import com.privodex.lib.layout.JBLayout;
import com.privodex.lib.layout.JBLayoutDrawer;
import com.privodex.lib.others.JBResource;

public class JBGLCaptureLayoutButton extends RelativeLayout {
    private static String TAG = "CaptureLayoutButton";

    // 레이아웃
    private JBLayout layout;

    // 레이아웃 이미지
    protected JBGLBorderedImageView layoutImageView;
    private View highlightView;
    private ImageView checkImageView;
    private ImageView badgeView;

    // 화면에 보여졌는지 여부
    public boolean shown = false;
    /**
     * Token for thumbnail loads: each load captures the incremented value, and unloads also bump
     * it to invalidate loads still running.
     */
    private int loadingCount;

    /**
     * Static, so every button shares one drawable, built by the first button constructed with the
     * size in pixels that JBResource gave at that time.
     */
    private static ShapeDrawable badgeDrawable;

    public JBGLCaptureLayoutButton(Context context) {
        super(context);

        initButtonView(context);

        addView(layoutImageView);
        addView(highlightView);
        addView(checkImageView);
        addView(badgeView);

        setClipChildren(false);
    }

    private static int getPointColor() {
        return Color.argb(255, 63, 177, 220);
    }

    private void initButtonView(Context context) {
        loadingCount = 0;

        //버튼틀
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        layoutImageView = new JBGLBorderedImageView(context);
        layoutImageView.setLayoutParams(layoutParams);
        // Stays MATRIX until a load succeeds, when onPostExecute switches it to FIT_CENTER.
        layoutImageView.setScaleType(ImageView.ScaleType.MATRIX);

        highlightView = new ImageView(context);
        highlightView.setVisibility(View.INVISIBLE);
        highlightView.setBackgroundColor(Color.BLACK);
        highlightView.setAlpha(0.5f);
        highlightView.setLayoutParams(layoutParams);

        checkImageView = new ImageView(context);
        checkImageView.setVisibility(View.INVISIBLE);
        checkImageView.setLayoutParams(layoutParams);


        // Badge
        int badgeLength = JBResource.getPxInt(8);

        if (badgeDrawable == null) {
            badgeDrawable = new ShapeDrawable(new OvalShape());
            badgeDrawable.setIntrinsicWidth(badgeLength);
            badgeDrawable.setIntrinsicHeight(badgeLength);
            badgeDrawable.getPaint().setColor(getPointColor());
            badgeDrawable.getPaint().setStyle(Paint.Style.FILL);
            badgeDrawable.getPaint().setAntiAlias(true);
        }

        RelativeLayout.LayoutParams badgeLayoutParams = new RelativeLayout.LayoutParams(badgeLength, badgeLength);
        badgeView = new ImageView(context);
        badgeView.setVisibility(View.INVISIBLE);
        badgeView.setImageDrawable(badgeDrawable);
        badgeView.setLayoutParams(badgeLayoutParams);
    }

    public Bitmap buttonThumbnailImage() {
        Drawable drawable = layoutImageView.getDrawable();

        if (drawable != null) {
            // Assumes the drawable is a BitmapDrawable, which is what setImageBitmap installs.
            // Returns null after unload or release.
            return ((BitmapDrawable) drawable).getBitmap();
        }

        return null;
    }

    public JBLayout getLayout() {
        return layout;
    }

    //----------------------------------------------------------------------------------------------
    // Load & Unload
    //----------------------------------------------------------------------------------------------

    public void loadLayoutImageAsyncWithCompletion(final Runnable completion, final String identifier) {
        // completion runs for every non-null result, even one that is too old to be applied to the
        // image.
        loadingCount ++;
        final int nowCount = loadingCount;

        new ThumbnailLoadTask(layoutImageView, nowCount, completion).execute();
    }

    public void unloadLayoutImage() {
        // Bumping the token makes a load that is still running skip setting its bitmap.
        loadingCount ++;

        layoutImageView.setImageBitmap(null);
    }


    //----------------------------------------------------------------------------------------------
    // Layout
    //----------------------------------------------------------------------------------------------

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // RelativeLayout places the children first, and then the badge is moved by hand.
        super.onLayout(changed, left, top, right, bottom);

        if (badgeView != null) {
            int badgeWidth = badgeView.getMeasuredWidth();

            // Centers the badge on the image's top-right corner, 1 px lower. Example: width 8,
            // right 100, top 0 gives x = 96, y = −3. setClipChildren(false) lets the part outside
            // the bounds draw.
            int x = layoutImageView.getRight() - (badgeWidth / 2);
            int y = layoutImageView.getTop() - (badgeWidth / 2) + JBResource.getPxInt(1);

            badgeView.layout(x, y, x + badgeWidth, y + badgeWidth);
        }
    }


    //----------------------------------------------------------------------------------------------
    // Setter & Refresh
    //----------------------------------------------------------------------------------------------

    public void refreshHighlightedSelected() {
        // Non-magazine layouts show state only by dimming: alpha 0.5 unless selected or pressed.
        if (layout.type != JBLayout.Type.MAGAZINE) {
            highlightView.setVisibility(View.INVISIBLE);
            checkImageView.setVisibility(View.INVISIBLE);

            if (!isSelected() && !isPressed()) {
                layoutImageView.setAlpha(0.5f);
            } else {
                layoutImageView.setAlpha(1.0f);
            }

        } else {
            layoutImageView.setAlpha(1.0f);

            if (isSelected()) {
                checkImageView.setVisibility(View.VISIBLE);
            } else {
                checkImageView.setVisibility(View.INVISIBLE);
            }

            if (isPressed() || isSelected()) {
                highlightView.setVisibility(View.VISIBLE);
            } else {
                highlightView.setVisibility(View.INVISIBLE);
            }

            // The check bitmap is cleared when not selected and reloaded from resources when
            // selected.
            if (!isSelected()) {
                // 선택되지 않음
                checkImageView.setImageBitmap(null);
            } else {
                // 선택되었음을 표시하는 체크
                checkImageView.setImageDrawable(JBResource.getDrawable("camera_frame_magazine_check"));
            }

        }
    }

    public void refreshViews() {
        // The badge is shown only for a premium layout while the LAYOUT in-app item is not owned.
        if (layout.premium && !JBGLCapturePremiumService.getService().getOwnedInApp(JBGLCapturePremiumService.InAppType.LAYOUT)) {
            badgeView.setVisibility(View.VISIBLE);
        } else {
            badgeView.setVisibility(View.INVISIBLE);
        }
    }

    public void release() {
        layoutImageView.setImageBitmap(null);
        checkImageView.setImageBitmap(null);
    }

    /**
     * Replaces the layout and refreshes the overlays and badge at once. The refreshes read fields
     * of the layout, so it must be non-null.
     */
    public void setLayout(JBLayout layout) {
        if (this.layout != null) {
            this.layout = null;
        }

        if (layout != null) {
            this.layout = layout;
        }

        refreshHighlightedSelected();
        refreshViews();
    }

    @Override
    public void setPressed(boolean pressed) {
        // The overlay is refreshed after the state change so that isPressed reflects the new
        // value.
        super.setPressed(pressed);

        refreshHighlightedSelected();
    }

    @Override
    public void setSelected(boolean selected) {
        // Same as setPressed; refreshing after super lets isSelected return the new value.
        super.setSelected(selected);

        refreshHighlightedSelected();
    }


    //----------------------------------------------------------------------------------------------
    // Thumbnail Task
    //----------------------------------------------------------------------------------------------

    public class ThumbnailLoadTask extends AsyncTask<Void, Void, Bitmap> {
        /**
         * Load token captured at creation and compared with loadingCount on the UI thread.
         */
        private int count;
        private Runnable completion;
        private ImageView imageView;

        public ThumbnailLoadTask(ImageView imageView, int count, Runnable completion) {
            this.imageView = imageView;
            this.count = count;
            this.completion = completion;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            if (isCancelled()) {
                return null;
            }

            Bitmap thumbnailBitmap;

            // Reads the outer layout field when it runs, not when the task was created, so a
            // setLayout in between changes what is drawn.
            if (layout.type == JBLayout.Type.MAGAZINE) {
                thumbnailBitmap = ((BitmapDrawable) JBResource.getDrawable((String) layout.getOptions().get("thumbnail"))).getBitmap();

            } else {
                JBLayoutDrawer.DrawingOptions drawingOptions = JBLayoutDrawer.getListThumbnailDrawingOptions(layout);
                thumbnailBitmap = JBLayoutDrawer.getListThumbnailBitmap(layout, drawingOptions);
            }

            return thumbnailBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A null result skips both setting the image and running completion.
            if (result == null || isCancelled()) {
                return;
            }

            // The image is set only if no newer load or unload happened since this task was
            // created.
            if (count == loadingCount) {
                // 이미지 설정
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setImageBitmap(result);
            }

            if (completion != null) {
                completion.run();
            }
        }
    }

}
