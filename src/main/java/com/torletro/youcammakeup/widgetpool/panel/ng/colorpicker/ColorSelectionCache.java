/*
 * Keeps one process-wide record of picked colours: each group id maps to a set of named entries,
 * and each entry maps a position to the colour picked there. Entries are matched by name through
 * findOrCreateItem, which returns the stored instance or a new unstored one, so membership tests
 * succeed only for stored names. The public methods that read or change entries hold one
 * ReentrantLock, while clear, containsGroup and removeGroup go to the concurrent map directly.
 * revert and reset delegate to addItem and removeItem.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker;

import androidx.annotation.NonNull;

import com.pf.common.utility.CollectionUtils;
import com.pf.ymk.model.YMKPrimitiveData.MakeupColor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class ColorSelectionCache {

    private final Map<String, Set<CachedColor>> cache;

    private final Lock lock;

    /**
     * Created on the first getInstance call; class initialisation ensures only one instance
     * exists.
     */
    private static final class InstanceHolder {
        private static final ColorSelectionCache INSTANCE = new ColorSelectionCache();
    }

    private ColorSelectionCache() {
        this.lock = new ReentrantLock();
        this.cache = new ConcurrentHashMap<>();
    }

    public static ColorSelectionCache getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * A revert of the picker's preview: the picked colours are applied again, so the item is
     * recorded as picked again (the other panels call addItem here).
     */
    public void revert(@NonNull String groupId, @NonNull String itemName) {
        addItem(groupId, itemName);
    }

    public void addItem(@NonNull String groupId, @NonNull String itemName) {
        // Position -1 records the item without any colour.
        addColor(groupId, itemName, -1, null);
    }

    /**
     * Creates the group if it is missing and stores the entry; a position that already has a
     * colour keeps its first one, so later picks at that position don't overwrite it.
     */
    public void addColor(@NonNull String groupId, @NonNull String itemName, int position, MakeupColor color) {
        try {
            lock.lock();
            Set<CachedColor> group;
            if (cache.containsKey(groupId)) {
                group = cache.get(groupId);
            } else {
                group = new HashSet<>();
            }

            if (group != null) {
                CachedColor cachedColor = findOrCreateItem(groupId, itemName);
                if (position > -1) {
                    cachedColor.addColorIfAbsent(position, color);
                }
                // Set membership is by identity, so adding the stored entry again changes nothing.
                group.add(cachedColor);
                cache.put(groupId, group);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * An empty group still makes containsItem, hasColor and getColor report nothing.
     */
    public void createGroup(@NonNull String groupId) {
        try {
            lock.lock();
            if (!cache.containsKey(groupId)) {
                cache.put(groupId, new HashSet<>());
            }
        } finally {
            lock.unlock();
        }
    }

    public void clear() {
        cache.clear();
    }

    /**
     * True only when the item is stored and a non-null colour is kept at position; an unknown
     * position reads as null.
     */
    public boolean hasColor(@NonNull String groupId, @NonNull String itemName, @NonNull int position) {
        boolean hasColor = false;
        try {
            lock.lock();
            Set<CachedColor> group = cache.get(groupId);

            if (!CollectionUtils.isCollectionEmpty(group)) {
                CachedColor cachedColor = findOrCreateItem(groupId, itemName);
                if (group.contains(cachedColor) &&
                        cachedColor != null && cachedColor.colors.get(position) != null) {
                    hasColor = true;
                }
            }
        } finally {
            lock.unlock();
        }

        return hasColor;
    }

    public boolean containsItem(@NonNull String groupId, @NonNull String itemName) {
        try {
            lock.lock();
            Set<CachedColor> group = cache.get(groupId);

            if (CollectionUtils.isCollectionEmpty(group)) {
                return false;
            }

            // A name with no stored entry yields a fresh instance, which the identity-based set
            // does not contain.
            return group.contains(findOrCreateItem(groupId, itemName));
        } finally {
            lock.unlock();
        }
    }

    public boolean containsGroup(@NonNull String groupId) {
        return cache.containsKey(groupId);
    }

    /**
     * Null if the group is missing or empty, the item is not stored, or nothing is kept at
     * position.
     */
    public MakeupColor getColor(@NonNull final String groupId, @NonNull final String name, @NonNull int position) {
        MakeupColor color = null;
        try {
            lock.lock();
            Set<CachedColor> swatches = cache.get(groupId);

            if (!CollectionUtils.isCollectionEmpty(swatches)) {
                CachedColor cachedColor = findOrCreateItem(groupId, name);
                if (swatches.contains(cachedColor) && cachedColor != null) {
                    color = cachedColor.colors.get(position);
                }
            }
        } finally {
            lock.unlock();
        }

        return color;
    }

    // Returns the cached entry with this name, or a new one that is not yet stored
    private CachedColor findOrCreateItem(String groupId, String itemName) {
        Set<CachedColor> groups = cache.get(groupId);
        if (groups != null) {
            for (CachedColor item : groups) {
                if (item.name.equals(itemName)) {
                    return item;
                }
            }
        }

        return new CachedColor(itemName);
    }


    public void removeItem(@NonNull String groupId, @NonNull String itemName) {
        removeColor(groupId, itemName, -1, null);
    }

    /**
     * Position -1 drops the whole entry; otherwise only that position is cleared, and only when
     * the given colour has the same name as the cached one. Groups emptied this way stay in the
     * map.
     */
    public void removeColor(@NonNull String groupId, @NonNull String itemName, int position, MakeupColor color) {
        try {
            lock.lock();

            Set<CachedColor> group = cache.get(groupId);
            if (!CollectionUtils.isCollectionEmpty(group)) {
                CachedColor cachedColor = findOrCreateItem(groupId, itemName);
                if (position > -1) {
                    cachedColor.removeColor(position, color);
                } else {
                    group.remove(cachedColor);
                }
            }
        } finally {
            lock.unlock();
        }
    }

    public void removeGroup(@NonNull String groupId) {
        cache.remove(groupId);
    }

    /**
     * A colour reset in a panel: the item's colours go back to the palette's own, so it is no
     * longer recorded as picked (the other panels call removeItem here).
     */
    public void reset(@NonNull String groupId, @NonNull String itemName) {
        removeItem(groupId, itemName);
    }

    /**
     * Named entry whose colours are keyed by position; it does not override equals, so sets
     * compare instances.
     */
    public static class CachedColor {
        private final String name;

        private final Map<Integer, MakeupColor> colors = new HashMap<>();

        public CachedColor(String name) {
            this.name = name;
        }

        public void addColorIfAbsent(int position, MakeupColor color) {
            if (!colors.keySet().contains(position)) {
                colors.put(position, color);
            }
        }

        public void removeColor(int position, MakeupColor color) {
            MakeupColor cachedColor = colors.get(position);
            if (cachedColor != null) {
                // Matching is by name, not by object, so a different colour instance with the same
                // name clears the position.
                if (cachedColor.getName().equals(color.getName())) {
                    colors.remove(position);
                }
            }
        }
    }
}
