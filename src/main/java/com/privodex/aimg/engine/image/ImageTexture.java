/*
 * Declares an empty class with no fields, no methods and no native library loading.
 */
package com.privodex.aimg.engine.image;

@SuppressWarnings("JniMissingFunction")
public class ImageTexture {

}
