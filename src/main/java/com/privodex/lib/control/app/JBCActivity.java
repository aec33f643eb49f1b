package com.privodex.lib.control.app;

/**
 * The older library's base activity, now ControlActivity.
 */
public class JBCActivity extends com.pelratec.control.app.ControlActivity {
}
