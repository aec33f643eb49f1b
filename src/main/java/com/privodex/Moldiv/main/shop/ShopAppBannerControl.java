/*
 * Builds one shop row showing an app's icon, a title with a small ad badge, a subtitle, a Get/Open
 * button and a bottom divider, each sized from phone or tablet values. The constructor fixes the
 * row size, init creates the child tree once, and setOptions feeds a string map that sets the
 * product id, package, icon, button label and texts. refreshSubviews places every child from the
 * measured size and the button's laid-out size, so initGetOpenButton must run first for the button
 * to have a size. setLabelTexts runs after placement because its short-title check reads the
 * label's width.
 */
package com.privodex.Moldiv.main.shop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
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

public class ShopAppBannerControl extends ControlViewGroup {

    /**
     * Button state, chosen in setOptions: OPEN when the package named in the options is installed,
     * GET otherwise; read back through getType.
     */
    public enum Type {
        GET, OPEN
    }

    private static final String TAG = "ShopAppBannerControl";

    /**
     * Set on the first release call so the clean-up runs once, even when finalize calls release
     * again after an explicit call.
     */
    private boolean release = false;

    /**
     * Filled from the "packageName" option and used for the installed-package check.
     */
    public String packageName;
    public String name;
    private String productId;
    private Type type;

    /**
     * Parent of every other child, so its colour change on press shades the whole row.
     */
    private ControlViewGroup backgroundView;

    private ControlViewGroup iconView;
    private ImageView iconImageView;

    private ControlViewGroup titleView;
    private ControlTextView additionalTitleLabel;
    private ControlTextView titleLabel;
    private ControlTextView subTitleLabel;

    private ImageView titleAdView;
    /**
     * Badge box, 20 by 15 through getPxInt.
     */
    private AGSize titleAdSize;
    /**
     * Width is the gap after the drawn title text; height is the offset from the top of titleView.
     */
    private AGSize titleAdMarginSize;

    private ControlViewGroup getOpenButton;

    private View lineView;

    /**
     * Map handed to setOptions; the control clears it when a different map replaces it and on
     * release, so the caller's map object is emptied at those points.
     */
    private HashMap<String, String> options;

    public ShopAppBannerControl(Context context, Rect frame) {
        super(context);

        // Size is set directly instead of through a measure pass, and every later placement reads
        // getMeasuredWidth and getMeasuredHeight.
        setMeasuredDimension(frame.width(), appBannerControlHeight(frame.width()));
        setInteractionEnabled(true);

        init(context);
    }

    private void init(Context context) {

        backgroundView = new ControlViewGroup(context);
        backgroundView.measure(0, 0);
        backgroundView.setBackgroundColor(Color.WHITE);
        // Clipping is off so children laid out partly outside their parents still draw.
        backgroundView.setClipChildren(false);

        addView(backgroundView);

        // 구분선 설정.
        lineView = new View(context);
        lineView.measure(0, 0);
        lineView.setBackgroundColor(Color.parseColor("#FFE9E9E9"));

        backgroundView.addView(lineView);

        // Square area at the left edge that holds the app icon.
        iconView = new ControlViewGroup(context);
        iconView.measure(0, 0);
        backgroundView.addView(iconView);

        iconImageView = new ImageView(context);
        iconImageView.measure(0, 0);
        iconView.addView(iconImageView);

        titleView = new ControlViewGroup(context);
        // Title and subtitle labels are laid out 4 units past the top and bottom of titleView, so
        // clipping must stay off for them to draw fully.
        titleView.setClipChildren(false);
        backgroundView.addView(titleView);

        // useAdditionalTitleLabel returns false, so additionalTitleLabel is not created and layout
        // uses the two-label arrangement.
        if (useAdditionalTitleLabel()) {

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

        if (GlobalFeature.getScreenType().isPhone()) {

            titleAdMarginSize = new AGSize(GlobalResource.getPxInt(7), GlobalResource.getPxInt(0));

        } else {

            titleAdMarginSize = new AGSize(GlobalResource.getPxInt(8), GlobalResource.getPxInt(1));

        }

        // The button has no size and no child until initGetOpenButton runs from setOptions.
        this.getOpenButton = new ControlViewGroup(context);
        this.getOpenButton.setClipChildren(false);
        this.getOpenButton.setClipToPadding(false);

        backgroundView.addView(this.getOpenButton);

    }

    /**
     * Gives the button its background and its size at the origin, then swaps in a fresh centred
     * label; refreshSubviews later moves the button using the size set here.
     */
    private void initGetOpenButton() {

        this.getOpenButton.setBackground(GlobalResource.getDrawable("iap_square_blue"));
        this.getOpenButton.layout(0, 0, getOpenButtonWidth(), getOpenButtonHeight());


        // Open 또는 Get
        String label = null;
        if (this.type == Type.GET) {

            label = GlobalResource.getString("get");

        } else {

            label = GlobalResource.getString("open");

        }

        TextLabel textLabel = new TextLabel(getContext());
        // The label is inset by the minimum padding on both sides: on a phone, taking getPxInt(n)
        // as n, it is 50 - 2*4 = 42 wide and laid out from 4 to 46.
        textLabel.measure(
                MeasureSpec.makeMeasureSpec(getOpenButtonWidth() - (getOpenButtonPaddingMinWidth() * 2), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getOpenButtonHeight(), MeasureSpec.EXACTLY));

        textLabel.setText(label);
        textLabel.setTextSize(getOpenButtonFontSize());
        textLabel.setTextColor(Color.argb(255, 64, 177, 221));
        textLabel.setClipChildren(false);
        textLabel.setClipToPadding(false);
        textLabel.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        textLabel.setGravity(Gravity.CENTER);
        textLabel.layout(
                getOpenButtonPaddingMinWidth(),
                0,
                getOpenButtonWidth() - getOpenButtonPaddingMinWidth(),
                getOpenButtonHeight()
                );

        // Removing old children first keeps exactly one label when setOptions runs again.
        this.getOpenButton.removeAllViews();
        this.getOpenButton.addView(textLabel);

    }

    /**
     * Called from setPressed; either the pressed or the selected state gives the gray shade.
     */
    private void refreshHighlightedSelected() {

        if (isSelected() || isPressed()) {

            backgroundView.setBackgroundColor(Color.parseColor("#FFE6E6E6"));

        } else {

            backgroundView.setBackgroundColor(Color.WHITE);

        }

    }

    /**
     * Places all children from the current measured size; onLayout calls it when bounds change,
     * and setOptions calls it directly.
     */
    private void refreshSubviews() {

        Rect iconViewBounds = getIconViewBounds();
        iconView.layout(iconViewBounds.left, iconViewBounds.top, iconViewBounds.right, iconViewBounds.bottom);

        Rect iconImageViewBounds = getIconImageViewBounds();
        // The icon image is centred in the square iconView and shifted 6 left off phone; with a
        // row 100 high and a 70 image on a phone, it spans 15 to 85 on both axes.
        Point iconImageViewCenterPoint = new Point(
                (iconView.getWidth() / 2) + getIconImageViewMarginLeft(),
                iconView.getHeight() / 2
        );
        iconImageView.layout(
                iconImageViewCenterPoint.x - (iconImageViewBounds.width() / 2),
                iconImageViewCenterPoint.y - (iconImageViewBounds.height() / 2),
                iconImageViewCenterPoint.x + (iconImageViewBounds.width() / 2),
                iconImageViewCenterPoint.y + (iconImageViewBounds.height() / 2)
        );

        // Right-aligned with the margin and centred vertically, using the size initGetOpenButton
        // gave the button; a phone row 100 high with a 24-high button gives y = (100 - 24) / 2 =
        // 38.
        int openButtonX = getMeasuredWidth() - this.getOpenButton.getWidth() - getOpenButtonMarginWidth();
        int openButtonY = (getMeasuredHeight() - this.getOpenButton.getHeight()) / 2;
        this.getOpenButton.layout(
                openButtonX, openButtonY, openButtonX + this.getOpenButton.getWidth(), openButtonY + this.getOpenButton.getHeight()
        );

        // Uses the computed button size rather than the laid-out one, so the title width is the
        // same before and after setOptions.
        Rect titleViewBounds = getTitleViewBounds(new AGSize(getOpenButtonWidth(), getOpenButtonHeight()));
        titleView.measure(
                MeasureSpec.makeMeasureSpec(titleViewBounds.width(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(titleViewBounds.height(), MeasureSpec.EXACTLY));

        titleView.layout(
                titleViewBounds.left, titleViewBounds.top, titleViewBounds.right, titleViewBounds.bottom);

        if (useAdditionalTitleLabel()) {

            int titleLabelY = getTitleLabelMarginTop() - getTitleLabelPaddingTopBottom();
            titleLabel.measure(
                    MeasureSpec.makeMeasureSpec(titleViewBounds.width(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getTitleLabelHeight(), MeasureSpec.EXACTLY));

            titleLabel.layout(
                    0, titleLabelY, titleView.getWidth(), titleLabelY + getTitleLabelHeight());

            int subtitleLabelY = titleView.getHeight() / 2 - getSubTitleLabelHeight() / 2 + getSubTitleLabelMarginTop() + getSubTitleLabelPaddingTopBottom();
            subTitleLabel.measure(
                    MeasureSpec.makeMeasureSpec(titleViewBounds.width(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getSubTitleLabelHeight(), MeasureSpec.EXACTLY));

            subTitleLabel.layout(
                    0, subtitleLabelY, titleView.getWidth(), subtitleLabelY + getSubTitleLabelHeight());

            int additionalTitleLabelY = titleView.getHeight() - getSubTitleLabelHeight() + getSubTitleLabelMarginTop() + getSubTitleLabelPaddingTopBottom();
            additionalTitleLabel.measure(
                    MeasureSpec.makeMeasureSpec(titleViewBounds.width(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getSubTitleLabelHeight(), MeasureSpec.EXACTLY));

            additionalTitleLabel.layout(
                    0, additionalTitleLabelY, titleView.getWidth(), additionalTitleLabelY + getSubTitleLabelHeight());

        } else {

            // The title starts 4 above titleView so its top padding falls outside; on a phone it
            // is 15 + 2*4 = 23 high and spans -4 to 19.
            int titleLabelY = getTitleLabelMarginTop() - getTitleLabelPaddingTopBottom();
            titleLabel.measure(
                    MeasureSpec.makeMeasureSpec(titleViewBounds.width(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getTitleLabelHeight(), MeasureSpec.EXACTLY));

            titleLabel.layout(
                    0, titleLabelY, titleView.getWidth(), titleLabelY + getTitleLabelHeight());

            // The subtitle's bottom passes titleView by its padding: on a phone, titleView is 31
            // high and the subtitle 20, so y = 31 - 20 + 0 + 4 = 15 and its bottom is 35.
            int subtitleLabelY = titleView.getHeight() - getSubTitleLabelHeight() + getSubTitleLabelMarginTop() + getSubTitleLabelPaddingTopBottom();
            subTitleLabel.measure(
                    MeasureSpec.makeMeasureSpec(titleViewBounds.width(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getSubTitleLabelHeight(), MeasureSpec.EXACTLY));

            subTitleLabel.layout(
                    0, subtitleLabelY, titleView.getWidth(), subtitleLabelY + getSubTitleLabelHeight());

        }

        titleAdView.measure(
                MeasureSpec.makeMeasureSpec(titleAdSize.width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(titleAdSize.height, MeasureSpec.EXACTLY)
        );

        // The badge follows the drawn title text, measured with the label's paint, rather than the
        // full label width.
        Rect titleLabelRect = new Rect();
        String titleLabelText = titleLabel.getText().toString();
        titleLabel.getPaint().getTextBounds(titleLabelText, 0, titleLabelText.length(), titleLabelRect);

        titleAdView.layout(
                titleLabelRect.width() + titleAdMarginSize.width,
                titleAdMarginSize.height,
                titleLabelRect.width() + titleAdSize.width + titleAdMarginSize.width,
                titleAdMarginSize.height + titleAdSize.height
        );

        // 레이블 글자들이 아직 입력되어있지 않으면, 추가합니다.
        if ((titleLabel.getText() == null || titleLabel.getText().equals(""))
                && (subTitleLabel.getText() == null || subTitleLabel.getText().equals(""))) {

            setLabelTexts();

        }

        // Line view 처리.
        Rect lineViewBounds = getLineViewBounds();
        lineView.layout(lineViewBounds.left, lineViewBounds.top, lineViewBounds.right, lineViewBounds.bottom);

        // Laid out last, covering the whole row.
        backgroundView.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());

    }

    /**
     * Copies title, subTitle and additionalTitle from options into their labels with size and
     * colour; returns at once when options is null, and a missing key leaves that label as it was.
     */
    private void setLabelTexts() {

        if (this.options == null) {

            return;

        }

        if (this.options.containsKey("title")) {

            String title = this.options.get("title");
            titleLabel.setText(title);
            titleLabel.setTextSizePx(getTitleLabelFontSize());
            titleLabel.setTextColor(Color.argb(0xFF, 0x2F, 0x33, 0x36));

            // 짧은 타이틀 사용으로 넘어가는 부분 추가.
            if (titleLabel.getTextBounds().width() > titleLabel.getWidth() && this.options.containsKey("shortTitle")) {

                String shortTitle = this.options.get("shortTitle");
                titleLabel.setText(shortTitle);

            }

            // adjustTextSingleLine runs after text, size and gravity are set, so it works on the
            // final values.
            titleLabel.setTextAlignment(TEXT_ALIGNMENT_GRAVITY);
            titleLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            titleLabel.setIncludeFontPadding(false);
            titleLabel.adjustTextSingleLine();

        }

        if (this.options.containsKey("subTitle")) {

            String subTitle = this.options.get("subTitle");
            subTitleLabel.setText(subTitle);
            subTitleLabel.setTextSizePx(getSubtitleLabelFontSize());
            subTitleLabel.setTextColor(Color.argb(0xFF, 0x73, 0x7B, 0x80));

            subTitleLabel.setTextAlignment(TEXT_ALIGNMENT_GRAVITY);
            subTitleLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            subTitleLabel.setIncludeFontPadding(false);
            subTitleLabel.adjustTextSingleLine();

        }

        if (useAdditionalTitleLabel() && this.options.containsKey("additionalTitle")) {

            String additionalTitle = this.options.get("additionalTitle");
            additionalTitleLabel.setText(additionalTitle);
            additionalTitleLabel.setTextSizePx(getAdditionalTitleLabelFontSize());
            additionalTitleLabel.setTextColor(Color.argb(0xFF, 0x73, 0x7B, 0x80));

            additionalTitleLabel.setTextAlignment(TEXT_ALIGNMENT_GRAVITY);
            additionalTitleLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            additionalTitleLabel.setIncludeFontPadding(false);
            additionalTitleLabel.adjustTextSingleLine();

        }

    }

    /**
     * Repositions only when bounds changed; setOptions calls refreshSubviews itself so new content
     * is placed without waiting for a change.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        if (changed) {

            refreshSubviews();

        }

    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);

        // Repaints the background after the pressed state changes.
        refreshHighlightedSelected();

    }

    /**
     * Options를 등록합니다.
     *
     * @param options 등록할 옵션
     */
    public void setOptions(HashMap options) {

        // Passing the same map again keeps it and only re-reads its values; a different map clears
        // the old one first.
        if (this.options != options) {

            if (this.options != null) {

                this.options.clear();
                this.options = null;

            }

            this.options = options;

        }

        if (options != null) {

            // Values are cast to String, so a non-String value under these keys throws
            // ClassCastException.
            productId = (String) options.get("productId");
            packageName = (String) options.get("packageName");

            // 설치되어있는 패키지인지 확인.
            if (GlobalFeature.getInstalledPackage(getPackage())) {

                type = Type.OPEN;

            } else {

                type = Type.GET;

            }

            // The "iconImageName" value is a drawable name looked up through GlobalResource.
            iconImageView.setImageDrawable(GlobalResource.getDrawable((String) options.get("iconImageName")));

            // Each call replaces the TextLabel in getOpenButton.
            initGetOpenButton();

        } else {

            this.options = null;

        }

        // Placement runs before setLabelTexts so the title label has a width for the short-title
        // check.
        refreshSubviews();
        setLabelTexts();

    }

    /**
     * Empties and drops options and clears name once; child views and their texts stay.
     */
    public void release() {

        if (!release) {

            release = true;

            if (options != null) {

                options.clear();
                options = null;

            }

            name = null;

        }

    }

    @Override
    protected void finalize() throws Throwable {

        // The release flag makes this a no-op when release already ran.
        release();
        super.finalize();

    }

    ////////////////////////////////////
    //
    // Getter / Setter
    //
    ////////////////////////////////////

    private String getPackage() {

        return packageName;

    }

    /**
     * Inset on each side of the button label: 5 on tablet, 4 otherwise.
     */
    private int getOpenButtonPaddingMinWidth() {

        if (GlobalFeature.getScreenType().isTablet()) {

            return GlobalResource.getPxInt(5);

        } else {

            return GlobalResource.getPxInt(4);

        }

    }

    private int getOpenButtonPaddingMaxWidth() {

        if (GlobalFeature.getScreenType().isTablet()) {

            return GlobalResource.getPxInt(12);

        } else {

            return GlobalResource.getPxInt(12);

        }

    }

    /**
     * Gap between the button and the right edge of the row.
     */
    private int getOpenButtonMarginWidth() {

        if (GlobalFeature.getScreenType().isPhone()) {

            return GlobalResource.getPxInt(14);

        } else {

            return GlobalResource.getPxInt(15);

        }

    }

    /**
     * Button width: 50 on phone, 55 otherwise; also subtracted from the title width.
     */
    private int getOpenButtonWidth() {

        if (GlobalFeature.getScreenType().isPhone()) {

            return GlobalResource.getPxInt(50);

        } else {

            return GlobalResource.getPxInt(55);

        }

    }

    private int getOpenButtonHeight() {

        if (GlobalFeature.getScreenType().isPhone()) {

            return GlobalResource.getPxInt(24);

        } else {

            return GlobalResource.getPxInt(28);

        }

    }

    private int getOpenButtonFontSize() {

        if (GlobalFeature.getScreenType().isPhone()) {

            return GlobalResource.getPxInt(12);

        } else {

            return GlobalResource.getPxInt(14);

        }

    }

    /**
     * A square as wide as the row is tall, at the left edge.
     */
    private Rect getIconViewBounds() {

        return new Rect(0, 0, getMeasuredHeight(), getMeasuredHeight());

    }

    private Rect getIconImageViewBounds() {

        return new Rect(0, 0, GlobalResource.getPxInt(70), GlobalResource.getPxInt(70));

    }

    /**
     * A negative value moves the icon image left of the square's centre.
     */
    private int getIconImageViewMarginLeft() {

        int x;

        if (GlobalFeature.getScreenType().isPhone()) {

            x = 0;

        } else {

            x = -GlobalResource.getPxInt(6);

        }

        return x;

    }

    /**
     * Fills the space between the icon square and the button; on a phone, taking getPxInt(n) as n,
     * the subtracted sum is 50 + 100 + 14 + (-1) + 15 = 178, x = 100 - 1 = 99 and y = (100 - 31) /
     * 2 = 34.
     */
    private Rect getTitleViewBounds(AGSize openButtonSize) {

        int openButtonWidth = openButtonSize.width;

        int width = openButtonWidth + getMeasuredHeight() + getOpenButtonMarginWidth() + getTitleViewMarginLeft() + getTitleViewMarginRight();
        int x = getMeasuredHeight() + getTitleViewMarginLeft();
        int y = (getMeasuredHeight() - getTitleViewHeight()) / 2;

        return new Rect(x, y, x + (getMeasuredWidth() - width), y + getTitleViewHeight());

    }

    /**
     * Divider along the bottom edge, full width.
     */
    private Rect getLineViewBounds() {

        return new Rect(
                0,
                getMeasuredHeight() - getLineViewHeight(),
                getMeasuredWidth(),
                getMeasuredHeight()
        );

    }

    public String getProductId() {

        return productId;

    }

    public Type getType() {

        return type;

    }

    /**
     * Box height for the labels: taller for the three-label layout, tablet larger than phone.
     */
    private int getTitleViewHeight() {

        if (useAdditionalTitleLabel()) {

            if (GlobalFeature.getScreenType().isTablet()) {

                return GlobalResource.getPxInt(59);

            } else {

                return GlobalResource.getPxInt(53);

            }

        } else {

            if (GlobalFeature.getScreenType().isTablet()) {

                return GlobalResource.getPxInt(35);

            } else {

                return GlobalResource.getPxInt(31);

            }

        }

    }

    /**
     * Returned as a negative number, so titleView starts inside the icon square: 1 on phone, 13
     * otherwise.
     */
    private int getTitleViewMarginLeft() {

        int x;

        if (GlobalFeature.getScreenType().isPhone()) {

            x = GlobalResource.getPxInt(1);

        } else {

            x = GlobalResource.getPxInt(13);

        }

        return -x;

    }

    private int getTitleViewMarginRight() {

        if (GlobalFeature.getScreenType().isTablet()) {

            return GlobalResource.getPxInt(21);

        }

        return GlobalResource.getPxInt(15);

    }

    private int getAdditionalTitleLabelFontSize() {

        if (GlobalFeature.getScreenType().isTablet()) {

            return GlobalResource.getPxInt(14);

        }

        return GlobalResource.getPxInt(13);

    }

    private int getAdditionalTitleLabelHeight() {

        return getAdditionalTitleLabelFontSize() + (getAdditionalTitleLabelPaddingTopBottom() * 2);

    }

    private int getAdditionalTitleLabelPaddingTopBottom() {

        return GlobalResource.getPxInt(4);

    }

    private int getAdditionalTitleLabelMarginTop() {

        return GlobalResource.getPxInt(1);

    }

    private int getTitleLabelFontSize() {

        if (GlobalFeature.getScreenType().isTablet()) {

            return GlobalResource.getPxInt(17);

        } else {

            return GlobalResource.getPxInt(15);

        }

    }

    /**
     * Font size plus padding above and below, e.g. 15 + 2*4 = 23 on a phone.
     */
    private int getTitleLabelHeight() {

        return getTitleLabelFontSize() + (getTitleLabelPaddingTopBottom() * 2);

    }

    private int getTitleLabelPaddingTopBottom() {

        return GlobalResource.getPxInt(4);

    }

    private int getTitleLabelMarginTop() {

        return GlobalResource.getPxInt(0);

    }

    private int getSubtitleLabelFontSize() {

        if (GlobalFeature.getScreenType().isTablet()) {

            return GlobalResource.getPxInt(14);

        } else {

            return GlobalResource.getPxInt(12);

        }

    }

    private int getSubTitleLabelHeight() {

        return getSubtitleLabelFontSize() + (getSubTitleLabelPaddingTopBottom() * 2);

    }

    private int getSubTitleLabelMarginTop() {

        return GlobalResource.getPxInt(0);

    }

    private int getSubTitleLabelPaddingTopBottom() {

        return GlobalResource.getPxInt(4);

    }

    /**
     * Half-unit hairline; when getPxInt rounds it to 0, 1 pixel is used so the divider still
     * shows.
     */
    private int getLineViewHeight() {

        int lineViewHeight = GlobalResource.getPxInt(0.5f);
        return (lineViewHeight != 0) ? lineViewHeight : 1;

    }

    private boolean useAdditionalTitleLabel() {

        return false;

    }

    /**
     * The height depends only on the screen type: 100 on phone, 112 otherwise, through getPxInt.
     */
    public static int appBannerControlHeight(float width) {

        if (GlobalFeature.getScreenType().isPhone()) {

            return GlobalResource.getPxInt(100);

        } else {

            return GlobalResource.getPxInt(112);

        }

    }

    /**
     * Matches the size the constructor gives a row placed in the same frame.
     */
    public static AGSize appBannerControlSize(Rect frame) {

        return new AGSize(frame.width(), appBannerControlHeight(frame.width()));

    }

}
