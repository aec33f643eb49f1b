/*
 * Groups two enums. ActionType names editor actions: load sources, the effect and adjustment menus
 * with their individual tools, decorations, save and history. ActionTaskId separates main and sub
 * tasks. Three methods on ActionType map an action to analytics strings: an event key, a parameter
 * key and a parameter value. Only the effect tools, the adjustment tools and the decoration
 * actions give non-null results. The load, save, top-level FX and adjust, and history constants
 * give null from all three.
 */
package com.privodex.Moldiv.others;

public class MoldivType {

    /**
     * A new constant returns null from every analytics method until it is added to their branches.
     */
    public enum ActionType {

        // Setting 에서 로드
        ACTION_LOAD_SETTING,

        // Camera 에서 로드
        ACTION_LOAD_CAMERA,

        // Bottom 에서 로드
        ACTION_LOAD_PICTURE,

        // 이미지 로드
        ACTION_LOAD,

        // FX
        ACTION_FX,

        // 조정
        ACTION_ADJUST_BASIC,
        // Deco
        ACTION_ADJUST_DECO,

        // 저장
        ACTION_SAVE,

        // Filter
        ACTION_FX_FILTER,
        // Texture
        ACTION_FX_TEXTURE,
        // LightLeak
        ACTION_FX_LIGHT_LEAK,

        // Crop
        ACTION_ADJUST_CROP,
        // Rotate
        ACTION_ADJUST_ROTATE,
        // Auto
        ACTION_ADJUST_AUTO,
        // Exposure
        ACTION_ADJUST_EXPOSURE,
        // Color
        ACTION_ADJUST_COLOR,
        // Vibrance
        ACTION_ADJUST_VIBRANCE,
        // White Balance
        ACTION_ADJUST_WHITE_BALANCE,
        // Fade
        ACTION_ADJUST_FADE,
        // Highlight
        ACTION_ADJUST_HIGHLIGHT,
        // Sharpen
        ACTION_ADJUST_SHARPEN,
        // Blend
        ACTION_ADJUST_BLEND,
        // Square
        ACTION_ADJUST_SQUARE,

        // 텍스트 데코레이션
        ACTION_DECO_TEXT,
        // 스티커 데코레이션
        ACTION_DECO_STICKER,
        // 쉐입 데코레이션
        ACTION_DECO_SHAPE,

        // 히스토리 관측
        ACTION_TASK_HISTORY;

        // For Flurry
        // 로그 이벤트 키
        public String asFlurryEventString() {

            // Groups the 3 FX tools under "FilterMenu", the 12 ADJUST tools under "AdjustmentMenu"
            // and the 3 DECO tools under "Decoration".
            if (
                    this == ActionType.ACTION_FX_FILTER||
                    this == ActionType.ACTION_FX_TEXTURE ||
                    this == ActionType.ACTION_FX_LIGHT_LEAK
                    ) {

                return "FilterMenu";

            } else if (
                    this == ActionType.ACTION_ADJUST_CROP ||
                    this == ActionType.ACTION_ADJUST_ROTATE ||
                    this == ActionType.ACTION_ADJUST_AUTO ||
                    this == ActionType.ACTION_ADJUST_EXPOSURE ||
                    this == ActionType.ACTION_ADJUST_COLOR ||
                    this == ActionType.ACTION_ADJUST_VIBRANCE ||
                    this == ActionType.ACTION_ADJUST_WHITE_BALANCE ||
                    this == ActionType.ACTION_ADJUST_FADE ||
                    this == ActionType.ACTION_ADJUST_HIGHLIGHT ||
                    this == ActionType.ACTION_ADJUST_SHARPEN ||
                    this == ActionType.ACTION_ADJUST_BLEND ||
                    this == ActionType.ACTION_ADJUST_SQUARE
                    ) {

                return "AdjustmentMenu";

            } else if (
                    this == ActionType.ACTION_DECO_TEXT ||
                    this == ActionType.ACTION_DECO_STICKER ||
                    this == ActionType.ACTION_DECO_SHAPE
                    ) {

                return "Decoration";
            }

            // The other 9 constants reach this point, so callers must handle a null key.
            return null;
        }

        // 로그 파라메터 키
        public String asFlurryParamString() {

            // Same grouping as the event key, except that decorations give "DecorationMenu" here
            // instead of "Decoration".
            if (
                    this == ActionType.ACTION_FX_FILTER||
                    this == ActionType.ACTION_FX_TEXTURE ||
                    this == ActionType.ACTION_FX_LIGHT_LEAK
                    ) {

                return "FilterMenu";

            } else if (
                    this == ActionType.ACTION_ADJUST_CROP ||
                    this == ActionType.ACTION_ADJUST_ROTATE ||
                    this == ActionType.ACTION_ADJUST_AUTO ||
                    this == ActionType.ACTION_ADJUST_EXPOSURE ||
                    this == ActionType.ACTION_ADJUST_COLOR ||
                    this == ActionType.ACTION_ADJUST_VIBRANCE ||
                    this == ActionType.ACTION_ADJUST_WHITE_BALANCE ||
                    this == ActionType.ACTION_ADJUST_FADE ||
                    this == ActionType.ACTION_ADJUST_HIGHLIGHT ||
                    this == ActionType.ACTION_ADJUST_SHARPEN ||
                    this == ActionType.ACTION_ADJUST_BLEND ||
                    this == ActionType.ACTION_ADJUST_SQUARE
                    ) {

                return "AdjustmentMenu";

            } else if (
                    this == ActionType.ACTION_DECO_TEXT ||
                    this == ActionType.ACTION_DECO_STICKER ||
                    this == ActionType.ACTION_DECO_SHAPE
                    ) {

                return "DecorationMenu";
            }

            return null;
        }

        // 로그 파라메터 밸류
        public String asFlurryValueString() {

            // Each tool gets its own value. Several differ from their constant names: AUTO gives
            // "Clarity", WHITE_BALANCE "WB", HIGHLIGHT "HighlightShadow" and BLEND
            // "DoubleExposure".
            if (this == ActionType.ACTION_FX_FILTER) {

                return "Filter";

            } else if (this == ActionType.ACTION_FX_TEXTURE) {

                return "Texture";

            } else if (this == ActionType.ACTION_FX_LIGHT_LEAK) {

                return "LightLeak";

            } else if (this == ActionType.ACTION_ADJUST_CROP) {

                return "Crop";

            } else if (this == ActionType.ACTION_ADJUST_ROTATE) {

                return "Rotate";

            } else if (this == ActionType.ACTION_ADJUST_AUTO) {

                return "Clarity";

            } else if (this == ActionType.ACTION_ADJUST_EXPOSURE) {

                return "Exposure";

            } else if (this == ActionType.ACTION_ADJUST_COLOR) {

                return "Color";

            } else if (this == ActionType.ACTION_ADJUST_VIBRANCE) {

                return "Vibrance";
            } else if (this == ActionType.ACTION_ADJUST_WHITE_BALANCE) {

                return "WB";
            } else if (this == ActionType.ACTION_ADJUST_FADE) {

                return "Fade";
            } else if (this == ActionType.ACTION_ADJUST_HIGHLIGHT) {

                return "HighlightShadow";
            } else if (this == ActionType.ACTION_ADJUST_SHARPEN) {

                return "Sharpen";
            } else if (this == ActionType.ACTION_ADJUST_BLEND) {

                return "DoubleExposure";
            } else if (this == ActionType.ACTION_ADJUST_SQUARE) {

                return "Square";
            } else if (this == ActionType.ACTION_DECO_TEXT) {

                return "Text";
            } else if (this == ActionType.ACTION_DECO_STICKER) {

                return "Sticker";
            } else if (this == ActionType.ACTION_DECO_SHAPE) {

                return "Shape";
            }

            // Null for the same 9 constants that have no event key.
            return null;
        }
    }

    public enum ActionTaskId {

        TASK_MAIN, TASK_SUB
    }

}
