/*
 * Finds a public static createProcessedImage(Context, Image, HashMap, HashMap) method by
 * reflection, on a class given directly or by its fully qualified name, and returns its result as
 * an Image. Every failure is printed and yields null.
 */
package com.privodex.aimg.edit.action;

import android.content.Context;

import com.privodex.aimg.engine.Image;

import java.util.HashMap;

public class ActionControllerInvoker {

    public static Image createProcessedImage(Class targetClass,
                                             Context context, Image source,
                                             HashMap<String, Object> info, HashMap<String, Object> outInfo) {

        Image processed = null;

        Class[] args = { Context.class, Image.class, HashMap.class, HashMap.class };

        try {

            // getMethod matches only public methods with exactly these parameter types. The null
            // receiver works only for a static method; otherwise invoke throws and null is
            // returned.
            processed = (Image) targetClass.getMethod("createProcessedImage", args).invoke(null, context, source, info, outInfo);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return processed;

    }

    public static Image createProcessedImage(String className,
                                             Context context, Image source,
                                             HashMap<String, Object> info, HashMap<String, Object> outInfo) {

        Image processed = null;

        try {

            // A missing class lands in the outer handler. Lookup, access and cast errors, and
            // exceptions thrown by the target method itself, land in the inner one.
            Class targetClass = Class.forName(className);
            Class[] args = { Context.class, Image.class, HashMap.class, HashMap.class };

            try {

                processed = (Image) targetClass.getMethod("createProcessedImage", args).invoke(null, context, source, info, outInfo);

            }
            catch (Exception e) {
                e.printStackTrace();
            }

        } catch (ClassNotFoundException e) {

            e.printStackTrace();

        }

        return processed;

    }

}
