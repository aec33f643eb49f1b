/*
 * Routes analytics events through static state. register decides whether events are printed to
 * logcat and whether the sending branch runs, and starts the Flurry agent when sending is on.
 * Events go out immediately, once per key, from parameters staged earlier with readyEvent, or as
 * sub-events mapped from a parameter key by registerSubEvent. Every path ends in sendEvent, which
 * runs inside performSafety so that an Exception is logged instead of thrown. The maps are plain
 * HashMaps with no synchronization.
 */
package com.privodex.global;

import android.app.Application;
import android.util.Log;

import com.PinkiePie;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GlobalLog {
    private final static String TAG = "GlobalLog";

    private static WeakReference<Application> staticApplicationRef;

    /**
     * True only after register with isDebug false. sendEvent's sending branch depends on it.
     */
    private static boolean staticSending;
    private static boolean staticPrinting;
    /**
     * When true, logAppOnce drops every event, including those with a null key.
     */
    private static boolean staticAppOnceDisabled;

    /**
     * Maps an event name to the parameters staged by readyEvent. logReadiedEvent reads these.
     */
    private static Map<String, Map<String, String>> staticLogReadyParams = new HashMap<String, Map<String, String>>();
    /**
     * Maps an event name to a second map from parameter key to sub-event name, built by
     * registerSubEvent.
     */
    private static Map<String, Map<String, String>> staticLogSubEventOptions = new HashMap<String, Map<String, String>>();
    /**
     * Keys already used by logAppOnce. Entries are only ever added, so a key blocks its event for
     * the rest of the process.
     */
    private static Map<String, Boolean> staticLogSentEvents = new HashMap<String, Boolean>();

    /**
     * Register
     */
    public static void register(Application application, String apiKey, boolean captureExceptions, boolean isDebug, boolean isPrinting, boolean isAppOnceDisable) {
        staticApplicationRef = new WeakReference<Application>(application);
        // A debug registration disables sending entirely, while printing is controlled separately
        // by isPrinting.
        staticSending = !isDebug;
        staticPrinting = isPrinting;
        staticAppOnceDisabled = isAppOnceDisable;

        if (isDebug) {
            Log.e(TAG, "DEBUG REGISTER !!!");
            Log.e(TAG, "DEBUG REGISTER !!!");
            Log.e(TAG, "DEBUG REGISTER !!!");
            Log.e(TAG, "DEBUG REGISTER !!!");
            Log.e(TAG, "DEBUG REGISTER !!!");
        }

        if (staticSending) {
            FlurryAgent.Builder builder = new FlurryAgent.Builder();
            // The session continuation is passed as 86400 milliseconds, which is 86.4 seconds. The
            // application comes from the reference stored a few lines above.
            builder.withCaptureUncaughtExceptions(captureExceptions).withContinueSessionMillis(86400L).withLogEnabled(true).build(staticApplicationRef.get(), apiKey);
        }
    }

    /**
     * Parsing
     */

    public static List<String> parseList(String... mapArgs) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < mapArgs.length; i++) {
            list.add(mapArgs[i]);
        }
        return list;
    }

    /**
     * Reads the arguments as alternating key and value. An odd count logs PARSE ERROR and returns
     * an empty map, not a partial one. Example: ("screen","home","mode","edit") gives
     * {screen=home, mode=edit}, and a repeated key keeps its last value.
     */
    public static HashMap<String, String> getParams(String... mapArgs) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (mapArgs.length % 2 == 0) {
            for (int i=0; i<mapArgs.length/2; i++) {
                map.put(mapArgs[i*2], mapArgs[i*2+1]);
            }
        } else {
            Log.e(TAG, "PARSE ERROR");
        }

        return map;
    }

    public static HashMap<String, String> getParam(String key, String value) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(key, value);
        return map;
    }

    /**
     * Log Text
     */

    public static void logText(String text) {
        File folder = new File(GlobalControl.getStorePath());
        if (!folder.exists()) {
            // mkdir creates only the last folder, so a missing parent leaves the folder absent,
            // and the write below then fails and prints its stack trace.
            folder.mkdir();
        }

        // Each call writes a new file named log followed by the current time in milliseconds and
        // .txt.
        String filepath = GlobalControl.getStorePath() + "/log" + System.currentTimeMillis() + ".txt";
        File outputFile = new File(filepath);

        try {
            FileOutputStream fos = new FileOutputStream(outputFile);
            try {
                // getBytes uses the platform default charset, which is UTF-8 on Android.
                fos.write(text.getBytes());
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logEvent(String eventName, String... xParams) {
        // An odd number of arguments still sends the event, but with an empty parameter map.
        logEvent(eventName, getParams(xParams));
    }

    public static void logEvent(String eventName) {
        logEvent(eventName, false);
    }

    public static void logEvent(String eventName, Map<String, String> xParams) {
        logEvent(eventName, xParams, false);
    }

    public static void logEvent(String eventName, boolean isTimed) {
        sendEvent(eventName, isTimed);
    }

    public static void logEvent(String eventName, Map<String, String> params, boolean isTimed) {
       sendEvent(eventName, params, isTimed);
    }

    public static void logAppOnce(String key, String eventName, Map<String, String> params) {
        // A null key or event name skips the once check and logs every time. With both set, the
        // first call logs and records the key, and later calls with that key are dropped, printing
        // ALREADY SENT when printing is on. The key alone decides duplicates, so different events
        // sharing a key block each other.
        if (!staticAppOnceDisabled) {
            if (key != null && eventName != null) {
                String once = new String(key);
                Boolean sent = staticLogSentEvents.get(once);

                if (sent != null && sent == true) {
                    if (staticPrinting) {
                        Log.e(TAG, "|@| ");
                        Log.e(TAG, "|@| JBLOG >> " + eventName + " (FAILED : ALREADY SENT)");
                    }
                } else {
                    logEvent(eventName, params);
                    staticLogSentEvents.put(once, true);
                }
            } else {
                logEvent(eventName, params);
            }
        }
    }

    public static void logAppOnce(String key, String eventName, String ... params) {
        logAppOnce(key, eventName, getParams(params));
    }

    public static void logReadiedEvent(String eventName, String containsXKey) {
        // Sends the one staged entry with no extra parameters.
        logReadiedEvent(eventName, containsXKey, new HashMap<String, String>());
    }

    public static void logReadiedEvent(final String eventName, final String containsXKey, final String ... intentParams) {
        logReadiedEvent(eventName, containsXKey, getParams(intentParams));
    }

    public static void logReadiedEvent(final String eventName, final String containsXKey, final Map<String, String> intentParams) {
        // Sends only when the event was staged and its staged parameters contain containsXKey. The
        // map sent holds that one staged entry plus intentParams, which win on a clash, and the
        // staging is left intact. Example: staged {a=1,b=2}, key a and intentParams {c=3} send
        // {a=1,c=3}.
        if (eventName != null) {
            if (staticLogReadyParams.containsKey(eventName)) {
                final Map<String, String> readyParams = staticLogReadyParams.get(eventName);

                if (readyParams.containsKey(containsXKey)) {
                    performSafety(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, String> params = new HashMap<String, String>();

                            params.put(containsXKey, readyParams.get(containsXKey));

                            if (intentParams != null) {
                                params.putAll(intentParams);
                            }

                            sendEvent(eventName, params, false);
                        }
                    });
                }
            }
        }
    }

    public static void logReadiedEvent(String eventName, boolean isReset) {
        logReadiedEvent(eventName, null, isReset);
    }

    public static void logReadiedEvent(final String eventName, final Map<String, String> xParams, final boolean isReset) {
        // Sends a copy of all staged parameters merged with xParams, with xParams winning. With
        // isReset it also removes the staging, so later calls send nothing until readyEvent runs
        // again. The reset lines are logged whether or not printing is on.
        if (eventName != null) {
            if (staticLogReadyParams.containsKey(eventName)) {
                performSafety(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> params = staticLogReadyParams.get(eventName);
                        // The copy is taken before the removal below, so the send still carries
                        // the staged values.
                        Map<String, String> readiedParams = new HashMap<String, String>(params);

                        if (xParams != null) {
                            readiedParams.putAll(xParams);
                        }

                        if (isReset) {
                            Log.e(TAG, "|@| ");
                            Log.e(TAG, "|@| JBLOG RESET READY:" + eventName);

                            staticLogReadyParams.remove(eventName);
                        }

                        sendEvent(eventName, readiedParams, false);
                    }
                });
            }
        }
    }

    /**
     * Ready Event
     */

    public static void readyEvent(String eventName, Map<String, String> params) {
        // The first call stores the caller's own map, so later changes the caller makes to it are
        // seen. Later calls replace it with a merged copy in which new values win. Example: {a=1}
        // then {a=2,b=3} leaves {a=2,b=3}. A null params on a later call throws in putAll.
        if (eventName != null) {
            if (!staticLogReadyParams.containsKey(eventName)) {
                staticLogReadyParams.put(eventName, params);
            } else {
                Map<String, String> savedParams = staticLogReadyParams.get(eventName);
                Map<String, String> readiedParams = new HashMap<String, String>(savedParams);
                readiedParams.putAll(params);
                staticLogReadyParams.put(eventName, readiedParams);
            }
        }
    }

    /**
     * SubEvent
     */

    public static void registerSubEvent(String eventName, String sendName, String... paramsKey) {
        registerSubEvent(eventName, sendName, parseList(paramsKey));
    }

    public static void registerSubEvent(String eventName, String sendName, List<String> paramsKey) {
        // Works on a copy of the event's existing map, then replaces it. A key registered again
        // maps to the latest sendName, and an event's earlier keys are kept.
        if (eventName != null && sendName != null) {
            Map<String, String> savedSendEvent = staticLogSubEventOptions.get(eventName);
            Map<String, String> sendEvent;
            if (savedSendEvent == null) {
                sendEvent = new HashMap<String, String>();
            } else {
                sendEvent = new HashMap<String, String>(savedSendEvent);
            }

            for (String key : paramsKey) {
                sendEvent.put(key, sendName);
            }

            staticLogSubEventOptions.put(eventName, sendEvent);
        }
    }

    public static void logSubEvent(String eventName, String paramKey, String paramValue) {
        // Sends the sub-event name mapped from paramKey, with only that key and value as
        // parameters. Nothing is sent when the event or key is unregistered or the value is null.
        // Example: after registerSubEvent("edit","edit_tool","tool"),
        // logSubEvent("edit","tool","crop") sends edit_tool with {tool=crop}.
        if (eventName != null && paramKey != null) {
            Map<String, String> subEventParams = staticLogSubEventOptions.get(eventName);
            if (subEventParams != null) {
                String subEventName = subEventParams.get(paramKey);
                if (subEventName != null) {
                    if (paramValue != null) {
                        sendEvent(subEventName, getParam(paramKey, paramValue), false);
                    }
                }
            }
        }
    }

    /**
     * Processing
     */

    public static void performSafety(Runnable runnable) {
        // Catches Exception but not Error, so an Error still propagates to the caller.
        try {
            runnable.run();
        } catch (Exception e) {
            Log.e(TAG, "|@| ");
            Log.e(TAG, "|@| JBLOG >> EXCEPTION OCCURRED");
            Log.e(TAG, "|@| ----- >> " + e);
        }
    }

    public static void sendEvent(final String eventName, final boolean isTimed) {
        // Null event names are dropped. When printing is on the name is logged, and when sending
        // is on PinkiePie.DianePie() runs. isTimed is not read.
        if (eventName != null) {
        performSafety(new Runnable() {
            @Override
            public void run() {
                if (staticPrinting) {
                    Log.e(TAG, "|@| ");
                    Log.e(TAG, "|@| JBLOG >> " + eventName + " (SENT)");
                }
                if (staticSending) {
                    PinkiePie.DianePie();
                }
            }
        });
        }
    }

    public static void sendEvent(final String eventName, final Map<String, String> params, final boolean isTimed) {
        if (eventName != null) {
        performSafety(new Runnable() {
            @Override
            public void run() {
                // When printing is on and params is null, the loop throws, performSafety catches
                // it, and the sending branch below is skipped.
                if (staticPrinting) {
                    Log.e(TAG, "|@| ");
                    Log.e(TAG, "|@| JBLOG >> " + eventName + " (SENT)");
                    for (String key:params.keySet()) {
                        Log.e(TAG, "|@| ----- >> " + key + " : " + params.get(key));
                    }
                }
                if (staticSending) {
                    PinkiePie.DianePie();
                }
            }
        });
        }
    }
}
