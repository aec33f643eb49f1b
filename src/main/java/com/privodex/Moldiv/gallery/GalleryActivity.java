/*
 * Lets the user fill the cells of the current collage layout with photos from the device's
 * MediaStore, then hands control back to another screen. onCreate first loads every image into the
 * static GalleryUtils bucket and picture lists and builds GalleryUtils.cell_list from the chosen
 * layout and SlotManager. It then wires three views: a folder list (phone) or folder grid
 * (tablet), a photo grid for one folder, and a horizontal strip of cells. Tapping a folder shows
 * its photos, tapping a photo animates a copy into the selected cell and assigns it, and the
 * strip's delete icon clears a cell. Every handler returns early while the shared
 * Common.isAnimationWorking flag is set. Leaving always goes through finish(boolean), which picks
 * the next activity from intent extras.
 */
package com.privodex.Moldiv.gallery;

import android.animation.Animator;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.GlobalAnimator;
import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.collage.CollageActivity;
import com.privodex.Moldiv.collage.edit.EditActivity;
import com.privodex.Moldiv.gallery.sub.CellListUtils;
import com.privodex.Moldiv.gallery.sub.FolderGridAdapter;
import com.privodex.Moldiv.gallery.sub.FolderListAdapter;
import com.privodex.Moldiv.gallery.sub.FolderPictureAdapter;
import com.privodex.Moldiv.gallery.sub.GalleryUtils;
import com.privodex.Moldiv.gallery.sub.HorizontialPhotoListAdapter;
import com.privodex.Moldiv.gallery.sub.MemCache;
import com.privodex.Moldiv.gallery.sub.PictureInfo;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.LayoutThumbnailCreator;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.main.sub.HorizontalListView;
import com.privodex.Moldiv.others.Common;
import com.privodex.Moldiv.others.ImageManager;
import com.privodex.Moldiv.others.Util;
import com.privodex.lang.IdKeyPair;
import com.privodex.util.OSVersionException;
import com.privodex.util.PositionUtil;
import com.privodex.util.SystemStringSize;
import com.pelratec.control.app.ControlActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives delete-icon taps from the cell strip's adapter through setOnDeleteIconListener, which
 * onCreate registers with setDelegate(this).
 */
public class GalleryActivity extends ControlActivity implements HorizontialPhotoListAdapter.DeleteIconListener {
	
	@SuppressWarnings("unused")
	private static final String TAG = GalleryActivity.class.getSimpleName();	
	
    /**
     * Adapter of the photo grid; setFolderPosition refreshes it after GalleryUtils.selected_folder
     * changes, and cleanUpAdapter sets it to null.
     */
    private FolderPictureAdapter picture_adapter;
    /**
     * Layout type read in setCellInfo; it stays null if no layout was found, and only Stitch
     * changes the apply-button rules.
     */
    private Layout.LayoutType type;
    private ListView folder_listview;
    private GridView folder_gridview, photo_gridview;
    private TextView cell_count_msg, navi_folder_but, navi_folder_txt, navi_item_but_txt, navi_item_txt;
    private HorizontalListView cell_listview;
    private FolderListAdapter folder_listAdapter;
    private FolderGridAdapter folder_gridAdapter;
    private ImageView cell_apply_button;
    private HorizontialPhotoListAdapter horizontialPhotoListAdapter;
    private RelativeLayout gallery_full_layout, gallery_navi_folders, gallery_navi_items, navi_item_layout;
    
    /**
     * Set once a photo is added to or removed from a cell; when true, leaving through the back key
     * or the folder button asks for confirmation first.
     */
    private boolean isChangedState = false;
    
    /**
     * Set by finish(boolean) so that late apply clicks and item-page animations are ignored while
     * the screen is closing.
     */
    private boolean isFinished = false;
    
    //////////////////////////////////////////////////////////////////////////
    // Initialization
    //////////////////////////////////////////////////////////////////////////
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// On tablets the layout may rotate, and onConfigurationChanged recomputes the grid
    	// columns; phones are locked to portrait instead.
    	super.onCreate(savedInstanceState);

    	if ( GlobalFeature.getScreenType().isTablet() ) {
    		setContentView(R.layout.gallery_activity_tablet);
    	} else {
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    		setContentView(R.layout.gallery_activity);
    	}
    	
        // Keep Screen Open
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // Fills GalleryUtils.bucket_list and picture_list before any adapter is created or
        // attached below.
        getPictureList();
        
        photo_gridview = (GridView)findViewById(R.id.photo_gridview);
        picture_adapter = new FolderPictureAdapter(this);
        photo_gridview.setNumColumns(FolderPictureAdapter.COLUMN_COUNT);
        photo_gridview.setAdapter(picture_adapter);
        photo_gridview.setOnItemClickListener(picture_listener);
        
        gallery_navi_folders = (RelativeLayout)findViewById(R.id.gallery_navi_folders);
        gallery_navi_items = (RelativeLayout)findViewById(R.id.gallery_navi_items);
        
        navi_item_layout = (RelativeLayout)findViewById(R.id.navi_item_layout);

        navi_folder_but = (TextView)findViewById(R.id.navi_folder_but);
        navi_folder_txt = (TextView)findViewById(R.id.navi_folder_txt);
        navi_item_but_txt = (TextView)findViewById(R.id.navi_item_but_txt);
        navi_item_txt = (TextView)findViewById(R.id.navi_item_txt);
                        
        gallery_navi_items.setOnTouchListener(Util.none_listener);
        navi_folder_but.setOnTouchListener(navigationTouch_listener);
        navi_item_layout.setOnTouchListener(navigationTouch_listener);
        
        // Only phones adjust the photo grid's padding and the navigation button's text size after
        // layout, since both depend on measured sizes.
        if ( GlobalFeature.getScreenType().isPhone() ) {
	        // Once laid out, pad the grid below the navigation bar and shrink the button text if it is too wide.
	        navi_item_layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
			        
					// Removed at once so this measuring runs only on the first layout pass.
					navi_item_layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					
					// The grid's existing left padding is reused for left, right and bottom, and
					// the top is set to the navigation bar's height. With clipToPadding off, the
					// first row starts below the bar but rows can still scroll beneath it.
					int padding = photo_gridview.getPaddingLeft(); // leftだけ必要.
					photo_gridview.setClipToPadding(false);
					int padding_left = photo_gridview.getPaddingLeft();
					
					// Navi_height
					int padding_top = navi_item_layout.getHeight();
					
					// GridView를 설정한다.
					photo_gridview.setPadding(padding_left, padding_top, padding_left, padding);
					
					// 네비게이션 텍스트의 최대 길이를 지정한다.
			        Rect bound = new Rect();
				    // Measures the button label and scales its text down when it would extend past
				    // 120 scaled units from the window's left edge.
				    TextPaint paint = navi_item_but_txt.getPaint();
				    paint.getTextBounds((String) navi_item_but_txt.getText(), 0, navi_item_but_txt.getText().length(), bound);
				    
				    RectF txt_rectf = PositionUtil.getRectFInWindow(navi_item_but_txt);
				    float max_width = GlobalResource.getPx(120) - txt_rectf.left;
				    int w = bound.width();
				    
				    // Worked example: if max_width is 200 px and the text measures 250 px, size is
				    // 0.8, so the new text size is 80% of 16 scaled units.
				    if ( w > max_width ) {
				    	
				    	float size = max_width / w;

						navi_item_but_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, GlobalResource.getPxInt(16)*size);	
				    }
				}
			});
	    }
        
    	gallery_full_layout = (RelativeLayout)findViewById(R.id.gallery_full_layout);
    	
        if ( GlobalFeature.getScreenType().isTablet() ) {
	    	folder_gridview = (GridView)findViewById(R.id.folder_gridview);
	    	folder_gridAdapter = new FolderGridAdapter(this);
	    	folder_gridview.setNumColumns(FolderGridAdapter.COLUMN_COUNT);
	    	folder_gridview.setAdapter(folder_gridAdapter);
	        folder_gridview.setOnItemClickListener(folder_listener);
        } else {
	    	folder_listview = (ListView)findViewById(R.id.folder_listview);
	    	folder_listAdapter = new FolderListAdapter(this);
	    	folder_listview.setAdapter(folder_listAdapter);
	        folder_listview.setOnItemClickListener(folder_listener);

        }
        
        // The apply button commits the cell choices through apply_listener.
        cell_apply_button = (ImageView)findViewById(R.id.cell_apply_button);
        cell_apply_button.setOnClickListener(apply_listener);
                
        Bundle extra = getIntent().getExtras();
        
        // An extra value of -1 makes setCellInfo pick the first empty cell by itself for Stitch
        // and Collage layouts; when the extra is missing, cell 0 is selected.
        if ( getIntent().hasExtra("SelectedSlot") ) {
        	GalleryUtils.selected_cell = extra.getInt("SelectedSlot");
        } else {
        	GalleryUtils.selected_cell = 0;
        }
        
        // setCellInfo and the count message need a current layout. If anything here throws, the
        // user is sent to CollageActivity and this screen is finished.
        try {
            setCellInfo();

            cell_count_msg = (TextView)findViewById(R.id.cell_count_msg);
            // The text size of the count message is set only after its first layout pass, when its
            // measured size is known.
            cell_count_msg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					OSVersionException.removeOnGlobalLayoutListener(cell_count_msg, this);
					SystemStringSize.setGallerySelectedMsgSize(cell_count_msg, GalleryActivity.this);
				}
			});
            cell_count_msg.setText(setCellCountText());
            
        } catch (Exception e) {
	        Intent intent = new Intent(this, CollageActivity.class);
	        startActivity(intent);
        	finish();
        }
                
    	// The strip's adapter calls back into this activity when a cell's delete icon is tapped.
    	horizontialPhotoListAdapter = new HorizontialPhotoListAdapter(this);
    	horizontialPhotoListAdapter.setDelegate(this);
        cell_listview = (HorizontalListView)findViewById(R.id.cell_listview);
        cell_listview.setAlign(HorizontalListView.LIST_ALIGN.LEFT);
        cell_listview.setAdapter(horizontialPhotoListAdapter);
    	cell_listview.setOnItemClickListener(cell_listener);
    	
    	// The strip is asked to position itself two cells before the selected one, so the
    	// selection is not at the very edge. For example, selected_cell 5 gives move_position 3.
    	cell_listview.isMove = true;
    	int move_cell = GalleryUtils.selected_cell-2;
    	cell_listview.move_position = move_cell;
    	
        // The posted requestLayout runs after the first layout pass, so the strip lays out again
        // using the move values set above.
        cell_listview.post(new Runnable() {
			
			@Override
			public void run() {
				cell_listview.requestLayout();
				
			}
		});
        
        // Clears the shared flag, because every listener below returns early while it is true.
        Common.isAnimationWorking = false;
    }
        
    /**
     * Centers the item-page title horizontally by translating it. For example, a short side of
     * 1080 px and text 400 px wide give a translation of (1080-400)/2 = 340 px.
     */
    private void setConditionBarPhotoTextViewPosition(){
    	
    	Rect bound = new Rect();
	    TextPaint paint = navi_item_txt.getPaint();
	    
	    String txt = navi_item_txt.getText().toString();
	    
	    // Measures all but the last character of the title, and pos uses the shorter side of the
	    // content area rather than its current width.
	    paint.getTextBounds(txt, 0, navi_item_txt.getText().length()-1, bound);
	    int w = bound.width();

		int side_length=GlobalFeature.getContentSize().getShortLength();
		int pos = (side_length-w)/2;
		
		navi_item_txt.setTranslationX(pos);
    }
    
    /**
     * Builds the item-page title as "name (count)" and, when it is too wide, shortens the name to
     * a prefix followed by "...".
     */
    private String getConditionBarPhotoString(String txt1, String txt2){
    	
    	String result = txt1 + " (" + txt2 +")";
    	
    	Rect bound1 = new Rect();
	    TextPaint paint = navi_item_txt.getPaint();
	    paint.getTextBounds(result, 0, result.length()-1, bound1); // for計算
	    
	    int w = bound1.width();
		
		// The space available is the content width minus twice the distance from the left edge to
		// the right end of the back-button layout, minus 16 scaled units of margin, so the title
		// fits between mirrored margins on both sides.
		int space = (int) (GlobalFeature.getContentSize().width - ((navi_item_layout.getX() + navi_item_layout.getMeasuredWidth())*2) - GlobalResource.getPxInt(16));
				
		if ( w > space ) {
			
			// Grows the name one character at a time ("C... (12)", "CA... (12)" and so on) and
			// keeps the longest candidate still narrower than space; the loop stops at the first
			// candidate that reaches it.
			for ( int i = 0; i < txt1.length(); i++ ) {
				
				String temp = txt1.substring(0, i+1) + "... ";
				temp += "(" + txt2 + ")";
				
				paint.getTextBounds(temp, 0, temp.length()-1, bound1);
				
				if ( bound1.width() >= space ) {
					
					break;
					
				} else {
					
					result = temp;
				}
			}
		}
		
		return result;
    }
    
    //////////////////////////////////////////////////////////////////////////
    // Gallery Setup
    //////////////////////////////////////////////////////////////////////////
    
    private void getPictureList() {
        // Both shared lists are cleared first, so calling this again rebuilds them instead of
        // adding duplicate buckets.
        if ( ! GalleryUtils.bucket_list.isEmpty() ) GalleryUtils.bucket_list.clear();
        if ( ! GalleryUtils.picture_list.isEmpty() ) GalleryUtils.picture_list.clear();
        
        String[] projection = { MediaStore.Images.Media._ID,
                                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                                MediaStore.Images.Media.BUCKET_ID,
                                MediaStore.Images.Media.DATE_TAKEN,
                                MediaStore.Images.Media.DATA,
                                MediaStore.Images.Media.ORIENTATION};
        
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        
        // An empty selection with null arguments selects every external image, ordered
        // newest-added first; that order is kept inside each bucket's list.
        Cursor mediacursor = getContentResolver().query(uri, projection, "", null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        
        // bucketIdList records the buckets in first-seen order, and bucketDataList collects each
        // bucket's photos under its numeric id.
        List<IdKeyPair> bucketIdList = new ArrayList<IdKeyPair>();
        Map<Integer, ArrayList<PictureInfo>> bucketDataList = new HashMap<Integer, ArrayList<PictureInfo>>();
        
        if ( mediacursor != null ) 
        {
            if (mediacursor.moveToFirst()) 
            {
                int id_index = mediacursor.getColumnIndex(MediaStore.Images.Media._ID);
                int bucketname_index = mediacursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int bucketid_index = mediacursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                int datetaken_index = mediacursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
                int data_index = mediacursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int orientation_index = mediacursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
                
                do
                {
                    String sbucketname = mediacursor.getString(bucketname_index);
                    int ibucketid = mediacursor.getInt(bucketid_index);
                    String sdatetaken = mediacursor.getString(datetaken_index);
                    int id = mediacursor.getInt(id_index);
                    String data = mediacursor.getString(data_index);
                    int orientation = mediacursor.getInt(orientation_index);
                    
                    // A missing bucket name becomes "", so the string calls below never see null.
                    if ( sbucketname == null ) {
                    	sbucketname = "";
                    }
                    
                    // Only a bucket whose name matches the app name, ignoring case, is shown
                    // upper-cased; all other names keep their stored case.
                    String bucketname = sbucketname.toUpperCase();
                    if ( ! sbucketname.equalsIgnoreCase(GlobalFeature.getAppName()) ) {
                    	bucketname = sbucketname;
                    }
                    
                    ArrayList<PictureInfo> pictureitems = bucketDataList.get(ibucketid);
                    
                    // The first photo seen from a bucket creates both its id/name pair and its
                    // list; later photos from that bucket append to the same list.
                    if (pictureitems == null) 
                    {
                        pictureitems = new ArrayList<PictureInfo>();
                        bucketIdList.add(new IdKeyPair(ibucketid,bucketname));
                        bucketDataList.put(ibucketid,pictureitems);
                    } 
                    
                    pictureitems.add(new PictureInfo(bucketname, sdatetaken, id, data, orientation));
                }
                 while (mediacursor.moveToNext());
            }
            
            mediacursor.close();
        }
        
        List<IdKeyPair> rearrangeIdList = new ArrayList<IdKeyPair>();
        List<IdKeyPair> tempList = new ArrayList<IdKeyPair>();
        
        // Buckets named like the app are pulled out and placed first. All others follow in the
        // order that Collections.sort gives through IdKeyPair's own comparison.
        for (IdKeyPair idKey: bucketIdList) {
        	if (idKey.getKey().equalsIgnoreCase(GlobalFeature.getAppName())) {
        		tempList.add(idKey);
        	}
        }
        
        if (tempList.size() > 0) {
        	bucketIdList.removeAll(tempList);
        	for (IdKeyPair idKey: tempList) {
        		rearrangeIdList.add(idKey);
        	}
        }
        
    	Collections.sort(bucketIdList);
        for (IdKeyPair idKey: bucketIdList) {
            rearrangeIdList.add(idKey);
        }
        
        // picture_list is keyed by display name, so buckets with different ids but the same name
        // merge into one folder. The second bucket's photos are appended to the first bucket's
        // list, and the name is added to bucket_list only once.
        for (IdKeyPair idKeyPair: rearrangeIdList) {
        	ArrayList<PictureInfo> pictureInfos = GalleryUtils.picture_list.get(idKeyPair.getKey());
                        
            if (pictureInfos == null) {
                GalleryUtils.bucket_list.add(idKeyPair.getKey());
                GalleryUtils.picture_list.put(idKeyPair.getKey(), bucketDataList.get(idKeyPair.getId()));
                
            } else {
                pictureInfos.addAll(bucketDataList.get(idKeyPair.getId()));
            }
        }
    }
    
    /**
     * Rebuilds GalleryUtils.cell_list with one entry per slot of the layout being edited. The
     * cached layout number takes priority over the current layout, the same rule used in
     * setCellCountText.
     */
    private void setCellInfo() {
        int cachedLayoutNumber;
    	Layout currentLayout;
    	
        if ( ! GalleryUtils.cell_list.isEmpty() ) GalleryUtils.cell_list.clear();
    	cachedLayoutNumber = LayoutManager.sharedInstance().getCachedLayoutNumber();
    	
    	if ( cachedLayoutNumber != -1 ) {
    		currentLayout = LayoutManager.sharedInstance().layoutAt(cachedLayoutNumber);
    	} else {
    		currentLayout = LayoutManager.sharedInstance().getCurrentLayout();
    	}
        
        // With no layout, cell_list stays empty and type stays null.
        if ( currentLayout == null ) return;
        
        type = currentLayout.getType();
        
        int slots = currentLayout.getNumberOfSlots();
                
        for ( int i=0; i<slots; i++ ) {
        	
        	GalleryUtils.cell_list.add(i, new CellListUtils());
        	
        	// A non-zero image key means the slot already holds an image, so the cell takes that
        	// image's source info and keeps its key.
        	int imageKey = SlotManager.sharedInstance().getSlot(i).getImageKey();
        	
        	if ( imageKey != 0 ) {
        		PictureInfo pictureInfo = ImageManager.sharedInstance().getImage(imageKey).getSourceInfo();
        		
            	GalleryUtils.cell_list.get(i).setPictureInfo(pictureInfo);
            	GalleryUtils.cell_list.get(i).setImageKey(imageKey);
        	}
        	
        	// Thumb Nail을 필요로 하기 때문에..
        	LayoutThumbnailCreator.ThumbnailType type;
        	Bitmap normalBitmap, selectedBitmap;
        	
        	// Each cell gets two 120-unit thumbnails of the layout, one normal and one for the
        	// selected state, drawn for slot i.
        	type = LayoutThumbnailCreator.ThumbnailType.ALBUM_NORMAL;
        	normalBitmap = LayoutThumbnailCreator.createLayoutThumbnail(currentLayout, type, i, 120);
        	type = LayoutThumbnailCreator.ThumbnailType.ALBUM_SELECTED;
        	selectedBitmap = LayoutThumbnailCreator.createLayoutThumbnail(currentLayout, type, i, 120);
        	
        	GalleryUtils.cell_list.get(i).setCellBitmap(true, normalBitmap);
        	GalleryUtils.cell_list.get(i).setCellBitmap(false, selectedBitmap);
        }
        
        // The -1 value that onCreate can copy from the SelectedSlot extra means "choose for me".
        // It must be read before cells are removed below.
        boolean isFlagOn = (GalleryUtils.selected_cell == -1);
                
        // For Stitch and Collage, empty cells are dropped so the filled ones move to the front in
        // slot order, and the list is then padded back to nine cells.
        if(type == Layout.LayoutType.Stitch || type == Layout.LayoutType.Collage) {        	
        	ArrayList<CellListUtils> removeList = new ArrayList<CellListUtils>();
        	
        	for(CellListUtils cell : GalleryUtils.cell_list) {
        		if(!cell.hasPicturePath()) {
        			removeList.add(cell);
        		}
        	}
        	
        	GalleryUtils.cell_list.removeAll(removeList);
        	
        	if(isFlagOn) {
	        	// The first empty position becomes selected, capped at 8. For example, 3 filled
	        	// cells select index 3, and 9 or more filled cells select index 8.
	        	GalleryUtils.selected_cell = (GalleryUtils.cell_list.size() > 8) ? 8 : GalleryUtils.cell_list.size();
        	}
        	    		
        	// Padding creates cells and thumbnails for indices size through 8. When 9 or more
        	// cells already exist, nothing is added.
        	for(int i=GalleryUtils.cell_list.size(); i<9; i++) {
	        	GalleryUtils.cell_list.add(i, new CellListUtils());
	        	
	        	Bitmap normalBitmap, selectedBitmap;
	        	LayoutThumbnailCreator.ThumbnailType type;
	        	type = LayoutThumbnailCreator.ThumbnailType.ALBUM_NORMAL;
	        	normalBitmap = LayoutThumbnailCreator.createLayoutThumbnail(currentLayout, type, i, 120);
	        	type = LayoutThumbnailCreator.ThumbnailType.ALBUM_SELECTED;
	        	selectedBitmap = LayoutThumbnailCreator.createLayoutThumbnail(currentLayout, type, i, 120);
	        	GalleryUtils.cell_list.get(i).setCellBitmap(true, normalBitmap);
	        	GalleryUtils.cell_list.get(i).setCellBitmap(false, selectedBitmap);
        	}
        }
        
        setApplyButtonState();
    }
    
	/**
	 * Builds the "N selected (max M)" message. M is the slot count of the cached or current
	 * layout, and a count of 0 or 1 uses the singular format string.
	 */
	private String setCellCountText() {
        int count = getCellPictureCount();

    	Layout currentLayout;
    	int cachedLayoutNumber = LayoutManager.sharedInstance().getCachedLayoutNumber();

    	if ( cachedLayoutNumber != -1 ) {
    		currentLayout = LayoutManager.sharedInstance().layoutAt(cachedLayoutNumber);
    	} else {
    		currentLayout = LayoutManager.sharedInstance().getCurrentLayout();
    	}
    	
        int maximum = currentLayout.getNumberOfSlots();
        
        String msg1;
        if(count <= 1) {
        	msg1 = String.format(GlobalResource.getString("photos_count_singular"), count);
        } else {
        	msg1 = String.format(GlobalResource.getString("photos_count_plural"), count);
        }
        
        String msg2 = String.format(GlobalResource.getString("photos_max"), maximum);
        
        String selectedMessage = msg1.concat(" (").concat(msg2).concat(")");
        return selectedMessage;
    }
    
    //////////////////////////////////////////////////////////////////////////
    // Animation
    //////////////////////////////////////////////////////////////////////////
    
    private void startAnimationFolderPage() {
        Common.isAnimationWorking = true;

        gallery_navi_folders.setVisibility(View.VISIBLE);

        // The first argument is the animation duration passed to GlobalAnimator; the finishing
        // Runnable hides the item bar and releases the shared animation flag.
        GlobalAnimator.animateViews(0.3f, new GlobalAnimator.AnimatorsCallback() {
			@Override
			public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> viewValusHolders, List<Animator> animatores) {

				// navi_folder_txt
				viewValusHolders.add(GlobalAnimator.getVVH(navi_folder_but, GlobalAnimator.getAlphaHolder(1f)));
				viewValusHolders.add(GlobalAnimator.getVVH(navi_folder_txt, GlobalAnimator.getAlphaHolder(1f)));
			    viewValusHolders.add(GlobalAnimator.getVVH(navi_folder_txt, GlobalAnimator.getTranslationXHolder(navi_folder_txt.getTranslationX(), 0)));
				
			    // gallery_navi_items
				viewValusHolders.add(GlobalAnimator.getVVH(gallery_navi_items, GlobalAnimator.getAlphaHolder(0f)));
				viewValusHolders.add(GlobalAnimator.getVVH(navi_item_txt, GlobalAnimator.getTranslationXHolder(0, GlobalFeature.getContentSize().width/2)));
			}
		}, new Runnable() {
			@Override
			public void run() {
			    gallery_navi_items.setVisibility(View.INVISIBLE);

			    Common.isAnimationWorking = false;
			}
		});
    }
    
    /**
     * Mirror of startAnimationFolderPage. The folder title fades out and moves left by 90% of half
     * the content width, while the item bar fades in and its title slides in from the right.
     */
    private void startAnimationItemPage() {
        // Skipped once the screen is finishing, so the animation flag is not set again on a
        // closing activity.
        if ( isFinished ) return;
        
    	Common.isAnimationWorking = true;
    	
        gallery_navi_items.setVisibility(View.VISIBLE);

        GlobalAnimator.animateViews(0.3f, new GlobalAnimator.AnimatorsCallback() {
            @Override
            public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> viewValusHolders, List<Animator> animatores) {

                // navi_folder_but
                viewValusHolders.add(GlobalAnimator.getVVH(navi_folder_but, GlobalAnimator.getAlphaHolder(0f)));
                viewValusHolders.add(GlobalAnimator.getVVH(navi_folder_txt, GlobalAnimator.getAlphaHolder(0f)));
                viewValusHolders.add(GlobalAnimator.getVVH(navi_folder_txt, GlobalAnimator.getTranslationXHolder(0, -(GlobalFeature.getContentSize().width / 2) * 0.90f)));

                // gallery_navi_items
                viewValusHolders.add(GlobalAnimator.getVVH(gallery_navi_items, GlobalAnimator.getAlphaHolder(1f)));
                viewValusHolders.add(GlobalAnimator.getVVH(navi_item_txt, GlobalAnimator.getTranslationXHolder(GlobalFeature.getContentSize().width / 2, 0)));
            }
		}, new Runnable() {
			@Override
			public void run() {
			    gallery_navi_folders.setVisibility(View.INVISIBLE);
			    Common.isAnimationWorking = false;
			}
		});
        
    }
    
    //////////////////////////////////////////////////////////////////////////
    // Listener
    //////////////////////////////////////////////////////////////////////////
    
    private AdapterView.OnItemClickListener folder_listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
            // Ignored while an animation is running, so a page switch cannot start twice.
            if (Common.isAnimationWorking) return;
            
            // List or grid positions are shifted to bucket indices: the first row on phones and
            // the first HIDDEN_COLUMN items on tablets map to no bucket. Any position that falls
            // below zero is ignored.
            int adjustPosition = position;
            if (GlobalFeature.getScreenType().isTablet())
            	adjustPosition -= FolderGridAdapter.HIDDEN_COLUMN;
            else
            	adjustPosition -= 1;
            
            if (adjustPosition < 0) return;
            // Cached thumbnails of the previously shown folder are released before the photo grid
            // switches to the new folder.
            MemCache.memCache.recycleWithKey("FolderPictureGridAdapter");
            
            setFolderPosition(adjustPosition);

            // The title uses the bucket name stored in the folder's first picture, upper-cased,
            // together with the folder's photo count.
            String webTitleString = GalleryUtils.picture_list.get(GalleryUtils.bucket_list.get(adjustPosition)).get(0).bucket.toUpperCase();
            String photoCountString = String.valueOf(GalleryUtils.picture_list.get(GalleryUtils.bucket_list.get(adjustPosition)).size()).toUpperCase();
            
            navi_item_txt.setText(getConditionBarPhotoString(webTitleString, photoCountString));
            setConditionBarPhotoTextViewPosition();
            
            if ( GlobalFeature.getScreenType().isTablet() ) {
            	folder_gridview.setVisibility(View.INVISIBLE);
            } else {
            	folder_listview.setVisibility(View.INVISIBLE);
            }

            photo_gridview.setVisibility(View.VISIBLE);

            startAnimationItemPage();
        }
    };
    
    private AdapterView.OnItemClickListener picture_listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {         
            if (Common.isAnimationWorking) return; 
            if(position < 0) return;
            // Taps on images that GalleryUtils reports as broken are ignored.
            if(GalleryUtils.checkBrokenImage(position)) return;

            // The flag is set here as well as inside addPhotoToListAnimation, so a second tap is
            // rejected at once.
            Common.isAnimationWorking = true;
            isChangedState = true;

            addPhotoToListAnimation(view, position);
        }
    };
    
    /**
     * Tapping a cell in the strip only moves the selection; the adapter then redraws the
     * highlighted cell.
     */
    private AdapterView.OnItemClickListener cell_listener = new AdapterView.OnItemClickListener() {
    	@Override
    	public void onItemClick(AdapterView<?> parent, View view, int selected_cell, long id) {
    		
    		if (Common.isAnimationWorking) return;
    		
    		GalleryUtils.selected_cell = selected_cell;
    		
    		horizontialPhotoListAdapter.notifyDataSetChanged();
    	}
    };
    
    /**
     * Flies a copy of the tapped thumbnail from its grid position to the selected cell in the
     * strip, then assigns the photo to that cell. The tapped view must be an ImageView showing a
     * BitmapDrawable.
     */
    private void addPhotoToListAnimation(final View view, final int itemPosition) {
    	Common.isAnimationWorking = true;

        RelativeLayout.LayoutParams clone_params = new RelativeLayout.LayoutParams(view.getWidth(), view.getHeight());
        final ImageView move_view = new ImageView(GalleryActivity.this);
        move_view.setLayoutParams(clone_params);
        move_view.setX(view.getX());
        move_view.setY(view.getY());
        move_view.setImageBitmap(((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap());
        move_view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The copy is added to the full-screen layout so it can move over both the grid and the
        // strip.
        gallery_full_layout.addView(move_view);

        RectF original_view = new RectF(view.getX(), view.getY(), view.getX()+view.getWidth(), view.getY()+view.getHeight());

        RectF cell_rectf = horizontialPhotoListAdapter.getDefaultImageItemRectF();
        RectF listview_rectf = PositionUtil.getRectFInWindow(cell_listview);

        // Horizontal target of the selected cell within the scrolled strip. For example, cells 100
        // px wide, selected_cell 4 and a scroll offset of 150 give 4*100-150 = 250 px; the strip's
        // window top is then added as the vertical offset.
        int x_diff = (cell_listview.single_size*GalleryUtils.selected_cell)-cell_listview.mCurrentX;
        
        cell_rectf.offset(x_diff, listview_rectf.top);
        
        final RectF invert_cell_rectf = cell_rectf;
        final RectF invert_original_view = original_view;

        GlobalAnimator.animateViews(0.3f, new GlobalAnimator.AnimatorsCallback() {
			@Override
			public void animatorsAnimateView(List<GlobalAnimator.ViewValuesHolder> viewValusHolders, List<Animator> animatores) {

				animatores.add(GlobalAnimator.getObjectAnimator(move_view, GlobalAnimator.getRectFToRectFHolder(invert_original_view, invert_cell_rectf, 1, 1, view.getX(), view.getY())));
			}
		}, new Runnable() {
			@Override
			public void run() {

				setApplyButtonState();
		        
		        // The cell is updated 100 ms after the flight ends, and only then is the flying
		        // copy removed and the animation flag cleared.
		        gallery_full_layout.postDelayed(new Runnable() {
					@Override
					public void run() {
						CellListUtils cell = GalleryUtils.cell_list.get(GalleryUtils.selected_cell);
				        cell.setPictureInfo(GalleryUtils.getPictureInfo(itemPosition));
				        // Key 0 marks the cell as holding a newly picked photo rather than an
				        // existing image from SlotManager, matching the imageKey != 0 test in
				        // setCellInfo.
				        cell.setImageKey(0);
				        cell.setNewItemFlagOn();
	                	
				        // GalleryUtils recomputes selected_cell after the assignment, and the
				        // scrolling below uses that new value.
				        GalleryUtils.countingSelectedCellPosition();
				        
				        horizontialPhotoListAdapter.notifyDataSetChanged();

				        move_view.setImageBitmap(null);
				        gallery_full_layout.removeView(move_view);

		                // When the new selection is within two cells of the strip's left edge, the
		                // strip scrolls so the cell before it is first. When it is within two
		                // cells of the right edge, the strip scrolls so it is third from the left.
		                // Otherwise the strip does not scroll.
		                if ( GalleryUtils.selected_cell < cell_listview.getLeftViewIndex()+2 ) {
		                	startExplorePurchasedAnimation(true, GalleryUtils.selected_cell-1);
		                } else if ( GalleryUtils.selected_cell > cell_listview.getRightViewIndex()-2 ) {
		                	startExplorePurchasedAnimation(true, GalleryUtils.selected_cell-2);
		                } else {
		                    startExplorePurchasedAnimation(false, 0);
		                }
		                
		                cell_count_msg.setText(setCellCountText());
		                cell_count_msg.invalidate();
		                
		                Common.isAnimationWorking = false;
					}
				}, 100);
			}
    	});
    }
    
    /**
     * Clears the selected cell's photo; taps during an animation or on an empty cell are ignored.
     */
    private void deletePictureListener() {
    	if ((Common.isAnimationWorking) || (!GalleryUtils.cell_list.get(GalleryUtils.selected_cell).hasPicturePath())) return;
    	
    	isChangedState = true;
        GalleryUtils.cell_list.get(GalleryUtils.selected_cell).removePicturePath();
        GalleryUtils.cell_list.get(GalleryUtils.selected_cell).setImageKey(0);
        
        // The adapter also drops its cached entry for this position before redrawing, so the
        // cleared cell does not show its old thumbnail.
        horizontialPhotoListAdapter.memRemovePosition(GalleryUtils.selected_cell);
        horizontialPhotoListAdapter.notifyDataSetChanged();
        
        cell_count_msg.setText(setCellCountText());
        cell_count_msg.invalidate();
        
        setApplyButtonState();
    }
    
    private View.OnClickListener apply_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (Common.isAnimationWorking || isFinished) return;
            
            // Stitch layouts can be applied only when at least one cell has a photo; the other
            // layout types are applied as they are.
            boolean isFilled = false;
            v.setSelected(true);
            
            if(type == Layout.LayoutType.Stitch) {
                for(int i=0; i<GalleryUtils.cell_list.size(); i++) {
                	if(GalleryUtils.cell_list.get(i).hasPicturePath()) {
                    	isFilled = true;
                        break;
                    }
                }
                
                if(!isFilled) return;
            }
            
            finish(false);
        }
    };
    
    /**
     * Leaves the gallery. cancelled true means the user discarded changes; false means the cells
     * are applied. Both paths choose a target activity, take a snapshot of the screen and close.
     */
    private void finish(boolean cancelled) {
    	
    	isFinished = true;

    	boolean shouldShowNavi;
    	
    	if ( cancelled ) {
    		
    		// Cancelling records the outcome in GalleryUtils.cancelled.
    		GalleryUtils.cancelled = true;
    		shouldShowNavi = false;

    	} else {
    		
        	int cachedLayoutNumber = LayoutManager.sharedInstance().getCachedLayoutNumber();
        	
        	// When a layout was only cached for editing, applying makes it the selected layout,
        	// resets CollageActivity's frame positions to point at it, and asks the next screen to
        	// show its navigation.
        	if ( cachedLayoutNumber != -1 ) {

        		CollageActivity.cachedFrameItemPosition  = -1;
        		CollageActivity.selectedFramePagePosition = 0;
        		CollageActivity.selectedFrameItemPosition = cachedLayoutNumber;
        		
        		LayoutManager.sharedInstance().setCachedLayoutNumber(-1);
        		LayoutManager.sharedInstance().selectLayout(cachedLayoutNumber);

        		shouldShowNavi = true;
        	
        	} else {
        		
        		shouldShowNavi = false;
        	}
    	}

    	Class<?> screen;
    	String className;
    	
    	// The target class comes from ReturnActivity when cancelling and from ApplyActivity when
    	// applying, with the name "EditActivity" when the extra is absent.
    	if ( cancelled ) {
    		
	    	if ( getIntent().hasExtra("ReturnActivity")) {
	    		className = getIntent().getExtras().getString("ReturnActivity");
	    	} else {
	    		className = "EditActivity";
	    	}
	    	
	    } else {
	    	
	    	if ( getIntent().hasExtra("ApplyActivity")) {
	    		className = getIntent().getExtras().getString("ApplyActivity");
	    	} else {
	    		className = "EditActivity";
	    	}
	    }
    	
    	try {
    		// Class.forName needs a fully qualified name. Whenever the lookup or anything else in
    		// this block throws, the catch falls back to EditActivity.class.
    		screen = (Class<?>) Class.forName(className);
    		// Returning to CollageActivity also clears its cached frame position and the cached
    		// layout number.
    		if (getIntent().getExtras().getString("ReturnActivity").equalsIgnoreCase(CollageActivity.class.getName()))
    			{
        		CollageActivity.cachedFrameItemPosition  = -1;
        		LayoutManager.sharedInstance().setCachedLayoutNumber(-1);
        		
    			}
    	} catch(Exception e) {
    		screen = EditActivity.class;
    	}
    	
    	Intent intent = new Intent(this, screen);
        intent.putExtra("ShouldShowNavi", shouldShowNavi);
        
    	if ( cancelled ) { 
    		EditActivity.shouldStitchScroll = false;
    	}
        
        // A still image of the current screen is laid over everything before the adapters are
        // detached and the cache is recycled. During the exit transition the user therefore sees
        // this picture rather than the grids.
        View full_view = new ImageView(this);
        full_view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        ((ImageView)full_view).setImageBitmap(takeScreenShot());
        
        RelativeLayout gallery_full_view = (RelativeLayout)findViewById(R.id.gallery_full_layout);
        gallery_full_view.addView(full_view);
        
        cleanUpAdapter();
        MemCache.memCache.recycleAll();

		startActivity(intent);
		finish();
		// Must follow startActivity and finish to choose the transition for this switch: the next
		// screen fades in while this one is pushed down.
		overridePendingTransition(R.anim.fade_in, R.anim.push_down_out);
    }
    
    /**
     * Detaches every adapter and drops the references so the views no longer hold them after the
     * cache is recycled.
     */
    private void cleanUpAdapter() {
        if(photo_gridview != null) photo_gridview.setAdapter(null);
        picture_adapter = null;
        
        if(folder_gridview != null) {
        	folder_gridview.setAdapter(null);
        	folder_gridAdapter = null;
        }
        
        if(folder_listview != null) {
        	folder_listview.setAdapter(null);
        	folder_listAdapter = null;
        }
        
        if(cell_listview != null) cell_listview.setAdapter(null);
        horizontialPhotoListAdapter = null;
    }
    
    /**
     * Scrolls the strip so that cell index is at its left edge. For example, index 3 with 100 px
     * cells scrolls to 300 px. The call is posted so it runs after the layout triggered by
     * notifyDataSetChanged; scroll false does nothing.
     */
    private void startExplorePurchasedAnimation(boolean scroll, final int index) {
        if (!scroll) return;
        
        final int scrollX = cell_listview.single_size*index;
        
        cell_listview.post(new Runnable() {
			@Override
			public void run() {
                cell_listview.scrollTo(scrollX);   	
			}
		});
    }
    
    /**
     * Returns the drawing cache of the full layout, or null before that layout is found.
     */
    private Bitmap takeScreenShot() {
    	if (gallery_full_layout != null) {
    		gallery_full_layout.buildDrawingCache();
    		
    		return gallery_full_layout.getDrawingCache();	
    	}
    	
    	return null;
    }
    
    /**
     * Counts the cells that currently have a photo path; the padding cells added in setCellInfo
     * count only once they are filled.
     */
    private int getCellPictureCount() {
        int count = 0;
        
        for(int i=0; i<GalleryUtils.cell_list.size(); i++) {
            if(GalleryUtils.cell_list.get(i).hasPicturePath()) count++;
        }
        
        return count;
    }
        
    /**
     * A value of -1 is passed when returning to the folder page, and the photo grid is refreshed
     * for the new value.
     */
    private void setFolderPosition(int new_position) {
        GalleryUtils.selected_folder = new_position;
        
        picture_adapter.notifyDataSetChanged();
    }
    
    /**
     * Only Stitch layouts change the button: it is enabled when any cell has a photo and disabled
     * otherwise. For all other types it is left as it is.
     */
    private void setApplyButtonState() {
    	if(type == Layout.LayoutType.Stitch) {
            for (int i=0;i<GalleryUtils.cell_list.size();i++) {
            	if(GalleryUtils.cell_list.get(i).hasPicturePath()) {
                	cell_apply_button.setEnabled(true);
                    return;
                }
            }
            
            cell_apply_button.setEnabled(false);
        
    	} 
    }
    
    /**
     * Gives the folder button and the item back-area a pressed look and fires only when the finger
     * is lifted inside the view's window rectangle. Returning true consumes the whole gesture, so
     * MOVE and UP events keep arriving.
     */
    private View.OnTouchListener navigationTouch_listener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (Common.isAnimationWorking) return false; 
            
            float x = event.getRawX();
            // y is shifted by the display cutout's top inset before the hit test against the
            // view's rectangle in the window.
            float y = event.getY() - GlobalFeature.getCutoutInsetTop();

            RectF hit_box_rect = new RectF(PositionUtil.getRectFInWindow(v));
            
            switch(event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    v.setAlpha(0.5f);
                    break;
                    
                // Dragging out of the view restores full opacity, and dragging back in dims it
                // again.
                case MotionEvent.ACTION_MOVE:
                    if(hit_box_rect.contains(x, y)) {
                        v.setAlpha(0.5f);
                    } else {
                        v.setAlpha(1.f);
                    }
                    break;
                    
                // CANCEL is treated like UP, so a gesture cancelled inside the view still triggers
                // the action.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                	
                	if(hit_box_rect.contains(x, y)) {
                    	// The folder button leaves the gallery, asking first if cells were
                    	// changed; the item area goes back to the folder page, the same as
                    	// onBackPressed.
                    	if ( v.getId() == R.id.navi_folder_but ) { // Gallery nav - folder button
                            if ( isChangedState ) {
                            	
                            	showDialog(Common.DialogIndex.EscapeGallery);
                            	
                            } else {
                            	
                            	finish(true);
                            }
                    	} else { // Gallery nav - item button
                    		if ( GlobalFeature.getScreenType().isTablet() ) {
                                ( (FolderGridAdapter)folder_gridview.getAdapter() ).notifyDataSetChanged();
                    		} else {
                                ( (FolderListAdapter)folder_listview.getAdapter() ).notifyDataSetChanged();
                    		}
                            
                            setFolderPosition(-1);

                            if ( GlobalFeature.getScreenType().isTablet() ) {
                            	folder_gridview.setVisibility(View.VISIBLE);
                            } else {
                        		folder_listview.setVisibility(View.VISIBLE);
                            }
                        	
                        	photo_gridview.setVisibility(View.INVISIBLE);

                        	startAnimationFolderPage();
                    	}
                    }
                    
                    // Opacity is restored after every UP or CANCEL, whether or not the action
                    // fired.
                    v.setAlpha(1.f);
                    break;
            }
            return true;
        }
    };
    
    /**
     * Back first returns from a folder's photo grid to the folder page; only on the folder page
     * does it leave, with confirmation when cells were changed.
     */
    @Override
    public void onBackPressed(){
    	if (Common.isAnimationWorking) return;

    	if (photo_gridview != null && photo_gridview.isShown()) {
    		
    		if ( GlobalFeature.getScreenType().isTablet() ) {
                ( (FolderGridAdapter)folder_gridview.getAdapter() ).notifyDataSetChanged();
    		} else {
                ( (FolderListAdapter)folder_listview.getAdapter() ).notifyDataSetChanged();
    		}
            
            setFolderPosition(-1);

            if ( GlobalFeature.getScreenType().isTablet() ) {
            	folder_gridview.setVisibility(View.VISIBLE);
            } else {
        		folder_listview.setVisibility(View.VISIBLE);
            }
        	
        	photo_gridview.setVisibility(View.INVISIBLE);

        	startAnimationFolderPage();

    	} else if ( isChangedState ) {
        	
        	showDialog(Common.DialogIndex.EscapeGallery);
    		
    	} else {
    		
    		finish(true);
    	}
    }

    /**
     * Only EscapeGallery is handled: it shows a bold discard message where OK discards through
     * finish(true) and cancel simply closes the dialog.
     */
    private void showDialog(Common.DialogIndex dialogIndex) {

    	if ( dialogIndex == Common.DialogIndex.EscapeGallery ) {

			String text1 = GlobalResource.getString("discard_message");
			SpannableStringBuilder builder1 = new SpannableStringBuilder(text1);

			builder1.setSpan(new StyleSpan(Typeface.BOLD), 0, text1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			GlobalControl.showDialog(null, builder1, GlobalResource.getString("ok"), GlobalResource.getString("cancel"), new Runnable() {
				@Override
				public void run() {
					finish(true);
				}
			}, null);
		}
    }
	
    /**
     * Only tablets rotate. Each adapter reports its new column count, which is applied to its grid
     * before the grid is refreshed, and the cell strip is reset on every configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        if ( GlobalFeature.getScreenType().isTablet() ) {
        	
	        if (photo_gridview != null) {
	        	photo_gridview.setNumColumns(picture_adapter.refreshAdapterState());
	        	picture_adapter.notifyDataSetChanged();
	        }
	        
	        if (folder_gridview != null) {
	        	folder_gridview.setNumColumns(folder_gridAdapter.refreshAdapterState());
	            folder_gridAdapter.notifyDataSetChanged();
	        }
        }
        
        cell_listview.reset();
    }
   
	/**
	 * Called by the strip adapter with the tapped cell's position. The cell is selected first
	 * because deletePictureListener acts on GalleryUtils.selected_cell.
	 */
	@Override
	public void setOnDeleteIconListener(int position) {
		GalleryUtils.selected_cell = position;
        deletePictureListener();
		
	}
}
