/*
 * Turns an ActionType into a new edit controller and logs an "Edit" analytics event naming the
 * chosen menu. Every controller is built with the listener and adapter the base factory holds, and
 * each call returns a fresh instance with no caching. The beauty types log an event but return
 * null, and any type without a case returns null without logging, so callers must handle a null
 * result. Every case logs before it constructs, except COLOR.
 */
package com.privodex.Moldiv.edit.action;

import android.content.Context;
import android.util.Log;

import com.privodex.GlobalLog;
import com.privodex.Moldiv.edit.action.arrange.crop.CropController;
import com.privodex.Moldiv.edit.action.arrange.rotate.RotateController;
import com.privodex.Moldiv.edit.action.arrange.tone.ToneHighLightsController;
import com.privodex.Moldiv.edit.action.arrange.tone.ToneShadowsController;
import com.privodex.Moldiv.edit.action.design.blur.BlurController;
import com.privodex.Moldiv.edit.action.design.doubleexposure.DoubleExposureController;
import com.privodex.Moldiv.edit.action.design.mosaic.MosaicController;
import com.privodex.Moldiv.edit.action.design.square.SquareController;
import com.privodex.Moldiv.edit.action.design.sticker.StickerController;
import com.privodex.Moldiv.edit.action.design.text.TextController;
import com.privodex.Moldiv.edit.action.film.FilmController;
import com.privodex.Moldiv.edit.action.filter.FilterController;
import com.privodex.Moldiv.edit.action.texture.TextureMaskController;
import com.privodex.Moldiv.edit.action.value.ClarityController;
import com.privodex.Moldiv.edit.action.value.ColorController;
import com.privodex.Moldiv.edit.action.value.ExposureController;
import com.privodex.Moldiv.edit.action.value.FadeController;
import com.privodex.Moldiv.edit.action.value.HSLController;
import com.privodex.Moldiv.edit.action.value.HighlightsShadowsController;
import com.privodex.Moldiv.edit.action.value.SharpenController;
import com.privodex.Moldiv.edit.action.value.VibranceController;
import com.privodex.Moldiv.edit.action.value.WhiteBalanceController;
import com.privodex.aimg.edit.action.model.ActionType;

/**
 * Overrides the base factory's lookup with this app's set of controllers.
 */
public class ActionControllerFactory extends com.privodex.aimg.edit.action.ActionControllerFactory {

    /**
     * Each case either returns a new controller or null; none returns a shared instance.
     */
    @Override
    public com.privodex.aimg.edit.action.ActionController actionControllerClassWithActionTag(Context context,
                                                                                             ActionType actionType) {

        // Writes the requested type to logcat under the tag "test" before dispatch.
        Log.i("test","factory type : " + actionType);
        // Switching on an enum throws NullPointerException if actionType is null.
        switch (actionType) {
            // The Menu strings do not always match the enum names (FILTER logs "Filters", STICKER
            // logs "Stickers", BEAUTY logs "Beautify"), so changing a string changes the reported
            // menu name.
            case FILTER: {
                GlobalLog.logEvent("Edit", GlobalLog.getParam("Menu", "Filters"));
                return new FilterController(context, listener, adapter);
            }
            case FILM: {
                GlobalLog.logEvent("Edit", GlobalLog.getParam("Menu", "Film"));
                return new FilmController(context, listener, adapter);
            }

            // TEXTURE maps to TextureMaskController rather than a class named after the enum.
            case TEXTURE: {
                GlobalLog.logEvent("Edit", GlobalLog.getParam("Menu", "Textures"));
                return new TextureMaskController(context, listener, adapter);
            }

            case CLARITY: {
                GlobalLog.logEvent("Edit", GlobalLog.getParam("Menu", "Clarity"));
                return new ClarityController(context, listener, adapter);
            }

            case EXPOSURE: {
                GlobalLog.logEvent("Edit", GlobalLog.getParam("Menu", "Exposure"));
                return new ExposureController(context, listener, adapter);
            }

            case WHITE_BALANCE: {
                GlobalLog.logEvent("Edit", GlobalLog.getParam("Menu", "WhiteBalance"));
                return new WhiteBalanceController(context, listener, adapter);
            }

            case FADE: {
                GlobalLog.logEvent("Edit", GlobalLog.getParam("Menu", "Fade"));
                return new FadeController(context, listener, adapter);
            }

            // The controller is constructed before the event here, so a constructor that throws
            // logs nothing; in the other cases the event is logged even if construction then
            // throws.
            case COLOR: {
                ColorController colorController = new ColorController(context, listener, adapter);
                GlobalLog.logEvent("Edit", GlobalLog.getParam("Menu", "Color"));
                return colorController;
            }

            case SHARPEN: {
                GlobalLog.logEvent("Edit", GlobalLog.getParam("Menu", "Sharpen"));
                return new SharpenController(context, listener, adapter);
            }

            case ROTATE: {
                GlobalLog.logEvent("Edit", GlobalLog.getParam("Menu", "Rotate"));
                return new RotateController(context, listener, adapter);
            }

            case CROP: {
                GlobalLog.logEvent("Edit", GlobalLog.getParam("Menu", "Crop"));
                return new CropController(context, listener, adapter);
            }

            case DOUBLE_EXPOSURE: {
                GlobalLog.logEvent("Edit", GlobalLog.getParam("Menu", "DoubleExposure"));
                return new DoubleExposureController(context, listener, adapter);
            }

            case MOSAIC: {
                GlobalLog.logEvent("Edit", GlobalLog.getParam("Menu", "Mosaic"));
                return new MosaicController(context, listener, adapter);
            }

            case SQUARE: {
                GlobalLog.logEvent("Edit", GlobalLog.getParam("Menu", "Square"));
                return new SquareController(context, listener, adapter);
            }

            case STICKER: {
                GlobalLog.logEvent("Edit", GlobalLog.getParam("Menu", "Stickers"));
                return new StickerController(context, listener, adapter);
            }

            case TEXT: {
                GlobalLog.logEvent("Edit", GlobalLog.getParam("Menu", "Text"));
                return new TextController(context, listener, adapter);
            }

            case BLUR: {
                GlobalLog.logEvent("Edit", GlobalLog.getParam("Menu", "Blur"));
                return new BlurController(context, listener, adapter);
            }

            // The two tone types use controllers from the arrange.tone package, separate from the
            // value-package HighlightsShadowsController used for HIGHLIGHTS_SHADOWS.
            case HIGHLIGHTS_TONE: {
                GlobalLog.logEvent("Edit", GlobalLog.getParam("Menu", "HighlightsTone"));
                return new ToneHighLightsController(context, listener, adapter);
            }

            case SHADOWS_TONE: {
                GlobalLog.logEvent("Edit", GlobalLog.getParam("Menu", "ShadowsTone"));
                return new ToneShadowsController(context, listener, adapter);
            }

            case HIGHLIGHTS_SHADOWS: {
                GlobalLog.logEvent("Edit", GlobalLog.getParam("Menu", "HighlightsShadows"));
                return new HighlightsShadowsController(context, listener, adapter);
            }

            case VIBRANCE: {
                GlobalLog.logEvent("Edit", GlobalLog.getParam("Menu", "Vibrance"));
                return new VibranceController(context, listener, adapter);
            }

            case HSL: {
                GlobalLog.logEvent("Edit", GlobalLog.getParam("Menu", "HSL"));
                return new HSLController(context, listener, adapter);
            }

            // The beauty types each log their menu event but return no controller, so the caller
            // receives null after the event is recorded.
            case BEAUTY: {
                GlobalLog.logEvent("Edit", GlobalLog.getParam("Menu", "Beautify"));
                return null;
            }

            case BEAUTY_FILTER: {
                GlobalLog.logEvent("Edit", GlobalLog.getParam("Menu", "BeautyFilters"));
                return null;
            }

            case BEAUTY_SMOOTH: {
                GlobalLog.logEvent("Edit", GlobalLog.getParam("Menu", "SmoothSkin"));
                return null;
            }

            case BEAUTY_SLIM_FACE: {
                GlobalLog.logEvent("Edit", GlobalLog.getParam("Menu", "SlimFace"));
                return null;
            }

            case BEAUTY_ENLARGE_EYE: {
                GlobalLog.logEvent("Edit", GlobalLog.getParam("Menu", "EnlargeEyes"));
                return null;
            }

            // Unlisted types log no event and return null.
            default: {
                return null;
            }
        }
    }
}
