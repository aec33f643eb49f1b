package com.privodex.lib.others;

/**
 * The older library's name for AppThread.
 */
public class JBThread extends com.privodex.app.AppThread {
}
