/*
 * Helpers over android.os.Message used to walk a message queue. isBarrier tests whether a message
 * has the shape of a sync barrier, and next reads the private "next" link by reflection. The Field
 * is looked up once in init and cached in static fields; next returns null at the end of the list
 * or when the lookup or read fails.
 */
package com.privodex.lang.extension;

import android.os.Message;

import java.lang.reflect.Field;

public class MessageExtension {

    static Class staticTargetClazz = null;
    static Field staticTargetNextField = null;

    public static boolean isBarrier(Message message) {

        // A barrier is taken to be a message with no target Handler, a nonzero when time and a
        // nonzero arg1 token; null is never a barrier.
        return message != null && message.getTarget() == null && message.getWhen() != 0 && message.arg1 != 0;
    }

    public static Message next(Message msg) {

        init();

        // TargetClazz 가 없으면, 동작하지 않습니다.
        if (staticTargetClazz != null && staticTargetNextField != null) {
            try {
                Object message = staticTargetNextField.get(msg);
                if (message != null && message instanceof Message) {
                    return (Message)message;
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

            // Set before the lookup, so a failed lookup is tried only once and next then always
            // returns null.
            staticTargetClazz = Message.class;
            try {
                staticTargetNextField = Message.class.getDeclaredField("next");
                staticTargetNextField.setAccessible(true);
            } catch (NoSuchFieldException | NullPointerException | SecurityException e) {
                e.printStackTrace();
            }
        }
    }
}
