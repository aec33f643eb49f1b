/*
 * Builds and holds the view tree of a gallery screen. A root layout carries a child layout (album
 * list, a condition bar with cancel and back buttons, two title texts, a sort button and a
 * divider) plus a touch-blocking overlay on top; the photo list is inserted later. Instances are
 * kept in a static map keyed by the context's hash code, and one of them is marked current for the
 * no-argument getManager. Callers switch between the album and photo lists through the show/hide
 * methods, which slide or fade views to positions that the *WithHide methods compute from the
 * content size. The sort mode is static and gives a span count of 3 or 4, which drives the grid
 * item sizing.
 */
package com.privodex.support.gallery.manager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.support.gallery.ui.GalleryAlbumListView;
import com.privodex.support.gallery.ui.GalleryCancelLayout;
import com.privodex.support.gallery.ui.GalleryFastScrollBar;
import com.privodex.support.gallery.ui.GalleryNonTouchView;
import com.privodex.support.gallery.ui.GalleryPhotoListView;
import com.privodex.util.PositionUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GalleryViewManager
{
	private static final String TAG = "GalleryViewManager";
	
	public static String PreferenceKey = "GalleryPhotoSortMode";

	
	// 싱글톤 - 인스턴스 저장 맵
	private static Map<Integer, GalleryViewManager> sharedInstanceMap = null;
	
	// 싱글톤 - 현재 인스턴스
	private static GalleryViewManager sharedTargetInstance;

	// 전체 장면과 관련된 디멘젼 선언
	private int adHeightDip;
	/**
	 * Height in pixels of the condition bar; it is also handed to the album and photo list views,
	 * so initValue must fill it before any view is built.
	 */
	private int conditionHeight;
	private int albumListTitleImageSize;
	private int albumListTitleImageHorizontalMargin;
	private int albumListTitleImageVerticalMargin;
	/**
	 * Gap in pixels between grid items, counted once more than the span count across a row in the
	 * width math below.
	 */
	private int photoListItemSpacing;


	//-------------------------------------------------------------------------------
	// VIEW
	//-------------------------------------------------------------------------------

	private RelativeLayout rootLayout;
	private RelativeLayout childLayout;
	
	// configure layout
	private RelativeLayout conditionBar;
	private ImageButton sortButton;
	
	private TextView conditionBarAlbumTextView;
	private TextView conditionBarPhotoTextView;
	
	// [AlbumList] 상하 스크롤 뷰
	private GalleryAlbumListView albumListView;
	
	// [PhotoList] 상하 스크롤 뷰
	private GalleryPhotoListView photoListView;

	// 좌우 스크롤
	private GalleryFastScrollBar fastScrollView;

	// 취소버튼
	private GalleryCancelLayout cancelButton;
	private GalleryCancelLayout backButton;
	
	private GalleryNonTouchView nonTouchView;
	
	/**
	 * Only stored and returned by this class.
	 */
	private int firstPosition;
	
	/**
	 * Starts as ALBUM and changes only through setListMode; nothing in this class switches it by
	 * itself.
	 */
	private ListMode listMode = ListMode.ALBUM;
	
	//-------------------------------------------------------------------------------
	// ENUM
	//-------------------------------------------------------------------------------

	public enum ListMode
	{
		ALBUM,
		PHOTO,
	}

	public enum SortMode
	{
		BIG,
		SMALL;
		
		/**
		 * Returns the grid span count for the mode, BIG giving 3 and SMALL giving 4; the trailing
		 * 0 is reached only for a constant outside these two cases.
		 */
		public int asInt()
		{
			switch (this) {
			case BIG:
				return 3;
			case SMALL:
				return 4;
			}
			
			return 0;
		}
		
		/**
		 * Maps a span count back to the static sortMode, whichever constant it is called on: 3
		 * gives BIG, 4 gives SMALL, and any other value leaves the mode unchanged.
		 */
		public void asMode(int spanValue)
		{
			switch (spanValue) {
			case 3:
				GalleryViewManager.sortMode = BIG;
				break;
			case 4:
				GalleryViewManager.sortMode = SMALL;
				break;
			}
			
		}
		
	}
	
	/**
	 * Static, so every manager shares one sort mode; setting it on one instance changes what all
	 * instances report.
	 */
	private static SortMode sortMode = SortMode.BIG;
	
	
	//-------------------------------------------------------------------------------
	// STATIC METHOD : 싱글톤 구현부
	//-------------------------------------------------------------------------------

	public static GalleryViewManager getManager()
	{
		// Returns whichever manager newManager or resumeManager last marked current, or null
		// before either has run or after that manager was released.
		return sharedTargetInstance;
	}
	
	public static GalleryViewManager getManager(Context context)
	{
    	// Contexts are told apart only by hashCode. The map stays null until newManagerMap runs,
    	// so this lookup needs newManager to have been called at least once.
    	int id = context.hashCode();
		
		if (sharedInstanceMap.containsKey(id))
			return sharedInstanceMap.get(id);
		
		return null;
	}

	public static void newManager(Context context)
	{
		newManagerMap();
		
    	int id = context.hashCode();
		
		// A context already in the map keeps its existing manager, so a repeated call neither
		// rebuilds nor re-inits the views; it only makes that manager current again.
		if (!sharedInstanceMap.containsKey(id)) {
			
			GalleryViewManager manager = new GalleryViewManager();
			sharedInstanceMap.put(id, manager);
			
			// init
			manager.init(context);
		}
		
		sharedTargetInstance = sharedInstanceMap.get(id);
	}

	public static void newManagerMap()
	{
		// Creates the map only once; later calls keep the existing entries.
		if (sharedInstanceMap == null) {
			sharedInstanceMap = new LinkedHashMap<Integer, GalleryViewManager>();
		}
	}
	
	public static boolean releaseManager(
			Context context,
			GalleryViewManager manager)
	{
		boolean result = false;
		
    	int id = context.hashCode();
		
		// The manager's views are torn down only when the context has an entry; a context that was
		// never registered gives false and release is not called.
		if (sharedInstanceMap.containsKey(id)) {
			
			sharedInstanceMap.remove(id);
			manager.release();
			result = true;
		}
		
		// This check runs even when the context had no entry, so the current pointer is cleared
		// whenever it refers to the given manager.
		if (sharedTargetInstance == manager)
			sharedTargetInstance = null;
		
		return result;
	}

	public static void resumeManager(Context context)
	{
    	int id = context.hashCode();
		
		// An unknown context leaves the current manager as it was.
		if (sharedInstanceMap.containsKey(id)) {
			sharedTargetInstance = sharedInstanceMap.get(id);
		}
	}

	
	//-------------------------------------------------------------------------------
	// INIT
	//-------------------------------------------------------------------------------


	/**
	 * RootLayout 및 ChildLayout 생성
	 * 
	 * @param context
	 */
	private void initRootLayout(Context context)
	{
    	// 최상위 LayoutContainer
    	rootLayout = new RelativeLayout(context);
    	// The root fills its parent. init later adds childLayout and then nonTouchView to it, so
    	// the overlay is drawn on top of all gallery content.
    	RelativeLayout.LayoutParams rootLayoutParams = 
    			new RelativeLayout.LayoutParams(
    				RelativeLayout.LayoutParams.MATCH_PARENT, 
    				RelativeLayout.LayoutParams.MATCH_PARENT);
    	rootLayout.setLayoutParams(rootLayoutParams);
    	
    	// 실질적 컨테이너
    	childLayout = new RelativeLayout(context);
    	RelativeLayout.LayoutParams childLayoutParams = 
    			new RelativeLayout.LayoutParams(
    				RelativeLayout.LayoutParams.MATCH_PARENT, 
    				RelativeLayout.LayoutParams.MATCH_PARENT);
    	childLayout.setLayoutParams(childLayoutParams);

    	
    	// 자식 뷰가 잘리지 않게 한다.
    	childLayout.setClipChildren(false);
	}

	/**
	 * Relies on the album title dimensions and conditionHeight, so initValue has to run before
	 * this method.
	 */
	private void initAlbumListView(Context context)
	{
		// 앨범 리스트 Container (상하 스크롤뷰)
    	albumListView = new GalleryAlbumListView(
    			context,
    			albumListTitleImageSize,
    			albumListTitleImageHorizontalMargin,
    			albumListTitleImageVerticalMargin,
    			conditionHeight);
    	RelativeLayout.LayoutParams albumContainerLayoutParams = 
    			new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
    					RelativeLayout.LayoutParams.MATCH_PARENT);
    	albumListView.setLayoutParams(albumContainerLayoutParams);
    	albumListView.setBackgroundColor(Color.WHITE);
    	// The album list starts visible and the photo list starts hidden, matching the ALBUM
    	// initial list mode.
    	albumListView.setVisibility(View.VISIBLE);
    	
    	// 패딩 영역이 잘리지 않게 한다.
    	albumListView.setClipToPadding(false);
	}
	
	private void initConditionBar(Context context)
	{
		//-------------------------------------------------------------------------------
    	// STATUS: 사진 장 수, USE: 앨범보기 버튼, 사진보기 버튼
		//-------------------------------------------------------------------------------
    	
    	conditionBar = new RelativeLayout(context);
    	// The bar spans the full width and is exactly conditionHeight tall.
    	RelativeLayout.LayoutParams cancelButtonLayoutParams = new RelativeLayout.LayoutParams(
    				RelativeLayout.LayoutParams.MATCH_PARENT,
    				conditionHeight);
    	conditionBar.setLayoutParams(cancelButtonLayoutParams);
    	conditionBar.setBackgroundColor(GlobalResource.getColor("gallery_conditionbar_background"));
    	
    	//-------------------------------------------------------------------------------
    	// 취소 버튼
    	//-------------------------------------------------------------------------------
    	
    	RelativeLayout.LayoutParams camcelButtonLayoutParams = 
    			new RelativeLayout.LayoutParams(
    						RelativeLayout.LayoutParams.WRAP_CONTENT,
    						conditionHeight);
    	// Cancel and back buttons share the same left-aligned, vertically centred slot; only their
    	// visibility keeps them from overlapping on screen.
    	camcelButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    	camcelButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

    	cancelButton = new GalleryCancelLayout(
				context, 
				0,
				getCancelButtonTextMarginStart());
    	cancelButton.setLayoutParams(camcelButtonLayoutParams);
    	
    	cancelButton.getTextView().setText(
    			GlobalResource.getString("cancel"));
    	
    	cancelButton.getTextView().setTextSize(
    			TypedValue.COMPLEX_UNIT_PX,
    			GlobalResource.getPxInt(16));
    	
    	cancelButton.getTextView().setTextColor
    					(GlobalResource.getColor("gallery_conditionbar_cancel"));
    	
    	// The cancel button starts visible and the back button starts invisible, so the album list
    	// is what the bar shows first.
    	cancelButton.setVisibility(View.VISIBLE);
    	
    	//-------------------------------------------------------------------------------
    	// 뒤로 가기 버튼
    	//-------------------------------------------------------------------------------
    	
    	RelativeLayout.LayoutParams backButtonLayoutParams = 
    			new RelativeLayout.LayoutParams(
    						RelativeLayout.LayoutParams.WRAP_CONTENT,
    						conditionHeight);
    	backButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    	backButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

    	backButton = new GalleryCancelLayout(
				context,
				0,
				getBackButtonTextMarginStart());
    	backButton.setLayoutParams(backButtonLayoutParams);
    	backButton.getImageView().setImageResource
    						(GlobalResource.getId("drawable", "gallery_back_off"));
    	backButton.getTextView().setText(
    			GlobalResource.getString("photos"));
    	
    	// 16dp
    	backButton.getTextView().setTextSize(
    					TypedValue.COMPLEX_UNIT_PX,
    					GlobalResource.getPxInt(16));
    	
    	backButton.getTextView().setTextColor
    				(GlobalResource.getColor("gallery_conditionbar_cancel"));
    	
    	backButton.setVisibility(View.INVISIBLE);
    	
    	if (GlobalFeature.getScreenType().isPhone()) {
    		
    		// On phones only, the back label is shrunk once after the first layout pass, so that
    		// it ends before 120dp from the window's left edge.
    		backButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
    		{
				@Override
				public void onGlobalLayout() {
					// The listener unregisters itself at once, so the shrink runs a single time
					// and is not repeated on later layouts.
					backButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					Rect r = new Rect();

					// 글자 width 가져오기
					TextPaint p = backButton.getTextView().getPaint();
					
					p.getTextBounds(
							backButton.getTextView().getText().toString(),
							0, 
							backButton.getTextView().getText().length(),
							r);
					
					RectF buttonRect = PositionUtil.getRectFInWindow(backButton.getTextView());
		            // Room left for the label is 120dp in pixels minus the label's left edge in
		            // the window. For example, 360px minus a 60px left edge leaves 300px.
		            float widthButtonRight = GlobalResource.getPx(120) - buttonRect.left;
		            
		            // The text size is scaled by the overflow ratio: a 375px label with 300px of
		            // room gives 0.8, so the size becomes 16dp times 0.8 in pixels. Labels that
		            // already fit keep 16dp.
		            if (r.width() > widthButtonRight) {
		            	float changeRatio = widthButtonRight / r.width();
		            	backButton.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, GlobalResource.getPxInt(16) * changeRatio);
		            }
				}
    		});
    	}
    	
    	//-------------------------------------------------------------------------------
    	// 앨범보기 글자 추가
    	//-------------------------------------------------------------------------------
    	
    	int textSize = (int) GlobalResource.getDimension("gallery_conditionbar_text_size");
    	
    	// The album title is centred in the bar and truncated with an ellipsis at the end when it
    	// is too long for one line.
    	conditionBarAlbumTextView = new TextView(context);
    	RelativeLayout.LayoutParams layoutAlbumTextViewLayoutParams = 
    			new RelativeLayout.LayoutParams(
    					RelativeLayout.LayoutParams.WRAP_CONTENT,
    					RelativeLayout.LayoutParams.WRAP_CONTENT);
    	layoutAlbumTextViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
    	conditionBarAlbumTextView.setLayoutParams(layoutAlbumTextViewLayoutParams);

    	conditionBarAlbumTextView.setEllipsize(TextUtils.TruncateAt.END);
    	conditionBarAlbumTextView.setSingleLine(true);
    	conditionBarAlbumTextView.setText(
    			GlobalResource.getString("photos"));
    	
    	// gallery_conditionbar_title
    	conditionBarAlbumTextView.setTextColor
				(GlobalResource.getColor("gallery_conditionbar_title"));

    	// 상단 글씨 크기 설정.
    	conditionBarAlbumTextView.setTextSize(
    			TypedValue.COMPLEX_UNIT_PX,
    			textSize);
    	// The text is set before this call because albumTextViewWithHide measures the view; the
    	// shown position is the horizontally centred x.
    	conditionBarAlbumTextView.setX(albumTextViewWithHide(false).x);

    	//-------------------------------------------------------------------------------
    	// 사진보기 글자 추가
    	//-------------------------------------------------------------------------------

    	conditionBarPhotoTextView = new TextView(context);
    	RelativeLayout.LayoutParams layoutPhotoTextViewLayoutParams = 
    			new RelativeLayout.LayoutParams(
    					RelativeLayout.LayoutParams.WRAP_CONTENT,
    					RelativeLayout.LayoutParams.WRAP_CONTENT);
    	layoutPhotoTextViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
    	conditionBarPhotoTextView.setLayoutParams(layoutPhotoTextViewLayoutParams);
    	
    	conditionBarPhotoTextView.setSingleLine(true);
    	conditionBarPhotoTextView.setTextColor
    			(GlobalResource.getColor("gallery_conditionbar_title"));

    	// 상단 글씨 크기 설정.
    	conditionBarPhotoTextView.setTextSize(
    			TypedValue.COMPLEX_UNIT_PX,
    			textSize);
    	// The photo title starts at the hidden position, one content width to the right, which
    	// places it off-screen until it is shown.
    	conditionBarPhotoTextView.setX(photoTextViewWithHide(true).x);

    	//-------------------------------------------------------------------------------
    	// 정렬 버튼
    	//-------------------------------------------------------------------------------

    	sortButton = new ImageButton(context);
    	
    	// The sort button size comes from dimension resources rather than wrap_content. The button
    	// starts invisible with a transparent background, so only its image shows once it is made
    	// visible.
    	int widthConditionSortSize = (int) GlobalResource.getDimension("gallery_conditionbar_sort_size_width");
    	int heightConditionSortSize = (int) GlobalResource.getDimension("gallery_conditionbar_sort_size_height");
    	
    	RelativeLayout.LayoutParams sortButtonLayoutParams = 
    			new RelativeLayout.LayoutParams(
    					widthConditionSortSize,
    					heightConditionSortSize);
    	sortButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
    	sortButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    	sortButton.setLayoutParams(sortButtonLayoutParams);
    	sortButton.setVisibility(View.INVISIBLE);
    	sortButton.setBackgroundColor(Color.TRANSPARENT);

    	//-------------------------------------------------------------------------------
    	// 정렬 구분선
    	//-------------------------------------------------------------------------------

    	RelativeLayout.LayoutParams dividerLayoutParams = 
    			new RelativeLayout.LayoutParams(
    					RelativeLayout.LayoutParams.MATCH_PARENT, GlobalResource.getPxInt(1));
    	// A one-pixel line along the bottom of the bar, black at alpha 77 of 255, roughly 30%
    	// opaque.
    	dividerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    	View divider = new View(context);
    	divider.setLayoutParams(dividerLayoutParams);
    	divider.setBackgroundColor(Color.argb(77, 0, 0, 0));
    	
    	

		//-------------------------------------------------------------------------------
    	// ADD
		//-------------------------------------------------------------------------------
    	
    	conditionBar.addView(cancelButton);
    	// Children are added in drawing order, so later ones (the sort button, then the divider)
    	// are drawn above earlier ones where they overlap.
    	conditionBar.addView(backButton);
    	conditionBar.addView(conditionBarAlbumTextView);
    	conditionBar.addView(conditionBarPhotoTextView);
    	conditionBar.addView(sortButton);
    	conditionBar.addView(divider);
	}

	public void createFastScrollView(Context context)
	{
	}

	public void createPhotoListWithAnimate(
			Context context)
	{
		// Builds the photo grid hidden and moved one content width to the right, ready to slide in
		// over the album list.
		photoListView = new GalleryPhotoListView(
				context,
				childLayout, 
				GlobalResource.getPxInt(1.0F),
				conditionHeight);
		RelativeLayout.LayoutParams albumContainerLayoutParams = 
				new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, 
						RelativeLayout.LayoutParams.MATCH_PARENT);
		photoListView.setLayoutParams(albumContainerLayoutParams);
		photoListView.setBackgroundColor(Color.WHITE);
		photoListView.setVisibility(View.INVISIBLE);
		photoListView.setX(photoViewWithHide(true).x);
		photoListView.setY(photoViewWithHide(true).y);
		
		// Reads the sort mode through the current manager; since sortMode is static, the result is
		// the same as this instance's own.
		setExtraRange(getManager().getSortMode().asInt());
	
		// The photo list is inserted just after the album list. With children [albumList,
		// conditionBar], index 0 + 1 = 1 places it above the albums but below the condition bar.
		int viewIndex = childLayout.indexOfChild(albumListView);
		childLayout.addView(photoListView, viewIndex+1);
	}

	/**
	 * Order matters here: dimensions first, then the views that size themselves from them, then
	 * the tree assembly. Building the views before initValue would give them zero sizes.
	 */
	public void init(Context context)
	{
		// 초기화
		initValue();
		
		// 최상위 LayoutContainer
    	initRootLayout(context);
    	
    	// 이미지 폴더별 Listing Container (상하 스크롤뷰)
    	initAlbumListView(context);
    	
    	// 이미지 스플릿 표시 바
    	initConditionBar(context);
    	
    	// 터치 이벤트 유실 방지 뷰
    	initNonTouchView(context);

    	//-------------------------------------------------------------------------------
		// ADD
		//-------------------------------------------------------------------------------
	    
    	childLayout.addView(albumListView);
    	// The condition bar is added after the album list so it is drawn over the top of the list.
    	childLayout.addView(conditionBar);
    	rootLayout.addView(childLayout);
    	// Added last to the root so that, when visible, it lies above the whole child layout.
    	rootLayout.addView(nonTouchView);
	}
	
	private void initNonTouchView(Context context)
	{
		// Kept invisible until hideNonTouchView(false) shows it.
		nonTouchView = new GalleryNonTouchView(context);
		nonTouchView.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 초기 값들을 설정(해상도에 따라 조절됨)
	 */
	private void initValue()
	{
    	// 높이 조절
    	conditionHeight = (int)GlobalResource.getDimension("gallery_conditionbar_height");
    	
    	// 타이틀 이미지 사이즈
    	albumListTitleImageSize = (int)GlobalResource.getDimension("gallery_album_title_image_size");
    	
    	// 타이틀 이미지 외부 여백
    	albumListTitleImageHorizontalMargin 
    						= (int)GlobalResource.getDimension("gallery_album_title_image_horizontal_margin");
    	
    	// 타이틀 이미지 외부 여백
    	albumListTitleImageVerticalMargin 
    						= (int)GlobalResource.getDimension("gallery_album_title_image_vertical_margin");
    	
    	// 사진 사진간 아이템 여백
    	photoListItemSpacing = (int)GlobalResource.getDimension("gallery_photo_image_spacing");
    	
    	// AD 높이
    	adHeightDip = GlobalResource.getDimensionInt("advertise_gallery_height");
	}

	public void release()
	{
		// Detaches the children from both layouts but keeps the field references, so getters still
		// return the detached views afterwards.
		childLayout.removeAllViews();
		rootLayout.removeAllViews();
	}
	

	//-------------------------------------------------------------------------------
	// DIP에서 PX로 변환
	//-------------------------------------------------------------------------------

	private float convertPxToDip(int pxValue)
	{
		// Treats the argument as a dp value and returns pixels at the root layout's display
		// density; on a density of 3, -50 becomes -150.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pxValue,
				rootLayout.getContext().getResources().getDisplayMetrics());
	}
	
	

	private int getCancelButtonTextMarginStart()
	{
		return GlobalResource.getPxInt(18);
	}

	//-------------------------------------------------------------------------------
	// 상단 뒤로가기 버튼 Start margin
	//-------------------------------------------------------------------------------

	private int getBackButtonTextMarginStart()
	{
		// Negative 4dp in pixels, handed to the back button as its text start offset.
		return -GlobalResource.getPxInt(4);
	}
	
	
	public ListMode getListMode() 
	{
		return listMode;
	}
	
	public GalleryFastScrollBar getFastScrollView()
	{
		return fastScrollView;
	}
	
	public void setFirstPosition(int firstPosition)
	{
		this.firstPosition = firstPosition;
	}
	
	public int getFirstPosition()
	{
		return firstPosition;
	}
	
	public int getConditionBarHeight()
	{
		return conditionHeight;
	}
	
	public RelativeLayout getRootLayout()
	{
		return rootLayout;
	}
	
	public ImageButton getSortButton()
	{
		return sortButton;
	}
	
	public TextView getConditionBarPhotoTextView()
	{
		return conditionBarPhotoTextView;
	}
	
	public GalleryPhotoListView getPhotoListView()
	{
		return photoListView;
	}
	
	public GalleryAlbumListView getAlbumListView()
	{
		return albumListView;
	}
	
	public GalleryCancelLayout getBackButton()
	{
		return backButton;
	}
	
	public GalleryCancelLayout getCancelButton()	
	{
		return cancelButton;
	}
	
	/**
	 * Splits the content's short side into spanCount equal cells after removing spanCount + 1
	 * gaps. Example: a 1080px width, 2px spacing and span 3 give a spacingOuter of 8 and (1080 -
	 * 8) / 3 = 357. A spanCount of 0 would divide by zero.
	 */
	public int getPhotoListItemWidth(int spanCount)
	{
		int spacingOuter = photoListItemSpacing * (spanCount + 1);		
        return (GlobalFeature.getContentSize().getShortLength() - spacingOuter) / spanCount;
	}
	
	public int getDisplayItemCount()
	{
        // Treats a row's height as the square item width plus one spacing gap, since grid cells
        // are as tall as they are wide.
        int itemHeight = getPhotoListItemWidth(
        			getManager().getSortMode().asInt()) + photoListItemSpacing;

        // Full rows that fit on the long side, times the span count. Example: an item height of
        // 359 on 1920px gives 1920 / 359 = 5 rows, so 15 items for span 3.
        return getManager().getSortMode().asInt() *
        		(GlobalFeature.getContentSize().getLongLength() / itemHeight);
	}
	
	public void setSortButtonImage()
	{
		// BIG shows the gallery_2view_off image and SMALL shows the gallery_3view_off image, the
		// same choice that setSortMode makes.
		if (getSortMode().equals(SortMode.BIG))
			sortButton.setImageResource(GlobalResource.getId("drawable", "gallery_2view_off"));
		else
			sortButton.setImageResource(GlobalResource.getId("drawable", "gallery_3view_off"));
	}
	
	public void setSortMode(SortMode sortMode)
	{
		// Writes the static field, so every manager's getSortMode sees the change. The icon update
		// that follows needs the sort button, so init must already have run.
		GalleryViewManager.sortMode = sortMode;
	
		if (sortMode.equals(SortMode.BIG))
			getSortButton().setImageResource(GlobalResource.getId("drawable", "gallery_2view_off"));
		else
			getSortButton().setImageResource(GlobalResource.getId("drawable", "gallery_3view_off"));
	}
	
	public void setListMode(ListMode mode)
	{
		listMode = mode;
	}
	
	public SortMode getSortMode()
	{
		return sortMode;
	}
	
	public void setExtraRange(int spanCount)
	{
	}
	
	/**
	 * Returns the pixels lost to integer division in getPhotoListItemWidth. Example: 1080 - 357 *
	 * 3 - 8 = 1, a value always from 0 up to spanCount - 1.
	 */
	public int getExtraRange(int spanCount)
	{
		int spacingOuter = photoListItemSpacing * (spanCount + 1);
		int photoListItemWidth = getPhotoListItemWidth(spanCount);
		
		// 양쪽 여백을 없앤 이후 나머지 계산
		int extraRange = GlobalFeature.getContentSize().getShortLength() - (photoListItemWidth * spanCount) - spacingOuter;
		
		return extraRange;
	}
	
	public int getPhotoListItemVerticalSpacing()
	{
		return photoListItemSpacing;
	}
	
	public int getAdHeight()
	{
		// The raw ad height value is taken as dp here and converted to pixels on every call.
		return GlobalResource.getPxInt(adHeightDip);
	}
	
	public String getConditionBarPhotoString(String title, String link)
	{
		// Builds the title and link in the form title (link) and returns it unchanged when it fits
		// the width left between the mirrored back-button areas.
		String conditionBarString = title + " (" + link + ")";
		
		TextPaint p = conditionBarPhotoTextView.getPaint();
		
		Rect r = new Rect();
		
		// 글자 width 가져오기
		p.getTextBounds(conditionBarString, 0, conditionBarString.length(), r);
		
		Rect textViewRect = PositionUtil.getRectInWindow(backButton.getTextView());
		
		int textWidth = r.width();
		// Reserves the back label's right edge twice, once for each side of the centred title,
		// plus 16dp. With a right edge of 200 and 16dp being 48px, 448px is reserved, and a 1080px
		// root leaves 632px.
		int backTextWidth = textViewRect.right * 2 + GlobalResource.getPxInt(16);
		int maxTextWidth = rootLayout.getMeasuredWidth() - backTextWidth;
		
		if (textWidth <= maxTextWidth)
			return conditionBarString;
		
		// 넘치기 직전까지 제목을 줄인 문자열을 사용한다.
		for (int i = 0; i < title.length(); i++)
		{
			String cutText = title.substring(0, i + 1) + "... (";
			String combine = cutText + link;
			String candidate = combine + ")";
			
			p.getTextBounds(candidate, 
					0, 
					candidate.length(), 
					r);
			
			if (r.width() >= maxTextWidth)
				return conditionBarString;
			
			conditionBarString = candidate;
		}

		return conditionBarString;
	}
	
	public Animator showHidePhotoViewWithAnimate(final boolean isHide, final Runnable complete)
	{
		// Slides the photo list to its shown (0, 0) or hidden (content width, 0) translation; the
		// animator is returned to the caller, and the same 0.3F duration value is used by every
		// animation here.
		Animator animator = GlobalAnimator.animateView(photoListView, 0.3F, new GlobalAnimator.AnimatorCallback()
		{
			@Override
			public void animatorAnimateView(View target, List<PropertyValuesHolder> holders) 
			{
				Point moveXY = photoViewWithHide(isHide);
				List<PropertyValuesHolder> axisHolders = GlobalAnimator.getTranslationXYHolder(moveXY.x, moveXY.y);

		        // PropertyValuesHolder 추가 to holders
		        holders.add(axisHolders.get(0));
		        // Both holders from getTranslationXYHolder are added so that X and Y move together
		        // in one animator.
		        holders.add(axisHolders.get(1));
			}
		});
		
		animator.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animator animation) 
			{
				// The completion callback is optional; null just skips it when the slide ends.
				if (complete != null)
					complete.run();
			}
		});
		
		return animator;
	}
	
	public Animator showHideRootLayoutWithAnimate(final boolean isHide)
	{
		// Hiding moves the whole root down by the content's long length, which takes everything
		// off the bottom of the screen; showing returns it to (0, 0).
		return GlobalAnimator.animateView(rootLayout, 0.3F, new GlobalAnimator.AnimatorCallback()
		{
			@Override
			public void animatorAnimateView(View target, List<PropertyValuesHolder> holders) 
			{
				Point moveXY = rootLayoutWithHide(isHide);
				List<PropertyValuesHolder> axisHolders = GlobalAnimator.getTranslationXYHolder(moveXY.x, moveXY.y);

		        // PropertyValuesHolder 추가 to holders
		        holders.add(axisHolders.get(0));
		        holders.add(axisHolders.get(1));
			}
		});
	}
	
	public Animator showHideButtonViewWithAnimate(final View view, final boolean isHide)
	{
		// Resets the start alpha before animating. Showing fades from 0 to 1, and hiding fades
		// from 1 to 0, whatever the current alpha is.
		if (!isHide)
			view.setAlpha(0.0F);
		else
			view.setAlpha(1.0F);
		
		// The target alpha is the opposite end of the reset start value above, so the fade always
		// covers the full range.
		return GlobalAnimator.animateView(view, 0.3F, new GlobalAnimator.AnimatorCallback()
		{
			@Override
			public void animatorAnimateView(View target, List<PropertyValuesHolder> holders) 
			{
				if (!isHide) {
			        holders.add(GlobalAnimator.getAlphaHolder(1.0F));
				} else {
			        holders.add(GlobalAnimator.getAlphaHolder(0.0F));
				}
			}
		});
	}

	public AnimatorSet showHidePhotoListTextViewWithAnimate(final boolean isHide)
	{
		// Moves the photo title between its centred x and the off-screen right position.
		Animator moveAnimator = GlobalAnimator.animateView(conditionBarPhotoTextView, 0.3F, new GlobalAnimator.AnimatorCallback()
		{
			@Override
			public void animatorAnimateView(View target, List<PropertyValuesHolder> holders) 
			{
				Point moveXY = photoTextViewWithHide(isHide);
				List<PropertyValuesHolder> axisHolders = GlobalAnimator.getTranslationXYHolder(moveXY.x, moveXY.y);

		        // PropertyValuesHolder 추가 to holders
		        holders.add(axisHolders.get(0));
		        holders.add(axisHolders.get(1));
			}
		});
		
		// A second animator on the same view fades it, so that movement and alpha can run side by
		// side.
		Animator alphaAnimator = GlobalAnimator.animateView(conditionBarPhotoTextView, 0.3F, new GlobalAnimator.AnimatorCallback()
		{
			@Override
			public void animatorAnimateView(View target, List<PropertyValuesHolder> holders) 
			{
				if (!isHide) {
			        holders.add(GlobalAnimator.getAlphaHolder(1.0F));
				} else {
			        holders.add(GlobalAnimator.getAlphaHolder(0.0F));
				}
			}
		});
		
		AnimatorSet animSet = new AnimatorSet();
		// playTogether starts the move and the fade at the same time, so the title fades while it
		// slides.
		animSet.playTogether(moveAnimator, alphaAnimator);
		
		return animSet;
	}
	
	public Animator showHideAlbumViewWithAnimate(final boolean isHide)
	{
		// Unlike the photo list, the album list moves only 50dp to the left when hidden, not
		// off-screen, while the photo list slides over it. There is no fade here.
		Animator moveAnimator = GlobalAnimator.animateView(albumListView, 0.3F, new GlobalAnimator.AnimatorCallback()
		{
			@Override
			public void animatorAnimateView(View target, List<PropertyValuesHolder> holders) 
			{
				Point moveXY = albumViewWithHide(isHide);
				List<PropertyValuesHolder> axisHolders = GlobalAnimator.getTranslationXYHolder(moveXY.x, moveXY.y);

		        // PropertyValuesHolder 추가 to holders
		        holders.add(axisHolders.get(0));
		        holders.add(axisHolders.get(1));
			}
		});
		
		return moveAnimator;
	}

	public AnimatorSet showHideAlbumListTextViewWithAnimate(final boolean isHide)
	{
		Animator moveAnimator = GlobalAnimator.animateView(conditionBarAlbumTextView, 0.3F, new GlobalAnimator.AnimatorCallback()
		{
			@Override
			public void animatorAnimateView(View target, List<PropertyValuesHolder> holders) 
			{
				Point moveXY = albumTextViewWithHide(isHide);
				List<PropertyValuesHolder> axisHolders = GlobalAnimator.getTranslationXYHolder(moveXY.x, moveXY.y);

		        // PropertyValuesHolder 추가 to holders
		        holders.add(axisHolders.get(0));
		        holders.add(axisHolders.get(1));
			}
		});
		
		Animator alphaAnimator = GlobalAnimator.animateView(conditionBarAlbumTextView, 0.3F, new GlobalAnimator.AnimatorCallback()
		{
			@Override
			public void animatorAnimateView(View target, List<PropertyValuesHolder> holders) 
			{
				if (!isHide) {
			        holders.add(GlobalAnimator.getAlphaHolder(1.0F));
				} else {
			        holders.add(GlobalAnimator.getAlphaHolder(0.0F));
				}
			}
		});
		
		AnimatorSet animSet = new AnimatorSet();
		animSet.playTogether(moveAnimator, alphaAnimator);
		
		return animSet;
	}
	
	public void hidePhotoViewWithoutAnimate(final View view, final boolean isHide)
	{
		if (view != null) {
			// Skips a null view, unlike hideAlbumViewWithoutAnimate, which requires a non-null
			// view. Both move the view passed in, not the stored list field.
			Point moveXY = photoViewWithHide(isHide);
			view.setTranslationX(moveXY.x);
			view.setTranslationY(moveXY.y);
		}
	}
	
	public void hideAlbumViewWithoutAnimate(final View view, final boolean isHide)
	{
		Point moveXY = albumViewWithHide(isHide);
		view.setTranslationX(moveXY.x);
		view.setTranslationY(moveXY.y);
	}
	
	public void hidePhotoListTextViewWithoutAnimate(final boolean isHide)
	{
		// The same end state as the animated version, applied at once: the translation from
		// photoTextViewWithHide and alpha 1 when shown, 0 when hidden.
		Point moveXY = photoTextViewWithHide(isHide);
		conditionBarPhotoTextView.setTranslationX(moveXY.x);
		conditionBarPhotoTextView.setTranslationY(moveXY.y);
		
		if (!isHide)
			conditionBarPhotoTextView.setAlpha(1.0F);
		else
			conditionBarPhotoTextView.setAlpha(0.0F);
	}

	public void hideAlbumListTextViewWithoutAnimate(final boolean isHide)
	{
		// The hidden album title sits at x = 0 with alpha 0, so it fades out at the left edge
		// instead of moving off-screen.
		Point moveXY = albumTextViewWithHide(isHide);
		conditionBarAlbumTextView.setTranslationX(moveXY.x);
		conditionBarAlbumTextView.setTranslationY(moveXY.y);
		
		if (!isHide)
			conditionBarAlbumTextView.setAlpha(1.0F);
		else
			conditionBarAlbumTextView.setAlpha(0.0F);
	}
	
	public void hideNonTouchView(boolean isHide)
	{
		// The flag is inverted: false makes the overlay visible and blocks touches to the views
		// beneath it, and true hides it again.
		if (!isHide)
			nonTouchView.setVisibility(View.VISIBLE);
		else
			nonTouchView.setVisibility(View.INVISIBLE);
	}
	
	public void hideFastScrollView(boolean isHide)
	{
		// Hiding removes the scroll bar from the layout and drops the reference, so a later show
		// does nothing until a new bar is assigned.
		if (isHide) {
			if (fastScrollView != null) {
				childLayout.removeView(fastScrollView);
				fastScrollView = null;
			}
		} else if (fastScrollView != null)
			fastScrollView.setVisibility(View.VISIBLE);
	}
	
	public Point adMobLayoutWithHide(boolean isHide)
	{
		// The y value puts the ad's top at the long side minus the ad height, for example 1920 -
		// 150 = 1770. Hiding only adds the content width to x, moving it off to the right.
		if (!isHide)
			return new Point(0,
					GlobalFeature.getContentSize().getLongLength() - getAdHeight());
		else
			return new Point(GlobalFeature.getContentSize().getShortLength(),
					GlobalFeature.getContentSize().getLongLength() - getAdHeight());
	}
	
	public Point rootLayoutWithHide(boolean isHide)
	{
		if (!isHide)
			return new Point(0, 0);
		else
			return new Point(0, GlobalFeature.getContentSize().getLongLength());
	}
	
	public Point photoViewWithHide(boolean isHide)
	{
		// The hidden position is one content width to the right, just outside the visible area.
		if (!isHide)
			return new Point(0, 0);
		else
			return new Point(GlobalFeature.getContentSize().getShortLength(), 0);
	}
	
	public Point albumViewWithHide(boolean isHide)
	{
		if (!isHide) {
			return new Point(0, 0);
		} else { 
			// The hidden x is -50dp converted to pixels, for example -150 on a density of 3.
			return new Point((int)convertPxToDip(-50), 0);
		}
	}
	
	public void showButtonViewWithoutAnimate(final View view, final boolean isShow)
	{
		// The flag here means show, the reverse of the isHide flags used by the other methods.
		if (!isShow)
			view.setAlpha(0.0F);
		else
			view.setAlpha(1.0F);
	}
	
	public Point albumTextViewWithHide(boolean isHide)
	{
		int centerTextCondX;
		
		// measure(0, 0) asks for the unconstrained size, giving the natural text width. The
		// centred x is then (1080 - 200) / 2 = 440 for a 200px title on a 1080px width.
		conditionBarAlbumTextView.measure(0, 0);
		centerTextCondX = (GlobalFeature.getContentSize().getShortLength() - 
				conditionBarAlbumTextView.getMeasuredWidth()) / 2;
				
		if (!isHide)
			return new Point(centerTextCondX, 0);
		else
			return new Point(0, 0);
	}
	
	public Point photoTextViewWithHide(boolean isHide)
	{
		int centerTextCondX;
		
		// Measured the same way as the album title, but the hidden x is the full content width,
		// off-screen to the right, so the title's width only affects the shown position.
		conditionBarPhotoTextView.measure(0, 0);
		centerTextCondX = (GlobalFeature.getContentSize().getShortLength() - 
				conditionBarPhotoTextView.getMeasuredWidth()) / 2;
				
		if (!isHide)
			return new Point(centerTextCondX, 0);
		else
			return new Point(GlobalFeature.getContentSize().getShortLength(), 0);
	}
}
