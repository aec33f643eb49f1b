/*
 * Routes app analytics events to Logcat and to the Countly SDK through static helpers. Callers
 * build parameter maps from alternating key/value strings. They can then send an event directly,
 * send it only once per key, stage parameters under an event name to send later, or turn one key
 * of a parent event into a separate sub-event. Every path ends in sendEvent, which echoes the
 * event when printing is on and records it with Countly when sending is on. register sets those
 * flags and must run before registerCountly, which does nothing unless sending is already on.
 */
package com.privodex;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ly.count.android.sdk.Countly;
import ly.count.android.sdk.CountlyConfig;

public class GlobalLog
{
    private static final String TAG = "GlobalLog";

    /**
     * Controls both Countly setup in registerCountly and recording in sendEvent; register stores
     * the opposite of its sending argument here.
     */
    private static boolean staticSending                                = false;
    /**
     * When true, sendEvent and logAppOnce echo events and their parameters to Logcat.
     */
    private static boolean staticPrinting                               = false;
    /**
     * When true, logAppOnce drops every call, even calls without a key.
     */
    private static boolean staticAppOnceDisabled                        = false;

    /**
     * Parameters staged per event name: readyEvent merges into them and logReadiedEvent sends
     * them. A null value means the stage was reset.
     */
    private static Map<String, Map<String, String>> staticLogReadyParams    = new HashMap<String, Map<String, String>>();
    /**
     * For each parent event name, maps a parameter key to the sub-event name that logSubEvent
     * sends for it.
     */
    private static Map<String, Map<String, String>> staticLogSubEventOptions = new HashMap<String, Map<String, String>>();
    /**
     * Keys already used by logAppOnce; this lives only in memory, so a new process starts with an
     * empty set.
     */
    private static Map<String, Boolean> staticLogSentEvents                 = new HashMap<String, Boolean>();

    /*--------------------------------------------*/
    // Static functions.
    /*--------------------------------------------*/

    public static HashMap<String, String> getParam(String key, String value)
    {
        HashMap<String, String> log_param_map = new HashMap<String, String>();
        log_param_map.put(key, value);

        return log_param_map;
    }

    /**
     * Even positions are keys and odd positions are values, so ("a","1","b","2") gives {a=1, b=2};
     * a repeated key keeps its last value. An odd count, such as ("a","1","b"), logs an error and
     * returns an empty map rather than a partial one.
     */
    public static HashMap<String, String> getParams(String... log_strs)
    {
        HashMap<String, String> log_param_map = new HashMap<String, String>();

        if (log_strs.length % 2 == 0)
        {
            // overall count
            int count = log_strs.length / 2;

            // get all key-value
            for (int i=0; i<count; i++)
            {
                log_param_map.put(log_strs[i * 2], log_strs[(i * 2) + 1]);
            }
        }
        else
        {
            Log.e(TAG, "PARSE ERROR");
        }

        return log_param_map;
    }

    /**
     * Sends an event at most once per sent_key for the life of the process. With a null key or
     * null event name it sends without checking; sendEvent then ignores a null event name.
     */
    public static void logAppOnce(String sent_key, String event_name, Map<String, String> param_map)
    {
        if (!staticAppOnceDisabled)
        {
            if (sent_key != null && event_name != null)
            {
                String key_str = new String(sent_key);
                Boolean sent = staticLogSentEvents.get(key_str);

                if (sent == null || sent == false)
                {
                    logEvent(event_name, param_map);

                    // The key is marked after logEvent returns, and sendEvent never throws, so a
                    // send that failed inside still counts as sent.
                    staticLogSentEvents.put(key_str, true);
                }
                else if (staticPrinting == true)
                {
                    Log.e(TAG, "|@| ");
                    Log.e(TAG, "|@| JBLOG >> " + event_name + " (FAILED : ALREADY SENT)");
                }
            }
            else
            {
                // Without a key, just send the log
                logEvent(event_name, param_map);
            }
        }
    }

    /**
     * Odd argument counts become an empty map via getParams, but the once-only check still uses up
     * the key.
     */
    public static void logAppOnce(String sent_key, String event_name, String... log_strs)
    {
        Map<String, String> param_map = getParams(log_strs);

        logAppOnce(sent_key, event_name, param_map);
    }

    /**
     * Each logEvent overload ends in one of the two sendEvent overloads with count set to false
     * unless given.
     */
    public static void logEvent(String event_name)
    {
        logEvent(event_name, false);
    }

    public static void logEvent(String event_name, Map<String, String> params)
    {
        logEvent(event_name, params, false);
    }

    public static void logEvent(String event_name, Map<String, String> params, boolean count)
    {
        sendEvent(event_name, params, count);
    }

    public static void logEvent(String event_name, boolean count)
    {
        sendEvent(event_name, count);
    }

    /**
     * An odd number of strings still sends the event, only with no parameters.
     */
    public static void logEvent(String event_name, String... log_strs)
    {
        Map<String, String> param_map = getParams(log_strs);

        logEvent(event_name, param_map, false);
    }

    public static void logReadiedEvent(final String event_name, final String key)
    {
        logReadiedEvent(event_name, key, new HashMap<String, String>());
    }

    /**
     * Sends just one staged value, the one under key, merged with params; a same-named key in
     * params overrides the staged value. Nothing is sent when no stage exists for the event or the
     * key is missing, and the stage is left unchanged.
     */
    public static void logReadiedEvent(final String event_name, final String key, final Map<String, String> params)
    {
        if (event_name != null)
        {
            if (staticLogReadyParams.containsKey(event_name))
            {
                final Map readyParams = staticLogReadyParams.get(event_name);

                if (readyParams != null && readyParams.containsKey(key))
                {
                    performSafety(new Runnable()
                    {
                        public void run()
                        {
                            Map<String, String> sending_params = new HashMap<>();

                            sending_params.put(key, (String) readyParams.get(key));

                            if (params != null)
                                sending_params.putAll(params);

                            sendEvent(event_name, sending_params, false);
                        }
                    });
                }
            }
        }
    }

    public static void logReadiedEvent(final String event_name, final String key, String... log_strs)
    {
        Map<String, String> param_map = getParams(log_strs);

        logReadiedEvent(event_name, key, param_map);
    }
    
    /**
     * Sends the whole staged map plus params, where params win on shared keys, and with reset
     * clears the stage afterwards.
     */
    public static void logReadiedEvent(final String event_name, final Map<String, String> params, final boolean reset)
    {
        if (event_name != null)
        {
            if (staticLogReadyParams.containsKey(event_name))
            {
                performSafety(new Runnable()
                {
                    public void run()
                    {
                        // After a reset the stage is null, so the copy below throws; performSafety
                        // catches it and nothing is sent until readyEvent stages again.
                        Map<String, String> sending_params = staticLogReadyParams.get(event_name);

                        // Copies the stage so that adding params does not change what stays
                        // staged.
                        Map<String, String> new_params = new HashMap<>(sending_params);

                        if (params != null)
                            new_params.putAll(params);

                        if (reset == true)
                        {
                            Log.e(TAG, "|@| ");
                            Log.e(TAG, "|@| JBLOG RESET READY:" + event_name);

                            // Storing null rather than removing keeps containsKey true, and
                            // readyEvent treats null as empty, so the next readyEvent starts
                            // fresh.
                            staticLogReadyParams.put(event_name, null);
                        }

                        sendEvent(event_name, new_params, false);
                    }
                });
            }
        }
    }

    /**
     * Sends the staged parameters with no extras.
     */
    public static void logReadiedEvent(final String event_name, final boolean reset)
    {
        logReadiedEvent(event_name, null, reset);
    }

    /**
     * Looks up the sub-event registered for key under event_name and sends it with the single pair
     * key=value. For example, after registerSubEvent("buy", "buy_item", "item"), a call
     * logSubEvent("buy", "item", "x") sends "buy_item" with {item=x}. Nothing is sent if the key
     * is unregistered or value is null.
     */
    public static void logSubEvent(String event_name, String key, String value)
    {
        if (event_name != null && key != null)
        {
            Map<String, String> sub_sevent_options = staticLogSubEventOptions.get(event_name);

            if (sub_sevent_options != null)
            {
                String sub_event_name = sub_sevent_options.get(key);

                if (sub_event_name != null && value != null)
                {
                    sendEvent(sub_event_name, getParam(key, value), false);
                }
            }
        }
    }

    /**
     * Writes the text to a new file named log plus the current milliseconds plus .txt under the
     * store path. Two calls in the same millisecond write to the same file, and the later one
     * overwrites.
     */
    public static void logText(String log_text)
    {
        String store_path = GlobalControl.getStorePath();

        File log_folder = new File(store_path);

        // mkdir creates only the last folder level, so the parent path must already exist.
        if (!log_folder.exists())
            log_folder.mkdir();

        String store_file_str = GlobalControl.getStorePath() + "/log" + System.currentTimeMillis() + ".txt";

        File f = new File(store_file_str);
        FileOutputStream out = null;
        try
        {
            out = new FileOutputStream(f);
            // getBytes uses the platform default charset; write and close failures are printed,
            // not thrown.
            out.write(log_text.getBytes());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (out != null)
            {
                try
                {
                    out.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    public static List<String> parseList(String... sub_event_keys)
    {
        List<String> sub_event_keys_list = new ArrayList<>();

        for (int i=0; i<sub_event_keys.length; i++)
            sub_event_keys_list.add(sub_event_keys[i]);

        return sub_event_keys_list;
    }

    /**
     * Runs the task at once on the calling thread and logs any Exception instead of passing it on;
     * Errors still propagate.
     */
    public static void performSafety(Runnable runnable)
    {
        try
        {
            runnable.run();
        }
        catch (Exception ex)
        {
            Log.e(TAG, "|@| ");
            Log.e(TAG, "|@| JBLOG >> EXCEPTION OCCURRED");
            Log.e(TAG, "|@| ----- >> " + ex);
        }
    }

    /**
     * Merges params into the event's stage, where new values replace old ones with the same key.
     * The first call stores the caller's map itself, so later changes the caller makes to it show
     * up in sends; later calls replace it with a merged copy.
     */
    public static void readyEvent(String event_name, Map<String, String> params)
    {
        if (event_name != null)
        {
            if (staticLogReadyParams.get(event_name) == null)
            {
                staticLogReadyParams.put(event_name, params);
            }
            else
            {
                Map<String, String> tParams = staticLogReadyParams.get(event_name);

                Map<String, String> nIgParams = new HashMap<>(tParams);

                nIgParams.putAll(params); // same key = updated

                staticLogReadyParams.put(event_name, nIgParams);
            }
        }
    }

    /**
     * Passing sending=true turns Countly recording off and prints the debug banner; false turns
     * recording on.
     */
    public static void register(boolean sending, boolean printing, boolean app_once_disabled)
    {
        // 1. Initiate setting
        staticSending = !sending; // REVERSE !!
        staticPrinting = printing;
        staticAppOnceDisabled = app_once_disabled;

        if (sending == true)
        {
            Log.e(TAG, "DEBUG REGISTER !!!");
            Log.e(TAG, "DEBUG REGISTER !!!");
            Log.e(TAG, "DEBUG REGISTER !!!");
            Log.e(TAG, "DEBUG REGISTER !!!");
            Log.e(TAG, "DEBUG REGISTER !!!");
        }
    }

    /**
     * Only when recording is on, this sets up Countly with automatic view tracking and optional
     * crash reporting. It then forwards every activity's start and stop to Countly's onStart and
     * onStop.
     */
    public static void registerCountly(String app_key, String server_url, boolean crash_reporting)
    {
        if (staticSending == true)
        {
            Application application = GlobalContext.context().getApplication();

            final CountlyConfig config = new CountlyConfig(GlobalContext.context(), app_key, server_url);
            config.enableAutomaticViewTracking();
            if (crash_reporting)
            {
                config.enableCrashReporting();
            }
            Countly.sharedInstance().init(config);

            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks()
            {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState)
                { }

                @Override
                public void onActivityStarted(Activity activity)
                {
                    Countly.sharedInstance().onStart(activity);
                }

                @Override
                public void onActivityResumed(Activity activity)
                { }

                @Override
                public void onActivityPaused(Activity activity)
                { }

                @Override
                public void onActivityStopped(Activity activity)
                {
                    Countly.sharedInstance().onStop();
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState)
                { }

                @Override
                public void onActivityDestroyed(Activity activity)
                { }
            });
        }
    }

    /**
     * Maps each listed key of event_name to sub_event_name. The existing options are copied before
     * adding, and a key registered again points to the newest sub-event.
     */
    public static void registerSubEvent(String event_name, String sub_event_name, List<String> sub_event_keys)
    {
        if (event_name != null && sub_event_name != null)
        {
            Map<String, String> sub_sevent_options = staticLogSubEventOptions.get(event_name);

            if (sub_sevent_options == null)
            {
                sub_sevent_options = new HashMap<>();
            }
            else
            {
                sub_sevent_options = new HashMap<>(sub_sevent_options);
            }

            // A null key list throws here after the null-name checks.
            for (String key : sub_event_keys)
            {
                sub_sevent_options.put(key, sub_event_name);
            }

            staticLogSubEventOptions.put(event_name, sub_sevent_options);
        }
    }

    /**
     * Varargs form that wraps the keys in a list for the list overload.
     */
    public static void registerSubEvent(String event_name, String sub_event_name, String... sub_event_keys)
    {
        List<String> sub_event_keys_list = parseList(sub_event_keys);
        registerSubEvent(event_name, sub_event_name, sub_event_keys_list);
    }

    /*--------------------------------------------*/
    // Send Event.
    /*--------------------------------------------*/

    public static void sendEvent(final String event_name,
                                 final Map<String, String> params,
                                 final boolean count)
    {
        // With printing on, a null params map throws while its keys are listed; performSafety
        // catches this, so the event is not recorded either.
        if (event_name != null)
        {
            performSafety(new Runnable()
            {
                public void run()
                {
                    if (staticPrinting == true)
                    {
                        Log.e(TAG, "|@| ");
                        Log.e(TAG, "|@| JBLOG >> " + event_name + " (SENT)");
                        for (String key : params.keySet())
                        {
                            Log.e(TAG, "|@| ----- >> " + key + " : " + params.get(key));
                        }
                    }

                    if (staticSending == true)
                    {
                        // Copies into a Map of Object values because recordEvent's segmentation
                        // map takes that type.
                        final Map<String, Object> allParams = new HashMap<String, Object>(params);

                        Countly.sharedInstance().events().recordEvent(event_name, allParams);
                    }
                }
            });
        }
    }

    /**
     * Records the event with no segmentation when recording is on.
     */
    public static void sendEvent(final String event_name,
                                 final boolean count)
    {
        if (event_name != null)
        {
            performSafety(new Runnable()
            {
                public void run()
                {
                    if (staticPrinting == true)
                    {
                        Log.e(TAG, "|@| ");
                        Log.e(TAG, "|@| JBLOG >> " + event_name + " (SENT)");
                    }

                    if (staticSending == true)
                    {
                        Countly.sharedInstance().events().recordEvent(event_name);
                    }
                }
            });
        }
    }
}
