/*
 * Attaches a letter-text caption to a multitrack addon and carries it between option maps, parsed
 * XML and written XML. The option-map constructor takes a LetterText and an optional base path and
 * stamps the LetterText with the addon identifier. initParsable rebuilds the default duration, the
 * transform and the LetterText from a parsed map. appendBasicTo and appendExtraTo write the
 * duration, the transform and the letter value back out. refreshAddonId and setTimeRange keep the
 * LetterText's identifier and duration in step with the addon, so both expect mLetterText to be
 * set.
 */
package com.privodex.av.multitrack.addon.text;

import com.privodex.av.multitrack.addon.Addon;
import com.privodex.av.multitrack.data.Data;
import com.privodex.function.letter.LetterText;
import com.privodex.function.letter.LetterTextValue;
import com.privodex.function.letter.LetterTextValueAnimation;
import com.privodex.lang.OptionMap;
import com.privodex.lang.ParsableMap;
import com.privodex.lang.time.Time;
import com.privodex.lang.time.TimeRange;
import com.privodex.lang.transform.Transform3D;

public class TextAddon extends Addon {

    // MARK: Tag
    public static final String KEY = "text";

    // MARK: Option
    public class Option {
        /**
         * Keys read by the option-map constructor; LETTER_TEXT is also the key under which
         * getGLProcessInfoMap passes the LetterText on.
         */
        public static final String LETTER_TEXT = "letter_text";
        public static final String BASE_PATH = "base_path";
    }

    // MARK: - Instance

    protected LetterText mLetterText;

    /**
     * The overridable defaultDuration() runs during field initialisation, before any subclass
     * fields are set; initParsable may replace this value later.
     */
    protected Time mDefaultDuration = defaultDuration();
    protected Transform3D mTransform3D;

    // MARK: - Constructor
    public TextAddon() {
        super();
    }
    public TextAddon(LetterText letterText) {
        // Wraps the single LetterText in a one-entry option map so both constructors share one
        // setup path; with no BASE_PATH entry, setBasePath receives null.
        this(OptionMap.getMap(Option.LETTER_TEXT, letterText));
    }
    public TextAddon(OptionMap optionMap) {
        super(optionMap);

        String letterTextBasePath = null;
        if (optionMap.containsKey(Option.BASE_PATH)) {
            letterTextBasePath = (String) optionMap.get(Option.BASE_PATH);
        }

        if (optionMap.containsKey(Option.LETTER_TEXT)) {
            Object letterTextObject = optionMap.get(Option.LETTER_TEXT);
            // A value of any other type is ignored, which leaves mLetterText null.
            if (letterTextObject instanceof LetterText) {
                LetterText letterText = (LetterText) letterTextObject;

                mLetterText = letterText;
                // The superclass is already constructed here, so getIdentifier() is available;
                // refreshAddonId repeats this step when the id changes.
                mLetterText.setIdentifier(getIdentifier());
                mLetterText.setBasePath(letterTextBasePath);
            }
        }
    }

    // MARK: - Xml

    public void appendBasicTo(Data data) {
        super.appendBasicTo(data);

        // Written on every save, under the "value" attribute that initParsable reads back.
        data.appendTabString(String.format("<default-duration value='%s' />", mDefaultDuration.toXmlString()));
    }

    public boolean appendExtraEnabled() {
        return true;
    }

    /**
     * The transform is written first, then the letter value; the bitmap path is copied onto the
     * value just before appendTo so the output carries the current bitmap location.
     */
    public void appendExtraTo(Data data) {
        String dataString = toTransformDataParsableString();
        if (dataString != null) {
            data.appendTabString(dataString);
        }

        LetterTextValue value = mLetterText != null ? mLetterText.getValue() : null;
        if (value != null) {
            value.setBitmapPath(mLetterText.getBitmapPath());
            value.appendTo(data);
        }
    }

    // MARK: - Override

    @Override
    public TextAddon clone() throws CloneNotSupportedException {
        // super.clone() is followed by separate clones of the LetterText, duration and transform;
        // the three share one try block, so the first exception skips the clones after it.
        TextAddon clone = (TextAddon) super.clone();

        try {
            clone.mLetterText = mLetterText.clone();

            clone.mDefaultDuration = mDefaultDuration.clone();
            clone.mTransform3D = mTransform3D.clone();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return clone;
    }

    /**
     * 자막 애드온 완료시 처리 작업
     */
    public void destroy()  {
        super.destroy();

        if (mLetterText != null) {
            mLetterText.destroy();
        }
    }

    public Time defaultDuration() {
        // Three seconds, used as the starting mDefaultDuration.
        return Time.valueOf(3.0);
    }

    // MARK: - Instance

    public Time getDefaultDuration() {
        return mDefaultDuration;
    }

    public Time getDuration(final LetterTextValueAnimation.DurationType durationType) {
        return mLetterText.getDuration(durationType);
    }

    /**
     * Bundles a "Design" category and the "GLFilterLetterText" class name with the LetterText,
     * which is the addon's render input.
     */
    public OptionMap getGLProcessInfoMap() {
        OptionMap optionsMap = new OptionMap();

        optionsMap.put("category", "Design");
        optionsMap.put("class", "GLFilterLetterText");

        optionsMap.put(Option.LETTER_TEXT, mLetterText);

        return optionsMap;
    }

    /**
     * 레터 텍스트 반환하기
     * @return 레터 텍스트
     */
    public LetterText getLetterText() {
        return mLetterText;
    }

    public String getLetterTextName() {
        if (mLetterText != null) {
            return mLetterText.getLetterTextName(mIdentifier);
        }
        return null;
    }

    /**
     * 만들어진 Bitmap 파일 경로 가져오기
     * @return 만들어진 Bitmap 파일 경로
     */
    public String getLetterTextSourcePath() {
        if (mLetterText != null) {
            return mLetterText.getBitmapPath();
        }
        return null;
    }

    public Transform3D getTransform3D() {
        return mTransform3D;
    }

    @Override
    public void initParsable(ParsableMap parsable) {
        super.initParsable(parsable);

        // Expects a nested map holding a "value" string; if that string is missing, the duration
        // from defaultDuration() stays.
        if (parsable.containsKey("default-duration")) {
            String value = (String) ((OptionMap) parsable.get("default-duration")).get("value");
            if (value != null) {
                mDefaultDuration = new Time(value);
            }
        }

        if (parsable.containsKey("extra")) {
            OptionMap extraMap = (OptionMap) parsable.get("extra");

            // Transform 3D
            if (extraMap.containsKey("transform-data")) {
                // A null map leaves any existing transform unchanged.
                OptionMap transformMap = (OptionMap) extraMap.get("transform-data");
                if (transformMap != null)
                    mTransform3D = new Transform3D(transformMap);
            }

            // LetterText 복원
            if (extraMap.containsKey("value-data")) {
                OptionMap valueDataMap = (OptionMap) extraMap.get("value-data");
                if (valueDataMap != null) {
                    // A parsed LetterText replaces the current one; unlike in the constructor, it
                    // receives neither the identifier nor a base path here.
                    mLetterText = new LetterText(valueDataMap);
                }
            }
        }
    }

    public void refreshAddonId() {
        super.refreshAddonId();

        if (mLetterText != null) {
            mLetterText.setIdentifier(getIdentifier());
        }
    }

    /**
     * 타임레인지 설정하기
     * @param timeRange 자막 추가 될 타임레인지
     */
    @Override
    public void setTimeRange(TimeRange timeRange) {
        super.setTimeRange(timeRange);
        // Keeps the LetterText duration equal to the new range's duration; mLetterText must
        // already be set.
        mLetterText.setDuration(timeRange.getDuration());
    }

    public void setTransform3D(Transform3D transform3D) {
        mTransform3D = transform3D;
    }

    // 3D Transform
    protected String toTransformDataParsableString() {
        if (mTransform3D != null) {
            // Produces the "transform-data" element that initParsable reads back from the "extra"
            // map.
            return "<transform-data " + mTransform3D.toParsableString() + "/>";
        }

        return null;
    }
}
