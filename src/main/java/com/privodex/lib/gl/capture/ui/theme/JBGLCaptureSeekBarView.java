/*
 * Holds up to two horizontal seek bars over a translucent background, sized from dimension
 * resources and laid out side by side in a centred row. The constructor runs initViewSize first,
 * because initSeekBar reads the padding and height it sets. It then builds the background and the
 * bars, and adds the background before the row so the row draws on top. Each bar is built by
 * reflection from a class configured in the camera defaults, with a default JBSeekBar used if that
 * fails. Callers pick how many bars are visible, set thumbs by slider name, and read or write
 * values by index.
 */
package com.privodex.lib.gl.capture.ui.theme;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.lib.gl.camera.JBGLCameraDefaults;
import com.privodex.lib.others.JBClass;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.ui.JBSeekBar;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class JBGLCaptureSeekBarView extends RelativeLayout {

	@SuppressWarnings("unused")
	private static final String TAG = "JBGLCaptureSeekBarView";	
	
	/**
	 * Upper bound for the loops in initSeekBar and setSeekBarCount, so the list always holds
	 * exactly this many bars whatever seekBarCount says.
	 */
	protected final int SEEKBAR_MAX_COUNT = 2;
	
	protected LinearLayout seekBarLayout;
	protected View backgroundView;
	
	/**
	 * Index i in this list matches the tag set on the bar and the index the public getters and
	 * setters take.
	 */
	protected ArrayList<JBSeekBar> seekBarList = new ArrayList<JBSeekBar>();
	
	/**
	 * Only decides visibility; it is not checked against SEEKBAR_MAX_COUNT.
	 */
	public int seekBarCount;
	
	protected int layoutHeight;
	protected int layoutSpacing;
	protected int seekbarSpacing;
	
	/**
	 * Written by the enclosing theme layout before it animates this panel, and read back there to
	 * choose the slide direction.
	 */
	public boolean shown = false;
	public boolean cacheShown = false;
	public boolean filterShown = false;
	
	/**
	 * Returning true consumes every touch that reaches this view. Children get events first, so
	 * the bars still work, but taps on the background or padding do not fall through to views
	 * underneath.
	 */
	private View.OnTouchListener noneListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// event(touch) is disabled on this view
			return true;
		}
		
	};
	
	/***********************************************
	 * Constructor
	 ***********************************************/
	
	public JBGLCaptureSeekBarView(Context context) {
		super(context);
		
		initViewSize();
		initBg(context);
		initSeekBar(context);
		
		// background and seekbar layout
		this.addView(backgroundView);
		this.addView(seekBarLayout);
		
		this.setOnTouchListener(noneListener);
	}
	
	/***********************************************
	 * Init
	 ***********************************************/
	
	protected void initViewSize() {
		
		// vertical layout height
		layoutHeight = (int) JBResource.getDimension("capture_filter_seekbar_height");
		
		// padding left & right
		layoutSpacing = (int) JBResource.getDimension("capture_filter_seekbar_layout_spacing");
		// The outer padding is reduced by half the gap because each bar later adds that half again
		// as its own side padding. With a layout spacing of 40 and a bar spacing of 20, the row
		// padding is 30 and each bar pads 10. That gives 40 at both edges and 20 between the bars.
		// The cast binds before the division, so an odd 21 halves to 10.
		layoutSpacing = layoutSpacing - (int) JBResource.getDimension("capture_filter_seekbar_spacing")/2;
		
		// between spacing
		seekbarSpacing = (int) JBResource.getDimension("capture_filter_seekbar_spacing")/2;
	}
	
	/**
	 * The params are LinearLayout ones although the view is added to a RelativeLayout.
	 * MATCH_PARENT in both directions makes the tint fill this view.
	 */
	protected void initBg(Context context) {
		LinearLayout.LayoutParams bgViewParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.MATCH_PARENT);
		
		backgroundView = new View(context);
		backgroundView.setBackgroundColor(Color.parseColor("#a60a0a0a"));
		backgroundView.setLayoutParams(bgViewParams);
	}
	
	protected void initSeekBar(Context context) {
		
		// seekbar layout parameter
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		// linearlayout init
		seekBarLayout = new LinearLayout(context);
		// With weight 1 and MATCH_PARENT width on both bars, the row splits its width evenly
		// between visible bars and centres them vertically in the row height.
		seekBarLayout.setOrientation(LinearLayout.HORIZONTAL);
		seekBarLayout.setGravity(Gravity.CENTER);
		seekBarLayout.setLayoutParams(layout);
		seekBarLayout.setClipToPadding(false);
		// Uses layoutSpacing, so initViewSize must already have run.
		seekBarLayout.setPadding(layoutSpacing, 0, layoutSpacing, 0);
		
		// default seekbar count
		seekBarCount = 2;
		
        // Loaded once, before the loop, and applied to every bar as the progress track.
        Drawable seekbarDrawableLeft =	JBResource.getDrawable("bar_on");
        Drawable seekbarDrawableRight =	JBResource.getDrawable("bar_off");
		
		// save seekbar to list & add view
		for (int i=0; i < SEEKBAR_MAX_COUNT; i++) {
			
			LinearLayout.LayoutParams sliderParam =	new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 
					layoutHeight, 
					1);
			
			JBSeekBar seekBar = null;
			
			// seekbar (Take a CUSTOM class if user made one)
			if (useCustomSeekBarClass()) {
				
				// Any failure, such as a missing class, no Context constructor or a class that is
				// not a JBSeekBar, is swallowed and leaves seekBar null so the default below is
				// used.
				try {
		
					// Without the defaultSeekBarClass key no reflection happens and the default
					// bar is built.
					if (JBGLCameraDefaults.contains("defaultSeekBarClass")) {
						
						Class<?> seekBarClass = JBClass.forName(JBGLCameraDefaults.getString("defaultSeekBarClass"));
						
						Class<?> seekBarClassCon[] = new Class[] {
								Context.class, 
						};
						
						Constructor<?> seekBarConstructor = JBClass.getConstructor(seekBarClass, seekBarClassCon);
						
						seekBar = (JBSeekBar) seekBarConstructor.newInstance(new Object[] { 
								context,
						});
					}
					
				} catch (Exception e) {}
			}
			
			// Reached when custom classes are disabled, unset or failed to load. The bar gets
			// range 0 to 1 with value 0.
			if (seekBar == null) {
				// default seekbar
				seekBar = new JBSeekBar(context, 0, 1, 0);
			}
			
			// The tag lets a shared event listener tell which bar raised an event.
			seekBar.setTag(i);
			
			
			seekBar.setLayoutParams(sliderParam);
			seekBar.setThumbOffset((int) JBResource.getDimension("capture_filter_seekbar_thumb_offset"));
			seekBar.setProgressDrawable(seekbarDrawableLeft, seekbarDrawableRight);
			// Resets any custom bar to the same 0–1 range and value 0 as the default one.
			seekBar.updateSeekBarValue(0, 1, 0);
			seekBarList.add(seekBar);
			seekBarLayout.addView(seekBar);
		}
	}
	
	/**
	 * Subclasses can override this to return false and skip the reflection path entirely.
	 */
	protected boolean useCustomSeekBarClass() {
		return true;
	}
	
	/***********************************************
	 * Public
	 ***********************************************/
	
	public float getSeekBarValueAtIndex(int index) {
		// An index at or past the list size yields 0 rather than an error. A negative index is not
		// checked, so ArrayList.get throws.
		if (index < seekBarList.size()) {
			JBSeekBar seekBar = seekBarList.get(index);
			float value = (float) seekBar.getValue();
			
			return value;
		}
		
		return 0;
	}
	
	public void setSeekBarValue(float value, int index) {
		// Out-of-range indices past the end are ignored silently.
		if (index < seekBarList.size()) {
			JBSeekBar bar = seekBarList.get(index);
			bar.setValue(value);
		}
	}
	
	/**
	 * The index must be within the list, because get throws before the null check. sliderName must
	 * be non-null. It matches either the English label or its localised string resource, and
	 * unknown names get the "off" thumb.
	 */
	public void setSeekBarTypeWithSliderName(String sliderName, int index) {
		JBSeekBar seekBar = seekBarList.get(index);
		if (seekBar != null) {
            Drawable drawable;
            if (sliderName.equals("Texture") || sliderName.equals(JBResource.getString("filter_texture"))) {
                drawable =	JBResource.getDrawable("bar_but_texture");
            }else if (sliderName.equals("Light Leak") || sliderName.equals(JBResource.getString("filter_light_leak"))) {
                drawable =	JBResource.getDrawable("bar_but_lightleak");
            }else if (sliderName.equals("Smoothing") || sliderName.equals(JBResource.getString("filter_skin_smoothing"))) {
            	drawable =	JBResource.getDrawable("bar_but_smoothing");
            }else {
                drawable =	JBResource.getDrawable("bar_but_off");
            }
            
            seekBar.setThumb(drawable);
			
			// This centres the thumb vertically in the bar height. A height of 120 and a thumb 60
			// tall give 30 top and bottom. A thumb taller than layoutHeight makes the padding
			// negative.
			int paddingSpacing = (layoutHeight - drawable.getIntrinsicHeight()) / 2;
			
			seekBar.setPadding(
					seekbarSpacing, 
					paddingSpacing, 
					seekbarSpacing, 
					paddingSpacing);
		}
	}
	
	/**
	 * Bars at index seekCount or above become GONE, so their weight is dropped. With a count of 1,
	 * the first bar takes the whole row. A count of 2 or more shows both, and 0 or less hides
	 * both.
	 */
	public void setSeekBarCount(int seekCount) {
		seekBarCount = seekCount;
		
		// refresh seekbars property
		for(int i=0; i < SEEKBAR_MAX_COUNT; i++) {
			
			JBSeekBar seekbar = seekBarList.get(i);
			
			if (i >= seekBarCount) {
				seekbar.setVisibility(View.GONE);
			} else {
				seekbar.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * isShown is true only when this view and every ancestor are visible and attached, so this
	 * snapshots the real on-screen state.
	 */
	public void cacheFilterShown() {
		filterShown = isShown();
	}
	
	/**
	 * One listener serves all bars, and the bar's tag identifies the source.
	 */
	public void setOnSeekBarEventListener(JBSeekBar.OnEventListener eventListener) {
		for(int i=0; i<seekBarList.size(); i++) {
			seekBarList.get(i).setOnEventListener(eventListener);
		}
	}
}
