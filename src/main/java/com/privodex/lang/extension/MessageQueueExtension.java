/*
 * Inspects and edits a MessageQueue's pending messages through reflection. init caches the private
 * "mMessages" head field and the "removeSyncBarrier(int)" method once, every public method calls
 * it first, and the list walkers follow links with MessageExtension.next. The front, last and
 * second-message getters locate barriers; checkBarrierStartToEnd and isWrongBarrier build on them
 * to judge whether a barrier lingers, and removeSyncBarrier calls the hidden method with a token.
 * Lookup and access failures are printed and become null, false or an invalid Time.
 */
package com.privodex.lang.extension;

import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;

import com.privodex.lang.Log;
import com.privodex.lang.time.Time;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MessageQueueExtension {

    /**
     * Marks init as done; it is set even when both lookups below fail, so they are attempted only
     * once.
     */
    static Class staticTargetClazz = null;

    static Field staticTargetMessagesField = null;
    static Method staticTargetRemoveSyncBarrierMethod = null;

    private static void init() {
        // 초기화된 상태에서는, 다시 초기화하지 않습니다.
        if (staticTargetClazz == null) {

            staticTargetClazz = MessageQueue.class;

            // 필드 가져오기
            try {
                // Head of the queue's singly linked list of pending messages.
                staticTargetMessagesField = MessageQueue.class.getDeclaredField("mMessages");
                staticTargetMessagesField.setAccessible(true);
            } catch (NoSuchFieldException | NullPointerException | SecurityException e) {
                e.printStackTrace();
            }

            // 메소드 가져오기
            try {
                staticTargetRemoveSyncBarrierMethod = staticTargetClazz.getDeclaredMethod("removeSyncBarrier", int.class);
                staticTargetRemoveSyncBarrierMethod.setAccessible(true);
            } catch (NoSuchMethodException | NullPointerException | SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the head only when it is a barrier; a barrier further back in the list is not found
     * here.
     */
    public static Message getFrontBarrierMessage(MessageQueue messageQueue) {

        init();

        // TargetClazz 가 없으면, 동작하지 않습니다.
        if (staticTargetClazz != null) {
            try {
                // If the field lookup failed, the Field is null and the resulting
                // NullPointerException is caught, so the method returns null.
                Object message = staticTargetMessagesField.get(messageQueue);
                if (message != null && message instanceof Message) {
                    if (MessageExtension.isBarrier((Message)message)) {
                        return (Message)message;
                    }
                }
            } catch (NullPointerException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Walks the whole list and overwrites targetMessage at each barrier, so the result is the
     * barrier nearest the tail; for example the list B1, M, B2, M gives B2, and a list with no
     * barrier gives null.
     */
    public static Message getLastBarrierMessage(MessageQueue messageQueue) {

        init();

        Message targetMessage = null;

        // TargetClazz 가 없으면, 동작하지 않습니다.
        if (staticTargetClazz != null) {
            try {
                Object object = staticTargetMessagesField.get(messageQueue);
                if (object != null && object instanceof Message) {

                    Message message = (Message)object;
                    while (message != null) {
                        if (MessageExtension.isBarrier(message)) {
                            targetMessage = message;
                        }
                        message = MessageExtension.next(message);
                    }
                }
            } catch (NullPointerException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return targetMessage;
    }

    /**
     * Returns the message right behind the head, but only when the head is a barrier; otherwise
     * returns null.
     */
    public static Message getSecondMessage(MessageQueue messageQueue) {

        init();

        // TargetClazz 가 없으면, 동작하지 않습니다.
        if (staticTargetClazz != null) {
            try {
                Object object = staticTargetMessagesField.get(messageQueue);
                if (object != null && object instanceof Message) {

                    Message message = (Message)object;
                    if (MessageExtension.isBarrier(message) && MessageExtension.next(message) != null) {
                        return MessageExtension.next(message);
                    }

                }
            } catch (NullPointerException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Returns the span between the when times of the front and last barriers; for example front
     * when 10000 and last when 12500 give 2500 ms. With a single barrier at the head it is both
     * front and last, so the times are equal and the result is invalid.
     */
    public static Time checkBarrierStartToEnd(MessageQueue messageQueue) {

        init();

        Message frontBarrierMessage = getFrontBarrierMessage(messageQueue);
        Message lastBarrierMessage = getLastBarrierMessage(messageQueue);

        if (frontBarrierMessage != null && lastBarrierMessage != null) {

            // 밀리초 단위.
            long frontWhen = frontBarrierMessage.getWhen();
            long lastWhen = lastBarrierMessage.getWhen();

            if (frontWhen != 0 && lastWhen != 0) {

                // Equal or reversed times yield Time.invalid() rather than a zero or negative
                // duration.
                if (lastWhen > frontWhen) {
                    // 기간으로 전환합니다.
                    return Time.valueMillisOf((lastWhen - frontWhen));
                }
            }
        }

        return Time.invalid();
    }

    /**
     * True only when the head is a barrier, it and the message behind it are both already due, and
     * that message's toString contains "PlayerService" or "AVPlayer".
     */
    public static boolean isWrongBarrier(MessageQueue messageQueue) {

        init();

        try {

            Message frontBarrierMessage = getFrontBarrierMessage(messageQueue);
            Message frontSecondMessage = getSecondMessage(messageQueue);

            // Uptime mills
            long nowMills = SystemClock.uptimeMillis();

            if (frontBarrierMessage != null && frontSecondMessage != null) {

                long frontWhen = frontBarrierMessage.getWhen();

                long secondWhen = frontSecondMessage.getWhen();

                boolean isPlayerServiceO = frontSecondMessage.toString().contains("PlayerService")
                        || frontSecondMessage.toString().contains("AVPlayer");

                if (frontWhen < nowMills && secondWhen < nowMills && isPlayerServiceO) {
                    return true;
                }
            }
        } catch (NullPointerException e) {

        }
        return false;
    }

    /**
     * Logs the number of pending messages, one toString line for each, and the seconds the walk
     * took, measured from the uptime at entry.
     */
    public static void logMessages(MessageQueue messageQueue) {

        init();

        Time logStartTime = Time.nowUptime();

        // TargetClazz 가 없으면, 동작하지 않습니다.
        if (staticTargetClazz != null) {
            try {
                Object message = staticTargetMessagesField.get(messageQueue);
                int messageCount = 0;
                String messageDescriptions = "";
                if (message != null && message instanceof Message) {
                    Message targetMessage = (Message)message;
                    while (targetMessage != null) {
                        ++messageCount;
                        messageDescriptions += targetMessage.toString() + "\n";

                        targetMessage = MessageExtension.next(targetMessage);
                    }
                }

                Log.logInfo("MESSAGES[" + messageCount + ", " + Time.nowUptime().subtract(logStartTime).getSeconds() + "] => \n" + messageDescriptions);

            } catch (NullPointerException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A token of 0 is skipped. If the method lookup failed, the null Method throws
     * NullPointerException, which catch Exception prints and ignores.
     */
    public static void removeSyncBarrier(MessageQueue messageQueue, int barrierToken) {

        init();

        // TargetClazz 가 없으면, 동작하지 않습니다.
        // barrierToken 이 0일 경우, 동작하지 않습니다.
        if (staticTargetClazz != null && barrierToken != 0) {
            try {
                Log.logInfo("MESSAGES REMOVE SYNC BARRIER: " + barrierToken);
                // Method.invoke wraps any exception thrown by removeSyncBarrier in
                // InvocationTargetException, which the catch below also absorbs.
                staticTargetRemoveSyncBarrierMethod.invoke(messageQueue, barrierToken);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
