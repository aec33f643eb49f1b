/*
 * Builds a full-size overlay: a backdrop view fills the layout, and above it sits a horizontally
 * centred row of two equally weighted sliders with a range of 0 to 1. Construction computes the
 * sizes first, then creates the backdrop and the slider row. They are added in that order so the
 * row draws above the backdrop, and then a listener that swallows every touch is installed.
 * Callers pick how many sliders are visible, swap thumbs by slider name, read and write values by
 * index, and attach one event listener to all sliders. The enclosing theme layout reads and writes
 * the public shown flag to decide whether this overlay slides in.
 */
package com.privodex.gl.capture.ui.theme;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privodex.gl.camera.GLCameraDefaults;
import com.pelratec.GlobalClass;
import com.privodex.global.GlobalDevice;
import com.privodex.global.GlobalResource;
import com.privodex.ui.SeekBar;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

public class GLCaptureSeekBarView extends RelativeLayout {
	
	private static final String TAG = "JBGLCaptureSeekBarView";
	
	/**
	 * Filled once in initSeekBar with exactly seekBarCount (2) entries; a slider's list position
	 * equals the view tag set on it.
	 */
	protected ArrayList<SeekBar> seekBarList;
	
	protected LinearLayout seekBarLayout;
	
	protected View backgroundView;
	
	/**
	 * layoutHeight is both the row height and the height of every slider, thumb bound and progress
	 * drawable bound.
	 */
	protected int layoutHeight;
	protected int layoutSpacing;
	protected int seekbarSpacing;
	
	/**
	 * Bounds setSeekBarCount's loop, which reads the list by index, so it must not exceed the
	 * number of sliders created in initSeekBar.
	 */
	protected final int SEEKBAR_MAX_COUNT = 2;
	
	public int seekBarCount = 0;
	
	public boolean shown = false;
	public boolean cacheShown = false;

	public boolean filterShown = false;
	
	public GLCaptureSeekBarView(Context context) {
		super(context);
		
		seekBarList = new ArrayList<SeekBar>();
		
		initViewSize();
		initBg(context);
		initSeekBar(context);
		
		this.addView(backgroundView);
		this.addView(seekBarLayout);
		
		// noneListener is a field initializer, so it already exists when the constructor body
		// reaches this call.
		setOnTouchListener(noneListener);
		
	}
	
	// 필터 SeekBar 보임 여부 캐싱
	public void cacheFilterShown() {
		
		// View.isShown is true only while this view and every ancestor are visible, so a hidden
		// parent also caches false.
		filterShown = isShown();
		
	}
	
	// 필터 SeekBar 레이아웃 높이 지정
	protected int getLayoutHeight() {
		
		return (int) GlobalResource.getDimension("capture_filter_seekbar_height");
		
	}
	
	// 필터 SeekBar 레이아웃 좌우 여백 지정
	protected int getLayoutSpacing() {
			
		// Tablets use a tenth of the content width as the side margin (a width of 1200 gives 120);
		// other devices use a fixed dimension resource.
		return (int) ( (GlobalDevice.getScreenType().isTablet() == true) ? GlobalDevice.getContentSize().width * 0.1f : GlobalResource.getDimension("capture_filter_seekbar_layout_spacing"));
		
	}
	
	// 필터 SeekBar 사이 여백 지정
	protected int getSeekbarSpacing() {
		
		return (int) GlobalResource.getDimension("capture_filter_seekbar_spacing");
		
	}
	
	public float getSeekBarValueAtIndex(int idx) {
		
		// Indexes at or beyond the list size yield 0.0f instead of throwing.
		if (idx < seekBarList.size()) {
			
			return seekBarList.get(idx).getValue();
			
		} else {
			
			return 0.0f;
			
		}
		
	}
	
	protected void initBg(Context context) {
		
		LinearLayout.LayoutParams backgroundLayoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,  LinearLayout.LayoutParams.MATCH_PARENT);
		
		backgroundView = new View(context);
		backgroundView.setBackgroundColor(Color.parseColor("#a60a0a0a"));
		backgroundView.setLayoutParams(backgroundLayoutParams);
		
	}
	
	protected void initSeekBar(Context context) {
		
		// Relies on initViewSize having already set layoutHeight and layoutSpacing.
		RelativeLayout .LayoutParams seekBarLayoutParams = new RelativeLayout .LayoutParams(RelativeLayout .LayoutParams.MATCH_PARENT, layoutHeight);
		seekBarLayout  = new LinearLayout(context);
		seekBarLayout.setOrientation(LinearLayout.HORIZONTAL);
		seekBarLayout.setGravity(Gravity.CENTER);
		seekBarLayout.setLayoutParams(seekBarLayoutParams);
		seekBarLayout.setClipToPadding(false);
		// Only horizontal padding is set here; initViewSize has already taken half the
		// inter-slider gap off layoutSpacing, and each slider adds it back as its own padding.
		seekBarLayout.setPadding(layoutSpacing, 0, layoutSpacing, 0);
		
		seekBarCount = 2;
		
		// Both progress drawables are fetched once and handed to every slider, with their height
		// bound to the row height.
		Drawable seekbarProgress = GlobalResource.getDrawable("bar_on");
		Drawable seekbarProgressInactivity = GlobalResource.getDrawable("bar_off");
		
		if (seekbarProgress != null)
			seekbarProgress.setBounds(0, 0, seekbarProgress.getIntrinsicWidth(), layoutHeight);
		if (seekbarProgressInactivity != null)
			seekbarProgressInactivity.setBounds(0, 0, seekbarProgressInactivity.getIntrinsicWidth(), layoutHeight);
		
		for (int idx = 0; idx < seekBarCount; idx++) {
		
			// A width weight of 1.0 on every slider splits the row equally among the visible ones;
			// a GONE slider gives its share to the rest.
			LinearLayout.LayoutParams seekBarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, layoutHeight, 1.0f);
			SeekBar seekBar = null;

			if (useCustomSeekBarClass() == true) {
				try {
					// 설정값에 지정된 SeekBar 클래스가 있으면 그 클래스로 생성한다.
					if (GLCameraDefaults.contains("defaultSeekBarClass") == true) {
						Class<?> seekBarClass = GlobalClass.forName(GLCameraDefaults.getString("defaultSeekBarClass"));
						Constructor<?> constructor = GlobalClass.getConstructor(seekBarClass, Context.class);
						seekBar = (SeekBar) constructor.newInstance(context);
					}
				} catch (Exception e) {
					
				}
			}

			if (seekBar == null) {
				seekBar = new SeekBar(context, 0.0f, 1.0f, 0.0f);
			}
			
			Drawable seekBarThumb = GlobalResource.getDrawable("bar_but_off");
			seekBarThumb.setBounds(0, 0, layoutHeight, layoutHeight);
			
			// The tag carries the slider's position so a shared event listener can tell which
			// slider fired.
			seekBar.setTag(idx);
			seekBar.setThumb(seekBarThumb);
			seekBar.setThumbOffset((int) GlobalResource.getDimension("capture_filter_seekbar_thumb_offset"));
			seekBar.setProgressDrawable(seekbarProgress, seekbarProgressInactivity);
			seekBar.setLayoutParams(seekBarParams);
			// Resets the range to 0..1 and the value to 0 for custom classes as well as the
			// default one.
			seekBar.updateSeekBarValue(0.0f, 1.0f, 0.0f);
			
			seekBarList.add(seekBar);
			
			seekBarLayout.addView(seekBar);
			
		}
		
	}
	
	/**
	 * Example: a spacing resource of 20 and a layout spacing of 40 give layoutSpacing 30 and
	 * seekbarSpacing 10, so with each slider padded by 10 per side the outer edges stay at 40 and
	 * adjacent sliders sit 20 apart.
	 */
	protected void initViewSize() {
		
		layoutHeight = getLayoutHeight();
		
		layoutSpacing = getLayoutSpacing();
		seekbarSpacing = getSeekbarSpacing();
		
		layoutSpacing -= seekbarSpacing/2;
		seekbarSpacing /= 2;
		
	}
	
	// SeekBar 이벤트 핸들러 세팅
	public void setOnSeekBarEventListener(SeekBar.OnEventListener onSeekBarEventListener) {
		
		for (int idx = 0; idx < seekBarList.size(); idx++) {
			
			seekBarList.get(idx).setOnEventListener(onSeekBarEventListener);
			
		}
		
	}
	
	public void setSeekBarCount(int count) {
		
		// Example: a count of 1 shows the first slider and makes the second GONE, so the first
		// fills the row; 0 hides both, and any count of 2 or more shows both.
		seekBarCount = count;
		
		for (int idx = 0; idx < SEEKBAR_MAX_COUNT; idx++) {
			
			SeekBar theSeekBar = seekBarList.get(idx);
			
			if (idx < seekBarCount) {
				
				theSeekBar.setVisibility(VISIBLE);
				
			} else {
				
				theSeekBar.setVisibility(GONE);
				
			}
			
		}
		
	}
	
	// index 번째 필터 SeekBar 의 썸 이미지를 슬라이더 이름에 맞게 교체해주는 메소드
	public void setSeekBarTypeWithSliderName(String sliderName, int index) {
		
		// Unlike the value accessors, this method does not range-check index.
		SeekBar seekBar = seekBarList.get(index);
		
		if (seekBar != null) {
	
			// Each name matches either the English literal or its localized resource string; any
			// other name falls back to the plain thumb.
			if (sliderName.equals("Texture") || sliderName.equals(GlobalResource.getString("filter_texture"))) {
				
				seekBar.setThumb(GlobalResource.getDrawable("bar_but_texture"));
				
			} else if (sliderName.equals("Light Leak") || sliderName.equals(GlobalResource.getString("filter_light_leak"))) {
				
				seekBar.setThumb(GlobalResource.getDrawable("bar_but_lightleak"));
				
			} else if (sliderName.equals("Smoothing") || sliderName.equals(GlobalResource.getString("filter_skin_smoothing"))) {
				
				seekBar.setThumb(GlobalResource.getDrawable("bar_but_smoothing"));
				
			} else {
				
				seekBar.setThumb(GlobalResource.getDrawable("bar_but_off"));
				
			}
			
			// The padding is reapplied on every thumb change.
			seekBar.setPadding(seekbarSpacing, 0, seekbarSpacing, 0);
			
		}

	}
	
	public void setSeekBarValue(float value, int index) {
		
		if (index < seekBarList.size()) {
			
			seekBarList.get(index).setValue(value);
			
		}
		
	}

	// 설정값에 지정된 커스텀 SeekBar 클래스 사용 여부
	protected boolean useCustomSeekBarClass() {

		// Subclasses can return false to skip the configured-class lookup and always build the
		// default slider.
		return true;

	}
	
	/**
	 * Returning true consumes every touch on the overlay, so taps on the backdrop or in the gaps
	 * never reach the views beneath.
	 */
	private OnTouchListener noneListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	};

}
