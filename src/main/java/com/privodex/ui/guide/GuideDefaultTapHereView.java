/*
 * Draws a tap-here bubble: a background image chosen by arrow direction, with a text label on top,
 * both styled from detailOptions with fallback defaults. initSubviews reads the arrow type once
 * into type and creates the image and the label. onMeasure sizes the label first, then forces the
 * image to the label size plus spacing on each side plus room for the arrow, and takes that as its
 * own size. onLayout then puts the label inside the image, at the top or at the bottom depending
 * on type. The spacing getters read detailOptions again on each pass.
 */
package com.privodex.ui.guide;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.privodex.GlobalResource;
import com.pelratec.control.ui.ControlTextView;

import java.util.HashMap;

public class GuideDefaultTapHereView extends GuideTapHereView {

    /**
     * Arrow direction; DEFAULT uses the same background and label placement as DOWN.
     */
    public enum Type {

        DEFAULT, UP, DOWN, RIGHT;

        /**
         * Matches the value against each constant's ordinal, so 1, 2 and 3 give UP, DOWN and
         * RIGHT, and 0 or any other number gives DEFAULT.
         */
        public static Type fromInt(int value) {
            if (value == UP.ordinal()) { return UP; }
            else if (value == DOWN.ordinal()) { return DOWN; }
            else if (value == RIGHT.ordinal()) { return RIGHT; }
            return DEFAULT;
        }

        public static Type fromString(String string) {
            // Substring match checked in the order up, down, right, so "arrow_up" gives UP and
            // text containing both "up" and "down" also gives UP; text with none of them gives
            // DEFAULT.
            if (string.contains("up")) { return UP; }
            else if (string.contains("down")) { return DOWN; }
            else if (string.contains("right")) { return RIGHT; }
            return DEFAULT;
        }
    }

    protected View view;
    protected ControlTextView textView;

    private Type type;

    public GuideDefaultTapHereView(Context context, HashMap<String, Object> detailOptions) {
        super(context, detailOptions);
    }

    private Type getArrowType() {
        if (detailOptions.containsKey("arrowType")) { return Type.fromString((String) detailOptions.get("arrowType")); }
        return Type.DEFAULT;
    }

    /**
     * Extra height added under or over the label to leave room for the arrow; see onMeasure.
     */
    protected float getArrowSpacing() {
        if (detailOptions.containsKey("arrowSpacing")) {
            Object o = detailOptions.get("arrowSpacing");
            if (o instanceof Float) { return (float) o; }
            if (o instanceof Integer) { return (int) o; }
            // Any value other than Float or Integer is turned into text and parsed as an integer,
            // so a string like "7" works and text that is not an integer makes Integer.valueOf
            // throw.
            return Integer.valueOf(o.toString());
        }

        return GlobalResource.getPxInt(5f);
    }

    private float getHorizontalSpacing() {
        if (detailOptions.containsKey("horizontalSpacing")) {
            Object o = detailOptions.get("horizontalSpacing");
            if (o instanceof Float) { return (float) o; }
            if (o instanceof Integer) { return (int) o; }
            return Integer.valueOf(o.toString());
        }
        return GlobalResource.getPxInt(13f);
    }

    private float getVerticalSpacing() {
        if (detailOptions.containsKey("verticalSpacing")) {
            Object o = detailOptions.get("verticalSpacing");
            if (o instanceof Float) { return (float) o; }
            if (o instanceof Integer) { return (int) o; }
            return Integer.valueOf(o.toString());
        }
        return GlobalResource.getPxInt(11f);
    }

    protected float getTextSize() {
        if (detailOptions.containsKey("textSize")) {
            Object o = detailOptions.get("textSize");
            if (o instanceof Float) { return (float) o; }
            if (o instanceof Integer) { return (int) o; }
            return Integer.valueOf(o.toString());
        }
        return GlobalResource.getPxInt(13f);
    }

    private int getTextColor() {
        // The stored value has to be an Integer, since it is unboxed by the cast.
        if (detailOptions.containsKey("textColor")) { return (int) detailOptions.get("textColor"); }
        return Color.WHITE;
    }

    protected String getTitle() {
        if (detailOptions.containsKey("title")) { return (String) detailOptions.get("title"); }
        return GlobalResource.getString("tap_here");
    }

    /**
     * DEFAULT and any type without its own case fall back to the down-arrow background.
     */
    private String getViewBackgroundResourceName(Type type) {
        String resourceName = "taphere_down";

        switch (type) {
            case DEFAULT:
            case DOWN: {
                resourceName = "taphere_down";
                break;
            }
            case UP: {
                resourceName = "taphere_up";
                break;
            }
            case RIGHT: {
                resourceName = "taphere_right";
                break;
            }
        }

        return resourceName;
    }

    @Override
    protected void initSubviews() {
        // type is stored here because onLayout later reads it to pick the label position.
        type = getArrowType();

        textView = new ControlTextView(getContext());
        textView.setText(getTitle());
        textView.setTextSizePx(getTextSize());
        textView.setTextColor(getTextColor());

        view = new ImageView(getContext());
        view.setBackground(GlobalResource.getDrawable(getViewBackgroundResourceName(type)));

        addView(view);
        addView(textView);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int hs = Math.round(getHorizontalSpacing());
        int vs = Math.round(getVerticalSpacing());

        // With the arrow at the bottom or side, the label sits at the top-left inset. For UP it is
        // set against the bottom inset instead, which leaves the arrow space above it. For
        // example, with a 40-high label, vertical spacing 11 and arrow spacing 5, the bubble is 67
        // high and an UP label spans 16 to 56.
        if (type == Type.DEFAULT || type == Type.DOWN || type == Type.RIGHT) {
            textView.layout(hs, vs, textView.getMeasuredWidth() + hs, textView.getMeasuredHeight() + vs);
        } else {
            textView.layout(hs, getMeasuredHeight() - vs - textView.getMeasuredHeight(),
                    textView.getMeasuredWidth() + hs, getMeasuredHeight() - vs);
        }

        // The background image covers the whole bubble, and it was measured to exactly this view's
        // size.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        // The label is measured first, because its size drives the size of the background and of
        // this view.
        textView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));

        // For example, a 100 by 40 label with horizontal spacing 13, vertical spacing 11 and arrow
        // spacing 5 gives a background of 126 by 67 (40 + 22 + 5). EXACTLY forces the image to
        // that size whatever its drawable's own size is.
        view.measure(MeasureSpec.makeMeasureSpec(Math.round(textView.getMeasuredWidth() + 2 * getHorizontalSpacing()),
                        MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.round(textView.getMeasuredHeight() + 2 * getVerticalSpacing() + getArrowSpacing()),
                        MeasureSpec.EXACTLY));

        setMeasuredDimension(view.getMeasuredWidth(), view.getMeasuredHeight());
    }
}
