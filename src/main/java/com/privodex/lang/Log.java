/*
 * Wraps android.util.Log behind one on/off switch. It adds helpers that log at ASSERT priority
 * under a compound tag made of JB or the registered key, a slash and a tag. The a-family helpers
 * take that tag from the simple class name of a calling frame, found by its index in the current
 * stack trace. Helpers ending in t add a second line naming that frame's method, file and line.
 * When logging is disabled, every method writes nothing and returns 0.
 */
package com.privodex.lang;

/**
 * <pre>
 * 	로그 제어를 통해 로그 기록 및 출력을 할 수 있게하는 클래스.
 * </pre>
 */
@SuppressWarnings("ALL")
public final class Log {


    /**
     * Read on every call, so registerEnabled affects all later logging at once.
     */
    private static boolean ENABLED = true;
    /**
     * Used by the ak-family helpers and logInfo in place of JB.
     */
    private static String KEY = "K";

    private static String TEST_TAG = "JBTEST";

    private Log() { }

    public static int a(String msg) {
        return logCallerAt(msg, 3);
    }

    public static int aDestroy() {
        return logCallerAt("OBJ/DESTROY", 3);
    }

    public static int aDestroy(String msg) {
        return logCallerAt("OBJ/DESTROY " + msg, 3);
    }

    public static int aInit() {
        return logCallerAt("OBJ/INIT", 3);
    }

    public static int aInit(String msg) {
        return logCallerAt("OBJ/INIT " + msg, 3);
    }

    public static int aRelease() {
        return logCallerAt("OBJ/RELEASE", 3);
    }

    public static int aRelease(String msg) {
        return logCallerAt("OBJ/RELEASE " + msg, 3);
    }

    public static int aTrace() {
        // The loop starts at 1 to skip the first frame. Each line passes through a, whose caller
        // here is aTrace, so every line is tagged JB/Log. The result is always 0.
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        for (int i = 1; i < elements.length; i++) {
            StackTraceElement s = elements[i];
            a("\tat " + s.getClassName() + "." + s.getMethodName() + "(" + s.getFileName() + ":" + s.getLineNumber() + ")");
        }
        return 0;
    }

    public static int aa(String msg) {
        // Depth 4, instead of the 3 used by aat, reaches one frame further up. The class and the
        // trace line therefore name the caller of whoever called aa.
        return logWithTraceAt(msg, 4);
    }

    /** 호출된 메소드에서 Caller 정보르 표시하는 로그기록 함수 */
    public static int aam(String msg) {
        return logCallerAt(msg, 3);
    }

    /** 호출 메소드명을 넣어줄 때 사용함 */
    private static int logCallerAt(String msg, int callerIndex) {
        // Index 3 read inside a public method and callerIndex + 1 read here reach the same frame,
        // the caller of the public method, because this helper adds one frame of its own.
        return msg("JB", className(Thread.currentThread().getStackTrace()[callerIndex + 1]), msg);
    }

    public static int aam(String msg, Throwable tr) {
        return msg("JB", className(Thread.currentThread().getStackTrace()[3]), msg, tr);
    }

    /** 호출된 객체의 클래스명을 넣어 줌 */
    public static int aao(Object obj) {
        return msg("JB", className(Thread.currentThread().getStackTrace()[3]), obj.getClass().getSimpleName());
    }

    /** 호출 메소드명을 넣어줄 때 사용함 */
    public static int aao(String msg, Object obj) {
        return msg("JB", className(Thread.currentThread().getStackTrace()[3]), msg + "\n" + obj.getClass().getSimpleName());
    }

    public static int aat() {
        StackTraceElement e = Thread.currentThread().getStackTrace()[3];
        return msg("JB", className(e), trace(e));
    }

    public static int aat(String msg) {
        return logWithTraceAt(msg, 3);
    }

    private static int logWithTraceAt(String msg, int depth) {
        // Both lines use the same frame, and the return value adds the two println results.
        StackTraceElement e = Thread.currentThread().getStackTrace()[depth + 1];
        String className = className(e);
        int r1 = msg("JB", className, msg);
        int r2 = msg("JB", className, trace(e));
        return r1 + r2;
    }

    public static int ajm(String tag, String msg) {
        return msg("JB", tag, msg);
    }

    public static int ajm(String tag, String msg, Throwable tr) {
        return msg("JB", tag, msg, tr);
    }

    public static int ajo(String tag, Object obj) {
        // Logs only the simple class name of obj, so a null obj throws NullPointerException.
        return msg("JB", tag, obj.getClass().getSimpleName());
    }

    public static int ajo(String tag, String msg, Object obj) {
        return msg("JB", tag, msg + "\n" + obj.getClass().getSimpleName());
    }

    public static int ajt(String tag) {
        // trace() uses its own fixed index, which also resolves to the caller of this public
        // method.
        return msg("JB", tag, trace());
    }

    public static int ajt(String tag, String msg) {
        int r1 = msg("JB", tag, msg);
        int r2 = msg("JB", tag, trace());
        return r1 + r2;
    }

    public static int akm(String tag, String msg) {
        return msg(KEY, tag, msg);
    }

    public static int akm(String tag, String msg, Throwable tr) {
        return msg(KEY, tag, msg, tr);
    }

    public static int ako(String tag, Object obj) {
        return msg(KEY, tag, obj.getClass().getSimpleName());
    }

    public static int ako(String tag, String msg, Object obj) {
        return msg(KEY, tag, msg + "\n" + obj.getClass().getSimpleName());
    }

    public static int akt(String tag) {
        return msg(KEY, tag, trace());
    }

    public static int akt(String tag, String msg) {
        int r1 = msg(KEY, tag, msg);
        int r2 = msg(KEY, tag, trace());
        return r1 + r2;
    }

    public static int asm(String msg) {
        // A null tag leaves the bare JB prefix as the whole tag.
        return msg("JB", null, msg);
    }

    public static int asm(String msg, Throwable tr) {
        return msg("JB", null, msg, tr);
    }

    public static int aso(Object obj) {
        return msg("JB", null, obj.getClass().getSimpleName());
    }

    public static int aso(String msg, Object obj) {
        return msg("JB", null, msg + "\n" + obj.getClass().getSimpleName());
    }

    public static int ast() {
        return msg("JB", null, trace());
    }

    public static int ast(String msg) {
        int r1 = msg("JB", null, msg);
        int r2 = msg("JB", null, trace());
        return r1 + r2;
    }

    public static int at(String msg) {
        return logWithTraceAt(msg, 3);
    }

    private static String className(StackTraceElement traceE) {
        String qualifiedName = traceE.getClassName();
        // Keeps the text after the last dot, so com.privodex.lang.Log becomes Log. A name with no
        // dot is kept whole, because lastIndexOf returns -1.
        return qualifiedName.substring(qualifiedName.lastIndexOf(".") + 1);
    }

    public static int d(String tag, String msg) {
        // The plain severity methods pass tag and message straight to android.util.Log while
        // logging is enabled.
        return (ENABLED) ? android.util.Log.d(tag, msg) : 0;
    }

    public static int d(String tag, String msg, Throwable tr) {
        return (ENABLED) ? android.util.Log.d(tag, msg, tr) : 0;
    }

    public static int e(String tag, String msg) {
        return (ENABLED) ? android.util.Log.e(tag, msg) : 0;
    }

    public static int e(String tag, String msg, Throwable tr) {
        return (ENABLED) ? android.util.Log.e(tag, msg, tr) : 0;
    }

    public static int i(String tag, String msg) {
        return (ENABLED) ? android.util.Log.i(tag, msg) : 0;
    }

    public static int i(String tag, String msg, Throwable tr) {
        return (ENABLED) ? android.util.Log.i(tag, msg, tr) : 0;
    }

    public static int logInfo(String msg) {
        return i(KEY, msg);
    }

    public static int logTest(String msg) {
        return t(msg);
    }

    private static int msg(String preTag, String tag, String msg) {
        if (ENABLED) {
            if (tag != null) {
                // Every helper logs at ASSERT priority whatever the severity, under a tag such as
                // JB/Log.
                return android.util.Log.println(android.util.Log.ASSERT, preTag + "/" + tag, msg);
            } else {
                return android.util.Log.println(android.util.Log.ASSERT, preTag, msg);
            }
        } else {
            return 0;
        }
    }

    private static int msg(String preTag, String tag, String msg, Throwable tr) {
        if (ENABLED) {
            if (tag != null) {
                // The throwable's stack trace follows the message on a new line.
                return android.util.Log.println(android.util.Log.ASSERT, preTag + "/" + tag, msg + "\n" + android.util.Log.getStackTraceString(tr));
            } else {
                return android.util.Log.println(android.util.Log.ASSERT, preTag, msg + "\n" + android.util.Log.getStackTraceString(tr));
            }
        } else {
            return 0;
        }
    }

    public static void registerEnabled(Boolean enabled) {
        // The argument is unboxed on assignment, so null throws NullPointerException.
        ENABLED = enabled;
    }

    public static void registerKey(String K) {
        KEY = K;
    }

    public static int t(String msg) {
        if (ENABLED) {
            // Test messages go out at error priority under the fixed JBTEST tag.
            return android.util.Log.e(TEST_TAG, msg);
        }
        return 0;
    }

    private static String trace() {
        return trace(Thread.currentThread().getStackTrace()[4]);
    }

    private static String trace(StackTraceElement traceE) {
        String traceLog =
                "at " + className(traceE) + "." + traceE.getMethodName() + "(" + traceE.getFileName() + ":" + traceE.getLineNumber() + ")" + "\n";
        return traceLog;
    }

    public static int v(String tag, String msg) {
        return (ENABLED) ? android.util.Log.v(tag, msg) : 0;
    }

    public static int v(String tag, String msg, Throwable tr) {
        return (ENABLED) ? android.util.Log.v(tag, msg, tr) : 0;
    }

    public static int w(String tag, String msg) {
        return (ENABLED) ? android.util.Log.w(tag, msg) : 0;
    }

    public static int w(String tag, String msg, Throwable tr) {
        return (ENABLED) ? android.util.Log.w(tag, msg, tr) : 0;
    }

    public static int w(String msg, Throwable tr) {
        // The string is passed to android.util.Log.w as its tag argument.
        return (ENABLED) ? android.util.Log.w(msg, tr) : 0;
    }


}
