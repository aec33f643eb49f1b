/*
 * Sets up process-wide services once when the app process starts, before any activity runs.
 * onCreate registers the shared context, the app identity and mode, the texts for
 * denied-permission dialogs, metadata and an OpenGL ES 2.0 manager, in that order. It then starts
 * sticker XML parsing on a new background thread while the main thread goes on with in-app,
 * preset-function, update-check, logging, gallery and clipping setup. The GlobalResource string
 * lookups all come after GlobalContext.register. It ends with initDetails, which creates the
 * bitmap loader and the filter, texture and film managers and loads the collage layouts.
 */
package com.privodex.Moldiv;

import android.os.Build;
import android.util.Log;
import android.util.Pair;

import com.privodex.GlobalCheckUpdate;
import com.privodex.GlobalContext;
import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalLog;
import com.privodex.GlobalMetadata;
import com.privodex.GlobalResource;
import com.privodex.Moldiv.collage.CollageActivity;
import com.privodex.Moldiv.edit.PhotoEditActivity;
import com.privodex.Moldiv.engine.FilterEngineData;
import com.privodex.Moldiv.layout.LayoutViewControllerCreator;
import com.privodex.Moldiv.main.MainActivity;
import com.privodex.Moldiv.main.filter.FilterService;
import com.privodex.Moldiv.main.texture.TextureManager;
import com.privodex.Moldiv.others.Common;
import com.privodex.aimg.engine.BitmapLoader;
import com.privodex.aimg.engine.ImageLegacyEngine;
import com.privodex.aimg.engine.preset.edit.PresetFunction;
import com.privodex.aimg.engine.preset.edit.PresetFunction.FunctionType;
import com.privodex.app.AppApplication;
import com.privodex.app.AppThread;
import com.privodex.function.clipping.ClippingActivity;
import com.privodex.function.film.FilmFilterManager;
import com.privodex.payment.ad.banner.AdNormalSmallBanner;
import com.privodex.payment.inapp.InAppFree;
import com.privodex.support.gallery.GalleryActivity;
import com.privodex.util.BitmapResourceManager;
import com.privodex.util.parser.XmlParser;
import com.pelratec.glio.GLIOManager;
import com.pelratec.glio.util.GLIOConfig;

import java.util.HashMap;

/*************************************************
 *				Application Cycle				 *
 *************************************************/
public class RootApplication extends AppApplication {

	/*************************************************
	 *				Parameters						 *
	 *************************************************/
	private final static String TAG = "RootApplication";


	/*************************************************
	 *				Application Cycle				 *
	 *************************************************/
	@Override
	public void onCreate() {
		// The base AppApplication setup runs first, so the registrations below run on top of it.
		super.onCreate();

			Log.i(TAG, "REGISTER GlobalResource");
			// Registers this Application as the shared context; every other registration in
			// onCreate comes after it.
			GlobalContext.register(this);
			// Registers the app identity with the MOLDIV package mode, the service mode from
			// MoldivInfo and -1 as the last argument. The later calls to getAppServiceMode,
			// getAppName and getAppPackageMode all come after this.
			GlobalFeature.registerApp("MOLDIV", "MOLDIV",
					GlobalFeature.PackageMode.MOLDIV,
					MoldivInfo.getServiceMode(), -1);
			// Arguments come in groups of four: a permission, the "deny" key, a title and a
			// message. READ_EXTERNAL_STORAGE, READ_MEDIA_IMAGES and WRITE_EXTERNAL_STORAGE share
			// the photos title and the storage-settings message, so each storage permission gets
			// the same text.
			GlobalControl.registerTitleAndMessage(
					android.Manifest.permission.CAMERA, "deny",
					GlobalResource.getString("camera_privacy_title"),
					GlobalResource
							.getString("permission_setting_camera"),
					android.Manifest.permission.READ_EXTERNAL_STORAGE, "deny",
					GlobalResource.getString("photos_privacy_title"),
					GlobalResource
							.getString("permission_setting_storage"),
					android.Manifest.permission.READ_MEDIA_IMAGES, "deny",
					GlobalResource.getString("photos_privacy_title"),
					GlobalResource
							.getString("permission_setting_storage"),
					android.Manifest.permission.WRITE_EXTERNAL_STORAGE, "deny",
					GlobalResource.getString("photos_privacy_title"),
					GlobalResource
							.getString("permission_setting_storage"));
			// The fixed confirmation text for moving to an external service is registered only
			// when the app is not in external mode.
			if (!GlobalFeature.isAppExternalMode()) {
				GlobalControl
						.registerMessage(
								"EXTERNAL_DIALOG",
								"message",
								"外部サービスへこれから先はau\u30b9マートパ\u30b9外となりますが宜しいでしょうか？");
			}

			Log.i(TAG, "REGISTER GlobalMetadata");
			GlobalMetadata.register(this);

			Log.i(TAG, "REGISTER AssetUtil");
			Log.i(TAG, "REGISTER GLManager");
			// The GL manager is registered for OpenGL ES 2.0 on the main thread during onCreate,
			// so this happens before any activity is created.
			GLIOManager.register(this,
					GLIOConfig.GLESVersion.OpenGLES20);

			// Sticker parsing runs on a new thread so onCreate does not wait for it. The rest of
			// onCreate, including initDetails, goes on at the same time, so nothing here can
			// assume the stickers are parsed yet.
			AppThread.runAsync(
					new Runnable() {
						@Override
						public void run() {

							Log.i(TAG, "REGISTER GlobalDevice > ASYNC");
							Log.i(TAG, "REGISTER setParseValues");
							setParseValues();
						}
					},
					AppThread.Type.NEW);

			Log.i(TAG, "REGISTER InAppFree");
			InAppFree.register(this);
			// The second argument joins two message strings with an empty line between them.
			InAppFree.registerDialogString(GlobalResource.getString("rate_unlock"),
					GlobalResource.getString(
							"rate_unlock_message1") + "\n" + "\n"
							+ GlobalResource.getString("rate_unlock_message2"),
					GlobalResource.getString("later"),
					GlobalResource.getString("thank_you"),
					GlobalResource.getString("rate_review_ok"),
					GlobalResource.getString("cancel"),
					GlobalResource.getString("rate_review_message"));
			Log.i(TAG, "REGISTER InAppService");

			// Registers a single promotion pair, which maps the ROOKIE_CAM package mode to a
			// banner image path in the assets.
			AdNormalSmallBanner.registerPromotionResourcePair(
					new Pair[]{new Pair<GlobalFeature.PackageMode, String>(
							GlobalFeature.PackageMode.ROOKIE_CAM,
							"ad/edit_banner_rookie.jpg")});

			// Maps the asString key of each of 16 preset function types to a seek-bar thumb image
			// name. Types that share an image map to the same name, for example OPACITY and
			// OPACITY2 both map to "bar_but_off".
			HashMap<String, String> presetFunctionDisplayImageNamesMap = new HashMap<>();
			presetFunctionDisplayImageNamesMap.put(FunctionType.OPACITY.asString(), "bar_but_off");
			presetFunctionDisplayImageNamesMap.put(FunctionType.OPACITY2.asString(), "bar_but_off");
			presetFunctionDisplayImageNamesMap.put(FunctionType.TILT_SHIFT.asString(), "bar_but_blur");
			presetFunctionDisplayImageNamesMap.put(FunctionType.STRENGTH.asString(), "bar_but_blur");
			presetFunctionDisplayImageNamesMap.put(FunctionType.TEXTURE.asString(), "bar_but_texture");
			presetFunctionDisplayImageNamesMap.put(FunctionType.FILM_GRAIN.asString(), "bar_but_texture");
			presetFunctionDisplayImageNamesMap.put(FunctionType.LIGHT_LEAK.asString(), "bar_but_lightleak");
			presetFunctionDisplayImageNamesMap.put(FunctionType.SMOOTHING.asString(), "bar_but_smoothing");
			presetFunctionDisplayImageNamesMap.put(FunctionType.TTV.asString(), "bar_but_ttv");
			presetFunctionDisplayImageNamesMap.put(FunctionType.VIGNETTING.asString(), "bar_but_vignetting");
			presetFunctionDisplayImageNamesMap.put(FunctionType.EXPOSURE.asString(), "bar_but_brightness");
			presetFunctionDisplayImageNamesMap.put(FunctionType.CONTRAST.asString(), "bar_but_contrast");
			presetFunctionDisplayImageNamesMap.put(FunctionType.COLOR_TEMPERATURE.asString(), "bar_but_colortemp");
			presetFunctionDisplayImageNamesMap.put(FunctionType.SHADOW.asString(), "bar_but_adj_shadow");
			presetFunctionDisplayImageNamesMap.put(FunctionType.VIBRANCE.asString(), "bar_but_vibrance");
			presetFunctionDisplayImageNamesMap.put(FunctionType.HUE.asString(), "bar_but_hue");

			PresetFunction.setPresetFunctionSeekBarThumbNames(presetFunctionDisplayImageNamesMap);

			// The same 16 keys map to localizable string keys. TEXTURE and FILM_GRAIN both show
			// "textures", and the two opacity types both show "general_opacity1".
			HashMap<String, String> presetFunctionLocalizableNamesMap = new HashMap<>();
			presetFunctionLocalizableNamesMap.put(FunctionType.OPACITY.asString(), "general_opacity1");
			presetFunctionLocalizableNamesMap.put(FunctionType.OPACITY2.asString(), "general_opacity1");
			presetFunctionLocalizableNamesMap.put(FunctionType.TILT_SHIFT.asString(), "general_blur");
			presetFunctionLocalizableNamesMap.put(FunctionType.STRENGTH.asString(), "strength");
			presetFunctionLocalizableNamesMap.put(FunctionType.TEXTURE.asString(), "textures");
			presetFunctionLocalizableNamesMap.put(FunctionType.FILM_GRAIN.asString(), "textures");
			presetFunctionLocalizableNamesMap.put(FunctionType.LIGHT_LEAK.asString(), "light_leak");
			presetFunctionLocalizableNamesMap.put(FunctionType.SMOOTHING.asString(), "general_skin_smoothing");
			presetFunctionLocalizableNamesMap.put(FunctionType.TTV.asString(), "ttv");
			presetFunctionLocalizableNamesMap.put(FunctionType.VIGNETTING.asString(), "vignetting");
			presetFunctionLocalizableNamesMap.put(FunctionType.EXPOSURE.asString(), "exposure");
			presetFunctionLocalizableNamesMap.put(FunctionType.CONTRAST.asString(), "contrast");
			presetFunctionLocalizableNamesMap.put(FunctionType.COLOR_TEMPERATURE.asString(), "white_balance_color_temp");
			presetFunctionLocalizableNamesMap.put(FunctionType.SHADOW.asString(), "shadow");
			presetFunctionLocalizableNamesMap.put(FunctionType.VIBRANCE.asString(), "vibrance");
			presetFunctionLocalizableNamesMap.put(FunctionType.HUE.asString(), "general_hue");

			PresetFunction.setPresetFunctionLocalizableNames(presetFunctionLocalizableNamesMap);

			// The update check runs only in GOOGLE service mode. Both listener callbacks are
			// empty, so completing or cancelling the check does nothing here. The dialog strings
			// are registered before checkUpdateAndShowUpdateAlertDialog is called.
			if (GlobalFeature.getAppServiceMode() == GlobalFeature.ServiceMode.GOOGLE) {
				GlobalCheckUpdate.register(new GlobalCheckUpdate.OnCheckUpdateListener() {
					@Override
					public void onCheckUpdateComplete() {

					}

					@Override
					public void onCheckUpdateCancel() {

					}
				});
				GlobalCheckUpdate.registerDialogString(
						GlobalResource.getString("update_alert_title"),
						String.format(
								GlobalResource.getString("update_alert_message"),
								GlobalFeature.getAppName()),
						GlobalResource.getString("update_alert_ok"),
						GlobalResource.getString("later"));
				GlobalCheckUpdate.checkUpdateAndShowUpdateAlertDialog();
			}

			ImageLegacyEngine.registerDefaultValues();
			// The app-package FilterEngineData instance is passed to the engine library's class of
			// the same simple name, which is why the library class is written with its fully
			// qualified name.
			com.privodex.aimg.engine.filter.FilterEngineData.registerEngineData(new FilterEngineData());

			GlobalLog.register(
					false, false, false);

			// The analytics key comes from the registered package mode, and the host path comes
			// from GlobalFeature.
			GlobalLog.registerCountly(
					GlobalFeature.getAppPackageMode().asCountlyKey(),
					GlobalFeature.getCountlyHostPath(), true);

			// Two sub-events sit under the same "FiltersCategory_Edit" event: _01 holds nine
			// filter categories and _02 holds four.
			GlobalLog.registerSubEvent("FiltersCategory_Edit",
					"FiltersCategory_Edit_01",
					"BASIC", "PORTRAIT", "FOOD", "PASTEL", "VINTAGE",
					"PROFESSIONAL", "ANALOG", "ART", "MONOTONE");
			GlobalLog.registerSubEvent("FiltersCategory_Edit",
					"FiltersCategory_Edit_02",
					"NATURAL", "ELEGANCE", "SEXY", "CUTE");


			// Maps string keys to Activity classes, stored as Object values, so GalleryActivity
			// can open these screens through the keys.
			HashMap<String, Object> galleyActivityClassHashMap =
					new HashMap<>();

			galleyActivityClassHashMap.put(
					"Main_Activity",
					MainActivity.class);
			galleyActivityClassHashMap.put(
					"Edit_Activity",
					PhotoEditActivity.class);
			galleyActivityClassHashMap.put(
					"Clipping_Activity",
					ClippingActivity.class);

			GalleryActivity.register(this, galleyActivityClassHashMap);

			// The home gallery uses -1. Each "_SELECTED_PHOTO" code is one above its base code:
			// sticker clipping 1005→1006, clipping 1007→1008, double exposure 1003→1004 and photo
			// background 1010→1011. The codes must stay distinct so results can be told apart.
			HashMap<String, Integer> requestCodeMap = new HashMap<>();
			requestCodeMap.put("REQ_HOME_GALLERY_INTENT", -1);
			requestCodeMap.put("REQ_SOCIAL_GALLERY_INTENT", 1000);
			requestCodeMap.put("REQ_CLIPPING_GALLERY_INTENT", 1007);
			requestCodeMap.put("REQ_STICKER_CLIPPING_INTENT", 1005);
			requestCodeMap.put("REQ_DOUBLE_EXPOSURE_GALLERY_INTENT", 1003);
			requestCodeMap.put("REQ_PHOTO_BG_GALLERY_INTENT", 1010);

			requestCodeMap.put("REQ_STICKER_CLIPPING_INTENT_SELECTED_PHOTO", 1006);
			requestCodeMap.put("REQ_CLIPPING_GALLERY_INTENT_SELECTED_PHOTO", 1008);
			requestCodeMap.put("REQ_DOUBLE_EXPOSURE_GALLERY_INTENT_SELECTED_PHOTO", 1004);
			requestCodeMap.put("REQ_PHOTO_BG_GALLERY_SELECTED_PHOTO", 1011);

			GalleryActivity.registerRequestCodes(requestCodeMap);

			// The clipping screen gets the same 1007 code as the gallery's clipping request, plus
			// 1009 for a processed result.
			HashMap<String, Integer> clippingRequestCodeMap = new HashMap<>();
			clippingRequestCodeMap.put("REQ_CLIPPING_GALLERY_INTENT", 1007);
			clippingRequestCodeMap.put("REQ_CLIPPING_GALLERY_INTENT_PROCESSED", 1009);

			ClippingActivity.registerRequestCodes(clippingRequestCodeMap);

			Common.language = getResources().getConfiguration().locale.getLanguage();
			BitmapResourceManager.setContext(this);
			Common.API_VERSION = Build.VERSION.SDK_INT;
			// maximum heap size in megabytes
			Common.MAX_MEMORY = (int) (Runtime.getRuntime().maxMemory() / 1048576L);
			LayoutViewControllerCreator.setLayoutViewMargin(getApplicationContext());

			// Runs last, after the main-thread registrations above, but it can overlap with the
			// sticker parsing thread.
			initDetails();
	}


	/*************************************************
	 *			   	   Parse values					 *
	 *************************************************/
	private void setParseValues() {

		// A new parser is created on each call; it runs on the background thread started in
		// onCreate, using the application context.
		XmlParser xmlParser = new XmlParser();
		xmlParser.parseStickerXML(getApplicationContext());
	}

	public void initDetails() {

		// The bitmap loader is set up first, before the filter, texture, collage and film managers
		// are created.
		BitmapLoader.init(this);

		FilterService.newService();

		TextureManager.newManager();

		CollageActivity.loadLayoutXML(
				getApplicationContext());

		FilmFilterManager.newManager();
	}
}
