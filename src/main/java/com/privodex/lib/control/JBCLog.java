package com.privodex.lib.control;

import java.util.Map;

/**
 * The older library's name for GlobalLog.
 */
public class JBCLog extends com.privodex.GlobalLog {
    public static void reserveLogEvent(String event_name, Map<String, String> params) {
        logEvent(event_name, params);
    }
}
