package com.privodex;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Size;
import android.util.TypedValue;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 전역 리소스
 *
 */

public class GlobalResource {

    private static String TAG = "Resource";

    private static Resources defaultResources = null;

    public static int UNKNOWN_ID = -1;
    public static int NO_DENSITY = -1;

    /** 리소스 ID */
    private static Map<String, Integer> staticResourceIdStore = null;

    /** 리소스 LanguageKeyMap */
    private static Map<String, String> staticLanguageKeyMap = null;

    /** 기본 App Screen Density */
    private static int defaultDensityDpi = NO_DENSITY;


    // ----------------------------------------------------------------------- //
    // / @name ID
    // ----------------------------------------------------------------------- //

    /**
     * 리소스 ID 조회 (register 에서 GlobalContext 의 context 가 등록되어 있어야 한다 )
     *
     * @param type 리소스 타입명
     * @param name 리소스 이름명
     * @return 리소스 ID (리소스가 없을 경우 0 반환)
     */
    public static
    int getId(String type, String name) {

        return getId(type, name, GlobalContext.context());

    }

    /**
     * 리소스 ID 조회
     *
     * @param type 리소스 타입명
     * @param name 리소스 이름명
     * @param contextIn 대상 Context
     * @return 리소스 ID (리소스가 없을 경우 0 반환)
     */
    public static
    int getId(String type, String name, Context contextIn) {

        String typeName = type + ":" + name;

        // Keys are "type:name", for example "string:title". Misses are cached too, as 0, so a
        // missing name costs only one getIdentifier call. The context is not part of the key, so
        // the first result for a key is returned for every later context. staticResourceIdStore is
        // null until register() runs.
        if ( staticResourceIdStore.containsKey(typeName) ) {
            return staticResourceIdStore.get(typeName);
        }

        // The package name always comes from GlobalContext's context, not from contextIn.
        // getIdentifier returns 0 when no resource matches.
        int resourceID = contextIn.getResources().getIdentifier(name, type, GlobalContext.context().getPackageName());
        staticResourceIdStore.put(typeName, resourceID);

        return resourceID;
    }


    // ----------------------------------------------------------------------- //
    // / @name String
    // ----------------------------------------------------------------------- //

    /**
     * 리소스 문자열 조회 (register 에서 GlobalContext 의 context 가 등록되어 있어야 한다 )
     *
     * @param key 리소스 문자열 키
     * @return 문자열
     */
    public static
    String getString(String key) {

        return getString(key, GlobalContext.context());

    }

    /**
     * 리소스 문자열 조회
     *
     * @param key 리소스 문자열 키
     * @param contextIn 대상 Context
     * @return 문자열
     */
    public static
    String getString(String key, Context contextIn) {

        return getStringPerform(key, contextIn, contextIn.getResources());

    }

    /**
     * Locale 언어로 리소스 문자열 조회
     *
     * @param key 리소스 문자열 키
     * @param localeIn 언어 설정
     * @return 문자열
     */
    public static
    String getString(String key, Locale localeIn) {

        return getString(key, localeIn, GlobalContext.context());

    }

    /**
     * Locale 언어로 리소스 문자열 조회
     *
     * @param key 리소스 문자열 키
     * @param localeIn 언어 설정
     * @param contextIn 대상 Context
     * @return 문자열
     */
    public static
    String getString(String key, Locale localeIn, Context contextIn) {

        Resources resources = contextIn.getResources();

        // updateConfiguration changes the Resources object shared by every user of contextIn. The
        // old configuration is therefore copied first and put back at the end.
        Configuration configurationBackup = new Configuration(resources.getConfiguration());
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();

        Configuration configurationNew = new Configuration(resources.getConfiguration());
        configurationNew.locale = localeIn;

        resources.updateConfiguration(configurationNew, displayMetrics);

        String localeString = getStringPerform(key, contextIn, resources);

        // This restores the configuration saved above. It must run after the lookup, or every
        // later lookup through these Resources keeps answering in localeIn. The same display
        // metrics are passed so that only the locale changes and changes back.
        resources.updateConfiguration(configurationBackup, displayMetrics);

        return localeString;
    }

    /**
     * 문자열 조회 수행
     *
     * @param key 리소스 문자열 키
     * @param contextIn 대상 Context
     * @param resourcesIn 대상 Resources
     * @return 문자열
     */
    private static
    String getStringPerform(String key, Context contextIn, Resources resourcesIn) {

        // The lookup falls back in this order. First, a string resource named key. Next, the
        // string resource named by the language key map entry for key. Next, that mapped name
        // itself. Last, key unchanged.
        String perfomedString = key;

        int id;
        id = getId("string", perfomedString, contextIn);
        if ( id != 0 ) {
            perfomedString = resourcesIn.getString(id);
        } else if ( staticLanguageKeyMap != null && staticLanguageKeyMap.containsKey(key)) {
            perfomedString = staticLanguageKeyMap.get(key);

            id = getId("string", perfomedString, contextIn);
            if (id != 0) {
                perfomedString = resourcesIn.getString(id);
            }
        }

        return perfomedString;
    }

    /**
     * 리소스 문자열 배열 반환
     *
     * @param key 리소스 문자열 키
     * @return 문자열 배열
     */
    public static
    String[] getStringArray(String key) {

        return getStringArray(key, GlobalContext.context());
    }

    /**
     * 리소스 문자열 배열 반환
     *
     * @param key 리소스 문자열 키
     * @param contextIn 대상 Context
     * @return 문자열 배열
     */
    public static
    String[] getStringArray(String key, Context contextIn) {

        int id = getId("array", key, contextIn);
        if ( id != 0 ) {
            // The second getId call is answered from the cache.
            return contextIn.getResources().getStringArray(getId("array", key, contextIn));
        }

        // An unknown key gives an empty array, never null.
        return new String[0];
    }

    /**
     * 리소스 문자열 정수로 반환
     *
     * <p class="note">문자열이 null 일 때 0 을 반환한다</p>
     *
     * @param key 리소스 문자열 키
     * @return 정수
     */
    public static
    int getIntFromString(String key) {

        return getIntFromString(key, GlobalContext.context());

    }

    /**
     * 리소스 문자열 정수로 반환
     *
     * <p class="note">문자열이 null 일 때 0 을 반환한다</p>
     *
     * @param key 리소스 문자열 키
     * @return 정수
     */
    public static
    int getIntFromString(String key, Context contextIn) {

        String intString = getString(key, contextIn);

        int integer = 0;
        if ( intString != null) {
            // getString falls back to the key text when no string resource exists. A missing key
            // therefore reaches parseInt and throws NumberFormatException rather than giving 0.
            integer = Integer.parseInt(intString);
        }

        return integer;
    }

    // ----------------------------------------------------------------------- //
    // / @name LocalizedFormat
    // ----------------------------------------------------------------------- //

    /**
     * 문자열 중 "{}" 안의 값들을 해석한다.
     * checkInstantly 가 true 이면 "{}" 만 제거하고 안의 값을 그대로 사용하며,
     * false 이면 안의 값을 리소스 문자열 키로 보고 현지화된 문자열로 치환한다.
     *
     * @param format       현지화 포맷 문자열
     * @param checkInstantly true 이면 현지화 없이 "{}" 만 제거한다
     * @return 현지화된 문자열
     */
    public static
    String getLocalizedFormatName(String format, boolean checkInstantly) {

        // Each pass takes the first "{" and the first "}" and removes both, so the loop ends when
        // either one is gone. Example: "a{b}c" with checkInstantly gives "abc". A "}" placed
        // before the first "{" makes substring throw StringIndexOutOfBoundsException.
        while ( format.indexOf("{") != -1 && format.indexOf("}") != -1 ) {
            int openBoxIndex = format.indexOf("{");
            int closeBoxIndex = format.indexOf("}");
            String boxText = format.substring(openBoxIndex + 1, closeBoxIndex);

            if ( checkInstantly ) {
                format = format.substring(0, openBoxIndex) + boxText + format.substring(closeBoxIndex + 1);
            } else {
                // When boxText has no string resource, getString returns boxText, so the result
                // matches the checkInstantly case.
                format = format.substring(0, openBoxIndex) + getString(boxText) + format.substring(closeBoxIndex + 1);
            }
        }

        return format;
    }


    // ----------------------------------------------------------------------- //
    // / @name Drawable
    // ----------------------------------------------------------------------- //

    /**
     * 리소스 Drawable 조회 (register 에서 GlobalContext 의 context 가 등록되어 있어야 한다 )
     *
     * @param resourceID 리소스 ID
     * @return Drawable
     */
    public static
    Drawable getDrawable(int resourceID) {

        return getDrawable(resourceID,GlobalContext.context());

    }

    /**
     * 리소스 Drawable 조회 (API 21 (Lollipop) 이상)
     *
     * @param resourceId 리소스 ID
     * @param contextIn 대상 Context
     * @return Drawable
     */
    public static
    Drawable getDrawable(int resourceId, Context contextIn) {
        Drawable drawable = null;

        // Id 0 is what getId returns for a missing name, so the lookup is skipped and null is
        // returned. A nonzero id with no drawable also gives null, through the catch.
        if ( resourceId != 0 ) {
            try {
                drawable = contextIn.getResources().getDrawable(resourceId, contextIn.getTheme());
            } catch (Resources.NotFoundException e) {
                return null;
            }
        }

        return drawable;
    }

    /**
     * 리소스 Drawable 조회
     *
     * @param key !리소스 키
     * @return Drawable
     */
    public static
    Drawable getDrawable(String key) {

        return getDrawable(key, GlobalContext.context());
    }

    /**
     * 리소스 Drawable 조회 (API 21 (Lollipop) 이상)
     *
     * @param key !리소스 키
     * @param contextIn 대상 Context
     * @return Drawable
     */
    public static
    Drawable getDrawable(String key, Context contextIn) {

        int id = getId("drawable", key, contextIn);
        return getDrawable(id, contextIn);
    }

    /**
     * 픽셀 밀도로 Drawable 조회 (API 21 (Lollipop) 이상)
     *
     * @param resourceID 리소스 ID
     * @param densityDpi 픽셀 밀도
     * @param contextIn 대상 Context
     * @return Drawable
     */
    public static
    Drawable getDrawableForDensity(int resourceID, int densityDpi, Context contextIn) {
        Drawable drawable = null;

        // This follows the same rule as getDrawable: id 0 or a missing resource gives null.
        if ( resourceID != 0 ) {
            try {
                drawable = contextIn.getResources().getDrawableForDensity(resourceID, densityDpi, contextIn.getTheme());
            } catch (Resources.NotFoundException e) {
                drawable = null;
            }
        }

        return drawable;
    }

    /**
     * 픽셀 밀도로 Drawable 조회 (API 21 (Lollipop) 이상)
     *
     * @param resourceID 리소스 ID
     * @param densityDpi 픽셀 밀도
     * @return Drawable
     */
    public static
    Drawable getDrawableForDensity(int resourceID, int densityDpi) {

        return getDrawableForDensity(resourceID, densityDpi, GlobalContext.context());

    }

    /**
     * 픽셀 밀도로 Drawable 조회 (API 21 (Lollipop) 이상)
     *
     * @param key 리소스 키
     * @param densityDpi 픽셀 밀도
     * @return Drawable
     */
    public static
    Drawable getDrawableForDensity(String key, int densityDpi) {

        return getDrawableForDensity(key, densityDpi, GlobalContext.context());

    }

    /**
     * 픽셀 밀도로 Drawable 조회 (API 21 (Lollipop) 이상)
     *
     * @param key 리소스 키
     * @param densityDpi 픽셀 밀도
     * @param contextIn 대상 Context
     * @return Drawable
     */
    public static
    Drawable getDrawableForDensity(String key, int densityDpi, Context contextIn) {

        int id = getId("drawable", key, contextIn);
        return getDrawableForDensity(id, densityDpi, contextIn);
    }

    /**
     * 리소스 Drawable 조회 (API 21 (Lollipop) 이상, Tablet 전용) - 태블릿에서 사용할 밀도를 지정할 수 있다
     *
     * @param resourceID 리소스 ID
     * @param densityForTabletDpi Tablet 밀도
     * @return Drawable
     */
    public static
    Drawable getDrawableForTablet(int resourceID, int densityForTabletDpi) {

        return getDrawableForTablet(resourceID, densityForTabletDpi, GlobalContext.context());

    }

    /**
     * 리소스 Drawable 조회 (API 21 (Lollipop) 이상, Tablet 전용) - 태블릿에서 사용할 밀도를 지정할 수 있다
     *
     * @param resourceID 리소스 ID
     * @param densityForTabletDpi Tablet 밀도
     * @param contextIn 대상 Context
     * @return Drawable
     */
    public static
    Drawable getDrawableForTablet(int resourceID, int densityForTabletDpi, Context contextIn) {
        Drawable drawable = null;

        /** 태블릿이 아닐 경우 정상적인 Drawable 조회 */
        if (!GlobalFeature.getScreenType().isTablet()) {
            return getDrawable(resourceID, contextIn);
        }

        // The higher of the device default density and the requested density is used. Example: a
        // 480 dpi device with 640 requested gives 640. A 640 dpi device also keeps 640.
        if (getDefaultDensityDpi(contextIn) >= densityForTabletDpi) {
            drawable = getDrawableForDensity(resourceID, getDefaultDensityDpi(contextIn), contextIn);
        } else {
            drawable = getDrawableForDensity(resourceID, densityForTabletDpi, contextIn);
        }

        return drawable;
    }

    /**
     * 리소스 Drawable 조회 (API 21 (Lollipop) 이상, Tablet 전용)
     *
     * @param resourceID 리소스 ID
     * @return Drawable
     */
    public static
    Drawable getDrawableForTablet(int resourceID) {

        return getDrawableForTablet(resourceID, GlobalContext.context());

    }

    /**
     * 리소스 Drawable 조회 (API 21 (Lollipop) 이상, Tablet 전용)
     *
     * @param resourceID 리소스 ID
     * @param contextIn 대상 Context
     * @return Drawable
     */
    public static
    Drawable getDrawableForTablet(int resourceID, Context contextIn) {

        // DENSITY_XXXHIGH (640) is the tablet density used when none is given.
        return getDrawableForTablet(resourceID, DisplayMetrics.DENSITY_XXXHIGH, contextIn);

    }

    /**
     * 리소스 Drawable 조회 (API 21 (Lollipop) 이상, Tablet 전용) - 태블릿에서 사용할 밀도를 지정할 수 있다
     *
     * @param key 리소스 키
     * @param densityForTabletDpi Tablet 밀도
     * @return Drawable
     */
    public static
    Drawable getDrawableForTablet(String key, int densityForTabletDpi) {

        return getDrawableForTablet(key, densityForTabletDpi, GlobalContext.context());

    }

    /**
     * 리소스 Drawable 조회 (API 21 (Lollipop) 이상, Tablet 전용) - 태블릿에서 사용할 밀도를 지정할 수 있다
     *
     * @param key 리소스 키
     * @param densityForTabletDpi Tablet 밀도
     * @return Drawable
     */
    public static
    Drawable getDrawableForTablet(String key, int densityForTabletDpi,Context contextIn) {

        int id = getId("drawable", key, contextIn);
        return getDrawableForTablet(id, densityForTabletDpi, contextIn);

    }

    /**
     * 리소스 Drawable 조회 (API 21 (Lollipop) 이상, Tablet 전용)
     *
     * @param key 리소스 키
     * @return Drawable
     */
    public static
    Drawable getDrawableForTablet(String key) {

        return getDrawableForTablet(key, GlobalContext.context());

    }

    /**
     * 리소스 Drawable 조회 (API 21 (Lollipop) 이상, Tablet 전용)
     *
     * @param key 리소스 키
     * @param contextIn 대상 Context
     * @return Drawable
     */
    public static
    Drawable getDrawableForTablet(String key, Context contextIn) {

        return getDrawableForTablet(key, DisplayMetrics.DENSITY_XXXHIGH, contextIn);

    }

    /**
     * 리소스 Bitmap 조회
     *
     * @param resourceID 리소스 ID
     * @return Bitmap
     */
    public static
    Bitmap getBitmapFromDrawable(int resourceID) {

        return getBitmapFromDrawable(resourceID, GlobalContext.context());
    }

    /**
     * 리소스 Bitmap 조회
     *
     * @param resourceID 리소스 ID
     * @param contextIn 대상 Context
     * @return Bitmap
     */
    public static
    Bitmap getBitmapFromDrawable(int resourceID, Context contextIn) {
        Bitmap bitmap = null;

        try {
            // Unlike getDrawable, id 0 is not checked first. A missing resource ends as null,
            // either through the catch or through a null decode result.
            bitmap = BitmapFactory.decodeResource(contextIn.getResources(), resourceID);
        } catch (Resources.NotFoundException e) {
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * 리소스 Bitmap 조회
     *
     * @param key 리소스 키
     * @return Bitmap
     */
    public static
    Bitmap getBitmapFromDrawable(String key) {

        return getBitmapFromDrawable(key, GlobalContext.context());
    }

    /**
     * 리소스 Bitmap 조회
     *
     * @param key 리소스 키
     * @param contextIn 대상 Context
     * @return Bitmap
     */
    public static
    Bitmap getBitmapFromDrawable(String key, Context contextIn) {

        int id = getId("drawable", key, contextIn);
        return getBitmapFromDrawable(id, contextIn);
    }

    /**
     * AnimationDrawable 반환
     *
     * @param key 리소스 키
     * @param count 애니메이션 카운트
     * @param durationPerFrame 프레임당 변경 시간
     * @return AnimationDrawable
     */
    public static
    AnimationDrawable getAnimationDrawable(String key, int count, int durationPerFrame) {
        AnimationDrawable animationDrawable = new AnimationDrawable();

        for(int i=0;i<count;i++) {
            // key is a format pattern with one integer placeholder, starting at 0. For example,
            // "frame_%d" with count 3 loads frame_0, frame_1 and frame_2.
            animationDrawable.addFrame(getDrawable(String.format(key, i)), durationPerFrame);
        }

        return animationDrawable;
    }

    /**
     * MaskedDrawable AnimationDrawable 반환
     *
     * @param key 리소스 키
     * @param count 애니메이션 카운트
     * @param durationPerFrame 프레임당 변경 시간
     * @param maskedDrawable 마스크 Drawable
     * @return AnimationDrawable
     */
    public static
    AnimationDrawable getAnimationDrawable(String key, int count, int durationPerFrame, BitmapDrawable maskedDrawable) {
        AnimationDrawable animationDrawable = new AnimationDrawable();

        for(int i=0;i<count;i++) {
            // Every frame is masked with the same mask bitmap, and each frame gets its own result
            // bitmap.
            animationDrawable.addFrame(getMaskedDrawable(String.format(key, i), maskedDrawable.getBitmap()), durationPerFrame);
        }

        return animationDrawable;
    }

    /**
     * AnimationDrawable 반환
     *
     * @param key 리소스 키 Array
     * @param durationPerFrame 프레임당 변경 시간
     * @return AnimationDrawable
     */
    public static
    AnimationDrawable getAnimationDrawable(String[] key, int durationPerFrame) {
        AnimationDrawable animationDrawable = new AnimationDrawable();

        for(int i=0;i<key.length;i++) {
            animationDrawable.addFrame(getDrawable(key[i]), durationPerFrame);
        }

        return animationDrawable;
    }

    /**
     * MaskedDrawable 반환
     *
     * @param iconRId 아이콘 리소스 ID
     * @param maskOverlayBt 마스크 Overlay Bitmap
     * @return MaskedDrawable
     */
    public static
    BitmapDrawable getMaskedDrawable(int iconRId, Bitmap maskOverlayBt) {

        return getMaskedDrawable(iconRId, maskOverlayBt, GlobalContext.context());

    }

    /**
     * MaskedDrawable 반환
     *
     * @param iconRId 아이콘 리소스 ID
     * @param maskOverlayBt 마스크 Overlay Bitmap
     * @return MaskedDrawable
     */
    public static
    BitmapDrawable getMaskedDrawable(int iconRId, Bitmap maskOverlayBt, Context context) {
        /** Bitmap Icon 생성 */
        Bitmap iconBt = GlobalResource.getBitmapFromDrawable(iconRId, context);

        /** Icon 크기 */
        Size iconSize = new Size(iconBt.getWidth(), iconBt.getHeight());

        // The whole mask is scaled to the icon's size, so the mask need not match the icon's
        // dimensions. iconBt must be non-null here, so iconRId has to decode to a bitmap.
        Rect maskOverlaySrcRect = new Rect(0, 0, maskOverlayBt.getWidth(), maskOverlayBt.getHeight());
        RectF maskOverlayDstRect = new RectF(0, 0, iconSize.getWidth(), iconSize.getHeight());

        // ARGB_8888 keeps an alpha channel, which the masked edges need.
        Bitmap resultBt = Bitmap.createBitmap(iconSize.getWidth(), iconSize.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas resultBtCanvas = new Canvas(resultBt);

        Paint defaultPaint = new Paint( Paint.ANTI_ALIAS_FLAG );

        // The mask is drawn first, so its alpha decides which pixels of the result can be filled.
        resultBtCanvas.drawBitmap(maskOverlayBt, maskOverlaySrcRect, maskOverlayDstRect, defaultPaint);

        /** Icon Set */
        defaultPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // SRC_IN keeps icon pixels only where the mask is already painted, weighted by the mask's
        // alpha. The icon is drawn unscaled from the top left.
        resultBtCanvas.drawBitmap(iconBt, 0, 0, defaultPaint);

        // Recycle
        resultBtCanvas.setBitmap(null);
        // The icon bitmap is only an intermediate, so it is recycled. maskOverlayBt belongs to the
        // caller and is left untouched. The result bitmap stays alive because the returned
        // drawable draws it.
        iconBt.recycle();

        // The drawable is built with GlobalContext's resources, not the passed context's.
        return new BitmapDrawable(GlobalContext.context().getResources(), resultBt);
    }

    public static
    BitmapDrawable getMaskedDrawable(String key, Bitmap maskOverlayBt) {

        return getMaskedDrawable(key, maskOverlayBt, GlobalContext.context());
    }

    public static
    BitmapDrawable getMaskedDrawable(String key, Bitmap maskOverlayBt, Context context) {

        int id = getId("drawable", key, context);

        return getMaskedDrawable(id, maskOverlayBt, context);
    }


    // ----------------------------------------------------------------------- //
    // / @name Color
    // ----------------------------------------------------------------------- //

    /**
     * 색상값 조회
     * <p> 리소스 ID 가 0 일 경우 기본 black
     *
     * @param resourceID 리소스 ID
     * @param contextIn 대상 Context
     * @return 색상값
     */
    public static
    int getColor(int resourceID, Context contextIn) {
        int colorValue;
        // An id of 0 gives black here. By contrast, getColor(String) gives 0 for a missing key.
        int colorDefault = Color.BLACK;

        if ( resourceID != 0 ) {
            colorValue = contextIn.getResources().getColor(resourceID, null);
        } else {
            colorValue = colorDefault;
        }

        return colorValue;
    }

    /**
     * 색상값 조회
     * <p> 리소스 ID 가 0 일 경우 기본 black
     *
     * @param resourceID 리소스 ID
     * @return 색상값
     */
    public static
    int getColor(int resourceID) {

        return getColor(resourceID, GlobalContext.context());

    }

    /**
     * 색상값 조회
     * <p> 키가 없을 경우 0
     *
     * @param key 색상 키
     * @return 색상값
     */
    public static
    int getColor(String key) {

        return getColor(key, GlobalContext.context());
    }

    /**
     * 색상값 조회
     * <p> 키가 없을 경우 0
     *
     * @param key 색상 키
     * @param contextIn 대상 Context
     * @return 색상값
     */
    public static
    int getColor(String key, Context contextIn) {

        return getColor(key, null, contextIn);

    }

    /**
     * 색상값 조회
     * <p> 키가 없을 경우 0
     *
     * @param key 색상 키
     * @param theme 색상 테마
     * @return 색상값
     */
    public static
    int getColor(String key, Resources.Theme theme) {

        return getColor(key, theme, GlobalContext.context());

    }

    /**
     * 색상값 조회
     * <p> 키가 없을 경우 0
     *
     * @param key 색상 키
     * @param theme 색상 테마
     * @param contextIn 대상 Context
     * @return 색상값
     */
    public static
    int getColor(String key, Resources.Theme theme, Context contextIn) {

        int colorId;
        // 0 is returned when the key has no color resource. Read as a color, it has zero alpha.
        int colorValue = 0;

        colorId = getId("color", key, contextIn);
        if ( colorId != 0 ) {
            colorValue = contextIn.getResources().getColor(colorId, theme);
        }

        return colorValue;
    }

    /**
     * 컬러 Debug Set
     *
     * @param i 컬러 페턴 번호
     * @return Debug 컬러
     */
    public static
    int getDebugColor(int i) {

        // A negative i gives a negative remainder, for example -3 % 10 = -3, which falls to the
        // default color.
        switch (i % 10) {
            case 0:
                return Color.rgb(1.0f, 0.0f, 0.0f);
            case 1:
                return Color.rgb(0.0f, 1.0f, 1.0f);
            case 2:
                return Color.rgb(1.0f, 0.5f, 0.0f);
            case 3:
                return Color.rgb(0.0f, 0.5f, 1.0f);
            case 4:
                return Color.rgb(0.0f, 1.0f, 0.0f);
            case 5:
                return Color.rgb(1.0f, 0.0f, 1.0f);
            case 6:
                return Color.rgb(0.0f, 0.0f, 1.0f);
            case 7:
                return Color.rgb(1.0f, 1.0f, 0.0f);
            case 8:
                return Color.rgb(0.0f, 0.0f, 0.5f);
            case 9:
            default:
                return Color.rgb(1.0f, 1.0f, 0.5f);
        }

    }


    // ----------------------------------------------------------------------- //
    // / @name Dimension
    // ----------------------------------------------------------------------- //

    /**
     * 크기 값 반환
     *
     * @param resourceID 리소스 ID
     * @return 크기 값
     */
    public static
    float getDimension(int resourceID) {

        return getDimension(resourceID, GlobalContext.context());
    }

    /**
     * 크기 값 반환
     *
     * @param resourceID 리소스 ID
     * @param contextIn 대상 Context
     * @return 크기 값
     */
    public static
    float getDimension(int resourceID, Context contextIn) {
        float dimension;

        // Id 0 gives 0 without asking Resources, which would throw NotFoundException for it.
        if ( resourceID != 0 ) {
            dimension = contextIn.getResources().getDimension(resourceID);
        } else {
            dimension = 0;
        }

        return dimension;
    }

    /**
     * 크기 값 반환
     *
     * @param key 리소스 키
     * @return 크기 값
     */
    public static
    float getDimension(String key) {

        return getDimension(key, GlobalContext.context());
    }

    /**
     * 크기 값 반환
     *
     * @param key 리소스 키
     * @param contextIn 대상 Context
     * @return 크기 값
     */
    public static
    float getDimension(String key, Context contextIn) {
        float dimensionValue = 0;

        int id = getId("dimen", key, contextIn);
        dimensionValue = getDimension(id, contextIn);

        return dimensionValue;
    }

    /**
     * 정수형 크기 값 반환
     *
     * @param resourceID 리소스 ID
     * @return 크기 값
     */
    public static
    int getDimensionInt(int resourceID) {

        // The cast truncates toward zero, so 10.8 becomes 10.
        return (int)getDimension(resourceID,GlobalContext.context());
    }

    /**
     * 정수형 크기 값 반환
     *
     * @param resourceID 리소스 ID
     * @param contextIn 대상 Context
     * @return 크기 값
     */
    public static
    int getDimensionInt(int resourceID, Context contextIn) {
        return (int)getDimension(resourceID, contextIn);
    }

    /**
     * 정수형 크기 값 반환
     *
     * @param key 리소스 키
     * @return 크기 값
     */
    public static
    int getDimensionInt(String key) {

        return (int)getDimension(key, GlobalContext.context());
    }

    /**
     * 정수형 크기 값 반환
     *
     * @param key 리소스 키
     * @param contextIn 대상 Context
     * @return 크기 값
     */
    public static
    int getDimensionInt(String key, Context contextIn) {
        return (int)getDimension(key, contextIn);
    }


    // ----------------------------------------------------------------------- //
    // / @name Unit Conversion
    // ----------------------------------------------------------------------- //

    /**
     * Dio 단위 값 반환
     *
     * <p class="note>Float 형식으로 반환된다</p>
     *
     * @param sizeForDio 변환할  사이즈
     * @return 변환 사이즈 Float
     */
    public static
    float getDip(float sizeForDio) {

        return getDip(sizeForDio, GlobalContext.context());

    }

    /**
     * Dio 단위 값 반환
     *
     * <p class="note>Float 형식으로 반환된다</p>
     *
     * @param sizeForDio 변환할 사이즈
     * @param contextIn 대상 Context
     * @return 변환 사이즈 Float
     */
    public static
    float getDip(float sizeForDio, Context contextIn) {

        /** 기본 DPI 조회 */
        int defaultDensityDpi = getDefaultDensityDpi(contextIn);

        /** DPI 에 따른 Dio 계산 */
        float dpi = defaultDensityDpi / 160.0f;
        // This converts pixels to dp using the cached density. At 480 dpi the factor is 480 / 160
        // = 3.0, so 30 px gives 10 dp.
        float sizeForPx = sizeForDio / dpi;

        return sizeForPx;
    }

    /**
     * 리소스 문자열 Dio 단위 값 반환
     *
     * @param  resourceKey 변환할 사이즈
     * @return 변환한 사이즈 Float
     */
    public static
    float getDipFromString(String resourceKey) {
        // The string resource is parsed as is, with no unit conversion. A key without a string
        // resource parses the key text itself. A non-numeric value throws NumberFormatException.
        float sizeForDio = Float.parseFloat(getString(resourceKey));
        return sizeForDio;
    }

    /**
     * Dio 단위 정수형 값 반환
     *
     * @param sizeForDio 변환할 사이즈
     * @return 변환한 사이즈 Integer
     */
    public static
    int getDipInt(float sizeForDio) {

        // The cast truncates toward zero, so 10.8 dp becomes 10.
        int sizeForPx = (int) getDip(sizeForDio, GlobalContext.context());
        return sizeForPx;
    }

    /**
     * Dio 단위 정수형 값 반환
     *
     * @param sizeForDio 변환할 사이즈
     * @param contextIn 대상 Context
     * @return 변환한 사이즈 Integer
     */
    public static
    int getDipInt(float sizeForDio, Context contextIn) {

        int sizeForPx = (int) getDip(sizeForDio, contextIn);
        return sizeForPx;
    }

    /**
     * 리소스 문자열 Dio 단위 값 반환
     *
     * @param  resourceKey 변환할 사이즈
     * @return 변환한 사이즈 Integer
     */
    public static
    int getDipIntFromString(String resourceKey) {
        int sizeForDio = (int) getDipFromString(resourceKey);
        return sizeForDio;
    }

    /**
     * Px 단위 값 반환
     *
     * @param sizeForPx 변환할 사이즈
     * @return 변환한 사이즈 Float
     */
    public static
    float getPx(float sizeForPx) {

        return getPx(sizeForPx, GlobalContext.context());

    }

    /**
     * Px 단위 값 반환
     *
     * @param sizeForPx 변환할 사이즈
     * @param contextIn 대상 Context
     * @return 변환한 사이즈 Float
     */
    public static
    float getPx(float sizeForPx, Context contextIn) {

        int unitType = TypedValue.COMPLEX_UNIT_DIP;
        // The opposite direction, dp to px, uses contextIn's current display metrics rather than
        // the cached density. With a density of 3.0, 10 dp gives 30 px.
        float sizeForPxFloat = TypedValue.applyDimension(unitType, sizeForPx, contextIn.getResources().getDisplayMetrics());
        return sizeForPxFloat;
    }

    /**
     * 리소스 문자열 Px 단위 값 반환
     *
     * @param resourceKey 리소스 문자열
     * @return 변환한 사이즈 Float
     */
    public static
    float getPxFromDipString(String resourceKey) {
        // The resource string is taken as a dp value and converted to px.
        return getPx(getDipFromString(resourceKey), GlobalContext.context());
    }

    /**
     * 리소스 문자열 Px 단위 값 반환
     *
     * @param resourceKey 리소스 문자열
     * @param contextIn 대상 Context
     * @return 변환한 사이즈 Float
     */
    public static
    float getPxFromDipString(String resourceKey, Context contextIn) {
        return getPx(getDipFromString(resourceKey), contextIn);
    }

    /**
     * Px 단위 정수 값 반환
     *
     * @param sizeForPx 변환할 사이즈
     * @return 변환한 크기 Integer
     */
    public static
    int getPxInt(float sizeForPx) {

        return (int)getPx(sizeForPx, GlobalContext.context());

    }

    /**
     * Px 단위 정수 값 반환
     *
     * @param sizeForPx 변환할 사이즈
     * @param contextIn 대상 Context
     * @return 변환한 크기 Integer
     */
    public static
    int getPxInt(float sizeForPx, Context contextIn) {

        return (int)getPx(sizeForPx, contextIn);

    }

    /**
     * 리소스 문자열 Px 단위 정수 값 반환
     *
     * @param resourceKey 리소스 문자열
     * @return 변환한 크기 Integer
     */
    public static
    int getPxIntFromDipString(String resourceKey) {
        return (int) getPxFromDipString(resourceKey, GlobalContext.context());
    }

    /**
     * 리소스 문자열 Px 단위 정수 값 반환
     *
     * @param resourceKey 리소스 문자열
     * @param contextIn 대상 Context
     * @return 변환한 크기 Integer
     */
    public static
    int getPxIntFromDipString(String resourceKey, Context contextIn) {
        return (int) getPxFromDipString(resourceKey, contextIn);
    }

    /**
     * 디바이스 기본 DPI 반환
     *
     * @param contextIn 대상 Context
     * @return 디바이스 기본 DPI Integer
     */
    public static
    int getDefaultDensityDpi(Context contextIn) {
        // The density is read once and then reused for every later call, whatever context is
        // passed. NO_DENSITY (-1) marks "not read yet". register() overwrites it with the
        // application's density.
        if ( defaultDensityDpi == NO_DENSITY ) {
            defaultDensityDpi = contextIn.getResources().getDisplayMetrics().densityDpi;
        }
        return defaultDensityDpi;
    }


    // ----------------------------------------------------------------------- //
    // / @name Register
    // ----------------------------------------------------------------------- //

    /**
     * 리소스 등록
     */
    protected static
    void register() {

        // register() must run before any id lookup, because the id cache is created here. It also
        // clears the id cache and replaces any language key map with an empty one, so
        // registerLanguageKeyMap has to be called after it.
        defaultDensityDpi = GlobalContext.context().getApplication().getResources().getDisplayMetrics().densityDpi;
        staticResourceIdStore = new HashMap<String, Integer>();
        staticLanguageKeyMap = new LinkedHashMap<String, String>();

    }

    /**
     * 리소스 keyMap 등록
     *
     * @param keyMap 리소스 keyMap
     */
    public static
    void registerLanguageKeyMap(Map<String, String> keyMap) {
        // This replaces the whole map rather than merging. Because it is a copy, later changes to
        // keyMap do not reach lookups. Ids cached before this call stay cached.
        staticLanguageKeyMap = new LinkedHashMap<String, String>(keyMap);
    }

}
