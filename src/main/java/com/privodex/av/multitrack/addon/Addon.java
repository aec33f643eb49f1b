/*
 * Addon is a timed item on a layer with a numeric identifier, a layer tag and priority, and the
 * time range and speed it inherits from AddonBase. Identifiers come from a static counter:
 * initialize loads it once from the default shared preferences, and countUpAddonId increments and
 * saves it, so numbering continues across app restarts. Both constructors call initialize before
 * any counting. Through ObjectBase.appendTo the addon writes itself as an addon element, and
 * initParsable reads the same attribute names back from a ParsableMap.
 */
package com.privodex.av.multitrack.addon;

import android.content.SharedPreferences;

import com.privodex.GlobalPreferences;
import com.privodex.av.multitrack.data.Data;
import com.privodex.lang.OptionMap;
import com.privodex.lang.ParsableInitMap;
import com.privodex.lang.ParsableMap;
import com.privodex.lang.time.TimeRange;

public class Addon extends AddonBase implements ParsableInitMap {

    protected static boolean initialized;
    protected static int addonId = 0;

    protected int mLayerTag;
    protected int mLayerPriority;

    protected int mIdentifier;

    protected Mode mMode = Mode.INFINITY;

    //////////
    // Init

    public Addon() {
        initialize();
        mIdentifier = countUpAddonId();
        // Default speed
        mSpeed = 1.0;
        mTimeRange = TimeRange.zero();
    }

    public Addon(OptionMap option) {
        initialize();
        // This path gets its identifier and speed from initParsable, which falls back to a fresh
        // counter id and speed 1.0 when the map lacks them.
        initParsable(ParsableMap.getMap(option));
    }

    /**
     * Addon 클래스 초기 설정 라인을 수행합니다.
     */
    public static void initialize() {

        if(!initialized) {
            initialized = true;

            // Get saved identifier value.
            SharedPreferences prefs = GlobalPreferences.getDefaultPreferences();
            addonId = prefs.getInt(getAddonIdKey(), 0);
        }
    }

    protected static String getAddonIdKey() {
        return "global_addon_id";
    }

    //////////
    // Getter / setter

    public void setIdentifier(int identifier) {
        this.mIdentifier = identifier;
    }

    public int getIdentifier() {
        return this.mIdentifier;
    }

    public String getIdentifierString() {
        return mIdentifier + "";
    }

    public void setLayerTag(int layerTag) {
        this.mLayerTag = layerTag;
    }

    public int getLayerTag() {
        return this.mLayerTag;
    }

    public void setLayerPriority(int layerPriority) {
        this.mLayerPriority = layerPriority;
    }

    public int getLayerPriority() {
        return this.mLayerPriority;
    }

    /**
     * Addon을 생성할 때 저장된 Id 정보를 불러와서 1씩 증가 시킨 후 ID를 반환합니다.
     */
    public static int countUpAddonId() {

        // Count up addon id.
        addonId++;

        // Save across app restart.
        SharedPreferences prefs = GlobalPreferences.getDefaultPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(getAddonIdKey(), addonId);
        // commit writes synchronously, so the stored counter already matches the returned id
        // before another addon can be numbered.
        editor.commit();

        return addonId;
    }

    //////////
    // Class type

    public String classType() {

        // Returns the runtime class name, so a subclass is written with its own type in the addon
        // element.
        return this.getClass().getName();
    }

    //////////
    // Initialize objects

    public void init() {
        /* DID NOTHING */
    }

    //////////
    // Destroy

    public void destroy() {
        /* DID NOTHING */
    }

    /**
     * XML data에서 기대되는 엘리먼트를 append합니다.
     */
    @Override
    public void appendBasicTo(Data data) {
        // Writes the range and speed under time-range and speed, the keys that initParsable reads
        // after merging the time-data map into the top level.
        data.appendTabFormat("<time-data time-range='" + mTimeRange.toParsableString() + "' speed='" + mSpeed + "' />");
    }

    /**
     * XML data에서 기대되는 엘리먼트를 append합니다.
     */
    @Override
    public void appendBeginTo(Data data) {

        data.appendTabFormat("<addon id='" + mIdentifier + "' type='" + classType() + "' layer-tag='" + mLayerTag + "' layer-priority='" + mLayerPriority + "' >");
    }

    /**
     * XML data에서 기대되는 엘리먼트를 append합니다.
     */
    @Override
    public void appendEndTo(Data data) {

        data.appendTabFormat("</addon>");
    }

    /**
     * Addon을 복제합니다.
     */
    @Override
    public Addon clone() throws CloneNotSupportedException {
        // super.clone ends in Object.clone, a field-by-field copy. The time ranges are then
        // replaced by their own clones, so editing the clone's timing leaves this addon untouched.
        // mOffset still refers to the same object. The identifier is kept, so call refreshAddonId
        // on the copy when it needs a distinct id.
        Addon cloned = (Addon) super.clone();

        try {
            cloned.mTimeRange = this.mTimeRange.clone();
            cloned.mSpeed = this.mSpeed;

            if(this.mCachedTimeRange != null) {
                cloned.mCachedTimeRange = this.mCachedTimeRange.clone();
            }

            cloned.mIdentifier = this.mIdentifier;

            cloned.mLayerTag = this.mLayerTag;
            cloned.mLayerPriority = this.mLayerPriority;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return cloned;
    }

    /**
     * ParsableMap의 값으로 Addon을 초기화합니다.
     */
    @Override
    public void initParsable(ParsableMap data) {

        // Merges the nested time-data map into data first, so a time-range or speed written inside
        // the time-data element is found by the lookups below.
        if(containsKey(data, AddonParsableKey.TIME_DATA)) {
            OptionMap timeData = (OptionMap)getObject(data, AddonParsableKey.TIME_DATA);
            if(timeData != null) {
                data.putAll(timeData);
            }
        }

        // Set identifer
        if(containsKey(data, AddonParsableKey.ID)) {
            // The id value must be a String holding an integer. Without an id key, the addon takes
            // the next counter value.
            mIdentifier = Integer.parseInt((String)getObject(data, AddonParsableKey.ID));
        } else {
            mIdentifier = countUpAddonId();
        }

        if(containsKey(data, AddonParsableKey.TIME_RANGE)) {

            Object time = getObject(data, AddonParsableKey.TIME_RANGE);

            // A String, or an OptionMap's "value" entry, is parsed as a TimeRange, and a TimeRange
            // is used as it is. Any other type leaves the current range unchanged.
            if(time instanceof String) {
                mTimeRange = new TimeRange((String)time);

            } else if(time instanceof TimeRange) {
                mTimeRange = (TimeRange)time;

            } else if(time instanceof OptionMap) {
                String timeStr = ((OptionMap)time).getString("value");
                mTimeRange = new TimeRange(timeStr);
            }
        }

        if(containsKey(data, AddonParsableKey.LAYER_TAG)) {
            mLayerTag = Integer.parseInt((String) getObject(data, AddonParsableKey.LAYER_TAG));
        }

        if(containsKey(data, AddonParsableKey.LAYER_PRIORITY)) {
            mLayerPriority = Integer.parseInt((String)getObject(data, AddonParsableKey.LAYER_PRIORITY));
        }

        if(containsKey(data, AddonParsableKey.SPEED)) {
            String value = (String)getObject(data, AddonParsableKey.SPEED);

            // Speed becomes 1.0 when the key is missing or maps to null, so getSpeed does not
            // unbox a null after this runs.
            if(value != null) {
                mSpeed = Double.parseDouble(value);
            } else {
                mSpeed = 1.0;
            }

        } else {
            mSpeed = 1.0;
        }
    }

    ///////////
    // Get / set Object

    private Object getObject(OptionMap data, AddonParsableKey key) {
        return data.get(key.toString());
    }

    private boolean containsKey(OptionMap data, AddonParsableKey key) {
        return data.containsKey(key.toString());
    }

    //////////
    // Counting ID

    /**
     * 새로운 ID를 카운팅 합니다.
     */
    public void refreshAddonId() {
        this.setIdentifier(countUpAddonId());
    }

    //////////
    // Enum

    enum Mode {
        INFINITY,
        LIMIT,
    }
}
