package com.privodex.lib.yuv;

public final class R {

    private R() {}

}
