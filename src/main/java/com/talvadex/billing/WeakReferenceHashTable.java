/*
 * Maps keys to weakly held values so that stored values can still be garbage collected; a lookup
 * then returns null and evicts the stale key.
 */
package com.talvadex.billing;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

public class WeakReferenceHashTable<K, V> {
    Hashtable<K, WeakReference<V>> mTable = new Hashtable<K, WeakReference<V>>();

    public V put(K key, V value) {
        WeakReference<V> old = mTable.put(key, new WeakReference<V>(value));
        if (old == null)
            return null;
        // Gives back the replaced value, or null when there was none or it was already collected.
        return old.get();
    }

    public V get(K key) {
        WeakReference<V> val = mTable.get(key);
        V ret = val == null ? null : val.get();
        // drop entries whose referent has been collected
        if (ret == null) {
            mTable.remove(key);
        }
        return ret;
    }
}
