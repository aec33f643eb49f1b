/*
 * Connects a share screen (JBSocialViewable) to the host. The constructor adds the screen's view
 * to a parent layout at full size and registers itself for the screen's events. Each event is
 * first forwarded unchanged to the OnEventListener, then turned into a manager Event (back, home,
 * edit, save completed) or into a share. A share sends an ACTION_SEND intent for the saved image
 * to the chosen app, while MORE opens a system chooser that leaves out the dedicated apps. Sharing
 * needs the file path given to setOriginalBitmap.
 */
package com.privodex.social.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcelable;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBMetadata;
import com.privodex.lib.others.JBResource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JBSocialViewManager implements JBSocialViewable.OnEventListener {
	
	//region Variables
	
	private static final String TAG = "SocialViewMan";
	
	/**
	 * Becomes null after releaseSocialViewable, while setOriginalBitmap and
	 * setSaveViewSaveProgress read it directly.
	 */
	private JBSocialViewable socialViewable;
	private ViewGroup parentLayout;
	
	private Bitmap originalBitmap;
	private JBMetadata originalMetadata;
	/**
	 * Path of the saved image; launchMore and launchSocial build a file URI from it, so
	 * setOriginalBitmap must be called before any share.
	 */
	private String originalFilePath;
	private Bitmap thumbnailBitmap;
	
	//endregion
	
	//region Constructor / Destructor
	
	public JBSocialViewManager(ViewGroup parentLayout, JBSocialViewable socialViewable, Bitmap thumbnailBitmap) {
		this.parentLayout = parentLayout;
		this.socialViewable = socialViewable;
		this.thumbnailBitmap = thumbnailBitmap;
		
	  if (this.socialViewable != null) {
	  	this.socialViewable.setOnEventListener(this);
	  	
	  	if (parentLayout != null) {
	  		// The share screen fills the whole parent layout.
	  		parentLayout.addView(socialViewable.getView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);	
	  	}
	  }
	}
	
	@Override
	protected void finalize() throws Throwable {
  	// Detaches the share screen's view if it is still attached.
  	releaseSocialViewable();
  	
  	super.finalize();
	}
	
	//endregion
	
	//region Getter & Setter
	
	public JBSocialViewable getSocialViewable() {
		return this.socialViewable;
	}
	
	//endregion
	
	//region Interface - Listner
	
	public static enum Event {
		
		SAVE_COMPLETED,
		BACK,
		HOME,
		EDIT;
		
	}
	
	public static interface OnEventListener {
		
		public void socialViewManagerOnEvented(JBSocialViewManager socialViewManager, Event event);
		public void socialViewManagerViewOnEvented(JBSocialViewManager socialViewManager, JBSocialViewable.Event event, Map<String, Object> info);
		
	}
	
	/**
	 * Without a listener, view events are ignored entirely, including share requests.
	 */
	private OnEventListener listener;
	
	public void setListener(OnEventListener listener) {
		this.listener = listener;
	}
	
	//endregion
	
	public void launchMore() {
		// The Context comes from parentLayout, so it must be non-null here.
		Context context = this.parentLayout.getContext();
		
    PackageManager packageManager = context.getPackageManager();

    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
    File file = new File(this.originalFilePath);
    Uri imageUri = Uri.fromFile(file);
    
    emailIntent.setType("image/*");
    
    List<Intent> targetShareIntents = new ArrayList<Intent>();
    // Every activity that can receive a shared image through the default category.
    List<ResolveInfo> resInfos = packageManager.queryIntentActivities(emailIntent, PackageManager.MATCH_DEFAULT_ONLY);
    Intent intent;
    for(ResolveInfo resInfo : resInfos) {
    	Log.w("test", "package : " + resInfo.activityInfo.packageName);
    	// Skips the five services that have their own buttons, so More offers only other apps.
    	if (!resInfo.activityInfo.packageName.equals(JBSocialType.INSTAGRAM.getPackageName())
    			&& !resInfo.activityInfo.packageName.equals(JBSocialType.FACEBOOK.getPackageName())
    			&& !resInfo.activityInfo.packageName.equals(JBSocialType.TUMBLR.getPackageName())
    			&& !resInfo.activityInfo.packageName.equals(JBSocialType.TWITTER.getPackageName())
    			&& !resInfo.activityInfo.packageName.equals(JBSocialType.FLICKR.getPackageName())) {
    		intent = new Intent(android.content.Intent.ACTION_SEND);
    		intent.setType("image/*");
    		intent.putExtra(Intent.EXTRA_STREAM, imageUri);
    		intent.setPackage(resInfo.activityInfo.packageName);
        // The explicit component points the intent at exactly this activity.
        intent.setComponent(new ComponentName(resInfo.activityInfo.packageName, resInfo.activityInfo.name));
        
    		targetShareIntents.add(intent);
    	}
    }
    
    // The first intent is the chooser's base and the rest become extra entries. When no apps
    // remain, nothing is launched.
    if (targetShareIntents.isEmpty()) {
    	return;
    }
    Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), null);
    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[] { }));
    
    JBFeature.startActivityExternal(chooserIntent);
	}
	
	public void launchSocial(JBSocialViewable.Event type) {
		Context context = this.parentLayout.getContext();
    PackageManager packageManager = context.getPackageManager();
    
    JBSocialType socialType = type.asSocialType();
    String socialName = socialType.getName();
    
    File file = new File(this.originalFilePath);
    Uri imageUri = Uri.fromFile(file);
    
    try {
    	// getPackageInfo throws NameNotFoundException when the app is not installed; that case
    	// becomes a toast naming the service.
    	PackageInfo pkg = packageManager.getPackageInfo(socialType.getPackageName(), PackageManager.GET_ACTIVITIES);
    	Intent intent = new Intent(android.content.Intent.ACTION_SEND);
    	intent.setType("image/*");
	    intent.putExtra(Intent.EXTRA_STREAM, imageUri);
	    // Limits the intent to the target app's package.
	    intent.setPackage(pkg.applicationInfo.packageName);
	    
	    JBFeature.startActivityExternal(intent);
	    
    } catch(PackageManager.NameNotFoundException e) {        
    	// The install message string is formatted with the service name.
    	Toast.makeText(context, String.format(JBResource.getString("share_app_install_message"), socialName), Toast.LENGTH_SHORT).show();
    	
    } catch(Exception e) {
			e.printStackTrace();
		}
    
	}
	
	//region JBSocialView Delegate
	
	@Override
	public void onSocialViewEvented(JBSocialViewable socialViewable, JBSocialViewable.Event evented, Map<String, Object> info) {
		if (this.listener != null) {
			// The raw event and its info map always go out first, then the mapped manager event or
			// the share.
			this.listener.socialViewManagerViewOnEvented(JBSocialViewManager.this, evented, info);
			
			if (evented == JBSocialViewable.Event.BACK) {
				this.listener.socialViewManagerOnEvented(JBSocialViewManager.this, JBSocialViewManager.Event.BACK);
			}
			else if (evented == JBSocialViewable.Event.EDIT || evented == JBSocialViewable.Event.EDIT_MORE_PIC) {
				this.listener.socialViewManagerOnEvented(JBSocialViewManager.this, JBSocialViewManager.Event.EDIT);
			}
			else if (evented == JBSocialViewable.Event.HOME) {
				this.listener.socialViewManagerOnEvented(JBSocialViewManager.this, JBSocialViewManager.Event.HOME);
			}
			else if (evented == JBSocialViewable.Event.SAVED) {
				this.listener.socialViewManagerOnEvented(JBSocialViewManager.this, JBSocialViewManager.Event.SAVE_COMPLETED);
			}
			else if (evented == JBSocialViewable.Event.MORE) {
				launchMore();
			}
			else if (evented == JBSocialViewable.Event.PROMOTION) {
				// Dont care.
			}
			else { // Sharing
				// Every remaining event, including OPEN_IN and NONE, reaches launchSocial.
				launchSocial(evented);
			}
			
		}
	}
	
	//endregion
	
	//region Others (Mothods...)
	
	public void releaseSocialViewable() {
		// A second call does nothing, because the field is cleared.
		if (this.socialViewable != null) {
			if (this.parentLayout != null) {
				this.parentLayout.removeView(this.socialViewable.getView());
			}
			this.socialViewable = null;
		}
	}
	
	//endregion
	
	//region Interface
	
	public void setOriginalBitmap(Bitmap originalBitmap, String originalFilePath, JBMetadata metadata) {
		// Marks the screen as saved only if it is not already, then keeps the image, metadata and
		// path for later shares.
		if (this.socialViewable.getSaveCompleted() == false) {
			this.socialViewable.setSaveCompleted(true);
		}
		this.originalBitmap = originalBitmap;
		this.originalMetadata = metadata;
		this.originalFilePath = originalFilePath;
	}
	
	public void setSaveViewSaveProgress(float progress, boolean sleep) {
		// Forwards the save progress to the share screen.
		this.socialViewable.setSaveProgress(progress, sleep);
	}
	
	//endregion

}
