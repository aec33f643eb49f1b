/*
 * Keeps reusable instances of T, grouped by a group name and keyed within each group, and recycles
 * instances that drop out of use. Each group maps to its own map of keys to values in use.
 * Released values go onto one shared deque, and refreshKeys takes from that deque before asking
 * the Adapter for a new instance. The Callback reports every move: refreshRemove on release,
 * refreshAdd on reuse, refreshNew on creation and refreshValue for each key kept or assigned. A
 * null group is stored under the empty-string group, which is the group getValue(key) reads.
 */
package com.privodex.lang;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.locks.ReentrantLock;

public class ReusablePool<T> {
    private static final String TAG = "ReusablePool";

    /**
     * Creates a fresh instance when refreshKeys finds the reusable deque empty.
     */
    public interface Adapter<T> {
        T newValue();
    }

    public interface Callback<T> {
        public void refreshNew(String absoluteKey, String key, T value, OptionMap info);
        public void refreshAdd(String absoluteKey, String key, T value, OptionMap info);
        public void refreshRemove(T value, OptionMap info);
        public void refreshValue(String absoluteKey, String key, T value, OptionMap info);
    }

    public interface Enumerable<T> {
        void enumerateValue(T value);
    }

    private static final String NULL_KEY = "";

    /**
     * Used only as the monitor for synchronized blocks. Monitors are reentrant, so a method
     * already holding it can still call getUsedMap and putUsedMap, which take it again.
     */
    protected ReentrantLock mOperationLock;
    /**
     * Holds values released from any group, shared across all groups, so a value freed in one
     * group can be handed to a key in another.
     */
    protected Deque<T> mReusableDeque;
    /**
     * Maps each group name to its key-to-value map of values in use; refreshKeys and invalidate
     * replace a group's inner map whole instead of editing it in place.
     */
    protected Map<String, Map<String, T>> mGroupUsedMap;

    protected Adapter<T> mAdapter;
    protected Callback<T> mCallback;

    public ReusablePool(Adapter<T> adapter) {
        init(adapter, null);
    }

    public ReusablePool(Adapter<T> adapter, Callback<T> callback) {
        init(adapter, callback);
    }

    /**
     * Builds the key passed to callbacks: group g and key k give |G:g|K:k. A null group
     * concatenates as the text null.
     */
    private String getAbsoluteKey(String group, String key) {
        return "|G:" + group + "|K:" + key;
    }

    /**
     * Creates and registers an empty map on first use, so refreshKeys always has a map to read.
     */
    private Map<String, T> getUsedMap(String group) {
        if (group == null) group = NULL_KEY;

        synchronized (mOperationLock) {
            Map<String, T> usedMap;
            if (mGroupUsedMap.containsKey(group)) {
                usedMap = mGroupUsedMap.get(group);
            } else {
                usedMap = new ConcurrentHashMap<String, T>();
                mGroupUsedMap.put(group, usedMap);
            }
            return usedMap;
        }
    }

    private void init(Adapter<T> adapter, Callback<T> callback) {
        mOperationLock = new ReentrantLock();

        mReusableDeque = new ConcurrentLinkedDeque<T>();
        mGroupUsedMap = new ConcurrentHashMap<String, Map<String, T>>();

        mAdapter = adapter;
        mCallback = callback;
    }

    private void putUsedMap(String group, Map<String, T> usedMap) {
        if (group == null) group = NULL_KEY;

        synchronized (mOperationLock) {
            mGroupUsedMap.put(group, usedMap);
        }
    }

    public void destroy() {
        if (mReusableDeque != null) {
            mReusableDeque.clear();
            mReusableDeque = null;
        }

        if (mGroupUsedMap != null) {
            mGroupUsedMap.clear();
            mGroupUsedMap = null;
        }

        mAdapter = null;
        mCallback = null;
    }

    /**
     * Runs the visitor while holding the monitor, so no synchronized refresh can swap a group map
     * during the walk.
     */
    public void enumerateAllValues(Enumerable<T> enumerable) {
        if (enumerable != null) {
            synchronized (mOperationLock) {
                for (Map<String, T> mapValue : mGroupUsedMap.values()) {
                    for (T value : mapValue.values()) {
                        enumerable.enumerateValue(value);
                    }
                }
            }
        }
    }

    public T getValue(String key) {
        return getValue(NULL_KEY, key);
    }

    /**
     * Returns null when the group has never been created or the key is not in use in it.
     */
    public T getValue(String group, String key) {
        synchronized (mOperationLock) {
            return mGroupUsedMap.containsKey(group) ? mGroupUsedMap.get(group).get(key) : null;
        }
    }

    /**
     * Walking the key set stays valid while each group's map is replaced, because putUsedMap only
     * overwrites keys that already exist.
     */
    public void invalidate(OptionMap info, Callback<T> refreshCallback) throws Exception {
        for (String group : mGroupUsedMap.keySet()) {
            invalidate(group, info, refreshCallback);
        }
    }

    /**
     * The passed callback takes precedence over the constructor's; if neither exists, a plain
     * Exception is thrown before anything changes. Released values are appended to the deque,
     * refreshRemove is called for each, and then the group gets an empty map.
     */
    public void invalidate(String group, OptionMap info, Callback<T> refreshCallback) throws Exception {
        if (refreshCallback == null) refreshCallback = mCallback;
        if (refreshCallback == null) throw new Exception();

        synchronized (mOperationLock) {
            Collection<T> values = mGroupUsedMap.get(group).values();
            mReusableDeque.addAll(values);

            for (T value : values) {
                refreshCallback.refreshRemove(value, info);
            }
        }

        putUsedMap(group, new ConcurrentHashMap<String, T>());
    }

    /**
     * Any exception, such as a missing callback, is printed instead of thrown.
     */
    public void invalidateUnException(OptionMap info, Callback<T> refreshCallback) {
        try {
            invalidate(info, refreshCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void invalidateUnException(String group, OptionMap info, Callback<T> refreshCallback) {
        try {
            invalidate(group, info, refreshCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only reports each value and changes nothing. A missing group is a no-op, and the given
     * callback is used as passed, with no fallback to the constructor's.
     */
    public void refreshAll(String group, OptionMap info, Callback<T> refreshCallback) {
        synchronized (mOperationLock) {
            Map<String, T> usedMap = mGroupUsedMap.get(group);
            if (usedMap != null) {
                for (String key : usedMap.keySet()) {
                    T value = usedMap.get(key);
                    refreshCallback.refreshValue(getAbsoluteKey(group, key), key, value, info);
                }
            }
        }
    }

    public void refreshKeys(String group, List<String> keyList, OptionMap info) throws Exception {
        refreshKeys(group, keyList, info, null);
    }

    /**
     * Reuse the existing instance by arranging the keys in order. If the instance is no longer needed, it removes the
     * instance and then constructs a new instance in order.
     *
     * @param group Group Name
     * @param keyList Want to make instance with key ordered list
     * @param info Pass option info to refresh callback
     * @param refreshCallback If null, the callback set at construction is used (if that is also null, an exception is thrown)
     * @throws Exception Throw exception when refresh callback has not been set
     */
    public void refreshKeys(String group, List<String> keyList, OptionMap info, Callback<T> refreshCallback) throws Exception {
        if (refreshCallback == null) refreshCallback = mCallback;
        if (refreshCallback == null) throw new Exception();

        synchronized (mOperationLock) {
            Map<String, T> usedMap = getUsedMap(group);

            // Holds keys with no current value; they are filled only after leftover values have
            // joined the deque, so those values can be reused within the same call.
            List<String> pendingKeyArray = new ArrayList<String>();
            Map<String, T> resultMap = new ConcurrentHashMap<String, T>();

            T value;

            // Refresh to exist or reserve with new map.
            for (String key : keyList) {
                // A kept key moves from the old map to the result, so whatever remains in usedMap
                // afterwards is exactly the values no longer wanted.
                if (usedMap.containsKey(key)) {
                    value = usedMap.get(key);
                    resultMap.put(key, value);
                    usedMap.remove(key);

                    refreshCallback.refreshValue(getAbsoluteKey(group, key), key, value, info);
                } else {
                    pendingKeyArray.add(key);
                }
            }

            // Add remained keys to reusable deque
            Collection<T> values = usedMap.values();
            // Released values go to the tail and reuse polls the head, so values released earlier
            // are handed out first.
            mReusableDeque.addAll(values);
            for (T valueRemove : values) {
                refreshCallback.refreshRemove(valueRemove, info);
            }

            // Reserving reusable pool and put to new map.
            for (String key : pendingKeyArray) {
                // Example with an empty deque: old map {a=X, d=Y}, keys [a, b, c]. a keeps X, Y is
                // released, b takes Y via refreshAdd, and c gets a new Z via refreshNew. The group
                // ends as {a=X, b=Y, c=Z}.
                if (mReusableDeque.size() > 0) {
                    value = mReusableDeque.pollFirst();
                    refreshCallback.refreshAdd(getAbsoluteKey(group, key), key, value, info);

                    // Replace to new map from reusable pool.
                    resultMap.put(key, value);
                } else {
                    // Alloc new instance if reusable pool is empty.
                    value = mAdapter.newValue();
                    resultMap.put(key, value);
                    refreshCallback.refreshNew(getAbsoluteKey(group, key), key, value, info);
                }

                // Every requested key ends with refreshValue, whether its value was kept, reused
                // or created.
                refreshCallback.refreshValue(getAbsoluteKey(group, key), key, value, info);
            }

            // Replace to used map (remove old map)
            putUsedMap(group, resultMap);
        }
    }

    public void refreshKeys(List<String> keyList, OptionMap info) throws Exception {
        refreshKeys(null, keyList, info, null);
    }

    public void refreshKeys(List<String> keyList, OptionMap info, Callback<T> refreshCallback) throws Exception {
        refreshKeys(null, keyList, info, refreshCallback);
    }

    /**
     * The UnException variants print any exception instead of throwing it.
     */
    public void refreshKeysUnException(String group, List<String> keyList, OptionMap info) {
        refreshKeysUnException(group, keyList, info, null);
    }

    public void refreshKeysUnException(String group, List<String> keyList, OptionMap info, Callback<T> refreshCallback) {
        try {
            refreshKeys(group, keyList, info, refreshCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshKeysUnException(List<String> keyList, OptionMap info) {
        refreshKeysUnException(null, keyList, info, null);
    }

    public void refreshKeysUnException(List<String> keyList, OptionMap info, Callback<T> refreshCallback) {
        refreshKeysUnException(null, keyList, info, refreshCallback);
    }
}
