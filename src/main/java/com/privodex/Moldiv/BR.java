/*
 * Data binding ID table with only _all at ID 0.
 */
package com.privodex.Moldiv;

public class BR {
  public static final int _all = 0;
}
