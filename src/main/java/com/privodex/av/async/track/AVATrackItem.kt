/*
 * Declares an empty track class with no state or behavior of its own.
 */
package com.privodex.av.async.track

class AVATrackItem {
}
