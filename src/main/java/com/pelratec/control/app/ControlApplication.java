/*
 * Adds nothing; all behavior comes from ControlMultiDexApplication.
 */
package com.pelratec.control.app;

@SuppressWarnings("ALL")
public class ControlApplication extends ControlMultiDexApplication {
}
