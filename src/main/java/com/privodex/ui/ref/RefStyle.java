/*
 * Reads the custom ref_ XML attributes of a view into plain public fields, so a view can build one
 * RefStyle from its constructor arguments and read sizes, colours, flags, fonts, names and keys
 * from it afterwards. The constructor takes one of two paths. It either pulls each value from the
 * theme-resolved TypedArray, or it writes the same defaults by hand when there are no attributes
 * or the view is not one of the listed Ref types. Values are split into global fields and five
 * Target groups (resource, primary, secondary, normal, selected) that share one layout. A finally
 * block replaces every null String with an empty string and recycles the TypedArray, so readers
 * never meet a null string. Target adds presence checks against the -1 sentinels and resolves its
 * font name through GlobalFont.
 */
package com.privodex.ui.ref;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.GlobalFont;
import com.privodex.R;

/**
 * Holds the resolved attribute values of one view; all fields are public and mutable, so any code
 * holding the instance can change them after the constructor has filled them.
 */
public class RefStyle {
    /**
     * Maps a font name to a Typeface by delegating to GlobalFont; a null name short-circuits to
     * null without calling GlobalFont. An empty string is not null, so it is still passed on to
     * GlobalFont.
     */
    public static Typeface getTypeFace(String type) {
        // Stays null unless a non-null name was given, which makes null the result for the no-name
        // case.
        Typeface typeface = null;
        if (type != null) {
            typeface = GlobalFont.getTypeface(type);
        }
        return typeface;
    }

    /**
     * One group of related attribute values, with fields in the same shape as the global fields
     * plus font, count and three float values. It is an inner (non-static) class, so every
     * instance belongs to a RefStyle and compares against that RefStyle's NO_ALPHA, NO_OPACITY and
     * NO_VALUE; building one elsewhere needs an enclosing RefStyle instance.
     */
    public class Target {
        /**
         * Filled from XML strings that may be absent; the RefStyle constructor's finally block
         * turns any null here into "" for the five groups it owns.
         */
        public String tag, type, name, mode;
        public String font;
        /**
         * Pixel sizes come from getDimensionPixelSize, while id comes from getResourceId with -1
         * meaning no reference was given; horizontal and vertical default to 1 and the rest to 0.
         */
        public int id, length, width, height, radius, horizontal, vertical;
        public int start, end, top, bottom;
        public int color, count;
        public boolean enabled, disabled;
        /**
         * The values of these flags are only meaningful together with hasHas and hasIs, because an
         * absent attribute and an explicit false both leave them false.
         */
        public boolean has, is;
        /**
         * True only when the matching attribute was present in XML, so a caller can tell an
         * explicit enabled="true" from the default true.
         */
        public boolean hasEnabled, hasDisabled;
        public boolean hasHas, hasIs;
        public float alpha, opacity;
        public float value;
        public String key;

        /**
         * Leaves every field at its Java default (null strings, 0, false, 0f). A Target made this
         * way reports hasAlpha, hasOpacity and hasValue as true, because 0f differs from the -1f
         * sentinel, until those fields are assigned.
         */
        public Target() {
        }

        /**
         * Looks up the font each time it is called; with the "" that the RefStyle constructor
         * stores for an unset font, the lookup still reaches GlobalFont.
         */
        public Typeface getTypeface() {
            return RefStyle.getTypeFace(font);
        }

        /**
         * True only for a non-null, non-empty font name, so it can gate a call to getTypeface. For
         * an unset font, the constructor has stored "", and this returns false.
         */
        public boolean hasFont() {
            if (font != null) {
                if (font.length() > 0) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Presence is judged by inequality with the -1f sentinel. For example,
         * ref_primary_alpha="0.5" stores 0.5f and returns true, while an absent attribute stores
         * -1f and returns false. An explicit -1 in XML is therefore indistinguishable from absent.
         */
        public boolean hasAlpha() {
            if (alpha != NO_ALPHA) {
                return true;
            }
            return false;
        }

        /**
         * Same sentinel rule as hasAlpha: opacity equal to -1f means unset, and any other value,
         * including 0f, counts as set.
         */
        public boolean hasOpacity() {
            if (opacity != NO_OPACITY) {
                return true;
            }
            return false;
        }

        /**
         * Same sentinel rule: value is set unless it equals -1f, so a legitimate value of -1
         * cannot be expressed through this check.
         */
        public boolean hasValue() {
            if (value != NO_VALUE) {
                return true;
            }
            return false;
        }
    }

    // Define No Value
    public final float NO_ALPHA = -1f;
    /**
     * Sentinels used as getFloat defaults and in the else-branch, so every float of the five
     * Targets built by the constructor is -1f when its attribute is missing. They are instance
     * fields, but they are declared before the Target fields, so they are assigned first during
     * construction.
     */
    public final float NO_OPACITY = -1f;
    public final float NO_VALUE = -1f;

    // Global
    public String name, title, tag, type, mode;
    /**
     * Global sizes share the Target defaults: id -1, horizontal and vertical 1, everything else 0
     * when not given.
     */
    public int id, length, width, height, radius, horizontal, vertical;
    public int start, end, top, bottom;
    public int color;
    public boolean enabled, disabled;
    public boolean has, is;

    /**
     * Padding and margin groups exist only at the global level; Target has no padding or margin
     * fields, so per-group spacing goes through the Primary/Secondary variants here.
     */
    public int paddingWidth, paddingHeight;
    public int paddingStart, paddingEnd, paddingTop, paddingBottom;

    public int paddingPrimaryWidth, paddingPrimaryHeight;
    public int paddingSecondaryWidth, paddingSecondaryHeight;

    public int marginWidth, marginHeight;
    public int marginStart, marginEnd, marginTop, marginBottom;

    public int marginPrimaryWidth, marginPrimaryHeight;
    public int marginSecondaryWidth, marginSecondaryHeight;

    // Resource
    public Target resource = new Target();

    // Primary
    public Target primary = new Target();

    // Secondary
    public Target secondary = new Target();

    // Normal
    public Target normal = new Target();

    // Selected
    public Target selected = new Target();

    // Attribute

    public boolean hasEnabled, hasDisabled;
    /**
     * Like Target's presence flags, these record whether ref_enabled, ref_disabled, ref_has and
     * ref_is were written in XML, separately from their values.
     */
    public boolean hasHas, hasIs;

    /**
     * Read from ref_key and never null after construction; it becomes "" when the attribute is
     * missing.
     */
    public String key;

    /**
     * Must be called with the view's own constructor arguments; the view is only inspected for its
     * type, and the context supplies the theme used to resolve attribute references. After it
     * returns, every String field of this object and of its five Targets is non-null.
     */
    public RefStyle(View view, Context context, AttributeSet attrs) {

        // Merge default and user defined attribute values

        TypedArray a = null;

        // The try/finally guarantees string normalisation and TypedArray recycling even if reading
        // an attribute throws; the exception still propagates to the caller afterwards.
        try {

            // Attributes are read only for the listed Ref view types; any other view, a null view
            // or null attrs falls through to the else-branch defaults. Adding a new Ref view type
            // requires adding it here, or its XML attributes are ignored.
            if (attrs != null && view != null
                    && (view instanceof RefView
                    || view instanceof RefImageView
                    || view instanceof RefTextView
                    || view instanceof RefSeekBar
                    || view instanceof RefButton
                    || view instanceof RefHorizontalScrollView
                    || view instanceof RefRelayHorizontalScrollView
                    || view instanceof RefViewGroup
                    || view instanceof RefGuideLayout
                    || view instanceof RefFrameLayout
                    || view instanceof RefFillLayout
                    || view instanceof RefConstraintLayout)) {
                // Default style attribute and default style resource are both 0, so values come
                // only from the XML attributes and the theme. The array must be recycled once all
                // reads are done, which the finally block does.
                a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RefBase, 0, 0);

                // getString returns null for an absent attribute; these nulls are replaced with ""
                // only in the finally block, so code placed between here and there must tolerate
                // null.
                name = a.getString(R.styleable.RefBase_ref_name);
                title = a.getString(R.styleable.RefBase_ref_title);
                tag = a.getString(R.styleable.RefBase_ref_tag);
                type = a.getString(R.styleable.RefBase_ref_type);
                mode = a.getString(R.styleable.RefBase_ref_mode);

                id = a.getDimensionPixelSize(R.styleable.RefBase_ref_id, -1);
                // getDimensionPixelSize converts to pixels and rounds. For example, "8dp" on a
                // density of 2.0 gives 16, and a plain integer without units is not a dimension.
                length = a.getDimensionPixelSize(R.styleable.RefBase_ref_length, 0);
                width = a.getDimensionPixelSize(R.styleable.RefBase_ref_width, 0);
                height = a.getDimensionPixelSize(R.styleable.RefBase_ref_height, 0);
                radius = a.getDimensionPixelSize(R.styleable.RefBase_ref_radius, 0);

                // Defaults to 1 rather than 0, matching the else branch and the horizontal and
                // vertical defaults of every Target.
                horizontal = a.getDimensionPixelSize(R.styleable.RefBase_ref_horizontal, 1);
                vertical = a.getDimensionPixelSize(R.styleable.RefBase_ref_vertical, 1);

                start = a.getDimensionPixelSize(R.styleable.RefBase_ref_start, 0);
                end = a.getDimensionPixelSize(R.styleable.RefBase_ref_end, 0);
                top = a.getDimensionPixelSize(R.styleable.RefBase_ref_top, 0);
                bottom = a.getDimensionPixelSize(R.styleable.RefBase_ref_bottom, 0);

                // A missing colour yields 0, which as ARGB is fully transparent black.
                color = a.getColor(R.styleable.RefBase_ref_color, 0);
                // enabled and disabled both default to true while has and is default to false; the
                // hasEnabled-style flags further down are the only way to see whether these were
                // set.
                enabled = a.getBoolean(R.styleable.RefBase_ref_enabled, true);
                disabled = a.getBoolean(R.styleable.RefBase_ref_disabled, true);
                has = a.getBoolean(R.styleable.RefBase_ref_has, false);
                is = a.getBoolean(R.styleable.RefBase_ref_is, false);

                // Global padding and margin values are read only here; the else branch sets the
                // same zeros by hand.
                paddingWidth = a.getDimensionPixelSize(R.styleable.RefBase_ref_paddingWidth, 0);
                paddingHeight = a.getDimensionPixelSize(R.styleable.RefBase_ref_paddingHeight, 0);

                paddingStart = a.getDimensionPixelSize(R.styleable.RefBase_ref_paddingStart, 0);
                paddingEnd = a.getDimensionPixelSize(R.styleable.RefBase_ref_paddingEnd, 0);
                paddingTop = a.getDimensionPixelSize(R.styleable.RefBase_ref_paddingTop, 0);
                paddingBottom = a.getDimensionPixelSize(R.styleable.RefBase_ref_paddingBottom, 0);

                paddingPrimaryWidth = a.getDimensionPixelSize(R.styleable.RefBase_ref_paddingPrimaryWidth, 0);
                paddingPrimaryHeight = a.getDimensionPixelSize(R.styleable.RefBase_ref_paddingPrimaryHeight, 0);
                paddingSecondaryWidth = a.getDimensionPixelSize(R.styleable.RefBase_ref_paddingSecondaryWidth, 0);
                paddingSecondaryHeight = a.getDimensionPixelSize(R.styleable.RefBase_ref_paddingSecondaryHeight, 0);

                marginWidth = a.getDimensionPixelSize(R.styleable.RefBase_ref_marginWidth, 0);
                marginHeight = a.getDimensionPixelSize(R.styleable.RefBase_ref_marginHeight, 0);

                marginStart = a.getDimensionPixelSize(R.styleable.RefBase_ref_marginStart, 0);
                marginEnd = a.getDimensionPixelSize(R.styleable.RefBase_ref_marginEnd, 0);
                marginTop = a.getDimensionPixelSize(R.styleable.RefBase_ref_marginTop, 0);
                marginBottom = a.getDimensionPixelSize(R.styleable.RefBase_ref_marginBottom, 0);

                marginPrimaryWidth = a.getDimensionPixelSize(R.styleable.RefBase_ref_marginPrimaryWidth, 0);
                marginPrimaryHeight = a.getDimensionPixelSize(R.styleable.RefBase_ref_marginPrimaryHeight, 0);
                marginSecondaryWidth = a.getDimensionPixelSize(R.styleable.RefBase_ref_marginSecondaryWidth, 0);
                marginSecondaryHeight = a.getDimensionPixelSize(R.styleable.RefBase_ref_marginSecondaryHeight, 0);

                // The resource group's strings start here; each group repeats the same read order,
                // so a new Target field must be added to every group and to the else branch.
                resource.tag = a.getString(R.styleable.RefBase_ref_resource_tag);
                resource.type = a.getString(R.styleable.RefBase_ref_resource_type);
                resource.name = a.getString(R.styleable.RefBase_ref_resource_name);
                resource.mode = a.getString(R.styleable.RefBase_ref_resource_mode);

                // Uses getResourceId, unlike the global id, so this is a resource reference such
                // as a drawable or layout; -1 marks it absent.
                resource.id = a.getResourceId(R.styleable.RefBase_ref_resource_id, -1);
                resource.length = a.getDimensionPixelSize(R.styleable.RefBase_ref_resource_length, 0);
                resource.width = a.getDimensionPixelSize(R.styleable.RefBase_ref_resource_width, 0);
                resource.height = a.getDimensionPixelSize(R.styleable.RefBase_ref_resource_height, 0);
                resource.radius = a.getDimensionPixelSize(R.styleable.RefBase_ref_resource_radius, 0);

                // As at the global level, horizontal and vertical fall back to 1.
                resource.horizontal = a.getDimensionPixelSize(R.styleable.RefBase_ref_resource_horizontal, 1);
                resource.vertical = a.getDimensionPixelSize(R.styleable.RefBase_ref_resource_vertical, 1);

                resource.start = a.getDimensionPixelSize(R.styleable.RefBase_ref_resource_start, 0);
                resource.end = a.getDimensionPixelSize(R.styleable.RefBase_ref_resource_end, 0);
                resource.top = a.getDimensionPixelSize(R.styleable.RefBase_ref_resource_top, 0);
                resource.bottom = a.getDimensionPixelSize(R.styleable.RefBase_ref_resource_bottom, 0);

                resource.color = a.getColor(R.styleable.RefBase_ref_resource_color, 0);
                // count is read as a plain integer with getInt rather than as a dimension, so no
                // pixel conversion happens; it defaults to 0.
                resource.count = a.getInt(R.styleable.RefBase_ref_resource_count, 0);

                // The boolean defaults (true, true, false, false) are the same for all five groups
                // and for the globals.
                resource.enabled = a.getBoolean(R.styleable.RefBase_ref_resource_enabled, true);
                resource.disabled = a.getBoolean(R.styleable.RefBase_ref_resource_disabled, true);
                resource.has = a.getBoolean(R.styleable.RefBase_ref_resource_has, false);
                resource.is = a.getBoolean(R.styleable.RefBase_ref_resource_is, false);

                primary.tag = a.getString(R.styleable.RefBase_ref_primary_tag);
                primary.type = a.getString(R.styleable.RefBase_ref_primary_type);
                primary.name = a.getString(R.styleable.RefBase_ref_primary_name);
                primary.mode = a.getString(R.styleable.RefBase_ref_primary_mode);

                primary.id = a.getResourceId(R.styleable.RefBase_ref_primary_id, -1);
                primary.length = a.getDimensionPixelSize(R.styleable.RefBase_ref_primary_length, 0);
                primary.width = a.getDimensionPixelSize(R.styleable.RefBase_ref_primary_width, 0);
                primary.height = a.getDimensionPixelSize(R.styleable.RefBase_ref_primary_height, 0);
                primary.radius = a.getDimensionPixelSize(R.styleable.RefBase_ref_primary_radius, 0);

                primary.horizontal = a.getDimensionPixelSize(R.styleable.RefBase_ref_primary_horizontal, 1);
                primary.vertical = a.getDimensionPixelSize(R.styleable.RefBase_ref_primary_vertical, 1);

                primary.start = a.getDimensionPixelSize(R.styleable.RefBase_ref_primary_start, 0);
                primary.end = a.getDimensionPixelSize(R.styleable.RefBase_ref_primary_end, 0);
                primary.top = a.getDimensionPixelSize(R.styleable.RefBase_ref_primary_top, 0);
                primary.bottom = a.getDimensionPixelSize(R.styleable.RefBase_ref_primary_bottom, 0);

                primary.color = a.getColor(R.styleable.RefBase_ref_primary_color, 0);
                primary.count = a.getInt(R.styleable.RefBase_ref_primary_count, 0);

                primary.enabled = a.getBoolean(R.styleable.RefBase_ref_primary_enabled, true);
                primary.disabled = a.getBoolean(R.styleable.RefBase_ref_primary_disabled, true);
                primary.has = a.getBoolean(R.styleable.RefBase_ref_primary_has, false);
                primary.is = a.getBoolean(R.styleable.RefBase_ref_primary_is, false);

                secondary.tag = a.getString(R.styleable.RefBase_ref_secondary_tag);
                secondary.type = a.getString(R.styleable.RefBase_ref_secondary_type);
                secondary.name = a.getString(R.styleable.RefBase_ref_secondary_name);
                secondary.mode = a.getString(R.styleable.RefBase_ref_secondary_mode);

                secondary.id = a.getResourceId(R.styleable.RefBase_ref_secondary_id, -1);
                secondary.length = a.getDimensionPixelSize(R.styleable.RefBase_ref_secondary_length, 0);
                secondary.width = a.getDimensionPixelSize(R.styleable.RefBase_ref_secondary_width, 0);
                secondary.height = a.getDimensionPixelSize(R.styleable.RefBase_ref_secondary_height, 0);
                secondary.radius = a.getDimensionPixelSize(R.styleable.RefBase_ref_secondary_radius, 0);

                secondary.horizontal = a.getDimensionPixelSize(R.styleable.RefBase_ref_secondary_horizontal, 1);
                secondary.vertical = a.getDimensionPixelSize(R.styleable.RefBase_ref_secondary_vertical, 1);

                secondary.start = a.getDimensionPixelSize(R.styleable.RefBase_ref_secondary_start, 0);
                secondary.end = a.getDimensionPixelSize(R.styleable.RefBase_ref_secondary_end, 0);
                secondary.top = a.getDimensionPixelSize(R.styleable.RefBase_ref_secondary_top, 0);
                secondary.bottom = a.getDimensionPixelSize(R.styleable.RefBase_ref_secondary_bottom, 0);

                secondary.color = a.getColor(R.styleable.RefBase_ref_secondary_color, 0);
                secondary.count = a.getInt(R.styleable.RefBase_ref_secondary_count, 0);

                secondary.enabled = a.getBoolean(R.styleable.RefBase_ref_secondary_enabled, true);
                secondary.disabled = a.getBoolean(R.styleable.RefBase_ref_secondary_disabled, true);
                secondary.has = a.getBoolean(R.styleable.RefBase_ref_secondary_has, false);
                secondary.is = a.getBoolean(R.styleable.RefBase_ref_secondary_is, false);

                // hasValue reports whether the attribute is present at all. For example, XML with
                // ref_enabled="true" gives enabled=true and hasEnabled=true, while no ref_enabled
                // gives enabled=true and hasEnabled=false.
                hasEnabled = a.hasValue(R.styleable.RefBase_ref_enabled);
                hasDisabled = a.hasValue(R.styleable.RefBase_ref_disabled);
                hasHas = a.hasValue(R.styleable.RefBase_ref_has);
                hasIs = a.hasValue(R.styleable.RefBase_ref_is);

                resource.hasEnabled = a.hasValue(R.styleable.RefBase_ref_resource_enabled);
                resource.hasDisabled = a.hasValue(R.styleable.RefBase_ref_resource_disabled);
                resource.hasHas = a.hasValue(R.styleable.RefBase_ref_resource_has);
                resource.hasIs = a.hasValue(R.styleable.RefBase_ref_resource_is);

                primary.hasEnabled = a.hasValue(R.styleable.RefBase_ref_primary_enabled);
                primary.hasDisabled = a.hasValue(R.styleable.RefBase_ref_primary_disabled);
                primary.hasHas = a.hasValue(R.styleable.RefBase_ref_primary_has);
                primary.hasIs = a.hasValue(R.styleable.RefBase_ref_primary_is);

                secondary.hasEnabled = a.hasValue(R.styleable.RefBase_ref_secondary_enabled);
                secondary.hasDisabled = a.hasValue(R.styleable.RefBase_ref_secondary_disabled);
                secondary.hasHas = a.hasValue(R.styleable.RefBase_ref_secondary_has);
                secondary.hasIs = a.hasValue(R.styleable.RefBase_ref_secondary_is);

                // Fonts are read only into the Targets; an absent font stays null here and is
                // turned into "" by the finally block, which makes hasFont false.
                resource.font = a.getString(R.styleable.RefBase_ref_resource_font);

                // Floats default to the -1f sentinels, which hasAlpha, hasOpacity and hasValue
                // rely on to detect an absent attribute.
                resource.alpha = a.getFloat(R.styleable.RefBase_ref_resource_alpha, NO_ALPHA);
                resource.opacity = a.getFloat(R.styleable.RefBase_ref_resource_opacity, NO_OPACITY);
                resource.value = a.getFloat(R.styleable.RefBase_ref_resource_value, NO_VALUE);

                primary.font = a.getString(R.styleable.RefBase_ref_primary_font);

                primary.alpha = a.getFloat(R.styleable.RefBase_ref_primary_alpha, NO_ALPHA);
                primary.opacity = a.getFloat(R.styleable.RefBase_ref_primary_opacity, NO_OPACITY);
                primary.value = a.getFloat(R.styleable.RefBase_ref_primary_value, NO_VALUE);

                secondary.font = a.getString(R.styleable.RefBase_ref_secondary_font);

                secondary.alpha = a.getFloat(R.styleable.RefBase_ref_secondary_alpha, NO_ALPHA);
                secondary.opacity = a.getFloat(R.styleable.RefBase_ref_secondary_opacity, NO_OPACITY);
                secondary.value = a.getFloat(R.styleable.RefBase_ref_secondary_value, NO_VALUE);

                // normal
                normal.tag = a.getString(R.styleable.RefBase_ref_normal_tag);
                // The normal group repeats the full Target read, including presence flags, font
                // and floats, in one block.
                normal.type = a.getString(R.styleable.RefBase_ref_normal_type);
                normal.name = a.getString(R.styleable.RefBase_ref_normal_name);
                normal.mode = a.getString(R.styleable.RefBase_ref_normal_mode);

                // As with the other groups, -1 means no resource reference was given for the
                // normal state.
                normal.id = a.getResourceId(R.styleable.RefBase_ref_normal_id, -1);
                normal.length = a.getDimensionPixelSize(R.styleable.RefBase_ref_normal_length, 0);
                normal.width = a.getDimensionPixelSize(R.styleable.RefBase_ref_normal_width, 0);
                normal.height = a.getDimensionPixelSize(R.styleable.RefBase_ref_normal_height, 0);
                normal.radius = a.getDimensionPixelSize(R.styleable.RefBase_ref_normal_radius, 0);

                normal.horizontal = a.getDimensionPixelSize(R.styleable.RefBase_ref_normal_horizontal, 1);
                normal.vertical = a.getDimensionPixelSize(R.styleable.RefBase_ref_normal_vertical, 1);

                normal.start = a.getDimensionPixelSize(R.styleable.RefBase_ref_normal_start, 0);
                normal.end = a.getDimensionPixelSize(R.styleable.RefBase_ref_normal_end, 0);
                normal.top = a.getDimensionPixelSize(R.styleable.RefBase_ref_normal_top, 0);
                normal.bottom = a.getDimensionPixelSize(R.styleable.RefBase_ref_normal_bottom, 0);

                normal.color = a.getColor(R.styleable.RefBase_ref_normal_color, 0);
                normal.count = a.getInt(R.styleable.RefBase_ref_normal_count, 0);

                normal.enabled = a.getBoolean(R.styleable.RefBase_ref_normal_enabled, true);
                normal.disabled = a.getBoolean(R.styleable.RefBase_ref_normal_disabled, true);
                normal.has = a.getBoolean(R.styleable.RefBase_ref_normal_has, false);
                normal.is = a.getBoolean(R.styleable.RefBase_ref_normal_is, false);

                // Presence flags for normal are read together with its values, unlike resource,
                // primary and secondary, whose flags are read in a shared block above.
                normal.hasEnabled = a.hasValue(R.styleable.RefBase_ref_normal_enabled);
                normal.hasDisabled = a.hasValue(R.styleable.RefBase_ref_normal_disabled);
                normal.hasHas = a.hasValue(R.styleable.RefBase_ref_normal_has);
                normal.hasIs = a.hasValue(R.styleable.RefBase_ref_normal_is);

                // An unset normal font stays null until the finally block makes it "".
                normal.font = a.getString(R.styleable.RefBase_ref_normal_font);
                normal.alpha = a.getFloat(R.styleable.RefBase_ref_normal_alpha, NO_ALPHA);
                normal.opacity = a.getFloat(R.styleable.RefBase_ref_normal_opacity, NO_OPACITY);
                normal.value = a.getFloat(R.styleable.RefBase_ref_normal_value, NO_VALUE);

                // selected
                selected.tag = a.getString(R.styleable.RefBase_ref_selected_tag);
                // The selected group mirrors the normal group field for field and default for
                // default.
                selected.type = a.getString(R.styleable.RefBase_ref_selected_type);
                selected.name = a.getString(R.styleable.RefBase_ref_selected_name);
                selected.mode = a.getString(R.styleable.RefBase_ref_selected_mode);

                // As with the other groups, -1 means no resource reference for the selected state.
                selected.id = a.getResourceId(R.styleable.RefBase_ref_selected_id, -1);
                selected.length = a.getDimensionPixelSize(R.styleable.RefBase_ref_selected_length, 0);
                selected.width = a.getDimensionPixelSize(R.styleable.RefBase_ref_selected_width, 0);
                selected.height = a.getDimensionPixelSize(R.styleable.RefBase_ref_selected_height, 0);
                selected.radius = a.getDimensionPixelSize(R.styleable.RefBase_ref_selected_radius, 0);

                selected.horizontal = a.getDimensionPixelSize(R.styleable.RefBase_ref_selected_horizontal, 1);
                selected.vertical = a.getDimensionPixelSize(R.styleable.RefBase_ref_selected_vertical, 1);

                selected.start = a.getDimensionPixelSize(R.styleable.RefBase_ref_selected_start, 0);
                selected.end = a.getDimensionPixelSize(R.styleable.RefBase_ref_selected_end, 0);
                selected.top = a.getDimensionPixelSize(R.styleable.RefBase_ref_selected_top, 0);
                selected.bottom = a.getDimensionPixelSize(R.styleable.RefBase_ref_selected_bottom, 0);

                selected.color = a.getColor(R.styleable.RefBase_ref_selected_color, 0);
                selected.count = a.getInt(R.styleable.RefBase_ref_selected_count, 0);

                selected.enabled = a.getBoolean(R.styleable.RefBase_ref_selected_enabled, true);
                selected.disabled = a.getBoolean(R.styleable.RefBase_ref_selected_disabled, true);
                selected.has = a.getBoolean(R.styleable.RefBase_ref_selected_has, false);
                selected.is = a.getBoolean(R.styleable.RefBase_ref_selected_is, false);

                // Records which selected-state booleans were written explicitly, so a caller can
                // layer them over normal-state values.
                selected.hasEnabled = a.hasValue(R.styleable.RefBase_ref_selected_enabled);
                selected.hasDisabled = a.hasValue(R.styleable.RefBase_ref_selected_disabled);
                selected.hasHas = a.hasValue(R.styleable.RefBase_ref_selected_has);
                selected.hasIs = a.hasValue(R.styleable.RefBase_ref_selected_is);

                // Selected font and floats follow the same null and -1f rules as the other groups.
                selected.font = a.getString(R.styleable.RefBase_ref_selected_font);
                selected.alpha = a.getFloat(R.styleable.RefBase_ref_selected_alpha, NO_ALPHA);
                selected.opacity = a.getFloat(R.styleable.RefBase_ref_selected_opacity, NO_OPACITY);
                selected.value = a.getFloat(R.styleable.RefBase_ref_selected_value, NO_VALUE);

                // Keys are the last values read; each is null when absent and becomes "" in the
                // finally block.
                key = a.getString(R.styleable.RefBase_ref_key);
                resource.key = a.getString(R.styleable.RefBase_ref_resource_key);
                primary.key = a.getString(R.styleable.RefBase_ref_primary_key);
                secondary.key = a.getString(R.styleable.RefBase_ref_secondary_key);

                primary.key = a.getString(R.styleable.RefBase_ref_primary_key);
                secondary.key = a.getString(R.styleable.RefBase_ref_secondary_key);
            }
            else {
                // Taken when attrs is null or the view is not a listed Ref type. It assigns by
                // hand the same numeric and boolean defaults the attribute path uses, so callers
                // see one set of defaults either way. Strings and fonts are not touched here and
                // are left to the finally block.
                id = -1;
                length = 0;
                width = 0;
                height = 0;
                radius = 0;

                // Kept at 1 to match the getDimensionPixelSize fallback used for horizontal and
                // vertical.
                horizontal = 1;
                vertical = 1;

                start = 0;
                end = 0;
                top = 0;
                bottom = 0;

                color = 0;
                enabled = true;
                disabled = true;
                has = false;
                is = false;

                paddingWidth = 0;
                paddingHeight = 0;

                paddingStart = 0;
                paddingEnd = 0;
                paddingTop = 0;
                paddingBottom = 0;

                paddingPrimaryWidth = 0;
                paddingPrimaryHeight = 0;
                paddingSecondaryWidth = 0;
                paddingSecondaryHeight = 0;

                marginWidth = 0;
                marginHeight = 0;

                marginStart = 0;
                marginEnd = 0;
                marginTop = 0;
                marginBottom = 0;

                marginPrimaryWidth = 0;
                marginPrimaryHeight = 0;
                marginSecondaryWidth = 0;
                marginSecondaryHeight = 0;

                // Target fields must be reset for all five groups here; a group missed in this
                // branch would keep Java defaults, such as alpha 0f, which hasAlpha reports as
                // set.
                resource.id = -1;
                resource.length = 0;
                resource.width = 0;
                resource.height = 0;
                resource.radius = 0;

                resource.horizontal = 1;
                resource.vertical = 1;

                resource.start = 0;
                resource.end = 0;
                resource.top = 0;
                resource.bottom = 0;

                resource.color = 0;
                resource.count = 0;

                resource.enabled = true;
                resource.disabled = true;
                resource.has = false;
                resource.is = false;

                primary.id = -1;
                primary.length = 0;
                primary.width = 0;
                primary.height = 0;
                primary.radius = 0;

                primary.horizontal = 1;
                primary.vertical = 1;

                primary.start = 0;
                primary.end = 0;
                primary.top = 0;
                primary.bottom = 0;

                primary.color = 0;
                primary.count = 0;

                primary.enabled = true;
                primary.disabled = true;
                primary.has = false;
                primary.is = false;

                secondary.id = -1;
                secondary.length = 0;
                secondary.width = 0;
                secondary.height = 0;
                secondary.radius = 0;

                secondary.horizontal = 1;
                secondary.vertical = 1;

                secondary.start = 0;
                secondary.end = 0;
                secondary.top = 0;
                secondary.bottom = 0;

                secondary.color = 0;
                secondary.count = 0;

                secondary.enabled = true;
                secondary.disabled = true;
                secondary.has = false;
                secondary.is = false;

                // No attributes were read, so every presence flag is false.
                hasEnabled = false;
                hasDisabled = false;
                hasHas = false;
                hasIs = false;

                resource.hasEnabled = false;
                resource.hasDisabled = false;
                resource.hasHas = false;
                resource.hasIs = false;

                primary.hasEnabled = false;
                primary.hasDisabled = false;
                primary.hasHas = false;
                primary.hasIs = false;

                secondary.hasEnabled = false;
                secondary.hasDisabled = false;
                secondary.hasHas = false;
                secondary.hasIs = false;

                // Setting the sentinels explicitly keeps hasAlpha, hasOpacity and hasValue false
                // for views built without attributes.
                resource.alpha = NO_ALPHA;
                resource.opacity = NO_OPACITY;
                resource.value = NO_VALUE;

                primary.alpha = NO_ALPHA;
                primary.opacity = NO_OPACITY;
                primary.value = NO_VALUE;

                secondary.alpha = NO_ALPHA;
                secondary.opacity = NO_OPACITY;
                secondary.value = NO_VALUE;

                // Normal-state defaults, identical to those of the other groups.
                normal.id = -1;
                normal.length = 0;
                normal.width = 0;
                normal.height = 0;
                normal.radius = 0;

                normal.horizontal = 1;
                normal.vertical = 1;

                normal.start = 0;
                normal.end = 0;
                normal.top = 0;
                normal.bottom = 0;

                normal.color = 0;
                normal.count = 0;

                normal.enabled = true;
                normal.disabled = true;
                normal.has = false;
                normal.is = false;

                normal.hasEnabled = false;
                normal.hasDisabled = false;
                normal.hasHas = false;
                normal.hasIs = false;

                normal.alpha = NO_ALPHA;
                normal.opacity = NO_OPACITY;
                normal.value = NO_VALUE;

                // Selected-state defaults, identical to those of the other groups, including the
                // float sentinels at the end.
                selected.id = -1;
                selected.length = 0;
                selected.width = 0;
                selected.height = 0;
                selected.radius = 0;

                selected.horizontal = 1;
                selected.vertical = 1;

                selected.start = 0;
                selected.end = 0;
                selected.top = 0;
                selected.bottom = 0;

                selected.color = 0;
                selected.count = 0;

                selected.enabled = true;
                selected.disabled = true;
                selected.has = false;
                selected.is = false;

                selected.hasEnabled = false;
                selected.hasDisabled = false;
                selected.hasHas = false;
                selected.hasIs = false;

                selected.alpha = NO_ALPHA;
                selected.opacity = NO_OPACITY;
                selected.value = NO_VALUE;
            }
        } finally {

            // Runs on both branches and on exceptions, so no String field of resource is left
            // null. After a normal return, callers may call string methods without null checks.
            if (resource.tag == null)
                resource.tag = "";
            if (resource.type == null)
                resource.type = "";
            if (resource.name == null)
                resource.name = "";
            if (resource.mode == null)
                resource.mode = "";

            if (primary.tag == null)
                primary.tag = "";
            if (primary.type == null)
                primary.type = "";
            if (primary.name == null)
                primary.name = "";
            if (primary.mode == null)
                primary.mode = "";

            if (secondary.tag == null)
                secondary.tag = "";
            if (secondary.type == null)
                secondary.type = "";
            if (secondary.name == null)
                secondary.name = "";
            if (secondary.mode == null)
                secondary.mode = "";

            // Global strings get the same treatment; in the else branch they were never assigned
            // and always become "" here.
            if (name == null)
                name = "";
            if (title == null)
                title = "";
            if (tag == null)
                tag = "";
            if (type == null)
                type = "";
            if (mode == null)
                mode = "";

            // An empty font name makes hasFont false, but getTypeface still forwards "" to
            // GlobalFont.
            if (resource.font == null)
                resource.font = "";
            if (primary.font == null)
                primary.font = "";
            if (secondary.font == null)
                secondary.font = "";

            // normal
            if (normal.tag == null)
                normal.tag = "";
            // The normal group's strings, including its font, are normalised the same way.
            if (normal.type == null)
                normal.type = "";
            if (normal.name == null)
                normal.name = "";
            if (normal.mode == null)
                normal.mode = "";
            if (normal.font == null)
                normal.font = "";

            // selected
            if (selected.tag == null)
                selected.tag = "";
            // The selected group's strings, including its font, are normalised the same way.
            if (selected.type == null)
                selected.type = "";
            if (selected.name == null)
                selected.name = "";
            if (selected.mode == null)
                selected.mode = "";
            if (selected.font == null)
                selected.font = "";

            // Every key, global and per group, ends up non-null; an absent key reads as "".
            if (key == null)
                key = "";
            if (resource.key == null)
                resource.key = "";
            if (primary.key == null)
                primary.key = "";
            if (secondary.key == null)
                secondary.key = "";

            // normal
            if (normal.key == null)
                normal.key = "";

            // selected
            if (selected.key == null)
                selected.key = "";

            // Recycling happens last because the TypedArray must not be read after it is returned.
            // The field values read from it stay valid. When obtainStyledAttributes was never
            // called or threw, a is null and nothing is recycled.
            if (a != null) {
                a.recycle();
            }
        }
    }
}
