/*
 * Full-screen texture picker that slides a background image and a sectioned two-column grid of
 * texture presets up into view and back down. Store themes form the sections; the constructor
 * precomputes each theme's first row. setListScrollLayoutAdapter sizes cells, finds the selected
 * texture's flat index and installs adapters, so it must follow setSelectedItem and precede
 * showLayout, which scrolls to that selection. Hiding clears the adapter and background again.
 * Clicking another texture shows progress on its cell and reports a close with the effect on. A
 * background task then reports the chosen theme and texture indexes through OnListener.
 */
package com.privodex.Moldiv.edit.action.texture.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.edit.manager.ImageManager;
import com.privodex.aimg.edit.manager.StoreManager;
import com.privodex.aimg.engine.preset.edit.PresetTexture;
import com.privodex.aimg.engine.preset.edit.PresetTextureTheme;
import com.privodex.ui.LayeredScrollLayout;
import com.privodex.util.AssetUtil;
import com.privodex.util.animation.AnimationCommon;
import com.privodex.util.animation.AnimatorCreator;
import com.pelratec.GlobalInteraction;

import java.util.ArrayList;

public class TextureListLayout extends RelativeLayout {
	private static final String TAG = "JBTextureListLayout";

	/**
	 * Grid column count; it also divides texture counts into rows and enters the horizontal
	 * spacing.
	 */
	private static final int LAYOUT_COLUMNS_NUM = 2;
	
	/**
	 * True once a different texture has been clicked since the last showLayout; it is reported to
	 * onTextureListLayoutEnded when hiding finishes.
	 */
	public boolean selectedItem;
	/**
	 * Flat index in the store's presetTextures of the texture given to setSelectedItem, or -1.
	 * setListScrollLayoutAdapter sets it, and it is used to scroll to that texture and to treat a
	 * click on it as a close.
	 */
	public int selectedItemIndexFromAllPresetTexture;
	
	private OnListener onListener;

	// Background view
    private ImageView backgroundView;
    
    private AnimatorSet listAnimatorSet;
	
	// List layout
    private Object item;
    private LayeredScrollLayout listScrollLayout;
    private TextureListScrollAdapter listScrollAdapter;
    private TextureListHeaderAdapter listHeaderAdapter;
    private int scrollLayoutWidth = 0;
    private int scrollItemSpacing = 0;
    /**
     * First grid row of each theme, in the store's theme order, handed to the scroll layout
     * together with the header adapter.
     */
    private ArrayList<Integer> listScrollRowIndexes;
	
	public interface OnListener {
		public void onTextureListLayoutEnded(boolean selected);
		public void onTextureListLayoutClosed(boolean effectOn, float effectIntensity);
		public void onTextureListLayoutClicked(int groupIndex, int presetIndex);
	}
	
	public TextureListLayout(Context context) {
		super(context);

		// Starts hidden; the show animation makes it visible.
		setVisibility(INVISIBLE);
		
		
		// Background view manager.
        LayoutParams backgroundViewLayoutParams = new LayoutParams(
        		LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        backgroundViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        backgroundView = new ImageView(getContext());
        backgroundView.setLayoutParams(backgroundViewLayoutParams);
        backgroundView.setAdjustViewBounds(true);
        backgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
        
        addView(backgroundView);
        
		int contentsWidth = GlobalFeature.getContentSize().width;
        int contentsHeight = GlobalFeature.getContentSize().height;
		// With a 1080 by 1920 content area the list width is 972 and the spacing 108, the
		// remaining tenth of the shorter side.
		scrollLayoutWidth = (int) (Math.min(contentsWidth, contentsHeight) * 0.9f);
		scrollItemSpacing = Math.min(contentsWidth, contentsHeight) - scrollLayoutWidth;

		// Inspiration layout.
        LayoutParams listScrollLayoutLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        listScrollLayoutLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        
        // Set row indexes and set total row count.
        listScrollRowIndexes = new ArrayList<Integer>();
        int totalTextureCount = 0;
        // Row indexes are computed only here; setListScrollLayoutAdapter reuses this list on every
        // call.
        for (int i = 0; i < StoreManager.getManager().presetTextureThemes.size(); i++) {
        	
        	PresetTextureTheme textureTheme = StoreManager.getManager().presetTextureThemes.get(i);
            
        	// Holds each theme's first row, the rows the textures of all earlier themes fill, a
        	// partial row included. Themes of 5, 5 and 4 textures give 0, 3, 5.
        	listScrollRowIndexes.add((totalTextureCount + LAYOUT_COLUMNS_NUM - 1) / LAYOUT_COLUMNS_NUM);
        	totalTextureCount += textureTheme.getTextures().size();
        }

        
        // List.
        listScrollLayout = new LayeredScrollLayout(context);
        
        listScrollLayout.getGridView().setClipToPadding(true);
        listScrollLayout.getGridView().setGravity(Gravity.CENTER_HORIZONTAL);
        listScrollLayout.getGridView().setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        int shadowHeight = GlobalResource.getPxInt(100);
        LayoutParams listTopShadowLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, shadowHeight);
        listTopShadowLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        listTopShadowLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        ImageView topShadowView = new ImageView(context);
        topShadowView.setLayoutParams(listTopShadowLayoutParams);
        topShadowView.setScaleType(ImageView.ScaleType.FIT_XY);
        topShadowView.setImageBitmap(AssetUtil.getBitmap("shadow/inspiration_top_shadow.png"));

        LayoutParams listBottomShadowLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, shadowHeight);
        listBottomShadowLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        listBottomShadowLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        ImageView bottomShadowView = new ImageView(context);
        bottomShadowView.setLayoutParams(listBottomShadowLayoutParams);
        bottomShadowView.setScaleType(ImageView.ScaleType.FIT_XY);
        bottomShadowView.setImageBitmap(AssetUtil.getBitmap("shadow/inspiration_bottom_shadow.png"));

        int listBottomBorderHeight = GlobalResource.getPxInt(10);
        int listBottomCloseWidth = GlobalResource.getPxInt(26);
        int listBottomCloseHeight = GlobalResource.getPxInt(20);
        
        // The close area is twice the close image height plus the border, and the padding leaves
        // the image its own height between an empty band above and the border below. With 20px and
        // 10px it is 50 high, with 20 top and 10 bottom padding.
        LayoutParams listBottomCloseLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, listBottomBorderHeight + listBottomCloseHeight * 2);
        listBottomCloseLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        listBottomCloseLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        
        Drawable closeDrawable = GlobalResource.getDrawable("inspiration_bottom_close");

        ImageView listBottomCloseView = new ImageView(context);
        listBottomCloseView.setLayoutParams(listBottomCloseLayoutParams);
        listBottomCloseView.setPadding(0, listBottomCloseHeight, 0, listBottomBorderHeight);
        closeDrawable.setBounds(0, 0, listBottomCloseWidth, listBottomCloseHeight);
        listBottomCloseView.setImageDrawable(closeDrawable);

        listBottomCloseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	onCloseButtonClick();
            }
        });
        
        listScrollLayout.getMiddleLayout().addView(topShadowView);
        listScrollLayout.getTopLayout().addView(bottomShadowView);
        listScrollLayout.getTopLayout().addView(listBottomCloseView);
        
        addView(listScrollLayout);
        
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////// Custom animation.
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	private ArrayList<Animator> getHideAnimatorList() {
		ArrayList<Animator> animatorList = new ArrayList<Animator>();
		
		// Both views slide down from their place by the layout's measured height over 300 ms, so
		// the layout must already be measured.
		Animator hideAnimator = AnimatorCreator.createTranslateYAnimator(
				listScrollLayout, 0.0f, getMeasuredHeight(), null);
		
		Animator backgroundViewAnimator = AnimatorCreator.createTranslateYAnimator(
				backgroundView, 0.0f, getMeasuredHeight(), null);
		
		hideAnimator.setDuration(300);
		backgroundViewAnimator.setDuration(300);

		animatorList.add(hideAnimator);
		animatorList.add(backgroundViewAnimator);
		
		return animatorList;
	}
	
	private ArrayList<Animator> getShowAnimatorList() {

        Log.i(TAG, "getShowAnimatorList ");
		ArrayList<Animator> animatorList = new ArrayList<Animator>();
		
		// Reverse of the hide slide: both views start one layout height below and move up to their
		// place.
		Animator showAnimator = AnimatorCreator.createTranslateYAnimator(
				listScrollLayout, getMeasuredHeight(), 0.0f, null);
		
		Animator backgroundViewAnimator = AnimatorCreator.createTranslateYAnimator(
				backgroundView, getMeasuredHeight(), 0.0f, null);
		
		showAnimator.setDuration(300);
		backgroundViewAnimator.setDuration(300);

		animatorList.add(showAnimator);
		animatorList.add(backgroundViewAnimator);
		
		return animatorList;
	}
	
	public AnimatorSet getHideLayoutAnimatorSet() {
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(getHideAnimatorList());
		
		// Input is blocked for the whole slide; the start and completion callbacks pair
		// beginIgnoringAllEvents with endIgnoringAllEvents.
		animatorSet.addListener(new GlobalAnimator.AnimationListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				
				// Ignore all events.
				GlobalInteraction.beginIgnoringAllEvents();
			}
			
			@Override
			public void onAnimationCompleted(Animator animation) {
				
				// Once off screen the layout is hidden and its adapter and background bitmap
				// released, and only then is the listener told whether a texture was picked. A
				// later show needs setListScrollLayoutAdapter and setBackgroundBitmap again.
				setVisibility(INVISIBLE);
				
				// End ignoring all events.
				GlobalInteraction.endIgnoringAllEvents();
				
				if (listScrollAdapter != null) {
					listScrollAdapter.clear();
				}

				listScrollLayout.clearAdapter();
				backgroundView.setImageBitmap(null);
				
				if (onListener != null) { onListener.onTextureListLayoutEnded(selectedItem); }
			}
		});
		return animatorSet;
	}
	
	public AnimatorSet getShowLayoutAnimatorSet() {
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(getShowAnimatorList());
		
		animatorSet.addListener(new GlobalAnimator.AnimationListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				
				// Ignore all events.
				GlobalInteraction.beginIgnoringAllEvents();

				// Made visible at the start so the upward slide is seen, and scrolled while input
				// is still blocked.
				setVisibility(VISIBLE);

				// Scroll to position.
				scrollToPosition();
			}
			
			@Override
			public void onAnimationCompleted(Animator animation) {
				
				// End ignoring all events.
				GlobalInteraction.endIgnoringAllEvents();
			}
		});
		return animatorSet;
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////// Animation do.
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
	public void hideLayout() {
		hideLayout(null);
	}

	/**
	 * The caller's completion runs from a second listener when the hide animation ends; null means
	 * none.
	 */
	public void hideLayout(final Runnable completion) {
		
		listAnimatorSet = getHideLayoutAnimatorSet();
		listAnimatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (completion != null) { completion.run(); }
			}
		});
		listAnimatorSet.start();
	}
	
	public void showLayout() {
		
		// Reset so that only a click during this showing makes the later end report true.
		selectedItem = false;
		
		listAnimatorSet = getShowLayoutAnimatorSet();
		listAnimatorSet.start();
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////// Etc.
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public void setSelectedItem(PresetTexture item) {
		this.item = item;
	}

	public void setBackgroundBitmap(Bitmap bitmap) {
		backgroundView.setImageBitmap(bitmap);
	}

	public void setOnListener(OnListener onListener) {
		this.onListener = onListener;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////// Layout related.
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public void scrollToPosition() {

		// Stays -1 when no item was set.
		int position = -1;
		if (item != null) {

			int themeIndex = -1;

			// Finds the selected texture's theme index in the store by comparing theme names.
			for(int i = 0; i < StoreManager.getManager().presetTextureThemes.size(); i++ ) {
				if(StoreManager.getManager().presetTextureThemes.get(i).name
						== ((PresetTexture) item).getTextureTheme().name) {
					themeIndex = i;
					break;
				}

			}

			// Combines the doubled theme index with the flat texture index: theme 1 and flat index
			// 6 give 8.
			position = themeIndex*2 + selectedItemIndexFromAllPresetTexture;
		}

		// The selection jumps to the row at once; the smooth scroll then puts it at the top, with
		// zero offset and zero duration.
		listScrollLayout.getGridView().setSelection(position);
		listScrollLayout.getGridView().smoothScrollToPositionFromTop(position, 0, 0);


	}
	
	public void setListScrollLayoutAdapter() {

		// Reads the preview image size so each cell takes the preview's aspect ratio; previewImage
		// must already exist.
		AGSize previewSize = new AGSize(ImageManager.getManager().previewImage.getWidth(),
				ImageManager.getManager().previewImage.getHeight());

        int contentsWidth = GlobalFeature.getContentSize().width;

    	int itemWidth = 0;
    	int itemTextHeight = 0;
    	int horizontalPadding = 0;
    	int paddingBottom = 0;
    	
        // Phones and larger screens use separate cell width, caption height, side padding and
        // bottom padding, all converted to pixels.
        if (GlobalFeature.getScreenType().isPhone()) {

        	itemWidth = GlobalResource.getPxInt(132.f);
        	itemTextHeight = GlobalResource.getPxInt(22.f);
        	horizontalPadding = GlobalResource.getPxInt(66.f);
        	paddingBottom = GlobalResource.getPxInt(49.f);

        } else {
        	
        	itemWidth = GlobalResource.getPxInt(220.f);
        	itemTextHeight = GlobalResource.getPxInt(26.f);
        	horizontalPadding = GlobalResource.getPxInt(78.f);
        	paddingBottom = GlobalResource.getPxInt(80.f);
        	
        }
        
		// Cell height follows the preview's shape: a 132px cell for a 1000 by 750 preview gives
		// ratio 0.132 and height 99.
		float ratio = (float) itemWidth / previewSize.width;
		int itemHeight = (int) (previewSize.height * ratio);

		float totalItemWidth = itemWidth * LAYOUT_COLUMNS_NUM;
		float totalEmptySpaceWidth = contentsWidth - totalItemWidth;
		int horizontalSpacing = (int) (totalEmptySpaceWidth / (LAYOUT_COLUMNS_NUM + 1) - totalEmptySpaceWidth / LAYOUT_COLUMNS_NUM) * LAYOUT_COLUMNS_NUM;
		
		// Init item size.
		listScrollLayout.setClipToPadding(false);
        
        // Init adapter.
		if (listScrollAdapter == null) {
			listScrollAdapter = new TextureListScrollAdapter(getContext());
		}

		if (listHeaderAdapter == null) {
			listHeaderAdapter = new TextureListHeaderAdapter();
		}

		// Recomputed on every call: -1 when no item is set or no store texture has its name.
		selectedItemIndexFromAllPresetTexture = -1;

		if(item != null) {
			for(int i = 0; i < StoreManager.getManager().presetTextures.size(); i++) {
				if(StoreManager.getManager().presetTextures.get(i).textureName == ((PresetTexture) item).textureName) {
					selectedItemIndexFromAllPresetTexture = i;
					break;
				}
			}
		}

        listScrollAdapter.init(itemWidth, itemHeight, itemTextHeight, horizontalPadding, LAYOUT_COLUMNS_NUM, selectedItemIndexFromAllPresetTexture);

        // Hands over the cell adapter, the theme header adapter, the bottom padding and the
        // per-theme first rows from the constructor.
        listScrollLayout.setAdapter(listScrollAdapter, listHeaderAdapter, paddingBottom, listScrollRowIndexes, LAYOUT_COLUMNS_NUM);
        listScrollLayout.getGridView().setHorizontalSpacing(horizontalSpacing);
        // A fully transparent selector, so a tap draws no grid highlight; pressed feedback comes
        // from the cells' own overlay.
        listScrollLayout.getGridView().setSelector(new ColorDrawable(0));
        listScrollLayout.getGridView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
	    		onListScrollLayoutItemClick(parent, v, position, id);
	    	}
	    });
	}

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////// Touch actions.
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public void onCloseButtonClick() {
		// Reports a close with the effect off and zero intensity.
		onListener.onTextureListLayoutClosed(false, 0);
	}
	
	public void onListScrollLayoutItemClick(AdapterView<?> parent, View v,
            int position, long id) {
        
		// Clicks during any running animation are dropped.
		if (AnimationCommon.isAnimationWorking) { return; }
        
		// Converts the grid position into an index in the store's flat presetTextures list.
		int itemPosition = listScrollLayout.getBasePosition(position);

		// Tapping the texture that is already selected acts like the close button.
		if (selectedItemIndexFromAllPresetTexture == itemPosition) {
			onCloseButtonClick();
			return;
		}

		selectedItem = true;

        final TextureListItemView listItemView = (TextureListItemView) v;
        
        // Dims the cell and starts its spinner; the task's completion clears the forced press.
        listItemView.setForcePressed(true);
        listItemView.progressBar.startProgress();

		PresetTexture presetTexture = StoreManager.getManager().presetTextures.get(itemPosition);

		PresetTextureTheme presetTextureTheme = presetTexture.getTextureTheme();
		// Holds the theme index, the theme count, the texture's index inside its theme and that
		// theme's texture count; the task passes on the first and third.
		int[] groupTextureIndex = { StoreManager.getManager().presetTextureThemes.indexOf(presetTextureTheme),
				StoreManager.getManager().presetTextureThemes.size(),
				presetTextureTheme.getTextures().indexOf(presetTexture),
				presetTextureTheme.getTextures().size()};

        // Events are blocked from the task's construction until onPreExecute, which runs on the
        // calling thread before the background step.
        new ProcessAsyncTask(groupTextureIndex, new Runnable() {
        	@Override
        	public void run() {
        		listItemView.setForcePressed(false);
        	}
        }).execute("");
    }
	
    /**
     * Delivers the chosen texture to the listener. On the calling thread it first runs the
     * completion and reports a close with the effect on at intensity 0.1. Then, on a worker
     * thread, it reports the theme and texture indexes.
     */
    private class ProcessAsyncTask extends AsyncTask<Object, Integer, Void> {
    	
    	private Runnable completion;
    	private int[] groupTextureIndex;
    	
    	public ProcessAsyncTask(int[] groupTextureIndex, Runnable completion) {
    		super();
    		
    		// Ignore all events.
    		GlobalInteraction.beginIgnoringAllEvents();
    		
    		this.groupTextureIndex = groupTextureIndex;
    		this.completion = completion;
    	}
    	
    	@Override
    	protected void onPreExecute() {
    		
    		if (this.completion != null) { this.completion.run(); }
    		onListener.onTextureListLayoutClosed(true, 0.1f);

    		// End ignoring all events.
    		GlobalInteraction.endIgnoringAllEvents();
    	}

    	@Override
		protected Void doInBackground(Object... params) {

    		// Runs off the main thread, so the listener's handling of the click runs there too.
    		onListener.onTextureListLayoutClicked(groupTextureIndex[0], groupTextureIndex[2]);
    		
    		return null;
    	}
    }
}
