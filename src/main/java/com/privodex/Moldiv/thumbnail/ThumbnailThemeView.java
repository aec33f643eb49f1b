/*
 * A fixed-size view group that stacks two bordered image views, a theme picture and a theme name
 * picture, both loaded by drawable name through GlobalResource. The constructor only stores the
 * size; one of the init methods has to run before measuring, since onMeasure and onLayout use both
 * children and would throw on null. onMeasure forces both children and the group to exactly
 * viewSize, and onLayout places both at the top-left corner, so the name image is drawn over the
 * picture. pointColorWithThemeName separately maps a few fixed theme names to ARGB colors.
 */
package com.privodex.Moldiv.thumbnail;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

import com.privodex.GlobalResource;
import com.privodex.Moldiv.collage.ui.FilterThemeButton;
import com.privodex.ag.geometry.AGSize;
import com.privodex.aimg.engine.preset.edit.PresetTheme;
import com.privodex.ui.text.TextAutoResizeLayout;
import com.pelratec.control.ui.ControlViewGroup;
import com.pelratec.glio.capture.ui.GLIOBorderedImageView;

public class ThumbnailThemeView extends ControlViewGroup {
    
    private static String TAG = "ThumbnailThemeView";
    
    /**
     * Both children are created by the init methods, not the constructor, and stay null until one
     * of them has run.
     */
    private GLIOBorderedImageView	borderedImageView;
    private GLIOBorderedImageView	themeNameImageView;
    public TextAutoResizeLayout	textLabel;

    /**
     * Recorded by the init methods; in initWithTheme the same flag also chooses between the on and
     * off image names.
     */
    private boolean selected;
    private AGSize thumbnailSize;
    private AGSize viewSize;
    private AGSize textLabelSize;
    
    /**
     * Set only by initWithThemeName; the initWithTheme path always passes 1.0f.
     */
    private float scale;

    /**
     * viewSize is kept by reference and read on every measure and when a selected view sets border
     * bounds, so it has to be non-null before init or measure.
     */
    public ThumbnailThemeView(Context context, AGSize viewSize) {
        super(context);
        
        this.viewSize = viewSize;
    }

    private int getSelectedTextPaddingWidth() {
        return GlobalResource.getPxInt(23);
    }

    private float getTextSize() {
        return selected ? GlobalResource.getPxInt(16) : GlobalResource.getPxInt(7);
    }

    /**
     * Builds the same two children as initWithThemeName but records no scale. Each call adds two
     * new children and repoints the fields at them; children added by an earlier call stay in the
     * group.
     */
    public void initWithTextureThemeName(String themeName, String textThemeName, boolean selected) {

        Context context = getContext();

        this.selected = selected;
        thumbnailSize = FilterThemeButton.getThemeButtonSize();
        textLabelSize = FilterThemeButton.getTextLabelSize(selected);

        // Both branches load the same drawables with the same settings; the only difference is
        // that a selected view gives the name image border bounds covering the whole viewSize.
        if (!selected) {

            this.borderedImageView = new GLIOBorderedImageView(context);
            borderedImageView.setImageDrawable(GlobalResource.getDrawable(themeName));
            borderedImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            borderedImageView.setUseAlphaValue(false);

            this.themeNameImageView = new GLIOBorderedImageView(context);
            themeNameImageView.setImageDrawable(GlobalResource.getDrawable(textThemeName));
            themeNameImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            themeNameImageView.setUseAlphaValue(false);

        } else {

            this.borderedImageView = new GLIOBorderedImageView(context);
            borderedImageView.setImageDrawable(GlobalResource.getDrawable(themeName));
            borderedImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            borderedImageView.setUseAlphaValue(false);

            this.themeNameImageView = new GLIOBorderedImageView(context);
            themeNameImageView.setImageDrawable(GlobalResource.getDrawable(textThemeName));
            themeNameImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            themeNameImageView.setBorderBounds(0, 0, viewSize.width, viewSize.height);
            themeNameImageView.setUseAlphaValue(false);
        }

        // Adding the picture first and the name image second puts the name image on top in drawing
        // order.
        addView(borderedImageView);
        addView(themeNameImageView);
    }

    /**
     * Example: selected true uses imageOnName and imageTextOnName, false uses imageName and
     * imageTextName.
     */
    public void initWithTheme(PresetTheme textureTheme, boolean selected) {

        if (selected) {
            initWithThemeName(textureTheme.imageOnName, textureTheme.imageTextOnName, selected, 1.0f);
        } else {
            initWithThemeName(textureTheme.imageName, textureTheme.imageTextName, selected, 1.0f);
        }
    }

    /**
     * Same construction as initWithTextureThemeName, also keeping scale; thumbnailSize and
     * textLabelSize are refreshed from FilterThemeButton for the chosen state.
     */
    public void initWithThemeName(String themeName, String textThemeName, boolean selected, float scale) {

        Context context = getContext();

        this.selected = selected;
        this.scale = scale;
        thumbnailSize = FilterThemeButton.getThemeButtonSize();
        textLabelSize = FilterThemeButton.getTextLabelSize(selected);

        if (!selected) {

            this.borderedImageView = new GLIOBorderedImageView(context);
            borderedImageView.setImageDrawable(GlobalResource.getDrawable(themeName));
            borderedImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            borderedImageView.setUseAlphaValue(false);

            this.themeNameImageView = new GLIOBorderedImageView(context);
            themeNameImageView.setImageDrawable(GlobalResource.getDrawable(textThemeName));
            themeNameImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            themeNameImageView.setUseAlphaValue(false);

        } else {

            this.borderedImageView = new GLIOBorderedImageView(context);
            borderedImageView.setImageDrawable(GlobalResource.getDrawable(themeName));
            borderedImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            borderedImageView.setUseAlphaValue(false);

            this.themeNameImageView = new GLIOBorderedImageView(context);
            themeNameImageView.setImageDrawable(GlobalResource.getDrawable(textThemeName));
            themeNameImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            themeNameImageView.setBorderBounds(0, 0, viewSize.width, viewSize.height);

            themeNameImageView.setUseAlphaValue(false);
        }

        addView(borderedImageView);
        addView(themeNameImageView);
    }
    
    public void release() {
    }
    
    // ################################# Point Color ##################################
    
    /**
     * 해당 테마 텍스쳐 이름에 따라 필터버튼에 점찍을 색상 정의
     */
    public int pointColorWithThemeName(String themeName) {

        // Matching is exact and case-sensitive, so "cute" falls through to the default; a null
        // name throws NullPointerException because equals is called on it.
        if (themeName.equals("CUTE")) {
            return Color.argb(0xb2, 0xef, 0xbf, 0x00);
        } else if (themeName.equals("SEXY")) {
            return Color.argb(0xcc, 0xab, 0x4b, 0x9b);
        } else if (themeName.equals("ELEGANCE")) {
            return Color.argb(0xcc, 0xf5, 0x3f, 0x5d);
        } else if (themeName.equals("NATURAL")) {
            return Color.argb(0xb2, 0xa4, 0x93, 0xa1);
        } else {
            // Any other name gets a dark gray with alpha 0x7f, about half opacity.
            return Color.argb(0x7f, 0x0d, 0x0d, 0x0d);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Both children are laid out at the origin at their measured size, which onMeasure set to
        // viewSize, so they overlap exactly; the l, t, r, b bounds passed in are not used for
        // placement.
        super.onLayout(changed, l, t, r, b);

            borderedImageView.layout(0, 0, borderedImageView.getMeasuredWidth(), borderedImageView.getMeasuredHeight());

        themeNameImageView.layout(0, 0, themeNameImageView.getMeasuredWidth(), themeNameImageView.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Children are measured EXACTLY at viewSize regardless of the incoming specs; with
        // viewSize 100x120, both children and the group become 100x120 even if the parent offers
        // less.
        borderedImageView.measure(MeasureSpec.makeMeasureSpec(viewSize.width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(viewSize.height, MeasureSpec.EXACTLY));


        themeNameImageView.measure(MeasureSpec.makeMeasureSpec(viewSize.width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(viewSize.height, MeasureSpec.EXACTLY));


        // The group reports viewSize as its own size, replacing whatever super.onMeasure recorded.
        setMeasuredDimension(viewSize.width, viewSize.height);
    }
}
