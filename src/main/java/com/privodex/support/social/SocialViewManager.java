/*
 * Hosts a SocialViewable inside a parent layout, listens to its events, and turns them into share
 * launches or into coarser Event values for its own listener. The constructor adds the view and
 * registers this manager as its listener. setOriginalBitmap records the saved image's Uri, path
 * and context, which the share launches read through getShareUri. Until it is called, originalUri
 * and originalFilePath are null, so a share intent carries a null stream. releaseSocialViewable
 * detaches the view and drops the reference.
 */
package com.privodex.support.social;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcelable;
import android.view.ViewGroup;

import com.privodex.GlobalControl;
import com.privodex.GlobalFileProvider;
import com.privodex.GlobalMetadata;
import com.privodex.GlobalResource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SocialViewManager implements SocialViewable.OnEventListener {

	private SocialViewable socialViewable;
	private final ViewGroup parentLayout;

	/**
	 * Starts as the parent layout's context and is replaced by the one passed to
	 * setOriginalBitmap; the share launches use it to reach the PackageManager.
	 */
	private Context context;
	private Bitmap originalBitmap;
	private GlobalMetadata originalMetadata;
	private Uri originalUri;
	private String originalFilePath;
	private final Bitmap thumbnailBitmap;

	public enum Event {
		SAVE_COMPLETED,
		BACK,
		HOME,
		EDIT
	}

	public interface OnEventListener {
		void socialViewManagerOnEvented(SocialViewManager socialViewManager, Event event);
		void socialViewManagerViewOnEvented(SocialViewManager socialViewManager, SocialViewable.Event event, Map<String, Object> info);
	}

	private OnEventListener listener;

	/**
	 * With a null parentLayout the context stays null until setOriginalBitmap supplies one. With a
	 * null socialViewable nothing is registered or added. Otherwise the view fills the parent in
	 * both directions.
	 */
	public SocialViewManager(ViewGroup parentLayout, SocialViewable socialViewable, Bitmap thumbnailBitmap) {
		this.parentLayout = parentLayout;
		this.socialViewable = socialViewable;
		this.thumbnailBitmap = thumbnailBitmap;
		this.context = parentLayout != null ? parentLayout.getContext() : null;

		if (socialViewable != null) {
			socialViewable.setOnEventListener(this);

			if (parentLayout != null) {
				parentLayout.addView(socialViewable.getView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			}
		}
	}

	public SocialViewable getSocialViewable() {
		return socialViewable;
	}

	public String getOriginalFilePath() {
		return originalFilePath;
	}

	public void setListener(OnEventListener listener) {
		this.listener = listener;
	}

	/**
	 * The saved file goes out through GlobalFileProvider when its path is known; otherwise the Uri
	 * the save reported (a media store Uri) is shared.
	 */
	private Uri getShareUri() {
		if (originalFilePath != null) {
			GlobalFileProvider.Uris uris = GlobalFileProvider.getUrisFromFilePath(context, originalFilePath);
			if (uris != null) {
				return uris.contentUri;
			}
		}
		return originalUri;
	}

	private Intent newShareIntent(Uri imageUri) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, imageUri);
		// Lets the receiving app read the content Uri that getShareUri may return from the file
		// provider.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return intent;
	}

	/**
	 * Offers every app that takes an image, except those with their own button.
	 */
	public void launchMore() {
		Uri imageUri = getShareUri();
		PackageManager packageManager = context.getPackageManager();

		List<Intent> targetShareIntents = new ArrayList<Intent>();
		List<ResolveInfo> resInfos = packageManager.queryIntentActivities(newShareIntent(imageUri), PackageManager.MATCH_DEFAULT_ONLY);
		// Each activity that accepts the image gets its own explicit intent, except the five
		// networks that have dedicated buttons.
		for (ResolveInfo resInfo : resInfos) {
			String packageName = resInfo.activityInfo.packageName;
			if (packageName.equals(SocialType.INSTAGRAM.getPackageName())
					|| packageName.equals(SocialType.FACEBOOK.getPackageName())
					|| packageName.equals(SocialType.TWITTER.getPackageName())
					|| packageName.equals(SocialType.TUMBLR.getPackageName())
					|| packageName.equals(SocialType.FLICKR_YAHOO.getPackageName())) {
				continue;
			}
			Intent intent = newShareIntent(imageUri);
			intent.setComponent(new ComponentName(packageName, resInfo.activityInfo.name));
			targetShareIntents.add(intent);
		}

		// A chooser needs one base intent. The first explicit intent becomes the base, and the
		// rest go in as initial intents; three matching apps give one base and two extras. With no
		// matches, the generic share intent is the base, so the chooser lists whatever the system
		// resolves.
		Intent chooserIntent = Intent.createChooser(targetShareIntents.isEmpty() ? newShareIntent(imageUri) : targetShareIntents.remove(0), null);
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[] {}));

		GlobalControl.startActivityExternal(chooserIntent);
	}

	/**
	 * Events that are not networks map to SocialType.NONE through asSocialType; this method is
	 * only reached from the default branch, which carries network events.
	 */
	public void launchSocial(SocialViewable.Event type) {
		SocialType socialType = type.asSocialType();
		String socialName = socialType.getName();

		try {
			// getPackageInfo is the installed check; a missing app lands in NameNotFoundException.
			PackageInfo pkg = context.getPackageManager().getPackageInfo(socialType.getPackageName(), PackageManager.GET_ACTIVITIES);

			Intent intent = newShareIntent(getShareUri());
			// Restricting the intent to the found package sends the share straight to that app
			// with no chooser.
			intent.setPackage(pkg.applicationInfo.packageName);

			GlobalControl.startActivityExternal(intent);

		} catch (PackageManager.NameNotFoundException e) {
			// The social name fills both the title and the message format strings.
			GlobalControl.showPositiveDialog(String.format(GlobalResource.getString("share_install"), socialName), String.format(GlobalResource.getString("share_install_message"), socialName),
					GlobalResource.getString("ok"));
		} catch (Exception e) {
			// Any other failure while launching is only printed; the user sees nothing.
			e.printStackTrace();
		}
	}

	/**
	 * Without a listener nothing happens, share launches included. The raw view event is always
	 * forwarded before the mapped manager event.
	 */
	@Override
	public void onSocialViewEvented(SocialViewable socialViewable, SocialViewable.Event evented, Map<String, Object> info) {
		if (listener == null) {
			return;
		}

		// The listener hears the raw event even for events that also start a share or map to a
		// manager event.
		listener.socialViewManagerViewOnEvented(this, evented, info);

		switch (evented) {
			case BACK:
				listener.socialViewManagerOnEvented(this, Event.BACK);
				break;
			// Both the edit button and the more-pictures button reach the listener as the same
			// EDIT.
			case EDIT:
			case EDIT_MORE_PIC:
				listener.socialViewManagerOnEvented(this, Event.EDIT);
				break;
			case HOME:
				listener.socialViewManagerOnEvented(this, Event.HOME);
				break;
			case SAVED:
				listener.socialViewManagerOnEvented(this, Event.SAVE_COMPLETED);
				break;
			case MORE:
				launchMore();
				break;
			case PROMOTION:
			case NONE:
			case OPEN_IN:
				break;
			// The default branch is reached by the seven network events, INSTAGRAM through FLICKR,
			// each launching its app.
			default:
				launchSocial(evented);
		}
	}

	/**
	 * A second call finds the reference already null and does nothing.
	 */
	public void releaseSocialViewable() {
		if (socialViewable != null) {
			if (parentLayout != null) parentLayout.removeView(socialViewable.getView());
			socialViewable = null;
		}
	}

	/**
	 * Writes only when the view's flag is still false, so the view is told once however often
	 * saves report.
	 */
	public void setSaveCompleted() {
		if (!socialViewable.getSaveCompleted()) {
			socialViewable.setSaveCompleted(true);
		}
	}

	/**
	 * A file Uri gives the saved file's path; a media store Uri is kept for sharing.
	 */
	public void setOriginalBitmap(Context context, Bitmap originalBitmap, Uri originalUri, GlobalMetadata metadata) {
		setOriginalBitmap(context, originalBitmap, originalUri,
				originalUri != null && "file".equals(originalUri.getScheme()) ? originalUri.getPath() : null, metadata);
	}

	/**
	 * Marks the save completed once; the stored file is what the share launches send.
	 */
	public void setOriginalBitmap(Context context, Bitmap originalBitmap, Uri originalUri, String originalFilePath, GlobalMetadata metadata) {
		// The view's save flag is set before the new image fields are stored.
		setSaveCompleted();
		this.context = context;
		this.originalBitmap = originalBitmap;
		this.originalUri = originalUri;
		this.originalFilePath = originalFilePath;
		this.originalMetadata = metadata;
	}
}
