/*
 * Builds and owns one gallery screen's view tree: a root layout that holds a child layout (album
 * list, condition bar and, later, the photo list) and a touch-blocking overlay on top of it. A
 * static registry keyed by the context's hash code keeps one manager per context and marks one of
 * them as the current target: newManager creates and initialises, resumeManager re-targets, and
 * releaseManager removes. The position helpers ending in WithHide compute the translation for each
 * view's shown or hidden state. The paired methods either apply that translation at once or wrap
 * it in a GlobalAnimator animation of 0.3. Sort mode is static and shared by all managers, and it
 * sets the column count (3 or 4) used by the item-size arithmetic.
 */
package com.privodex.gallery.manager;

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
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.gallery.ui.GalleryAlbumListView;
import com.privodex.gallery.ui.GalleryCancelLayout;
import com.privodex.gallery.ui.GalleryFastScrollBar;
import com.privodex.gallery.ui.GalleryNonTouchView;
import com.privodex.gallery.ui.GalleryPhotoListView;
import com.privodex.GlobalAnimator;
import com.privodex.GlobalAnimator.AnimatorCallback;
import com.privodex.global.GlobalDevice;
import com.privodex.global.GlobalResource;
import com.privodex.util.PositionUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GalleryViewManager {
	
	private static final String TAG = "GalleryViewManager";
	
	// 현재 사용 갤러리 매니저.
	private static GalleryViewManager sharedTargetInstance = null;
	/**
	 * Keyed by context.hashCode(). Every static lookup except newManager dereferences this map, so
	 * newManager or newManagerMap must run before resumeManager, releaseManager or
	 * getManager(Context).
	 */
	private static Map<Integer, GalleryViewManager> sharedInstanceMap = null;
	
	public static String PreferenceKey = "GalleryPhotoSortMode";
	/**
	 * Static, so every manager reads the same mode. It is written by setSortMode and by
	 * SortMode.asMode.
	 */
	private static SortMode sortMode = GalleryViewManager.SortMode.BIG;
	
	// 앨범 제목 이미지 크기와 여백.
	private int albumListTitleImageHorizontalMargin;
	private int albumListTitleImageVerticalMargin;
	private int albumListTitleImageSize;
	
	// 컨디션바와 광고 높이.
	private int conditionHeight;
	/**
	 * Holds an integer in dip. getAdHeight converts it to pixels on each call.
	 */
	private int adHeightDip;
	
	// 현재 위치.
	private int firstPosition;
	
	// 현재 페이지모드.
	private ListMode listMode = ListMode.ALBUM;
	
	// 루트 레이아웃.
	private RelativeLayout rootLayout;
	
	// 자식 레이아웃.
	private RelativeLayout childLayout;
	
	// 터치 방지 뷰.
	private GalleryNonTouchView nonTouchView;

	// 양쪽에 바뀌는 텍스트뷰.
	private TextView conditionBarAlbumTextView;
	private TextView conditionBarPhotoTextView;
	
	// 상단 컨디션바 구성뷰.
	private RelativeLayout conditionBar;
	
	private GalleryCancelLayout cancelButton;
	private GalleryCancelLayout backButton;
	private ImageButton sortButton;
	
	// 앨범 리스트뷰.
	private GalleryAlbumListView albumListView;
	
	// 사진 리스트뷰.
	private GalleryPhotoListView photoListView;
	
	// 고속스크롤 뷰.
	private GalleryFastScrollBar fastScrollView;
	
	// 사진 아이템 간의 간격.
	private int photoListItemSpacing;
	
	public static enum ListMode {
		ALBUM,
		PHOTO
	}
	
	/**
	 * asInt gives the number of photo columns per row that the item-width methods receive: BIG
	 * gives 3 and SMALL gives 4.
	 */
	public static enum SortMode {
		
		BIG, SMALL;
		
		public int asInt() {
			switch (this) {
			case BIG:
				return 3;
			default:
				return 4;
			}
		}
		
		/**
		 * Ignores the constant it is called on and writes the static sortMode. For example,
		 * BIG.asMode(4) sets SMALL. Any value other than 3 or 4 leaves the mode unchanged, and no
		 * sort-button icon is updated here.
		 */
		public void asMode(int sort) {
			switch (sort) {
			case 3:
				sortMode = BIG;
				break;
			
			case 4:
				sortMode = SMALL;
				break;
			}
		}
	};
	
	/**
	 * When the context has no entry, the current target keeps its previous value.
	 */
	public static void resumeManager(Context context) {
		int key = context.hashCode();
		
		if (sharedInstanceMap.containsKey(key)) {
			sharedTargetInstance = sharedInstanceMap.get(key);
		}
	}
	
	public static void newManagerMap() {
		if (sharedInstanceMap == null) {
			sharedInstanceMap = new LinkedHashMap<Integer, GalleryViewManager>();
		}
	}
	
	/**
	 * A manager is created and initialised only the first time a context's key is seen. Later
	 * calls with the same context reuse it and only make it the current target again.
	 */
	public static void newManager(Context context) {
		newManagerMap();
		
		int key = context.hashCode();
		
		if (!sharedInstanceMap.containsKey(key)) {
			GalleryViewManager manager = new GalleryViewManager();
			sharedInstanceMap.put(key, manager);
			manager.init(context);
		}
		
		// 현재 사용 매니저 설정.
		sharedTargetInstance = sharedInstanceMap.get(key);
	}
	
	/**
	 * Returns true only when the context had an entry. In that case release() runs on the manager
	 * passed in, which need not be the map's entry. The target is cleared whenever it equals that
	 * manager, whether or not an entry existed.
	 */
	public static boolean releaseManager(Context context, GalleryViewManager manager) {
		boolean includeStack = false;
		int key = context.hashCode();
		
		if (sharedInstanceMap.containsKey(key)) {
			sharedInstanceMap.remove(key);
			manager.release();
			
			includeStack = true;
		}
		
		if (sharedTargetInstance == manager) {
			sharedTargetInstance = null;
		}
		
		return includeStack;
	}
	
	public static GalleryViewManager getManager() {
		return sharedTargetInstance;
	}
	
	/**
	 * Returns null when this context was never registered or has already been released.
	 */
	public static GalleryViewManager getManager(Context context) {
		GalleryViewManager galleryViewManager = null;
		
		int key = context.hashCode();
		if (sharedInstanceMap.containsKey(key)) {
			galleryViewManager = sharedInstanceMap.get(key);
		}
		
		return galleryViewManager;
	}

	/**
	 * Treats the argument as dip and returns pixels from the display metrics, so -50 at density
	 * 2.0 gives -100. rootLayout must already exist.
	 */
	private float convertPxToDip(int px) {
		final View view = rootLayout;
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px, view.getContext().getResources().getDisplayMetrics());
	}
	
	/**
	 * Must run before the views are built, because their constructors and layout params read these
	 * sizes. The casts to int drop any fractional pixels.
	 */
	private void initValue() {
		conditionHeight = (int) GlobalResource.getDimension("gallery_conditionbar_height");
		
		albumListTitleImageSize = (int) GlobalResource.getDimension("gallery_album_title_image_size");
		
		albumListTitleImageHorizontalMargin = (int) GlobalResource.getDimension("gallery_album_title_image_horizontal_margin");
		albumListTitleImageVerticalMargin = (int) GlobalResource.getDimension("gallery_album_title_image_vertical_margin");
		
		photoListItemSpacing = (int) GlobalResource.getDimension("gallery_photo_image_spacing");
		
		adHeightDip = GlobalResource.getDimensionInt("advertise_gallery_height");
	}

	private void initRootLayout(Context context) {
		rootLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rootLayout.setLayoutParams(lp);

		// Clipping is turned off so translated children stay drawn outside this layout's bounds.
		// The child layout is attached to the root later, in init.
		childLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		childLayout.setLayoutParams(lp2);
		childLayout.setClipChildren(false);
	}

	private int getCancelButtonTextMarginStart() {
		return GlobalResource.getPxInt(18.0f);
	}
	
	/**
	 * The negative start margin pulls the back label 4 dip toward its arrow icon, while the cancel
	 * label is pushed 18 dip in.
	 */
	private int getBackButtonTextMarginStart() {
		return -GlobalResource.getPxInt(4.0f);
	}
	
	private void initConditionBar(Context context) {
		conditionBar = new RelativeLayout(context);
		RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, conditionHeight);
		conditionBar.setLayoutParams(lp3);
		
		conditionBar.setBackgroundColor(GlobalResource.getColor("gallery_conditionbar_background"));

		// 취소 버튼.
		{
			// Cancel and back use identical left-aligned params and sit in the same spot; cancel
			// starts visible and back invisible, so callers swap between them.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, conditionHeight);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			
			cancelButton = new GalleryCancelLayout(context, 0, getCancelButtonTextMarginStart());
			cancelButton.setLayoutParams(params);
			
			cancelButton.getTextView().setText(GlobalResource.getString("cancel"));
			cancelButton.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, GlobalResource.getPxInt(16));
			cancelButton.getTextView().setTextColor(GlobalResource.getColor("gallery_conditionbar_cancel"));
			cancelButton.setVisibility(View.VISIBLE);
		}
		
		// 뒤로가기 버튼.
		{
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, conditionHeight);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			
			backButton = new GalleryCancelLayout(context, 0, getBackButtonTextMarginStart());
			backButton.setLayoutParams(params);
			
			backButton.getImageView().setImageResource(GlobalResource.getId("drawable", "gallery_back_off"));
			
			backButton.getTextView().setText(GlobalResource.getString("photos"));
			backButton.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, GlobalResource.getPxInt(16));
			backButton.getTextView().setTextColor(GlobalResource.getColor("gallery_conditionbar_cancel"));
			
			backButton.setVisibility(View.INVISIBLE);
			
			// 폰에서 글자 크기 조정.
			if (GlobalDevice.getScreenType().isPhone()) {
				// Registered only on phones. The listener removes itself on its first callback, so
				// the text is checked once after the first layout.
				backButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					
					@Override
					public void onGlobalLayout() {
						backButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						
						Rect r = new Rect();
						TextPaint textPaint = backButton.getTextView().getPaint();
						textPaint.getTextBounds((String) backButton.getTextView().getText(), 0, backButton.getTextView().getText().length(), r);
						
						RectF rr = PositionUtil.getRectFInWindow(backButton.getTextView());
						
						// The label must end within 120 dip of the window's left edge. For
						// example, with getPx(120) = 360 and the label starting at 60, maxWidth is
						// 300, and a 375 px text gets scale 0.8, which shrinks 16 dip
						// proportionally.
						float maxWidth = GlobalResource.getPx(120) - rr.left;
						
						// 120 기준 폭을 넘으면 글자 크기 축소.
						if (r.width() > maxWidth) {
							float scale = maxWidth / (float) r.width();
							backButton.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, GlobalResource.getPxInt(16) * scale);
						}
					}
				});
			}
		}
		
		int textSize = (int) GlobalResource.getDimension("gallery_conditionbar_text_size");
		
		// 중앙 양쪽 글자.
		{
			conditionBarAlbumTextView = new TextView(context);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			conditionBarAlbumTextView.setLayoutParams(params);

			conditionBarAlbumTextView.setEllipsize(TextUtils.TruncateAt.END);
			conditionBarAlbumTextView.setSingleLine(true);
			
			conditionBarAlbumTextView.setText(GlobalResource.getString("photos"));
			conditionBarAlbumTextView.setTextColor(GlobalResource.getColor("gallery_conditionbar_title"));
			conditionBarAlbumTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			// The album title starts centred horizontally. The photo title starts at the hidden x,
			// which is the full short screen length, so it sits just past the right edge.
			conditionBarAlbumTextView.setX(albumTextViewWithHide(false).x);

			conditionBarPhotoTextView = new TextView(context);
			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params2.addRule(RelativeLayout.CENTER_VERTICAL);
			conditionBarPhotoTextView.setLayoutParams(params2);
			
			conditionBarPhotoTextView.setSingleLine(true);
			conditionBarPhotoTextView.setTextColor(GlobalResource.getColor("gallery_conditionbar_title"));
			conditionBarPhotoTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			conditionBarPhotoTextView.setX(photoTextViewWithHide(true).x);
		}
		
		// 사진 모음 정렬 버튼.
		{
			sortButton = new ImageButton(context);
			
			int width = (int) GlobalResource.getDimension("gallery_conditionbar_sort_size_width");
			int height = (int) GlobalResource.getDimension("gallery_conditionbar_sort_size_height");
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			sortButton.setLayoutParams(params);
			// Starts invisible with no image. setSortMode or setSortButtonImage assigns the icon
			// later.
			sortButton.setVisibility(View.INVISIBLE);
			sortButton.setBackgroundColor(Color.TRANSPARENT);
		}
		
		// 하단 라인.
		{
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, GlobalResource.getPxInt(1));
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			View line = new View(context);
			line.setLayoutParams(params);
			// An alpha of 77 out of 255 is about 30 percent black, giving a one-pixel divider
			// along the bar's bottom edge.
			line.setBackgroundColor(Color.argb(77, 0, 0, 0));
			
			// The order of addition sets drawing order: back is drawn over cancel, and the divider
			// is drawn over everything else in the bar.
			conditionBar.addView(cancelButton);
			conditionBar.addView(backButton);
			conditionBar.addView(conditionBarAlbumTextView);
			conditionBar.addView(conditionBarPhotoTextView);
			conditionBar.addView(sortButton);
			conditionBar.addView(line);
		}
	}
	
	private void initNonTouchView(Context context) {
		nonTouchView = new GalleryNonTouchView(context);
		// Starts invisible, and hideNonTouchView toggles it. Because init adds it to the root
		// after the child layout, it draws over the whole gallery when shown.
		nonTouchView.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 엘범 리스트 뷰 생성.
	 * @param context 엑티비티 컨텍스트.
	 */
	private void initAlbumListView(Context context) {
		albumListView = new GalleryAlbumListView(context, albumListTitleImageSize, albumListTitleImageHorizontalMargin, albumListTitleImageVerticalMargin, conditionHeight);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		albumListView.setLayoutParams(lp);
		albumListView.setBackgroundColor(Color.WHITE);
		albumListView.setVisibility(View.VISIBLE);
		albumListView.setClipToPadding(false);
	}
	
	/**
	 * 사진 리스트 뷰 생성.
	 * @param context 엑티비티 컨텍스트.
	 */
	public void createPhotoListWithAnimate(Context context) {
		// Requires init to have run, since childLayout, conditionHeight and the static target
		// manager are all read here.
		photoListView = new GalleryPhotoListView(context, childLayout, GlobalResource.getPxInt(1), conditionHeight);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		photoListView.setLayoutParams(lp);
		photoListView.setBackgroundColor(Color.WHITE);
		photoListView.setVisibility(View.INVISIBLE);

		// 사진 리스트뷰 위치 이동.
		photoListView.setX(photoViewWithHide(true).x);
		photoListView.setY(photoViewWithHide(true).y);
		
		setExtraRange(getManager().getSortMode().asInt());
		
		// 엘범리스트 위에 올려야 한다.
		int index = childLayout.indexOfChild(albumListView);
		childLayout.addView(photoListView, index + 1);
	}
	
	/**
	 * 고속스크롤 뷰 생성. - 구현하지 않음.
	 * @param context 엑티비티 컨텍스트.
	 */
	public void createFastScrollView(Context context) {
	}
	
	/**
	 * initValue must come first because the later steps read its sizes. The two addView pairs set
	 * z-order from bottom to top: album list, condition bar, then the non-touch overlay over the
	 * whole child layout.
	 */
	public void init(Context context) {
		initValue();
		
		initRootLayout(context);
		
		initAlbumListView(context);
		initConditionBar(context);
		
		initNonTouchView(context);
		
		// 자식 레이아웃에 앨범 리스트와 컨디션바 설정.
		childLayout.addView(albumListView);
		childLayout.addView(conditionBar);
		
		// 루트뷰 설정.
		rootLayout.addView(childLayout);
		rootLayout.addView(nonTouchView);
	}
	
	/**
	 * Only detaches views. The fields keep their references, so getters still return the detached
	 * views afterwards.
	 */
	public void release() {
		childLayout.removeAllViews();
		rootLayout.removeAllViews();
	}

	public int getConditionBarHeight() {
		return conditionHeight;
	}
	
	public RelativeLayout getRootLayout() {
		return rootLayout;
	}

	public GalleryAlbumListView getAlbumListView() {
		return albumListView;
	}
	
	public GalleryPhotoListView getPhotoListView() {
		return photoListView;
	}
	
	public GalleryFastScrollBar getFastScrollView() {
		return fastScrollView;
	}
	
	public ImageButton getSortButton() {
		return sortButton;
	}
	
	public GalleryCancelLayout getCancelButton() {
		return cancelButton;
	}
	
	public GalleryCancelLayout getBackButton() {
		return backButton;
	}
	
	/**
	 * 캔슬 버튼 보이기/감추기.
	 * @param view 버튼레이아웃 뷰.
	 * @param isHide 보이기/감추기.
	 */
	public void showButtonViewWithoutAnimate(View view, boolean isHide) {
		// Sets the same starting alpha that showHideButtonViewWithAnimate assigns before
		// animating: false gives 0 and true gives 1.
		if (!isHide) {
			view.setAlpha(0.0f);
		}
		else {
			view.setAlpha(1.0f);
		}
	}
	
	/**
	 * 버튼 보이기/감추기 애니메이션.
	 * @param view 버튼레이아웃 뷰.
	 * @param isHide 보이기/감추기.
	 */
	public Animator showHideButtonViewWithAnimate(final View view, final boolean isHide) {
		// 투명도 초기화.
		if (!isHide) {
			view.setAlpha(0.0f);
		}
		else {
			view.setAlpha(1.0f);
		}
		
		return GlobalAnimator.animateView(view, 0.3f, new AnimatorCallback() {
			@Override
			public void animatorAnimateView(View animationView, List<PropertyValuesHolder> holders) {
				// 투명도 설정.
				if (!isHide) {
					holders.add(GlobalAnimator.getAlphaHolder(1.0f));
				}
				else {
					holders.add(GlobalAnimator.getAlphaHolder(0.0f));
				}
			}
		});
	}
	
	/**
	 * 임시로 숨겨진 앨범리스트 텍스트 뷰 위치 설정.
	 * @param isHide 보이기/감추기.
	 */
	public void hideAlbumListTextViewWithoutAnimate(boolean isHide) {
		// Writes translation rather than x. With isHide true the title moves back to translation 0
		// at alpha 0; with false it is centred at alpha 1.
		Point targetPos = albumTextViewWithHide(isHide);
		
		conditionBarAlbumTextView.setTranslationX(targetPos.x);
		conditionBarAlbumTextView.setTranslationY(targetPos.y);
		
		if (!isHide) {
			conditionBarAlbumTextView.setAlpha(1.0f);
		}
		else {
			conditionBarAlbumTextView.setAlpha(0.0f);
		}
	}
	
	/**
	 * 임시로 숨겨진 앨범리스트 텍스트 뷰 위치 설정.
	 * @param isHide 보이기/감추기 여부.
	 * @return 설정 값.
	 */
	public AnimatorSet showHideAlbumListTextViewWithAnimate(final boolean isHide) {
		// Position and alpha are built as two animators on the same view and played together, so
		// both finish at the same time.
		Animator xyAnimatorSet = GlobalAnimator.animateView(conditionBarAlbumTextView, 0.3f, new AnimatorCallback() {
			@Override
			public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
				Point targetPos = albumTextViewWithHide(isHide);
				List<PropertyValuesHolder> translations = GlobalAnimator.getTranslationXYHolder(targetPos.x, targetPos.y);
				holders.add(translations.get(0));
				holders.add(translations.get(1));
			}
		});
		
		Animator alphaAnimatorSet = GlobalAnimator.animateView(conditionBarAlbumTextView, 0.3f, new AnimatorCallback() {
			@Override
			public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
				if (!isHide) {
					holders.add(GlobalAnimator.getAlphaHolder(1.0f));
				}
				else {
					holders.add(GlobalAnimator.getAlphaHolder(0.0f));
				}
			}
		});
		
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(xyAnimatorSet, alphaAnimatorSet);
		
		return animatorSet;
	}
	
	/**
	 * 임시로 숨겨진 사진리스트 텍스트 뷰 위치 설정.
	 * @param isHide 보이기/감추기 여부.
	 */
	public void hidePhotoListTextViewWithoutAnimate(boolean isHide) {
		Point targetPos = photoTextViewWithHide(isHide);
		
		conditionBarPhotoTextView.setTranslationX(targetPos.x);
		conditionBarPhotoTextView.setTranslationY(targetPos.y);
		
		if (!isHide) {
			conditionBarPhotoTextView.setAlpha(1.0f);
		}
		else {
			conditionBarPhotoTextView.setAlpha(0.0f);
		}
	}
	
	/**
	 * 임시로 숨겨진 사진리스트 텍스트 뷰 위치 설정.
	 * @param isHide 보이기/감추기 여부.
	 */
	public AnimatorSet showHidePhotoListTextViewWithAnimate(final boolean isHide) {
		Animator xyAnimatorSet = GlobalAnimator.animateView(conditionBarPhotoTextView, 0.3f, new AnimatorCallback() {
			@Override
			public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
				Point targetPos = photoTextViewWithHide(isHide);
				List<PropertyValuesHolder> translations = GlobalAnimator.getTranslationXYHolder(targetPos.x, targetPos.y);
				holders.add(translations.get(0));
				holders.add(translations.get(1));
			}
		});
		
		Animator alphaAnimatorSet = GlobalAnimator.animateView(conditionBarPhotoTextView, 0.3f, new AnimatorCallback() {
			@Override
			public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
				if (!isHide) {
					holders.add(GlobalAnimator.getAlphaHolder(1.0f));
				}
				else {
					holders.add(GlobalAnimator.getAlphaHolder(0.0f));
				}
			}
		});
		
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(xyAnimatorSet, alphaAnimatorSet);
		
		return animatorSet;
	}
	
	/**
	 * 임시로 숨겨진 앨범 리스트 설정.
	 * @param view 설정 대상 뷰.
	 * @param isHide 보이기/감추기.
	 */
	public void hideAlbumViewWithoutAnimate(View view, boolean isHide) {
		// Applies the album list's hidden or shown offset to whatever view is passed, not
		// necessarily albumListView.
		Point targetPos = albumViewWithHide(isHide);
		view.setTranslationX(targetPos.x);
		view.setTranslationY(targetPos.y);
	}
	
	/**
	 * 임시로 숨겨진 앨범 리스트 설정.
	 * @param isHide 보이기/감추기.
	 */
	public Animator showHideAlbumViewWithAnimate(final boolean isHide) {
		Animator animator = GlobalAnimator.animateView(albumListView, 0.3f, new AnimatorCallback() {
			@Override
			public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
				Point targetPos = albumViewWithHide(isHide);
				List<PropertyValuesHolder> translations = GlobalAnimator.getTranslationXYHolder(targetPos.x, targetPos.y);
				holders.add(translations.get(0));
				holders.add(translations.get(1));
			}
		});
		return animator;
	}
	
	/**
	 * 임시로 숨겨진 사진 리스트 설정.
	 * @param view 설정 대상 뷰.
	 * @param isHide 보이기/감추기.
	 */
	public void hidePhotoViewWithoutAnimate(View view, boolean isHide) {
		// The null check covers the period before createPhotoListWithAnimate, when photoListView
		// is still null.
		if (view != null) {
			Point targetPos = photoViewWithHide(isHide);
			view.setTranslationX(targetPos.x);
			view.setTranslationY(targetPos.y);
		}
	}
	
	/**
	 * 임시로 숨겨진 사진 리스트 설정.
	 * @param isHide 보이기/감추기.
	 */
	public Animator showHidePhotoViewWithAnimate(final boolean isHide, final Runnable complete) {
		Animator animator = GlobalAnimator.animateView(photoListView, 0.3f, new AnimatorCallback() {
			@Override
			public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
				Point targetPos = photoViewWithHide(isHide);
				List<PropertyValuesHolder> translations = GlobalAnimator.getTranslationXYHolder(targetPos.x, targetPos.y);
				holders.add(translations.get(0));
				holders.add(translations.get(1));
			}
			
		});
		
		// complete runs from onAnimationEnd. Android also delivers onAnimationEnd after cancel, so
		// the runnable runs on cancellation too.
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (complete != null)
					complete.run();
			};
		});
		
		return animator;
	}
	
	/**
	 * 임시로 숨겨진 루트 레이아웃 설정.
	 * @param isHide 보이기/감추기.
	 */
	public Animator showHideRootLayoutWithAnimate(final boolean isHide) {
		// Hiding slides the whole root down by the long screen length, which takes it completely
		// off the bottom.
		Animator animator = GlobalAnimator.animateView(rootLayout, 0.3f, new AnimatorCallback() {
			@Override
			public void animatorAnimateView(View view, List<PropertyValuesHolder> holders) {
				Point targetPos = rootLayoutWithHide(isHide);
				List<PropertyValuesHolder> translations = GlobalAnimator.getTranslationXYHolder(targetPos.x, targetPos.y);
				holders.add(translations.get(0));
				holders.add(translations.get(1));
			}
		});
		
		return animator;
	}
	
	/**
	 * 설정 값만큼 배너 광고 보이기/숨기기.
	 * @param isAdRemoved
	 */
	public Point adMobLayoutWithHide(boolean isAdRemoved) {
		// y is the same in both cases: the long length minus the ad height, for example 1920 - 150
		// = 1770. A removed ad only shifts right by the short length.
		final int x, y;
		
		if (!isAdRemoved) {
			x = 0;
			y = GlobalDevice.getContentSize().getLongLength() - getAdHeight();
		} else {
			x = GlobalDevice.getContentSize().getShortLength();
			y = GlobalDevice.getContentSize().getLongLength() - getAdHeight();
		}
		
		return new Point(x, y);
	}
	
	/**
	 * 설정 값만큼 숨겨진 앨범 텍스트 포시션을 반환.
	 * @param isHide 보이기/감추기.
	 * @return 설정 값.
	 */
	public Point albumTextViewWithHide(boolean isHide) {
		// measure(0, 0) passes UNSPECIFIED specs, so the measured width is the full single-line
		// text width. For example, short length 1080 and text width 200 give x = 440.
		conditionBarAlbumTextView.measure(0, 0);
		
		int x, y;
		
		if (!isHide) {
			x = (GlobalDevice.getContentSize().getShortLength() - conditionBarAlbumTextView.getMeasuredWidth()) / 2;
			y = 0;
		}
		else {
			x = 0;
			y = 0;
		}
		
		return new Point(x, y);
	}
	
	/**
	 * 설정 값만큼 숨겨진 사진 텍스트 포시션을 반환.
	 * @param isHide 보이기/감추기.
	 * @return 설정 값.
	 */
	public Point photoTextViewWithHide(boolean isHide) {
		conditionBarPhotoTextView.measure(0, 0);
		
		int x, y;
		
		if (!isHide) {
			x = (GlobalDevice.getContentSize().getShortLength() - conditionBarPhotoTextView.getMeasuredWidth()) / 2;
			y = 0;
		}
		else {
			// Hidden means one full short length to the right, which matches the photo list's
			// hidden position so both move off together.
			x = GlobalDevice.getContentSize().getShortLength();
			y = 0;
		}
		
		return new Point(x, y);
	}
	
	/**
	 * 설정 값만큼 숨겨진 앨범 리스트뷰 포시션을 반환.
	 * @param isHide 보이기/감추기.
	 * @return 설정 값.
	 */
	public Point albumViewWithHide(boolean isHide) {
		int y;
		int x;
		
		if (!isHide) {
			x = 0;
			y = 0;
		}
		else {
			// Hidden shifts the album list 50 dip to the left rather than fully off screen; for
			// example, density 3.0 gives -150. The cast truncates fractional pixels.
			x = (int) convertPxToDip(-50);
			y = 0;
		}
		
		return new Point(x, y);
	}
	
	/**
	 * 설정 값만큼 숨겨진 사진 리스트뷰 포시션을 반환.
	 * @param isHide 보이기/감추기.
	 * @return 설정 값.
	 */
	public Point photoViewWithHide(boolean isHide) {
		int x, y;
		
		if (!isHide) {
			x = 0;
			y = 0;
		}
		else {
			x = GlobalDevice.getContentSize().getShortLength();
			y = 0;
		}
		
		return new Point(x, y);
	}
	
	/**
	 * 설정 값만큼 숨겨진 루트 레이아웃뷰 포시션을 반환.
	 * @param isHide 보이기/감추기.
	 * @return 설정 값.
	 */
	public Point rootLayoutWithHide(boolean isHide) {
		int x, y;
		
		if (!isHide) {
			x = 0;
			y = 0;
		}
		else {
			x = 0;
			y = GlobalDevice.getContentSize().getLongLength();
		}
		
		return new Point(x, y);
	}
	
	/**
	 * 터치 방지 뷰 보이기/숨기기.
	 * @param isHide 보이기/감추기.
	 */
	public void hideNonTouchView(boolean isHide) {
		// false shows the overlay, and true hides it with INVISIBLE, which keeps its layout.
		if (!isHide) {
			nonTouchView.setVisibility(View.VISIBLE);
		}
		else {
			nonTouchView.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * 고속스크롤뷰 제거/숨기기.
	 * @param isHide
	 */
	public void hideFastScrollView(boolean isHide) {
		// True detaches the view and drops the reference, so later calls do nothing. False keeps
		// it attached and shows it.
		if (isHide) {
			if (fastScrollView != null) {
				childLayout.removeView(fastScrollView);
				fastScrollView = null;
			}
		}
		else if (fastScrollView != null) {
			fastScrollView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 광고 높이 구하기.
	 * @return
	 */
	public int getAdHeight() {
		return GlobalResource.getPxInt(adHeightDip);
	}
	
	public ListMode getListMode() {
		return listMode;
	}
	
	public void setListMode(ListMode listMode) {
		this.listMode = listMode;
	}
	
	public SortMode getSortMode() {
		return GalleryViewManager.sortMode;
	}
	
	public void setFirstPosition(int firstPosition) {
		this.firstPosition = firstPosition;
	}
	
	public int getFirstPosition() {
		return this.firstPosition;
	}

	/**
	 * Returns "title (count)", shortening the title with "..." when the text is wider than the
	 * room left between mirrored back-button areas. That room is the root's measured width minus
	 * twice the back label's right edge, minus 16 dip.
	 */
	public String getConditionBarPhotoString(String albumTitle, String photoCountString) {
		String photoString = albumTitle + " (" + photoCountString + ")";
		String string = photoString;
		
		TextPaint paint = conditionBarPhotoTextView.getPaint();
		Rect rect = new Rect();
		paint.getTextBounds(string, 0, string.length(), rect);
		
		Rect rr = PositionUtil.getRectInWindow(backButton.getTextView());
		
		// For example, with rr.right = 200 and 16 dip = 48, hideWidth is 448, so a root 1080 wide
		// leaves w = 632.
		int hideWidth = (rr.right * 2) + GlobalResource.getPxInt(16);
		
		int width = rect.width();
		int w = rootLayout.getMeasuredWidth() - hideWidth;
		
		// 표시 가능한 폭보다 넓으면 앨범 제목을 줄인다.
		if (width > w) {
			// Grows the title prefix one character at a time and remembers the last candidate that
			// fit. When a candidate reaches w, the loop returns the previous one. If even the
			// one-character candidate is too wide, the loop returns the full untrimmed string.
			// Before layout the measured width is 0 and w is negative, which also returns the full
			// string.
			for (int i=0;i < albumTitle.length();i++) {
				String str = albumTitle.substring(0, i+1);
				photoString = str + "... (";
				photoString += photoCountString;
				photoString += ")";
				
				paint.getTextBounds(photoString, 0, photoString.length(), rect);
				
				if (rect.width() >= w) {
					photoString = string;
					break;
				}
				
				string = photoString;
			}
		}
		
		return photoString;
	}
	
	/**
	 * Because the mode is static, this changes the column count for every manager, but only this
	 * manager's button icon is updated: BIG gets gallery_2view_off and SMALL gets
	 * gallery_3view_off.
	 */
	public void setSortMode(SortMode sortMode) {
		GalleryViewManager.sortMode = sortMode;
		
		if (sortMode.equals(SortMode.BIG)) {
			getSortButton().setImageResource(GlobalResource.getId("drawable", "gallery_2view_off"));
		} else {
			getSortButton().setImageResource(GlobalResource.getId("drawable", "gallery_3view_off"));
		}
	}
	
	/**
	 * Applies the same icon mapping from the current static mode, which lets a button catch up
	 * after sortMode was changed through asMode or by another manager.
	 */
	public void setSortButtonImage() {
		if (getSortMode().equals(SortMode.BIG)) {
			sortButton.setImageResource(GlobalResource.getId("drawable", "gallery_2view_off"));
		} else {
			sortButton.setImageResource(GlobalResource.getId("drawable", "gallery_3view_off"));
		}
	}
	
	/**
	 * 전달된 정렬모드에서 사진 리스트 아이템의 가로길이를 반환.
	 * @param numOfAlbumImage 앨범 리스트 아이템당 표시될 정보 갯수.
	 * @return
	 */
	public int getPhotoListItemWidth(int numOfAlbumImage) {
		// Spacing is counted once more than the number of columns, so the outer edges get a gap
		// too. For example, short length 1080, spacing 4 and 3 columns give (1080 - 16) / 3 = 354.
		// Zero columns throws ArithmeticException.
		return ((GlobalDevice.getContentSize().getShortLength() - photoListItemSpacing * (numOfAlbumImage + 1)) / numOfAlbumImage);
	}
	
	/**
	 * 사진 리스트 아이템 간의 간격을 반환.
	 * @return
	 */
	public int getPhotoListItemVerticalSpacing() {
		return photoListItemSpacing;
	}
	
	/**
	 * 전달된 정렬모드에서 사진 리스트 아이템의 나머지 길이를 반환.
	 * @param numOfAlbumImage 앨범 리스트 아이템당 표시될 정보 갯수.
	 * @return
	 */
	public int getExtraRange(int numOfAlbumImage) {
		// Returns the pixels lost to integer division in getPhotoListItemWidth: with the same
		// numbers, 1080 - 354 * 3 - 16 = 2.
		return GlobalDevice.getContentSize().getShortLength() - getPhotoListItemWidth(numOfAlbumImage) * numOfAlbumImage - photoListItemSpacing * (numOfAlbumImage + 1);
	}
	
	public void setExtraRange(int numOfAlbumImage) {
	}
	
	/**
	 * 화면에 표시되는 사진 리스트 아이템 갯수를 반환.
	 * @return
	 */
	public int getDisplayItemCount() {
		// Columns times the rows that fit along the long side, with each row taking one item width
		// plus one spacing. For example, a long length of 1920 with 358 per row gives 5 rows, so 3
		// * 5 = 15. getManager() must be non-null here.
		return getManager().getSortMode().asInt() * (GlobalDevice.getContentSize().getLongLength() / (getPhotoListItemWidth(getManager().getSortMode().asInt()) + photoListItemSpacing));
	}

}
