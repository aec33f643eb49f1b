/*
 * Declares an empty public class in the dropper package, with no fields or methods.
 */
package com.privodex.ui.dropper;

public class BackgroundDropperIndicator {

}
