package com.larvalabs.svgandroid;

/**
 * What a path's target rect is: its viewBox or the bounds of its points.
 */
public enum SVGSmartPathCalculation {
    VIEW_BOX,
    BOUNDS
}
