/*
 * Declares a class with no fields or methods.
 */
package com.privodex.av.engine.legacy.decoder;

public class JBVideoDecoderAddValue {
}
