package collect;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Insertion-ordered doubly linked map whose iterators survive removals. Every live iterator is
 * told of a removal before the entry is unlinked. Iterators are held weakly, so abandoned ones
 * fall away. Additions notify nobody.
 */
public class SafeIterableMap<K, V> implements Iterable<Map.Entry<K, V>> {
    public c_2<K, V> mStart;
    public c_2<K, V> mEnd;
    public WeakHashMap<f_2<K, V>, Boolean> mIterators = new WeakHashMap<>();
    public int mSize = 0;

    /**
     * h points towards the end and i towards the start. Entries are immutable, and setValue always
     * throws.
     */
    public static class c_2<K, V> implements Map.Entry<K, V> {
        public c_2<K, V> h;
        public c_2<K, V> i;
        public final K f;
        public final V g;

        public c_2(K k, V v) {
            this.f = k;
            this.g = v;
        }

        @Override // java.util.Map.Entry
        public K getKey() {
            return this.f;
        }

        @Override // java.util.Map.Entry
        public V getValue() {
            return this.g;
        }

        @Override // java.util.Map.Entry
        public V setValue(V v) {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof c_2)) {
                return false;
            }
            c_2 other = (c_2) obj;
            // Assumes non-null key and value; a null key in this entry throws
            // NullPointerException.
            if (this.f.equals(other.f) && this.g.equals(other.g)) {
                return true;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return this.f.hashCode() ^ this.g.hashCode();
        }

        @Override
        public String toString() {
            return this.f + "=" + this.g;
        }
    }

    public interface f_2<K, V> {
        void b(c_2<K, V> entry);
    }

    // Walks from the end towards the start
    public static class b_3<K, V> extends e_2<K, V> {
        public b_3(c_2<K, V> next, c_2<K, V> expectedEnd) {
            super(next, expectedEnd);
        }

        @Override // collect.SafeIterableMap.e_2
        public c_2<K, V> c(c_2<K, V> entry) {
            return entry.h;
        }

        @Override // collect.SafeIterableMap.e_2
        public c_2<K, V> d(c_2<K, V> entry) {
            return entry.i;
        }
    }

    /**
     * Linear scan from mStart, so cost grows with size; a stored null key would throw
     * NullPointerException here.
     */
    public c_2<K, V> get(K k) {
        c_2<K, V> entry = this.mStart;
        while (entry != null && !entry.f.equals(k)) {
            entry = entry.h;
        }
        return entry;
    }

    public abstract static class e_2<K, V> implements Iterator, f_2<K, V> {
        public c_2<K, V> mExpectedEnd;
        public c_2<K, V> mNext;

        public e_2(c_2<K, V> next, c_2<K, V> expectedEnd) {
            this.mExpectedEnd = expectedEnd;
            this.mNext = next;
        }

        @Override // collect.SafeIterableMap.f_2
        public void b(c_2<K, V> entry) {
            // The removed entry is both the next one and the last one to visit, so the iterator is
            // finished.
            if (this.mExpectedEnd == entry && entry == this.mNext) {
                this.mNext = null;
                this.mExpectedEnd = null;
            }
            c_2<K, V> expectedEnd = this.mExpectedEnd;
            if (expectedEnd == entry) {
                // Pulls the bound back one step so it stays on a live entry.
                this.mExpectedEnd = c(expectedEnd);
            }
            c_2<K, V> next = this.mNext;
            if (next == entry) {
                c_2<K, V> end = this.mExpectedEnd;
                // Skips past the removed entry, or stops if it was the bound.
                this.mNext = (next == end || end == null) ? null : d(next);
            }
        }

        @Override // java.util.Iterator
        public boolean hasNext() {
            return this.mNext != null;
        }

        @Override // java.util.Iterator
        public Object next() {
            c_2<K, V> next = this.mNext;
            c_2<K, V> end = this.mExpectedEnd;
            // Stops after returning the end captured at creation. Example: A, B, C yields A, B, C
            // and then ends, even if D was appended meanwhile.
            this.mNext = (next == end || end == null) ? null : d(next);
            return next;
        }

        public abstract c_2<K, V> c(c_2<K, V> entry);

        public abstract c_2<K, V> d(c_2<K, V> entry);
    }

    /**
     * Appends without a duplicate check, so callers must look the key up first.
     */
    public c_2<K, V> e(K k, V v) {
        c_2<K, V> entry = new c_2<>(k, v);
        this.mSize++;
        c_2<K, V> end = this.mEnd;
        if (end == null) {
            this.mStart = entry;
            this.mEnd = entry;
            return entry;
        }
        end.h = entry;
        entry.i = end;
        this.mEnd = entry;
        return entry;
    }

    public V putIfAbsent(K k, V v) {
        c_2<K, V> entry = get(k);
        if (entry != null) {
            return entry.g;
        }
        e(k, v);
        return null;
    }

    public V remove(K k) {
        c_2<K, V> entry = get(k);
        if (entry == null) {
            return null;
        }
        this.mSize--;
        // Iterators are notified first because they follow entry.h and entry.i, which are cleared
        // below.
        if (!this.mIterators.isEmpty()) {
            Iterator<f_2<K, V>> it = this.mIterators.keySet().iterator();
            while (it.hasNext()) {
                it.next().b(entry);
            }
        }
        c_2<K, V> previous = entry.i;
        if (previous != null) {
            previous.h = entry.h;
        } else {
            this.mStart = entry.h;
        }
        c_2<K, V> next = entry.h;
        if (next != null) {
            next.i = previous;
        } else {
            this.mEnd = previous;
        }
        entry.h = null;
        entry.i = null;
        return entry.g;
    }

    @Override
    public Iterator<Map.Entry<K, V>> iterator() {
        // a_2 here resolves to the nested SafeIterableMap.a_2, not collect.a_2.
        a_2<K, V> ascending = new a_2<>(this.mStart, this.mEnd);
        this.mIterators.put(ascending, Boolean.FALSE);
        return ascending;
    }

    /**
     * Unlike the ascending iterator, d_2 reads current.h live, so entries appended during
     * iteration are reached.
     */
    public SafeIterableMap<K, V>.d_2 d() {
        d_2 iterator = new d_2();
        this.mIterators.put(iterator, Boolean.FALSE);
        return iterator;
    }

    public class d_2 implements Iterator, f_2<K, V> {
        public c_2<K, V> mCurrent;
        public boolean mBeforeStart = true;

        @Override // collect.SafeIterableMap.f_2
        public void b(c_2<K, V> entry) {
            c_2<K, V> current = this.mCurrent;
            if (entry == current) {
                // Example: removing current B from A, B, C moves back to A, and next() then yields
                // C. Removing the first entry resets to before-start, so next() returns the new
                // mStart.
                this.mCurrent = current.i;
                this.mBeforeStart = this.mCurrent == null;
            }
        }

        @Override // java.util.Iterator
        public boolean hasNext() {
            if (this.mBeforeStart) {
                return SafeIterableMap.this.mStart != null;
            }
            c_2<K, V> current = this.mCurrent;
            return (current == null || current.h == null) ? false : true;
        }

        @Override // java.util.Iterator
        public Object next() {
            if (this.mBeforeStart) {
                this.mBeforeStart = false;
                this.mCurrent = SafeIterableMap.this.mStart;
            } else {
                c_2<K, V> current = this.mCurrent;
                this.mCurrent = current != null ? current.h : null;
            }
            // Returns null instead of throwing once past the end.
            return this.mCurrent;
        }
    }

    // Walks from the start towards the end
    public static class a_2<K, V> extends e_2<K, V> {
        public a_2(c_2<K, V> next, c_2<K, V> expectedEnd) {
            super(next, expectedEnd);
        }

        @Override // collect.SafeIterableMap.e_2
        public c_2<K, V> c(c_2<K, V> entry) {
            return entry.i;
        }

        @Override // collect.SafeIterableMap.e_2
        public c_2<K, V> d(c_2<K, V> entry) {
            return entry.h;
        }
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof SafeIterableMap)) {
            return false;
        }
        SafeIterableMap safeIterableMap = (SafeIterableMap) object;
        // Sizes are compared first, then entries pairwise in order, so equal contents in a
        // different order are unequal.
        if (this.mSize != safeIterableMap.mSize) {
            return false;
        }
        // Each iterator() call registers in mIterators; the weak keys let them go after this
        // method.
        Iterator<Map.Entry<K, V>> iterator = iterator();
        Iterator otherIterator = safeIterableMap.iterator();
        while (iterator.hasNext() && otherIterator.hasNext()) {
            Map.Entry<K, V> next = iterator.next();
            Object otherNext = otherIterator.next();
            if ((next == null && otherNext != null) || (next != null && !next.equals(otherNext))) {
                return false;
            }
        }
        if (iterator.hasNext() || otherIterator.hasNext()) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Sum of entry hashes. Equal maps hold equal entries, so they produce equal sums.
        Iterator<Map.Entry<K, V>> iterator = iterator();
        int hash = 0;
        while (iterator.hasNext()) {
            hash += iterator.next().hashCode();
        }
        return hash;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        Iterator<Map.Entry<K, V>> iterator = iterator();
        while (iterator.hasNext()) {
            sb.append(iterator.next().toString());
            if (iterator.hasNext()) {
                sb.append(", ");
            }
        }
        sb.append("]");
        return sb.toString();
    }
}
