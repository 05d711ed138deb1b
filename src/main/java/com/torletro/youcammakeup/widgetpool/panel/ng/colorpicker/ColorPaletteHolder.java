/*
 * Keeps an in-memory, process-wide store of color palettes in two levels: an outer map from a
 * group key to an inner map from an id to a Palette. Every lookup first turns its ids into a key
 * through resolveKey, which returns the stored key instance when one matches, so the outer map can
 * be read with it. Reads that copy data, and all saves, hold the shared reentrant lock, so a
 * duplicate check and the insert after it happen as one step. Some single reads and removals rely
 * only on the concurrent maps. Palettes are built through PaletteBuilder and hold their own list
 * of colors.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.collect.ImmutableList;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import pattern.palette.db.PatternPaletteInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class ColorPaletteHolder {

    /**
     * PaletteKey defines no equals or hashCode, so two keys are equal only when they are the same
     * instance, and map lookups must use the instance that resolveKey finds.
     */
    public static class PaletteKey {

        public final String majorId;

        public final String minorId;

        public PaletteKey(final String majorId, final String minorId) {
            this.majorId = majorId;
            this.minorId = minorId;
        }

        public static String getMajorId(final PaletteKey palette) {
            return palette.majorId;
        }

        public static String getMinorId(final PaletteKey palette) {
            return palette.minorId;
        }

    }

    public static class Palette {

        public BeautyMode beautyMode;

        public String majorId;

        public String minorId;

        public List<YMKPrimitiveData.MakeupColor> colors;

        public PatternPaletteInfo.Options type;

        public String name;

        /**
         * Each color goes through new MakeupColor(c) into an immutable list, so adding to or
         * removing from the builder's list afterwards does not change the palette.
         */
        public Palette(final PaletteBuilder builder) {
            this.beautyMode = builder.beautyMode;
            this.majorId = builder.majorId;
            this.minorId = builder.minorId;

            ImmutableList.Builder<YMKPrimitiveData.MakeupColor> colors = ImmutableList.builderWithExpectedSize(builder.colors.size());
            for (YMKPrimitiveData.MakeupColor c : builder.colors) {
                colors.add(new YMKPrimitiveData.MakeupColor(c));
            }
            this.colors = colors.build();

            this.type = builder.type;
            this.name = builder.name;
        }

        public List<YMKPrimitiveData.MakeupColor> getColors() {
            return colors;
        }

        public PatternPaletteInfo.Options getType() {
            return type;
        }

        public String getMajorId() {
            return majorId;
        }

        public String getMinorId() {
            return minorId;
        }

        public static class PaletteBuilder {

            public BeautyMode beautyMode = BeautyMode.UNDEFINED;

            public String majorId = "";

            public String minorId = "";

            /**
             * Defaults to an empty list, so build() gives a palette with no colors when setColors
             * is never called.
             */
            public List<YMKPrimitiveData.MakeupColor> colors = Collections.emptyList();

            public PatternPaletteInfo.Options type;

            public String name;

            public Palette build() {
                return new Palette(this);
            }

            public PaletteBuilder setBeautyMode(final BeautyMode beautyMode) {
                this.beautyMode = beautyMode;
                return this;
            }

            public PaletteBuilder setColors(final List<YMKPrimitiveData.MakeupColor> colors) {
                this.colors = colors;
                return this;
            }

            public PaletteBuilder setType(final PatternPaletteInfo.Options type) {
                this.type = type;
                return this;
            }

            public PaletteBuilder setMajorId(final String majorId) {
                this.majorId = majorId;
                return this;
            }

            public PaletteBuilder setMinorId(final String minorId) {
                this.minorId = minorId;
                return this;
            }

            public PaletteBuilder setName(final String name) {
                this.name = name;
                return this;
            }

        }

    }

    /**
     * The outer key is a group found through resolveKey, and the inner key is the id passed on
     * save, such as the palette's minorId.
     */
    public final Map<PaletteKey, Map<String, Palette>> palettes = new ConcurrentHashMap<>();

    /**
     * Reentrant, so getFirstPalette can call listPalettes, which locks again, while it already
     * holds the lock, without blocking itself.
     */
    public final Lock lock = new ReentrantLock();

    public ColorPaletteHolder() {
    }

    public static ColorPaletteHolder getInstance() {
        return SingletonHolder.getInstance();
    }

    public void clear() {
        palettes.clear();
    }

    @Nullable
    public Palette peekPalette(final String majorId, final String minorId) {
        // The group is resolved with an empty minor part whatever minorId is, so minorId only
        // picks the palette inside that group, and no lock is taken.
        final PaletteKey key = resolveKey(majorId, null);
        final Map<String, Palette> itsPalettes = palettes.get(key);
        return itsPalettes != null ? itsPalettes.get(minorId) : null;
    }

    @Nullable
    public Palette getPalette(String majorId) {
        return getFirstPalette(majorId, null);
    }

    @Nullable
    public Palette getFirstPalette(String majorId, String minorId) {
        Palette result = null;
        try {
            lock.lock();

            final PaletteKey key = resolveKey(majorId, minorId);
            if (palettes.containsKey(key)) {
                // listPalettes resolves the same key again, and the result is the first value in
                // the inner map's iteration order, which a ConcurrentHashMap does not tie to
                // insertion order.
                final List<Palette> itsPalettes = listPalettes(majorId, minorId);
                result = itsPalettes.isEmpty() ? null : itsPalettes.get(0);
            }
        } finally {
            lock.unlock();
        }

        return result;
    }

    /**
     * A key matches when its majorId equals majorId and either both minor parts are non-empty and
     * equal, or both are empty, with null and "" both counted as empty. For example, a stored key
     * (lip, "") is returned for (lip, null). With no match a fresh key is returned, and because
     * keys compare by identity it finds nothing in the map.
     */
    public final PaletteKey resolveKey(String majorId, String minorId) {
        for (final PaletteKey key : palettes.keySet()) {
            if (PaletteKey.getMajorId(key).equals(majorId) && (
                    !TextUtils.isEmpty(PaletteKey.getMinorId(key)) && PaletteKey.getMinorId(key).equals(minorId)
                    || TextUtils.isEmpty(PaletteKey.getMinorId(key)) && TextUtils.isEmpty(minorId)
            )) {
                return key;
            }
        }
        return new PaletteKey(majorId, minorId);
    }

    @NonNull
    public List<YMKPrimitiveData.MakeupColor> getMakeupColors(String majorId, String minorId) {
        return getMakeupColorsForKey(majorId, minorId, null);
    }

    /**
     * Looks up group (customMajorId, minorId) and, inside it, the palette stored under majorId.
     * Returns an empty immutable list when either is absent, otherwise a new MakeupColor for each
     * color of that palette.
     */
    @NonNull
    public List<YMKPrimitiveData.MakeupColor> getMakeupColorsForKey(String customMajorId, String majorId, String minorId) {
        try {
            lock.lock();
            ImmutableList.Builder<YMKPrimitiveData.MakeupColor> list = ImmutableList.builder();
            PaletteKey key = resolveKey(customMajorId, minorId);
            Map<String, Palette> itsMap = palettes.get(key);
            if (itsMap == null) {
                return list.build();
            }
            Palette itsBackup = itsMap.get(majorId);
            if (itsBackup == null) {
                return list.build();
            }
            for (YMKPrimitiveData.MakeupColor color : itsBackup.colors) {
                list.add(new YMKPrimitiveData.MakeupColor(color));
            }
            return list.build();
        } finally {
            lock.unlock();
        }
    }

    public boolean hasPalette(String majorId, String minorId) {
        return hasPaletteForKey(majorId, minorId, null);
    }

    public boolean hasPaletteForKey(String customMajorId, String majorId, String minorId) {
        // Uses the same group and id lookup as getMakeupColorsForKey, but takes no lock.
        final PaletteKey key = resolveKey(customMajorId, minorId);
        final Map<String, Palette> itsPalettes = palettes.get(key);
        return itsPalettes != null && itsPalettes.containsKey(majorId);
    }

    public List<Palette> listPalettes(String majorId) {
        return listPalettes(majorId, null);
    }

    public List<Palette> listPalettes(String customMajorId, String majorId) {
        try {
            lock.lock();

            final PaletteKey key = resolveKey(customMajorId, majorId);
            // Checked first because a fresh key from resolveKey is never in the map.
            if (!palettes.containsKey(key)) {
                return Collections.emptyList();
            }

            final Map<String, Palette> itsPalettes = palettes.get(key);
            // ImmutableList.copyOf takes a snapshot, so later saves or removals do not change the
            // returned list.
            return itsPalettes != null ? ImmutableList.copyOf(itsPalettes.values()) : Collections.emptyList();
        } finally {
            lock.unlock();
        }
    }

    public void removeMajor(String majorId) {
        removeGroup(majorId, null);
    }

    /**
     * Drops the whole group with every palette in it, and with no matching group the fresh key
     * removes nothing.
     */
    public void removeGroup(String customMajorId, String majorId) {
        final PaletteKey key = resolveKey(customMajorId, majorId);
        palettes.remove(key);
    }

    public void removePalette(String majorId, String minorId) {
        removePaletteForKey(majorId, minorId, null);
    }

    public void removePaletteForKey(String customMajorId, String majorId, String minorId) {
        final PaletteKey key = resolveKey(customMajorId, minorId);
        final Map<String, Palette> itsPalettes = palettes.get(key);
        if (itsPalettes != null) {
            itsPalettes.remove(majorId);
        }
    }

    public void savePalette(Palette backup) {
        try {
            lock.lock();

            // The duplicate check uses group (majorId, empty) and id minorId, while the palette is
            // stored in group (majorId, name) under minorId. When name is empty, both refer to the
            // same group.
            if (hasPalette(backup.majorId, backup.minorId)) {
                Log.warn("ColorPickerPaletteHolder", "Palette already saved. backup.majorId=" + backup.majorId + ", backup.minorId=" + backup.minorId);
                return;
            }

            final PaletteKey key = resolveKey(backup.majorId, backup.name);
            Map<String, Palette> itsPalettes = palettes.get(key);
            // The inner map is created on the first save to a group, under the lock, so two
            // concurrent saves cannot each create one and lose the other's entry.
            if (itsPalettes == null) {
                itsPalettes = new ConcurrentHashMap<>();
                palettes.put(key, itsPalettes);
            }
            itsPalettes.put(backup.minorId, backup);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Passes "" as customMajorId, so the palette lands in group (majorId, empty).
     */
    public void savePalette(@NonNull String majorId, @NonNull String minorId, Palette backup) {
        savePaletteForKey(majorId, minorId, "", backup);
    }

    /**
     * The duplicate check looks in group (majorId, empty), while storage goes to group (majorId,
     * customMajorId). "" as customMajorId means the empty-minor group. New inner maps here are
     * concurrent.
     */
    public void savePaletteForKey(@NonNull String majorId, @NonNull String minorId, String customMajorId, Palette backup) {
        try {
            lock.lock();

            if (hasPalette(majorId, minorId)) {
                Log.warn("ColorPickerPaletteHolder", "Palette already saved. backup.majorId=" + majorId + ", backup.minorId=" + minorId);
                return;
            }

            final PaletteKey key = resolveKey(majorId, customMajorId);
            Map<String, Palette> itsPalettes = palettes.get(key);
            if (itsPalettes == null) {
                itsPalettes = new ConcurrentHashMap<>();
                palettes.put(key, itsPalettes);
            }
            itsPalettes.put(minorId, backup);
        } finally {
            lock.unlock();
        }
    }

    /**
     * INSTANCE is created when SingletonHolder is first loaded, which the JVM does once and
     * thread-safely.
     */
    public static final class SingletonHolder {

        public static final ColorPaletteHolder INSTANCE = new ColorPaletteHolder();

        public static ColorPaletteHolder getInstance() {
            return INSTANCE;
        }

    }

}
