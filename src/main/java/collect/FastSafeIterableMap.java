/*
 * Lookups go to a HashMap from key to the parent's linked entry, so they cost a hash lookup.
 * putIfAbsent adds to both structures, and remove drops from the parent's list first and then from
 * the index.
 */
package collect;

import java.util.HashMap;

/**
 * Adds a HashMap index over the linked entries, so get, contains and putIfAbsent skip the walk
 * from mStart. The index and the list must change together.
 */
public class FastSafeIterableMap<K, V> extends SafeIterableMap<K, V> {
    public HashMap<K, SafeIterableMap.LinkedEntry<K, V>> mHashMap = new HashMap<>();

    @Override // collect.SafeIterableMap
    public SafeIterableMap.LinkedEntry<K, V> get(K k) {
        return this.mHashMap.get(k);
    }

    public boolean contains(K k) {
        return this.mHashMap.containsKey(k);
    }

    @Override // collect.SafeIterableMap
    public V putIfAbsent(K k, V v) {
        SafeIterableMap.LinkedEntry<K, V> entry = this.mHashMap.get(k);
        if (entry != null) {
            // An existing key is left where it is, and the list is not touched.
            return entry.g;
        }
        // Indexes the entry that append returns, so the index and the list hold the same object.
        this.mHashMap.put(k, append(k, v));
        return null;
    }

    @Override // collect.SafeIterableMap
    public V remove(K k) {
        V removed = super.remove(k);
        this.mHashMap.remove(k);
        return removed;
    }
}
