package com.privodex.lib.others;

/**
 * The older library's name for GlobalClass.
 */
public class JBClass extends com.pelratec.GlobalClass {
}
