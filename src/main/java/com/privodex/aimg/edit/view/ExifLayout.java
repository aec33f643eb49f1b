/*
 * Shows a strip of photo information over a blurred, darkened copy of the image: one line with the
 * pixel size and capture date, and a second line with shutter time, aperture and ISO when a JPEG
 * carries that EXIF data. setExifDataWithLayoutBounds must run first, since it fills both text
 * views and fixes currentLayoutHeight and glassSize, which refreshBlurWithGlassImage and both
 * animations read. showAnimate slides the glass and text down into view. hideAnimate waits on a
 * Timer, then slides them back up on the UI thread and recycles the glass bitmap.
 */
package com.privodex.aimg.edit.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalMetadata;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.aimg.edit.manager.StoreManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.common.IImageMetadata;
import org.apache.sanselan.common.ImageMetadata;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.tiff.TiffField;
import org.apache.sanselan.formats.tiff.constants.ExifTagConstants;

public class ExifLayout extends RelativeLayout {
    private final String TAG = ExifLayout.class.getSimpleName();

    /**
     * Width of the layout bounds and the current strip height; refreshBlurWithGlassImage divides
     * the source bitmap width by this width to get its crop scale.
     */
    private AGSizeF glassSize;

    private RelativeLayout textLayout;
    private TextView detailTextView;
    private TextView basicTextView;

    private ImageView glassView;

    /**
     * Strip height in pixels, chosen by setExifDataWithLayoutBounds: the single-line height when
     * there are no detail values, otherwise the total height. Both animations slide by this
     * amount.
     */
    private int currentLayoutHeight;
    private int exifLayoutTotalHeight;
    private int exifLayoutSingleLineHeight;
    private int exifLayoutPaddingLeft;
    private int exifLayoutPaddingTop;
    private int exifLayoutPaddingBottom;
    private int exifTextPaddingCenter;

    private float exifDetailTextSize;
    private float exifBasicTextSize;

    /**
     * Pending delay of hideAnimate; it is cancelled and replaced when hideAnimate is called again
     * before it fires.
     */
    private Timer timer;

    /**
     * Holds only the hide animation, set while it runs and cleared when it ends; hideAnimate
     * returns early while it is running.
     */
    private AnimatorSet animatorSet;

    public ExifLayout(Context context) {
        super(context);

        // Sizes must be loaded before initExifLayout, because its layout params and text sizes use
        // them.
        initViewSize();
        initExifLayout(context);

        addView(glassView);
        addView(textLayout);
    }

    /**
     * Turns an EXIF date-time value into a long, locale-formatted date. Only the text before the
     * first whitespace is parsed, with the colon-separated yyyy:MM:dd pattern, so the time part is
     * dropped. Null, empty or unparsable input yields an empty string.
     */
    private String convertDateString(String str) {
        if (str == null || str.isEmpty()) {
            return "";
        }

        String[] cutString = str.split("\\s+");

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd", getContext().getResources().getConfiguration().locale);

        Date date;
        try {
            date = dateFormat.parse(cutString[0]);

            // The output uses the default locale's long style, not the configuration locale used
            // for parsing.
            DateFormat format = DateFormat.getDateInstance(DateFormat.LONG);
            return format.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Joins the items with a comma and a space, so [1/250s, f/4.0, ISO 200] becomes "1/250s,
     * f/4.0, ISO 200"; null or empty input gives an empty string.
     */
    private String getConvertedExifStringValue(ArrayList stringList) {
        String returnString = "";
        if (stringList != null && !stringList.isEmpty()) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < stringList.size(); i++) {
                stringBuilder.append(stringList.get(i));
                if (i != stringList.size() - 1) stringBuilder.append(", ");
            }

            returnString = stringBuilder.toString();
        }

        return returnString;
    }

    /**
     * Reads every size from named dimension resources; the heights and paddings are truncated to
     * whole pixels, while the font sizes stay float.
     */
    private void initViewSize() {
        exifLayoutTotalHeight = (int) GlobalResource.getDimension("top_exif_total_height");
        exifLayoutSingleLineHeight = (int) GlobalResource.getDimension("top_exif_single_line_height");
        exifLayoutPaddingLeft = (int) GlobalResource.getDimension("top_exif_padding_left");
        exifLayoutPaddingTop = (int) GlobalResource.getDimension("top_exif_padding_top");
        exifLayoutPaddingBottom = (int) GlobalResource.getDimension("top_exif_padding_bottom");
        exifTextPaddingCenter = (int) GlobalResource.getDimension("top_exif_padding_center");
        exifDetailTextSize = GlobalResource.getDimension("top_exif_detail_font_size");
        exifBasicTextSize = GlobalResource.getDimension("top_exif_basic_font_size");
    }

    @Override
    protected void finalize() throws Throwable {
        recycleGlassBitmap();

        super.finalize();
    }

    /**
     * Delay is in seconds, so 0.5 schedules the slide-out 500 ms later.
     */
    public void hideAnimate(float delay, final Runnable completion) {
        // A call made while the hide animation is already running is ignored, so that call does
        // not start a second slide.
        if (animatorSet != null && animatorSet.isStarted() && animatorSet.isRunning()) return;

        // A pending hide is cancelled, so only the latest call's delay and completion apply.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        // Sleep
        final Timer taskTimer = new Timer();
        timer = taskTimer;
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // The Timer fires once; cancelling it lets its background thread end after the
                // task has run.
                taskTimer.cancel();
                // UI Thread
                post(new Runnable() {
                    @Override
                    public void run() {
                        timer = null;

                        // Both children move up from the view's top by currentLayoutHeight. With
                        // top 0 and height 120, translationY goes from 0 to -120, which puts them
                        // outside the clip bounds.
                        float top = getTop();
                        Animator animator1 = GlobalAnimator.getObjectAnimator(glassView, GlobalAnimator.Property.TRANSLATION_Y, top, top - currentLayoutHeight);
                        Animator animator2 = GlobalAnimator.getObjectAnimator(textLayout, GlobalAnimator.Property.TRANSLATION_Y, top, top - currentLayoutHeight);
                        animator1.setDuration(200);
                        animator2.setDuration(200);

                        animatorSet = new AnimatorSet();
                        animatorSet.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                if (completion != null) completion.run();
                                animatorSet = null;

                                // The glass bitmap is recycled once the strip is out of sight; a
                                // later show needs a new image from refreshBlurWithGlassImage to
                                // display a glass background.
                                recycleGlassBitmap();
                            }
                        });
                        animatorSet.play(animator2).with(animator1);
                        animatorSet.start();
                    }
                });
            }
        };
        timer.schedule(task, (long) (delay * 1000));
    }

    /**
     * Builds the two views that the constructor adds: a full-width glass image and a text
     * container holding a detail line pinned to its top and a basic line pinned to its bottom.
     * Each text view is 1.2 times its font size tall, so 20 px text gives a 24 px line. Font
     * padding is turned off.
     */
    public void initExifLayout(Context context) {
        RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, exifLayoutTotalHeight);
        setLayoutParams(mainLayoutParams);
        setClipChildren(true);

        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, exifLayoutTotalHeight);

        glassView = new ImageView(context);
        glassView.setScaleType(ImageView.ScaleType.FIT_XY);
        glassView.setLayoutParams(imageParams);
        // A black filter at alpha 38 of 255 in DARKEN mode slightly darkens the glass image
        // beneath the white text.
        glassView.setColorFilter(Color.argb(38, 0, 0, 0), PorterDuff.Mode.DARKEN);

        float shadowSize = GlobalResource.getPx(0.25f);
        float shadowY = GlobalResource.getPx(0.5f);
        // The shadow radius is kept at no less than 1 px, because the converted quarter unit can
        // come out smaller.
        if (shadowSize < 1f)
            shadowSize = 1f;

        textLayout = new RelativeLayout(context);

        RelativeLayout.LayoutParams textParams01 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) (exifDetailTextSize *1.2f));
        textParams01.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        detailTextView = new TextView(context);
        detailTextView.setLayoutParams(textParams01);
        detailTextView.setTextColor(Color.WHITE);
        detailTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, exifDetailTextSize);
        detailTextView.setShadowLayer(shadowSize, 0f, shadowY, Color.argb(204, 0, 0, 0));
        detailTextView.setIncludeFontPadding(false);
        detailTextView.setSingleLine();
        detailTextView.setGravity(Gravity.CENTER);
        textLayout.addView(detailTextView);

        RelativeLayout.LayoutParams textParams02 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) (exifBasicTextSize *1.2f));
        textParams02.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        basicTextView = new TextView(context);
        basicTextView.setLayoutParams(textParams02);
        basicTextView.setTextColor(Color.WHITE);
        basicTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, exifBasicTextSize);
        basicTextView.setShadowLayer(shadowSize, 0f, shadowY, Color.argb(204, 0, 0, 0));
        basicTextView.setIncludeFontPadding(false);
        basicTextView.setSingleLine();
        basicTextView.setGravity(Gravity.CENTER);
        textLayout.addView(basicTextView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Clipping to the measured size hides the children while they are translated above the
        // view during show and hide.
        setClipBounds(new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight()));
    }

    /**
     * Casts the drawable to BitmapDrawable, so the image must have been set as a bitmap. After the
     * bitmap is recycled, the image is cleared so the view does not draw the recycled bitmap. Runs
     * at the end of each hide and in finalize.
     */
    public void recycleGlassBitmap() {
        if (glassView != null && glassView.getDrawable() != null) {
            Bitmap bitmap = ((BitmapDrawable) glassView.getDrawable()).getBitmap();
            if (bitmap != null) {
                bitmap.recycle();
                glassView.setImageBitmap(null);
            }
        }
    }

    /**
     * Crops the top band of the source bitmap that lies behind the strip. The crop height is
     * currentLayoutHeight scaled by the source width over glassSize width: a 540 px wide bitmap
     * over 1080 px bounds with a 120 px strip gives a 540 by 60 crop, which FIT_XY stretches over
     * the view. Needs glassSize from setExifDataWithLayoutBounds, and the source must be at least
     * as tall as the crop.
     */
    public void refreshBlurWithGlassImage(Bitmap bitmap) {
        Bitmap modBitmap;

        float imageScale = bitmap.getWidth() / glassSize.width;
        float imageHeight = currentLayoutHeight * imageScale;

        modBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), (int) imageHeight);
        glassView.setImageBitmap(modBitmap);
    }

    /**
     * Fills both lines from the stored metadata, then sizes the strip. The basic line starts with
     * the pixel size, such as "4000 x 3000", followed by the capture date when one is present. The
     * detail line gets exposure, aperture and ISO only from JPEG EXIF. An exception while reading
     * is printed, and the values gathered before it are still shown. layoutBounds supplies the
     * glass width.
     */
    public void setExifDataWithLayoutBounds(int pixelWidth, int pixelHeight, RectF layoutBounds) {
        ArrayList detailValues = new ArrayList<String>();
        ArrayList basicValues = new ArrayList<String>();

        basicValues.add(pixelWidth + " x " + pixelHeight);

        try {
            GlobalMetadata globalMetadata = StoreManager.getManager().getMetadata();
            String imageCreationTimeString = globalMetadata.getImageCreationTimeString();

            IImageMetadata imageMetadata = globalMetadata.getMetadata();
            if (imageMetadata != null) {
                if (imageMetadata instanceof JpegImageMetadata) {
                    JpegImageMetadata jpegImageMetadata = (JpegImageMetadata) globalMetadata.getMetadata();
                    if (jpegImageMetadata != null) {
                        TiffField exposureTimeTiff = jpegImageMetadata.findEXIFValue(ExifTagConstants.EXIF_TAG_EXPOSURE_TIME);
                        TiffField apertureValueTiff = jpegImageMetadata.findEXIFValue(ExifTagConstants.EXIF_TAG_APERTURE_VALUE);
                        TiffField fNumberTiff = jpegImageMetadata.findEXIFValue(ExifTagConstants.EXIF_TAG_FNUMBER);
                        TiffField isoTiff = jpegImageMetadata.findEXIFValue(ExifTagConstants.EXIF_TAG_ISO);

                        if (exposureTimeTiff != null) {
                            // Shown as 1 over the truncated reciprocal, so 0.004 s becomes
                            // "1/250s". Exposures of a second or more are shown in seconds.
                            double exposureTime = exposureTimeTiff.getDoubleValue();
                            if (exposureTime >= 1)
                                detailValues.add(String.format("%.1fs", exposureTime));
                            else
                                detailValues.add(String.format("1/%ds", (int) (1 / exposureTime)));
                        }
                        // The APEX aperture value is preferred and turned into an f-number as
                        // sqrt(2) raised to that value, so 4 gives f/4.0; FNumber is used only
                        // when that tag is absent.
                        if (apertureValueTiff != null) {
                            detailValues.add(String.format("f/%.1f", Math.pow(Math.sqrt(2), apertureValueTiff.getDoubleValue())));
                        } else if (fNumberTiff != null) {
                            detailValues.add(String.format("f/%.1f", fNumberTiff.getDoubleValue()));
                        }
                        if (isoTiff != null) {
                            // Only the first ISO entry is used, and zero or negative values are
                            // left out.
                            int[] iosValues = isoTiff.getIntArrayValue();
                            if (iosValues.length > 0) {
                                if (iosValues[0] > 0)
                                    detailValues.add(String.format("ISO %d", iosValues[0]));
                            }
                        }
                    }
                } else if (imageMetadata instanceof ImageMetadata) {

                }
            }
            if (imageCreationTimeString != null) {
                basicValues.add(convertDateString(imageCreationTimeString));
            }
        } catch (ImageReadException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The height is filled in below from the visible lines; the text block is centered
        // vertically in the strip.
        RelativeLayout.LayoutParams textParams03 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        textParams03.addRule(RelativeLayout.CENTER_VERTICAL);

        // With no detail values, the detail line is hidden and the strip shrinks to one line.
        // Otherwise the text block spans both lines plus the center gap: a 20 px basic line, a 6
        // px gap and a 24 px detail line give 50 px.
        if (detailValues.isEmpty()) {
            detailTextView.setVisibility(GONE);

            currentLayoutHeight = exifLayoutSingleLineHeight;
            textParams03.height = basicTextView.getLayoutParams().height;
        } else {
            detailTextView.setVisibility(VISIBLE);
            detailTextView.setText(getConvertedExifStringValue(detailValues));

            currentLayoutHeight = exifLayoutTotalHeight;
            textParams03.height = basicTextView.getLayoutParams().height + exifTextPaddingCenter + detailTextView.getLayoutParams().height;
        }

        basicTextView.setText(getConvertedExifStringValue(basicValues));

        glassSize = new AGSizeF(layoutBounds.width(), currentLayoutHeight);

        // Replaces the earlier params with ConstraintLayout params of full width and the chosen
        // height.
        setLayoutParams(new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                currentLayoutHeight
        ));

        RelativeLayout.LayoutParams glassViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, currentLayoutHeight);
        glassView.setLayoutParams(glassViewParams);
        textLayout.setLayoutParams(textParams03);
        // Only a left inset is applied; the vertical placement comes from CENTER_VERTICAL.
        textLayout.setPadding(
                exifLayoutPaddingLeft,
                0,
                0,
                0
        );
    }

    /**
     * Scales about the view's current pivot, then moves the view so its position is the left and
     * top of bounds.
     */
    public void setLayoutTransform(float scale, RectF bounds) {
        setScaleX(scale);
        setScaleY(scale);

        setX(bounds.left);
        setY(bounds.top);
    }

    /**
     * Slides both children over 200 ms from currentLayoutHeight above the top down to the top, and
     * makes the view visible when the slide starts. The set is a local variable, so the field that
     * hideAnimate checks stays unset during a show.
     */
    public void showAnimate(final Runnable completion) {
        AnimatorSet animatorSet = new AnimatorSet();

        float top = getTop();
        Animator animator1 = GlobalAnimator.getObjectAnimator(glassView, GlobalAnimator.Property.TRANSLATION_Y, top - currentLayoutHeight, top);
        Animator animator2 = GlobalAnimator.getObjectAnimator(textLayout, GlobalAnimator.Property.TRANSLATION_Y, top - currentLayoutHeight, top);
        animator1.setDuration(200);
        animator2.setDuration(200);

        animatorSet.playTogether(animator1, animator2);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (completion != null) completion.run();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                setVisibility(VISIBLE);
            }
        });
        animatorSet.start();
    }
}
