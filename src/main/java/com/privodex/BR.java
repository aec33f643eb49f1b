package com.privodex;

/**
 * providing access to generated constants.<br>
 * Each constant is an arbitrary integer that is guaranteed to uniquely identify a variable in
 * a class.
 */
public class BR {
    /**
     * The mapper's reverse lookup turns id 0 back into the name "_all".
     */
    public static final int _all = 0;
}
