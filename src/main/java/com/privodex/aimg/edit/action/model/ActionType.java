/*
 * Enumerates the editor's menu actions, grouped as loading, global menus, functions, local
 * adjustments, beauty and shop. asString maps each constant to a localized label, asStringTitle to
 * a menu title, and asInt to a fixed numeric code. A new constant needs a case in all three
 * switches, or it falls back to an empty string and -1.
 */
package com.privodex.aimg.edit.action.model;

import com.privodex.GlobalResource;

public enum ActionType {
    /**
     * NONE has no case in any switch, so both label methods return "" and asInt returns -1.
     */
    NONE,

    // 로드
    LOAD,
    CAMERA,
    APPS,
    SETTING,

    // 목록
    // 글로벌 매뉴
    FILTER,
    TEXTURE,
    LIGHT_LEAK,
    TEXT,
    STICKER,
    DOUBLE_EXPOSURE,

    // 기능
    SQUARE,
    CROP,
    ROTATE,

    // 로컬 매뉴
    ADJUSTMENT,
    CLARITY,
    EXPOSURE,
    COLOR,
    WHITE_BALANCE,
    FADE,
    SHARPEN,
    BLUR,
    HIGHLIGHTS_TONE,
    SHADOWS_TONE,
    HIGHLIGHTS_SHADOWS,
    VIBRANCE,
    MOSAIC,
    FILM,
    HSL,
    COLOR_SHIFT,

    // 뷰티
    BEAUTY,
    BEAUTY_FILTER,
    BEAUTY_SMOOTH,
    BEAUTY_SLIM_FACE,
    BEAUTY_ENLARGE_EYE,

    SHOP;

    /**
     * Looks up the label by resource key through GlobalResource. Most editing tools use an edit_
     * key and the beauty tools a beautify_ key.
     */
    public String asString() {
        switch(this) {
            case LOAD:
                return GlobalResource.getString("load");
            case CAMERA:
                return GlobalResource.getString("camera");
            case APPS:
                return GlobalResource.getString("apps");
            case SETTING:
                return GlobalResource.getString("setting");

            case FILTER:
                return GlobalResource.getString("edit_filters");
            case TEXTURE:
                return GlobalResource.getString("edit_textures");
            case LIGHT_LEAK:
                return GlobalResource.getString("lightleak");
            case TEXT:
                return GlobalResource.getString("edit_text");
            case STICKER:
                return GlobalResource.getString("edit_stickers");
            case DOUBLE_EXPOSURE:
                return GlobalResource.getString("edit_double_exposure");
            case SQUARE:
                return GlobalResource.getString("edit_square");
            case CROP:
                return GlobalResource.getString("edit_crop");
            case ROTATE:
                return GlobalResource.getString("edit_rotate");

            case ADJUSTMENT:
                return GlobalResource.getString("adjustment");
            case CLARITY:
                return GlobalResource.getString("edit_clarity");
            case EXPOSURE:
                return GlobalResource.getString("edit_exposure");
            case COLOR:
                return GlobalResource.getString("edit_color");
            case WHITE_BALANCE:
                return GlobalResource.getString("edit_white_balance");
            case FADE:
                return GlobalResource.getString("edit_fade");
            case SHARPEN:
                return GlobalResource.getString("edit_sharpen");
            case BLUR:
                return GlobalResource.getString("edit_blur");
            case HIGHLIGHTS_TONE:
                return GlobalResource.getString("edit_highlights_tone");
            case SHADOWS_TONE:
                return GlobalResource.getString("edit_shadows_tone");
            case HIGHLIGHTS_SHADOWS:
                return GlobalResource.getString("edit_highlights_shadows");
            case VIBRANCE:
                return GlobalResource.getString("edit_vibrance");
            case MOSAIC:
                return GlobalResource.getString("edit_mosaic");
            case FILM:
                return GlobalResource.getString("edit_film");
            case HSL:
                return GlobalResource.getString("edit_hsl");
            case COLOR_SHIFT:
                return GlobalResource.getString("edit_color_shift");

            case BEAUTY:
                return GlobalResource.getString("beautify");
            case BEAUTY_FILTER:
                return GlobalResource.getString("beautify_beauty_filters");
            case BEAUTY_SMOOTH:
                return GlobalResource.getString("beautify_smooth_skin");
            case BEAUTY_SLIM_FACE:
                return GlobalResource.getString("beautify_slim_face");
            case BEAUTY_ENLARGE_EYE:
                return GlobalResource.getString("beautify_enlarge_eyes");

            case SHOP:
                return GlobalResource.getString("edit_shop");

            // Reached only by NONE, and by any constant added later without a case here.
            default:
                return "";
        }
    }

    /**
     * Codes are written out per constant rather than taken from ordinal(), so reordering or
     * inserting constants leaves existing codes unchanged. The ranges are 0 to 3 for loading, 100
     * to 124 for global menus, functions and local adjustments, 200 to 204 for beauty and 300 for
     * shop.
     */
    public int asInt() {
        switch(this) {

            // LOAD has ordinal 1 but code 0, since NONE comes first and has no code.
            case LOAD: return 0;
            case CAMERA: return 1;
            case APPS: return 2;
            case SETTING: return 3;

            case FILTER: return 100;
            case TEXTURE: return 101;
            case LIGHT_LEAK: return 102;
            case TEXT: return 103;
            case STICKER: return 104;
            case DOUBLE_EXPOSURE: return 105;
            // Functions continue the global menu run without a gap: DOUBLE_EXPOSURE is 105, SQUARE
            // 106 and ROTATE 108.
            case SQUARE: return 106;
            case CROP: return 107;
            case ROTATE: return 108;

            // Local adjustments start at 109, right after ROTATE, rather than at a new hundred.
            case ADJUSTMENT: return 109;
            case CLARITY: return 110;
            case EXPOSURE: return 111;
            case COLOR: return 112;
            case WHITE_BALANCE: return 113;
            case FADE: return 114;
            case SHARPEN: return 115;
            case BLUR: return 116;
            case HIGHLIGHTS_TONE: return 117;
            case SHADOWS_TONE: return 118;
            case HIGHLIGHTS_SHADOWS: return 119;
            case VIBRANCE: return 120;
            case MOSAIC: return 121;
            case FILM: return 122;
            case HSL: return 123;
            case COLOR_SHIFT: return 124;

            // The beauty group starts a new hundred. For example, BEAUTY_ENLARGE_EYE has code 204
            // while its ordinal is 34.
            case BEAUTY: return 200;
            case BEAUTY_FILTER: return 201;
            case BEAUTY_SMOOTH: return 202;
            case BEAUTY_SLIM_FACE: return 203;
            case BEAUTY_ENLARGE_EYE: return 204;

            // SHOP stands alone at 300.
            case SHOP: return 300;
        }

        // Java requires a return after an enum switch with no default. Only NONE reaches it.
        return -1;
    }

    /**
     * Same shape as asString, but most editing entries read edit_menu_ keys instead of edit_ keys.
     * For example, CROP gives edit_menu_crop here and edit_crop in asString.
     */
    public String asStringTitle() {
        switch(this) {
            // The loading entries use the same keys as in asString, so their title and label
            // match.
            case LOAD:
                return GlobalResource.getString("load");
            case CAMERA:
                return GlobalResource.getString("camera");
            case APPS:
                return GlobalResource.getString("apps");
            case SETTING:
                return GlobalResource.getString("setting");

            case FILTER:
                return GlobalResource.getString("edit_menu_filters");
            case TEXTURE:
                return GlobalResource.getString("edit_menu_textures");
            case LIGHT_LEAK:
                // LIGHT_LEAK and ADJUSTMENT keep their asString keys rather than an edit_menu_
                // variant.
                return GlobalResource.getString("lightleak");
            case TEXT:
                return GlobalResource.getString("edit_menu_text");
            case STICKER:
                return GlobalResource.getString("edit_menu_stickers");
            case DOUBLE_EXPOSURE:
                return GlobalResource.getString("edit_menu_double_exposure");
            case SQUARE:
                return GlobalResource.getString("edit_menu_square");
            case CROP:
                return GlobalResource.getString("edit_menu_crop");
            case ROTATE:
                return GlobalResource.getString("edit_menu_rotate");

            case ADJUSTMENT:
                return GlobalResource.getString("adjustment");
            case CLARITY:
                return GlobalResource.getString("edit_menu_clarity");
            case EXPOSURE:
                return GlobalResource.getString("edit_menu_exposure");
            case COLOR:
                return GlobalResource.getString("edit_menu_color");
            case WHITE_BALANCE:
                return GlobalResource.getString("edit_menu_white_balance");
            case FADE:
                return GlobalResource.getString("edit_menu_fade");
            case SHARPEN:
                return GlobalResource.getString("edit_menu_sharpen");
            case BLUR:
                return GlobalResource.getString("edit_menu_blur");
            case HIGHLIGHTS_TONE:
                return GlobalResource.getString("edit_menu_highlights_tone");
            case SHADOWS_TONE:
                return GlobalResource.getString("edit_menu_shadows_tone");
            case HIGHLIGHTS_SHADOWS:
                return GlobalResource.getString("edit_menu_highlights_shadows");
            case VIBRANCE:
                return GlobalResource.getString("edit_menu_vibrance");
            case MOSAIC:
                return GlobalResource.getString("edit_menu_mosaic");
            // FILM, HSL and COLOR_SHIFT reuse their asString keys, so title and label are the same
            // string.
            case FILM:
                return GlobalResource.getString("edit_film");
            case HSL:
                return GlobalResource.getString("edit_hsl");
            case COLOR_SHIFT:
                return GlobalResource.getString("edit_color_shift");

            // BEAUTY switches to edit_menu_beautify, but the four beauty tools below and SHOP
            // reuse their asString keys.
            case BEAUTY:
                return GlobalResource.getString("edit_menu_beautify");
            case BEAUTY_FILTER:
                return GlobalResource.getString("beautify_beauty_filters");
            case BEAUTY_SMOOTH:
                return GlobalResource.getString("beautify_smooth_skin");
            case BEAUTY_SLIM_FACE:
                return GlobalResource.getString("beautify_slim_face");
            case BEAUTY_ENLARGE_EYE:
                return GlobalResource.getString("beautify_enlarge_eyes");

            case SHOP:
                return GlobalResource.getString("edit_shop");

            // NONE is the only constant without a case and gets an empty title.
            default:
                return "";
        }
    }
}
