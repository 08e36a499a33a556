package collect;

import java.util.HashMap;

/**
 * Adds a HashMap index over the linked entries, so get, contains and putIfAbsent skip the walk
 * from mStart. The index and the list must change together.
 */
public class a_2<K, V> extends SafeIterableMap<K, V> {
    public HashMap<K, SafeIterableMap.c_2<K, V>> j = new HashMap<>();

    @Override // collect.SafeIterableMap
    public SafeIterableMap.c_2<K, V> get(K k) {
        return this.j.get(k);
    }

    public boolean contains(K k) {
        return this.j.containsKey(k);
    }

    @Override // collect.SafeIterableMap
    public V putIfAbsent(K k, V v) {
        SafeIterableMap.c_2<K, V> entry = this.j.get(k);
        if (entry != null) {
            return entry.g;
        }
        this.j.put(k, e(k, v));
        return null;
    }

    @Override // collect.SafeIterableMap
    public V remove(K k) {
        V removed = super.remove(k);
        this.j.remove(k);
        return removed;
    }
}
