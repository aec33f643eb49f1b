/*
 * Holds the full styling state of a block of text: its string, font, size, fill, spacing,
 * alignment, and owned shadow, outline, label and animation settings. It also derives fixed
 * rendering metrics from a 64-unit font size. The state is written out as markup: appendBeginTo
 * writes the opening value-data tag with its scalar attributes, appendBasicTo writes the text and
 * each child section, and appendEndTo closes the tag. initParsable rebuilds the state from a
 * parsed map, and editOptionMap applies partial edits and reports them as a bit mask. Instances
 * are deep-copied through the copy constructor, which clone uses.
 */
package com.privodex.function.letter;

import android.graphics.Bitmap;
import android.graphics.Typeface;

import com.privodex.GlobalFont;
import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSizeF;
import com.privodex.av.multitrack.ObjectBase;
import com.privodex.av.multitrack.data.Data;
import com.privodex.gl.model.GLColorComponents;
import com.privodex.lang.OptionMap;
import com.privodex.lang.ParsableInitMap;
import com.privodex.lang.ParsableMap;
import com.privodex.lang.ParsableToString;
import com.privodex.lang.time.Time;
import com.privodex.preset.font.FontPresetData;
import com.privodex.preset.font.FontPresetItem;
import com.privodex.preset.letter.LetterTextAnimationPresetItem;
import com.privodex.util.StringUtil;

import java.util.List;

/**
 * Joins the serialization hooks from ObjectBase with map parsing, string output and cloning. Every
 * path that sets the text goes through setText, so mText and mLocalScale stay consistent.
 */
public class LetterTextValue
        extends ObjectBase
        implements LetterTextOption.Interface, Cloneable, ParsableInitMap, ParsableToString {

    private String mText;
    /**
     * Font scale factor derived from mText's byte count by getLocalScale. It is recomputed on
     * every setText call.
     */
    private float mLocalScale;

    /**
     * Base font size in unscaled units. getStaticPx multiplies it by 2.45, giving 156.8 px, and
     * most texture and spacing metrics below are derived from that value.
     */
    private static final float FONT_SIZE = 64.0f;

    /**
     * setSize scales the given size to this width, keeping its aspect ratio, to produce
     * mStandardSize.
     */
    private static final int STANDARD_WIDTH = 2048;
    /**
     * Fixed widths returned unchanged by getRenderingWidth and getTextureTotalWidth. Unlike the
     * heights, they do not depend on the font size.
     */
    private static final int RENDERING_WIDTH = 8192;
    private static final int TEXTURE_TOTAL_WIDTH = 4096;

    private static final float OFFSET_WIDTH = 16.0f;
    private static final float OFFSET_HEIGHT = 32.0f;

    /**
     * Written as a separate letter-text element only when non-null. It is not copied by the copy
     * constructor.
     */
    private String mBitmapPath;

    private boolean mAnimationPause;

    /**
     * Read only by setAnimationPause while editing: when set and not paused, it keeps the
     * animation enabled.
     */
    private boolean mIsAnimationEditing;

    /**
     * A null fontItem keeps the default typeface and leaves mFontName null, so the serialized tag
     * then has no font-name attribute. Spacing and strength start at their base defaults, and fill
     * starts as NONE with white as the stored color.
     */
    public LetterTextValue(final String text, FontPresetItem fontItem, final AGSizeF size) {
        if (fontItem != null) setFontItem(fontItem);
        else mTypeface = GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500);
        mScale = 1.0f;
        setText(text);
        setSize(size);
        mFill = Fill.NONE;
        mFillColor = GLColorComponents.color(1.0f, 1.0f, 1.0f);
        mShadow = new LetterTextValueShadow();
        mOutline = new LetterTextValueOutline();
        mLabel = new LetterTextValueLabel();
        mAnimation = new LetterTextValueAnimation();
        mNoneAnimation = new LetterTextValueAnimation();
        mItemSpacing = defaultItemSpacingBase();
        mLineSpacing = defaultLineSpacingBase();
        mStrength = defaultStrengthBase();
        mAlignType = AlignType.LEFT;
        mAnimationEnable = AnimationEnable.ENABLE;
    }

    /**
     * Resolves the font by name through the preset data, then delegates to the main constructor.
     */
    public LetterTextValue(final String text, final String fontName, final AGSizeF size) {
        this(text, FontPresetData.data().getItem(fontName), size);
    }

    /**
     * Deep-copies size, fill color and the shadow, outline, label and animation objects, so edits
     * to the copy do not touch the original. Animation enable is reset to ENABLE rather than
     * copied. The bitmap path and the pause and editing flags keep their defaults. The standard
     * size is recomputed by setSize.
     */
    public LetterTextValue(final LetterTextValue original) {
        mTypeface = original.mTypeface;
        mFontName = original.mFontName;
        mScale = original.mScale;
        setText(original.getText());
        setSize(original.mSize.clone());
        mFill = original.mFill;
        mFillColor = original.mFillColor.clone();
        mPatternValue = original.mPatternValue;
        mShadow = new LetterTextValueShadow(original.mShadow);
        mOutline = new LetterTextValueOutline(original.mOutline);
        mLabel = new LetterTextValueLabel(original.mLabel);
        mAnimation = new LetterTextValueAnimation(original.mAnimation);
        mNoneAnimation = new LetterTextValueAnimation();
        mItemSpacing = original.mItemSpacing;
        mLineSpacing = original.mLineSpacing;
        mStrength = original.mStrength;
        mAlignType = original.mAlignType;
        mAnimationEnable = AnimationEnable.ENABLE;
    }

    /**
     * All state comes from initParsable. Sections whose keys are absent stay null here: with no
     * animation-data, mAnimation and mNoneAnimation are both null, and without animation-enable,
     * mAnimationEnable is also null.
     */
    public LetterTextValue(final OptionMap optionMap) {
        initParsable(ParsableMap.getMap(optionMap));
    }

    @Override
    public LetterTextValue clone() {
        return new LetterTextValue(this);
    }

    public void debugLog() {
    }

    /**
     * The text goes inside a CDATA block with newlines turned into the line marker. Each "]]>" is
     * split, so "a]]>b" becomes "a]]]]><![CDATA[>b" and cannot end the block early. Each child
     * section is written only when its string is non-null, meaning its object exists.
     */
    @Override
    public void appendBasicTo(Data data) {

        // 텍스트
        data.appendTabFormat("<text><![CDATA[%s]]></text>",
                getStringToLineReplacedText(mText).replace("]]>", "]]]]><![CDATA[>"));

        // 그림자 데이터
        String shadowString = toShadowDataParsableString();
        if (shadowString != null) data.appendTabString(shadowString);

        // 외각선 데이터
        String outlineString = toOutlineDataParsableString();
        if (outlineString != null) data.appendTabString(outlineString);

        // 라벨 데이터
        String labelString = toLabelDataParsableString();
        if (labelString != null) data.appendTabString(labelString);

        // 애니메이션 데이터
        String animationString = toAnimationDataParsableString();
        if (animationString != null) data.appendTabString(animationString);

        // 비트맵 이미지 파일 경로
        String bitmapPathString = toBitmapPathParsableString();
        if (bitmapPathString != null) data.appendTabString(bitmapPathString);
    }

    @Override
    public void appendBeginTo(Data data) {
        data.appendTabString(toValueDataFrontParsableString());
    }

    @Override
    public void appendEndTo(Data data) {
        data.appendTabString(toValueDataBackParsableString());
    }

    // 변경된 항목을 비트 마스크로 반환한다.
    @Override
    public int editOptionMap(OptionMap optionMap) {
        // Each branch ORs a nested low-bit mask: 0xf for fill or strength, 0xff for spacing or
        // alignment, 0xfff for text or size, 0xffff for font. A wider change therefore also
        // carries every narrower bit.
        int editItem = 0;

        // The optional "fill" key picks the fill type that goes with the color. An unknown fill
        // name resolves to NONE.
        if (optionMap.containsKey("fill-color")) {
            if (optionMap.containsKey("fill")) mFill = Fill.from(optionMap.getString("fill", "none"));
            setFillColorComponents(GLColorComponents.color(optionMap.getInt("fill-color")), mFill);
            editItem |= 0xf;
        }

        // setPatternValue always sets the fill to PATTERN, so with a pattern key the result is
        // PATTERN whatever "fill" said.
        if (optionMap.containsKey("fill-pattern")) {
            if (optionMap.containsKey("fill")) mFill = Fill.from(optionMap.getString("fill", "none"));
            setPatternValue(optionMap.getString("fill-pattern"));
            editItem |= 0xf;
        }

        if (optionMap.containsKey("strength")) {
            setStrength(optionMap.getFloat("strength"));
            editItem |= 0xf;
        }

        if (optionMap.containsKey("line-spacing")) {
            setLineSpacing(optionMap.getFloat("line-spacing"));
            editItem |= 0xff;
        }

        if (optionMap.containsKey("item-spacing")) {
            setItemSpacing(optionMap.getFloat("item-spacing"));
            editItem |= 0xff;
        }

        // A value that is not a FontPresetItem is ignored and sets no bits.
        if (optionMap.containsKey("font-item")) {
            final Object object = optionMap.get("font-item");
            if (object instanceof FontPresetItem) {
                setFontItem((FontPresetItem) object);
                editItem |= 0xffff;
            }
        }

        // The text is cut to defaultLimitByteCount (200 bytes) before being stored. setText then
        // picks the local scale, which is 0.75 once more than 100 bytes remain.
        if (optionMap.containsKey("text")) {
            String text = optionMap.getString("text");
            StringUtil.getByteCount(text);
            setText(StringUtil.getLimitedText(text, defaultLimitByteCount()));
            editItem |= 0xfff;
        }

        // Accepts either an AGSizeF or its string form. Any other type changes nothing and sets no
        // bits.
        if (optionMap.containsKey("size")) {
            final Object object = optionMap.get("size");
            if (object instanceof AGSizeF) {
                setSize((AGSizeF) object);
                editItem |= 0xfff;
            } else if (object instanceof String) {
                setSize(AGSizeF.fromString((String) object));
                editItem |= 0xfff;
            }
        }

        // An Integer is read as an AlignType ordinal and a String as a lowercase name. A value of
        // another type leaves the alignment unchanged but still sets the 0xff bits.
        if (optionMap.containsKey("text-align")) {
            final Object object = optionMap.get("text-align");

            if (object instanceof Integer) mAlignType = AlignType.fromInt((int) object);
            else if (object instanceof String) mAlignType = AlignType.fromString((String) object);

            editItem |= 0xff;
        }

        // Each child object reads its own keys from the same map, and its returned mask is merged
        // in. A null child contributes nothing.
        if (mShadow != null) editItem |= mShadow.editOptionMap(optionMap);
        if (mOutline != null) editItem |= mOutline.editOptionMap(optionMap);
        if (mLabel != null) editItem |= mLabel.editOptionMap(optionMap);
        if (mAnimation != null) {
            editItem |= mAnimation.editOptionMap(optionMap);

            // animation-enable is honored only when an animation object exists.
            if (optionMap.containsKey("animation-enable")) {
                if (optionMap.getBoolean("animation-enable")) {
                    mAnimationEnable = AnimationEnable.ENABLE;
                } else {
                    mAnimationEnable = AnimationEnable.DISABLE;

                }
            }
        }

        // 디버그 로그
        debugLog();

        return editItem;
    }

    // 구조화된 맵에서 값을 설정한다.
    @Override
    public void initParsable(ParsableMap map) {

        if (map.containsKey("font-name")) {
            String fontName = map.getString("font-name");

            setFontItem(FontPresetData.data().getItem(fontName));
        } else {
            mTypeface = GlobalFont.getTypeface(GlobalFont.Style.REGULAR_500);
        }

        mScale = map.getFloat("scale");

        // Stored text may be a string containing line markers or a nested option map, which
        // setTextFromOption unwraps.
        if (map.containsKey("text")) {
            Object textObject = map.get("text");

            if (textObject instanceof String) {
                setText(getStringFromLineReplacedText(map.getString("text", "")));
            } else if (textObject instanceof OptionMap) {
                setTextFromOption((OptionMap) textObject);
            }
        }
        
        // Fill defaults to "none" when absent. fill-color is read back from the "#" hex string
        // written by toValueDataFrontParsableString, and white is used when it is missing.
        mFill = Fill.from(map.getString("fill", "none"));

        if (map.containsKey("fill-color")) {
            mFillColor = GLColorComponents.color(map.getString("fill-color"));
        } else {
            mFillColor = GLColorComponents.color(1.0f, 1.0f, 1.0f);
        }

        if (map.containsKey("pattern")) {
            mPatternValue = map.getString("pattern");
        }

        mItemSpacing = map.getFloat("item-spacing");
        mLineSpacing = map.getFloat("line-spacing");
        mStrength = map.getFloat("strength");

        // Both sizes are read as stored, bypassing setSize, so standard-size is not recomputed
        // from size here.
        mSize = AGSizeF.fromString(map.getString("size"));
        mStandardSize = AGSizeF.fromString(map.getString("standard-size"));

        // fromString maps any value other than "center" or "left" to RIGHT.
        mAlignType = AlignType.fromString(map.getString("text-align"));

        // A missing key leaves the current object in place, null for a freshly built instance. A
        // key whose value is not an option map gets a default object.
        if (map.containsKey("shadow-data")) {
            Object object = map.get("shadow-data");
            if (object instanceof OptionMap)
                mShadow = new LetterTextValueShadow((OptionMap) object);
            else
                mShadow = new LetterTextValueShadow();
        }

        if (map.containsKey("outline-data")) {
            Object object = map.get("outline-data");
            if (object instanceof OptionMap)
                mOutline = new LetterTextValueOutline((OptionMap) object);
            else
                mOutline = new LetterTextValueOutline();
        }

        if (map.containsKey("label-data")) {
            Object object = map.get("label-data");
            if (object instanceof OptionMap)
                mLabel = new LetterTextValueLabel((OptionMap) object);
            else
                mLabel = new LetterTextValueLabel();
        }

        if (map.containsKey("animation-data")) {
            Object object = map.get("animation-data");
            if (object instanceof OptionMap)
                mAnimation = new LetterTextValueAnimation((OptionMap) object);
            else
                mAnimation = new LetterTextValueAnimation();

            // The fallback animation is created only here when parsing, so it exists only if
            // animation-data was present.
            if (mNoneAnimation == null)
                mNoneAnimation = new LetterTextValueAnimation();
        }

        if (map.containsKey("animation-enable")) {
            if (map.getBoolean("animation-enable")) {
                mAnimationEnable = AnimationEnable.ENABLE;
            } else {
                mAnimationEnable = AnimationEnable.DISABLE;

            }
        }
    }

    /**
     * Example output: <value-data text-align='left' scale='1.0' strength='1.0' size=… fill='color'
     * fill-color='#…' item-spacing='0.0' line-spacing='0.0' >. fill-color is written only for
     * COLOR and PALETTE fills, and pattern is written whenever a pattern name is set, whatever the
     * fill type.
     */
    public String toValueDataFrontParsableString() {
        String string = "<value-data";

        // 정렬
        string += " text-align=\'" + mAlignType.toString().toLowerCase() + "\' ";

        // 폰트 이름
        if (mFontName != null) string += "font-name=\'" + mFontName + "\' ";

        // 스케일
        string += "scale=\'" + mScale + "\' ";

        // 스트랭스
        string += "strength=\'" + mStrength + "\' ";

        // 사이즈
        if (mSize != null) string += "size=\'" + mSize + "\' ";
        if (mStandardSize != null) string += "standard-size=\'" + mStandardSize + "\' ";

        // 채움 타입
        string += "fill=\'" + mFill.asKey() + "\' ";

        // 채움 색상 컴포넌트
        if (mFill == Fill.COLOR || mFill == Fill.PALETTE)
            string += "fill-color=\'" + mFillColor.toHexString("#") + "\' ";

        // 패턴 값
        if (mPatternValue != null) string += "pattern=\'" + mPatternValue + "\' ";

        // 간격
        string += "item-spacing=\'" + mItemSpacing + "\' ";
        string += "line-spacing=\'" + mLineSpacing + "\' ";

        // 마지막
        string += ">";

        return string;
    }

    public String toValueDataBackParsableString() {
        return "</value-data>";
    }

    /**
     * This and the next three methods return null when their child object is absent, which tells
     * appendBasicTo to skip that section.
     */
    public String toShadowDataParsableString() {
        if (mShadow != null)
            return mShadow.toParsableString();
        else
            return null;
    }

    public String toOutlineDataParsableString() {
        if (mOutline != null)
            return mOutline.toParsableString();
        else
            return null;
    }

    public String toLabelDataParsableString() {
        if (mLabel != null)
            return mLabel.toParsableString();
        else
            return null;
    }

    public String toAnimationDataParsableString() {
        if (mAnimation != null)
            return mAnimation.toParsableString();
        else
            return null;
    }

    /**
     * Writes a self-closing letter-text element carrying only the bitmap path, or null when no
     * path is set.
     */
    public String toBitmapPathParsableString() {
        if (mBitmapPath != null) {
            String parsableString = "<letter-text";
            // 비트맵 패스
            parsableString += " bitmap-path=\'" + mBitmapPath + "\' ";
            parsableString += "/>";
            return parsableString;
        } else {
            return null;
        }
    }

    /**
     * Covers only the opening and closing tags. The text and child sections are written only
     * through appendBasicTo.
     */
    @Override
    public String toParsableString() {
        return toValueDataFrontParsableString()
                + toValueDataBackParsableString();
    }

    public void setBitmapPath(String bitmapPath) {
        mBitmapPath = bitmapPath;
    }

    public String getFontName() {
        return mFontName;
    }

    public float getScale() {
        return mScale;
    }

    public void setScale(float scale) {
        mScale = scale;
    }

    public String getText() { return mText; }

    public float getLocalScale() { return mLocalScale; }

    /**
     * Recomputes the local scale with every text change.
     */
    public void setText(final String text) {
        mText = text;
        mLocalScale = getLocalScale(text);
    }

    // 바이트 수가 100을 넘으면 작은 폰트 스케일(0.75)을 쓴다.
    public static float getLocalScale(final String text) {
        return (StringUtil.getByteCount(text) > 100) ? 0.75f : 1f;
    }

    /**
     * Unwraps nested "text" maps until a string is found. Any other value leaves the current text
     * unchanged.
     */
    public void setTextFromOption(final OptionMap option) {
        final Object object = option.get("text");

        if (object instanceof OptionMap) {
            setTextFromOption((OptionMap) object);
        } else if (object instanceof String) {
            setText(getStringFromLineReplacedText((String) object));
        }
    }

    /**
     * Inverse of getStringToLineReplacedText, so "a\nb" survives a save and load. Marker text
     * typed literally by a user also becomes a newline on load.
     */
    public static String getStringFromLineReplacedText(String text) { return text.replace(defaultLineReplacement(), "\n"); }

    public static String getStringToLineReplacedText(String text) {
        return text.replace("\n", defaultLineReplacement());
    }

    public Typeface getTypeface() {
        return mTypeface;
    }

    public AGSizeF getSize() {
        return mSize;
    }

    /**
     * Stores a copy of the given size. Example: 1080×1920 gives a standard size of 2048 ×
     * (1920·2048/1080) ≈ 2048×3640.9.
     */
    public void setSize(final AGSizeF size) {
        mSize = new AGSizeF(size);
        mStandardSize = new AGSizeF(STANDARD_WIDTH, size.height * STANDARD_WIDTH / size.width);
    }

    public AGSizeF getStandardSize() { return mStandardSize; }

    public int getStandardWidth() { return STANDARD_WIDTH; }

    public int getRenderingWidth() {
        return RENDERING_WIDTH;
    }

    public Fill getFill() {
        return mFill;
    }

    public GLColorComponents getFillColor() {
        return mFillColor;
    }

    public Bitmap getPatternBitmap() {
        return GlobalResource.getBitmapFromDrawable(mPatternValue);
    }

    public String getPatternValue() {
        return mPatternValue;
    }

    /**
     * Turns a pattern name into a style label. "pattern_style_g_05" gives "Style5", and
     * "pattern_style_m_03" gives 3 + 41, which is "Style44". A name matching no prefix gives
     * "Style0". The pattern value must be non-null.
     */
    public String getPatternValueForFlurry() {
        int patternNumber = 0;

        if (mPatternValue.contains("pattern_style_g_0")) {
            patternNumber = Integer.parseInt(mPatternValue.replace("pattern_style_g_0", ""));
        } else if (mPatternValue.contains("pattern_style_g_")) {
            patternNumber = Integer.parseInt(mPatternValue.replace("pattern_style_g_", ""));
        } else if (mPatternValue.contains("pattern_style_m_0")) {
            patternNumber = Integer.parseInt(mPatternValue.replace("pattern_style_m_0", ""));
            patternNumber += 41;
        } else if (mPatternValue.contains("pattern_style_m_")) {
            patternNumber = Integer.parseInt(mPatternValue.replace("pattern_style_m_", ""));
            patternNumber += 41;
        }

        return "Style" + String.valueOf(patternNumber);
    }

    public float getItemSpacing() { return mItemSpacing; }

    public float getLineSpacing() { return mLineSpacing; }

    public float getStrength() { return mStrength; }

    public AlignType getAlignType() { return mAlignType; }

    public void setFontItem(final FontPresetItem fontItem) {
        mFontName = fontItem.getName();
        mTypeface = fontItem.getTypeface();
    }

    public void setFillColorComponents(final GLColorComponents colorComponents, final Fill fill) {
        mFill = fill;
        mFillColor = colorComponents;
    }

    public void setPatternValue(final String value) {
        mFill = Fill.PATTERN;
        mPatternValue = value;
    }

    private void setItemSpacing(final float itemSpacing) {
        mItemSpacing = itemSpacing;
    }

    private void setLineSpacing(final float lineSpacing) {
        mLineSpacing = lineSpacing;
    }

    private void setStrength(final float strength) {
        mStrength = strength;
    }

    /**
     * A DISABLE state returns the fallback animation's item. A null state counts as enabled.
     */
    public LetterTextAnimationPresetItem getAnimationItem() {
        if (!AnimationEnable.asBoolean(mAnimationEnable)) {
            return mNoneAnimation.getItem();
        }

        return mAnimation.getItem();
    }

    /**
     * Outside editing, the animation is always enabled. While editing it is disabled, unless the
     * call is not a pause and the animation-editing flag is set. For example, (false, true) with
     * editing set leaves it ENABLE, and (true, true) leaves it DISABLE.
     */
    public void setAnimationPause(boolean isPause, boolean editing) {
        mAnimationPause = isPause;

        if (editing) {
            mAnimationEnable = AnimationEnable.DISABLE;

            if (!isPause && mIsAnimationEditing) {
                mAnimationEnable = AnimationEnable.ENABLE;
            }
        } else {
            mAnimationEnable = AnimationEnable.ENABLE;
        }
    }

    public boolean getAnimationPause() {
        return mAnimationPause;
    }

    /**
     * Must be set before setAnimationPause for it to affect that call.
     */
    public void setAnimationEditing(boolean isEditing) {
        mIsAnimationEditing = isEditing;
    }

    /**
     * This and the following animation accessors delegate to mAnimation and need it to be
     * non-null.
     */
    public Time getAnimationDuration(LetterText letterText, LetterTextValueAnimation.DurationType durationType) {
        return  mAnimation.getDuration(letterText, durationType);
    }

    public void setAnimationDuration(Time duration) {
        mAnimation.setDuration(duration);
    }

    public float getAnimationSpeed() {
        return  mAnimation.getSpeed();
    }

    public List<Float> getStartRandomList() {
        return mAnimation.getStartRandomList();
    }

    public void setStartRandomList(final List<Float> startRandomList) {
        mAnimation.setStartRandomList(startRandomList);
    }

    public List<Float> getFadeRandomList() {
        return mAnimation.getFadeRandomList();
    }

    public void setFadeRandomList(final List<Float> fadeRandomList) {
        mAnimation.setFadeRandomList(fadeRandomList);
    }

    public float getFontSize() {
        return FONT_SIZE;
    }

    /**
     * 64 × 2.45 = 156.8 px.
     */
    public float getFontSizePx() {
        return getStaticPx(getFontSize());
    }

    /**
     * Two font heights per line: ceil(313.6) = 314 px.
     */
    public int getTextureLineHeight() {
        return (int) Math.ceil(getFontSizePx() * 2);
    }

    /**
     * Eight texture lines: 314 × 8 = 2512 px.
     */
    public int getTextureTotalHeight() {
        return getTextureLineHeight() * 8;
    }

    public int getTextureTotalWidth() {
        return TEXTURE_TOTAL_WIDTH;
    }

    public float getOffsetWidth() {
        return OFFSET_WIDTH;
    }

    /**
     * 16 × 2.45 = 39.2 px. The offset height below gives 32 × 2.45 = 78.4 px.
     */
    public float getOffsetWidthPx() {
        return getStaticPx(getOffsetWidth());
    }

    public float getOffsetHeight() {
        return OFFSET_HEIGHT;
    }

    public float getOffsetHeightPx() {
        return getStaticPx(getOffsetHeight());
    }

    /**
     * Unit-to-pixel factor shared by every getStaticPx conversion.
     */
    public static float getPxScale() {
        return 2.45f;
    }

    /**
     * Eight font heights: ceil(156.8 × 8) = ceil(1254.4) = 1255 px.
     */
    public int getRenderingHeight() {
        return (int) Math.ceil(getFontSizePx() * 8);
    }

    /**
     * Spacing is a fraction of the pixel font size. At the -0.5 minimum, -0.5 × 0.4 × 156.8 =
     * -31.36 px, while +0.5 gives 78.4 px.
     */
    public float getRenderingItemSpacing() {
        float itemSpacing = mItemSpacing;
        float fontSizePx = getStaticPx(FONT_SIZE);

        // 음수 간격은 2/5로 줄여서 적용한다.
        if (itemSpacing < 0)
            return (itemSpacing * 2f / 5f) * fontSizePx;
        else
            return itemSpacing * fontSizePx;
    }

    /**
     * Unlike item spacing, negative values are not reduced: -0.5 gives -78.4 px.
     */
    public float getRenderingLineSpacing() {
        return mLineSpacing * getStaticPx(FONT_SIZE);
    }

    public static float getStaticPx(final float value) {
        return value * getPxScale();
    }

    public LetterTextValueShadow getShadow() {
        return mShadow;
    }

    public LetterTextValueOutline getOutline() {
        return mOutline;
    }

    public LetterTextValueLabel getLabel() {
        return mLabel;
    }

    /**
     * Byte limit applied to incoming text in editOptionMap.
     */
    public static int defaultLimitByteCount() { return 200; }

    /**
     * Stands in for each newline in serialized text.
     */
    public static String defaultLineReplacement() { return "[\u21b5]"; }

    /**
     * Speed, strength and spacing defaults come in base, minimum and maximum triples. Spacing
     * ranges from -0.5 to 0.5 font heights.
     */
    public static float defaultSpeedBase() { return 1.0f; }

    public static float defaultSpeedMinimum() { return 0.5f; }

    public static float defaultSpeedMaximum() { return 2.0f; }

    public static Time defaultDurationBase() { return Time.valueOf(3.0); }

    public static float defaultStrengthBase() { return 1.0f; }

    public static float defaultStrengthMinimum() { return 0.0f; }

    public static float defaultStrengthMaximum() { return 1.0f; }

    public static float defaultItemSpacingBase() { return 0.0f; }

    public static float defaultItemSpacingMinimum() { return -0.5f; }

    public static float defaultItemSpacingMaximum() { return 0.5f; }

    public static float defaultLineSpacingBase() { return 0.0f; }

    public static float defaultLineSpacingMinimum() { return -0.5f; }

    public static float defaultLineSpacingMaximum() { return 0.5f; }

    /**
     * mStandardSize is derived from mSize by setSize but loaded directly by initParsable.
     */
    private AGSizeF mStandardSize;
    private AGSizeF mSize;

    private float mScale;

    private String mPatternValue;
    private float mItemSpacing;
    private float mLineSpacing;
    private float mStrength;

    private LetterTextValueShadow mShadow;
    private LetterTextValueOutline mOutline;
    private LetterTextValueLabel mLabel;
    private LetterTextValueAnimation mAnimation;
    /**
     * Fallback whose item getAnimationItem returns when animation is disabled.
     */
    private LetterTextValueAnimation mNoneAnimation;

    private String mFontName;

    private AnimationEnable mAnimationEnable;

    private Typeface mTypeface;

    private AlignType mAlignType;

    private GLColorComponents mFillColor;
    private Fill mFill;

    /**
     * Each key is the lowercase name used in the fill attribute.
     */
    public static enum Fill {
        NONE("none"),
        PATTERN("pattern"),
        COLOR("color"),
        PALETTE("palette")
        ;

        protected String mKey;

        private Fill(final String key) { mKey = key; }

        public String asKey() { return mKey; }

        /**
         * Matching ignores case. A null or unknown key returns NONE.
         */
        public static Fill from(final String key) {
            for (Fill fillType : values()) {
                if (fillType.asKey().equalsIgnoreCase(key)) { return fillType; }
            }
            return NONE;
        }
    }

    /**
     * asBoolean treats only DISABLE as false, so a null state reads as enabled.
     */
    public static enum AnimationEnable {

        ENABLE,
        DISABLE,
        ;

        public static boolean asBoolean(final AnimationEnable animationEnable) {
            return (animationEnable == DISABLE) ? false : true;
        }

        public static AnimationEnable fromBoolean(final boolean animationEnable) {
            return animationEnable ?  ENABLE : DISABLE;
        }
    }

    /**
     * Declaration order fixes the ordinals used by fromInt (CENTER 0, LEFT 1, RIGHT 2), so
     * reordering would change what stored integers mean. fromInt defaults to LEFT, while the
     * case-sensitive fromString defaults to RIGHT.
     */
    public static enum AlignType {

        CENTER,
        LEFT,
        RIGHT,
        ;

        public static AlignType fromInt(final int align) {
            if (align == CENTER.ordinal()) {
                return CENTER;
            } else if (align == RIGHT.ordinal()) {
                return RIGHT;
            } else {
                return LEFT;
            }
        }

        public static AlignType fromString(final String align) {
            if (align.equals("center")) {
                return CENTER;
            } else if (align.equals("left")) {
                return LEFT;
            } else {
                return RIGHT;
            }
        }
    }

}
