/*
 * Shows one Layout as a picker button: a bordered thumbnail with a dim overlay, a check image and
 * a small round badge stacked on it. ThumbnailLoadTask builds the thumbnail off the UI thread,
 * from a named drawable for magazine layouts or via LayoutDrawer otherwise. loadingCount tags each
 * load so only the newest applies its bitmap. Pressed and selected changes both route to
 * refreshHighlightedSelected, and refreshViews sets the premium badge. The refresh methods and the
 * task read layout directly, so a layout has to be set before they run.
 */
package com.pelratec.glio.capture.ui.layout;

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
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.GlobalResource;
import com.privodex.function.layout.Layout;
import com.privodex.function.layout.LayoutDrawer;
import com.pelratec.glio.capture.service.GLIOCapturePremiumService;
import com.pelratec.glio.capture.ui.GLIOBorderedImageView;

public class GLIOCaptureLayoutButton extends RelativeLayout {

    private static String TAG = "CaptureLayoutButton";

    /**
     * Fill colour of the round badge dot.
     */
    private static int getPointColor() { return 0xFF3FB1DC; }

    protected GLIOBorderedImageView layoutImageView;
    private ImageView checkImageView;
    private View highlightView;
    private ImageView badgeView;

    /**
     * Generation of the newest thumbnail request; each load and unloadLayoutImage increments it,
     * and a finished task applies its bitmap only if its own count still equals it.
     */
    private int loadingCount;
    private Layout layout;

    public boolean shown = false;

    /**
     * Static, so it is built once by the first button and shared by every badge view; its size
     * comes from the density at that first construction.
     */
    private static ShapeDrawable badgeDrawable;

    public GLIOCaptureLayoutButton(Context context) {
        super(context);

        initButtonView(context);

        // Insertion order sets the drawing order: thumbnail at the bottom, then the dark overlay,
        // the check, and the badge on top.
        this.addView(layoutImageView);
        this.addView(highlightView);
        this.addView(checkImageView);
        this.addView(badgeView);

        this.setClipChildren(false);
    }

    private void initButtonView(Context context) {

        loadingCount = 0;

        // One params object is shared by the thumbnail, overlay and check, so all three fill the
        // button; the variable is reassigned for the badge only afterwards.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        layoutImageView = new GLIOBorderedImageView(context);
        layoutImageView.setLayoutParams(layoutParams);
        // Stays MATRIX until a loaded bitmap switches it to FIT_CENTER in onPostExecute.
        layoutImageView.setScaleType(ImageView.ScaleType.MATRIX);

        highlightView = new ImageView(context);
        highlightView.setVisibility(View.INVISIBLE);
        highlightView.setBackgroundColor(Color.BLACK);
        // When visible, a 50% black layer dims the thumbnail for pressed or selected magazine
        // layouts.
        highlightView.setAlpha(0.5f);
        highlightView.setLayoutParams(layoutParams);

        checkImageView = new ImageView(context);
        checkImageView.setVisibility(View.INVISIBLE);
        checkImageView.setLayoutParams(layoutParams);

        int pointSize = GlobalResource.getPxInt(8.0f);
        if (badgeDrawable == null) {
            badgeDrawable = new ShapeDrawable(new OvalShape());
            badgeDrawable.setIntrinsicWidth(pointSize);
            badgeDrawable.setIntrinsicHeight(pointSize);
            badgeDrawable.getPaint().setColor(getPointColor());
            badgeDrawable.getPaint().setStyle(Paint.Style.FILL);
            badgeDrawable.getPaint().setAntiAlias(true);
        }

        layoutParams = new RelativeLayout.LayoutParams(pointSize, pointSize);
        badgeView = new ImageView(context);
        badgeView.setVisibility(View.INVISIBLE);
        badgeView.setImageDrawable(badgeDrawable);
        badgeView.setLayoutParams(layoutParams);
    }

    /**
     * Returns null when no image is set; the cast relies on the drawable being a BitmapDrawable,
     * which is what ImageView.setImageBitmap installs.
     */
    public Bitmap buttonThumbnailImage() {

        Drawable drawable = layoutImageView.getDrawable();
        if (drawable != null) {
            return ((BitmapDrawable)drawable).getBitmap();
        }

        return null;
    }

    public Layout getLayout() {
        return layout;
    }

    /**
     * The completion first refreshes the highlight state, then runs the caller's runnable; it runs
     * only if a bitmap was produced and the task was not cancelled, even when a newer load has
     * superseded this one.
     */
    public void loadLayoutImageAsyncWithCompletion(final Runnable completion, String collectionName) {

        // Example: load A gets 1, unload makes 2, load B gets 3; when A finishes, 1 != 3 so A's
        // bitmap is discarded and only B's is shown.
        int nowLoadingCount = ++ loadingCount;

        ThumbnailLoadTask thumbnailLoadTask = new ThumbnailLoadTask(layoutImageView, nowLoadingCount, new Runnable() {
            @Override
            public void run() {
                refreshHighlightedSelected();

                if (completion != null) {
                    completion.run();
                }
            }
        });

        // AsyncTask.execute uses the default serial executor, so thumbnail loads from all buttons
        // run one after another on a background thread.
        thumbnailLoadTask.execute();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (badgeView != null) {
            int size = badgeView.getMeasuredWidth();
            // Centres the badge on the thumbnail's top-right corner, nudged down 1dp: with right
            // 100, top 0 and size 8 at density 1, it spans 96..104 by -3..5.
            int l = layoutImageView.getRight() - (size / 2);
            int t = layoutImageView.getTop() - (size / 2) + GlobalResource.getPxInt(1.0f);
            int r = l + size;
            int b = t + size;

            badgeView.layout(l, t, r, b);
        }
    }

    public void refreshHighlightedSelected() {

        // Magazine layouts keep the thumbnail fully opaque and mark state with the overlay
        // (pressed or selected) and the check image (selected only).
        if (layout.type == Layout.Type.MAGAZINE) {

            layoutImageView.setAlpha(1.0f);

            if (isSelected()) {
                checkImageView.setVisibility(View.VISIBLE);
            }
            else {
                checkImageView.setVisibility(View.INVISIBLE);
            }

            if (isPressed() || isSelected()) {
                highlightView.setVisibility(View.VISIBLE);
            }
            else {
                highlightView.setVisibility(View.INVISIBLE);
            }

            if (!isSelected()) {

                // Releasing the check image when unselected; the check drawable is fetched again
                // on each selected refresh.
                checkImageView.setImageBitmap(null);
            }
            else {

                Drawable checkDrawable = GlobalResource.getDrawable("camera_frame_magazine_check");
                checkImageView.setImageDrawable(checkDrawable);
            }

        }
        else {

            // Other layouts show neither overlay nor check; emphasis comes only from the thumbnail
            // alpha, 1.0 when pressed or selected and 0.5 otherwise.
            highlightView.setVisibility(View.INVISIBLE);
            checkImageView.setVisibility(View.INVISIBLE);

            if (isSelected() || isPressed()) {
                layoutImageView.setAlpha(1.0f);
            }
            else {
                layoutImageView.setAlpha(0.5f);
            }
        }
    }

    public void refreshViews (){

        if (layout.premium) {

            // The badge shows only for a premium layout while the layout in-app item is not owned.
            if (!GLIOCapturePremiumService.getService().getOwnedInApp(GLIOCapturePremiumService.InAppType.LAYOUT)) {
                badgeView.setVisibility(View.VISIBLE);
            }
            else {
                badgeView.setVisibility(View.INVISIBLE);
            }
        }
        else {
            badgeView.setVisibility(View.INVISIBLE);
        }
    }

    public void release() {

        // Clears both images.
        layoutImageView.setImageBitmap(null);
        checkImageView.setImageBitmap(null);
    }

    public void setLayout(Layout layout) {

        // Only the local parameter is cleared here, so passing null leaves the current layout in
        // place; both refreshes then run on whichever layout is held.
        if (this.layout != null && layout == null) {
            layout = null;
        }

        if (layout != null) {
            this.layout = layout;
        }

        refreshHighlightedSelected();

        refreshViews();
    }

    @Override
    public void setPressed(boolean pressed) {
        // The framework calls this on touch, so the overlay and alpha follow the finger.
        super.setPressed(pressed);

        refreshHighlightedSelected();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        refreshHighlightedSelected();
    }

    public void unloadLayoutImage() {

        // Bumping the generation makes any in-flight task skip setting its bitmap, so an unloaded
        // button is not repainted by a late result.
        ++ loadingCount;
        layoutImageView.setImageBitmap(null);
    }

    /**
     *
     *  Thumbnail Loading Task
     *
     */

    public class ThumbnailLoadTask extends AsyncTask<Void, Void, Bitmap> {

        private ImageView imageView;
        private Runnable completion;
        /**
         * The generation captured at creation, compared with loadingCount in onPostExecute.
         */
        private int count;

        public ThumbnailLoadTask(ImageView imageView, int count, Runnable completion) {
            this.imageView = imageView;
            this.count = count;
            this.completion = completion;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {

            if (isCancelled()) {
                return null;
            }

            // The layout is read from the outer button when the task runs, not when it was
            // created, so it draws whichever layout is set at that moment.
            if (layout.type == Layout.Type.MAGAZINE) {

                // Magazine layouts use a prepared drawable named by the "thumbnail" option instead
                // of drawing the layout.
                return ((BitmapDrawable)GlobalResource.getDrawable((String)layout.getOptions().get("thumbnail"))).getBitmap();
            }

            LayoutDrawer.DrawingOptions drawingOptions = LayoutDrawer.getListThumbnailDrawingOptions(layout);
            Bitmap layoutBitmap = LayoutDrawer.getListThumbnailBitmap(layout, drawingOptions);

            return layoutBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {

            // A null bitmap or a cancelled task sets no image and skips the completion.
            if (bitmap != null && !isCancelled()) {

                // A stale task leaves the image alone but still runs its completion below.
                if (count == loadingCount) {

                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imageView.setImageBitmap(bitmap);
                }

                if (completion != null) {
                    completion.run();
                }
            }
        }
    }
}
