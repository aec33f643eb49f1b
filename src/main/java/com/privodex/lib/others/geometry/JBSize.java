/*
 * Generic width/height pair extending util.Size, adding value equality with any Size and factories
 * for zero sizes and for sizes parsed from text through AGSizeF.
 */
package com.privodex.lib.others.geometry;

import com.privodex.ag.geometry.AGSizeF;
import com.privodex.util.Size;

import java.util.Objects;

/**
 * The older library's generic size: util.Size with value equality and its factory helpers.
 */
public class JBSize<T extends Number> extends Size<T> {
    public JBSize() {
    }

    public JBSize(T width, T height) {
        super(width, height);
    }

    public JBSize(Size<T> size) {
        super(size);
    }

    public void set(Size<T> size) {
        set(size.width, size.height);
    }

    @Override
    public boolean equals(Object o) {
        // Accepts any Size, not only JBSize, and compares the boxed values with Objects.equals, so
        // Integer 1 and Float 1f differ; hashCode uses the same two fields, so equal sizes hash
        // alike.
        return o instanceof Size && Objects.equals(width, ((Size<?>) o).width) && Objects.equals(height, ((Size<?>) o).height);
    }

    @Override
    public int hashCode() {
        return Objects.hash(width, height);
    }

    public static JBSize<Integer> getIntZeroSize() {
        return new JBSize<>(0, 0);
    }

    public static JBSize<Float> getFloatZeroSize() {
        return new JBSize<>(0f, 0f);
    }

    // Accepts "w,h", "[w,h]" or "{w,h}".
    public static JBSize<Float> getFloatSize(String value) {
        AGSizeF size = AGSizeF.fromString(value);
        return new JBSize<>(size.width, size.height);
    }
}
