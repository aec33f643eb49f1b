/*
 * Supplies the settings screen's pixel sizes and builds its menu rows. Each sizing getter checks
 * the screen type from GlobalFeature and passes either a base number or that number times
 * TABLET_SCALE to GlobalResource's converters. createMenuLayout pulls its icon spacing and badge
 * size from those getters and assembles a RelativeLayout with an icon, a single-line auto-resizing
 * title, an optional badge image and an optional bottom divider from createLineView. All state is
 * static and read again on every call, so results follow the current screen type and nothing is
 * cached.
 */
package com.privodex.Moldiv.main.setting;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.GlobalControl;
import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ui.text.TextAutoResizeLayout;
import com.pelratec.GlobalStateList;

/**
 * Holds only static helpers; there is no instance state, so any method can be called in any order
 * from any caller.
 */
public class SettingDefaults {

    // <editor-fold desc="Tag">

    private static final String TAG = SettingDefaults.class.getSimpleName();

    // </editor-fold>

    private static final float TABLET_SCALE = (450f / 400f);

    /**
     * Builds a divider 1 px tall that stretches to its parent's width, colored #f0f0f0.
     */
    public static View createLineView(Context context) {
        // RelativeLayout.LayoutParams is used, not the plain ViewGroup kind, because
        // createMenuLayout casts these params back and adds ALIGN_PARENT_BOTTOM to them.
        RelativeLayout.LayoutParams newLineLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 1);

        View newLineView = new View(context);
        newLineView.setBackgroundColor(Color.parseColor("#f0f0f0"));
        newLineView.setLayoutParams(newLineLayoutParams);

        return newLineView;
    }

    public static RelativeLayout createMenuLayout(Context context,
                                                  String iconImageBaseName, String titleText,
                                                  int titleFontSize,
                                                  AGSize menuLayoutSize, AGSize iconLayoutSize,
                                                  AGSize titleLayoutSize,
                                                  boolean hasLine) {
        // Delegates with a null badge name, so rows built through this overload never get the
        // badge image.
        return SettingDefaults.createMenuLayout(context,
                iconImageBaseName, titleText, null, titleFontSize,
                menuLayoutSize, iconLayoutSize, titleLayoutSize,
                hasLine);
    }

    /**
     * Sizes come in from the caller as pixel AGSize values and titleFontSize as pixels; only the
     * icon spacing and badge size are computed here. The icon must be added with an id before the
     * title, because the title is placed RIGHT_OF that id.
     */
    public static RelativeLayout createMenuLayout(Context context,
                                                  String iconImageBaseName, String titleText,
                                                  String newCategoryBaseName,
                                                  int titleFontSize,
                                                  AGSize menuLayoutSize, AGSize iconLayoutSize,
                                                  AGSize titleLayoutSize,
                                                  boolean hasLine) {

        // Read once and reused: the right spacing sets the icon's right margin and also the
        // badge's left margin further down.
        int menuIconSpacingLeft = SettingDefaults.getMenuIconSpacingLeft();
        int menuIconSpacingRight = SettingDefaults.getMenuIconSpacingRight();

        RelativeLayout.LayoutParams menuLayoutParams = new RelativeLayout.LayoutParams(
                menuLayoutSize.width, menuLayoutSize.height);

        RelativeLayout menuLayout = new RelativeLayout(context);
        menuLayout.setLayoutParams(menuLayoutParams);
        // The row background comes from a color state list built from white and a light gray, so
        // the row's color can change with its view state.
        menuLayout.setBackground(GlobalStateList.getColorStateList(0, 0Xffffffff,
                0xFFe5e5e5, 0xFFe5e5e5));

        // <editor-fold desc="Icon Layout">

        RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(
                iconLayoutSize.width, iconLayoutSize.height);

        // On a phone this is 12 on the left and 10 on the right, both passed through getPxInt; a
        // tablet gives 13.5 and 11.25 before conversion.
        iconLayoutParams.setMargins(menuIconSpacingLeft, 0, menuIconSpacingRight, 0);
        iconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        ImageView iconImageView = new ImageView(context);
        // A generated id is needed because the title's RIGHT_OF rule refers to it; without an id
        // that rule would have nothing to anchor to.
        iconImageView.setId(GlobalControl.generateViewId());
        iconImageView.setImageDrawable(GlobalResource.getDrawable(iconImageBaseName));
        iconImageView.setLayoutParams(iconLayoutParams);

        // </editor-fold>

        // <editor-fold desc="Title Layout">

        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(
                titleLayoutSize.width, titleLayoutSize.height);
        titleLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // Places the title directly after the icon's right margin, vertically centered like the
        // icon.
        titleLayoutParams.addRule(RelativeLayout.RIGHT_OF, iconImageView.getId());

        TextAutoResizeLayout titleTextView = new TextAutoResizeLayout(context);
        // The text is held to one line, and TextAutoResizeLayout is left to fit it into
        // titleLayoutSize.
        titleTextView.textView.setSingleLine(true);
        titleTextView.textView.setTextColor(GlobalResource.getColor("setting_text_button"));
        // COMPLEX_UNIT_PX means titleFontSize is taken as raw pixels, so callers should pass an
        // already converted value such as getMenuFontSize().
        titleTextView.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleFontSize);
        titleTextView.textView.setText(titleText);
        titleTextView.setHorizontalAlignment(TextAutoResizeLayout.HorizontalAlignment.LEFT);
        titleTextView.setVerticalAlignment(TextAutoResizeLayout.VerticalAlignment.MIDDLE);
        titleTextView.setLayoutParams(titleLayoutParams);
        titleTextView.setId(GlobalControl.generateViewId());

        // </editor-fold>

        menuLayout.addView(iconImageView);
        // Icon first, then title; the badge below is nested inside the title view, not added to
        // this row.
        menuLayout.addView(titleTextView);

        // <editor-fold desc="NEW">

        if (newCategoryBaseName != null) {
            // The badge is a fixed 32 by 15 pair run through getPxInt, with no tablet scaling,
            // unlike the spacings around it.
            AGSize newBallonSize = SettingDefaults.getNewBadgeSize();
            ViewGroup.MarginLayoutParams newBallonLayoutParams =
                    new ViewGroup.MarginLayoutParams(newBallonSize.width, newBallonSize.height);
            // The badge sits inside the title layout, so this margin is measured from the title
            // layout's own edge, not from the icon.
            newBallonLayoutParams.leftMargin = menuIconSpacingRight;
            // Drops the badge 1 unit (converted through getPxInt) below the title layout's top
            // edge.
            newBallonLayoutParams.topMargin = GlobalResource.getPxInt(1);

            ImageView newBallonImageView = new ImageView(context);
            newBallonImageView.setImageDrawable(GlobalResource.getDrawable(newCategoryBaseName));
            newBallonImageView.setLayoutParams(newBallonLayoutParams);
            newBallonImageView.setPivotY(0.5f);

            // Added to the title layout, so the badge moves with the title and is laid out by
            // TextAutoResizeLayout.
            titleTextView.addView(newBallonImageView);
        }

        // </editor-fold>


        // <editor-fold desc="Line">

        if (hasLine) {
            // The divider comes from createLineView, which already attached
            // RelativeLayout.LayoutParams, so the cast below holds.
            View line = SettingDefaults.createLineView(context);
            RelativeLayout.LayoutParams lineLayoutParams =
                    (RelativeLayout.LayoutParams) line.getLayoutParams();
            // Changing the shared params object before addView pins the 1 px line to the row's
            // bottom edge; without the rule it would sit at the top.
            lineLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            menuLayout.addView(line);
        }

        // </editor-fold>

        return menuLayout;
    }

    // <editor-fold desc="UI">

    public static int getLayoutWidth() {
        // Tablets get a fixed 450-unit panel through getPxInt; every other screen type uses the
        // full screen width reported by GlobalFeature.
        if (GlobalFeature.getScreenType().isTablet()) {
            return GlobalResource.getPxInt(450f);
        }

        return GlobalFeature.getScreenSize().width;
    }

    public static int getLayoutHeight() {
        // Tablets get a fixed 720-unit height; other screens use the full screen height.
        if (GlobalFeature.getScreenType().isTablet()) {
            return GlobalResource.getPxInt(720f);
        }

        return GlobalFeature.getScreenSize().height;
    }

    public static AGSize getLayoutSize() {
        // Combines the two getters above, so it follows the same tablet test for each side.
        return new AGSize(SettingDefaults.getLayoutWidth(), SettingDefaults.getLayoutHeight());
    }

    public static int getContentLayoutHeight() {
        // The tablet content height equals the tablet layout height of 720; other screens use
        // GlobalFeature's content height, not the screen height.
        if (GlobalFeature.getScreenType().isTablet()) {
            return GlobalResource.getPxInt(720f);
        }

        return GlobalFeature.getContentSize().height;
    }

    public static int getContentLayoutWidth() {
        // Takes one margin off each side, e.g. a 1080 px phone with a 30 px margin gives 1080 - 60
        // = 1020.
        return SettingDefaults.getLayoutWidth() - 2 * SettingDefaults.getMenuLayoutMargin();
    }

    public static AGSize getContentLayoutSize() {
        // Uses the full layout width together with the content height.
        return new AGSize(SettingDefaults.getLayoutWidth(), SettingDefaults.getContentLayoutHeight());
    }

    public static int getMenuLayoutMargin() {
        // These getters test isPhone rather than isTablet, so any screen type that is not a phone
        // takes the scaled value: 10 on phones, 11.25 otherwise, before getPxInt.
        if (GlobalFeature.getScreenType().isPhone()) {
            return GlobalResource.getPxInt(10);
        }

        return GlobalResource.getPxInt(10 * TABLET_SCALE);
    }

    // </editor-fold>

    // <editor-fold desc="Menu Layout">

    public static float getMenuHeight() {
        if (GlobalFeature.getScreenType().isPhone()) {
            // Returned as float, but the value comes from getPxInt, so it is whole: 44 on phones,
            // 49.5 otherwise before conversion.
            return GlobalResource.getPxInt(44);
        }

        return GlobalResource.getPxInt(44 * TABLET_SCALE);
    }

    public static AGSize getNewBadgeSize() {
        return new AGSize(GlobalResource.getPxInt(32), GlobalResource.getPxInt(15));
    }

    public static int getMenuIconSpacingLeft() {
        if (GlobalFeature.getScreenType().isPhone()) {
            return GlobalResource.getPxInt(12);
        }

        // Non-phone screens pass 12 * 1.125 = 13.5 to getPxInt.
        return GlobalResource.getPxInt(12 * TABLET_SCALE);
    }

    public static int getMenuIconSpacingRight() {
        if (GlobalFeature.getScreenType().isPhone()) {
            return GlobalResource.getPxInt(10);
        }

        return GlobalResource.getPxInt(10 * TABLET_SCALE);
    }

    public static int getSubViewSpacingRight() {
        if (GlobalFeature.getScreenType().isPhone()) {
            // The same numbers as getMenuIconSpacingLeft: 12 on phones, 13.5 scaled.
            return GlobalResource.getPxInt(12);
        }

        return GlobalResource.getPxInt(12 * TABLET_SCALE);

    }

    public static int getMenuFontSize() {
        if (GlobalFeature.getScreenType().isPhone()) {
            return GlobalResource.getPxInt(13);
        }

        // Pixel font size for menu titles, suitable for the COMPLEX_UNIT_PX call in
        // createMenuLayout; non-phone screens pass 14.625 to getPxInt.
        return GlobalResource.getPxInt(13 * TABLET_SCALE);
    }

    // </editor-fold>

    // <editor-fold desc="Title">

    public static float getTitleCancelLength() {
        if (GlobalFeature.getScreenType().isPhone()) {
            // From here on most getters call getPx instead of getPxInt and return its result
            // directly, so fractional tablet products such as 37 * 1.125 = 41.625 are passed
            // through as they are.
            return GlobalResource.getPx(37);
        }

        return GlobalResource.getPx(37 * TABLET_SCALE);
    }

    public static float getTitleMenuHeight() {
        if (GlobalFeature.getScreenType().isPhone()) {
            return GlobalResource.getPx(36);
        }

        return GlobalResource.getPx(36 * TABLET_SCALE);
    }

    public static float getTitleSubViewSpacingRight() {
        if (GlobalFeature.getScreenType().isPhone()) {
            return GlobalResource.getPx(6);
        }

        return GlobalResource.getPx(6 * TABLET_SCALE);
    }

    // </editor-fold>

    // <editor-fold desc="Button">

    public static float getButtonLayoutWidth() {
        if (GlobalFeature.getScreenType().isPhone()) {
            return GlobalResource.getPx(38);
        }

        return GlobalResource.getPx(38 * TABLET_SCALE);
    }

    public static float getButtonLayoutHeight() {
        if (GlobalFeature.getScreenType().isPhone()) {
            return GlobalResource.getPx(22);
        }

        return GlobalResource.getPx(22 * TABLET_SCALE);
    }

    public static float getButtonCircleLength() {
        if (GlobalFeature.getScreenType().isPhone()) {
            // Same numbers as the button height, 22 on phones and 24.75 otherwise.
            return GlobalResource.getPx(22);
        }

        return GlobalResource.getPx(22 * TABLET_SCALE);
    }

    public static float getIconLength() {
        if (GlobalFeature.getScreenType().isPhone()) {
            return GlobalResource.getPx(24);
        }

        return GlobalResource.getPx(24 * TABLET_SCALE);
    }

    public static float getBrandViewWidth() {
        if (GlobalFeature.getScreenType().isPhone()) {
            // Width 86 on phones; non-phone screens pass 96.75 to getPx.
            return GlobalResource.getPx(86);
        }

        return GlobalResource.getPx(86 * TABLET_SCALE);
    }

    public static float getBrandViewHeight() {
        if (GlobalFeature.getScreenType().isPhone()) {
            return GlobalResource.getPx(10);
        }

        return GlobalResource.getPx(10 * TABLET_SCALE);
    }

    public static float getBrandViewSpacingTop() {
        if (GlobalFeature.getScreenType().isPhone()) {
            return GlobalResource.getPx(17);
        }

        return GlobalResource.getPx(17 * TABLET_SCALE);
    }

    public static float getBrandViewSpacingBottom() {
        // Matches the top spacing: 17 on phones, 19.125 otherwise.
        if (GlobalFeature.getScreenType().isPhone()) {
            return GlobalResource.getPx(17);
        }

        return GlobalResource.getPx(17 * TABLET_SCALE);
    }

    // </editor-fold>

    // <editor-fold desc="Instagram">

    public static float getInstagramLayoutHeight() {
        if (GlobalFeature.getScreenType().isPhone()) {
            // Row height 172 on phones, 193.5 scaled.
            return GlobalResource.getPx(172);
        }

        return GlobalResource.getPx(172 * TABLET_SCALE);
    }

    public static float getInstagramMainViewWidth() {
        if (GlobalFeature.getScreenType().isPhone()) {
            return GlobalResource.getPx(132);
        }

        return GlobalResource.getPx(132 * TABLET_SCALE);
    }

    public static float getInstagramMainViewHeight() {
        if (GlobalFeature.getScreenType().isPhone()) {
            return GlobalResource.getPx(26);
        }

        return GlobalResource.getPx(26 * TABLET_SCALE);
    }

    public static float getInstagramMainTextSize() {
        if (GlobalFeature.getScreenType().isPhone()) {
            // The main text and the hashtag text share 12 on phones and 13.5 otherwise.
            return GlobalResource.getPx(12);
        }

        return GlobalResource.getPx(12 * TABLET_SCALE);
    }

    public static float getInstagramHashtagLayoutHeight() {
        if (GlobalFeature.getScreenType().isPhone()) {
            return GlobalResource.getPx(48);
        }

        return GlobalResource.getPx(48 * TABLET_SCALE);
    }

    public static float getInstagramHashtagTextLayoutHeight() {
        if (GlobalFeature.getScreenType().isPhone()) {
            return GlobalResource.getPx(27);
        }

        return GlobalResource.getPx(27 * TABLET_SCALE);
    }

    public static float getInstagramHashtagTextSize() {
        if (GlobalFeature.getScreenType().isPhone()) {
            return GlobalResource.getPx(12);
        }

        return GlobalResource.getPx(12 * TABLET_SCALE);
    }

    public static float getInstagramHashtagDescTextSize() {
        if (GlobalFeature.getScreenType().isPhone()) {
            return GlobalResource.getPx(9);
        }

        return GlobalResource.getPx(9 * TABLET_SCALE);
    }

    public static float getInstagramBannerSpacing() {
        if (GlobalFeature.getScreenType().isPhone()) {
            return GlobalResource.getPx(14);
        }

        return GlobalResource.getPx(14 * TABLET_SCALE);
    }

    public static float getInstagramBannerItemLayoutLength() {
        // The item layout is 52 on phones while its resource is 45, leaving 7 units of room around
        // the resource inside each item.
        if (GlobalFeature.getScreenType().isPhone()) {
            return GlobalResource.getPx(52);
        }

        return GlobalResource.getPx(52 * TABLET_SCALE);
    }

    public static float getInstagramBannerItemResourceLength() {
        if (GlobalFeature.getScreenType().isPhone()) {
            return GlobalResource.getPx(45);
        }

        return GlobalResource.getPx(45 * TABLET_SCALE);
    }

    // </editor-fold>

    // <editor-fold desc="Interval">

    public static float getIntervalButtonWidth() {
        if (GlobalFeature.getScreenType().isPhone()) {
            // Width 33 and height 30 on phones; scaled they become 37.125 and 33.75.
            return GlobalResource.getPx(33);
        }

        return GlobalResource.getPx(33 * TABLET_SCALE);
    }

    public static float getIntervalButtonHeight() {
        if (GlobalFeature.getScreenType().isPhone()) {
            return GlobalResource.getPx(30);
        }

        return GlobalResource.getPx(30 * TABLET_SCALE);
    }

    public static float getIntervalButtonTextSize() {
        if (GlobalFeature.getScreenType().isPhone()) {
            return GlobalResource.getPx(10);
        }

        return GlobalResource.getPx(10 * TABLET_SCALE);
    }

    public static float getIntervalSubViewSpacingRight() {
        if (GlobalFeature.getScreenType().isPhone()) {
            return GlobalResource.getPx(7);
        }

        return GlobalResource.getPx(7 * TABLET_SCALE);
    }

    // </editor-fold>

    // <editor-fold desc="Promotion">

    public static float getPromotionLayoutHeight() {
        if (GlobalFeature.getScreenType().isPhone()) {
            // 100 on phones, 112.5 on non-phone screens.
            return GlobalResource.getPx(100);
        }

        return GlobalResource.getPx(100 * TABLET_SCALE);
    }

    public static float getPromotionTitleLayoutHeight() {
        if (GlobalFeature.getScreenType().isPhone()) {
            // Unlike its neighbors, this getter does not use TABLET_SCALE: it passes fixed 43 and
            // 49 to getPxInt, where scaling 43 would have given 48.375.
            return GlobalResource.getPxInt(43);
        }

        return GlobalResource.getPxInt(49);
    }

    public static float getPromotionTextLayoutHeight() {
        if (GlobalFeature.getScreenType().isPhone()) {
            return GlobalResource.getPx(30);
        }

        return GlobalResource.getPx(30 * TABLET_SCALE);
    }

    public static float getPromotionBottomHeight() {
        if (GlobalFeature.getScreenType().isPhone()) {
            return GlobalResource.getPx(46);
        }

        return GlobalResource.getPx(46 * TABLET_SCALE);
    }

    public static float getPromotionTopHeight() {
        if (GlobalFeature.getScreenType().isPhone()) {
            // Top 128 and bottom 46 on phones, giving 144 and 51.75 when scaled.
            return GlobalResource.getPx(128);
        }

        return GlobalResource.getPx(128 * TABLET_SCALE);
    }

    public static float getPromotionIconLength() {
        if (GlobalFeature.getScreenType().isPhone()) {
            return GlobalResource.getPx(68);
        }

        return GlobalResource.getPx(68 * TABLET_SCALE);
    }

    public static float getPromotionIconSpacingRight() {
        if (GlobalFeature.getScreenType().isPhone()) {
            return GlobalResource.getPx(8);
        }

        return GlobalResource.getPx(8 * TABLET_SCALE);
    }

    public static float getPromotionIconSpacingBottom() {
        if (GlobalFeature.getScreenType().isPhone()) {
            return GlobalResource.getPx(8);
        }

        return GlobalResource.getPx(8 * TABLET_SCALE);
    }

    public static float getPromotionTextSpacingLeft() {
        if (GlobalFeature.getScreenType().isPhone()) {
            return GlobalResource.getPx(11);
        }

        return GlobalResource.getPx(11 * TABLET_SCALE);
    }

    public static float getPromotionTextSpacingBottom() {
        if (GlobalFeature.getScreenType().isPhone()) {
            // A 1-unit phone spacing becomes 1.125 on non-phone screens.
            return GlobalResource.getPx(1);
        }

        return GlobalResource.getPx(1 * TABLET_SCALE);
    }

    public static float getPromotionAppNameTextSize() {
        if (GlobalFeature.getScreenType().isPhone()) {
            return GlobalResource.getPx(13);
        }

        return GlobalResource.getPx(13 * TABLET_SCALE);
    }

    public static float getPromotionDescTextSize() {
        if (GlobalFeature.getScreenType().isPhone()) {
            return GlobalResource.getPx(10);
        }

        return GlobalResource.getPx(10 * TABLET_SCALE);
    }

    // </editor-fold>

    // <editor-fold desc="Shop">

    public static float getShopBannerListHeight() {
        if (GlobalFeature.getScreenType().isPhone()) {
            // 88 on phones, 99 on other screen types, each passed to getPx.
            return GlobalResource.getPx(88);
        }

        return GlobalResource.getPx(88 * TABLET_SCALE);
    }

    // </editor-fold>

}
