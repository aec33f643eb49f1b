/*
 * Shows a brush-size preview: a black rounded panel with a faint white overlay holds an image of a
 * white circle, which setSizeRatio scales to the current size. The constructor builds the whole
 * view tree from frame and two padding resources. Until setSizeRatio is called, layerSize reports
 * zero.
 */
package com.privodex.function.paint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSizeF;

public class PaintSizeView extends RelativeLayout {

	public static String TAG = "PaintSizeView";

    private Context context;
    private Rect frame;
    /**
     * Zero until setSizeRatio is called.
     */
    private float sizeRatio;
    private RelativeLayout sizeViewLayout;
	private RelativeLayout colorView;

    private ImageView sizeImageView;
    private Bitmap sizeLayerBitmap;
    private Canvas sizeLayerCanvas;
    
    public PaintSizeView(Context context, Rect frame) {
        super(context);

        this.context = context;
        this.frame = frame;

        sizeViewLayout = new RelativeLayout(context);
        sizeViewLayout.setClipChildren(true);
        float radius = GlobalResource.getPxInt(10.0f);
        // Eight values give x and y radii for each of the four corners, all equal here.
        float[] outerRadii = new float[] {radius, radius, radius, radius, radius, radius, radius, radius};
        // The panel and the overlay drawables share this shape, so both have the same corners.
        RoundRectShape sizeViewLayoutRectShape = new RoundRectShape(outerRadii, null, null);
        ShapeDrawable sizeViewLayoutShpaeDrawable = new ShapeDrawable(sizeViewLayoutRectShape);
        sizeViewLayoutShpaeDrawable.getPaint().setColor(Color.BLACK);
        sizeViewLayoutShpaeDrawable.setAlpha(255);
        sizeViewLayout.setBackground(sizeViewLayoutShpaeDrawable);
        sizeViewLayout.setLayoutParams(new LayoutParams(frame.width(), frame.height()));
        sizeViewLayout.setClipChildren(true);
        addView(sizeViewLayout);

		colorView = new RelativeLayout(context);
		colorView.setLayoutParams(new LayoutParams(frame.width(), frame.height()));
		ShapeDrawable colorViewShapeDrawable = new ShapeDrawable(sizeViewLayoutRectShape);
		colorViewShapeDrawable.getPaint().setColor(Color.WHITE);
		// Alpha 30 of 255 makes the white overlay a faint tint over the black panel.
		colorViewShapeDrawable.setAlpha(30);
		colorView.setBackground(colorViewShapeDrawable);
		sizeViewLayout.addView(colorView);

        float paddingWidth = GlobalResource.getDimension("mosaic_paint_size_view_padding_width");
        float paddingHeight = GlobalResource.getDimension("mosaic_paint_size_view_padding_height");

        // Insets the frame by the paddings on each side: a 100 by 80 frame with paddings of 10
        // gives an 80 by 60 image view.
        RectF rect = new RectF(paddingWidth, paddingHeight, frame.width() - paddingWidth, frame.height() - paddingHeight);
		LayoutParams params = new LayoutParams((int) rect.width(), (int) rect.height());

        sizeImageView = new ImageView(context);
        sizeImageView.setBackgroundColor(Color.TRANSPARENT);
        sizeImageView.setLayoutParams(params);
        // Centres the view on frame's centre; for a 100 by 80 frame at the origin and an 80 by 60
        // view, x and y are both 10.
        sizeImageView.setX(frame.centerX() - (params.width / 2.0f));
        sizeImageView.setY(frame.centerY() - (params.height / 2.0f));
        sizeImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        
        float sizeImageViewWidth = (float) sizeImageView.getLayoutParams().width;
        float sizeImageViewHeight = (float) sizeImageView.getLayoutParams().height;

        // The bitmap matches the view's layout size, so FIT_CENTER shows it one-to-one before any
        // scaling.
        sizeLayerBitmap = Bitmap.createBitmap((int) sizeImageViewWidth, (int) sizeImageViewHeight, Bitmap.Config.ARGB_8888);
        sizeLayerCanvas = new Canvas(sizeLayerBitmap);

        Paint sizePaint = new Paint();
        sizePaint.setAntiAlias(true);
        sizePaint.setColor(Color.WHITE);
        sizePaint.setStyle(Paint.Style.FILL);

        int centerX = (int) (sizeImageViewWidth / 2.0f);
        int centerY = (int) (sizeImageViewHeight / 2.0f);

        // Radius is half the height, so the circle fills the height: for 80 by 60 it is centred at
        // (40, 30) with radius 30. A view narrower than it is tall cuts off the circle's sides.
        sizeLayerCanvas.drawCircle(centerX, centerY, centerY, sizePaint);
        sizeImageView.setImageBitmap(sizeLayerBitmap);
        sizeViewLayout.addView(sizeImageView);
    }

    /**
     * Uses layout size times the stored ratio, not the view's scale: 80 by 60 at ratio 0.5 gives
     * 40 by 30.
     */
    public AGSizeF layerSize() {
        return new AGSizeF(
                sizeImageView.getLayoutParams().width * sizeRatio,
                sizeImageView.getLayoutParams().height * sizeRatio);
    }

    // Setters

    public void setSizeRatio(float sizeRatio) {
        // Scaling turns on the view's pivot, by default its centre, so the circle grows and
        // shrinks in place; layout size stays the same, so layerSize applies the ratio itself.
        this.sizeRatio = sizeRatio;

        sizeImageView.setScaleX(sizeRatio);
        sizeImageView.setScaleY(sizeRatio);
    }

}
