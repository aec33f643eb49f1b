package com.privodex.lib.others;

/**
 * The older library's name for GlobalAnimator.
 */
public class JBAnimator extends com.privodex.GlobalAnimator {
}
