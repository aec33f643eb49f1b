/*
 * Maps a string key to the class names of five order UI types and builds instances of them by
 * reflection, falling back to built-in default classes. Callers register names with register or
 * the individual setters. The getters then look up the name for the key, load the class with
 * Class.forName and call its (Context, String) constructor, passing the same key. All state is the
 * five per-kind maps held by the single instance returned from feature().
 */
package com.privodex.ui.order;

import android.content.Context;

import com.privodex.ui.order.ui.OrderContentLayout;
import com.privodex.ui.order.ui.OrderItemLayout;
import com.privodex.ui.order.ui.OrderScrollLayout;
import com.privodex.ui.order.ui.OrderScrollView;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class OrderFeature {

    // properties
    private Map<String, String> mOrderLayoutClassNameMap;
    /**
     * Each map holds key to fully qualified class name for one kind. A key missing from a map
     * means the default class for that kind.
     */
    private Map<String, String> mOrderContentLayoutClassNameMap;
    private Map<String, String> mOrderScrollViewClassNameMap;
    private Map<String, String> mOrderScrollLayoutClassNameMap;
    private Map<String, String> mOrderItemLayoutClassNameMap;

    public OrderFeature() {

        mOrderLayoutClassNameMap = new HashMap<>();
        mOrderContentLayoutClassNameMap = new HashMap<>();
        mOrderScrollViewClassNameMap = new HashMap<>();
        mOrderScrollLayoutClassNameMap = new HashMap<>();
        mOrderItemLayoutClassNameMap = new HashMap<>();
    }

    /**
     * Returns the shared instance. The nested Holder class is initialised on the first call, and
     * the JVM does this once and thread-safely.
     */
    public static OrderFeature feature() {

        return OrderFeature.Holder.SINGLETON_INSTANCE;
    }

    private String getDefaultOrderContentLayoutClassName() {

        return OrderContentLayout.class.getCanonicalName();
    }

    private String getDefaultOrderItemLayoutClassName() {

        return OrderItemLayout.class.getCanonicalName();
    }

    private String getDefaultOrderLayoutClassName() {

        return OrderLayout.class.getCanonicalName();
    }

    private String getDefaultOrderScrollLayoutClassName() {

        return OrderScrollLayout.class.getCanonicalName();
    }

    private String getDefaultOrderScrollViewClassName() {

        return OrderScrollView.class.getCanonicalName();
    }

    /**
     * Returns null when the class cannot be found, after printing the stack trace.
     */
    private Class getOrderClass(String className) {

        try {

            return Class.forName(className);

        } catch (ClassNotFoundException e) {

            e.printStackTrace();
        }

        return null;
    }

    /**
     * Any failure here is caught and printed, and the method returns null. This covers a null
     * class from getOrderClass, a missing (Context, String) constructor, or an exception thrown by
     * that constructor.
     */
    private Object getOrderClassObject(Context context, String key, String className) {

        Class cls = OrderFeature.feature().getOrderClass(className);

        try {

            // The class must declare a constructor taking exactly (Context, String), and the key
            // is passed as the String. OrderLayout, for one, uses that key to pick its own content
            // layout.
            Constructor<OrderLayout> c = cls.getDeclaredConstructor(Context.class, String.class);

            return c.newInstance(context, key);

        } catch (Exception e) {

            e.printStackTrace();
        }

        return null;
    }

    /** getter **/

    public OrderContentLayout getOrderContentLayout(Context context, String key) {

        // The cast throws ClassCastException if the registered class is not an OrderContentLayout;
        // a failed construction yields null.
        return (OrderContentLayout) getOrderClassObject(context, key, getOrderContentLayoutClassName(key));
    }

    public String getOrderContentLayoutClassName(String key) {

        // A null key skips the lookup and always yields the default. For example,
        // getOrderContentLayoutClassName(null) returns OrderContentLayout's canonical name even if
        // a setter stored something under null.
        if (key != null) {

            if (mOrderContentLayoutClassNameMap.containsKey(key)) {

                return mOrderContentLayoutClassNameMap.get(key);
            }
        }

        return getDefaultOrderContentLayoutClassName();
    }

    public OrderItemLayout getOrderItemLayout(Context context, String key) {

        return (OrderItemLayout) getOrderClassObject(context, key, getOrderItemLayoutClassName(key));
    }

    public String getOrderItemLayoutClassName(String key) {

        if (key != null) {

            if (mOrderItemLayoutClassNameMap.containsKey(key)) {

                return mOrderItemLayoutClassNameMap.get(key);
            }
        }

        return getDefaultOrderItemLayoutClassName();
    }

    public OrderLayout getOrderLayout(Context context, String key) {

        return (OrderLayout) getOrderClassObject(context, key, getOrderLayoutClassName(key));
    }

    public String getOrderLayoutClassName(String key) {

        if (key != null) {

            if (mOrderLayoutClassNameMap.containsKey(key)) {

                return mOrderLayoutClassNameMap.get(key);
            }
        }

        return getDefaultOrderLayoutClassName();
    }

    public OrderScrollLayout getOrderScrollLayout(Context context, String key) {

        return (OrderScrollLayout) getOrderClassObject(context, key, getOrderScrollLayoutClassName(key));
    }

    public String getOrderScrollLayoutClassName(String key) {

        if (key != null) {

            if (mOrderScrollLayoutClassNameMap.containsKey(key)) {

                return mOrderScrollLayoutClassNameMap.get(key);
            }
        }

        return getDefaultOrderScrollLayoutClassName();
    }

    public OrderScrollView getOrderScrollView(Context context, String key) {

        return (OrderScrollView) getOrderClassObject(context, key, getOrderScrollViewClassName(key));
    }

    public String getOrderScrollViewClassName(String key) {

        if (key != null) {

            if (mOrderScrollViewClassNameMap.containsKey(key)) {

                return mOrderScrollViewClassNameMap.get(key);
            }
        }

        return getDefaultOrderScrollViewClassName();
    }

    /** register **/

    public void register(String key, String orderLayoutClassName, String orderContentLayoutClassName, String orderScrollViewClassName, String orderScrollLayoutClassName, String orderItemLayoutClassName) {

        // Each setter ignores a null class name, so passing null for one kind leaves that kind's
        // earlier entry, or the default, in place. For example, register("a", null, "x.Y", null,
        // null, null) changes only the content layout for "a", which then resolves to x.Y.
        setOrderLayoutClassName(key, orderLayoutClassName);
        setOrderContentLayoutClassName(key, orderContentLayoutClassName);
        setOrderScrollViewClassName(key, orderScrollViewClassName);
        setOrderScrollLayoutClassName(key, orderScrollLayoutClassName);
        setOrderItemLayoutClassName(key, orderItemLayoutClassName);
    }

    /** setter **/

    public void setOrderContentLayoutClassName(String key, String className) {

        // A non-null name replaces any earlier name for the same key.
        if (className != null) {

            mOrderContentLayoutClassNameMap.put(key, className);
        }

    }

    public void setOrderItemLayoutClassName(String key, String className) {

        if (className != null) {

            mOrderItemLayoutClassNameMap.put(key, className);
        }

    }

    public void setOrderLayoutClassName(String key, String className) {

        if (className != null) {

            mOrderLayoutClassNameMap.put(key, className);
        }

    }

    public void setOrderScrollLayoutClassName(String key, String className) {

        if (className != null) {

            mOrderScrollLayoutClassNameMap.put(key, className);
        }

    }

    public void setOrderScrollViewClassName(String key, String className) {

        if (className != null) {

            mOrderScrollViewClassNameMap.put(key, className);
        }

    }

    private static class Holder {

        public static final OrderFeature SINGLETON_INSTANCE = new OrderFeature();
    }

}
