/*
 * Shows one native ad inside a fixed rectangle, trying ad networks in the order of a list of
 * network and unit id pairs. loadAd first clears any earlier ad, then starts either an AdMob
 * AdLoader, whose callbacks are posted to the main thread, or a Facebook NativeAd with its own
 * listener. On success a handler inflates a layout, fills its asset views, adds it as the single
 * ad child and calls performAdLoaded and the OnMainAdCallback. On failure reloadAd moves to the
 * next list entry until none are left. The release flag, set once by release, makes later SDK
 * results be dropped, and onMeasure and onLayout force the ad child to the adBounds size and
 * position.
 */
package com.privodex.lib.control.inapp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import androidx.core.widget.TextViewCompat;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.privodex.util.OSVersionException;
import com.privodex.lib.control.app.JBCApplication;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A ViewGroup-based ad container; lifecycle callbacks registered while attached forward activity
 * resume, pause and destroy to this view.
 */
public class JBCInAppAdMainView extends JBCInAppAdView {
	
	private static final String TAG = "JBCInAppAdMainView";
	
	/**
	 * The ad networks loadAd can branch on; each AdIdType entry names one of them.
	 */
	public enum Type { Admob, Facebook, }
	
	/**
	 * Root views of a loaded ad, one field per kind; whichever are non-null are the children
	 * measured and placed at adBounds.
	 */
	private LinearLayout facebookAdMainLayout;
	private NativeAppInstallAdView admobInstallAdView;
	private NativeContentAdView admobContentAdView;
	
	/**
	 * Pairs a network with its unit id; the order of these pairs in the list is the order in which
	 * networks are tried.
	 */
	public static class AdIdType {
		
		public Type type;
		public String id;
		
		public AdIdType(Type type, String id) {
			this.type = type;
			this.id = id;
		}
	}
	
	/**
	 * Builds a two-entry fallback list that tries AdMob first, then Facebook if AdMob fails.
	 */
	public static List<AdIdType> getAdmobFacebookIdTypes(String admobAdId, String facebookAdId) {
		List<AdIdType> list = new LinkedList<>();
		list.add(new AdIdType(Type.Admob, admobAdId));
		list.add(new AdIdType(Type.Facebook, facebookAdId));
		return list;
	}
	
	/**
	 * Same as getAdmobFacebookIdTypes but tries Facebook first; the parameters keep the same
	 * order, AdMob id first.
	 */
	public static List<AdIdType> getFacebookAdmobIdTypes(String admobAdId, String facebookAdId) {
		List<AdIdType> list = new LinkedList<>();
		list.add(new AdIdType(Type.Facebook, facebookAdId));
		list.add(new AdIdType(Type.Admob, admobAdId));
		return list;
	}
	
	/**
	 * Fallback list read through currentAdIdTypeIndex; it must have at least one entry, because
	 * loadAd calls get on it right away.
	 */
	private List<AdIdType> adIdTypes;
	/**
	 * Layout name templates; the AdMob handlers swap "xmlType" for "content" or "install" before
	 * resolving the layout id.
	 */
	private String admobAdContentXmlName;
	private String facebookAdContentXmlName;
	/**
	 * Set to 0 by init and only ever increased by reloadAd, so a later loadAd keeps using the last
	 * source that was tried.
	 */
	private int currentAdIdTypeIndex;
	
	// ## AdMob ADS
	private NativeAppInstallAd admobInstallAd;
	private NativeContentAd admobContentAd;
	
	// ## FACEBOOK ADS
	private NativeAd facebookNativeAd;
	
	/**
	 * viewBounds sets only the height this view measures to; adBounds gives the ad child's exact
	 * size and position and is also the base for the text widths.
	 */
	private Rect viewBounds;
	private Rect adBounds;
	
	/**
	 * Set once by release and never cleared; the load and error handlers check it so that results
	 * arriving after release are thrown away.
	 */
	private boolean release = false;
	
	// ## AdMob
	private static final int ADMOB_MIN_TITLE_INSTALL_CHAR_COUNT = 25;
	/**
	 * Minimum character counts passed to the font sizing: 25 for install headlines, 30 for content
	 * headlines and 90 for bodies.
	 */
	private static final int ADMOB_MIN_TITLE_CONTENT_CHAR_COUNT  = 30;
	private static final int ADMOB_MIN_BODY_CHAR_COUNT = 90;
	/**
	 * Text width budgets computed on each AdMob load; the body budget is the title width times the
	 * body's max lines.
	 */
	private int adMobTitleViewWidth;
	private int adMobBodyViewWidth;
	
	/**
	 * Created in init, added to the shared application on attach and removed on detach.
	 */
	private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
	
	private OnMainAdCallback onMainAdCallback;
	
	/**
	 * Called after an ad view has been added; the success handlers call it directly, so it must be
	 * set before any ad finishes loading.
	 */
	public interface OnMainAdCallback {
		void onMainAdLoaded();
	}
	
	/**
	 * Replaces the current ad with a new request for the entry at currentAdIdTypeIndex; the
	 * outcome arrives later through the network callbacks, not as a return value.
	 */
	@Override
	public void loadAd(boolean isAutoReload) {
		
		// Removes and destroys the previous ad first, so a reload or fallback never leaves two ad
		// children in the container.
		resetAd();
		
		AdIdType currentIdType = getCurrentIdType();
		
		// Only the branch for the current entry's network runs, so each call issues at most one
		// request.
		if (currentIdType.type == Type.Admob) {
			
			// MARK: AdMob AdLoader
			admobAdContentXmlName = JBCInAppAd.getContentXmlName(currentIdType.id, JBCInAppAd.MenuType.MAIN, JBCInAppAd.Type.Admob);
			
			AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(getContext(), currentIdType.id);

			// Under right-to-left layout the AdChoices badge goes to the top left, otherwise to
			// the top right.
			boolean isRTL = JBDevice.isRTL();
			// One AdLoader accepts both the install and the content format; whichever format the
			// server returns picks the handler.
			final AdLoader adLoader = adLoaderBuilder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
						@Override
						public void onAppInstallAdLoaded(final NativeAppInstallAd ad) {
							Log.i(TAG, "AdMob adLoader onAppInstallAdLoaded");
							
							// Moves the work to the main thread before any views are touched, and
							// prints any exception from the handler instead of letting it escape.
							JBThread.runAsyncOnMain(new Runnable() {
								@Override
								public void run() {
									try {
										onAdmobInstallAdLoaded(ad);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						}
					})
					.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
						@Override
						public void onContentAdLoaded(final NativeContentAd ad) {
							JBThread.runAsyncOnMain(new Runnable() {
								@Override
								public void run() {
									try {
										onAdmobContentAdLoaded(ad);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						}
					})
					.withAdListener(new AdListener() {
						@Override
						public void onAdFailedToLoad(final int errorCode) {
							Log.i(TAG, "AdMob adLoader onAdFailedToLoad");
							
							JBThread.runAsyncOnMain(new Runnable() {
								@Override
								public void run() {
									try {
										onAdmobAdFailedToLoad(errorCode);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						}
					})
					.withNativeAdOptions(new NativeAdOptions.Builder()
							.setAdChoicesPlacement(isRTL ? NativeAdOptions.ADCHOICES_TOP_LEFT /* Right to Left */ : NativeAdOptions.ADCHOICES_TOP_RIGHT)
							.build())
					.build();
			
			// Sends a plain request with no targeting extras.
			adLoader.loadAd(new AdRequest.Builder()
					.build());
			
		} else if (currentIdType.type == Type.Facebook) {
			
			// MARK: Facebook loadAd
			facebookAdContentXmlName = JBCInAppAd.getContentXmlName(currentIdType.id, JBCInAppAd.MenuType.MAIN, JBCInAppAd.Type.Facebook);
			
			// A new NativeAd is created on each Facebook load; its listener calls the handlers
			// directly, without runAsyncOnMain.
			facebookNativeAd = new NativeAd(getContext(), currentIdType.id);
			facebookNativeAd.setAdListener(new com.facebook.ads.AdListener() {
				
				@Override
				public void onError(Ad ad, final AdError adError) {
					Log.i(TAG, "onAdError release : " + release);
					
					// Once release has run, late Facebook results are dropped so nothing is
					// attached to a released view. The AdMob handlers check this flag as well.
					if (! release) {
						try {
							onFacebookAdError(adError);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
				@Override
				public void onAdLoaded(Ad ad) {
					Log.i(TAG, "onAdLoaded release : " + release);
					
					if (! release) {
						try {
							onFacebookAdLoaded();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
				// Clicks and impressions are only logged; the SDK handles them once the views are
				// registered.
				@Override
				public void onAdClicked(Ad ad) {
					Log.i(TAG, "onAdClicked");
				}
				
				@Override
				public void onLoggingImpression(Ad ad) {
					Log.i(TAG, "onLoggingImpression");
				}
			});
			
			// Asks for all media to be cached, so icon and cover media are available by the time
			// onAdLoaded runs.
			if (! facebookNativeAd.isAdLoaded()) {
				facebookNativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
			}
		}
	}
	
	/**
	 * Stores the fallback list and bounds; nothing loads until loadAd is called.
	 */
	public JBCInAppAdMainView(Context context, List<AdIdType> adIdTypes, Rect viewBounds, Rect adBounds) {
		super(context);
		
		init(adIdTypes, viewBounds, adBounds);
	}
	
	/**
	 * Keeps the caller's list and Rect objects, so changes the caller makes to them later affect
	 * measuring and layout.
	 */
	private void init(List<AdIdType> adIdTypes, Rect viewBounds, Rect adBounds) {
		
		this.adIdTypes = adIdTypes;
		this.viewBounds = viewBounds;
		this.adBounds = adBounds;
		
		currentAdIdTypeIndex = 0;
		
		// Application.ActivityLifecycleCallbacks 설정
		lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}
			
			@Override
			public void onActivityStarted(Activity activity) {
			}
			
			@Override
			public void onActivityResumed(Activity activity) {
				Log.i(TAG, "onActivityResumed");
				
				resume();
			}
			
			@Override
			public void onActivityPaused(Activity activity) {
				Log.i(TAG, "onActivityPaused");
				
				pause();
			}
			
			@Override
			public void onActivityStopped(Activity activity) {
			}
			
			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
			
			@Override
			public void onActivityDestroyed(Activity activity) {
				Log.i(TAG, "onActivityDestroyed");
				
				// Tears down the ads when an activity reports its destruction.
				destroy();
			}
		};
	}
	
	/**
	 * Binds the content ad's asset views by resource-name lookup, hides the logo, shows the first
	 * image if there is one, sizes the texts, and calls setNativeAd last, after every asset view
	 * is filled.
	 */
	private void loadAdmobContentAdView(final NativeContentAd nativeContentAd, NativeContentAdView adView) {
		
		// ## RESOURCE
		int logo_resId = JBResource.getId("id", "native_ad_icon");
		int headline_resId = JBResource.getId("id", "native_ad_title");
		int body_resId = JBResource.getId("id", "native_ad_body");
		int images_resId = JBResource.getId("id", "native_ad_install_image");
		int callToAction_resId = JBResource.getId("id", "native_ad_call_to_action");
		
		// The sponsored label is optional; if the layout lacks it the id is UNKNOWN_ID,
		// advertiserView stays null and the right-to-left placement is skipped.
		int advertiser_resId = JBResource.getId("id", "native_ad_sponsored_text");
		
		// ## VIEWS
		adView.setLogoView(adView.findViewById(logo_resId));
		adView.setImageView(adView.findViewById(images_resId));
		adView.setHeadlineView(adView.findViewById(headline_resId));
		adView.setBodyView(adView.findViewById(body_resId));
		adView.setCallToActionView(adView.findViewById(callToAction_resId));
		
		TextView headlineView = (TextView) adView.getHeadlineView();
		TextView bodyView = (TextView) adView.getBodyView();
		Button callToActionView = (Button) adView.getCallToActionView();
		
		// ## SETTING
		// The logo is always hidden; the headline takes over its left margin.
		nativeContentAd.getLogo();
		ImageView logoView = (ImageView) adView.getLogoView();
		logoView.setVisibility(View.GONE);
		// The margin goes on the headline's parent LinearLayout, not on the headline TextView
		// itself.
		LinearLayout.LayoutParams headlineLayoutParams = (LinearLayout.LayoutParams) ((LinearLayout) headlineView.getParent()).getLayoutParams();
		LinearLayout.LayoutParams logoViewLayoutParams = (LinearLayout.LayoutParams) logoView.getLayoutParams();
		headlineLayoutParams.leftMargin = logoViewLayoutParams.leftMargin;
		
		ImageView imageView = (ImageView) adView.getImageView();
		List<com.google.android.gms.ads.formats.NativeAd.Image> nativeImages = nativeContentAd.getImages();
		// Only the first image is shown; with no images the ImageView keeps whatever the layout
		// gave it.
		if (nativeImages.size() > 0) {
			imageView.setImageDrawable(nativeImages.get(0).getDrawable());
		}
		
		TextView advertiserView = null;
		if (advertiser_resId != JBResource.UNKNOWN_ID) {
			advertiserView = (TextView) adView.findViewById(advertiser_resId);
		}
		
		LinearLayout.LayoutParams logoLayoutParams = (LinearLayout.LayoutParams) adView.getLogoView().getLayoutParams();
		LinearLayout.LayoutParams buttonLayoutParams = (LinearLayout.LayoutParams) callToActionView.getLayoutParams();
		
		// The logo's width is subtracted even though the logo is GONE. Example: ad width 1000,
		// logo 120+20+10, button 240+10+20 and getPxInt(15)=45 gives 1000-150-270-45 = 535.
		adMobTitleViewWidth = adBounds.width() - (logoLayoutParams.width + logoLayoutParams.leftMargin + logoLayoutParams.rightMargin) - (buttonLayoutParams.width + buttonLayoutParams.leftMargin + buttonLayoutParams.rightMargin) - JBResource.getPxInt(15);
		// For example, 3 body lines × 535 gives a body budget of 1605 px.
		adMobBodyViewWidth = TextViewCompat.getMaxLines(bodyView) * adMobTitleViewWidth;
		
		onAdmobAdView(headlineView, nativeContentAd.getHeadline().toString(), ADMOB_MIN_TITLE_CONTENT_CHAR_COUNT,
				bodyView, nativeContentAd.getBody().toString(), ADMOB_MIN_BODY_CHAR_COUNT,
				callToActionView, nativeContentAd.getCallToAction().toString(),
				advertiserView);

		adView.setNativeAd(nativeContentAd);
	}
	
	private void loadAdmobInstallAdView(final NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {
		
		// ## VIDEO CONTROLLER
		VideoController videoController = nativeAppInstallAd.getVideoController();
		// The only video callback calls super, so video end has no extra effect.
		videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
			
			@Override
			public void onVideoEnd() {
				super.onVideoEnd();
			}
		});
		
		// ## RESOURCE
		int logo_resId = JBResource.getId("id", "native_ad_icon");
		int headline_resId = JBResource.getId("id", "native_ad_title");
		int body_resId = JBResource.getId("id", "native_ad_body");
		// The layout holds both a MediaView and an ImageView; the video check below keeps exactly
		// one of them visible and registered.
		int media_resId = JBResource.getId("id", "native_ad_install_media");
		int images_resId = JBResource.getId("id", "native_ad_install_image");
		int callToAction_resId = JBResource.getId("id", "native_ad_call_to_action");
		
		int advertiser_resId = JBResource.getId("id", "native_ad_sponsored_text");
		
		// ## VIEWS
		adView.setIconView(adView.findViewById(logo_resId));
		adView.setHeadlineView(adView.findViewById(headline_resId));
		adView.setBodyView(adView.findViewById(body_resId));
		adView.setCallToActionView(adView.findViewById(callToAction_resId));
		
		MediaView mediaView = (MediaView) adView.findViewById(media_resId);
		ImageView imageView = (ImageView) adView.findViewById(images_resId);
		
		// Video ads bind the MediaView and hide the image; other ads bind the ImageView, show the
		// first image and hide the MediaView.
		if (videoController.hasVideoContent()) {
			adView.setMediaView(mediaView);
			imageView.setVisibility(View.GONE);
		} else {
			adView.setImageView(imageView);
			mediaView.setVisibility(View.GONE);
			
			// Set other ad assets.
			imageView.setImageDrawable(nativeAppInstallAd.getImages().get(0).getDrawable());
		}
		
		// ## SETTING
		ImageView logoView = (ImageView) adView.getIconView();
		// The app icon is shown in the view found under the native_ad_icon id.
		logoView.setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
		
		TextView headlineView = (TextView) adView.getHeadlineView();
		
		TextView bodyView = (TextView) adView.getBodyView();
		
		Button callToActionView = (Button) adView.getCallToActionView();
		
		TextView advertiserView = null;
		if (advertiser_resId != JBResource.UNKNOWN_ID) {
			advertiserView = (TextView) adView.findViewById(advertiser_resId);
		}
		
		String callToActionText = nativeAppInstallAd.getCallToAction().toString();
		// Capitalizes only the first letter and lowercases the rest, so "INSTALL NOW" becomes
		// "Install now".
		String buttonText = callToActionText.substring(0,1).toUpperCase() + callToActionText.substring(1,callToActionText.length()).toLowerCase();
		
		LinearLayout.LayoutParams logoLayoutParams = (LinearLayout.LayoutParams) adView.getIconView().getLayoutParams();
		LinearLayout.LayoutParams buttonLayoutParams = (LinearLayout.LayoutParams) callToActionView.getLayoutParams();
		
		// Same width formula as for content ads, using the icon view's layout params.
		adMobTitleViewWidth = adBounds.width() - (logoLayoutParams.width + logoLayoutParams.leftMargin + logoLayoutParams.rightMargin) - (buttonLayoutParams.width + buttonLayoutParams.leftMargin + buttonLayoutParams.rightMargin) - JBResource.getPxInt(15);
		adMobBodyViewWidth = TextViewCompat.getMaxLines(bodyView) * adMobTitleViewWidth;
		
		onAdmobAdView(headlineView, nativeAppInstallAd.getHeadline().toString(), ADMOB_MIN_TITLE_INSTALL_CHAR_COUNT,
				bodyView, nativeAppInstallAd.getBody().toString(), ADMOB_MIN_BODY_CHAR_COUNT,
				callToActionView, buttonText,
				advertiserView);
		
		adView.setNativeAd(nativeAppInstallAd);
	}
	
	/**
	 * If release has run nothing happens; otherwise the next source is tried, and when the list is
	 * used up reloadAd returns false and the view stays empty.
	 */
	protected void onAdmobAdFailedToLoad(int errorCode) {
		Log.i(TAG, "onAdmobAdFailedToLoad : " + errorCode);
		
		if (release) {
			return;
		}
		
		reloadAd();
	}
	
	/**
	 * After release the freshly loaded ad is destroyed at once, so it is never kept or shown.
	 */
	protected void onAdmobContentAdLoaded(NativeContentAd nativeAppInstallAd) {

		// MARK: AdView Loading - Admob Content
		if (release) {
			nativeAppInstallAd.destroy();
			return;
		}
		admobContentAd = nativeAppInstallAd;
		
		// Inflated with no parent, so the root's XML layout params are dropped; onMeasure and
		// onLayout size and place this child from adBounds instead.
		admobContentAdView = (NativeContentAdView) LayoutInflater.from(getContext()).inflate(JBResource.getId("layout", admobAdContentXmlName.replace("xmlType", "content")), null);
		
		loadAdmobContentAdView(nativeAppInstallAd, admobContentAdView);
		
		addView(admobContentAdView);
		
		// performAdLoaded runs before the external callback, after the view has been added.
		performAdLoaded();
		
		onMainAdCallback.onMainAdLoaded();
	}
	
	/**
	 * Install ads follow the same steps as content ads, using the "install" layout variant.
	 */
	protected void onAdmobInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {

		// MARK: AdView Loading - Admob Install
		if (release) {
			nativeAppInstallAd.destroy();
			return;
		}
		admobInstallAd = nativeAppInstallAd;
		
		admobInstallAdView = (NativeAppInstallAdView) LayoutInflater.from(getContext()).inflate(JBResource.getId("layout", admobAdContentXmlName.replace("xmlType", "install")), null);
		
		loadAdmobInstallAdView(nativeAppInstallAd, admobInstallAdView);
		
		addView(admobInstallAdView);
		
		performAdLoaded();
		
		onMainAdCallback.onMainAdLoaded();
	}
	
	/**
	 * Fits the headline and body fonts to their width budgets, sets the button text, with a line
	 * break when it is too wide, and in right-to-left layouts positions the sponsored label once
	 * layout has run.
	 */
	private void onAdmobAdView(TextView headlineView, String headlineText, int minCharacterCount,
							   TextView bodyView, String bodyText, int bodyMinCharacterCount,
							   Button callToActionView, String callToActionText, TextView advertiserView) {
		
		if (headlineView != null) {
			// The headline's line width and total budget are both the title width.
			setTextSizeFitTo(headlineView,
					adMobTitleViewWidth, adMobTitleViewWidth,
					headlineText, minCharacterCount);
		}
		
		if (bodyView != null) {
			// The body wraps at the title width but is sized against the larger multi-line budget.
			setTextSizeFitTo(bodyView,
					adMobTitleViewWidth, adMobBodyViewWidth,
					bodyText, bodyMinCharacterCount);
		}
		
		if (callToActionView != null) {
			
			Rect callToActionBounds = new Rect();
			// Usable width is the button's fixed layout width minus its paddings. For example,
			// with 240 px and 20+20 padding, text measuring 230 px is wider than 200 and gets the
			// line-broken form.
			int viewWidth = callToActionView.getLayoutParams().width - callToActionView.getPaddingLeft() - callToActionView.getPaddingRight();
			final Paint callToActionViewPaint = callToActionView.getPaint();
			callToActionViewPaint.getTextBounds(callToActionText, 0, callToActionText.length(), callToActionBounds);
			if (callToActionBounds.width() > viewWidth) {
				callToActionView.setText(JBCInAppAd.getLineBreakString(callToActionText));
			} else {
				callToActionView.setText(callToActionText);
			}
			callToActionView.setVisibility(View.VISIBLE);
		}
		
		if (advertiserView != null && JBDevice.isRTL()) {
			
			final TextView advertiserViewLayout = advertiserView;
			// WRAP_CONTENT makes the measured width follow the text, which the offset below
			// depends on.
			advertiserViewLayout.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
			// Positions are only known after layout, so the work waits for the next global layout
			// pass.
			advertiserViewLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				
				@Override
				public void onGlobalLayout() {
					
					// Removed on its first call so the label is positioned only once.
					OSVersionException.removeOnGlobalLayoutListener (advertiserViewLayout, this);
					
					Rect advertiserTextBounds = new Rect();
					final TextPaint advertiserViewPaint = advertiserViewLayout.getPaint();
					advertiserViewPaint.getTextBounds(advertiserViewLayout.getText().toString(), 0, advertiserViewLayout.getText().length(), advertiserTextBounds);
					
					Rect buttonViewBounds = new Rect();
					callToActionView.getGlobalVisibleRect(buttonViewBounds);
					Rect parentViewBounds = new Rect();
					((View) advertiserViewLayout.getParent()).getGlobalVisibleRect(parentViewBounds);
					// Converts the button's global rect into the label parent's horizontal
					// coordinates by subtracting the parent's global left.
					buttonViewBounds.offset(-parentViewBounds.left, 0);
					
					// x = right - (m + t) / 2 for measured width m and text width t. For example,
					// right 900, m 200 and t 160 give x 720, so text centered in the label ends at
					// the button's right edge.
					advertiserViewLayout.setX(buttonViewBounds.right - (advertiserViewLayout.getMeasuredWidth() - (advertiserViewLayout.getMeasuredWidth() - advertiserTextBounds.width()) / 2 ));
				}
			});
		}
	}
	
	/**
	 * For multi-line views, wraps and pads the text to see whether it overflows maxLines; if it
	 * does, the last line's width is taken off the budget before the font size is computed. The
	 * unprocessed text is what gets displayed.
	 */
	private void setTextSizeFitTo(TextView headlineView, int viewWidth, int baseViewWidth, String text, int minCharacterCount) {
		
		if (headlineView != null) {
			
			final Paint headlinePaint = headlineView.getPaint();
			int maxLines = TextViewCompat.getMaxLines(headlineView);
			int lastLineWidth = 0;
			
			if (maxLines > 1) {
				String processedText = JBCInAppAd.getLineBreakString(text, viewWidth, headlinePaint);
				processedText = JBCInAppAd.getMinCharacterCountString(processedText, minCharacterCount);
				
				// Splits on any line-break form so the line count matches what getLineBreakString
				// produced.
				String[] textLines = processedText.split("\r\n|\r|\n");
				
				// lastLineWidth stays 0 unless lines overflow. For example, 4 lines against
				// maxLines 3 with a 300 px last line turn a 1605 budget into 1305.
				if (textLines.length > maxLines) {
					lastLineWidth = (int) Math.ceil(headlinePaint.measureText(textLines[textLines.length - 1]));
					Log.e(TAG, "resize total text width : " + lastLineWidth);
				}
			}
			
			float resizeedFontSize = JBCInAppAd.getMinCharacterCountStringFontSize(text, minCharacterCount, baseViewWidth - lastLineWidth, headlinePaint);
			
			// The size is applied in raw pixels, because the computed size comes from Paint
			// measurements.
			headlineView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resizeedFontSize);
			
			headlineView.setText(text);
			headlineView.invalidate();
		}
	}
		
	/**
	 * The Facebook listener already skips this after release, so this simply moves on to the next
	 * source.
	 */
	protected void onFacebookAdError(AdError error) {
		
		Log.i(TAG, "FACEBOOK AD : onFacebookAdError() = " + error.getErrorMessage());
		
		reloadAd();
	}
	
	/**
	 * Inflates the Facebook layout and fills each asset only when its id exists and the view has
	 * the expected type, so layouts may leave assets out. The view is added before
	 * registerViewForInteraction is called.
	 */
	protected void onFacebookAdLoaded() {
		
		facebookAdMainLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate( JBResource.getId("layout", facebookAdContentXmlName), null);
		
		// Create native UI using the ad metadata.
		int logo_resId = JBResource.getId("id", "native_ad_icon");
		int headline_resId = JBResource.getId("id", "native_ad_title");
		int body_resId = JBResource.getId("id", "native_ad_body");
		int media_resId = JBResource.getId("id", "native_ad_media");
		
		int advertiser_resId = JBResource.getId("id", "native_ad_sponsored_text");
		
		int callToAction_resId = JBResource.getId("id", "native_ad_call_to_action");
		
		int choicesContainer_resId = JBResource.getId("id", "native_ad_choices_container");
		
		// Collects the icon, title, body, media and button views as click targets; the sponsored
		// label and AdChoices are left out.
		List<View> clickableViews = new ArrayList<View>();
		
		if (logo_resId != JBResource.UNKNOWN_ID) {
			
			View logoView = facebookAdMainLayout.findViewById(logo_resId);
			
			if (logoView != null && logoView instanceof ImageView) {
				
				ImageView logoImageView = (ImageView) logoView;
				
				// The SDK loads the icon image into the view by itself.
				NativeAd.downloadAndDisplayImage(facebookNativeAd.getAdIcon(), logoImageView);
			
				clickableViews.add(logoImageView);
			}
		}
		
		if (headline_resId != JBResource.UNKNOWN_ID) {
			
			View headlineView = facebookAdMainLayout.findViewById(headline_resId);
			
			if (headlineView != null && headlineView instanceof TextView) {
				
				TextView headlineTextView = (TextView) headlineView;
				
				headlineTextView.setText(facebookNativeAd.getAdTitle());
				
				clickableViews.add(headlineTextView);
			}
		}
		
		if (body_resId != JBResource.UNKNOWN_ID) {
			
			View bodyView = facebookAdMainLayout.findViewById(body_resId);
			
			if (bodyView != null && bodyView instanceof TextView) {
				
				TextView bodyTextView = (TextView) bodyView;
				
				bodyTextView.setText(facebookNativeAd.getAdBody());
				
				clickableViews.add(bodyTextView);
			}
		}
		
		// Display the cover media.
		if (media_resId != JBResource.UNKNOWN_ID) {
			
			View mediaView = facebookAdMainLayout.findViewById(media_resId);
			
			if (mediaView != null && mediaView instanceof com.facebook.ads.MediaView) {
				
				com.facebook.ads.MediaView mediaLayout = (com.facebook.ads.MediaView) mediaView;
				// Whether video autoplays follows the global AdSettings value, not anything set in
				// this view.
				mediaLayout.setAutoplay(AdSettings.isVideoAutoplay());
				mediaLayout.setNativeAd(facebookNativeAd);
				
				clickableViews.add(mediaLayout);
			}
		}
		
		if (advertiser_resId != JBResource.UNKNOWN_ID) {
			
			View advertiserView = facebookAdMainLayout.findViewById(advertiser_resId);
			
			if (advertiserView != null && advertiserView instanceof TextView) {
				
				TextView advertiserTextView = (TextView) advertiserView;
				
				// Alpha 153 of 255 gives the sponsored label a 60% opaque black background.
				advertiserTextView.setBackgroundColor(Color.argb(153, 0, 0, 0));
			}
		}
		
		if (callToAction_resId != JBResource.UNKNOWN_ID) {
			
			View callToActionView = facebookAdMainLayout.findViewById(callToAction_resId);
			
			if (callToActionView != null && callToActionView instanceof Button) {
				
				Button callToActionViewButton = (Button) callToActionView;
				
				String callToActionText = facebookNativeAd.getAdCallToAction();
				
				Rect callToActionBounds = new Rect();
				// Same fit test as the AdMob button: text wider than the button's inner width gets
				// the line-broken form.
				int viewWidth = callToActionView.getLayoutParams().width - callToActionView.getPaddingLeft() - callToActionView.getPaddingRight();
				final Paint callToActionViewPaint = callToActionViewButton.getPaint();
				callToActionViewPaint.getTextBounds(callToActionText, 0, callToActionText.length(), callToActionBounds);
				if (callToActionBounds.width() > viewWidth) {
					callToActionViewButton.setText(JBCInAppAd.getLineBreakString(callToActionText));
				} else {
					callToActionViewButton.setText(callToActionText);
				}
				
				callToActionViewButton.setVisibility(View.VISIBLE);
				
				clickableViews.add(callToActionViewButton);
			}
		}
		
		if (choicesContainer_resId != JBResource.UNKNOWN_ID) {
			
			View choicesContainerView = facebookAdMainLayout.findViewById(choicesContainer_resId);
			
			if (choicesContainerView != null && choicesContainerView instanceof ViewGroup) {
				
				ViewGroup choicesContainerViewGroup = (ViewGroup) choicesContainerView;
				
				// The AdChoices badge is built for this ad and placed in the layout's container.
				AdChoicesView adChoicesView = new AdChoicesView(getContext(), facebookNativeAd, true);
				// Add the AdChoices icon
				choicesContainerViewGroup.addView(adChoicesView);
			}
		}
		
		addView(facebookAdMainLayout);
		
		// Registers the layout and click targets after the layout has been added to this view.
		facebookNativeAd.registerViewForInteraction(facebookAdMainLayout, clickableViews);
		
		performAdLoaded();
		
		onMainAdCallback.onMainAdLoaded();
	}
	
	/**
	 * Removes each ad view from its parent, destroys its ad and clears the view field. The
	 * Facebook ad is only destroyed here when its layout exists.
	 */
	@Override
	public void resetAd() {
		
		if (admobInstallAdView != null) {
			
			if (admobInstallAdView.getParent() != null && admobInstallAdView.getParent() instanceof ViewGroup) {
				ViewGroup adViewParent = (ViewGroup) admobInstallAdView.getParent();
				adViewParent.removeView(admobInstallAdView);
			}
			
			// For video ads the MediaView is unset and the ad bound again before destroy, so the
			// view drops its media view first.
			VideoController vc = admobInstallAd.getVideoController();
			if (vc.hasVideoContent()) {
				admobInstallAdView.setMediaView(null);
				admobInstallAdView.setNativeAd(admobInstallAd);
			}
			
			admobInstallAd.destroy();
			admobInstallAdView = null;
		}
		
		if (admobContentAdView != null) {
			
			if (admobContentAdView.getParent() != null && admobContentAdView.getParent() instanceof ViewGroup) {
				ViewGroup adViewParent = (ViewGroup) admobContentAdView.getParent();
				adViewParent.removeView(admobContentAdView);
			}
			
			VideoController vc = admobContentAd.getVideoController();
			if (vc.hasVideoContent()) {
				admobContentAdView.setMediaView(null);
				admobContentAdView.setNativeAd(admobContentAd);
			}
			
			admobContentAd.destroy();
			admobContentAdView = null;
		}
		
		if (facebookAdMainLayout != null) {
			
			if (facebookAdMainLayout.getParent() != null && facebookAdMainLayout.getParent() instanceof ViewGroup) {
				ViewGroup adViewParent = (ViewGroup) facebookAdMainLayout.getParent();
				adViewParent.removeView(facebookAdMainLayout);
			}
			
			// The Facebook ad is destroyed here before it is dropped.
			facebookNativeAd.destroy();
			facebookAdMainLayout = null;
			facebookNativeAd = null;
		}
	}
	
	/**
	 * Empty; the lifecycle callbacks and release call resume and pause without effect.
	 */
	@Override
	public void resume() {
	}
	
	@Override
	public void pause() {
	}
	
	/**
	 * Runs the same AdMob teardown as resetAd, but for Facebook it only destroys the ad object and
	 * leaves the layout attached. One try wraps everything, so an exception ends the remaining
	 * steps.
	 */
	@Override
	public void destroy() {
		
		try {
			
			// ## Admob
			if (admobInstallAdView != null) {
				
				if (admobInstallAdView.getParent() != null
						&& admobInstallAdView.getParent() instanceof ViewGroup) {
					
					ViewGroup groupParent = (ViewGroup) admobInstallAdView.getParent();
					groupParent.removeView(admobInstallAdView);
				}
				
				VideoController vc = admobInstallAd.getVideoController();
				if (vc.hasVideoContent()) {
					admobInstallAdView.setMediaView(null);
					admobInstallAdView.setNativeAd(admobInstallAd);
				}
				admobInstallAd.destroy();
				admobInstallAdView = null;
			}
			
			if (admobContentAdView != null) {
				
				if (admobContentAdView.getParent() != null
						&& admobContentAdView.getParent() instanceof ViewGroup) {
					
					ViewGroup groupParent = (ViewGroup) admobContentAdView.getParent();
					groupParent.removeView(admobContentAdView);
				}
				
				VideoController vc = admobContentAd.getVideoController();
				if (vc.hasVideoContent()) {
					admobContentAdView.setMediaView(null);
					admobContentAdView.setNativeAd(admobContentAd);
				}
				admobContentAd.destroy();
				admobContentAdView = null;
			}
			
			// ## Facebook
			if (facebookNativeAd != null) {
				facebookNativeAd.destroy();
			}
			facebookNativeAd = null;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs at most once; the flag is set before teardown so that callbacks arriving during or
	 * after it are ignored.
	 */
	@Override
	public void release() {
		
		if (! release) {
			
			release = true;
			
			try {
				
				if (facebookAdMainLayout != null) {
					// Clears the Facebook layout's children without requesting a new layout pass.
					facebookAdMainLayout.removeAllViewsInLayout();
				}
				
				pause();
				
				destroy();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Throws IndexOutOfBoundsException if the list is empty.
	 */
	public AdIdType getCurrentIdType() {
		return adIdTypes.get(currentAdIdTypeIndex);
	}
	
	/**
	 * Moves to the next source and loads it, returning true, or returns false on the last entry.
	 * With two entries, index 0 goes to 1 and returns true, and index 1 returns false. An empty
	 * list compares 0 < -1 and returns false.
	 */
	public boolean reloadAd() {
		
		Log.i(TAG, "reloadAd");
		
		if (currentAdIdTypeIndex < adIdTypes.size() - 1) {
			
			++currentAdIdTypeIndex;
			loadAd(true);
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Keeps the parent's width spec but forces this view's height to exactly viewBounds.height(),
	 * then measures any ad child to exactly the adBounds size.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		// Views
		int viewMeasureSpecHeight = MeasureSpec.makeMeasureSpec(viewBounds.height(), MeasureSpec.EXACTLY);
		
		// Ad Views
		int adMeasureSpecWidth = MeasureSpec.makeMeasureSpec(adBounds.width(), MeasureSpec.EXACTLY);
		int adMeasureSpecHeight = MeasureSpec.makeMeasureSpec(adBounds.height(), MeasureSpec.EXACTLY);
		
		// View
		super.onMeasure(widthMeasureSpec, viewMeasureSpecHeight);
		
		// Ad Views
		if (admobInstallAdView != null) {
			admobInstallAdView.measure(adMeasureSpecWidth, adMeasureSpecHeight);
		}
		if (admobContentAdView != null) {
			admobContentAdView.measure(adMeasureSpecWidth, adMeasureSpecHeight);
		}
		if (facebookAdMainLayout != null) {
			facebookAdMainLayout.measure(adMeasureSpecWidth, adMeasureSpecHeight);
		}
	}
	
	/**
	 * Places any ad child at adBounds in this view's coordinates; the bounds passed in are not
	 * used.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		
		// AdView
		if (admobInstallAdView != null) {
			admobInstallAdView.layout(adBounds.left, adBounds.top, adBounds.right, adBounds.bottom);
		}
		if (admobContentAdView != null) {
			admobContentAdView.layout(adBounds.left, adBounds.top, adBounds.right, adBounds.bottom);
		}
		if (facebookAdMainLayout != null) {
			facebookAdMainLayout.layout(adBounds.left, adBounds.top, adBounds.right, adBounds.bottom);
		}
	}
	
	/**
	 * Registering on attach and unregistering on detach keep the callbacks active only while the
	 * view is in a window.
	 */
	@Override
	protected void onAttachedToWindow() {
		
		// Application.ActivityLifecycleCallbacks 설정
		JBCApplication.getSharedApplication().addActivityLifeCycleCallbacksCurrentActivity(lifecycleCallbacks);
		
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		
		// Application.ActivityLifecycleCallbacks 해제
		JBCApplication.getSharedApplication().removeActivityLifeCycleCallbacks(lifecycleCallbacks);
		
		super.onDetachedFromWindow();
	}
	
	/**
	 * Must be set before loading completes, since every success handler calls the callback.
	 */
	public void setOnMainAdCallback(OnMainAdCallback onMainAdCallback) {
		this.onMainAdCallback = onMainAdCallback;
	}
}
