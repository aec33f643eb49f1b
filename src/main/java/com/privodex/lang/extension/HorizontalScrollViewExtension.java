/*
 * Reads the private OverScroller that a HorizontalScrollView keeps in its "mScroller" field, using
 * reflection. getScroller first calls init, which looks the field up once and caches it in static
 * fields, and then reads that field from the given view. It returns null when the lookup or the
 * read fails, or when the value is not an OverScroller.
 */
package com.privodex.lang.extension;

import android.widget.HorizontalScrollView;
import android.widget.OverScroller;

import java.lang.reflect.Field;

public class HorizontalScrollViewExtension {

    static Class staticTargetClazz = null;
    static Field staticTargetScrollerField = null;

    public static OverScroller getScroller(HorizontalScrollView view) {

        init();

        // TargetClazz 가 없으면, 동작하지 않습니다.
        if (staticTargetClazz != null && staticTargetScrollerField != null) {
            try {
                Object scroller = staticTargetScrollerField.get(view);
                if (scroller != null && scroller instanceof OverScroller) {
                    return (OverScroller) scroller;
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return null;
    }


    private static void init() {
        // 초기화된 상태에서는, 다시 초기화하지 않습니다.
        if (staticTargetClazz == null) {

            // Set before the lookup, so a failed lookup is not retried on later calls and
            // getScroller keeps returning null.
            staticTargetClazz = HorizontalScrollView.class;
            try {
                staticTargetScrollerField = HorizontalScrollView.class.getDeclaredField("mScroller");
                staticTargetScrollerField.setAccessible(true);
            } catch (NoSuchFieldException | NullPointerException | SecurityException e) {
                e.printStackTrace();
            }
        }
    }
}
