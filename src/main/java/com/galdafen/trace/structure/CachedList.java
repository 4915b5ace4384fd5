/*
 * Keeps a list's items in an Ehcache cache rather than in memory, keyed by the list's own id and
 * the item index. The cache is found lazily by climbing from the parent element to the enclosing
 * Trace.Instance. Because the field holding it is transient, it is looked up again after the list
 * is deserialized. Items can only be appended or replaced: add fills the next index, set
 * overwrites an existing key, and size counts the adds.
 */
package com.galdafen.trace.structure;

import com.galdafen.atp.tree.Node;

import java.io.Serializable;
import java.util.AbstractList;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheException;
import net.sf.ehcache.Element;

/**
 * A list that stores its items in cache
 */
public class CachedList extends AbstractList implements Serializable {
    /**
     * The walk to the Trace.Instance whose cache holds the items starts here; this is also the
     * parent given to Node items read back without one.
     */
    protected final Trace.CompoundStructuralElement parent;
    private int size = 0;
    /**
     * Number of lists made so far; each list keys its items by its own number.
     */
    private static int listCount = 0;
    private final int id;
    private transient Cache cache;

    public CachedList(Trace.CompoundStructuralElement parent) {
        this.parent = parent;
        // Locking on the class keeps ids distinct when lists are created on several threads, so
        // two lists do not share keys in one cache.
        synchronized (CachedList.class) {
            id = listCount++;
        }
    }

    /**
     * Precondition: parent or one of its ancestors must be a Trace.Instance.
     */
    private Cache getCache() {
        if(cache == null) {
            Node n = parent;
            while(!(n instanceof Trace.Instance)) {
                n = n.getParent();
            }
            cache = ((Trace.Instance) n).getTrace().getCache();
        }
        return cache;
    }


    @Override
    public boolean add(Object o) {
        if (!(o instanceof Serializable))
            throw new IllegalArgumentException("Only Serializable objects can be added to cache");
        // The index is taken from size before size is incremented, so the first item is stored
        // under (id, 0).
        getCache().put(new Element(new Key(id, size++), (Serializable) o));
        return true;
    }

    public Object get(int i) {
        try {
            Serializable o = getCache().get(new Key(id, i)).getValue();
            if (o instanceof Node) {
                Node n = (Node) o;
                // Nodes read back with no parent are reattached to this list's parent.
                if (n.getParent() == null) {
                    n.setParent(parent);
                }
            }
            return o;
        } catch (CacheException e) {
            throw new RuntimeException("Cache access error", e);
        }
    }

    public Object set(int i, Object o) {
        if (!(o instanceof Serializable))
            throw new IllegalArgumentException("Only Serializable objects can be added to cache");
        // The old value is read first so it can be returned, as List.set requires.
        Object previous = get(i);
        getCache().put(new Element(new Key(id, i), (Serializable) o));
        return previous;
    }

    public int size() {
        return size;
    }

    protected final static class Key implements Serializable {
        private final int id, index;
        public Key(int id, int index) {
            this.id = id;
            this.index = index;
        }
        public boolean equals(Object o) {
            if (o instanceof Key) {
                final Key k = (Key) o;
                return k.id == id && k.index == index;
            }
            return false;
        }

        public int hashCode() {
            // The hash only spreads keys; equals checks both fields, so colliding keys such as
            // (2,3) and (3,2), which both hash to 1, stay distinct.
            return id ^ index;
        }
    }
}
