/*
 * Tests SafeIterableMap, an insertion-ordered map whose iterators learn of removals, and its
 * FastSafeIterableMap subtype with a key index. The map helper inserts one entry per character,
 * with the character's code as its value, so map("abc") holds a=97, b=98 and c=99. walk collects
 * the keys an iterator still yields after entries are removed mid-walk.
 */
package collect;

import static org.junit.Assert.*;

import java.util.Iterator;
import java.util.Map;

import org.junit.Test;

public class SafeIterableMapTest {
    private static SafeIterableMap<String, Integer> map(SafeIterableMap<String, Integer> m, String keys) {
        for (char k : keys.toCharArray()) {
            m.putIfAbsent(String.valueOf(k), (int) k);
        }
        return m;
    }

    private static SafeIterableMap<String, Integer> map(String keys) {
        return map(new SafeIterableMap<>(), keys);
    }

    private static String walk(Iterator<?> it) {
        StringBuilder keys = new StringBuilder();
        while (it.hasNext()) {
            keys.append(((Map.Entry<?, ?>) it.next()).getKey());
        }
        return keys.toString();
    }

    @Test
    public void keepsInsertionOrderWithoutDuplicates() {
        SafeIterableMap<String, Integer> m = map("abc");
        // putIfAbsent on a key that is already present keeps the old value and returns it, so a
        // stays 97.
        assertEquals(Integer.valueOf('a'), m.putIfAbsent("a", 1));
        assertEquals(Integer.valueOf('b'), m.remove("b"));
        assertNull(m.remove("b"));
        assertEquals("[a=97, c=99]", m.toString());
    }

    @Test
    public void equalsAndHashCodeFollowEntriesInOrder() {
        assertEquals(map("ab"), map("ab"));
        // ab and ba hash alike but are not equal: the hash ignores order, while equals compares
        // the entries in order.
        assertEquals(map("ab").hashCode(), map("ba").hashCode());
        assertNotEquals(map("ab"), map("ba"));
    }

    @Test
    public void iteratorToldOfRemovalSkipsTheEntry() {
        SafeIterableMap<String, Integer> m = map("abc");
        Iterator<Map.Entry<String, Integer>> it = m.iterator();
        assertEquals("a", it.next().getKey());
        // The iterator stands on a; removing b, its next entry, moves it on, so walk yields only
        // c.
        m.remove("b");
        assertEquals("c", walk(it));
    }

    @Test
    public void removingTheBoundEndsTheIteration() {
        SafeIterableMap<String, Integer> m = map("abc");
        Iterator<Map.Entry<String, Integer>> it = m.iterator();
        it.next();
        it.next();
        // After two steps the iterator stands on b and its bound is c; removing c leaves it
        // nothing to reach.
        m.remove("c");
        assertFalse(it.hasNext());
    }

    @Test
    public void descendingIteratorSurvivesRemoval() {
        SafeIterableMap<String, Integer> m = map("abc");
        // Registered in mIterators by hand, so that the removal of b is passed to it.
        SafeIterableMap.DescendingIterator<String, Integer> it = new SafeIterableMap.DescendingIterator<>(m.mEnd, m.mStart);
        m.mIterators.put(it, Boolean.FALSE);
        assertEquals("c", ((Map.Entry<?, ?>) it.next()).getKey());
        m.remove("b");
        assertEquals("a", walk(it));
    }

    @Test
    public void onlyTheAdditionsIteratorReachesLaterEntries() {
        SafeIterableMap<String, Integer> m = map("abc");
        Iterator<Map.Entry<String, Integer>> ascending = m.iterator();
        Iterator<?> additions = m.iteratorWithAdditions();
        additions.next();
        additions.next();
        m.remove("b");
        // d is added after both iterators exist. The ascending iterator stops at its bound c,
        // while the additions iterator, last on b before b was removed, goes on to c and d.
        map(m, "d");
        assertEquals("ac", walk(ascending));
        assertEquals("cd", walk(additions));
    }

    @Test
    public void indexedMapKeepsIndexAndListTogether() {
        FastSafeIterableMap<String, Integer> m = new FastSafeIterableMap<>();
        map(m, "ab");
        assertEquals(Integer.valueOf('a'), m.putIfAbsent("a", 1));
        assertTrue(m.contains("b"));
        assertEquals(Integer.valueOf('b'), m.get("b").getValue());
        assertEquals(Integer.valueOf('a'), m.remove("a"));
        assertFalse(m.contains("a"));
        assertNull(m.get("a"));
        assertEquals("[b=98]", m.toString());
    }
}
