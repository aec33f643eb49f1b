/*
 * Static helpers that show transient notices over a Commander's layouts by building an OptionMap
 * of display settings and passing it to Notice.showNotice. The simpler overloads choose between a
 * notice centered on the base layout and one offset by the commander's notice margin and bottom
 * inset. showNoticeAtCenter can also build a custom view with a title label and a description
 * label. No state is kept: each call reads the Commander's current layouts and sizes, and the
 * Runnables passed on some calls have empty bodies.
 */
package com.privodex.av.edit;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.privodex.GR;
import com.privodex.ag.geometry.AGSize;
import com.privodex.lang.OptionMap;
import com.privodex.ui.Notice;
import com.privodex.ui.ref.RefConstraintLayout;
import com.privodex.ui.text.TextLabel;

public class CommanderAddNotice {

    /**
     * The bottom inset equals the overlay bottom height only while the bottom overlay is shown and
     * is 0 otherwise, so notices clear that overlay; the other edges are always 0.
     */
    public static Rect getNoticeInset(Commander commander) {
        int bottomInset             = 0;
        if (commander.getShownOverlayBottomLayout()) {
            bottomInset             = commander.getOverlayLayoutBottomHeight();
        }
        return new Rect(0, 0, 0, bottomInset);
    }

    /**
     * The margin is vertical only: the commander's default notice height plus its current offset.
     */
    public static AGSize getNoticeMargin(Commander commander) {
        return new AGSize(0, commander.defaultNoticeMarginHeight() + commander.getNoticeMarginOffset());
    }

    public static void hideAllNotice() {
        Notice.hideAllNotice();
    }

    /**
     * Anchors the notice to targetLayout inside parentLayout with the given margin and insets, and
     * a fixed shadow of radius 1.5 at full opacity.
     */
    public static void showNotice(Commander commander, ViewGroup parentLayout,
                                  View targetLayout, String text, AGSize margin,
                                  Rect insetRect, boolean hide, boolean animated) {
        Notice.showNotice(parentLayout, targetLayout, text,
            OptionMap.getMap(
                "margin",           margin,
                "hide",             hide,
                "insets",           insetRect,
                "animated",         animated,
                "shadowRadius",     1.5f,
                "shadowOpacity",    1.0f),
            new Runnable() {
                @Override
                public void run() {}
            });
    }

    /**
     * When isCenter is true, the notice is centered on the commander's base layout instead of the
     * given layouts; otherwise it goes to the given layouts with the margin and inset taken from
     * the commander.
     */
    public static void showNotice(Commander commander, ViewGroup parentLayout, View targetLayout, String text, boolean isCenter, boolean hide, boolean animated) {
        if (isCenter) {
            Notice.showNotice(commander.getBaseLayout(), commander.getBaseLayout(), text,
                OptionMap.getMap(
                    "hide",             hide,
                    "center",           isCenter,
                    "animated",         animated,
                    "shadowRadius",     1.5f,
                    "shadowOpacity",    1.0f),
                new Runnable() {
                    @Override
                    public void run() {}
                });
        } else {
            showNotice(commander, parentLayout, targetLayout, text, getNoticeMargin(commander), getNoticeInset(commander), hide, animated);
        }
    }

    /**
     * Shows a notice that is not centered, does not hide and is not animated, so it takes the
     * margin path of the five-argument overload.
     */
    public static void showNotice(Commander commander, String text) {
        showNotice(commander, text, false, false, false);
    }

    /**
     * No completion Runnable is passed here, so Notice's overload without a callback is used.
     */
    public static void showNotice(Commander commander, String text, AGSize margin, Rect insetRect, boolean hide, boolean animated) {
        Notice.showNotice(commander.getBaseLayout(), commander.getBaseLayout(), text,
            OptionMap.getMap(
                "margin",   margin,
                "insets",   insetRect,
                "hide",     hide,
                "animated", animated));
    }

    public static void showNotice(Commander commander, String text, AGSize margin, boolean hide, boolean animated) {
        Notice.showNotice(commander.getBaseLayout(), commander.getBaseLayout(), text,
            OptionMap.getMap(
                "margin",   margin,
                "hide",     hide,
                "animated", animated),
            new Runnable() {
                @Override
                public void run() { }
            });
    }

    public static void showNotice(Commander commander, String text, boolean isCenter, Rect insetRect, boolean hide, boolean animated) {
        Notice.showNotice(commander.getBaseLayout(), commander.getBaseLayout(), text,
            OptionMap.getMap(
                "center",   isCenter,
                "insets",   insetRect,
                "hide",     hide,
                "animated", animated));
    }

    /**
     * Centered notices get no margin; otherwise the margin comes from getNoticeMargin and no
     * insets are set.
     */
    public static void showNotice(Commander commander, String text, boolean isCenter, boolean hide, boolean animated) {
        if (isCenter) {
            Notice.showNotice(commander.getBaseLayout(), commander.getBaseLayout(), text,
                OptionMap.getMap(
                    "hide",     hide,
                    "center",   isCenter,
                    "animated", animated),
                new Runnable() {
                    @Override
                    public void run() {}
                });
        } else {
            showNotice(commander, text, getNoticeMargin(commander), hide, animated);
        }
    }

    /**
     * Centers a single-line notice over the content layout with 25 units of top and bottom inset,
     * auto-hide and animation, and a lighter shadow than the other overloads (radius 1.0, opacity
     * 0.4).
     */
    public static void showNoticeAtCenter(Commander commander, String text) {
        Rect inset = new Rect(0, 25, 0, 25);

        float shadowRadius   = 1.0f;
        float shadowOpacity  = 0.4f;

        Notice.showNotice(commander.getBaseLayout(), commander.mContentLayout, text,
            OptionMap.getMap(
                "hide",             true,
                "center",           true,
                "insets",           inset,
                "animated",         true,
                "shadowRadius",     shadowRadius,
                "shadowOpacity",    shadowOpacity,
                "font",             Notice.getFontSize(Notice.Type.CENTER_MIDDLE)));
    }

    /**
     * Uses a fixed layout: a 300 by 60 box, converted through GR.pxInt, with a title 40 high and a
     * description 20 high, and no verticalAlignment entry.
     */
    public static void showNoticeAtCenter(Commander commander, String titleText, String desText) {
        showNoticeAtCenter(commander, titleText, desText, OptionMap.getMap(
            "width",                    GR.pxInt(300.0f),
            "height",                   GR.pxInt(60.0f),
            "titleLabelHeight",         GR.pxInt(40.0f),
            "descriptionLabelHeight",   GR.pxInt(20.0f),
            "descriptionPosition",      0.9f,
            "titleLabelFontSize",       Notice.getFontSize(Notice.Type.CENTER_MIDDLE),
            "descriptionLabelFontSize", Notice.getFontSize(Notice.Type.CENTER_SMALL),
            "shadowRadius",             1.5f,
            "shadowOpacity",            1.0f
        ));
    }

    /**
     * Same layout as the two-text overload, but it passes the alignment through; placement changes
     * only when the alignment is TOP.
     */
    public static void showNoticeAtCenter(Commander commander, String titleText, String desText, VerticalAlignment verticalAlignment) {
        showNoticeAtCenter(commander, titleText, desText, OptionMap.getMap(
                "width",                    GR.pxInt(300.0f),
                "height",                   GR.pxInt(60.0f),
                "titleLabelHeight",         GR.pxInt(40.0f),
                "descriptionLabelHeight",   GR.pxInt(20.0f),
                "descriptionPosition",      0.9f,
                "titleLabelFontSize",       Notice.getFontSize(Notice.Type.CENTER_MIDDLE),
                "descriptionLabelFontSize", Notice.getFontSize(Notice.Type.CENTER_SMALL),
                "verticalAlignment",        verticalAlignment,
                "shadowRadius",             1.5f,
                "shadowOpacity",            1.0f
        ));
    }

    /**
     * Reads every size, font and shadow setting from configuration, builds a fixed-size view
     * holding a title label and a description label, both pinned to the top, and shows it with a
     * 0.7 duration, auto-hide and animation.
     */
    public static void showNoticeAtCenter(Commander commander, String titleText, String desText, OptionMap configuration) {
        final int width                        = configuration.getInt("width");
        final int height                       = configuration.getInt("height");
        final int titleLabelHeight             = configuration.getInt("titleLabelHeight");
        final int descriptionLabelHeight       = configuration.getInt("descriptionLabelHeight");
        final float descriptionPosition        = configuration.getFloat("descriptionPosition");
        final float titleLabelFontSize         = configuration.getFloat("titleLabelFontSize");
        final float descriptionLabelFontSize   = configuration.getFloat("descriptionLabelFontSize");
        final float shadowRadius               = configuration.getFloat("shadowRadius");
        final float shadowOpacity              = configuration.getFloat("shadowOpacity");

        final VerticalAlignment verticalAlignment = (VerticalAlignment) configuration.get("verticalAlignment");

        RefConstraintLayout customView      = new RefConstraintLayout(commander.getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
        customView.setLayoutParams(layoutParams);

        // Init title label.
        TextLabel titleLabel                = new TextLabel(commander.getContext());
        ConstraintLayout.LayoutParams labelLayoutParams = new ConstraintLayout.LayoutParams(width, titleLabelHeight);
        labelLayoutParams.topToTop          = ConstraintLayout.LayoutParams.PARENT_ID;
        titleLabel.setLayoutParams(labelLayoutParams);
        titleLabel.setTextColor(Color.WHITE);
        titleLabel.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        titleLabel.setText(titleText);
        titleLabel.setTextSize(titleLabelFontSize);

        // An opacity from 0 to 1 becomes an 8-bit alpha: 1.0 gives 255 and 0.4 gives 102. Both
        // labels share this shadow.
        int shadowAlpha         = (int)(255 * shadowOpacity);
        titleLabel.setShadowDp(shadowRadius, Color.argb(shadowAlpha, 0, 0, 0));

        customView.addView(titleLabel);

        // Init description label.
        TextLabel subDesLabel               = new TextLabel(commander.getContext());
        ConstraintLayout.LayoutParams subDesLabelParams = new ConstraintLayout.LayoutParams(width, descriptionLabelHeight);
        subDesLabelParams.topToTop          = ConstraintLayout.LayoutParams.PARENT_ID;
        // The description starts a fraction of the title height from the top: with a title height
        // of 40 and a position of 0.9 it starts at 36, overlapping the title's last 4.
        subDesLabelParams.topMargin         = (int) ((float) titleLabelHeight * descriptionPosition);
        subDesLabel.setLayoutParams(subDesLabelParams);
        subDesLabel.setTextColor(Color.WHITE);
        subDesLabel.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        subDesLabel.setText(desText);
        subDesLabel.setTextSize(descriptionLabelFontSize);

        subDesLabel.setShadowDp(shadowRadius, Color.argb(shadowAlpha, 0, 0, 0));

        customView.addView(subDesLabel);

        OptionMap noticeOptionMap = OptionMap.getMap(
            "hide",             true,
            "duration",         0.7f,
            "insets",           new Rect(0, 25, 0, 25),
            "animated",         true
        );

        // TOP places the notice's center at half the play layout's width and 35% of its height,
        // for example (540, 672) for a 1080 by 1920 layout; any other alignment centers the
        // notice.
        if (verticalAlignment == VerticalAlignment.TOP) {
            Point point         = new Point((int)(commander.mPlayLayout.getWidth() * 0.5), (int)(commander.mPlayLayout.getHeight() * 0.35));
            noticeOptionMap.put("centerPoint",  point);
        } else {
            noticeOptionMap.put("center",       true);
        }

        // The notice is anchored to the play layout, not to the content layout that the
        // single-text centered overload uses.
        Notice.showNotice(commander.getBaseLayout(), commander.mPlayLayout, customView, noticeOptionMap,
            new Runnable() {
                @Override
                public void run() { }
            }
        );
    }

    public enum VerticalAlignment {
        TOP,
        MIDDLE,
        BOTTOM
    }
}
