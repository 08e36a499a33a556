/*
 * Keeps key/value pairs in a doubly linked list in insertion order, finds keys by linear scan, and
 * allows entries to be removed while iterating. Every iterator handed out is registered in a weak
 * map, and remove first tells each live iterator about the entry being removed so it can step past
 * it, and only then unlinks the entry. The ascending iterator stops at the end recorded when it
 * was created, while the iterator with additions follows links live and so also reaches entries
 * appended later. Equality, hashing and the text form all walk the list through iterator().
 */
package collect;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class SafeIterableMap<K, V> implements Iterable<Map.Entry<K, V>> {
    /**
     * Head and tail of the list; both are null exactly when the map is empty, and append and
     * remove keep them in step.
     */
    public LinkedEntry<K, V> mStart;
    public LinkedEntry<K, V> mEnd;
    /**
     * Weak keys let iterators that nothing references any more drop out without explicit
     * unregistering; the Boolean value is never read.
     */
    public WeakHashMap<SupportRemove<K, V>, Boolean> mIterators = new WeakHashMap<>();
    /**
     * Entry count, raised by append and lowered only by a remove that found its key.
     */
    public int mSize = 0;

    /**
     * mNext points to the end, mPrevious to the start. Entries are immutable, and setValue always
     * throws.
     */
    public static class LinkedEntry<K, V> implements Map.Entry<K, V> {
        public LinkedEntry<K, V> mNext;
        public LinkedEntry<K, V> mPrevious;
        public final K f;
        public final V g;

        public LinkedEntry(K k, V v) {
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
            if (!(obj instanceof LinkedEntry)) {
                return false;
            }
            LinkedEntry other = (LinkedEntry) obj;
            // Keys and values are compared with equals, so a null key or value in this entry
            // throws NullPointerException here and in hashCode.
            if (this.f.equals(other.f) && this.g.equals(other.g)) {
                return true;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // For Integer key 1 and value 2 this gives 1 ^ 2 = 3.
            return this.f.hashCode() ^ this.g.hashCode();
        }

        @Override
        public String toString() {
            return this.f + "=" + this.g;
        }
    }

    public interface SupportRemove<K, V> {
        void supportRemove(LinkedEntry<K, V> entry);
    }

    // Walks from the end towards the start
    public static class DescendingIterator<K, V> extends ListIterator<K, V> {
        public DescendingIterator(LinkedEntry<K, V> next, LinkedEntry<K, V> expectedEnd) {
            super(next, expectedEnd);
        }

        @Override // collect.SafeIterableMap.ListIterator
        public LinkedEntry<K, V> backward(LinkedEntry<K, V> entry) {
            return entry.mNext;
        }

        @Override // collect.SafeIterableMap.ListIterator
        public LinkedEntry<K, V> forward(LinkedEntry<K, V> entry) {
            return entry.mPrevious;
        }
    }

    /**
     * Scans from the start and returns the first entry whose key equals k, or null; the cost grows
     * with the size, and a stored null key throws NullPointerException.
     */
    public LinkedEntry<K, V> get(K k) {
        LinkedEntry<K, V> entry = this.mStart;
        while (entry != null && !entry.f.equals(k)) {
            entry = entry.mNext;
        }
        return entry;
    }

    public abstract static class ListIterator<K, V> implements Iterator, SupportRemove<K, V> {
        public LinkedEntry<K, V> mExpectedEnd;
        public LinkedEntry<K, V> mNext;

        public ListIterator(LinkedEntry<K, V> next, LinkedEntry<K, V> expectedEnd) {
            this.mExpectedEnd = expectedEnd;
            this.mNext = next;
        }

        @Override // collect.SafeIterableMap.SupportRemove
        public void supportRemove(LinkedEntry<K, V> entry) {
            // Removing the only entry still ahead, which is both the next and the last one, ends
            // the iteration.
            if (this.mExpectedEnd == entry && entry == this.mNext) {
                this.mNext = null;
                this.mExpectedEnd = null;
            }
            LinkedEntry<K, V> expectedEnd = this.mExpectedEnd;
            if (expectedEnd == entry) {
                // If the recorded end is removed, the end moves one step back so the walk still
                // stops just before the removed entry.
                this.mExpectedEnd = backward(expectedEnd);
            }
            LinkedEntry<K, V> next = this.mNext;
            if (next == entry) {
                LinkedEntry<K, V> end = this.mExpectedEnd;
                // A removed next entry is replaced by its successor in walk order. Over A,B,C with
                // next at B and end at C, removing B sets next to C, whereas removing C first
                // moves the end to B, so next() then returns B and stops.
                this.mNext = (next == end || end == null) ? null : forward(next);
            }
        }

        @Override // java.util.Iterator
        public boolean hasNext() {
            return this.mNext != null;
        }

        @Override // java.util.Iterator
        public Object next() {
            LinkedEntry<K, V> next = this.mNext;
            LinkedEntry<K, V> end = this.mExpectedEnd;
            // Reaching the recorded end stops the walk, so entries appended after this iterator
            // was made are not visited.
            this.mNext = (next == end || end == null) ? null : forward(next);
            return next;
        }

        public abstract LinkedEntry<K, V> backward(LinkedEntry<K, V> entry);

        public abstract LinkedEntry<K, V> forward(LinkedEntry<K, V> entry);
    }

    /**
     * Keys are not checked for duplicates here; putIfAbsent does that check before calling it.
     */
    public LinkedEntry<K, V> append(K k, V v) {
        LinkedEntry<K, V> entry = new LinkedEntry<>(k, v);
        this.mSize++;
        LinkedEntry<K, V> end = this.mEnd;
        if (end == null) {
            this.mStart = entry;
            this.mEnd = entry;
            return entry;
        }
        end.mNext = entry;
        entry.mPrevious = end;
        this.mEnd = entry;
        return entry;
    }

    /**
     * Returns the existing value and leaves the map unchanged when k is present, otherwise appends
     * and returns null.
     */
    public V putIfAbsent(K k, V v) {
        LinkedEntry<K, V> entry = get(k);
        if (entry != null) {
            return entry.g;
        }
        append(k, v);
        return null;
    }

    public V remove(K k) {
        LinkedEntry<K, V> entry = get(k);
        if (entry == null) {
            return null;
        }
        this.mSize--;
        // Iterators go first, as they follow entry.mNext and entry.mPrevious, which are cleared
        // below.
        if (!this.mIterators.isEmpty()) {
            Iterator<SupportRemove<K, V>> it = this.mIterators.keySet().iterator();
            while (it.hasNext()) {
                it.next().supportRemove(entry);
            }
        }
        // Unlinking patches the neighbours, or moves mStart or mEnd when the entry sits at either
        // end; clearing its own links afterwards detaches it fully.
        LinkedEntry<K, V> previous = entry.mPrevious;
        if (previous != null) {
            previous.mNext = entry.mNext;
        } else {
            this.mStart = entry.mNext;
        }
        LinkedEntry<K, V> next = entry.mNext;
        if (next != null) {
            next.mPrevious = previous;
        } else {
            this.mEnd = previous;
        }
        entry.mNext = null;
        entry.mPrevious = null;
        return entry.g;
    }

    @Override
    public Iterator<Map.Entry<K, V>> iterator() {
        AscendingIterator<K, V> ascending = new AscendingIterator<>(this.mStart, this.mEnd);
        this.mIterators.put(ascending, Boolean.FALSE);
        return ascending;
    }

    /**
     * Unlike the ascending iterator, this one reads current.mNext live, so entries appended during
     * iteration are reached.
     */
    public SafeIterableMap<K, V>.IteratorWithAdditions iteratorWithAdditions() {
        IteratorWithAdditions iterator = new IteratorWithAdditions();
        this.mIterators.put(iterator, Boolean.FALSE);
        return iterator;
    }

    public class IteratorWithAdditions implements Iterator, SupportRemove<K, V> {
        public LinkedEntry<K, V> mCurrent;
        public boolean mBeforeStart = true;

        @Override // collect.SafeIterableMap.SupportRemove
        public void supportRemove(LinkedEntry<K, V> entry) {
            LinkedEntry<K, V> current = this.mCurrent;
            if (entry == current) {
                // Stepping back to the previous entry lets the next call follow previous.mNext,
                // which skips the removed entry once it is unlinked. With no previous entry the
                // iterator falls back to before-start, so next() restarts at the new mStart.
                this.mCurrent = current.mPrevious;
                this.mBeforeStart = this.mCurrent == null;
            }
        }

        @Override // java.util.Iterator
        public boolean hasNext() {
            if (this.mBeforeStart) {
                return SafeIterableMap.this.mStart != null;
            }
            LinkedEntry<K, V> current = this.mCurrent;
            return current != null && current.mNext != null;
        }

        @Override // java.util.Iterator
        public Object next() {
            if (this.mBeforeStart) {
                this.mBeforeStart = false;
                this.mCurrent = SafeIterableMap.this.mStart;
            } else {
                LinkedEntry<K, V> current = this.mCurrent;
                this.mCurrent = current != null ? current.mNext : null;
            }
            return this.mCurrent;
        }
    }

    // Walks from the start towards the end
    public static class AscendingIterator<K, V> extends ListIterator<K, V> {
        public AscendingIterator(LinkedEntry<K, V> next, LinkedEntry<K, V> expectedEnd) {
            super(next, expectedEnd);
        }

        @Override // collect.SafeIterableMap.ListIterator
        public LinkedEntry<K, V> backward(LinkedEntry<K, V> entry) {
            return entry.mPrevious;
        }

        @Override // collect.SafeIterableMap.ListIterator
        public LinkedEntry<K, V> forward(LinkedEntry<K, V> entry) {
            return entry.mNext;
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
        // Different sizes mean unequal without walking. Otherwise entries are compared pairwise in
        // list order, so the same pairs in a different order compare unequal.
        if (this.mSize != safeIterableMap.mSize) {
            return false;
        }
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
        Iterator<Map.Entry<K, V>> iterator = iterator();
        int hash = 0;
        while (iterator.hasNext()) {
            // Summing entry hashes makes the result independent of order: (1,2) and (3,3) give 3 +
            // 0 = 3 in either order.
            hash += iterator.next().hashCode();
        }
        return hash;
    }

    @Override
    public String toString() {
        // Produces text such as [a=1, b=2], or [] for an empty map.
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
