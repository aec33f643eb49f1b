/*
 * Shared bitmap cache keyed by string, holding each bitmap through a SoftReference so the garbage
 * collector can drop it under memory pressure. Each get and put first drains the reference queue
 * through clean. All access is serialized on the instance.
 */
package com.privodex.Moldiv.gallery.sub;

import android.graphics.Bitmap;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class MemCache {

    /**
     * Single shared instance, used by the adapter with position-based keys.
     */
    public static MemCache memCache = new MemCache();

    /**
     * Every SoftReference made in put is registered here, so references the collector clears show
     * up in poll.
     */
    private final ReferenceQueue<Bitmap> queue = new ReferenceQueue<Bitmap>();

    private Map<String, SoftReference<Bitmap>> hash = null;

    //Constructor
    public MemCache() {
        hash = Collections.synchronizedMap(new LinkedHashMap<String, SoftReference<Bitmap>>());
    }

    //Clear all the empty soft-reference objects
    public void clean() {
        synchronized(this) {
            Reference<? extends Bitmap> cur = null;
            // Drains every queued reference, tries to recycle its bitmap, then removes any map
            // value equal to that reference.
            while( (cur = queue.poll()) != null ) {
                SoftReference<Bitmap> s_bitmap = hash.get(cur);
                if(s_bitmap != null) {
                    Bitmap bitmap = s_bitmap.get();
                    if(bitmap != null && Bitmap.class.isInstance(bitmap))
                        bitmap.recycle();
                }
                hash.values().remove(cur);
            }
        }
    }

    /**
     * Returns the live bitmap for the key. An entry whose bitmap has been collected is removed,
     * and null is returned for it.
     */
    public Bitmap get(Object key) {
        synchronized(this) {
            clean();

            SoftReference<Bitmap> cur = hash.get(key);
            if (cur != null) {
                Bitmap bitmap = cur.get();
                if (bitmap != null) {
                    return bitmap;
                } else {
                    hash.remove(key);
                }
            }
        }
        return null;
    }

    /**
     * Replaces any entry under the key and returns the old bitmap if it is still held. A null
     * value is stored as a reference to null.
     */
    public Bitmap put(String key, Bitmap val) {
        synchronized(this) {
            clean();

            SoftReference<Bitmap> cur = new SoftReference<Bitmap>(val, queue);
            SoftReference<Bitmap> old = hash.put(key, cur);

            if (old != null) {
                return old.get();
            }
        }
        return null;
    }

    /**
     * Recycles every bitmap that is still held and then empties the map.
     */
    public void recycleAll() {
        synchronized(this) {
            Queue<String> remove_queue = new LinkedList<String>();

            for(Map.Entry<String, SoftReference<Bitmap>> e : hash.entrySet()) {
                if(e.getValue() != null && e.getValue().get() != null) {
                    e.getValue().get().recycle();
                    remove_queue.add(e.getKey());
                }
            }

            String key;
            while((key = remove_queue.poll()) != null) {
                hash.remove(key);
            }
            hash.clear();
        }
    }

    /**
     * Recycles each held bitmap whose key matches ignoring case, then empties the whole map,
     * including entries with other keys.
     */
    public void recycleWithKey(String _key) {
        synchronized(this) {
            Queue<String> remove_queue = new LinkedList<String>();

            for(Map.Entry<String, SoftReference<Bitmap>> e : hash.entrySet()) {
                if(e.getValue() != null && e.getKey().compareToIgnoreCase(_key) == 0 && e.getValue().get() != null) {
                    e.getValue().get().recycle();
                    remove_queue.add(e.getKey());
                }
            }

            String key;
            while((key = remove_queue.poll()) != null) {
                hash.remove(key);
            }
            hash.clear();
        }
    }
}
