/*
 * Empty public class with no fields or methods, usable only as a type.
 */
package com.privodex.av.async.track;

public class AVATrackSegmentInfo {
}
