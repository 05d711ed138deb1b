/*
 * Holds the built-in catalogue of hat, wig and hair-dye SKUs and turns it into holder lists for
 * the SKU panels. The catalogue is three insertion-ordered static maps, filled once when SkuItem
 * is first loaded. createHatWigSkus wraps each hat or wig entry in a PfPatternHolder. The two
 * merge methods drop caller entries whose guid matches a built-in id, then append the built-ins at
 * the end, so the built-ins win and keep catalogue order. findSkuItem matches on ids for all three
 * kinds, while isKnownSku and findPeltaRelPattern match hair dyes on palette name instead.
 */
package com.torletro.youcammakeup.unit;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.CollectionUtils;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import app.context.PfCommon;

public class BeautyModeSkus {

    /**
     * One built-in SKU, with every field final and set once by the constructor, normally through
     * SkuItemBuilder. The static initializer below needs PfCommon.getContext() to give a usable
     * context, because localizedTitle resolves the wig titles while the class loads. The titles
     * are therefore fixed in whatever language is active at that moment.
     */
    public static class SkuItem {
        /**
         * Keyed by SKU id. LinkedHashMap keeps insertion order, so values() and every holder list
         * built from it follow the declaration order below.
         */
        public static final Map<String, SkuItem> hats;
        /**
         * Holds 27 entries: the first 15 are marked new and the other 12 are not.
         */
        public static final Map<String, SkuItem> wigs;
        /**
         * Keyed by SKU id, although each entry also carries a distinct palette name that
         * isKnownSku and findPeltaRelPattern use as their key.
         */
        public static final Map<String, SkuItem> hairDyes;

        static {
            // Hats get only an id and a thumbnail. Their title and palette name stay null, and
            // their pattern type keeps the builder default NONE.
            hats = new LinkedHashMap<>();
            hats.put("161019_hats_04",
                    new SkuItemBuilder()
                            .setId("161019_hats_04")
                            .setThumbPath("hat/thumb/thumb_161019_hats_04.jpg")
                            .build()
            );
            hats.put("161019_hats_05",
                    new SkuItemBuilder()
                            .setId("161019_hats_05")
                            .setThumbPath("hat/thumb/thumb_161019_hats_05.jpg")
                            .build()
            );
            hats.put("161019_hats_06",
                    new SkuItemBuilder()
                            .setId("161019_hats_06")
                            .setThumbPath("hat/thumb/thumb_161019_hats_06.jpg")
                            .build()
            );
            hats.put("161019_hats_07",
                    new SkuItemBuilder()
                            .setId("161019_hats_07")
                            .setThumbPath("hat/thumb/thumb_161019_hats_07.jpg")
                            .build()
            );
            hats.put("161019_hats_08",
                    new SkuItemBuilder()
                            .setId("161019_hats_08")
                            .setThumbPath("hat/thumb/thumb_161019_hats_08.jpg")
                            .build()
            );
            hats.put("161019_hats_09",
                    new SkuItemBuilder()
                            .setId("161019_hats_09")
                            .setThumbPath("hat/thumb/thumb_161019_hats_09.jpg")
                            .build()
            );
            hats.put("161019_hats_10",
                    new SkuItemBuilder()
                            .setId("161019_hats_10")
                            .setThumbPath("hat/thumb/thumb_161019_hats_10.jpg")
                            .build()
            );
            hats.put("161019_hats_11",
                    new SkuItemBuilder()
                            .setId("161019_hats_11")
                            .setThumbPath("hat/thumb/thumb_161019_hats_11.jpg")
                            .build()
            );

            // Wigs also carry a title, and each localizedTitle call below runs getString during
            // class loading.
            wigs = new LinkedHashMap<>();
            wigs.put("180619_color_wig_01",
                    new SkuItemBuilder()
                            .setId("180619_color_wig_01")
                            .setThumbPath("wig/thumb/180619_color_wig_01_thumb.jpg")
                            .setTitle(localizedTitle(R.string.wig_beach_wave))
                            .markNew()
                            .build()
            );
            wigs.put("180619_color_wig_02",
                    new SkuItemBuilder()
                            .setId("180619_color_wig_02")
                            .setThumbPath("wig/thumb/180619_color_wig_02_thumb.jpg")
                            .setTitle(localizedTitle(R.string.wig_baby_blonde))
                            .markNew()
                            .build()
            );
            wigs.put("180619_color_wig_03",
                    new SkuItemBuilder()
                            .setId("180619_color_wig_03")
                            .setThumbPath("wig/thumb/180619_color_wig_03_thumb.jpg")
                            .setTitle(localizedTitle(R.string.wig_chill_brown))
                            .markNew()
                            .build()
            );
            wigs.put("180619_color_wig_04",
                    new SkuItemBuilder()
                            .setId("180619_color_wig_04")
                            .setThumbPath("wig/thumb/180619_color_wig_04_thumb.jpg")
                            .setTitle(localizedTitle(R.string.wig_pixie_cute))
                            .markNew()
                            .build()
            );
            wigs.put("180619_color_wig_05",
                    new SkuItemBuilder()
                            .setId("180619_color_wig_05")
                            .setThumbPath("wig/thumb/180619_color_wig_05_thumb.jpg")
                            .setTitle(localizedTitle(R.string.wig_rockstar))
                            .markNew()
                            .build()
            );
            wigs.put("180619_color_wig_06",
                    new SkuItemBuilder()
                            .setId("180619_color_wig_06")
                            .setThumbPath("wig/thumb/180619_color_wig_06_thumb.jpg")
                            .setTitle(localizedTitle(R.string.wig_hot_bob))
                            .markNew()
                            .build()
            );
            wigs.put("180619_color_wig_07",
                    new SkuItemBuilder()
                            .setId("180619_color_wig_07")
                            .setThumbPath("wig/thumb/180619_color_wig_07_thumb.jpg")
                            .setTitle(localizedTitle(R.string.wig_ombre_blue))
                            .markNew()
                            .build()
            );
            wigs.put("180619_color_wig_08",
                    new SkuItemBuilder()
                            .setId("180619_color_wig_08")
                            .setThumbPath("wig/thumb/180619_color_wig_08_thumb.jpg")
                            .setTitle(localizedTitle(R.string.wig_pink_doll))
                            .markNew()
                            .build()
            );
            wigs.put("180619_color_wig_09",
                    new SkuItemBuilder()
                            .setId("180619_color_wig_09")
                            .setThumbPath("wig/thumb/180619_color_wig_09_thumb.jpg")
                            .setTitle(localizedTitle(R.string.wig_edgy_blonde))
                            .markNew()
                            .build()
            );
            wigs.put("180619_color_wig_10",
                    new SkuItemBuilder()
                            .setId("180619_color_wig_10")
                            .setThumbPath("wig/thumb/180619_color_wig_10_thumb.jpg")
                            .setTitle(localizedTitle(R.string.wig_aqua_glam))
                            .markNew()
                            .build()
            );
            wigs.put("180619_color_wig_11",
                    new SkuItemBuilder()
                            .setId("180619_color_wig_11")
                            .setThumbPath("wig/thumb/180619_color_wig_11_thumb.jpg")
                            .setTitle(localizedTitle(R.string.wig_buck_wild))
                            .markNew()
                            .build()
            );
            wigs.put("180619_color_wig_12",
                    new SkuItemBuilder()
                            .setId("180619_color_wig_12")
                            .setThumbPath("wig/thumb/180619_color_wig_12_thumb.jpg")
                            .setTitle(localizedTitle(R.string.wig_guys_night))
                            .markNew()
                            .build()
            );
            wigs.put("180619_color_wig_13",
                    new SkuItemBuilder()
                            .setId("180619_color_wig_13")
                            .setThumbPath("wig/thumb/180619_color_wig_13_thumb.jpg")
                            .setTitle(localizedTitle(R.string.wig_clean_cut))
                            .markNew()
                            .build()
            );
            wigs.put("180619_color_wig_14",
                    new SkuItemBuilder()
                            .setId("180619_color_wig_14")
                            .setThumbPath("wig/thumb/180619_color_wig_14_thumb.jpg")
                            .setTitle(localizedTitle(R.string.wig_spiked_up))
                            .markNew()
                            .build()
            );
            wigs.put("180619_color_wig_15",
                    new SkuItemBuilder()
                            .setId("180619_color_wig_15")
                            .setThumbPath("wig/thumb/180619_color_wig_15_thumb.jpg")
                            .setTitle(localizedTitle(R.string.wig_dark_glaze))
                            .markNew()
                            .build()
            );
            // From here on the wigs omit markNew, so isNew stays false for these twelve entries.
            wigs.put("Bouncy_Bob_wig_160225",
                    new SkuItemBuilder()
                            .setId("Bouncy_Bob_wig_160225")
                            .setThumbPath("wig/thumb/Bouncy_Bob_wig_160225.jpg")
                            .setTitle(localizedTitle(R.string.wig_monroe))
                            .build()
            );
            wigs.put("patten_wig_05",
                    new SkuItemBuilder()
                            .setId("patten_wig_05")
                            .setThumbPath("wig/thumb/patten_wig_05.jpg")
                            .setTitle(localizedTitle(R.string.wig_pixie))
                            .build()
            );
            wigs.put("patten_wig_a01",
                    new SkuItemBuilder()
                            .setId("patten_wig_a01")
                            .setThumbPath("wig/thumb/patten_wig_a01.jpg")
                            .setTitle(localizedTitle(R.string.wig_envy))
                            .build()
            );
            wigs.put("wig_20151119_01",
                    new SkuItemBuilder()
                            .setId("wig_20151119_01")
                            .setThumbPath("wig/thumb/patten_wig_20151119_01.jpg")
                            .setTitle(localizedTitle(R.string.wig_wavy_braids))
                            .build()
            );
            wigs.put("Mermaid_wig_160224",
                    new SkuItemBuilder()
                            .setId("Mermaid_wig_160224")
                            .setThumbPath("wig/thumb/Mermaid_wig_160224.jpg")
                            .setTitle(localizedTitle(R.string.wig_angela))
                            .build()
            );
            wigs.put("Victoria_wig_160225",
                    new SkuItemBuilder()
                            .setId("Victoria_wig_160225")
                            .setThumbPath("wig/thumb/Victoria_wig_160225.jpg")
                            .setTitle(localizedTitle(R.string.wig_princess))
                            .build()
            );
            wigs.put("patten_wig_07",
                    new SkuItemBuilder()
                            .setId("patten_wig_07")
                            .setThumbPath("wig/thumb/patten_wig_07.jpg")
                            .setTitle(localizedTitle(R.string.wig_echo))
                            .build()
            );
            wigs.put("Harmony_wig_160224",
                    new SkuItemBuilder()
                            .setId("Harmony_wig_160224")
                            .setThumbPath("wig/thumb/Harmony_wig_160224.jpg")
                            .setTitle(localizedTitle(R.string.wig_wavy))
                            .build()
            );
            wigs.put("Grace_wig_160226",
                    new SkuItemBuilder()
                            .setId("Grace_wig_160226")
                            .setThumbPath("wig/thumb/Grace_wig_160226.jpg")
                            .setTitle(localizedTitle(R.string.wig_lob))
                            .build()
            );
            wigs.put("Dashing_wig_160226",
                    new SkuItemBuilder()
                            .setId("Dashing_wig_160226")
                            .setThumbPath("wig/thumb/Dashing_wig_160226.jpg")
                            .setTitle(localizedTitle(R.string.wig_lopez))
                            .build()
            );
            wigs.put("patten_wig_20150313_01",
                    new SkuItemBuilder()
                            .setId("patten_wig_20150313_01")
                            .setThumbPath("wig/thumb/patten_wig_20150313_01.jpg")
                            .setTitle(localizedTitle(R.string.wig_cinderella))
                            .build()
            );
            wigs.put("patten_wig_20150313_02",
                    new SkuItemBuilder()
                            .setId("patten_wig_20150313_02")
                            .setThumbPath("wig/thumb/patten_wig_20150313_02.jpg")
                            .setTitle(localizedTitle(R.string.wig_stepmother))
                            .build()
            );

            // Hair dye entries also carry a palette name. isKnownSku and findPeltaRelPattern match
            // on the palette name, but findSkuItem matches on the id.
            hairDyes = new LinkedHashMap<>();
            // Only hair dyes set a pattern type other than NONE, and all six use FULL_COLORS.
            // Their thumbnails are PNG files under hair_dye/thumb.
            hairDyes.put("peltarel_pattern_full_color_03",
                    new SkuItemBuilder()
                            .setId("peltarel_pattern_full_color_03")
                            .setPaletteName("peltaRel_palette_full_color_03")
                            .setThumbPath("hair_dye/thumb/peltarel_pattern_full_color_03.png")
                            .setPatternType(YMKPrimitiveData.PeltaRelPatternType.FULL_COLORS).build()
            );
            hairDyes.put("peltarel_pattern_full_color_04",
                    new SkuItemBuilder()
                            .setId("peltarel_pattern_full_color_04")
                            .setPaletteName("peltaRel_palette_full_color_04")
                            .setThumbPath("hair_dye/thumb/peltarel_pattern_full_color_04.png")
                            .setPatternType(YMKPrimitiveData.PeltaRelPatternType.FULL_COLORS).build()
            );
            hairDyes.put("peltarel_pattern_full_color_05",
                    new SkuItemBuilder()
                            .setId("peltarel_pattern_full_color_05")
                            .setPaletteName("peltaRel_palette_full_color_05")
                            .setThumbPath("hair_dye/thumb/peltarel_pattern_full_color_05.png")
                            .setPatternType(YMKPrimitiveData.PeltaRelPatternType.FULL_COLORS).build()
            );
            hairDyes.put("peltarel_pattern_full_color_06",
                    new SkuItemBuilder()
                            .setId("peltarel_pattern_full_color_06")
                            .setPaletteName("peltaRel_palette_full_color_06")
                            .setThumbPath("hair_dye/thumb/peltarel_pattern_full_color_06.png")
                            .setPatternType(YMKPrimitiveData.PeltaRelPatternType.FULL_COLORS).build()
            );
            hairDyes.put("peltarel_pattern_full_color_07",
                    new SkuItemBuilder()
                            .setId("peltarel_pattern_full_color_07")
                            .setPaletteName("peltaRel_palette_full_color_07")
                            .setThumbPath("hair_dye/thumb/peltarel_pattern_full_color_07.png")
                            .setPatternType(YMKPrimitiveData.PeltaRelPatternType.FULL_COLORS).build()
            );
            hairDyes.put("peltarel_pattern_full_color_08",
                    new SkuItemBuilder()
                            .setId("peltarel_pattern_full_color_08")
                            .setPaletteName("peltaRel_palette_full_color_08")
                            .setThumbPath("hair_dye/thumb/peltarel_pattern_full_color_08.png")
                            .setPatternType(YMKPrimitiveData.PeltaRelPatternType.FULL_COLORS).build()
            );
        }

        /**
         * Static accessor that returns the id field; it throws NullPointerException on a null
         * item.
         */
        public static String idOf(SkuItem skuItem) {
            return skuItem.id;
        }

        /**
         * Returns null for hats and wigs, which never set a palette name.
         */
        public static String paletteNameOf(SkuItem skuItem) {
            return skuItem.paletteName;
        }

        /**
         * Resolves the string resource through the context from PfCommon. The static initializer
         * calls it once per wig, at class load.
         */
        public static String localizedTitle(@StringRes int resId) {
            return PfCommon.getContext().getString(resId);
        }

        /**
         * The map key, and the guid put into the holders built by createHatWigSkus and
         * mergePeltaRelSkus.
         */
        public final String id;
        public final YMKPrimitiveData.PeltaRelPatternType patternType;
        /**
         * Null for hats and hair dyes, which never call setTitle.
         */
        public final String title;
        /**
         * Set only for hair dyes; isKnownSku and findPeltaRelPattern compare their argument
         * against this value, not against id.
         */
        public final String paletteName;
        /**
         * Relative asset path, for example wig/thumb/Grace_wig_160226.jpg.
         */
        public final String thumbPath;
        /**
         * True only for the fifteen entries built with markNew.
         */
        public final boolean isNew;

        /**
         * Stores the arguments as given, without checks. The NonNull on patternType is only an
         * annotation; SkuItemBuilder starts the type at NONE, so built items have one unless null
         * is set explicitly.
         */
        public SkuItem(String id, String thumbPath, String title, boolean isNew, String paletteName, @NonNull YMKPrimitiveData.PeltaRelPatternType patternType) {
            this.id = id;
            this.thumbPath = thumbPath;
            this.title = title;
            this.isNew = isNew;
            this.paletteName = paletteName;
            this.patternType = patternType;
        }

        public String getId() {
            return this.id;
        }

        public YMKPrimitiveData.PeltaRelPatternType getPatternType() {
            return this.patternType;
        }

        public String getThumbPath() {
            return thumbPath;
        }

        public String getTitle() {
            return title;
        }

        public String getPaletteName() {
            return paletteName;
        }

        public boolean isNew() {
            return isNew;
        }
    }

    /**
     * Fluent builder: each setter returns this, so calls chain. build() can run more than once,
     * each time making a new SkuItem from the current field values.
     */
    public static class SkuItemBuilder {
        public boolean isNew;
        public String id;
        public String thumbPath;
        public String title;
        public String paletteName;
        /**
         * Default that keeps the type non-null for hats and wigs, which never call setPatternType.
         */
        public YMKPrimitiveData.PeltaRelPatternType patternType = YMKPrimitiveData.PeltaRelPatternType.NONE;

        public SkuItemBuilder setId(String id) {
            this.id = id;
            return this;
        }

        public SkuItemBuilder setThumbPath(String thumbPath) {
            this.thumbPath = thumbPath;
            return this;
        }

        public SkuItemBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public SkuItemBuilder setPaletteName (String paletteName) {
            this.paletteName = paletteName;
            return this;
        }

        public SkuItemBuilder setPatternType(YMKPrimitiveData.PeltaRelPatternType patternType) {
            this.patternType = patternType;
            return this;
        }

        /**
         * Sets the flag for good; the builder has no call that clears it again.
         */
        public SkuItemBuilder markNew() {
            this.isNew = true;
            return this;
        }

        /**
         * Argument order follows the SkuItem constructor: id, thumbPath, title, isNew,
         * paletteName, patternType.
         */
        public SkuItem build() {
            return new SkuItem(id, thumbPath, title, isNew, paletteName, patternType);
        }
    }

    /**
     * Merge builtin skus into the given sku list. Entries of the given list that match a builtin sku are replaced
     * by the builtin one.
     */
    public static List<SkuUnit.PfPatternHolder> mergeHatWigSkus(BeautyMode beautyMode, List<SkuUnit.PfPatternHolder> input) {
        // Works on a copy, so the removals below never change the caller's list while the loop
        // walks over it.
        List<SkuUnit.PfPatternHolder> output = new ArrayList<>(input);
        // For HAT or WIG this holds every built-in entry of that kind in catalogue order; for any
        // other mode it is empty.
        List<SkuUnit.PfPatternHolder> builtinSkus = createHatWigSkus(beautyMode);

        if (builtinSkus != null) {
            // Walks the original input and removes from the copy. Because every element is
            // visited, duplicates included, each matching copy is removed once; remove(Object)
            // drops the first element equal to holder.
            for (SkuUnit.PfPatternHolder holder : input) {
                // Looks up the holder's guid in the map chosen by beautyMode.
                SkuItem skuItem = findSkuItem(holder.getGuid(), beautyMode);
                if (skuItem != null) {
                    output.remove(holder);  // Replaced by the builtin entry.
                }
            }

            // Example in HAT mode: the input [custom X, holder with guid 161019_hats_04] becomes
            // [X] after the loop. Appending the eight built-in hats then gives 9 entries, with
            // that hat back in its catalogue slot among them.
            output.addAll(builtinSkus);
        }

        return output;
    }

    /**
     * Each holder pairs the shared SkuManager.perfectSkuInfo with the item's id and the given
     * mode. A null beautyMode throws NullPointerException at the switch.
     */
    public static List<SkuUnit.PfPatternHolder> createHatWigSkus(BeautyMode beautyMode) {
        List<SkuUnit.PfPatternHolder> list = new ArrayList<>();

        Iterable<SkuItem> all;
        switch (beautyMode) {
            case HAT:
                all = SkuItem.hats.values();
                break;
            case WIG:
                all = SkuItem.wigs.values();
                break;
            // Hair dye and every other mode get an empty list here; hair-dye holders are built in
            // mergePeltaRelSkus.
            default:
                all = Collections.emptyList();
        }

        for (SkuItem skuItem : all) {
            list.add(new SkuUnit.PfPatternHolder(
                    SkuManager.perfectSkuInfo,
                    skuItem.getId(),
                    beautyMode));
        }

        return list;
    }

    /**
     * Needed for returning input, whose element type is some subtype, as
     * List<SkuUnit.PaletteHolder> when there are no built-ins.
     */
    @SuppressWarnings("unchecked")
    public static List<SkuUnit.PaletteHolder> mergePeltaRelSkus(BeautyMode beautyMode, List<? extends SkuUnit.PaletteHolder> input) {
        // Collects the built-in palette holders first; for HAIR_DYE this list ends up with six
        // entries.
        List<SkuUnit.PaletteHolder> output = new ArrayList<>();
        Collection<SkuItem> skuItems;
        switch (beautyMode) {
            case HAIR_DYE:
                skuItems = SkuItem.hairDyes.values();
                break;
            default:
                skuItems = Collections.emptyList();
        }

        for(SkuItem skuItem : skuItems) {
            // Each built-in wraps a pattern holder keyed by the item id, and also gets the item's
            // palette name and the fixed string "0" as its last argument.
            SkuUnit.PfPaletteHolder holder = new SkuUnit.PfPaletteHolder(
                    new SkuUnit.PfPatternHolder(SkuManager.perfectSkuInfo, SkuItem.idOf(skuItem), beautyMode),
                    SkuManager.perfectSkuInfo,
                    skuItem.getPaletteName(),
                    "0");
            output.add(holder);
        }

        // Any mode other than HAIR_DYE ends here and returns the input list object itself, not a
        // copy.
        if (CollectionUtils.isCollectionEmpty(output)) {
            return (List<SkuUnit.PaletteHolder>) input;
        }

        // Uses the same replace-then-append scheme as mergeHatWigSkus. The key is each palette
        // holder's pattern guid, which is compared against the hair-dye ids, not the palette
        // names.
        List<SkuUnit.PaletteHolder> merged = new ArrayList<>(input);
        for (SkuUnit.PaletteHolder paletteHolder : input) {
            SkuItem skuItem = findSkuItem(paletteHolder.getPatternHolder().getGuid(), beautyMode);
            if (skuItem != null) {
                // Replaced by the builtin entry.
                merged.remove(paletteHolder);
            }
        }
        // Example: the input [P1 with guid peltarel_pattern_full_color_03, custom P2] becomes
        // [P2], and appending the six built-ins gives seven entries in all.
        merged.addAll(output);
        return merged;
    }

    /**
     * Hats and wigs match by id, but hair dyes match by palette name. A hair dye SKU id such as
     * "peltarel_pattern_full_color_03" returns false, while "peltaRel_palette_full_color_03" returns
     * true.
     */
    public static boolean isKnownSku(String id) {
        if (SkuItem.hats.containsKey(id)) {
            return true;
        }
        if (SkuItem.wigs.containsKey(id)) {
            return true;
        }
        // Linear scan over the six hair dyes. A null id matches nothing here or above, because no
        // map has a null key and every hair dye has a palette name.
        for (SkuItem item : SkuItem.hairDyes.values()) {
            if (TextUtils.equals(SkuItem.paletteNameOf(item), id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null for an unknown id, or for any mode other than HAT, WIG and HAIR_DYE. beautyMode
     * must not be null, since a switch on a null enum throws NullPointerException.
     */
    public static SkuItem findSkuItem(String id, @Nonnull BeautyMode beautyMode) {
        switch (beautyMode) {
            case HAT:
                return SkuItem.hats.get(id);
            case WIG:
                return SkuItem.wigs.get(id);
            case HAIR_DYE:
                return SkuItem.hairDyes.get(id);
            default:
                return null;
        }
    }

    /**
     * Hair dyes only, matched on palette name. For example, peltaRel_palette_full_color_05 gives
     * FULL_COLORS, while the id peltarel_pattern_full_color_05, or any hat or wig id, gives NONE.
     */
    public static YMKPrimitiveData.PeltaRelPatternType findPeltaRelPattern(String skuGuid) {
        YMKPrimitiveData.PeltaRelPatternType patternType = YMKPrimitiveData.PeltaRelPatternType.NONE;
        // A null or empty guid returns NONE at once, without scanning.
        if (TextUtils.isEmpty(skuGuid)) {
            return patternType;
        }

        for (SkuItem skuItem : SkuItem.hairDyes.values()) {
            // The first match wins; the six palette names are distinct, so at most one entry can
            // match.
            if (TextUtils.equals(SkuItem.paletteNameOf(skuItem), skuGuid)) {
                return skuItem.getPatternType();
            }
        }

        return patternType;
    }
}
