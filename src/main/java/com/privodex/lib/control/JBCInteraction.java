package com.privodex.lib.control;

/**
 * The older library's name for GlobalInteraction.
 */
public class JBCInteraction extends com.pelratec.GlobalInteraction {
}
