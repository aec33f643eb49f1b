/*
 * Public callback type that takes an OptionMap and returns a Boolean.
 */
package com.privodex.lang;

public interface OptionRunnableBoolean extends OptionRunnableTemplate<Boolean> {

}
