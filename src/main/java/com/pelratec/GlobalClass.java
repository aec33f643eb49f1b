/*
 * Wraps Java reflection lookups and calls so that a thrown exception is printed as a stack trace
 * and turned into a null return. Callers chain forName, getConstructor or getMethod, then
 * newInstance or invoke, checking each result for null.
 */
package com.pelratec;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class GlobalClass {

    private static String TAG = GlobalClass.class.getSimpleName();

    public static Class<?> forName(String name){
        try {
            return Class.forName(name);
        } catch (Exception e) { e.printStackTrace(); }
        return null;
    }

    public static Constructor getConstructor(Class<?> class_, Class<?>... args) {
        // Only this method checks for a null class; in the others a null argument throws
        // NullPointerException inside the try, so a null from an earlier step still comes back as
        // null.
        if (class_ != null) {
            try {
                return class_.getConstructor(args);
            } catch (Exception e) { e.printStackTrace(); }
        }
        return null;
    }

    public static Method getMethod(Class<?> class_, String name, Class<?>... args) {
        try {
            return class_.getMethod(name, args);
        } catch (Exception e) { e.printStackTrace(); }
        return null;
    }

    public static Object invoke(Object object, Method method, Object... args) {
        try {
            // A null result can mean a failed call, a void method or a method that returned null.
            return method.invoke(object, args);
        } catch (Exception e) { e.printStackTrace(); }
        return null;
    }

    public static Object newInstance(Constructor constructor, Object... args) {
        try {
            return constructor.newInstance(args);
        } catch (Exception e) { e.printStackTrace(); }
        return null;
    }
}
