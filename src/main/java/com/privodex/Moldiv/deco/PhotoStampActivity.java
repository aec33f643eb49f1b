/*
 * Lets the user pick a gallery photo, cut a shape out of it and turn the result into a photo stamp
 * for the deco screen. onCreate only wires up the views and launches the gallery. onActivityResult
 * loads the picked image, and a delayed handler message then builds the drawing view and the
 * magnifier over the laid-out picture. The thickness, line type, colour and shape controls push
 * each change to both the drawing view and the magnifier, so the two stay in step. Apply renders
 * the clipping at full bitmap size, saves it as a PNG, registers it with the media store and
 * queues a stamp view; apply, cancel, back and a failed pick all return to EditActivity.
 */
package com.privodex.Moldiv.deco;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.MediaColumns;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.privodex.Moldiv.R;
import com.privodex.Moldiv.deco.clipping.HorizontialFigureListAdapter;
import com.privodex.Moldiv.deco.clipping.MagnifyView;
import com.privodex.Moldiv.deco.clipping.StampUserDrawView;
import com.privodex.Moldiv.deco.sticker.stamp.StampControlView;
import com.privodex.Moldiv.deco.sticker.stamp.StampInfo;
import com.privodex.Moldiv.deco.sticker.stamp.ThumbnailController;
import com.privodex.Moldiv.deco.text.TextSeekbarSpoidView;
import com.privodex.Moldiv.edit.EditActivity;
import com.privodex.Moldiv.gallery.sub.GalleryUtils;
import com.privodex.Moldiv.gallery.sub.MemCache;
import com.privodex.Moldiv.gallery.sub.PictureInfo;
import com.privodex.Moldiv.main.sub.HorizontalListView;
import com.privodex.Moldiv.others.Common;
import com.privodex.Moldiv.others.Constants;
import com.privodex.util.Intent_function;
import com.privodex.util.OSVersionException;
import com.privodex.util.animation.AnimationCreator;
import com.privodex.lib.control.JBCLog;
import com.privodex.lib.others.JBDevice;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PhotoStampActivity extends Activity
{
	
	/**
	 * displayShortLength is the smaller screen side in pixels and sets the size of the square
	 * magnifier.
	 */
	private int displayWidth, displayHeight, displayShortLength;
	/**
	 * These static values are overwritten by each onCreate from the window's display metrics.
	 */
	public static int densityDPI;
	public static float density;
	
    private SeekBar line_thickness_seekbar;
    private TextView line_thickness_value;
    
    public MagnifyView magnifyView;    
	public ThumbnailController tc = new ThumbnailController();
	private StampUserDrawView stampUserDrawView;

	private Intent_function intent_function;
	/**
	 * The last picked image URI; it is cleared to null when the pick fails or is cancelled.
	 */
	private static Uri pictureUri;
	public Bitmap bitmap;
	private Bitmap magnifyViewBitmap;
	/**
	 * bitmapWidth and bitmapHeight are the loaded preview's pixel size; shownW and shownH come
	 * from the PreviewW and PreviewH extras of the starting intent.
	 */
	private int bitmapWidth, bitmapHeight, shownW, shownH;

	/**
	 * Magnifier side as a fraction of displayShortLength; for example, 1080 px gives a 378 px
	 * square.
	 */
	private final float magnifyViewSizeRatio = (float) 0.35;
	/**
	 * Seekbar position applied while the thickness is still zero; onProgressChanged divides by 10,
	 * so 20 means a thickness of 2.0.
	 */
	private final float basicSeekBarProgress = (float) 20;
    /**
     * Tapped position in the figure list, which fromInt turns into a ShapeType.
     */
    private int current_stamp = 0;
    
    private float curProgress;
    
    private boolean isPhotoStampFirst;
    
	private RelativeLayout photostamp_layout;
	private ImageView empty_view, stamp_picture, stamp_button_cancel, stamp_button_figure, stamp_button_color, stamp_button_apply;
	private RelativeLayout frm_layout;
	/**
	 * Clipping shapes in figure-list order; fromInt maps a list index to a shape, and the string
	 * method gives the label logged on apply.
	 */
	public enum ShapeType {
        FREE, HEART, STAR, FLOWER, ROUND, CLOUD, SQUARE, CLASSIC_FRAME, RIGHT_SPEAKING, LEFT_SPEAKING, RIGHT_THINKING, LEFT_THINKING;

        /**
         * Values 1 to 11 select the matching constant; 0 and any other value, negative or too
         * large, fall back to FREE.
         */
        public static ShapeType fromInt(int i) {
            if (i == 1) {
                return HEART;
            } else if (i == 2) {
                return STAR;
            } else if (i == 3) {
                return FLOWER;
            } else if (i == 4) {
                return ROUND;
            } else if (i == 5) {
                return CLOUD;
            } else if (i == 6) {
                return SQUARE;
            } else if (i == 7) {
                return CLASSIC_FRAME;
            } else if (i == 8) {
                return RIGHT_SPEAKING;
            } else if (i == 9) {
                return LEFT_SPEAKING;
            } else if (i == 10) {
                return RIGHT_THINKING;
            } else if (i == 11) {
                return LEFT_THINKING;
            }
            return FREE;
        }

        /**
         * FREE falls through to the final "Free" label.
         */
        public String asFlurryString() {
            if (this == HEART) {
                return "Heart";
            } else if (this == STAR) {
                return "Star";
            } else if (this == FLOWER) {
                return "Flower";
            } else if (this == ROUND) {
                return "Round";
            } else if (this == CLOUD) {
                return "Cloud";
            } else if (this == SQUARE) {
                return "Square";
            } else if (this == CLASSIC_FRAME) {
                return "ClassicFrame";
            } else if (this == RIGHT_SPEAKING) {
                return "RightSpeaking";
            } else if (this == LEFT_SPEAKING) {
                return "LeftSpeaking";
            } else if (this == RIGHT_THINKING) {
                return "RightThinking";
            } else if (this == LEFT_THINKING) {
                return "LeftThinking";
            }
            return "Free";
        }
	}
	
	 /**
	  * Screen metrics are read first because the handler later sizes the magnifier from
	  * displayShortLength. Phones are locked to portrait, so only tablets reach the rotation path
	  * in onConfigurationChanged.
	  */
	 @Override
	 public void onCreate(Bundle savedInstanceState){
		 super.onCreate(savedInstanceState);
		 
		 DisplayMetrics metrics = new DisplayMetrics();
		 getWindowManager().getDefaultDisplay().getMetrics(metrics);
		 densityDPI = metrics.densityDpi;
		 density = metrics.density;
	       
		 displayWidth = metrics.widthPixels;
		 displayHeight = metrics.heightPixels;
			
		 if (displayWidth >= displayHeight) displayShortLength = displayHeight;
		 else displayShortLength = displayWidth;

		 if(!JBDevice.getScreenType().isTablet())
			 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		 // requestWindowFeature must run before setContentView, or the platform throws.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(R.layout.stamp_photostamp_activity);
		 getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		 
		 photostamp_layout = (RelativeLayout)findViewById(R.id.photostamp_layout);
			
		 empty_view = (ImageView)findViewById(R.id.empty_view);
		 // none_listener consumes every touch, so while empty_view is visible it blocks input to
		 // the views beneath it.
		 empty_view.setOnTouchListener(none_listener);
		 empty_view.setAlpha(.7f);
		 
		 stamp_picture = (ImageView)findViewById(R.id.stamp_picture);
		 line_thickness_value = (TextView)findViewById(R.id.line_thickness_value);
		 frm_layout = (RelativeLayout)findViewById(R.id.main_frame);
		 sub_figure_list = (HorizontalListView)findViewById(R.id.sub_figure_list);
		 sub_figure_list.setAlign(HorizontalListView.LIST_ALIGN.CENTER_PARENT);
		 sub_figure_list.setAdapter(new HorizontialFigureListAdapter(this));
		 sub_figure_list.setOnItemClickListener(figure_item_listener);
		 sub_color_layout = (LinearLayout)findViewById(R.id.sub_color_layout);

		 // On tablets the colour panel is inset by getSubMenuPadding on both sides, with the top
		 // padding kept and the bottom padding set to zero.
		 if(JBDevice.getScreenType().isTablet())
		 {
		     int sub_menu_padding = getSubMenuPadding();
		     sub_color_layout.setPadding(sub_menu_padding, sub_color_layout.getPaddingTop(), sub_menu_padding, 0);
		 }

		 stamp_button_cancel = (ImageView)findViewById(R.id.stamp_button_cancel);
		 stamp_button_figure = (ImageView)findViewById(R.id.stamp_button_figure);
		 stamp_button_color = (ImageView)findViewById(R.id.stamp_button_color);
		 stamp_button_apply = (ImageView)findViewById(R.id.stamp_button_apply);
			
		 // The figure panel starts open, so its button starts selected.
		 stamp_button_figure.setSelected(true);
			
		 stamp_button_cancel.setOnClickListener(cancel_listener);
		 stamp_button_figure.setOnClickListener(figure_listener);
		 stamp_button_color.setOnClickListener(color_listener);
		 stamp_button_apply.setOnClickListener(apply_listener);

		 sub_spoidView = (TextSeekbarSpoidView)findViewById(R.id.sub_spoidView);
		 sub_spoidView.setOnTouchListener(spoid_default_listener);

		 line_thickness_seekbar = (SeekBar)findViewById(R.id.line_thickness_seekbar);        
		 line_thickness_seekbar.setOnSeekBarChangeListener(progress_Listener);
		 line_thickness_seekbar.setThumbOffset(0);
	     line_type_icon_1 = (ImageView)findViewById(R.id.line_type_icon_1);
	     line_type_icon_2 = (ImageView)findViewById(R.id.line_type_icon_2);
			
		 // The solid line type is selected at start.
		 line_type_icon_1.setSelected(true);
		 line_type_icon_2.setSelected(false);	        

		 sub_color_layout.setOnTouchListener(none_listener);
			
		 line_type_icon_1.setOnClickListener(icon_listener);
		 line_type_icon_2.setOnClickListener(icon_listener);

		 // getExtras is read without a null check, so the starting intent must carry these extras.
		 shownW = getIntent().getExtras().getInt("PreviewW");
		 shownH = getIntent().getExtras().getInt("PreviewH");
				
		 intent_function = new Intent_function(this);
		 // The editor stays empty until the gallery result arrives in onActivityResult.
		 startActivityForResult(intent_function.getGalleryIntent(), Constants.REQ_IMAGE_SELECT);
	 }

	 private void loadFromGallery(Uri uri)
	 {
	        PictureInfo info;

	        if (uri.toString().startsWith("file://"))
	        {
	            String filePath = uri.getPath();

	            info = new PictureInfo("", "", 0, filePath, 0);
	        }
	        else
	        {
	            info = intent_function.setGalleryInfo(uri);	        	
	        }

	        // Frees any earlier bitmaps before the new one is decoded.
	        removeBitmap();

	        bitmap = GalleryUtils.getPreviewFromPath(getApplicationContext(), 800, info);

	        if (bitmap == null)
	        {
	        	intentFailAction();
	        }
	        else 
	        {
				bitmapWidth = bitmap.getWidth();
				bitmapHeight = bitmap.getHeight();
				// The delay gives the layout time to measure stamp_picture, whose width and height
				// the handler reads.
				handler.sendEmptyMessageDelayed(0, 500);           
		    }
	    }
	 
	 /**
	  * Clears the stored URI, reopens EditActivity and finishes with a fade, exactly as goBack
	  * ends.
	  */
	 private void intentFailAction()
	 {
		 pictureUri = null;
		 startActivity(new Intent(getApplicationContext(), EditActivity.class));
		 intent_function.setContext(null);    	
		 EditActivity.shouldStitchScroll = false;
		 finish();
		 overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	 }
	 
	 /**
	  * Each bitmap is detached from its ImageView before it is recycled, so the view never draws a
	  * recycled bitmap. Calling this again does nothing, because both fields are set to null.
	  */
	 private void removeBitmap()
	 {
		 if (bitmap != null) {
			 stamp_picture.setImageBitmap(null);
		     bitmap.recycle();
		     bitmap = null;
		    }
	      
		  if (magnifyViewBitmap != null) {
		      magnifyView.setImageBitmap(null);
		      magnifyViewBitmap.recycle();
		      magnifyViewBitmap = null;
		  }
		}
	 
	 /**
	  * Builds the editing views once the picture area has been laid out. The drawing view is sized
	  * to frm_layout and centred. The magnifier is a hidden square added after it, so it draws on
	  * top. isViewSet is set last, so onConfigurationChanged acts only after this setup has
	  * finished.
	  */
	 private final Handler handler = new Handler()
	 {
		   public void handleMessage(Message msg) 
		   {
			   tc.setScaleShownSize(bitmapWidth, bitmapHeight, stamp_picture.getWidth(), stamp_picture.getHeight());

			   stampUserDrawView = new StampUserDrawView(PhotoStampActivity.this);
		       RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(frm_layout.getWidth(), frm_layout.getHeight());
		       layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			   stampUserDrawView.setLayoutParams(layoutParams);
			   frm_layout.addView(stampUserDrawView);

			   magnifyView = new MagnifyView(getApplicationContext());
			   RelativeLayout.LayoutParams mvLayoutParams = new RelativeLayout.LayoutParams( (int) (displayShortLength * magnifyViewSizeRatio), (int) (displayShortLength * magnifyViewSizeRatio));
			   magnifyView.setLayoutParams(mvLayoutParams);
			   magnifyView.setVisibility(View.INVISIBLE);
			   frm_layout.addView(magnifyView);
			   // The magnifier gets a copy scaled to the shown size, and the local reference is
			   // recycled and cleared straight after copyBitmap.
			   magnifyViewBitmap = Bitmap.createScaledBitmap(bitmap, tc.getShownWidth(), tc.getShownHeight(), true);
			   magnifyView.copyBitmap(magnifyViewBitmap);
			   magnifyViewBitmap.recycle();
			   magnifyViewBitmap = null;
			   
			   stamp_picture.setImageBitmap(bitmap);
			   isViewSet = true;
	        }
	    };
   
	/**
	 * Only REQ_IMAGE_SELECT (the gallery pick from onCreate) is handled. Any result other than
	 * RESULT_OK ends the activity through intentFailAction.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{
		if(resultCode == RESULT_OK)
		{
			if(requestCode == Constants.REQ_IMAGE_SELECT)
				{
					// A null intent with RESULT_OK loads nothing, but the tutorial check below
					// still runs.
					if(intent != null)
					{
						pictureUri = intent.getData();
						loadFromGallery(pictureUri);
					}
					
					// The flag defaults to true, so the tutorial is shown until help_listener
					// stores false.
					isPhotoStampFirst = Common.pref.getBoolean("isStampFirst", true);
					if(isPhotoStampFirst)
			        	toggleTutorialLayout(true);
			        else
			        	toggleTutorialLayout(false);
				}				
		}
		else
		{
			intentFailAction();
		}
	}
	   
	@Override
	public void onBackPressed()
	{
		goBack();
	}
   
	/**
	 * Order matters here. Pending message 0 is removed first, so the delayed setup cannot run on
	 * bitmaps recycled below. empty_view is shown to swallow touches during teardown. Both views'
	 * flags are cleared before their bitmaps are freed. MemCache is cleared and the figure adapter
	 * is detached before the activity returns to EditActivity.
	 */
	private void goBack()
	{
		empty_view.setVisibility(View.VISIBLE);
		handler.removeMessages(0);
		MemCache.memCache.recycleAll();
	    if (stampUserDrawView != null) stampUserDrawView.isViewSet = false;
		if (magnifyView != null) magnifyView.isViewSet = false;
		if (stampUserDrawView != null) stampUserDrawView.removeBitmap();
		if (magnifyView != null) magnifyView.removeBitmap();
		removeBitmap();
		sub_figure_list.setAdapter(null);
		startActivity(new Intent(getApplicationContext(), EditActivity.class));
	    intent_function.setContext(null);    	
	    EditActivity.shouldStitchScroll = false;
		finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
   
   /**
    * Consumes every touch so that events stop at the view that carries it.
    */
   private View.OnTouchListener none_listener = new View.OnTouchListener(){
         @Override
         public boolean onTouch(View v, MotionEvent event) {
      	   return true;
         }
   };
   
   /**
    * Record which panels setSubMenuPosition hid, so that only those panels come back.
    */
   private boolean isSubMenuFigureHide;
   private boolean isSubMenuColorHide;

   /**
    * Dismissing the tutorial is stored under isStampFirst, so onActivityResult shows it only until
    * this first tap.
    */
   private View.OnClickListener help_listener = new View.OnClickListener(){
       public void onClick(View v) {
           isPhotoStampFirst = false;
           Common.editor.putBoolean("isStampFirst", false);
           Common.editor.commit();
           toggleTutorialLayout(false);
       }       
   };
   
   /**
    * Showing the tutorial waits for a global layout pass because sub_figure_list.getTop must be
    * measured. The listener removes itself first, so it runs only once. Hiding removes the
    * tutorial only if one was added.
    */
   private void toggleTutorialLayout(boolean show)
   {       
       if(show)
       {
           empty_view.setVisibility(View.VISIBLE);
           
           sub_figure_list.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
               @Override
               public void onGlobalLayout()
               {
                   OSVersionException.removeOnGlobalLayoutListener(sub_figure_list, this);
                   
                   LayoutInflater vi = LayoutInflater.from(PhotoStampActivity.this);
                   
                   if(JBDevice.getScreenType().isTablet()) {
                       tutorial_layout = vi.inflate(R.layout.stamp_photostamp_tutorial_tablet, null);
                   } else {
                       tutorial_layout = vi.inflate(R.layout.stamp_photostamp_tutorial, null);
                   }
                   
                   RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                   tutorial_layout.setLayoutParams(layoutParams);
                   
                   // The bottom padding keeps the tutorial above the figure list; for example, a
                   // 1920 px layout with the list top at 1600 gives 320 px.
                   int empty_height = photostamp_layout.getHeight() - sub_figure_list.getTop();
                   tutorial_layout.setPadding(0, 0, 0, empty_height);
                   
                   tutorial_button = (ImageView)tutorial_layout.findViewById(R.id.tutorial_button);
                   tutorial_button.setOnClickListener(help_listener);
                   
                   photostamp_layout.addView(tutorial_layout);
               }
           });
       }
       else {		    
           empty_view.setVisibility(View.INVISIBLE);
		    
           if(tutorial_layout != null)
			   photostamp_layout.removeView(tutorial_layout);
       }		
   }
   
   private View.OnClickListener apply_listener = new View.OnClickListener(){
              
         public void onClick(View v)
         {
             // Flurry		        
             JBCLog.logEvent("Clipping", JBCLog.getParams("Shape", ShapeType.fromInt(current_stamp).asFlurryString()));
             // Border colour is logged only when the border has a thickness; the alpha is masked
             // off, so 0xFF12AB34 gives #12AB34.
             if(!stampUserDrawView.isZeroFigurePathLineThickness())
                 JBCLog.logEvent("Clipping", JBCLog.getParams("BorderColor", String.format("#%06X", 0xFFFFFF & stampUserDrawView.getBorderColor())));
             JBCLog.logEvent("Clipping", JBCLog.getParams("BorderStyle", stampUserDrawView.getBorderStyle()));
             // The ratio change is logged only for fixed shapes, not for FREE.
             if(ShapeType.fromInt(current_stamp) != ShapeType.FREE)
                 JBCLog.logEvent("Clipping", JBCLog.getParams("RatioChange", stampUserDrawView.isRatioChanged() ? "RatioChanged" : "None"));
             
             // The views are hidden and their flags cleared before the bitmaps are freed, so
             // nothing redraws them.
             empty_view.setVisibility(View.VISIBLE);
             stampUserDrawView.setVisibility(View.INVISIBLE);
             magnifyView.setVisibility(View.INVISIBLE);
             magnifyView.isViewSet = false;
             isViewSet = false;

             // The copy comes first because removeBitmap recycles bitmap, and temp must survive to
             // be combined with the drawn shape at the full bitmapWidth by bitmapHeight size.
             Bitmap temp = bitmap.copy(Bitmap.Config.ARGB_8888, true);
             removeBitmap();
             // A further mutable copy becomes bitmap, so temp can be recycled before saving.
             bitmap = stampUserDrawView.scaleUserDrawStamp(tc.getShownRatio(), bitmapWidth, bitmapHeight, temp).copy(Bitmap.Config.ARGB_8888, true);
             temp.recycle();
             saveStampImage();
             removeBitmap();
             goBack();
         }
   };
   
	/**
	 * Writes bitmap as a PNG named Stamp_ plus the current milliseconds into a .stamp folder under
	 * Constants.folderPath. A file error is logged and returns before the media entry and the
	 * stamp view are created. On success the file is registered with MediaStore, and a
	 * StampControlView for the same path is appended to DecoLayout.deco_list.
	 */
	private void saveStampImage() {
		   
	  String folderPath = Constants.folderPath + "/.stamp";
	  String fileName = String.format("Stamp_%d.png", System.currentTimeMillis());
	  String filePath = folderPath +"/"+fileName;
	  
	  File file = new File(folderPath);
	  
	  // Creates the folder and any missing parents on first use.
	  if (!file.exists()) {
		  file.mkdirs();
	  }
	  
	  OutputStream fOutputStream = null;
	  try {
	   File outputFile = new File(folderPath,fileName);
	   fOutputStream = new FileOutputStream(outputFile);
	   if(bitmap!=null) {
	    // PNG is lossless, so the quality argument 85 has no effect on the output.
	    bitmap.compress(Bitmap.CompressFormat.PNG, 85, fOutputStream);
	   }
	   fOutputStream.close();
	  } catch (FileNotFoundException e) {
	   Log.e("test", "file not found");
	   return;
	  } catch (IOException e) {
	   Log.e("test", "IO exception");
	   return;
	  }

	  // The media entry records the size of the file that was written.
	  File f = new File(folderPath,fileName);
	  long fileSize = f.length();
	  
	  // The media entry points at the saved path, with orientation 0 and the current time as the
	  // date taken.
	  ContentResolver cr = this.getContentResolver();
	  ContentValues cv2 = new ContentValues();
	  cv2.put(Media.DATA, filePath);
	  cv2.put(MediaColumns.TITLE, getString(R.string.and_app_name));
	  cv2.put(MediaColumns.DISPLAY_NAME, fileName);
	  cv2.put(ImageColumns.ORIENTATION, 0);
	  cv2.put(ImageColumns.DATE_TAKEN, System.currentTimeMillis());
	  cv2.put(MediaColumns.SIZE, fileSize);
	  cv2.put(MediaColumns.MIME_TYPE, "image/png");
	  cr.insert(Media.EXTERNAL_CONTENT_URI, cv2);
	   
	  int w = bitmap.getWidth();
	  int h = bitmap.getHeight();
	   
	  int standard = Math.min(shownW, shownH);
	  int max = Math.max(w, h);
	   
	  StampInfo mStampInfo = new StampInfo();  
	  // StampInfo and the drawable both point at the saved file path. setPhotoStampFlag marks the
	  // view as a photo stamp before it joins deco_list.
	  mStampInfo.setStampInfo(StampInfo.Type.PHOTO_STAMP,"photoStampPath", filePath);
	  BitmapDrawable mDrawable = new BitmapDrawable(getResources(), filePath);
	  StampControlView view = new StampControlView(getApplicationContext(), 200, mStampInfo, mDrawable);
	   
	  view.stamp_path = filePath;
	  view.setPhotoStampFlag();
	  DecoLayout.deco_list.add(view);
	}
	
	/**
	 * Reads only the image bounds (inJustDecodeBounds) and maps the longer side to a sample size.
	 * Sides up to 1700 give 1, sides below 3000 give 2, and anything larger gives 4. For example,
	 * 2400x1800 gives 2 and 4000x3000 gives 4. An exception leaves the default of 1.
	 */
	public int getOriginalSize(String filePath) {
		   int returnSize = 1;
		   try {
		    BitmapFactory.Options options = new BitmapFactory.Options();
		    options.inJustDecodeBounds = true;
		    options.inSampleSize = 1;
		    BitmapFactory.decodeFile(filePath, options);
		    int maxSize = Math.max(options.outWidth, options.outHeight);
		    float max = (float)maxSize;
		    
		    if(max <= 1024) {
		     returnSize = 1;
		    } else if(max <= 1700) {
		     returnSize = 1;
		    } else if(max < 3000) {
		     returnSize = 2;
		    } else {
		     returnSize = 4;
		    }
		   } catch (Exception e) {
			
		    Log.e("test", "size 획득 실패");
		   }
		   return returnSize;
	}
	
  private View.OnClickListener cancel_listener = new View.OnClickListener(){        
         public void onClick(View v) {
    	     goBack();
         }         
   };
   
   /**
    * Toggles the figure panel with a 300 ms slide and keeps the two panels exclusive: opening it
    * closes the colour panel and deselects that panel's button.
    */
   private View.OnClickListener figure_listener = new View.OnClickListener(){
              
         public void onClick(View v)
         {                 
        	  if(sub_figure_list.isShown())
        	     {
                  Animation slide_out = AnimationCreator.createMenuAreaHideAnimation(300, null);
                  sub_figure_list.startAnimation(slide_out);
                  sub_figure_list.setVisibility(View.INVISIBLE);
                  stamp_button_figure.setSelected(false);
            	 }
        	  else
        	     {
                  Animation slide_in = AnimationCreator.createMenuAreaShowAnimation(300, null);
                  sub_figure_list.startAnimation(slide_in);
                  sub_figure_list.setVisibility(View.VISIBLE);
                  stamp_button_figure.setSelected(true);
                  
                  if(sub_color_layout.isShown())
                      {
                      Animation slide_out = AnimationCreator.createMenuAreaHideAnimation(300, null);
                      sub_color_layout.startAnimation(slide_out);
                      sub_color_layout.setVisibility(View.INVISIBLE);
                      stamp_button_color.setSelected(false);
                    }
                }            	  
         }    	 	     
   };
   
   /**
    * Mirrors figure_listener: it toggles the colour panel and closes the figure panel when it
    * opens.
    */
   private View.OnClickListener color_listener = new View.OnClickListener(){

         public void onClick(View v) 
         {
           if(sub_color_layout.isShown())
             {
             Animation slide_out = AnimationCreator.createMenuAreaHideAnimation(300, null);
             sub_color_layout.startAnimation(slide_out);
             sub_color_layout.setVisibility(View.INVISIBLE);
             stamp_button_color.setSelected(false);
           	 }
           else
              {
        	  Animation slide_in = AnimationCreator.createMenuAreaShowAnimation(300, null);
              sub_color_layout.startAnimation(slide_in);
              sub_color_layout.setVisibility(View.VISIBLE);
              stamp_button_color.setSelected(true);
                 
              if(sub_figure_list.isShown())
                 {
                  Animation slide_out = AnimationCreator.createMenuAreaHideAnimation(300, null);
                  sub_figure_list.startAnimation(slide_out);
                  sub_figure_list.setVisibility(View.INVISIBLE);
                  stamp_button_figure.setSelected(false);
                 }
              }
         }
   };
      
   /**
    * Each move switches both views to low-quality drawing and pushes the new thickness, which is
    * progress divided by 10; for example, 35 shows 3.5. onStopTrackingTouch fades out the label,
    * restores full quality and forces a redraw.
    */
   private SeekBar.OnSeekBarChangeListener progress_Listener = new SeekBar.OnSeekBarChangeListener()
   {
	    @Override
	    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	    {
            stampUserDrawView.isLowQualityProcess = true;
            magnifyView.isLowQualityProcess = true;
            
            curProgress = (float) progress / 10;
       	    line_thickness_value.setText(getString(R.string.jb_text_stroke_thickness) + " : " + String.valueOf(curProgress));
            
            stampUserDrawView.setCurrentLineThickness(curProgress);
            magnifyView.setCurrentLineThickness(curProgress);

            stampUserDrawView.setPathProperties();
            magnifyView.setPathProperties();
	    }
	    @Override
	    public void onStartTrackingTouch(SeekBar seekBar)
	    {
	    	line_thickness_value.setVisibility(View.VISIBLE);
	    }
	    @Override
	    public void onStopTrackingTouch(SeekBar seekBar)
	    {
	       line_thickness_value.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out));
           line_thickness_value.setVisibility(View.INVISIBLE);

           stampUserDrawView.isLowQualityProcess = false;
           magnifyView.isLowQualityProcess = false;
           
           stampUserDrawView.invalidate();
           magnifyView.invalidate();
	    }
	};
    
    /**
     * When the thickness is zero, choosing a line type first sets the seekbar to 20 so the chosen
     * style is visible. Both views then get the type and rebuild their path properties.
     */
    private View.OnClickListener icon_listener = new View.OnClickListener(){
        
        public void onClick(View v){
           if(curProgress == 0) line_thickness_seekbar.setProgress((int)basicSeekBarProgress);

           switch(v.getId()){
              case R.id.line_type_icon_1:
                  line_type_icon_1.setSelected(true);
                  line_type_icon_2.setSelected(false);
                  stampUserDrawView.setCurrenLinetType(StampUserDrawView.LINETYPE.LINE);
                  magnifyView.setCurrenLinetType(StampUserDrawView.LINETYPE.LINE);
                  stampUserDrawView.setPathProperties();
                  magnifyView.setPathProperties();
                  break;
              case R.id.line_type_icon_2:
                  line_type_icon_1.setSelected(false);
                  line_type_icon_2.setSelected(true);
                  stampUserDrawView.setCurrenLinetType(StampUserDrawView.LINETYPE.DOT);
                  magnifyView.setCurrenLinetType(StampUserDrawView.LINETYPE.DOT);
                  stampUserDrawView.setPathProperties();
                  magnifyView.setPathProperties();
                  break;
           }
        }
   };
   
   /**
    * Down and move sample the picker at the touch x and send pixel_cur to both views. Move also
    * switches them to low quality, and up restores full quality and applies the final colour.
    * Pointer events do nothing, and every event is consumed.
    */
   private View.OnTouchListener spoid_default_listener = new View.OnTouchListener()
   {
     @Override
     public boolean onTouch(View view, MotionEvent motionEvent)
     {
           int action = motionEvent.getAction(); 
           float tmp_x = motionEvent.getX();
           
             switch (action)
             {
              case MotionEvent.ACTION_DOWN:
                  if(curProgress == 0) line_thickness_seekbar.setProgress((int)basicSeekBarProgress);
            	  stampUserDrawView.isPaintColorChange = true;
                  ((TextSeekbarSpoidView)view).touch_move_picker(tmp_x);
                  stampUserDrawView.setLineColor(((TextSeekbarSpoidView)view).pixel_cur);
                  magnifyView.setLineColor(((TextSeekbarSpoidView)view).pixel_cur);
                  break;
              case MotionEvent.ACTION_POINTER_DOWN:
                  break;
              case MotionEvent.ACTION_UP:                	
                  stampUserDrawView.isLowQualityProcess = false;
                  magnifyView.isLowQualityProcess = false;
            	  stampUserDrawView.setLineColor(((TextSeekbarSpoidView)view).pixel_cur);
                  magnifyView.setLineColor(((TextSeekbarSpoidView)view).pixel_cur);
                  break;
              case MotionEvent.ACTION_POINTER_UP:
                  break;
              case MotionEvent.ACTION_MOVE:
                  stampUserDrawView.isLowQualityProcess = true;
                  magnifyView.isLowQualityProcess = true;
                  stampUserDrawView.isPaintColorChange = true;
                  ((TextSeekbarSpoidView)view).touch_move_picker(tmp_x);
                  stampUserDrawView.setLineColor(((TextSeekbarSpoidView)view).pixel_cur);
                  magnifyView.setLineColor(((TextSeekbarSpoidView)view).pixel_cur);
                  break;
           }
             
           return true;
       }
   };
   
   
   /**
    * Side padding for the tablet sub-menus: 30% of the width in landscape and 20% in portrait. For
    * example, a width of 2560 px gives 768, and 1600 px gives 320.
    */
   private int getSubMenuPadding()
   {
       DisplayMetrics metrics = getResources().getDisplayMetrics();
       
       if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
       {
           return (int)(metrics.widthPixels * 0.3f);           
       }
       else
       {
           return (int)(metrics.widthPixels * 0.2f);
       }       
   }
   
   /**
    * Stores the tapped position, highlights it in the adapter and passes the index to the drawing
    * view; by fromInt, position 0 is FREE.
    */
   private AdapterView.OnItemClickListener figure_item_listener = new AdapterView.OnItemClickListener() {
       
       @Override
       public void onItemClick( AdapterView<?> parent, View view, int position, long id )
       {             
           current_stamp = position;
           ((HorizontialFigureListAdapter)parent.getAdapter()).setSelectedItem(position);
           
           stampUserDrawView.setCurrentStamp(current_stamp);
       }  
       
   };
   
   /**
    * Only tablets rotate here, and isViewSet ensures the views already exist. The views are
    * hidden, and the refresh waits 300 ms so the new layout sizes are in place when
    * refresh_handler reads them.
    */
   @Override
   public void onConfigurationChanged(Configuration newConfig) {
       super.onConfigurationChanged(newConfig);

       if(JBDevice.getScreenType().isTablet() && isViewSet) {
           int pad_dp = getSubMenuPadding();
           sub_color_layout.setPadding(pad_dp, sub_color_layout.getPaddingTop(), pad_dp, 0);
           
           sub_figure_list.reset();
           
           stampUserDrawView.setVisibility(View.INVISIBLE);
           magnifyView.setVisibility(View.INVISIBLE);
           
           refresh_handler.sendEmptyMessageDelayed(0, 300);
       }
   }
   
	/**
	 * Re-runs the handler's sizing for the new orientation without recreating the views, after
	 * setting isOrientationChange on both. The magnifier reappears only if the drawing view
	 * reports it as visible.
	 */
	private final Handler refresh_handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
		    stampUserDrawView.isOrientationChange = true;
		    magnifyView.isOrientationChange = true;
		    
		    tc.setScaleShownSize(bitmapWidth, bitmapHeight, stamp_picture.getWidth(), stamp_picture.getHeight());
		    
		    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(frm_layout.getWidth(), frm_layout.getHeight());
		    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		    stampUserDrawView.setLayoutParams(layoutParams);
		    stampUserDrawView.setVisibility(View.VISIBLE);

		    magnifyViewBitmap = Bitmap.createScaledBitmap(bitmap, tc.getShownWidth(), tc.getShownHeight(), true);
		    magnifyView.copyBitmap(magnifyViewBitmap);
		    magnifyViewBitmap.recycle();
		    magnifyViewBitmap = null;

		    if (stampUserDrawView.magnifyViewVisibility == StampUserDrawView.VISIBILITY.VISIBLE) magnifyView.setVisibility(View.VISIBLE);				
		}			
	};
	
	/**
	 * Passing false hides whichever panels are showing and remembers them. Passing true shows only
	 * the remembered panels and clears the marks, so a false-then-true pair restores the earlier
	 * state.
	 */
	public void setSubMenuPosition(Boolean isHide)
	{
	    if(!isHide)
	    {   
	            if(sub_figure_list.isShown())
	            {
	                sub_figure_list.setVisibility(View.INVISIBLE);
	                isSubMenuFigureHide = true;
	            }
	            if(sub_color_layout.isShown())
	            {
	                sub_color_layout.setVisibility(View.INVISIBLE);
	                isSubMenuColorHide = true;
	            }
	    }
	    else
	    {            
	            if(isSubMenuFigureHide)
	            {
	                sub_figure_list.setVisibility(View.VISIBLE);
	                isSubMenuFigureHide = false;
	            }
	            if(isSubMenuColorHide)
	            {
	                sub_color_layout.setVisibility(View.VISIBLE);
	                isSubMenuColorHide = false;
	            }            
	    }
	}
	
   private LinearLayout sub_color_layout;
   private HorizontalListView sub_figure_list;
   private TextSeekbarSpoidView sub_spoidView;
   private ImageView line_type_icon_1, line_type_icon_2;
   
   /**
    * Set to true when the handler finishes building the views and to false on apply; it gates
    * onConfigurationChanged.
    */
   private boolean isViewSet;
   
   /**
    * Inflated in toggleTutorialLayout; it stays null until the tutorial is first shown.
    */
   private View tutorial_layout;
   private ImageView tutorial_button;
}
