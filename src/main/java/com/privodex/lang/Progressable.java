/*
 * Receives a progress value, whether to animate it, and an option map.
 */
package com.privodex.lang;

public interface Progressable {

    void progress(float progress, boolean progressAnimated, OptionMap option);

}
