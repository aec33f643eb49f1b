/*
 * Shows one native ad, from Google Mobile Ads (AdMob) or Facebook's ad SDK, inside a fixed
 * rectangle of a larger view, and works through an ordered list of ad ids until one loads. loadAd
 * clears any ad already shown, reads the entry at currentAdIdTypeIndex and starts a request. On
 * success the matching layout is inflated and filled, its text sizes are fitted to the space left
 * beside the icon and call-to-action button, and performAdLoaded is called. On failure reloadAd
 * moves to the next entry and loads again. onMeasure and onLayout fix the view at viewBounds
 * height, place the ad child at adBounds and stretch an optional background image over viewBounds.
 * The release flag, set once, makes late SDK callbacks discard their results, and lifecycle
 * callbacks registered while the view is attached forward activity events.
 */
package com.privodex.lib.control.inapp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.core.widget.TextViewCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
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
 * resetAd runs before every request and detaches and nulls installAdView, contentAdView and
 * facebookAdMainLayout, so each load starts with no ad child.
 */
public class JBCInAppAdBannerView extends JBCInAppAdView {

	private final static String TAG = "JBCInAppAdBannerView";

	/**
	 * Minimum character counts passed to setTextSizeFitTo for AdMob text. Content ads use a longer
	 * title minimum (30) than app-install ads (25), and both share the body minimum.
	 */
	private final static int ADMOB_MIN_TITLE_CONTENT_CHAR_COUNT = 30;
	private final static int ADMOB_MIN_TITLE_INSTALL_CHAR_COUNT = 25;
	private final static int ADMOB_MIN_BODY_CHAR_COUNT = 90;

	/**
	 * The same minimums for Facebook title and body text, used by onFacebookAdLoaded.
	 */
	private final static int FACEBOOK_MIN_TITLE_CHAR_COUNT = 20;
	private final static int FACEBOOK_MIN_BODY_CHAR_COUNT = 72;

	/**
	 * Chooses which SDK loads an AdIdType entry; loadAd branches on it.
	 */
	public enum Type {Admob, Facebook};

	/**
	 * One entry of the fallback list: an SDK and the id passed to it. Both fields are public and
	 * mutable.
	 */
	public static class AdIdType {
		public Type type;
		public String id;

		public AdIdType(Type type, String id) {
			this.type = type;
			this.id = id;
		}
	}

	private ImageView imageView;

	/**
	 * Layout name templates from JBCInAppAd.getContentXmlName. For AdMob the literal "xmlType" in
	 * the name is replaced with "install" or "content" once the kind of ad is known.
	 */
	private String admobAdContentXmlName;
	private String facebookAdContentXmlName;

	/**
	 * Ordered fallback list. currentAdIdTypeIndex only moves forward through it, by way of
	 * reloadAd.
	 */
	private List<AdIdType> adIdTypes;

	private NativeAd facebookNativeAd;
	private NativeAppInstallAd admobInstallAd;
	private NativeContentAd admobContentAd;

	/**
	 * Passed to JBCInAppAd.getContentXmlName to pick the layout, so setAdMenuType must be called
	 * before loadAd to take effect.
	 */
	private JBCInAppAd.MenuType menuType = JBCInAppAd.MenuType.BANNER;

	/**
	 * Set once by release and never cleared. The AdMob and Facebook callbacks check it, so an ad
	 * that arrives after release is not shown.
	 */
	private boolean release = false;

	private int currentAdIdTypeIndex;

	/**
	 * viewBounds supplies the view's own height and the size of the background image. adBounds is
	 * the rectangle, in this view's coordinates, where the ad child is measured and laid out.
	 */
	private Rect viewBounds;
	private Rect adBounds;

	private RelativeLayout facebookAdMainLayout;

	private NativeAppInstallAdView installAdView;
	private NativeContentAdView contentAdView;

	/**
	 * Computed in loadAdmobContentAdView and loadAdmobInstallAdView and read by onAdmobAdView, so
	 * they must be set before onAdmobAdView runs.
	 */
	private int adMobTitleViewWidth;
	private int adMobBodyViewWidth;

	/**
	 * Created in initWithBounds, registered in onAttachedToWindow and removed in
	 * onDetachedFromWindow.
	 */
	private Application.ActivityLifecycleCallbacks lifecycleCallbacks;


	/**
	 * Shared body of every constructor. A non-null drawable takes precedence over bitmap. With
	 * neither, no ImageView is created and onLayout skips it.
	 */
	private void initWithBounds(List<AdIdType> adIdTypes, Rect viewBounds, Rect adBounds, int backgroundColor, Bitmap bitmap, Drawable drawable) {

		// ads.
		this.adIdTypes = adIdTypes;

		// bounds.
		this.viewBounds = viewBounds;
		this.adBounds = adBounds;

		// indexing.
		this.currentAdIdTypeIndex = 0;

		// set background Image.
		if ((drawable != null) || (bitmap != null)) {
			imageView = new ImageView(getContext());
			if (drawable != null) {
				imageView.setImageDrawable(drawable);
			} else {
				imageView.setImageBitmap(bitmap);
			}
			// A width and height of -1 equal ViewGroup.LayoutParams.MATCH_PARENT. onLayout still
			// places the image explicitly at 0,0 with the viewBounds size.
			this.addView(imageView, -1, -1);
		}

		// background.
		setBackgroundColor(backgroundColor);


		// Only the resumed, paused and destroyed events are forwarded. resume and pause are empty
		// in this class, so the effective path is activity destruction calling destroy, which
		// destroys the SDK ad objects.
		lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle bundle) {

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
			public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				Log.i(TAG, "onActivityDestroyed");
				destroy();
			}
		};
	}


	/**
	 * Returns a single-entry list, so a failed load has no fallback and reloadAd returns false at
	 * once.
	 */
	public static List<AdIdType> getAdmobIdTypes(String admobId) {

		List<AdIdType> adIdTypes = new LinkedList<AdIdType>();

		adIdTypes.add(new JBCInAppAdBannerView.AdIdType(JBCInAppAdBannerView.Type.Admob, admobId));

		return adIdTypes;
	}

	public static List<AdIdType> getFacebookIdTypes(String facebookId) {

		List<AdIdType> adIdTypes = new LinkedList<AdIdType>();

		adIdTypes.add(new JBCInAppAdBannerView.AdIdType(JBCInAppAdBannerView.Type.Facebook, facebookId));

		return adIdTypes;
	}

	/**
	 * Puts AdMob first with Facebook as the fallback. A null id is skipped. If both ids are null
	 * the list is empty, and getCurrentIdType throws IndexOutOfBoundsException on the first load
	 * or measure.
	 */
	public static List<AdIdType> getAdmobFacebookIdTypes(String admobId, String facebookId) {

		List<AdIdType> adIdTypes = new LinkedList<AdIdType>();

		if (admobId != null) {
			adIdTypes.add(new JBCInAppAdBannerView.AdIdType(JBCInAppAdBannerView.Type.Admob, admobId));
		}
		if (facebookId != null) {
			adIdTypes.add(new JBCInAppAdBannerView.AdIdType(JBCInAppAdBannerView.Type.Facebook, facebookId));
		}

		return adIdTypes;
	}

	/**
	 * Works like getAdmobFacebookIdTypes but tries Facebook first. The parameter order is still
	 * admobId, then facebookId.
	 */
	public static List<AdIdType> getFacebookAdmobIdTypes(String admobId, String facebookId) {

		List<AdIdType> adIdTypes = new LinkedList<AdIdType>();

		if (facebookId != null) {
			adIdTypes.add(new JBCInAppAdBannerView.AdIdType(JBCInAppAdBannerView.Type.Facebook, facebookId));
		}
		if (admobId != null) {
			adIdTypes.add(new JBCInAppAdBannerView.AdIdType(JBCInAppAdBannerView.Type.Admob, admobId));
		}

		return adIdTypes;
	}


	/**
	 * A background color of 0 is fully transparent, and no background image is set.
	 */
	public JBCInAppAdBannerView(Context context, List<AdIdType> adIdTypes, Rect viewBounds, Rect adBounds) {

		super(context);

		initWithBounds(adIdTypes, viewBounds, adBounds, 0, null, null);
	}

	public JBCInAppAdBannerView(Context context, List<AdIdType> adIdTypes, Rect viewBounds, Rect adBounds, int backgroundColor) {

		super(context);

		initWithBounds(adIdTypes, viewBounds, adBounds, backgroundColor, null, null);
	}

	/**
	 * Takes the background image from a Drawable; initWithBounds receives null for the bitmap.
	 */
	public JBCInAppAdBannerView(Context context, List<AdIdType> adIdTypes, Rect viewBounds, Rect adBounds, int backgroundColor, Drawable drawable) {

		super(context);

		initWithBounds(adIdTypes, viewBounds, adBounds, backgroundColor, null, drawable);
	}


	public void setAdMenuType(JBCInAppAd.MenuType menuType) {
		this.menuType = menuType;
	}


	/**
	 * Advances to the next fallback entry and starts a new load. Example with two entries: a
	 * failure at index 0 moves to index 1 and loads again. A failure at index 1 finds 1 < 1 false,
	 * returns false, and no further load is made. The failure handlers ignore this return value.
	 */
	public boolean reloadAd() {
		if (currentAdIdTypeIndex < adIdTypes.size() - 1) {			currentAdIdTypeIndex++;
			loadAd(true);
			return true;
		}
		return false;
	}


	/**
	 * The type argument is not used here. All four geometry getters are public and non-final, and
	 * measuring, layout and the text-width sums all go through them, so a subclass can give each
	 * SDK its own size and margins.
	 */
	public int getAdViewWidth(Type type) {

		return adBounds.width();
	}

	public int getAdViewHeight(Type type) {

		return adBounds.height();
	}

	public int getAdViewMarginLeft(Type type) {

		return 0;
	}

	public int getAdViewMarginRight(Type type) {

		return 0;
	}


	/**
	 * Binds a content ad into its inflated layout. Views are found by resource name through
	 * JBResource, so the layout needs ids native_ad_icon, native_ad_title, native_ad_body and
	 * native_ad_call_to_action. The icon must be an ImageView and the call-to-action a Button,
	 * both inside LinearLayouts, or the casts fail.
	 */
	private void loadAdmobContentAdView(NativeContentAd nativeContentAd, NativeContentAdView adView) {

		int nativeAdIconId = JBResource.getId("id", "native_ad_icon");
		int nativeAdTitleId = JBResource.getId("id", "native_ad_title");
		int nativeAdBodyId = JBResource.getId("id", "native_ad_body");
		int nativeAdCtaId = JBResource.getId("id", "native_ad_call_to_action");
		int nativeSponsoredTextId = JBResource.getId("id", "native_ad_sponsored_text");

		// Register the asset views of the native ad view.
		adView.setImageView(adView.findViewById(nativeAdIconId));
		adView.setHeadlineView(adView.findViewById(nativeAdTitleId));
		adView.setBodyView(adView.findViewById(nativeAdBodyId));
		adView.setCallToActionView(adView.findViewById(nativeAdCtaId));

		// The icon uses the logo if there is one, otherwise the first of the ad's images. With
		// neither, the ImageView keeps whatever the layout gave it.
		com.google.android.gms.ads.formats.NativeAd.Image logoImage = nativeContentAd.getLogo();
		ImageView iconImageView = (ImageView) adView.getImageView();
		if (logoImage != null) {
			iconImageView.setImageDrawable(logoImage.getDrawable());
		} else {
			List<com.google.android.gms.ads.formats.NativeAd.Image> imageList = nativeContentAd.getImages();
			if (imageList.size() > 0) {
				iconImageView.setImageDrawable(imageList.get(0).getDrawable());
			}
		}

		TextView headlineView = (TextView) adView.getHeadlineView();
		TextView bodyView = (TextView) adView.getBodyView();
		Button ctaButton = (Button) adView.getCallToActionView();
		TextView sponsoredTextView = null;
		// The sponsored label is optional. When the layout has no such id the view stays null and
		// onAdmobAdView skips the RTL repositioning.
		if (nativeSponsoredTextId != JBResource.UNKNOWN_ID) {
			sponsoredTextView = (TextView) adView.findViewById(nativeSponsoredTextId);
		}

		// setting text view size and width.
		LinearLayout.LayoutParams iconLayoutParams = (LinearLayout.LayoutParams) adView.getImageView().getLayoutParams();
		LinearLayout.LayoutParams ctaLayoutParams = (LinearLayout.LayoutParams) ctaButton.getLayoutParams();

		// Text width = ad width, minus the icon and button widths with their margins, minus the
		// side margins and a JBResource.getPxInt(15) gap. Example: width 320, icon 50+5+5, button
		// 80+0+5, side margins 0 and a gap of 30 give 320 - 60 - 85 - 30 = 145.
		adMobTitleViewWidth = adBounds.width() - (iconLayoutParams.width + iconLayoutParams.leftMargin + iconLayoutParams.rightMargin) - (ctaLayoutParams.width + ctaLayoutParams.leftMargin + ctaLayoutParams.rightMargin) - getAdViewMarginLeft(Type.Admob) - getAdViewMarginRight(Type.Admob) - JBResource.getPxInt(15);
		// The body target is one line's width times the body's maxLines, e.g. 145 * 2 = 290, so
		// fitting treats the body as one long line.
		adMobBodyViewWidth = adMobTitleViewWidth * TextViewCompat.getMaxLines(bodyView);

		// fit font sizes to the minimum character counts.
		onAdmobAdView(headlineView, nativeContentAd.getHeadline().toString(), ADMOB_MIN_TITLE_CONTENT_CHAR_COUNT,
				bodyView, nativeContentAd.getBody().toString(), ADMOB_MIN_BODY_CHAR_COUNT,
				ctaButton, nativeContentAd.getCallToAction().toString(), sponsoredTextView);

		// Called last, after the asset views are registered and filled.
		adView.setNativeAd(nativeContentAd);
	}

	/**
	 * Does the same binding as loadAdmobContentAdView for app-install ads. It uses the icon view
	 * instead of the image view, and the shorter title minimum.
	 */
	private void loadAdmobInstallAdView(NativeAppInstallAd nativeAppInstallAd, NativeAppInstallAdView adView) {

		int nativeAdIconId = JBResource.getId("id", "native_ad_icon");
		int nativeAdTitleId = JBResource.getId("id", "native_ad_title");
		int nativeAdBodyId = JBResource.getId("id", "native_ad_body");
		int nativeAdCtaId = JBResource.getId("id", "native_ad_call_to_action");
		int nativeSponsoredTextId = JBResource.getId("id", "native_ad_sponsored_text");

		adView.setIconView(adView.findViewById(nativeAdIconId));
		adView.setHeadlineView(adView.findViewById(nativeAdTitleId));
		adView.setBodyView(adView.findViewById(nativeAdBodyId));
		adView.setCallToActionView(adView.findViewById(nativeAdCtaId));

		ImageView iconImageView = (ImageView) adView.getIconView();
		iconImageView.setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());

		TextView headlineView = (TextView) adView.getHeadlineView();
		TextView bodyView = (TextView) adView.getBodyView();
		Button ctaButton = (Button) adView.getCallToActionView();
		TextView sponsoredTextView = null;
		if (nativeSponsoredTextId != JBResource.UNKNOWN_ID) {
			sponsoredTextView = (TextView) adView.findViewById(nativeSponsoredTextId);
		}

		// Recases the call-to-action with the first letter upper and the rest lower, e.g. "INSTALL
		// NOW" becomes "Install now". An empty string makes substring(0, 1) throw before addView;
		// the try/catch in loadAd's runnable then only logs it.
		String ctaButtonText = nativeAppInstallAd.getCallToAction().toString();
		String ctaButtonTextHeader = ctaButtonText.substring(0, 1).toUpperCase();
		String ctaButtonTextTailer = ctaButtonText.substring(1, ctaButtonText.length()).toLowerCase();

		// setting text view size and width.
		LinearLayout.LayoutParams iconLayoutParams = (LinearLayout.LayoutParams) iconImageView.getLayoutParams();
		LinearLayout.LayoutParams ctaLayoutParams = (LinearLayout.LayoutParams) ctaButton.getLayoutParams();

		adMobTitleViewWidth = adBounds.width() - (iconLayoutParams.width + iconLayoutParams.leftMargin + iconLayoutParams.rightMargin) - (ctaLayoutParams.width + ctaLayoutParams.leftMargin + ctaLayoutParams.rightMargin) - getAdViewMarginLeft(Type.Admob) - getAdViewMarginRight(Type.Admob) - JBResource.getPxInt(15);
		adMobBodyViewWidth = adMobTitleViewWidth * TextViewCompat.getMaxLines(bodyView);

		// fit font sizes to the minimum character counts.
		onAdmobAdView(headlineView, nativeAppInstallAd.getHeadline().toString(), ADMOB_MIN_TITLE_INSTALL_CHAR_COUNT,
				bodyView, nativeAppInstallAd.getBody().toString(), ADMOB_MIN_BODY_CHAR_COUNT,
				ctaButton, ctaButtonTextHeader + ctaButtonTextTailer, sponsoredTextView);

		adView.setNativeAd(nativeAppInstallAd);
	}

	/**
	 * Applies fitted sizes and texts to the title, body and call-to-action, using the stored
	 * adMobTitleViewWidth and adMobBodyViewWidth. The headline uses the one-line width as both its
	 * wrap limit and its target. The body wraps at one line's width but fits to the multi-line
	 * target.
	 */
	private void onAdmobAdView(TextView headlineView, String headlineText, int headlineMinCharCount, TextView bodyView, String bodyText, int bodyMinCharCount, Button ctaButton, String ctaButtonText, final TextView sponsoredTextView) {

		if (headlineView != null) {
			setTextSizeFitTo(headlineView, adMobTitleViewWidth, adMobTitleViewWidth, headlineText, headlineMinCharCount);
		}

		if (bodyView != null) {
			setTextSizeFitTo(bodyView, adMobTitleViewWidth, adMobBodyViewWidth, bodyText, bodyMinCharCount);
		}

		if (ctaButton != null) {

			Rect ctaTextBound = new Rect();
			// The usable text width is the button's layout width minus its horizontal padding. If
			// the measured text is wider, the line-broken form from JBCInAppAd.getLineBreakString
			// is shown instead.
			int ctaButtonWidth = ctaButton.getLayoutParams().width - ctaButton.getPaddingLeft() - ctaButton.getPaddingRight();
			Paint ctaPaint = ctaButton.getPaint();

			ctaPaint.getTextBounds(ctaButtonText, 0, ctaButtonText.length(), ctaTextBound);

			if (ctaTextBound.width() > ctaButtonWidth) {
				ctaButton.setText(JBCInAppAd.getLineBreakString(ctaButtonText));
			} else {
				ctaButton.setText(ctaButtonText);
			}
			ctaButton.setVisibility(View.VISIBLE);
		}

		// Runs only in right-to-left layouts. The listener waits for a layout pass so the measured
		// sizes and the button's on-screen rectangle are available.
		if (sponsoredTextView != null && JBDevice.isRTL()) {

			sponsoredTextView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {

					// Removes the listener first so the adjustment runs once, not on every later
					// layout pass.
					OSVersionException.removeOnGlobalLayoutListener(sponsoredTextView, this);

					Rect sponsoredTextBound = new Rect();

					sponsoredTextView.getPaint().getTextBounds(sponsoredTextView.getText().toString(), 0, sponsoredTextView.getText().length(), sponsoredTextBound);

					Rect ctaBounds = new Rect();
					ctaButton.getGlobalVisibleRect(ctaBounds);
					// Half of the unused width is taken as the text's inset. Example: a measured
					// width of 100 and text width of 60 give 100 - 20 = 80, so x = ctaBounds.right
					// - 80, and text drawn from x + 20 to x + 80 ends at ctaBounds.right.
					sponsoredTextView.setX(ctaBounds.right - (sponsoredTextView.getMeasuredWidth() - (sponsoredTextView.getMeasuredWidth() - sponsoredTextBound.width()) / 2));
				}
			});
		}
	}

	/**
	 * Sets the text and a pixel font size chosen by JBCInAppAd.getMinCharacterCountStringFontSize
	 * for minCharCount within targetWidth. limitWidth is only the wrap width used to count lines.
	 * A null textView does nothing.
	 */
	private void setTextSizeFitTo(TextView textView, int limitWidth, int targetWidth, String text, int minCharCount) {

		if (textView != null) {

			Paint paint = textView.getPaint();

			// for multi-line text overflowing the max lines, measure the last line width.
			int maxLines = TextViewCompat.getMaxLines(textView);
			int lineWidth = 0;
			if (maxLines > 1) {
				String[] totalText = JBCInAppAd.getMinCharacterCountString(JBCInAppAd.getLineBreakString(text, limitWidth, paint), minCharCount).split("\r\n|\r|\n");
				if (totalText.length > maxLines) {
					lineWidth = (int) Math.ceil(paint.measureText(totalText[totalText.length - 1]));
					Log.e(TAG, "resize total text width : " + lineWidth);
				}
			}

			// set the font size by the minimum character count.
			float textSize = JBCInAppAd.getMinCharacterCountStringFontSize(text, minCharCount, targetWidth - lineWidth, paint);
			// Uses COMPLEX_UNIT_PX because the size was computed against pixel widths with the
			// view's own Paint; sp or dp would scale it a second time.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

			textView.setText(text);
			textView.invalidate();
		}
	}


	/**
	 * Replaces any shown ad with a fresh request for the current fallback entry.
	 */
	@Override
	public void loadAd(boolean force) {

		Log.i(TAG, "loadAd");

		// reset.
		resetAd();

		// Must come after resetAd. An empty adIdTypes list throws here.
		AdIdType adIdType = getCurrentIdType();

		// load ads with ad id.
		if (adIdType.type == Type.Admob) {

			this.admobAdContentXmlName = JBCInAppAd.getContentXmlName(adIdType.id, menuType, JBCInAppAd.Type.Admob);

			// Places the AdChoices icon top-left in right-to-left layouts and top-right otherwise.
			int adChoicesPlacement = (JBDevice.isRTL() ? NativeAdOptions.ADCHOICES_TOP_LEFT : NativeAdOptions.ADCHOICES_TOP_RIGHT);

			// One loader accepts either native format, and the format the SDK returns decides
			// which layout is inflated. Each callback hands its work to JBThread.runAsyncOnMain,
			// checks release there, and catches exceptions so a binding failure is only logged.
			AdLoader adLoader = new AdLoader.Builder(getContext(), adIdType.id).forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {

				@Override
				public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {

					Log.i(TAG, "AdMob adLoader onAppInstallAdLoaded");

					JBThread.runAsyncOnMain(new Runnable() {
						@Override
						public void run() {
							// After release the ad is destroyed instead of bound, because release
							// has already run destroy and this ad is held in no field.
							if (release) {appInstallAd.destroy(); return;}
							try {onAdmobInstallAdLoaded(appInstallAd);} catch (Exception e) {e.printStackTrace();}
						}
					});
				}
			}).forContentAd(new NativeContentAd.OnContentAdLoadedListener() {

				@Override
				public void onContentAdLoaded(NativeContentAd contentAd) {

					Log.i(TAG, "AdMob adLoader onContentAdLoaded");

					JBThread.runAsyncOnMain(new Runnable() {
						@Override
						public void run() {
							if (release) {contentAd.destroy(); return;}
							try {onAdmobContentAdLoaded(contentAd);} catch (Exception e) {e.printStackTrace();}
						}
					});
				}
			}).withAdListener(new AdListener() {

				@Override
				public void onAdFailedToLoad(int errorCode) {

					Log.i(TAG, "AdMob adLoader onAdFailedToLoad");

					JBThread.runAsyncOnMain(new Runnable() {
						@Override
						public void run() {
							try {onAdmobAdFailedToLoad(errorCode);} catch (Exception e) {e.printStackTrace();}
						}
					});
				}
			}).withNativeAdOptions(new NativeAdOptions.Builder().setAdChoicesPlacement(adChoicesPlacement).build()).build();

			// Sends a default request. Results arrive in the listeners above.
			adLoader.loadAd(new AdRequest.Builder().build());

		} else if (adIdType.type == Type.Facebook) {

			// Facebook layouts use the name from getContentXmlName as is, with no xmlType
			// substitution.
			this.facebookAdContentXmlName = JBCInAppAd.getContentXmlName(adIdType.id, menuType, JBCInAppAd.Type.Facebook);

			facebookNativeAd = new NativeAd(getContext(), adIdType.id);
			// Facebook callbacks call the handlers directly, without JBThread, and do nothing once
			// release is set.
			facebookNativeAd.setAdListener(new com.facebook.ads.AdListener() {
				@Override
				public void onAdClicked(Ad ad) {
					Log.i(TAG, "onAdClicked");
				}

				@Override
				public void onAdLoaded(Ad ad) {
					Log.i(TAG, "onAdLoaded release : " + release);
					if (release == false) {
						try {onFacebookAdLoaded();} catch (Exception e) {e.printStackTrace();}
					}
				}

				@Override
				public void onError(Ad ad, AdError adError) {
					Log.i(TAG, "onAdError error : " + adError.toString() + " release : " + release);
					if (release == false) {
						try {onFacebookAdError(adError);} catch (Exception e) {e.printStackTrace();}
					}
				}

				@Override
				public void onLoggingImpression(Ad ad) {
					Log.i(TAG, "onLoggingImpression");
				}
			});

			if (facebookNativeAd.isAdLoaded() == false) {
				// Requests the ad with NativeAd.MediaCacheFlag.ALL. The listener above then calls
				// onFacebookAdLoaded or onFacebookAdError.
				facebookNativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
			}
		}
	}

	/**
	 * Stores the ad in admobInstallAd so resetAd and destroy can destroy it later. It then
	 * inflates the install layout with no parent (onMeasure and onLayout size it), binds it, adds
	 * it and reports through performAdLoaded.
	 */
	protected void onAdmobInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {

		this.admobInstallAd = nativeAppInstallAd;

		LayoutInflater inflater = LayoutInflater.from(getContext());

		// Example: a template "ad_xmlType_banner" would become "ad_install_banner".
		String xmlName = admobAdContentXmlName.replace("xmlType", "install");

		Log.i(TAG, "1 xmlName : " + xmlName);

		installAdView = (NativeAppInstallAdView) inflater.inflate(JBResource.getId("layout", xmlName), null);

		// set ad detail.
		loadAdmobInstallAdView(nativeAppInstallAd, installAdView);

		// attach ad view.
		this.addView(installAdView);

		// performs delegate.
		performAdLoaded();
	}

	/**
	 * Content-ad counterpart of onAdmobInstallAdLoaded; the "xmlType" placeholder becomes
	 * "content".
	 */
	protected void onAdmobContentAdLoaded(NativeContentAd nativeContentAd) {

		this.admobContentAd = nativeContentAd;

		LayoutInflater inflater = LayoutInflater.from(getContext());

		String xmlName = admobAdContentXmlName.replace("xmlType", "content");

		Log.i(TAG, "2 xmlName : " + xmlName);

		contentAdView = (NativeContentAdView) inflater.inflate(JBResource.getId("layout", xmlName), null);

		// set ad detail.
		loadAdmobContentAdView(nativeContentAd, contentAdView);

		// attach ad view.
		this.addView(contentAdView);

		// performs delegate.
		performAdLoaded();
	}

	/**
	 * The error code is only logged. Every AdMob failure moves on to the next fallback entry.
	 */
	protected void onAdmobAdFailedToLoad(int errorCode) {

		Log.i(TAG, "onAdmobAdFailedToLoad : " + errorCode);

		// failed.
		this.reloadAd();
	}

	/**
	 * Builds the Facebook ad view from its layout. Each asset view is optional and looked up by
	 * resource name. The icon, call-to-action, title and body that are found go into the list
	 * passed to registerViewForInteraction.
	 */
	protected void onFacebookAdLoaded() {

		LayoutInflater inflater = LayoutInflater.from(getContext());

		int facebookXmlId = JBResource.getId("layout", facebookAdContentXmlName);

		facebookAdMainLayout = (RelativeLayout) inflater.inflate(facebookXmlId, null);

		int nativeAdIconId = JBResource.getId("id", "native_ad_icon");
		int nativeAdTitleId = JBResource.getId("id", "native_ad_title");
		int nativeAdBodyId = JBResource.getId("id", "native_ad_body");
		int nativeSponsoredTextId = JBResource.getId("id", "native_ad_sponsored_text");
		int nativeAdCtaId = JBResource.getId("id", "native_ad_call_to_action");
		int nativeAdChoicesId = JBResource.getId("id", "native_ad_choices_container");

		LinearLayout.LayoutParams iconLayoutParams = null;
		LinearLayout.LayoutParams ctaLayoutParams = null;
		List<View> ctaAndClickableViews = new ArrayList<View>();

		// set icon setting.
		if (nativeAdIconId != JBResource.UNKNOWN_ID) {
			View view = facebookAdMainLayout.findViewById(nativeAdIconId);
			if (view != null && view instanceof ImageView) {
				ImageView imageView = (ImageView) view;
				iconLayoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
				// The SDK helper loads the ad icon into this view.
				NativeAd.downloadAndDisplayImage(facebookNativeAd.getAdIcon(), imageView);
				ctaAndClickableViews.add(imageView);
			} else {
				iconLayoutParams = new LinearLayout.LayoutParams(0, 0);
			}
		}

		// sponsored text setting.
		if (nativeSponsoredTextId != JBResource.UNKNOWN_ID) {
			View view = facebookAdMainLayout.findViewById(nativeSponsoredTextId);
			if (view != null && view instanceof TextView) {
				TextView textView = (TextView) view;
			}
		}

		// call to action button setting.
		if (nativeAdCtaId != JBResource.UNKNOWN_ID) {
			View view = facebookAdMainLayout.findViewById(nativeAdCtaId);
			if (view != null && view instanceof Button) {
				Button button = (Button) view;
				String ctaButtonText = facebookNativeAd.getAdCallToAction();

				Rect ctaTextBound = new Rect();
				int ctaButtonWidth = view.getLayoutParams().width - view.getPaddingLeft() - view.getPaddingRight();
				Paint ctaPaint = button.getPaint();

				ctaPaint.getTextBounds(ctaButtonText, 0, ctaButtonText.length(), ctaTextBound);

				// Uses the same fit rule as the AdMob button: text wider than the layout width
				// minus padding gets the line-broken form.
				if (ctaTextBound.width() > ctaButtonWidth) {
					button.setText(JBCInAppAd.getLineBreakString(ctaButtonText));
				} else {
					button.setText(ctaButtonText);
				}

				button.setVisibility(View.VISIBLE);
				ctaAndClickableViews.add(button);
				ctaLayoutParams = (LinearLayout.LayoutParams) button.getLayoutParams();
			} else {
				ctaLayoutParams = new LinearLayout.LayoutParams(0, 0);
			}
		}

		// ad choice icon setting.
		if (nativeAdChoicesId != JBResource.UNKNOWN_ID) {
			View view = facebookAdMainLayout.findViewById(nativeAdChoicesId);
			if (view != null && view instanceof ViewGroup) {
				ViewGroup viewGroup = (ViewGroup) view;
				// Creates an AdChoices view for this ad and places it in the layout's container.
				// Without that container id, no AdChoices view is added.
				AdChoicesView adChoicesView = new AdChoicesView(getContext(), facebookNativeAd, true);
				viewGroup.addView(adChoicesView);
			}
		}

		// setting width of desription and title.
		int dlanWidth = JBResource.getPxInt(15);

		// Unlike the AdMob sum, the getPxInt(15) gap is not taken off here but per text view
		// below. Example: width 320 with icon 60 and button 85 including margins gives 175, so the
		// title width is 175 - 30 = 145.
		int textViewTotalWidth = adBounds.width() - (iconLayoutParams.width + iconLayoutParams.leftMargin + iconLayoutParams.rightMargin) - (ctaLayoutParams.width + ctaLayoutParams.leftMargin + ctaLayoutParams.rightMargin) - getAdViewMarginLeft(Type.Facebook) - getAdViewMarginRight(Type.Facebook);

		// set title setting.
		if (nativeAdTitleId != JBResource.UNKNOWN_ID) {

			View view = facebookAdMainLayout.findViewById(nativeAdTitleId);
			if (view != null && view instanceof TextView) {

				TextView textView = (TextView) view;

				// setting title and width.
				int titleWidth = (textViewTotalWidth - dlanWidth);
				// fit font size to the minimum character count.
				setTextSizeFitTo(textView, titleWidth, titleWidth, facebookNativeAd.getAdTitle(), FACEBOOK_MIN_TITLE_CHAR_COUNT);

				ctaAndClickableViews.add(textView);
			}
		}

		// set description setting.
		if (nativeAdBodyId != JBResource.UNKNOWN_ID) {

			View view = facebookAdMainLayout.findViewById(nativeAdBodyId);
			if (view != null && view instanceof TextView) {

				TextView textView = (TextView) view;

				// setting body and width.
				int maxLines = TextViewCompat.getMaxLines(textView);
				int bodyWidth = (textViewTotalWidth - dlanWidth);
				// fit font size to the minimum character count.
				setTextSizeFitTo(textView, bodyWidth, bodyWidth * maxLines, facebookNativeAd.getAdBody(), FACEBOOK_MIN_BODY_CHAR_COUNT);

				ctaAndClickableViews.add(textView);
			}
		}


		// attach ad view.
		this.addView(facebookAdMainLayout);

		// register ad view.
		facebookNativeAd.registerViewForInteraction(facebookAdMainLayout, ctaAndClickableViews);

		// performs delegate.
		performAdLoaded();
	}

	/**
	 * As on the AdMob path, any error moves on to the next fallback entry.
	 */
	protected void onFacebookAdError(AdError adError) {

		Log.i(TAG, "FACEBOOK AD : onFacebookAdError() = " + adError.getErrorMessage());

		// failed.
		this.reloadAd();
	}


	/**
	 * Called by onMeasure as well as by loadAd, so an empty list breaks measuring, not only
	 * loading.
	 */
	public AdIdType getCurrentIdType() {
		return adIdTypes.get(currentAdIdTypeIndex);
	}


	@Override
	public void resume() {

	}

	@Override
	public void pause() {

	}

	/**
	 * Detaches each AdMob view from its parent and destroys its ad, then destroys the Facebook ad.
	 * Unlike resetAd, it leaves facebookAdMainLayout in place. Exceptions are caught and logged,
	 * so release and the lifecycle callback return normally.
	 */
	@Override
	public void destroy() {

		try {

			if (installAdView != null) {
				if (installAdView.getParent() != null && installAdView.getParent() instanceof ViewGroup) {
					ViewGroup viewGroup = (ViewGroup) installAdView.getParent();
					viewGroup.removeView(installAdView);
				}

				// admobInstallAd is assigned just before installAdView in onAdmobInstallAdLoaded,
				// so it is non-null whenever installAdView is.
				if (admobInstallAd.getVideoController().hasVideoContent()) {
					installAdView.setMediaView(null);
					installAdView.setNativeAd(admobInstallAd);
				}

				admobInstallAd.destroy();
				installAdView = null;
			}

			if (contentAdView != null) {
				if (contentAdView.getParent() != null && contentAdView.getParent() instanceof ViewGroup) {
					ViewGroup viewGroup = (ViewGroup) contentAdView.getParent();
					viewGroup.removeView(contentAdView);
				}

				if (admobContentAd.getVideoController().hasVideoContent()) {
					contentAdView.setMediaView(null);
					contentAdView.setNativeAd(admobContentAd);
				}

				admobContentAd.destroy();
				contentAdView = null;
			}

			if (facebookNativeAd != null) {
				facebookNativeAd.destroy();
			}
			facebookNativeAd = null;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs only once: the flag turns later calls into no-ops and makes pending SDK callbacks
	 * discard their ads. The children of the Facebook layout are removed before destroy.
	 */
	@Override
	public void release() {

		if (!release) {

			release = true;

			// release mem.
			try {
				if (facebookAdMainLayout != null) {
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
	 * Called at the start of every loadAd. It does the same AdMob teardown as destroy, without the
	 * try/catch, and also detaches facebookAdMainLayout. The Facebook ad is destroyed only when
	 * its layout exists.
	 */
	@Override
	public void resetAd() {

		if (installAdView != null) {
			if (installAdView.getParent() != null && installAdView.getParent() instanceof ViewGroup) {
				ViewGroup viewGroup = (ViewGroup) installAdView.getParent();
				viewGroup.removeView(installAdView);
			}

			if (admobInstallAd.getVideoController().hasVideoContent()) {
				installAdView.setMediaView(null);
				installAdView.setNativeAd(admobInstallAd);
			}

			admobInstallAd.destroy();
			installAdView = null;
		}

		if (contentAdView != null) {
			if (contentAdView.getParent() != null && contentAdView.getParent() instanceof ViewGroup) {
				ViewGroup viewGroup = (ViewGroup) contentAdView.getParent();
				viewGroup.removeView(contentAdView);
			}

			if (admobContentAd.getVideoController().hasVideoContent()) {
				contentAdView.setMediaView(null);
				contentAdView.setNativeAd(admobContentAd);
			}

			admobContentAd.destroy();
			contentAdView = null;
		}

		if (facebookAdMainLayout != null) {
			if (facebookAdMainLayout.getParent() != null && facebookAdMainLayout.getParent() instanceof ViewGroup) {
				ViewGroup viewGroup = (ViewGroup) facebookAdMainLayout.getParent();
				viewGroup.removeView(facebookAdMainLayout);
			}
			facebookAdMainLayout = null;
			if (facebookNativeAd != null) {
				facebookNativeAd.destroy();
			}
			facebookNativeAd = null;
		}
	}

	/**
	 * The background image fills viewBounds from the view's origin. Each ad child is placed at
	 * adBounds shrunk by the side margins, which are 0 in this class.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

		if (imageView != null) {
			imageView.layout(0, 0, viewBounds.width(), viewBounds.height());
		}

		if (installAdView != null) {
			int l = adBounds.left + getAdViewMarginLeft(Type.Admob);
			int t = adBounds.top;
			int r = adBounds.right - getAdViewMarginRight(Type.Admob);
			int b = adBounds.bottom;
			installAdView.layout(l, t, r, b);
		}
		if (contentAdView != null) {
			int l = adBounds.left + getAdViewMarginLeft(Type.Admob);
			int t = adBounds.top;
			int r = adBounds.right - getAdViewMarginRight(Type.Admob);
			int b = adBounds.bottom;
			contentAdView.layout(l, t, r, b);
		}
		if (facebookAdMainLayout != null) {
			int l = adBounds.left + getAdViewMarginLeft(Type.Facebook);
			int t = adBounds.top;
			int r = adBounds.right - getAdViewMarginRight(Type.Facebook);
			int b = adBounds.bottom;
			facebookAdMainLayout.layout(l, t, r, b);
		}
	}

	/**
	 * Height is forced to the viewBounds height, while width follows the parent's spec. Each ad
	 * child gets exactly the adBounds size, e.g. a 320x100 adBounds measures the child at 320 by
	 * 100.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int height = viewBounds.height();

		int heightToSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

		int adWidth = getAdViewWidth(getCurrentIdType().type);
		int adHeight = getAdViewHeight(getCurrentIdType().type);

		int adWidthToSpec = MeasureSpec.makeMeasureSpec(adWidth, MeasureSpec.EXACTLY);
		int adHeightToSpec = MeasureSpec.makeMeasureSpec(adHeight, MeasureSpec.EXACTLY);

		super.onMeasure(widthMeasureSpec, heightToSpec);

		if (installAdView != null) {
			installAdView.measure(adWidthToSpec, adHeightToSpec);
		}
		if (contentAdView != null) {
			contentAdView.measure(adWidthToSpec,adHeightToSpec);
		}
		if (facebookAdMainLayout != null) {
			facebookAdMainLayout.measure(adWidthToSpec, adHeightToSpec);
		}
	}


	/**
	 * Registers the lifecycle callbacks through JBCApplication each time the view is attached.
	 * onDetachedFromWindow removes them, so activity events reach this view only while it is in a
	 * window.
	 */
	@Override
	protected void onAttachedToWindow() {

		JBCApplication.getSharedApplication().addActivityLifeCycleCallbacksCurrentActivity(lifecycleCallbacks);

		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {

		JBCApplication.getSharedApplication().removeActivityLifeCycleCallbacks(lifecycleCallbacks);

		super.onDetachedFromWindow();
	}
}
