/*
 * Marks an audio item type that adds nothing beyond AVBaseItem.
 */
package com.privodex.av.engine.legacy.model;

public class AVAudioItem extends AVBaseItem {

}
