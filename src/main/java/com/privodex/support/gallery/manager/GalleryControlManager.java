/*
 * Connects the gallery's buttons, album list and photo list to handlers, and switches the screen
 * between album mode and photo mode. The private constructor registers listener inner classes on
 * views that GalleryViewManager already holds, so those views must exist before newManger is
 * called, and getManager returns null until it is. Choosing an album creates the photo list and
 * fast-scroll view on first use and starts loading it. When the list reports onLoaded,
 * onPhotoListLoaded animates it in; Back animates the reverse, and the two Immediately methods set
 * either layout without animation. Photo picks and cancel presses go to listeners that the caller
 * sets.
 */
package com.privodex.support.gallery.manager;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import com.privodex.GlobalPreferences;
import com.privodex.support.gallery.GalleryActivity;
import com.privodex.support.gallery.manager.GalleryViewManager.ListMode;
import com.privodex.support.gallery.manager.GalleryViewManager.SortMode;
import com.privodex.support.gallery.model.GalleryPictureInfo;
import com.privodex.support.gallery.model.GalleryPictureInfoList;
import com.privodex.support.gallery.ui.GalleryAlbumListView;
import com.privodex.support.gallery.ui.GalleryPhotoListItemLayout;
import com.privodex.support.gallery.ui.GalleryPhotoListView;

public class GalleryControlManager {

	
	
	/**
	 * Replaced on each newManger call, so listeners set on an earlier instance are not carried
	 * over.
	 */
	private static GalleryControlManager sharedInstance;
	
	public static GalleryControlManager getManager() {
		return sharedInstance;
	}
	public static void newManger() {
		sharedInstance = new GalleryControlManager();
	}
		
	private static final String TAG = "GalleryControlManager"; 
	
	/**
	 * Album position reused by showPhotoListViewImmediately to relabel and reload the same album.
	 */
	private int 		selectedPhotoListPosition;
	
	private OnCancelClickListener 		cancelClickListener;
	private OnPhotoPickUpListener 		photoPickUpListener;
	
	
	
	
	
	/**
	 * The photo list listener is not attached here, because the photo list view is created lazily
	 * in onAlbumListItemClick.
	 */
	private GalleryControlManager() {
		
		GalleryViewManager.getManager().getAlbumListView().setOnAlbumListListener( new AlbumListListener() );

		GalleryViewManager.getManager().getCancelButton().setOnClickListener( new CancelClickListener() );
		GalleryViewManager.getManager().getBackButton().setOnClickListener( new BackClickListener() );
		GalleryViewManager.getManager().getSortButton().setOnClickListener( new SortClickListener() );

		GalleryViewManager.getManager().getConditionBarPhotoTextView().setOnClickListener(new PhotoTextClickListener());
		
		
		
	}
	
	
	
	
	
	
	/**
	 * Unlike the click handlers, there is no null check here, so call this only after the photo
	 * list has been created.
	 */
	public int getSelectedPhotoListOffset() {
		return GalleryViewManager.getManager().getPhotoListView().scrollPhotoListOffsetY;
	}
	
	public int getSelectedPhotoListPosition() {
		return selectedPhotoListPosition;
	}
	
	public void onAlbumListAdClick() {
		
	}
	
	/**
	 * The position is loaded for every launch, but it is remembered only for the five request
	 * codes listed; for any other code selectedPhotoListPosition keeps its earlier value.
	 */
	public void onAlbumListItemClick( View aView , int aPosition ) {
		

		
		
		int colActivityRequestCode = GalleryActivity.getLatestRequestCode();
		if(
				colActivityRequestCode == GalleryActivity.defaultRequestCode("REQ_HOME_GALLERY_INTENT") ||
				colActivityRequestCode == GalleryActivity.defaultRequestCode("REQ_SOCIAL_GALLERY_INTENT") ||
				colActivityRequestCode == GalleryActivity.defaultRequestCode("REQ_STICKER_CLIPPING_INTENT") ||
				colActivityRequestCode == GalleryActivity.defaultRequestCode("REQ_CLIPPING_GALLERY_INTENT") ||
				colActivityRequestCode == GalleryActivity.defaultRequestCode("REQ_PHOTO_BG_GALLERY_INTENT")
		) {
			selectedPhotoListPosition = aPosition;
		}
		
		
		
		// Paired with hideNonTouchView(true) in the completion runnable of onPhotoListLoaded,
		// which ends the transition.
		GalleryViewManager.getManager().hideNonTouchView( false );
		
		setPhotoListTextView( aPosition );
		
		// The photo list is created once and reused, so its listener is attached only at creation
		// and never registered twice.
		if ( GalleryViewManager.getManager().getPhotoListView() == null ) {
			
			GalleryViewManager.getManager().createPhotoListWithAnimate( GalleryViewManager.getManager().getRootLayout().getContext() );
			GalleryViewManager.getManager().getPhotoListView().setOnPhotoListListener( new PhotoListListener() );
		}
		
		if ( GalleryViewManager.getManager().getFastScrollView() == null ) {
			GalleryViewManager.getManager().createFastScrollView( GalleryViewManager.getManager().getRootLayout().getContext() );
		}
		
		// No animation starts here; the slide-in runs from onPhotoListLoaded once the list calls
		// onLoaded on PhotoListListener.
		GalleryViewManager.getManager().getPhotoListView().loadPhotoList( aPosition );
		
		
	}
	
	public void onBackButtonClick() {
		
		// Back has nothing to undo until an album has been opened and the photo list exists.
		if ( GalleryViewManager.getManager().getPhotoListView() == null ) return;
		
		GalleryViewManager.getManager().hideNonTouchView( false );
		
		AnimatorSet colAnimatorSet = new AnimatorSet();
		
		GalleryViewManager.getManager().hideFastScrollView( true );
		
		
		// Mode changes to ALBUM and the photo list, back and sort buttons become INVISIBLE only
		// when the photo animation ends, so they stay drawn while sliding out.
		Animator colPhotoViewAnimator = GalleryViewManager.getManager().showHidePhotoViewWithAnimate( true, new Runnable() {
			public void run() {
				GalleryViewManager.getManager().getPhotoListView().performHideCompleted();
				
				GalleryViewManager.getManager().setListMode( ListMode.ALBUM );
				
				GalleryViewManager.getManager().getPhotoListView().setVisibility( View.INVISIBLE );
				
				GalleryViewManager.getManager().getBackButton().setVisibility( View.INVISIBLE );
				GalleryViewManager.getManager().getSortButton().setVisibility( View.INVISIBLE );
				
				GalleryViewManager.getManager().hideNonTouchView( true );
			}
		});
		
		// The flags mirror onPhotoListLoaded: here cancel, album text and album view get false,
		// and back, sort and photo text get true; there each is reversed.
		colAnimatorSet.playTogether(
			colPhotoViewAnimator,
			
			GalleryViewManager.getManager().showHideButtonViewWithAnimate(  GalleryViewManager.getManager().getCancelButton(), false ),
			
			GalleryViewManager.getManager().showHideButtonViewWithAnimate(  GalleryViewManager.getManager().getBackButton(), true ),
			GalleryViewManager.getManager().showHideButtonViewWithAnimate(  GalleryViewManager.getManager().getSortButton(), true ),
			
			GalleryViewManager.getManager().showHideAlbumListTextViewWithAnimate( false ),
			GalleryViewManager.getManager().showHidePhotoListTextViewWithAnimate( true ),
			
			GalleryViewManager.getManager().showHideAlbumViewWithAnimate( false )
		);
	}
	
	public void onCancelButtonClick() {
		// Does nothing when no listener has been set.
		if ( cancelClickListener != null ) cancelClickListener.onCancelClickEvent();
	}
	
	public void onPhotoListAdClick() {
	}
	
	/**
	 * Looks up the picture at this position in the shared GalleryPictureInfoList and passes its
	 * orientation as the rotation angle. A view that is not a GalleryPhotoListItemLayout produces
	 * no event.
	 */
	public void onPhotoListItemClick( View aView , int aPosition ) {
		
		GalleryPictureInfo info = GalleryPictureInfoList.getInstance().getPictureInfo( aPosition );
		int colRotateAngle = info.getOrientation();
		
		if ( aView instanceof GalleryPhotoListItemLayout )  {
			
			GalleryPhotoListItemLayout l = (GalleryPhotoListItemLayout)aView;
			
			if ( photoPickUpListener != null ) photoPickUpListener.onPhotoTouchEvent( l.getPictureImageView() , info , colRotateAngle );
		}
		
	}

	
	/**
	 * The photo list, buttons and label are made VISIBLE first so the animators have something to
	 * bring in; the mode becomes PHOTO only in the completion runnable.
	 */
	public void onPhotoListLoaded() {
		
		GalleryViewManager.getManager().getPhotoListView().setVisibility( View.VISIBLE );
		
		GalleryViewManager.getManager().getBackButton().setVisibility( View.VISIBLE );
		GalleryViewManager.getManager().getSortButton().setVisibility( View.VISIBLE );

		
		GalleryViewManager.getManager().getConditionBarPhotoTextView().setVisibility( View.VISIBLE );
		
		AnimatorSet colAnimatorSet = new AnimatorSet();
		
		Animator colPhotoViewAnimator = GalleryViewManager.getManager().showHidePhotoViewWithAnimate( false, new Runnable() {
			public void run() {
				GalleryViewManager.getManager().getPhotoListView().performShowCompleted();
				
				GalleryViewManager.getManager().setListMode( ListMode.PHOTO );
				
				GalleryViewManager.getManager().hideNonTouchView( true );
			}
		});
		
		colAnimatorSet.playTogether(
			colPhotoViewAnimator,
			
			GalleryViewManager.getManager().showHideButtonViewWithAnimate(  GalleryViewManager.getManager().getCancelButton(), true ),
			
			GalleryViewManager.getManager().showHideButtonViewWithAnimate(  GalleryViewManager.getManager().getBackButton(), false ),
			GalleryViewManager.getManager().showHideButtonViewWithAnimate(  GalleryViewManager.getManager().getSortButton(), false ),
			
			GalleryViewManager.getManager().showHideAlbumListTextViewWithAnimate( true ), 
			GalleryViewManager.getManager().showHideAlbumViewWithAnimate( true ),
			
			GalleryViewManager.getManager().showHidePhotoListTextViewWithAnimate( false )
		);
		
	}
	
	public void onPhotoTextClick() {
		
		if ( GalleryViewManager.getManager().getPhotoListView() == null ) return;
		
		// Tapping the photo label scrolls the list back to its top, and is ignored before the
		// photo list exists.
		GalleryViewManager.getManager().getPhotoListView().smoothScrollToTop();
	}
	
	/**
	 * Toggles the sort mode: BIG becomes SMALL, and any other mode becomes BIG. For example, with
	 * BIG and a successful refresh, SMALL is set and SMALL.asInt() is stored under PreferenceKey.
	 * If refreshPhotoSortMode returns false, the earlier mode from tmpMode is put back and nothing
	 * is stored.
	 */
	public void onSortButtonClick() {
		
		if ( GalleryViewManager.getManager().getPhotoListView() == null ) return;
		
		
		SortMode tmpMode = GalleryViewManager.getManager().getSortMode();
		
		SortMode tmpChangeMode;
		
		if ( GalleryViewManager.getManager().getSortMode().equals( SortMode.BIG ) ) {
			tmpChangeMode = SortMode.SMALL;
		}
		else {
			tmpChangeMode = SortMode.BIG;
		}
		
		GalleryViewManager.getManager().setSortMode( tmpChangeMode );
		
		boolean result = GalleryViewManager.getManager().getPhotoListView().refreshPhotoSortMode();
		
		if ( result ) {
			
			SharedPreferences.Editor colEditor = GlobalPreferences.getSharedPreferences( GalleryViewManager.getManager().getRootLayout().getContext() ).edit();
			colEditor.putInt( GalleryViewManager.getManager().PreferenceKey, GalleryViewManager.getManager().getSortMode().asInt() );
			// commit writes synchronously, so the saved mode is on disk before the handler
			// returns.
			colEditor.commit();
		}
		else {
			// Refresh failed; restore the previous sort mode
			GalleryViewManager.getManager().setSortMode( tmpMode );
		}
		
	}
	
	public void setCancelClickListener( OnCancelClickListener aCancelClickListener ) {
		cancelClickListener = aCancelClickListener;
	}
	
	/**
	 * The label joins the upper-cased bucket key and bucket image size at this position in
	 * GalleryPictureInfoList, formatted by getConditionBarPhotoString.
	 */
	public void setPhotoListTextView( int aPosition ) {
		
		GalleryPictureInfoList colPictureInfoList = GalleryPictureInfoList.getInstance();
		
		GalleryViewManager.getManager().getConditionBarPhotoTextView()
				.setText( GalleryViewManager.getManager().getConditionBarPhotoString( colPictureInfoList.getBucketKey( aPosition ).toUpperCase(), colPictureInfoList.getBucketImageSize( aPosition ).toUpperCase() ) );
   }
	
	public void setPhotoPickUpListener( OnPhotoPickUpListener aPhotoPickUpListener ) {
		photoPickUpListener = aPhotoPickUpListener;
	}
	
	public void setSelectedPhotoListOffset( int aOffset ) {
		// Like the getter, this needs the photo list to exist; the value is read back when
		// showPhotoListViewImmediately loads at the saved offset.
		GalleryViewManager.getManager().getPhotoListView().scrollPhotoListOffsetY = aOffset;
	}
	
	public void setSelectedPhotoListPosition( int aPosition ) {
		selectedPhotoListPosition = aPosition;
	}
	
	/**
	 * Sets album mode without animation. The photo list is passed to hidePhotoViewWithoutAnimate
	 * even when it has not been created yet, and the album list is scrolled back to its top.
	 */
	public void showAlbumListViewImmediately() {
		
		
		GalleryViewManager.getManager().hideNonTouchView( true );
		
		GalleryViewManager.getManager().hideFastScrollView( true );
		
		GalleryViewManager.getManager().hideAlbumViewWithoutAnimate( GalleryViewManager.getManager().getAlbumListView(), false );
		GalleryViewManager.getManager().hidePhotoViewWithoutAnimate( GalleryViewManager.getManager().getPhotoListView(), true );
		
		GalleryViewManager.getManager().showButtonViewWithoutAnimate( GalleryViewManager.getManager().getCancelButton(), true );
		
		GalleryViewManager.getManager().showButtonViewWithoutAnimate( GalleryViewManager.getManager().getBackButton(), false );
		// Visibility is set to INVISIBLE explicitly after the non-animated hide, matching the end
		// state of onBackButtonClick.
		GalleryViewManager.getManager().getBackButton().setVisibility( View.INVISIBLE );
		
		GalleryViewManager.getManager().showButtonViewWithoutAnimate( GalleryViewManager.getManager().getSortButton(), false );
		GalleryViewManager.getManager().getSortButton().setVisibility( View.INVISIBLE );
		
		
		GalleryViewManager.getManager().hideAlbumListTextViewWithoutAnimate( false );
		GalleryViewManager.getManager().hidePhotoListTextViewWithoutAnimate( true );
		
		GalleryViewManager.getManager().getAlbumListView().getScrollView().scrollTo( 0, 0 );
		
		GalleryViewManager.getManager().setListMode( ListMode.ALBUM );
	}
	
	/**
	 * Rebuilds photo mode for selectedPhotoListPosition without animation, then reloads that album
	 * at the offset kept in scrollPhotoListOffsetY.
	 */
	public void showPhotoListViewImmediately() {
		
		if ( GalleryViewManager.getManager().getPhotoListView() == null ) return;
		
		
		GalleryViewManager.getManager().hideNonTouchView( true );
		
		GalleryViewManager.getManager().hideFastScrollView( true );
		
		setPhotoListTextView( selectedPhotoListPosition );
		
		GalleryViewManager.getManager().hideAlbumViewWithoutAnimate( GalleryViewManager.getManager().getAlbumListView(), true );
		GalleryViewManager.getManager().hidePhotoViewWithoutAnimate( GalleryViewManager.getManager().getPhotoListView(), false );
		
		GalleryViewManager.getManager().showButtonViewWithoutAnimate( GalleryViewManager.getManager().getCancelButton(), false );
		
		GalleryViewManager.getManager().showButtonViewWithoutAnimate( GalleryViewManager.getManager().getBackButton(), true );
		
		GalleryViewManager.getManager().getBackButton().setVisibility( View.VISIBLE );
		
		GalleryViewManager.getManager().showButtonViewWithoutAnimate( GalleryViewManager.getManager().getSortButton(), true );
		GalleryViewManager.getManager().getSortButton().setVisibility( View.VISIBLE );
		
		GalleryViewManager.getManager().hideAlbumListTextViewWithoutAnimate( true );
		GalleryViewManager.getManager().hidePhotoListTextViewWithoutAnimate( false );
		
		
		// The fast-scroll view may be missing when the photo list already exists, so it is created
		// here on demand, as in onAlbumListItemClick.
		if ( GalleryViewManager.getManager().getFastScrollView() == null ) {
			GalleryViewManager.getManager().createFastScrollView( GalleryViewManager.getManager().getRootLayout().getContext() );
		}
		GalleryViewManager.getManager().getPhotoListView().loadPhotoListAtSavedOffset( selectedPhotoListPosition );
		
		GalleryViewManager.getManager().setListMode( ListMode.PHOTO );
	}
	
	
	/**
	 * Each private listener class below only forwards its event to the public handler of the same
	 * name, so the handlers can also be called directly.
	 */
	private class AlbumListListener implements GalleryAlbumListView.OnAlbumListListener {
		
		@Override
		public void onAdClick() {
			onAlbumListAdClick();
		}

		@Override
		public void onItemClick(View view, int position) {
			onAlbumListItemClick(view, position);
		}
	}
	
	private class BackClickListener implements View.OnClickListener {
		public void onClick( View aView ) {
			onBackButtonClick();
		}
	}
	
	private class CancelClickListener implements View.OnClickListener {
		public void onClick( View aView ) {
			onCancelButtonClick();
		}
	}
	
	private class PhotoListListener implements GalleryPhotoListView.OnPhotoListListener {
		
		@Override
		public void onAdClick() {
			onPhotoListAdClick();
		}

		@Override
		public void onItemClick(View view, int position) {
			onPhotoListItemClick(view, position);
		}

		@Override
		public void onLoaded() {
			onPhotoListLoaded();
		}
	}
	
	private class PhotoTextClickListener implements View.OnClickListener {
		public void onClick( View aView ) {
			onPhotoTextClick();
		}
	}
	
	private class SortClickListener implements View.OnClickListener {
		public void onClick( View aView ) {
			onSortButtonClick();
		}
	}
	
	/**
	 * Set through setCancelClickListener; called with no arguments when cancel is pressed.
	 */
	public interface OnCancelClickListener {
		public void onCancelClickEvent();
	}
	/**
	 * Receives the tapped item's image view, its picture info, and the orientation from that info.
	 */
	public interface OnPhotoPickUpListener {
		public void onPhotoTouchEvent( ImageView aImageView , GalleryPictureInfo aPictureInfo , int aRotateAngle );
	}	
}
