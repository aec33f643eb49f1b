/*
 * Lays out a fixed-height app banner row by hand. The row has an icon at the left, a title and
 * subtitle block with a small ad badge, a get/open button at the right and a thin separator along
 * the bottom, all inside a white background that turns gray while pressed or selected. The
 * constructor only builds the empty view tree. setOptions then supplies the data map, decides GET
 * or OPEN from whether packageName is installed, rebuilds the button label and calls
 * refreshSubviews, which places every child with layout() calls computed from the banner's
 * measured size. Label text comes from the map only through setLabelTexts, which refreshSubviews
 * calls when both labels are empty or when the title was narrowed to fit the badge.
 */
package com.privodex.Moldiv.main.setting;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.privodex.GlobalFeature;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;
import com.privodex.ui.text.TextLabel;
import com.pelratec.control.ui.ControlTextView;
import com.pelratec.control.ui.ControlViewGroup;

import java.util.HashMap;

public class SettingAppBannerControl extends ControlViewGroup {

    private final static String TAG = "ShopAppBannerControl";

    /**
     * GET when the package named by packageName is not installed, OPEN when it is. setOptions
     * chooses it, and it picks the button text.
     */
    public enum Type {
        GET,OPEN
    }

    /**
     * Parent of every other child. It spans the whole banner and carries the normal and
     * highlighted colours.
     */
    private ControlViewGroup backgroundView;
    private View lineView;
    private ControlViewGroup iconView;
    private ImageView iconImageView;
    private ControlViewGroup titleView;
    private ControlTextView additionalTitleLabel;
    private ControlTextView subTitleLabel;
    private ControlTextView titleLabel;
    private ImageView titleAdView;
    private ControlViewGroup getOpenButton;

    /**
     * Data for the banner, read with the keys productId, packageName, iconImageName, title,
     * shortTitle, subTitle and additionalTitle. This object clears the map when it is replaced and
     * on release.
     */
    private HashMap<String, String> options;
    private String productId;
    public String packageName;
    public String name;

    private Type type;

    /**
     * Badge size, 20 by 15 units. titleAdMarginSize.width is the gap between the title text and
     * the badge, and its height is the badge's top offset inside titleView.
     */
    private AGSize titleAdSize;
    private AGSize titleAdMarginSize;

    /**
     * Set by release so later calls, including the one from finalize, do nothing.
     */
    private boolean release = false;

    public SettingAppBannerControl(Context context, Rect bannerSize) {

        super(context);

        // Sets the size directly instead of through onMeasure: the width comes from the given rect
        // and the height from appBannerControlHeight. Every layout helper below reads these
        // measured values.
        setMeasuredDimension(bannerSize.width(), appBannerControlHeight());
        setInteractionEnabled(true);

        init(context);
    }

    public static int appBannerControlHeight() {

        int idiomLayoutHeight;

        // Phones get 100 units and other screen types 112, both converted through
        // GlobalResource.getPxInt.
        if (GlobalFeature.getScreenType().isPhone()) {
            idiomLayoutHeight = GlobalResource.getPxInt(100);
        } else {
            idiomLayoutHeight = GlobalResource.getPxInt(112);
        }

        return idiomLayoutHeight;
    }

    public static AGSize appBannerControlSize(Rect bannerRect) {
        return new AGSize(bannerRect.width(), appBannerControlHeight());
    }


    public void setOptions(HashMap options) {

        // When a different map arrives, the previous one is cleared in place before it is dropped,
        // so any other holder of that map sees it emptied. Passing the same map again skips this.
        if (this.options != options) {

            if (this.options != null) {
                this.options.clear();

                this.options = null;
            }

            this.options = options;
        }

        if (options != null) {

            this.productId = (String) options.get("productId");

            this.packageName = (String) options.get("packageName");

            // The type must be set before initGetOpenButton below, which picks the button text
            // from it.
            if (GlobalFeature.getInstalledPackage(getPackage())) {
                this.type = Type.OPEN;
            } else {
                this.type = Type.GET;
            }

            iconImageView.setImageDrawable( GlobalResource.getDrawable( (String) options.get("iconImageName") ) );

            // Emptying both labels makes refreshSubviews find title and subtitle empty. That is
            // what makes it call setLabelTexts to fill them from the new map.
            titleLabel.setText("");
            subTitleLabel.setText("");

            // button
            initGetOpenButton();

        } else {
            // A null map leaves the current icon, labels and button as they were. setLabelTexts
            // then returns early on every refresh.
            this.options = null;
        }

        refreshSubviews();
    }

    @Override
    protected void finalize() throws Throwable {
        release();

        super.finalize();
    }

    public void release() {

        // 메모리 해제
        if (!release) {

            // The flag is raised first so this body runs at most once.
            release = true;

            if (options != null) {
                options.clear();
                options = null;
            }

            name = null;
        }
    }


    /*******************************************************************************************
     * >>> Init <<<
     */

    private void init(Context context) {

        // Real sizes come from the layout() calls in refreshSubviews, not from these zero
        // measures.
        backgroundView = new ControlViewGroup(context);
        backgroundView.measure(0, 0);

        backgroundView.setBackgroundColor(Color.WHITE);
        // Clipping is turned off here and on titleView so labels placed a few pixels outside their
        // parent's bounds, above the top or below the bottom, still draw.
        backgroundView.setClipChildren(false);
        addView(backgroundView);

        {
            lineView = new View(context);
            lineView.measure(0, 0);
            lineView.setBackgroundColor(Color.parseColor("#FFE9E9E9"));
            backgroundView.addView(lineView);
        }

        {
            iconView = new ControlViewGroup(context);
            iconView.measure(0, 0);
            backgroundView.addView(iconView);

            iconImageView = new ImageView(context);
            iconImageView.measure(0, 0);
            iconView.addView(iconImageView);
        }

        {
            titleView = new ControlViewGroup(context);
            titleView.setClipChildren(false);
            backgroundView.addView(titleView);

            // The additional label exists only when this returns true. Because it returns false,
            // additionalTitleLabel stays null, and every later use checks useAdditionalTitleLabel
            // first.
            if (useAdditionalTitleLabel() == true) {

                additionalTitleLabel = new ControlTextView(context, false);
                titleView.addView(additionalTitleLabel);
            }

            subTitleLabel = new ControlTextView(context, false);
            titleView.addView(subTitleLabel);

            titleLabel = new ControlTextView(context, false);
            titleView.addView(titleLabel);

            titleAdSize = new AGSize(GlobalResource.getPxInt(20), GlobalResource.getPxInt(15));
            titleAdView = new ImageView(context);
            titleAdView.setImageResource(GlobalResource.getId("drawable", "iap_ad"));
            titleView.addView(titleAdView);

            // Phones get a 7-unit gap with the badge flush to the top; other screens get an 8-unit
            // gap with the badge 1 unit lower.
            if (GlobalFeature.getScreenType().isPhone()) {
                titleAdMarginSize = new AGSize(GlobalResource.getPxInt(7), GlobalResource.getPxInt(0));
            } else {
                titleAdMarginSize = new AGSize(GlobalResource.getPxInt(8), GlobalResource.getPxInt(1));
            }
        }

        {
            getOpenButton = new ControlViewGroup(context);
            getOpenButton.setClipChildren(false);
            getOpenButton.setClipToPadding(false);
            backgroundView.addView(getOpenButton);
        }
    }


    /*******************************************************************************************
     * >>> Value <<<
     */

    public String getProductId() {
        return this.productId;
    }

    public Type getType() {
        return this.type;
    }


    /*******************************************************************************************
     * >>> Get - Open <<<
     */

    private String getPackage() {
        return this.packageName;
    }


    /*******************************************************************************************
     * >>> Refresh <<<
     */

    private void refreshHighlightedSelected() {

        // The background turns gray while the row is selected or pressed and white otherwise. It
        // is driven from setPressed.
        if ( isSelected() || isPressed() ) {
            backgroundView.setBackgroundColor(Color.parseColor("#FFE6E6E6"));
        } else {
            backgroundView.setBackgroundColor(Color.WHITE);
        }
    }


    /*******************************************************************************************
     * >>> Size & Posisition <<<
     */

    private Rect getIconViewBounds() {

        // A square as tall as the banner, pinned to its left edge, that holds the centred icon
        // image.
        int x1, y1, x2, y2;

        x1 = 0;
        y1 = 0;
        x2 = getMeasuredHeight();
        y2 = getMeasuredHeight();

        return new Rect(x1, y1, x2, y2);
    }

    private Rect getIconImageViewBounds() {

        int x1, y1, x2, y2;

        x1 = 0;
        y1 = 0;
        x2 = GlobalResource.getPxInt(70);
        y2 = GlobalResource.getPxInt(70);

        return new Rect(x1, y1, x2, y2);
    }

    private int getIconImageViewMarginLeft() {

        int iconImageViewMarginLeft;

        if (GlobalFeature.getScreenType().isPhone()) {
            iconImageViewMarginLeft = 0;
        } else {
            // Non-phone screens shift the icon image 6 units left of the icon square's centre.
            iconImageViewMarginLeft = -GlobalResource.getPxInt(6);
        }

        return iconImageViewMarginLeft;
    }

    private Rect getLineViewBounds() {

        int x1, y1, x2, y2;

        x1 = 0;
        // A strip along the bottom edge of the banner, the full width and getLineViewHeight tall.
        y1 = getMeasuredHeight() - getLineViewHeight();
        x2 = getMeasuredWidth();
        y2 = getMeasuredHeight();

        return new Rect(x1, y1, x2, y2);
    }

    private int getLineViewHeight() {

        int height = GlobalResource.getPxInt(0.5f);

        // When half a unit converts to 0 pixels, 1 is used so the separator still has height.
        if (height == 0) {
            height = 1;
        }

        return height;
    }

    private Rect getTitleViewBounds(AGSize openButtonSize) {

        int x1, y1, x2, y2;

        // For example, on a phone with getPxInt(n) equal to n, a 360-wide and 100-tall banner
        // gives right margin 50 + 100 + 14 - 1 + 15 = 178 and x1 = 99. Then x2 = 360 - 178 + 99 =
        // 281, so the block is 182 wide, 31 tall and spans y 34 to 65.
        int titleViewRightMargin =
                openButtonSize.width
                        + getMeasuredHeight()
                        + getOpenButtonMarginWidth()
                        + getTitleViewMarginLeft()
                        + getTitleViewMarginRight();

        x1 = getMeasuredHeight() + getTitleViewMarginLeft();
        y1 = (getMeasuredHeight() - getTitleViewHeight()) / 2;
        x2 = getMeasuredWidth() - titleViewRightMargin + x1;
        y2 = getTitleViewHeight() + y1;

        return new Rect(x1, y1, x2, y2);
    }

    private int getTitleViewHeight() {

        int titleViewHeight;

        if (useAdditionalTitleLabel() == true) {

            if (GlobalFeature.getScreenType().isTablet()) {
                titleViewHeight = GlobalResource.getPxInt(59);
            } else {
                titleViewHeight = GlobalResource.getPxInt(53);
            }

        } else {

            if (GlobalFeature.getScreenType().isTablet()) {
                titleViewHeight = GlobalResource.getPxInt(35);
            } else {
                titleViewHeight = GlobalResource.getPxInt(31);
            }
        }

        return titleViewHeight;
    }

    private int getTitleViewMarginLeft() {

        int marginLeft;

        if (GlobalFeature.getScreenType().isPhone()) {
            marginLeft = GlobalResource.getPxInt(1);
        } else {
            marginLeft = GlobalResource.getPxInt(13);
        }

        // The value is returned negative, so adding it pulls the title block left into the icon
        // square's area, by 1 unit on phones and 13 elsewhere.
        return -marginLeft;
    }

    private int getTitleViewMarginRight() {

        int marginRight;

        if (GlobalFeature.getScreenType().isTablet()) {
            marginRight = GlobalResource.getPxInt(21);
        } else {
            marginRight = GlobalResource.getPxInt(15);
        }

        return marginRight;
    }


    // Label

    private boolean useAdditionalTitleLabel() {

        // Always false, which keeps the title block at its shorter height and the additional label
        // out of the tree.
        boolean useAdditionalTitleLabel = false;

        return useAdditionalTitleLabel;
    }

    // Label > Title Label

    private int getTitleLabelFontSize() {

        int titleLabelFontSize;

        if (GlobalFeature.getScreenType().isTablet()) {
            titleLabelFontSize = GlobalResource.getPxInt(17);
        } else {
            titleLabelFontSize = GlobalResource.getPxInt(15);
        }

        return titleLabelFontSize;
    }

    private int getTitleLabelPaddingTopBottom() {

        int marginLeft;

        marginLeft = GlobalResource.getPxInt(4);

        return marginLeft;
    }

    /**
     * Font size plus padding above and below. That is 15 + 2·4 = 23 units on tablets' counterpart
     * screens and 17 + 8 = 25 on tablets.
     */
    private int getTitleLabelHeight() {

        int height = 0;

        height += getTitleLabelFontSize();
        height += getTitleLabelPaddingTopBottom() * 2;

        return height;
    }

    private int getTitleLabelMarginTop() {

        int marginTop = 0;

        marginTop += GlobalResource.getPxInt(0);

        return marginTop;
    }


    // Label > Subtitle Label

    private int getSubtitleLabelFontSize() {

        int subtitleLabelFontSize;

        if (GlobalFeature.getScreenType().isTablet()) {
            subtitleLabelFontSize = GlobalResource.getPxInt(14);
        } else {
            subtitleLabelFontSize = GlobalResource.getPxInt(12);
        }

        return subtitleLabelFontSize;
    }

    private int getSubTitleLabelPaddingTopBottom() {

        int marginLeft;

        marginLeft = GlobalResource.getPxInt(4);

        return marginLeft;
    }

    /**
     * Font size plus padding above and below: 12 + 2·4 = 20 units, or 14 + 8 = 22 on tablets.
     */
    private int getSubTitleLabelHeight() {

        int height = 0;

        height += getSubtitleLabelFontSize();
        height += getSubTitleLabelPaddingTopBottom() * 2;

        return height;
    }

    private int getSubTitleLabelMarginTop() {

        int marginTop = 0;

        marginTop += GlobalResource.getPxInt(0);

        return marginTop;
    }

    // Label > Additional Title Label

    private int getAdditionalTitleLabelFontSize() {

        int additionalTitleLabelFontSize;

        if (GlobalFeature.getScreenType().isTablet()) {
            additionalTitleLabelFontSize = GlobalResource.getPxInt(14);
        } else {
            additionalTitleLabelFontSize = GlobalResource.getPxInt(13);
        }

        return additionalTitleLabelFontSize;
    }

    private int getAdditionalTitleLabelPaddingTopBottom() {

        int marginLeft;

        marginLeft = GlobalResource.getPxInt(4);

        return marginLeft;
    }

    private int getAdditionalTitleLabelHeight() {

        int height = 0;

        height += getAdditionalTitleLabelFontSize();
        height += getAdditionalTitleLabelPaddingTopBottom() * 2;

        return height;
    }

    private int getAdditionalTitleLabelMarginTop() {

        int marginTop = 0;

        marginTop += GlobalResource.getPxInt(1);

        return marginTop;
    }

    // Open Button

    private int getOpenButtonWidth() {

        // Button size is 50 by 24 units on phones and 55 by 28 elsewhere. Both the button layout
        // and the title bounds read it.
        int openButtonWidth;

        if (GlobalFeature.getScreenType().isPhone()) {
            openButtonWidth = GlobalResource.getPxInt(50);
        } else {
            openButtonWidth = GlobalResource.getPxInt(55);
        }

        return openButtonWidth;
    }

    private int getOpenButtonHeight() {

        int openButtonHeight;

        if (GlobalFeature.getScreenType().isPhone()) {
            openButtonHeight = GlobalResource.getPxInt(24);
        } else {
            openButtonHeight = GlobalResource.getPxInt(28);
        }

        return openButtonHeight;
    }


    private int getOpenButtonMarginWidth() {

        int openButtonMarginWidth;

        if (GlobalFeature.getScreenType().isPhone()) {
            openButtonMarginWidth = GlobalResource.getPxInt(14);
        } else {
            openButtonMarginWidth = GlobalResource.getPxInt(15);
        }

        return openButtonMarginWidth;
    }

    private int getOpenButtonPaddingMinWidth() {

        int openButtonPaddingWidth;

        if (GlobalFeature.getScreenType().isTablet()) {
            openButtonPaddingWidth = GlobalResource.getPxInt(5);
        } else {
            openButtonPaddingWidth = GlobalResource.getPxInt(4);
        }

        return openButtonPaddingWidth;
    }

    private int getOpenButtonPaddingMaxWidth() {

        int openButtonPaddingWidth;

        if (GlobalFeature.getScreenType().isTablet()) {
            openButtonPaddingWidth = GlobalResource.getPxInt(12);
        } else {
            openButtonPaddingWidth = GlobalResource.getPxInt(12);
        }

        return openButtonPaddingWidth;
    }

    private int getOpenButtonFontSize() {

        int openButtonFontSize;

        if (GlobalFeature.getScreenType().isPhone()) {
            openButtonFontSize = GlobalResource.getPxInt(12);
        } else {
            openButtonFontSize = GlobalResource.getPxInt(14);
        }

        return openButtonFontSize;
    }


    /*******************************************************************************************
     * >>> Initialize <<<
     */

    private void initGetOpenButton() {

        // get, open
        {
            // Only the size matters here. The button is laid out at the origin to give it its
            // width and height, and refreshSubviews later moves it to the right edge using those
            // values.
            getOpenButton.setBackground(GlobalResource.getDrawable("iap_square_blue"));
            getOpenButton.layout(0, 0, getOpenButtonWidth(), getOpenButtonHeight());

            {
                String openText = "";

                if ( type == Type.GET ) {
                    openText = GlobalResource.getString("get");
                } else {
                    openText = GlobalResource.getString("open");
                }
                // Dropping the old label first keeps repeated setOptions calls from stacking
                // labels inside the button.
                getOpenButton.removeAllViews();
                TextLabel openTextLabel = new TextLabel( getContext() );
                // The label spans the button minus the minimum padding on both sides; with a
                // 50-unit button and 4-unit padding that is 50 - 8 = 42.
                int openTextLabelWidth = getOpenButtonWidth() - getOpenButtonPaddingMinWidth() * 2;
                openTextLabel.measure(
                        MeasureSpec.makeMeasureSpec(openTextLabelWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(getOpenButtonHeight(), MeasureSpec.EXACTLY));
                openTextLabel.setText(openText);
                openTextLabel.setTextSize(getOpenButtonFontSize());
                openTextLabel.setTextColor(Color.argb(255, 64, 177, 221));
                openTextLabel.setClipChildren(false);
                openTextLabel.setClipToPadding(false);
                openTextLabel.setTextAlignment(TEXT_ALIGNMENT_CENTER);
                openTextLabel.setGravity(Gravity.CENTER);
                openTextLabel.layout(getOpenButtonPaddingMinWidth(), 0, getOpenButtonWidth() - getOpenButtonPaddingMinWidth(), getOpenButtonHeight());
                getOpenButton.addView(openTextLabel);
            }
        }
    }

    private void refreshSubviews() {

        // 아이콘 뷰
        {
            // With a 100-unit banner the icon square is 100 by 100 with centre (50, 50), so the
            // 70-unit image spans 15 to 85 on both axes, shifted 6 left off phones.
            Rect iconViewBounds = getIconViewBounds();
            iconView.layout(
                    iconViewBounds.left, iconViewBounds.top,
                    iconViewBounds.right, iconViewBounds.bottom);

            {
                Rect iconImageViewBounds = getIconImageViewBounds();
                Point iconImageViewCenterPosition =
                        new Point(iconView.getWidth() / 2 + getIconImageViewMarginLeft(), iconView.getHeight() / 2);
                iconImageView.layout(
                        iconImageViewCenterPosition.x - iconImageViewBounds.width() / 2,
                        iconImageViewCenterPosition.y - iconImageViewBounds.height() / 2,
                        iconImageViewCenterPosition.x + iconImageViewBounds.width() / 2,
                        iconImageViewCenterPosition.y + iconImageViewBounds.height() / 2);
            }
        }


        // 오픈 버튼
        {
            // Right-aligned with getOpenButtonMarginWidth to spare and centred vertically, using
            // the size initGetOpenButton gave the button; before setOptions runs, that size is 0.
            // This must run before the title block, whose badge check reads
            // getOpenButton.getLeft().
            int x = getMeasuredWidth() - getOpenButton.getWidth() - getOpenButtonMarginWidth();
            int y = (getMeasuredHeight() - getOpenButton.getHeight()) / 2;

            getOpenButton.layout(
                    x, y,
                    x + getOpenButton.getWidth(),
                    y + getOpenButton.getHeight());
        }


        // 타이틀 뷰
        {
            AGSize openButtonSize = new AGSize(getOpenButtonWidth(), getOpenButtonHeight());
            Rect titleViewBounds = getTitleViewBounds(openButtonSize);

            titleView.measure(
                    MeasureSpec.makeMeasureSpec(titleViewBounds.width(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(titleViewBounds.height(), MeasureSpec.EXACTLY));

            titleView.layout(
                    titleViewBounds.left, titleViewBounds.top,
                    titleViewBounds.right, titleViewBounds.bottom);

            // 타이틀 레이블
            {
                // Shifting up by the padding puts the text, not its padding box, at titleView's
                // top: 0 - 4 = -4 units.
                int titleLabelMarginTop = getTitleLabelMarginTop() - getTitleLabelPaddingTopBottom();

                titleLabel.measure(
                        MeasureSpec.makeMeasureSpec(titleViewBounds.width(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(getTitleLabelHeight(), MeasureSpec.EXACTLY));

                titleLabel.layout(
                        0,
                        titleLabelMarginTop,
                        titleView.getWidth(),
                        titleLabelMarginTop + getTitleLabelHeight());
            }

            // 서부트 레이블
            {
                // The subtitle is bottom-aligned and then pushed down by its padding. On a phone,
                // 31 - 20 + 0 + 4 = 15, so it spans 15 to 35 and overhangs the 31-unit block by
                // the padding.
                int subTitleMarginTop = titleView.getHeight() - getSubTitleLabelHeight() + getSubTitleLabelMarginTop() + getSubTitleLabelPaddingTopBottom();

                subTitleLabel.measure(
                        MeasureSpec.makeMeasureSpec(titleViewBounds.width(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(getSubTitleLabelHeight(), MeasureSpec.EXACTLY));

                subTitleLabel.layout(
                        0, subTitleMarginTop,
                        titleView.getWidth(), subTitleMarginTop + getSubTitleLabelHeight());
            }



            // Set when the title is narrowed to make room for the badge. This and the
            // both-labels-empty case are the two triggers for setLabelTexts.
            boolean isAdViewShorted = false;

            titleAdView.measure(
                    MeasureSpec.makeMeasureSpec(titleAdSize.width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(titleAdSize.height, MeasureSpec.EXACTLY));

            {
                Rect titleLabelBounds = new Rect();
                String titleLabelString = titleLabel.getText().toString();
                TextPaint paint = titleLabel.getPaint();
                // Measures the title's current text with the label's paint. Empty text gives width
                // 0, so the badge then sits just its gap width from the left.
                paint.getTextBounds(titleLabelString, 0, titleLabelString.length(), titleLabelBounds);

                // Compares where the badge would end, in banner coordinates, with a limit 15 units
                // left of the button. For example, left 99 + text 180 + badge 20 + gap 7 = 306
                // against a button at 300 (limit 285) is 21 over, so the badge moves from 187 to
                // 166.
                int titleTextRightMargin = titleViewBounds.left + titleLabelBounds.width() + titleAdSize.width + titleAdMarginSize.width;

                int maxtitleTextRightMargin = getOpenButton.getLeft() - GlobalResource.getPxInt(15);

                int adLeftMargin = titleLabelBounds.width() + titleAdMarginSize.width;

                boolean isTitleEmpty = true;
                if (titleLabel.getText() != null && !titleLabel.getText().equals("")) {
                    isTitleEmpty = false;
                }

                boolean isSubTitleEmpty = true;
                if (subTitleLabel.getText() != null && !subTitleLabel.getText().equals("")) {
                    isSubTitleEmpty = false;
                }

                if (titleTextRightMargin > maxtitleTextRightMargin) {
                    int overflowMargin = titleTextRightMargin - maxtitleTextRightMargin;

                    adLeftMargin -= overflowMargin;

                    // The title label loses exactly the overflow from its width and keeps its
                    // height. adX holds the same top offset as the normal title layout, -4 units.
                    int adWidth = titleView.getWidth() - overflowMargin;
                    int adX = getTitleLabelMarginTop() - getTitleLabelPaddingTopBottom();

                    titleLabel.measure(
                            MeasureSpec.makeMeasureSpec(adWidth, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(titleLabel.getMeasuredHeight(), MeasureSpec.EXACTLY));

                    titleLabel.layout(0, adX, adWidth, adX + getTitleLabelHeight());

                    isAdViewShorted = true;
                }

                // The badge goes right after the title text, or pulled left by the overflow, at
                // its fixed top offset.
                titleAdView.layout(
                        adLeftMargin,
                        titleAdMarginSize.height,
                        adLeftMargin + titleAdSize.width,
                        titleAdMarginSize.height + titleAdSize.height);

                // The labels are filled from the map only in these cases, so a refresh with text
                // already present and no overflow leaves the text untouched.
                if (isAdViewShorted || (isTitleEmpty && isSubTitleEmpty)) {
                    setLabelTexts();
                }
            }
        }


        // 라인 뷰
        {
            Rect lineViewBounds = getLineViewBounds();
            lineView.layout(
                    lineViewBounds.left, lineViewBounds.top,
                    lineViewBounds.right, lineViewBounds.bottom);
        }

        // Because the background sits at 0,0 at full size, the coordinates used for its children
        // above match the banner's own.
        backgroundView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    private void setLabelTexts() {

        // Without a map there is nothing to show, and the labels keep their current text.
        if (options == null) {
            return;
        }

        {
            if (options.containsKey("title")) {
                String title = options.get("title");
                titleLabel.setText(title);
                titleLabel.setTextSizePx(getTitleLabelFontSize());
                titleLabel.setTextColor(Color.argb(255, 47, 51, 54));
                { // 사이즈 판별하여 ... 이 안들어가는 텍스트 만들기
                    // With the full title set at its font size, text wider than the label is
                    // swapped for shortTitle when the map has one; otherwise the full title goes
                    // to adjustTextSingleLine.
                    Rect subTitleTextRect = titleLabel.getTextBounds();
                    if ( subTitleTextRect.width() > titleLabel.getWidth() ) {
                        if (options.containsKey("shortTitle") ) {
                            String shortTitle = options.get("shortTitle");
                            titleLabel.setText( shortTitle );
                        }
                    }
                }
                titleLabel.setTextAlignment(TEXT_ALIGNMENT_GRAVITY);
                titleLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                titleLabel.setIncludeFontPadding(false);
                titleLabel.adjustTextSingleLine();
            }

            if (options.containsKey("subTitle")) {
                String sub = options.get("subTitle");
                subTitleLabel.setText(sub);
                subTitleLabel.setTextSizePx(getSubtitleLabelFontSize());
                subTitleLabel.setTextColor(Color.argb(255, 115, 123, 128));
                subTitleLabel.setTextAlignment(TEXT_ALIGNMENT_GRAVITY);
                subTitleLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                subTitleLabel.setIncludeFontPadding(false);
                subTitleLabel.adjustTextSingleLine();
            }


            // The useAdditionalTitleLabel check comes first, so the null additionalTitleLabel is
            // never touched.
            if (useAdditionalTitleLabel() && options.containsKey("additionalTitle")) {
                String additionalTitle = options.get("additionalTitle");
                additionalTitleLabel.setText(additionalTitle);
                additionalTitleLabel.setTextSizePx(getAdditionalTitleLabelFontSize());
                additionalTitleLabel.setTextColor(Color.argb(255, 115, 123, 128));
                additionalTitleLabel.setTextAlignment(TEXT_ALIGNMENT_GRAVITY);
                additionalTitleLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                additionalTitleLabel.setIncludeFontPadding(false);
                additionalTitleLabel.adjustTextSingleLine();
            }
        }
    }



    /*******************************************************************************************
     * >>> Override <<<
     */

    @Override
    public void setPressed(boolean pressed) {
        // Each press change is mirrored in the background colour.
        super.setPressed(pressed);

        refreshHighlightedSelected();
    }

    /**
     * Subviews are repositioned only when this view's bounds changed. setOptions calls
     * refreshSubviews itself when the content changes.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        if (changed) {

            refreshSubviews();
        }
    }
}
