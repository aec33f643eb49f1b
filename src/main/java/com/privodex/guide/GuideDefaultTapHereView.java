/*
 * Draws a tap-here guide as a text label over an arrow-bubble image. Its look comes from
 * detailOptions entries for title, textColor, textSize, arrowType, arrowSpacing, verticalSpacing
 * and horizontalSpacing, each with a fallback. initSubviews creates the image and the label and
 * fixes the arrow type. onMeasure sizes the image to the label plus padding and arrow room, and
 * onLayout places the label on the side away from the arrow.
 */
package com.privodex.guide;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.pelratec.control.ui.ControlTextView;
import com.privodex.global.GlobalResource;

import java.util.HashMap;

public class GuideDefaultTapHereView extends GuideTapHereView {

    /**
     * 탭 아이콘 타입
     */
    public enum Type {
        DEFAULT,
        UP,
        DOWN,
        RIGHT;

        /**
         * Compares against ordinals, so 1 gives UP, 2 gives DOWN, 3 gives RIGHT, and 0 or any
         * other number gives DEFAULT.
         */
        public static Type fromInt(int value) {
            if (value == UP.ordinal()) {
                return UP;
            } else if (value == DOWN.ordinal()) {
                return DOWN;
            } else if (value == RIGHT.ordinal()) {
                return RIGHT;
            } else {
                return DEFAULT;
            }
        }

        /**
         * Matching is a case-sensitive substring test in the order up, down, right. So
         * "arrow_down" gives DOWN, and a string containing both "up" and "down" gives UP. value
         * must not be null.
         */
        public static Type fromString(String value) {
            if (value.contains("up")) {
                return UP;
            } else if (value.contains("down")) {
                return DOWN;
            } else if (value.contains("right")) {
                return RIGHT;
            } else {
                return DEFAULT;
            }
        }
    }

    /**
     * 탭 타입
     */
    private Type type;


    // subviews.
    private ControlTextView textView;
    private View view;


    // initial.
    public GuideDefaultTapHereView(Context context, HashMap<String, Object> options) {
        super(context, options);
    }


    @Override
    protected void initSubviews() {
        // type.
        type = getArrowType();

        // title label.
        textView = new ControlTextView(getContext());
        textView.setText(getTitle());
        textView.setTextSizePx(getTextSize());
        textView.setTextColor(getTextColor());

        view = new ImageView(getContext());
        view.setBackground(GlobalResource.getDrawable(getViewBackgroundResourceName(type)));

        // The image is added before the label so the label draws over it.
        addView(view);
        addView(textView);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        int horizontalSpacing = getHorizontalSpacing();
        int verticalSpacing   = getVerticalSpacing();

        // title label.
        if (type == Type.DEFAULT || type == Type.DOWN || type == Type.RIGHT) {
            // The top edge is the vertical spacing, minus half the arrow spacing using integer
            // division, plus getPxInt(1.0f). With spacings 11 and 5 and a 1 px nudge, that gives
            // 11 - 2 + 1 = 10, which leaves the arrow room below the text.
            int top = verticalSpacing - (getArrowSpacing() / 2) + GlobalResource.getPxInt(1.0f);

            textView.layout(
                    horizontalSpacing,
                    top,
                    horizontalSpacing + textView.getMeasuredWidth(),
                    top + textView.getMeasuredHeight());
        } else {
            // For UP the label is pinned above the bottom padding, so the arrow room sits above
            // it. With a height of 47 and a 20 px label, the label spans 16 to 36.
            textView.layout(
                    horizontalSpacing,
                    getMeasuredHeight() - verticalSpacing - textView.getMeasuredHeight(),
                    horizontalSpacing + textView.getMeasuredWidth(),
                    getMeasuredHeight() - verticalSpacing);
        }

        // view.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // title label.
        textView.measure(
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.AT_MOST));

        // The image is sized exactly to the label, plus horizontal spacing on both sides and
        // vertical spacing on both sides, plus the arrow room. A 100 by 20 label with spacings 13,
        // 11 and 5 gives 126 by 47, which also becomes this view's size.
        view.measure(
                MeasureSpec.makeMeasureSpec(
                        textView.getMeasuredWidth() + (getHorizontalSpacing() * 2),
                        MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(
                        textView.getMeasuredHeight() + (getVerticalSpacing() * 2) + getArrowSpacing(),
                        MeasureSpec.EXACTLY));

        setMeasuredDimension(view.getMeasuredWidth(), view.getMeasuredHeight());
    }


    // getters.
    private String getTitle() {
        String title = GlobalResource.getString("tap_here");

        if (detailOptions.containsKey("title")) title = (String) detailOptions.get("title");

        return title;
    }

    private int getTextColor() {
        int color = -1;

        // The cast unboxes the option value, so it must be an Integer; any other type throws
        // ClassCastException.
        if (detailOptions.containsKey("textColor")) color = (int) detailOptions.get("textColor");

        return color;
    }

    private int getTextSize() {
        // Fallback values go through GlobalResource.getPxInt, but option values are used
        // unchanged, so textSize and the spacing options are taken as pixel counts.
        int size = GlobalResource.getPxInt(13.0f);

        if (detailOptions.containsKey("textSize")) size = (int) detailOptions.get("textSize");

        return size;
    }

    private Type getArrowType() {
        Type arrowType = Type.DEFAULT;

        if (detailOptions.containsKey("arrowType")){
            // The option must be a String, since it is cast and then matched by fromString.
            arrowType = Type.fromString((String)detailOptions.get("arrowType"));
        }

        return arrowType;
    }

    private int getArrowSpacing() {
        int arrowSpacing = GlobalResource.getPxInt(5.0f);

        if (detailOptions.containsKey("arrowSpacing")) arrowSpacing = (int) detailOptions.get("arrowSpacing");

        return arrowSpacing;
    }

    private int getVerticalSpacing() {
        int verticalSpacing = GlobalResource.getPxInt(11.0f);

        if (detailOptions.containsKey("verticalSpacing")) verticalSpacing = (int) detailOptions.get("verticalSpacing");

        return verticalSpacing;
    }

    private int getHorizontalSpacing() {
        int horizontalSpacing = GlobalResource.getPxInt(13.0f);

        if (detailOptions.containsKey("horizontalSpacing")) horizontalSpacing = (int) detailOptions.get("horizontalSpacing");

        return horizontalSpacing;
    }


    // privates.
    private String getViewBackgroundResourceName(Type type) {
        String resourceName = "taphere_down";

        // DEFAULT shares the down-pointing image with DOWN, and the initial value covers any other
        // case.
        if (type == Type.DEFAULT || type == Type.DOWN) {
            resourceName = "taphere_down";
        } else if (type == Type.UP) {
            resourceName = "taphere_up";
        } else if (type == Type.RIGHT) {
            resourceName = "taphere_right";
        }

        return resourceName;
    }

}
