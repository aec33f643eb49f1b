/*
 * Shows a translucent dark panel with a row of up to two seek bars followed by a favourite icon,
 * and it consumes every touch so that views underneath get none. The constructor runs in a fixed
 * order: sizes, background, seek bars, then the favourite icon, which needs the row that
 * initSeekBar creates. Each bar may be built by reflection from a class name in the camera
 * defaults, falling back to a plain SeekBar over 0 to 1. Callers then attach listeners, choose how
 * many bars are visible, set values, and pick a thumb image per slider name, which also applies
 * each bar's side padding.
 */
package com.pelratec.glio.capture.ui.theme;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.ui.SeekBar;
import com.pelratec.GlobalClass;
import com.pelratec.glio.camera.GLIOCameraDefaults;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

public class GLIOCaptureSeekBarView extends RelativeLayout {
    private static final String TAG = "JBGLCaptureSeekBarView";

    protected LinearLayout seekBarLayout;
    protected View backgroundView;
    protected ImageView favoriteIconView;

    protected int layoutHeight;
    protected int layoutSpacing;
    protected int seekbarSpacing;

    public boolean shown = false;
    public boolean cacheShown = false;
    /**
     * Holds the isShown() result from the last cacheFilterShown call.
     */
    public boolean filterShown = false;

    public int seekBarCount;

    /**
     * The number of bars created; setSeekBarCount loops up to this value, so the list must hold at
     * least this many.
     */
    protected final int SEEKBAR_MAX_COUNT = 2;
    protected ArrayList<SeekBar> seekBarList = new ArrayList<>();

    public GLIOCaptureSeekBarView(Context context) {
        super(context);

        initViewSize();
        initBg(context);
        initSeekBar(context);
        initFavoriteIconView(context);

        addView(this.backgroundView);
        addView(this.seekBarLayout);

        setOnTouchListener(noneListener);
    }

    /**
     * isShown is true only while this view and all its ancestors are visible and attached.
     */
    public void cacheFilterShown() {
        this.filterShown = isShown();
    }

    protected int getLayoutSpacing() {
        // On tablets the spacing is 10% of the content width, so a 1200 px width gives 120; other
        // devices read a dimension resource.
        return (int) (GlobalFeature.getScreenType().isTablet() ? GlobalFeature.getContentSize().width * 0.10f : GlobalResource.getDimension("capture_filter_seekbar_layout_spacing"));
    }
    protected int getSeekbarSpacing() { return (int) GlobalResource.getDimension("capture_filter_seekbar_spacing"); }
    protected int getLayoutHeight() { return (int) GlobalResource.getDimension("capture_filter_seekbar_height"); }

    /**
     * Indexes past the list return 0; a negative index still throws.
     */
    public float getSeekBarValueAtIndex(int index) {
        if (index < seekBarList.size()) {
            return seekBarList.get(index).getValue();
        }
        return 0.0f;
    }

    // Consumes all touches so they don't reach views underneath
    private View.OnTouchListener noneListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };

    /**
     * The outer padding is reduced by half the bar spacing, because each bar later gets that half
     * on both sides; a layout spacing of 40 and a bar spacing of 20 give edges of 30+10 = 40 and
     * 10+10 = 20 between bars.
     */
    protected void initViewSize() {
        this.layoutHeight = getLayoutHeight();

        int layoutSpace = getLayoutSpacing();
        int seekBarSpace = getSeekbarSpacing() / 2;

        this.layoutSpacing = layoutSpace - seekBarSpace;
        this.seekbarSpacing = seekBarSpace;
    }

    protected void initBg(Context context) {
        LinearLayout.LayoutParams fitWrapLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        this.backgroundView = new View(context);
        // An #AARRGGBB string, giving a translucent near-black fill behind the bars.
        this.backgroundView.setBackgroundColor(Color.parseColor("#A60A0A0A"));
        this.backgroundView.setLayoutParams(fitWrapLayoutParams);
    }

    protected void initSeekBar(Context context) {
        RelativeLayout.LayoutParams seekBarLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                this.layoutHeight);

        this.seekBarLayout = new LinearLayout(context);
        this.seekBarLayout.setOrientation(LinearLayout.HORIZONTAL);
        this.seekBarLayout.setGravity(Gravity.CENTER);
        this.seekBarLayout.setLayoutParams(seekBarLayoutParams);
        // Turning off clipping lets thumbs at the row ends draw into the side padding.
        this.seekBarLayout.setClipToPadding(false);
        this.seekBarLayout.setPadding(
                this.layoutSpacing,
                0,
                this.layoutSpacing,
                0);

        // Starts at the maximum so that the loop below creates every bar.
        this.seekBarCount = SEEKBAR_MAX_COUNT;

        //이미지 세팅
        Drawable progressOnImg = GlobalResource.getDrawable("bar_on");
        Drawable progressOffImg = GlobalResource.getDrawable("bar_off");

        // Both progress drawables are shared by all bars; their height is forced to the row
        // height, and a missing resource is skipped.
        if (progressOnImg != null) {
            progressOnImg.setBounds(0, 0, progressOnImg.getIntrinsicWidth(), this.layoutHeight);
        }

        if (progressOffImg != null) {
            progressOffImg.setBounds(0, 0, progressOffImg.getIntrinsicWidth(), this.layoutHeight);
        }

        //create seekbar
        for (int i = 0; i < seekBarCount; i++) {
            // Weight 1 on each bar lets the bars share the row width beside the fixed-size
            // favourite icon.
            LinearLayout.LayoutParams seekBarParams = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    this.layoutHeight,
                    1.0f);

            SeekBar seekBar = null;

            // Any failure in the reflective path, such as an unknown class, a missing constructor
            // or a wrong type, leaves seekBar null so the plain SeekBar fallback is used.
            if (useCustomSeekBarClass()) {
                try {
                    if (GLIOCameraDefaults.contains("defaultSeekBarClass")) {
                        Class<?> cls = GlobalClass.forName(GLIOCameraDefaults.getString("defaultSeekBarClass"));

                        // Constructor 생성
                        Constructor<?> constructor = GlobalClass.getConstructor(cls, Context.class);

                        seekBar = (SeekBar) constructor.newInstance(context);
                    }
                } catch (Exception e) {
                    seekBar = null;
                }
            }

            if (seekBar == null) {
                seekBar = new SeekBar(context, 0.0f, 1.0f, 0.0f);
            }

            // Each bar gets its own square thumb drawable, sized to the row height.
            Drawable thumbImg = GlobalResource.getDrawable("bar_but_off");
            thumbImg.setBounds(0, 0, this.layoutHeight, this.layoutHeight);

            // The tag holds the bar's index so a shared listener can tell the bars apart.
            seekBar.setTag(i);

            seekBar.setThumb(thumbImg);
            seekBar.setThumbOffset((int) GlobalResource.getDimension("capture_filter_seekbar_thumb_offset"));

            seekBar.setProgressDrawable(progressOnImg, progressOffImg);
            seekBar.setLayoutParams(seekBarParams);
            seekBar.updateSeekBarValue(0.0f, 1.0f, 0.0f);

            // add
            seekBarList.add(seekBar);
            this.seekBarLayout.addView(seekBar);
        }
    }

    /**
     * Subclasses can return false to skip the reflective lookup and always use the plain SeekBar.
     */
    protected boolean useCustomSeekBarClass() {
        return true;
    }

    protected void initFavoriteIconView(Context context) {
        LinearLayout.LayoutParams favoriteLayoutParams = new LinearLayout.LayoutParams(
                this.layoutHeight,
                this.layoutHeight);

        this.favoriteIconView = new ImageView(context);
        this.favoriteIconView.setLayoutParams(favoriteLayoutParams);
        this.favoriteIconView.setBackground(GlobalResource.getDrawable("filter_favorite_off"));

        // Added after the bars, so the icon sits at the right end of the row.
        this.seekBarLayout.addView(this.favoriteIconView);
    }

    public void setOnFavoriteClickListener(OnClickListener listener) {
        this.favoriteIconView.setOnClickListener(listener);
    }

    public void refreshFavoriteIconView(boolean isFavoriteFilter) {
        if (isFavoriteFilter) {
            this.favoriteIconView.setBackground(GlobalResource.getDrawable("filter_favorite_on"));
        }
        else {
            this.favoriteIconView.setBackground(GlobalResource.getDrawable("filter_favorite_off"));
        }
    }

    public void setOnSeekBarEventListener(SeekBar.OnEventListener onSeekBarEventListener) {
        for (int i = 0; i < seekBarList.size(); i++) {
            SeekBar seekBar = seekBarList.get(i);
            seekBar.setOnEventListener(onSeekBarEventListener);
        }
    }

    /**
     * Bars at or past the count become GONE, so the visible ones take their width; a count above
     * the maximum shows every bar.
     */
    public void setSeekBarCount(int seekBarCount) {
        this.seekBarCount = seekBarCount;

        for (int i = 0; i < SEEKBAR_MAX_COUNT; i++) {
            SeekBar seekBar = seekBarList.get(i);

            if (i >= this.seekBarCount) {
                seekBar.setVisibility(View.GONE);
            }
            else {
                seekBar.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setSeekBarValue(float value, int index) {
        if (index < seekBarList.size()) {
            SeekBar seekBar = seekBarList.get(index);
            seekBar.setValue(value);
        }
    }

    /**
     * The index must be within the list or get throws; the name matches either the English literal
     * or the localized string, "Smoothing" ignores case, and unmatched names fall back to the
     * default thumb.
     */
    public void setSeekBarTypeWithSliderName(String sliderName, int index) {

        SeekBar seekBar = seekBarList.get(index);
        if (seekBar != null) {

            Drawable thumb;

            //name = "Texture"
            if ((sliderName.equals("Texture") || (sliderName.equals(GlobalResource.getString("filter_texture"))))) {
                thumb = GlobalResource.getDrawable("bar_but_texture");
            }
            //name = "Light Leak"
            else if ((sliderName.equals("Light Leak") || (sliderName.equals(GlobalResource.getString("filter_light_leak"))))) {
                thumb = GlobalResource.getDrawable("bar_but_lightleak");
            }
            // name = "Smoothing"
            else if ((sliderName.equalsIgnoreCase("Smoothing") || (sliderName.equals(GlobalResource.getString("filter_skin_smoothing"))))) {
                thumb = GlobalResource.getDrawable("bar_but_smoothing");
            }
            else {
                thumb = GlobalResource.getDrawable("bar_but_off");
            }

            seekBar.setThumb(thumb);
            // Applies the half bar spacing that initViewSize subtracted from the row's outer
            // padding.
            seekBar.setPadding(this.seekbarSpacing, 0, this.seekbarSpacing, 0);
        }
    }
}
