// Stand-in for an ad service: the ad load/show calls; a no-op.
package com;

public class PinkiePie {
    public static void DianePie() {}
}
