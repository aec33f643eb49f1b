/*
 * Builds a text color tab: a horizontal strip of preset color buttons loaded from an XML asset,
 * above a touchable color palette. The constructor starts a background task that parses the XML
 * into one info map per entry and builds a button for each entry. That task posts view insertion
 * and a readiness flag to the main thread, and setTextOptions calls that arrive earlier are held
 * and replayed once ready. Button taps and palette touches both report the chosen fill to
 * eventListener as a key-value map, and selectedButtonIndex tracks the marked preset, with -1
 * meaning the palette color is in use. refreshMenuLayout fits the strip and palette into the
 * keyboard-height area.
 */
package com.privodex.Moldiv.main.text;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.Moldiv.main.model.Notice;
import com.privodex.ag.geometry.AGSize;
import com.privodex.app.AppThread;
import com.privodex.function.text.KeyboardManager;
import com.privodex.function.text.ui.TextTabMenuLayout;
import com.privodex.ui.HorizontalScrollView;
import com.privodex.ui.spoid.ColorSpoidIndicator;
import com.privodex.ui.spoid.ColorSpoidView;
import com.privodex.util.AssetUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implements OnTouchListener only for the palette view, so onTouch may assume its view is a
 * ColorSpoidView.
 */
public class TextColorLayout extends TextTabMenuLayout implements View.OnTouchListener {

	private static final String TAG = TextColorLayout.class.getSimpleName();
	
	//===========================================
    // Definitions
    // ===========================================

	public static enum ColorButtonType  {
		SIMPLE_COLOR,
		GRADIENT,
		TWO_TONE,
		PATTERN;

		/**
		 * Matches the constant names exactly; any other text, including lowercase or unknown
		 * names, maps to SIMPLE_COLOR, while a null type throws a NullPointerException.
		 */
		public static ColorButtonType fromString(String type) {
			if (type.equals(GRADIENT.toString())) {
				return GRADIENT;
			} else if (type.equals(TWO_TONE.toString())) {
				return TWO_TONE;
			} else if (type.equals(PATTERN.toString())) {
				return PATTERN;
			} else {
				return SIMPLE_COLOR;
			}
		}

		/**
		 * Gives the same text as toString for each constant, so fromString(x.asString()) returns
		 * x.
		 */
		public String asString() {
			if (this == GRADIENT) {
				return GRADIENT.toString();
			} else if (this == TWO_TONE) {
				return TWO_TONE.toString();
			} else if (this == PATTERN) {
				return PATTERN.toString();
			} else {
				return SIMPLE_COLOR.toString();
			}
		}
	}

	/**
	 * Keys of the per-entry info maps built by parser; onColorButtonClick reads the maps through
	 * the same strings written as literals, so a changed value here must be changed there too.
	 */
	private final String indexKey = "IndexKey";
	private final String typeKey = "TypeKey";
	private final String patternNumberKey = "PatternNumberKey";
	private final String thumbnailKey = "ThumbnailKey";
	private final String startColorKey = "StartColorKey";
	private final String endColorKey = "EndColorKey";
	private final String simpleColorKey = "SimpleColorKey";
	private final String patternNameKey = "PatternNameKey";
	
	// ===========================================
    // Variables
    // ===========================================
	
	// UIs
	private ColorSpoidView textSpoidViewColorPalette;
	private ColorSpoidIndicator textSpoidIndicator;
	private LinearLayout scrollListLayout;
	private ArrayList<TextEditButton> colorButtons;
	private HorizontalScrollView scrollView;
	
	// Variables
	private ArrayList<HashMap<String, Object>> fillColorsInfo;
	private String selectedColor;

	/**
	 * Index into colorButtons of the marked preset, or -1 when none is marked because the color
	 * came from the palette.
	 */
	private int selectedButtonIndex = -1;

	// Main thread only.
	private boolean colorButtonsReady = false;
	/**
	 * Set when setTextOptions runs before the buttons exist; only the latest such options are
	 * kept, and the ready task in initColorButtons replays them.
	 */
	private boolean hasPendingTextOptions = false;
	private HashMap<String, Object> pendingTextOptions;
	
	// ===========================================
    // Initialize
    // ===========================================
	
	public TextColorLayout(Context context) {
		super(context);

		// Load the color list and build its buttons off the main thread.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Reads fillColorsInfo and scrollListLayout, so initMenuLayout must already have
				// created both when this task runs.
				xmlParser("xml/textColors.xml");
				initColorButtons(scrollListLayout);
			}
		};
		AppThread.runAsync(runnable, AppThread.Type.NEW);
	}

	// ===========================================
    // Getter
    // ===========================================

	private int getColor(String colorString) {
		// Prefixes '#' so the XML holds bare hex such as FF8800, parsed to an ARGB int; malformed
		// text throws IllegalArgumentException, which xmlParser catches.
		return Color.parseColor("#" + colorString);
	}

	private int getColorButtonMargin() {
		
		// Margin (each 6dp).
		return GlobalResource.getPxInt(6.0f);
	}
	
	private AGSize getColorButtonSize() {
		
		// Size (each 28dp).
		return new AGSize(GlobalResource.getPxInt(28.0f), GlobalResource.getPxInt(28.0f));
	}
	
	private AGSize getColorListScrollViewSize() {

		int height = getColorButtonSize().height;
		AGSize scrollSize;
		// Tablets use 70% of the content width, e.g. 1000 px gives 700 px; phones use the full
		// width. The height always equals one button.
		if (GlobalFeature.getScreenType().isTablet()) {
			int width = (int) (GlobalFeature.getContentSize().width * 0.7f);
			scrollSize = new AGSize(width, height);
		} else {
			int width = GlobalFeature.getContentSize().width;
			scrollSize = new AGSize(width, height);
		}
		return scrollSize;
	}
	
	private int getFixedSpaceHeight() {
		
		// Height (27dp).
		return GlobalResource.getPxInt(27.0f);
	}
	
	private int getFixedSpaceWidth() {
		
		// Width (20dp).
		return GlobalResource.getPxInt(20.0f);
	}
	
	private AGSize getPaletteSize() {
		AGSize size;
		
		// Tablets get 70% width and 200dp height, phones full width and 153dp; refreshMenuLayout
		// may shrink both.
		if (GlobalFeature.getScreenType().isTablet()) {
			size = new AGSize((int) (GlobalFeature.getContentSize().width * 0.7f), GlobalResource.getPxInt(200.0f));
		} else {
			size = new AGSize(GlobalFeature.getContentSize().width, GlobalResource.getPxInt(153.0f));
		}
		
		return size;
	}
	
	// ===========================================
    // Parser
    // ===========================================
	
	private void initColorButtons(final LinearLayout scrollListLayout) {
		// Runs on the background thread and builds one button per parsed entry in fillColorsInfo
		// order; each tag is the list position, not the XML index attribute, so tags match
		// colorButtons positions.
		AGSize size = getColorButtonSize();
		int margin = getColorButtonMargin();
		for (int i = 0; i < fillColorsInfo.size(); i++) {
			HashMap<String, Object> info = fillColorsInfo.get(i);
			String thumbnail = (String) info.get(thumbnailKey);
			
			Drawable defaultDrawable = new BitmapDrawable(getContext().getResources(), GlobalResource.getBitmapFromDrawable(thumbnail));
			// mutate gives the copy its own state, so an alpha of 76 of 255 (about 30%) dims only
			// the pressed image and not the default one built from the same constant state.
			Drawable shadowDrawable = defaultDrawable.getConstantState().newDrawable().mutate();
			shadowDrawable.setAlpha(76);
			StateListDrawable drawable = new StateListDrawable();
			// The pressed state goes first because a StateListDrawable uses the first matching
			// entry, and the empty state set matches every state.
			drawable.addState( new int[] {android.R.attr.state_pressed}, shadowDrawable);
			drawable.addState( new int[] {}, defaultDrawable);
			
			final TextEditButton button = new TextEditButton(getContext(), size);
			
			// Every button but the last is widened by the margin, so with 28dp buttons and a 6dp
			// margin each takes 34dp and the strip ends without a trailing gap.
			if (i == fillColorsInfo.size() - 1) {
				button.getLayoutParams().width = size.width;
			} else {
				button.getLayoutParams().width = size.width + margin;
			}
			button.setTag(i);
			button.info = info;
			button.imageView.setImageDrawable(drawable);
			// The first entry starts marked, matching the reset that setTextOptions does for empty
			// options.
			if (i == 0) {
				button.setSelected(true);
				selectedButtonIndex = 0;
			}
			else {
				button.setSelected(false);
			}
			
			button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					onColorButtonClick((TextEditButton) v);
				}
			});
			
			// This runs on the background thread started in the constructor, so the view
			// insertion and the colorButtons entry are posted to the main thread.
			AppThread.runAsyncOnMain(new Runnable() {
				@Override
				public void run() {
					scrollListLayout.addView(button);
					colorButtons.add(button);
				}
			});
		}
		// Posted after all button posts; setTextOptions indexes colorButtons, so early options are
		// applied only from here, and the flag is set first so the replay is not deferred again.
		AppThread.runAsyncOnMain(new Runnable() {
			@Override
			public void run() {
				colorButtonsReady = true;
				if (hasPendingTextOptions) {
					HashMap<String, Object> options = pendingTextOptions;
					hasPendingTextOptions = false;
					pendingTextOptions = null;
					setTextOptions(options);
				}
			}
		});
	}

	// ===========================================
    // Actions
    // ===========================================

	private void onColorButtonClick(TextEditButton button) {
		// Taps force the change, so tapping the already marked button re-centers it and sends its
		// event again.
		onColorButtonClick(button, true, true);
	}

	private void onColorButtonClick(TextEditButton button, boolean forceButtonChange, boolean callEventListener) {

		final int scrollOffset;
		// The tag is the position set in initColorButtons and is also the index into colorButtons.
		final int buttonIndex = (Integer)(button.getTag());

		// The old button is unmarked only when it differs, so re-selecting the same index never
		// clears its own mark.
		if (selectedButtonIndex != -1 && selectedButtonIndex != buttonIndex) {
			colorButtons.get(selectedButtonIndex).setSelected(false);
		}
		button.setSelected(true);

		// With forceButtonChange false and the same index, only the mark is refreshed: no scroll
		// and no event.
		if (forceButtonChange || buttonIndex != selectedButtonIndex) {
			selectedButtonIndex = buttonIndex;

			// Scroll target that puts the button's image in the middle of the visible strip,
			// animated over 0.3 seconds.
			scrollOffset = scrollView.getScrollOffsetXToDisplayCenter((int) button.getX(), button.imageSize.width);
			GlobalAnimator.animateViews(0.3f, new GlobalAnimator.AnimatorsCallback() {
				@Override
				public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> holderList, List<Animator> animatorList) {
					holderList.add(GlobalAnimator.getVVH(scrollView, GlobalAnimator.getScrollXHolder(scrollOffset)));
				}
			}, null);

			if (callEventListener) {
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				// Literal keys here must equal the values of typeKey and the related key fields.
				ColorButtonType colorButtonType = (ColorButtonType) button.info.get("TypeKey");
				hashMap.put("Color_Type", colorButtonType.toString());
				hashMap.put("Color_Button_Index", buttonIndex);
				hashMap.put("TextQualityUp", true);
				// Simple colors send the '#'-prefixed string from the XML, and the message is that
				// string in upper case, e.g. #ff8800 becomes #FF8800; Locale.ENGLISH keeps the
				// case mapping independent of the device locale.
				if (colorButtonType == ColorButtonType.SIMPLE_COLOR) {
					hashMap.put("Color_Color", button.info.get("SimpleColorKey"));
					hashMap.put("Message", button.info.get("SimpleColorKey").toString().toUpperCase(Locale.ENGLISH));

				} else {
					// Gradient and two-tone send the same keys with parsed int colors and differ
					// only in Color_Type; patterns send the asset path built by parser, and all
					// three add the pattern number.
					if (colorButtonType == ColorButtonType.GRADIENT) {
						hashMap.put("Color_Start_Color", button.info.get("StartColorKey"));
						hashMap.put("Color_End_Color", button.info.get("EndColorKey"));
						hashMap.put("Message", GlobalResource.getString("text_pattern") + " " + button.info.get("PatternNumberKey"));

					} else if (colorButtonType == ColorButtonType.TWO_TONE) {
						hashMap.put("Color_Start_Color", button.info.get("StartColorKey"));
						hashMap.put("Color_End_Color", button.info.get("EndColorKey"));
						hashMap.put("Message", GlobalResource.getString("text_pattern") + " " + button.info.get("PatternNumberKey"));

					} else if (colorButtonType == ColorButtonType.PATTERN) {
						hashMap.put("Color_Pattern", button.info.get("PatternNameKey"));
						hashMap.put("Message", GlobalResource.getString("text_pattern") + " " + button.info.get("PatternNumberKey"));
					}
					hashMap.put("Color_Pattern_Number", button.info.get("PatternNumberKey"));
				}
				// AutoHide is true for preset taps, while palette picks in setSelectedColor send
				// false.
				hashMap.put("AutoHide", true);
				hashMap.put("FinishedProcessing", false);

				eventListener.onTabEvent(hashMap);
			}
		}
	}
	
	private void parser(Element element, String tagName) {
		// Builds one info map for a direct child of the XML root and appends it to fillColorsInfo;
		// other tag names add nothing. A missing numeric attribute reads as an empty string, so
		// Integer.valueOf throws, and xmlParser stops with the entries added so far.
		HashMap<String, Object> map = new HashMap<String, Object>();
		if (tagName.equals("simplecolor")) {
			String thumbnail;
			int index = Integer.valueOf(element.getAttribute("index"));
			thumbnail = element.getAttribute("thumbnail");
			
			map.put(indexKey, index);
			map.put(thumbnailKey, thumbnail);
			// Stored as a string, not parsed, so simple colors reach listeners as text while
			// gradient and two-tone colors are ints.
			map.put(simpleColorKey, "#" + element.getAttribute("value"));
			map.put(typeKey, ColorButtonType.SIMPLE_COLOR);
			
			fillColorsInfo.add(map);
			
		} else if (tagName.equals("pattern")) {
			String thumbnail, patternName;
			int index = Integer.valueOf(element.getAttribute("index"));
			int patternNumber = Integer.valueOf(element.getAttribute("num"));
			thumbnail = element.getAttribute("thumbnail");
			// Resource names are relative to patterns/text/, e.g. resource a.png becomes
			// patterns/text/a.png.
			patternName = "patterns/text/" + element.getAttribute("resource");
			
			map.put(indexKey, index);
			map.put(patternNumberKey, patternNumber);
			map.put(patternNameKey, patternName);
			map.put(thumbnailKey, thumbnail);
			map.put(typeKey, ColorButtonType.PATTERN);
			
			fillColorsInfo.add(map);
			
		} else if (tagName.equals("gradient") || tagName.equals("twotone")) {
			String thumbnail;
			int index = Integer.valueOf(element.getAttribute("index"));
			int patternNumber = Integer.valueOf(element.getAttribute("num"));
			thumbnail = element.getAttribute("thumbnail");
			
			int startColor =  getColor(element.getAttribute("start"));
			int endColor = getColor(element.getAttribute("end"));

			ColorButtonType type;
			if (tagName.equals("gradient")) {
				type = ColorButtonType.GRADIENT;
			} else {
				type = ColorButtonType.TWO_TONE;
			}
			
			map.put(indexKey, index);
			map.put(patternNumberKey, patternNumber);
			map.put(thumbnailKey, thumbnail);
			map.put(startColorKey, startColor);
			map.put(endColorKey, endColor);
			map.put(typeKey, type);
			
			fillColorsInfo.add(map);
		}
	}
	
	private void setSelectedColor(ColorSpoidView spoidView, boolean textQualityUp) {
		String type;

		// Any marked preset is unmarked and the index becomes -1, so later taps and setTextOptions
		// treat the palette color as the current choice.
		if (selectedButtonIndex != -1) {
			colorButtons.get(selectedButtonIndex).setSelected(false);
		}
		selectedButtonIndex = -1;

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		type = ColorButtonType.SIMPLE_COLOR.toString();
		hashMap.put("Color_Type", type);
		hashMap.put("Color_Color", spoidView.getSelectedColor());
		hashMap.put("Color_Button_Index", -1);
		hashMap.put("TextQualityUp", textQualityUp);
		// The mask drops the alpha byte, so 0xFF12AB34 gives the message #12AB34.
		hashMap.put("Message", String.format("#%06X", 0xFFFFFF & spoidView.getSelectedColor()));
		hashMap.put("AutoHide", false);
		hashMap.put("FinishedProcessing", false);
		eventListener.onTabEvent(hashMap);
	}

	// ===========================================
    // Override or Implements
    // ===========================================
	
	@Override
	public void initMenuLayout() {
		
		// Creates the lists, the scrolling strip and the palette; the background task started by
		// the constructor and its main-thread posts rely on fillColorsInfo, colorButtons and
		// scrollListLayout existing.
		Context context = getContext();
		
		AGSize scrollListSize = getColorListScrollViewSize();
		AGSize spoidSize = getPaletteSize();

		fillColorsInfo = new ArrayList<HashMap<String, Object>>();
		colorButtons = new ArrayList<TextEditButton>();
		
		// Color list scroll.
		LinearLayout.LayoutParams scrollLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scrollListSize.height);
		scrollView = new HorizontalScrollView(getContext());
		scrollView.setLayoutParams(scrollLayout);
		// Clipping is off on both the scroll view and the strip, so children are not cut off at
		// view or padding edges.
		scrollView.setClipChildren(false);
		scrollView.setClipToPadding(false);
		scrollView.setHorizontalScrollBarEnabled(false);

				
		// Color list scroll to list layout.
		FrameLayout.LayoutParams scrollLayoutList = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, scrollListSize.height);
		scrollLayoutList.gravity = Gravity.CENTER_VERTICAL;
		scrollListLayout = new LinearLayout(getContext());
		scrollListLayout.setLayoutParams(scrollLayoutList);
		scrollListLayout.setOrientation(LinearLayout.HORIZONTAL);
		scrollListLayout.setClipChildren(false);
		scrollListLayout.setClipToPadding(false);

		scrollView.addView(scrollListLayout);

		addView(scrollView);
		
		// Spoid color palette set default size.
		LinearLayout.LayoutParams paletteParams = new LinearLayout.LayoutParams(spoidSize.width, spoidSize.height);
		// Centered so the palette stays in the middle when refreshMenuLayout narrows it.
		paletteParams.gravity = Gravity.CENTER_HORIZONTAL;
		textSpoidViewColorPalette = new ColorSpoidView(context, false);
		textSpoidViewColorPalette.setLayoutParams(paletteParams);
		textSpoidViewColorPalette.setImageBitmap(AssetUtil.getBitmap("text/text_color_palette.jpg"));
		textSpoidViewColorPalette.setScaleType(ImageView.ScaleType.FIT_XY);
		// The palette is the only view given this listener, which the cast in onTouch relies on.
		textSpoidViewColorPalette.setOnTouchListener(this);
		addView(textSpoidViewColorPalette);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// Requires setSpoidIndicatorView to have been called, since every handled action uses
		// textSpoidIndicator.
		ColorSpoidView spoidView = (ColorSpoidView) v;
		
		switch(event.getAction()) {
		// Down and move sample the color under the finger, move the indicator to it and send it
		// with TextQualityUp false; only down raises the indicator's touch flag.
		case MotionEvent.ACTION_DOWN:
			spoidView.onTouchEventAction(event);
			textSpoidIndicator.setIndicatorPosition(spoidView);
			textSpoidIndicator.setCurrentColor(spoidView.getSelectedColor());
			textSpoidIndicator.invalidate();
			textSpoidIndicator.toggleTouchFlag(true);
			setSelectedColor(spoidView, false);
			break;
		case MotionEvent.ACTION_MOVE:
			spoidView.onTouchEventAction(event);
			textSpoidIndicator.setIndicatorPosition(spoidView);
			textSpoidIndicator.setCurrentColor(spoidView.getSelectedColor());
			textSpoidIndicator.invalidate();
			setSelectedColor(spoidView, false);
			break;
		// Lifting clears the flag, sends the final color with TextQualityUp true, then hides
		// notices.
		case MotionEvent.ACTION_UP:
			textSpoidIndicator.toggleTouchFlag(false);
			setSelectedColor(spoidView, true);
			Notice.hideAllNotice();
			break;
		default:
			break;
		}
		
		// Consuming every event, including the down, keeps the move and up events of the gesture
		// coming to this listener.
		return true;
	}
	
	@Override 
	public void refreshMenuLayout() {
		
		int space1, space2, row1, row2, row3;
		
		// Position values.
		row3 = (int)KeyboardManager.getKeyboardHeight();
		AGSize scrollListSize = getColorListScrollViewSize();
		AGSize spoidSize = getPaletteSize();
		
		// Spaces (width).
		space2 = getFixedSpaceWidth();
		
		// Spaces (height).
		space1 = getFixedSpaceHeight();
		row1 = scrollListSize.height;
		row2 = spoidSize.height;

		AGSize spaceSize;

		// Top and bottom spaces share what is left equally, e.g. 900 px with row1 84, row2 459 and
		// space1 81 leaves (900 - 624) / 2 = 138 px each; side space is 20dp on tablets and, on
		// phones, half the width the palette leaves, which is 0 because the phone palette is full
		// width.
		if (GlobalFeature.getScreenType().isTablet()) {
			spaceSize = new AGSize(GlobalResource.getPxInt(20.0f), (row3 - (row1 + row2 + space1)) / 2);
		} else {
			spaceSize = new AGSize((GlobalFeature.getContentSize().width - spoidSize.width) / 2, (row3 - (row1 + row2 + space1)) / 2);
		}

		// 최소사이즈?
		if (spaceSize.width < space2) {
			spoidSize.width = spoidSize.width - (space2 * 2);
			scrollListSize.width = scrollListSize.width - (space2 * 2);
			spaceSize.width = space2;
		}

		// When the leftover is below space1, the palette shrinks so all three gaps equal space1,
		// e.g. 700 px with the values above gives (700 - 624) / 2 = 38 < 81, so the palette
		// becomes 700 - (243 + 84) = 373 px.
		if (spaceSize.height < space1) {
			spoidSize.height = row3 - (space1 * 3 + row1);
			spaceSize.height = space1;
		}

		// Color list scroll view.
		LinearLayout.LayoutParams scrollLayout = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
		scrollLayout.setMargins(0, spaceSize.height, 0, 0);
		scrollView.setLayoutParams(scrollLayout);

		// Side padding insets the first and last buttons from the strip edges.
		scrollListLayout.setPadding(spaceSize.width, 0, spaceSize.width, 0);
		
		LinearLayout.LayoutParams spoidPaletteLayout = (LinearLayout.LayoutParams) textSpoidViewColorPalette.getLayoutParams();
		spoidPaletteLayout.width = spoidSize.width;
		spoidPaletteLayout.height = spoidSize.height;
		// space1 separates strip and palette, and the bottom margin repeats the top space.
		spoidPaletteLayout.setMargins(0, space1, 0, spaceSize.height);
		textSpoidViewColorPalette.setLayoutParams(spoidPaletteLayout);
	}
	
	@Override
	public void release() {
		// Frees only the indicator's bitmaps, so setSpoidIndicatorView must have been called
		// first.
		textSpoidIndicator.removeAllBitmap();
	}
	
	@Override 
	public void setSpoidIndicatorView(View indicatorView) {
		textSpoidIndicator = (ColorSpoidIndicator) indicatorView;
		textSpoidIndicator.setIndicatorExtraOffsetYScaleFactor((float) 1.0);
	}
	
	@Override
	public void setTextOptions(HashMap<String,Object> textOptions){
		// Before the ready task in initColorButtons has run, options are only stored and the
		// latest call wins.
		if (!colorButtonsReady) {
			pendingTextOptions = textOptions;
			hasPendingTextOptions = true;
			return;
		}
		if (textOptions != null && !textOptions.isEmpty()) {
			if (textOptions.containsKey("Color_Type")) {
				// Unknown type names fall back to SIMPLE_COLOR.
				ColorButtonType colorButtonType = ColorButtonType.fromString((String) textOptions.get("Color_Type"));
				if (colorButtonType == ColorButtonType.SIMPLE_COLOR) {
					if (textOptions.containsKey("Color_Button_Index")) {
						int buttonIndex = (Integer)(textOptions.get("Color_Button_Index"));
						if (buttonIndex != -1) {
							// Restores the mark and scroll without calling the listener, so
							// restoring options sends no event back.
							onColorButtonClick(colorButtons.get(buttonIndex), true, false);
						} else {
							// Index -1 means a palette color: only the strip is scrolled to its
							// start, and current marks stay as they are.
							scrollView.scrollTo(0, 0);
						}
					}
				} else {
					// Other types require Color_Button_Index; a missing value fails when unboxed.
					int buttonIndex = (Integer)(textOptions.get("Color_Button_Index"));
					onColorButtonClick(colorButtons.get(buttonIndex), true, false);
				}
			}
		} else {
			// Null or empty options move the mark to the first button without scrolling and
			// without an event.
			if (selectedButtonIndex != -1) {
				if (colorButtons.size() > selectedButtonIndex) {
					colorButtons.get(selectedButtonIndex).setSelected(false);
				}

				if (colorButtons.size() > 0) {
					colorButtons.get(0).setSelected(true);
				}
			}

			selectedButtonIndex = 0;
		}
	}

	// ===========================================
	// Tools
	// ===========================================

	public void xmlParser(String xmlPath) {
		// Appends to fillColorsInfo without clearing it, so a second call adds the entries again.
		InputStream is = null;
		try {
			is = AssetUtil.open(xmlPath);
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(is);
			
			doc.getDocumentElement().normalize();
			
			// Only direct children of the root element are read; nested elements and non-element
			// nodes such as whitespace text are skipped.
			NodeList nodeList = doc.getDocumentElement().getChildNodes();
			
			for (int temp = 0; temp < nodeList.getLength(); temp++) {
				Node node = nodeList.item(temp);
				if (node != null) {
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element element = (Element) node;
						String tagName = element.getTagName();
						parser(element, tagName);
					}
				}
			}
		} catch(Exception e) {
			// Any failure, from a missing asset to a bad attribute, is only logged; parsing stops
			// and the entries already added are kept.
			e.printStackTrace();
		} finally {
			// The stream is closed on every path, including after a parse failure.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
