/*
 * An ObjectMap parameterized by Clip, extended with one integer primary tag that defaults to 0 and
 * has plain accessors.
 */
package com.privodex.av.multitrack;

import com.privodex.lang.ObjectMap;

public class ClipInformation extends ObjectMap<Clip> {

    // 메인 태그
    protected int mPrimaryTag;

    public ClipInformation() {
        super();
    }

    public int getPrimaryTag() {
        return mPrimaryTag;
    }

    public void setPrimaryTag(int tag) {
        mPrimaryTag = tag;
    }
}
