/*
 * Pairs an Integer id with a String key on top of android.util.Pair. Pairs are ordered by key
 * alone, so the id plays no part in sorting.
 */
package com.privodex.lang;

import android.util.Pair;

/**
 * <pre>
 * Id 와 Key 값을 가지고 있는 클래스
 * </pre>
 */
public class IdKeyPair extends Pair<Integer, String> implements Comparable<IdKeyPair> {

    public IdKeyPair(Integer first, String second) {
        super(first, second);
    }

    @Override
    public int compareTo(IdKeyPair other) {
        return this.getKey().compareTo(other.getKey());
    }

    public Integer getId() {
        return this.first;
    }

    public String getKey() {
        return this.second;
    }

}
