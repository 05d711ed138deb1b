package com.torletro.youcammakeup.unit.sku;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pf.ymk.model.YMKPrimitiveData;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.kernelctrl.sku.SkuInfo;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * A makeup panel's SKU controller: the SKU (series) the panel shows and its current pattern and
 * palette, plus the holders the panels' adapters keep for the SKU's patterns and palettes. It does
 * the job {@link SkuItems} does for the other panels: the holders wrap {@link SkuItems.SkuItem}
 * (patterns) and {@link SkuItems.SkuColorItem} (palettes). The statics keep the SKUs the user has
 * picked (from a barcode, a deep link or a family) for the SKU queries' "selected" flag.
 */
public class SkuUnit {

    // ---- statics ------------------------------------------------------------------------------

    private static final Set<String> selectedSkus = Collections.synchronizedSet(new LinkedHashSet<String>());

    /** Kotlin-object form used by callers: {@code SkuUnit.INSTANCE.getDefaultSkuId()}. */
    public static final Defaults INSTANCE = new Defaults();

    public static final class Defaults {
        /** Id standing for "no particular SKU" (collage templates of the default SKU). */
        public static final long DEFAULT_SKU_ID = -1L;

        private Defaults() {
        }

        public long getDefaultSkuId() {
            return DEFAULT_SKU_ID;
        }
    }

    public static boolean isSelectedSku(@Nullable String skuGuid) {
        return skuGuid != null && selectedSkus.contains(skuGuid);
    }

    public static Collection<String> getSelectedSkus() {
        synchronized (selectedSkus) {
            return new ArrayList<>(selectedSkus);
        }
    }

    public static void addSelectedSku(@Nullable String skuGuid) {
        if (skuGuid != null && !skuGuid.isEmpty()) {
            selectedSkus.add(skuGuid);
        }
    }

    public static void addSelectedSku(@Nullable Collection<String> skuGuids) {
        if (skuGuids != null) {
            for (String guid : skuGuids) {
                addSelectedSku(guid);
            }
        }
    }

    public static String getSkuType(String skuGuid) {
        return SkuItems.getSkuType(skuGuid);
    }

    public static boolean isLuxuryCustomer(@Nullable SkuMetadata metadata) {
        return SkuItems.isLuxurySku(metadata);
    }

    /** Index of the holder whose id (or guid) is {@code id}, -1 when none. */
    public static int indexOfItemId(List<? extends ItemHolder<?>> holders, @Nullable String id) {
        for (int i = 0; i < holders.size(); ++i) {
            ItemHolder<?> holder = holders.get(i);
            if (holder.getId().equals(id) || holder.getGuid().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    public static int indexOfPalette(List<? extends PaletteHolder> holders, @Nullable PaletteHolder palette) {
        return palette == null ? -1 : indexOfItemId(holders, palette.getGuid());
    }

    // ---- the panel's state ----------------------------------------------------------------------

    private SkuInfo currentSku = SkuManager.noSkuInfo;
    private PatternHolder currentPattern = PatternHolder.EMPTY;
    private PaletteHolder currentPalette = PaletteHolder.EMPTY_PALETTE;

    private SkuUnit(Builder builder) {
    }

    public SkuInfo getCurrentSkuLocked() {
        return currentSku;
    }

    public SkuMetadata getCurrentMetadataLocked() {
        return currentSku.getMetadata();
    }

    public SkuMetadata getSkuMetadata() {
        return getCurrentMetadataLocked();
    }

    /** A new SKU clears the pattern and palette of the old one; the same SKU keeps them. */
    public void setSku(@NonNull SkuInfo sku) {
        if (!Objects.equals(currentSku.getMetadataId(), sku.getMetadataId())) {
            clearSelection();
        }
        currentSku = sku;
    }

    public boolean isPerfect() {
        return SkuManager.isPerfectSkuInfo(currentSku);
    }

    public PatternHolder getCurrentPattern() {
        return currentPattern;
    }

    public PatternHolder getSelectedPattern() {
        return currentPattern;
    }

    public PaletteHolder getCurrentPalette() {
        return currentPalette;
    }

    public PaletteHolder getSelectedPalette() {
        return currentPalette;
    }

    public void setCurrentPattern(@Nullable PatternHolder pattern) {
        currentPattern = pattern == null ? PatternHolder.EMPTY : pattern;
    }

    public void setPattern(@Nullable PatternHolder pattern) {
        setCurrentPattern(pattern);
    }

    public void selectPattern(@Nullable PatternHolder pattern) {
        setCurrentPattern(pattern);
    }

    public void setCurrentPalette(@Nullable PaletteHolder palette) {
        currentPalette = palette == null ? PaletteHolder.EMPTY_PALETTE : palette;
    }

    public void setPalette(@Nullable PaletteHolder palette) {
        setCurrentPalette(palette);
    }

    public void selectPalette(@Nullable PaletteHolder palette) {
        setCurrentPalette(palette);
    }

    public void clearSelection() {
        currentPattern = PatternHolder.EMPTY;
        currentPalette = PaletteHolder.EMPTY_PALETTE;
    }

    // The same state under the names the camera panels call.
    public boolean isPerfectMode() {
        return isPerfect();
    }

    public SkuInfo getCurrentSku() {
        return getCurrentSkuLocked();
    }

    public SkuInfo getSelectedSku() {
        return getCurrentSkuLocked();
    }

    public SkuInfo getSku() {
        return getCurrentSkuLocked();
    }

    public SkuInfo getSkuInfo() {
        return getCurrentSkuLocked();
    }

    public void setSkuInfo(@NonNull SkuInfo sku) {
        setSku(sku);
    }

    /** True when the selected SKU is the built-in one (no SKU). */
    public boolean isBuiltinSelected() {
        return currentSku == SkuManager.noSkuInfo || SkuManager.isNoSkuMetadata(getCurrentMetadataLocked());
    }

    public void clearSkuSelection() {
        clearSelection();
    }

    public void resetSelection() {
        clearSelection();
    }

    public static class Builder {
        private final Object host;

        public Builder(Object host) {
            this.host = host;
        }

        public Builder(Object host, Object extra) {
            this.host = host;
        }

        public SkuUnit build() {
            return new SkuUnit(this);
        }
    }

    // ---- holders --------------------------------------------------------------------------------

    /** Anything a panel adapter holds for a SKU: the SKU it belongs to and the item's guid. */
    public abstract static class SkuHolder {
        protected final SkuInfo sku;

        protected SkuHolder(@Nullable SkuInfo sku) {
            this.sku = sku == null ? SkuManager.noSkuInfo : sku;
        }

        public SkuInfo getInfo() {
            return sku;
        }

        public SkuInfo getSkuInfo() {
            return sku;
        }

        public SkuMetadata getMetadata() {
            return sku.getMetadata();
        }

        public String getSkuGuid() {
            return sku.getMetadataId();
        }

        public abstract String getGuid();
    }

    /** A SKU item with its primitive data. The id is the item's guid (callers read it as a String). */
    public abstract static class ItemHolder<T> extends SkuHolder {
        private static final URI EMPTY_URI = URI.create("");
        private int itemPosition = -1;

        protected ItemHolder(@Nullable SkuInfo sku) {
            super(sku);
        }

        public String getId() {
            return getGuid();
        }

        @Nullable
        public abstract T getItem();

        @Nullable
        public T getData() {
            return getItem();
        }

        public int getItemPosition() {
            return itemPosition;
        }

        public void setItemPosition(int position) {
            itemPosition = position;
        }

        /** The SKU's config entry for this item (its name is the item's name in the SKU). */
        public SkuInfo.SkuItemInfo getButtonHolder() {
            return sku.getItemInfo(getId());
        }

        public String getSkuName() {
            return sku.getMetadataName();
        }

        /** The item's title in the SKU's config. */
        public String getTitle() {
            return sku.getTitle(getId());
        }

        /** SKUs that ship with the app (no SKU, the perfect style, the default SKU). */
        public boolean isBuiltin() {
            SkuMetadata metadata = sku.getMetadata();
            return metadata == null || SkuManager.isNoSkuMetadata(metadata) || SkuManager.isPerfectSku(metadata)
                    || metadata.isDefault();
        }

        @Nullable
        private SkuMetadata.Item metadataItem() {
            return sku.getMetadata() == null ? null : sku.findItem(getGuid());
        }

        public URI getShoppingUri() {
            SkuMetadata.Item item = metadataItem();
            return item == null ? EMPTY_URI : item.getShoppingUri(getSkuGuid());
        }

        public URI getFreeSampleUri() {
            SkuMetadata.Item item = metadataItem();
            return item == null ? EMPTY_URI : item.getFreeSampleUri();
        }

        public URI getMoreInfoUri() {
            SkuMetadata.Item item = metadataItem();
            return item == null ? EMPTY_URI : item.getMoreInfoUri();
        }

        public boolean hasShopping() {
            return !getShoppingUri().toString().isEmpty();
        }

        public boolean hasFreeSample() {
            return !getFreeSampleUri().toString().isEmpty();
        }

        public boolean hasMoreInfo() {
            return !getMoreInfoUri().toString().isEmpty();
        }

        public boolean hasFreeSampleOrMore() {
            return hasFreeSample() || hasMoreInfo();
        }
    }

    public static class PatternHolder extends ItemHolder<YMKPrimitiveData.ItemInfo> {
        public static final PatternHolder EMPTY = new PatternHolder(SkuManager.noSkuInfo, "");
        public static final PatternHolder NONE = EMPTY;

        private final SkuItems.SkuItem item;

        public PatternHolder(@Nullable SkuInfo sku, @Nullable String patternGuid) {
            super(sku);
            this.item = new SkuItems.SkuItem(getSkuGuid(), patternGuid);
        }

        public PatternHolder(@Nullable SkuInfo sku, @NonNull YMKPrimitiveData.ItemInfo pattern) {
            super(sku);
            this.item = new SkuItems.SkuItem(getSkuGuid(), pattern);
        }

        @Override
        public String getGuid() {
            return item.getGuid();
        }

        @Nullable
        @Override
        public YMKPrimitiveData.ItemInfo getItem() {
            return item.getPrimitive();
        }

        @Nullable
        public YMKPrimitiveData.Pattern getPattern() {
            return item.getPattern();
        }
    }

    public static class PaletteHolder extends ItemHolder<YMKPrimitiveData.PaletteData> {
        public static final PaletteHolder EMPTY_PALETTE = new PaletteHolder(SkuManager.noSkuInfo, "");
        public static final PaletteHolder NONE = EMPTY_PALETTE;

        private final SkuItems.SkuColorItem item;

        public PaletteHolder(@Nullable SkuInfo sku, @Nullable String paletteGuid) {
            super(sku);
            this.item = new SkuItems.SkuColorItem(getSkuGuid(), paletteGuid);
        }

        public PaletteHolder(@Nullable SkuInfo sku, @NonNull YMKPrimitiveData.PaletteData palette) {
            super(sku);
            this.item = new SkuItems.SkuColorItem(getSkuGuid(), palette);
        }

        @Override
        public String getGuid() {
            return item.getGuid();
        }

        public String getPaletteGuid() {
            return item.getPaletteGuid();
        }

        public String getPaletteId() {
            return item.getPaletteId();
        }

        @Nullable
        @Override
        public YMKPrimitiveData.PaletteData getItem() {
            return item.getPrimitive();
        }

        @Nullable
        public YMKPrimitiveData.PaletteData getPaletteData() {
            return getItem();
        }

        public List<Integer> getColorIds() {
            return getColorIndices();
        }

        public List<Integer> getColorIndices() {
            return item.getColorIndices();
        }

        public boolean isCustom() {
            return item.isCustom();
        }
    }

    /** The perfect-style (built-in) forms of the holders. */
    public static class PfPatternHolder extends PatternHolder {
        public PfPatternHolder(@Nullable SkuInfo sku, @Nullable String patternGuid) {
            super(sku, patternGuid);
        }
    }

    public static class PfPaletteHolder extends PaletteHolder {
        public PfPaletteHolder(@Nullable SkuInfo sku, @Nullable String paletteGuid) {
            super(sku, paletteGuid);
        }
    }

    // ---- callbacks and values -----------------------------------------------------------------

    /**
     * What a panel hears about applying a selection. Callers override different steps (applied,
     * done, finish, cancel, error), so each step is a no-op unless overridden.
     */
    public interface Callback {
        Callback EMPTY_CALLBACK = new Callback() {
        };

        default void onApplied() {
        }

        default void onDone() {
        }

        default void onFinish() {
        }

        default void onComplete() {
        }

        default void onCancel() {
        }

        default void onError(Throwable t) {
        }
    }

    /** The intensities a panel applies: colour intensity and shape intensity (one value sets both). */
    public static final class MakeupParams {
        private final int colorIntensity;
        private final int shapeIntensity;

        private MakeupParams(Builder builder) {
            this.colorIntensity = builder.colorIntensity;
            this.shapeIntensity = builder.shapeIntensity;
        }

        public int getColorIntensity() {
            return colorIntensity;
        }

        public int getShapeIntensity() {
            return shapeIntensity;
        }

        public int getIntensity() {
            return colorIntensity;
        }

        public static final class Builder {
            private int colorIntensity;
            private int shapeIntensity;

            public Builder setIntensity(int value) {
                colorIntensity = value;
                shapeIntensity = value;
                return this;
            }

            public Builder setColorIntensity(int value) {
                colorIntensity = value;
                return this;
            }

            public Builder setShapeIntensity(int value) {
                shapeIntensity = value;
                return this;
            }

            public MakeupParams build() {
                return new MakeupParams(this);
            }
        }
    }

    public interface SkuSelectedListener {
        void onSkuSelected(SkuUnit skuUnit, SkuInfo skuInfo, boolean isNextPatternApplied);
    }

    /** Seek bar positions for a hair colour; callers use 50 for a value the payload doesn't give. */
    public static final class SeekBarValues {
        private static final int UNSET = 50;
        private final int color;
        private final int shine;
        private final int coverage;
        private final int blend;

        private SeekBarValues(Builder builder) {
            this.color = builder.color;
            this.shine = builder.shine;
            this.coverage = builder.coverage;
            this.blend = builder.blend;
        }

        public int getColor() {
            return color;
        }

        public int getShine() {
            return shine;
        }

        public int getCoverage() {
            return coverage;
        }

        public int getBlend() {
            return blend;
        }

        public static final class Builder {
            private int color = UNSET;
            private int shine = UNSET;
            private int coverage = UNSET;
            private int blend = UNSET;

            public Builder setColor(int value) {
                color = value;
                return this;
            }

            public Builder setShine(int value) {
                shine = value;
                return this;
            }

            public Builder setCoverage(int value) {
                coverage = value;
                return this;
            }

            public Builder setBlend(int value) {
                blend = value;
                return this;
            }

            public SeekBarValues build() {
                return new SeekBarValues(this);
            }
        }
    }

    /** Intensity and shape values handed to a panel's apply step. */
    public static final class ParamsHolder {
        private final int intensity;
        private final int shape;

        private ParamsHolder(Builder builder) {
            this.intensity = builder.intensity;
            this.shape = builder.shape;
        }

        public int getIntensity() {
            return intensity;
        }

        public int getShape() {
            return shape;
        }

        public static final class Builder {
            private int intensity;
            private int shape;

            public Builder setIntensity(int value) {
                intensity = value;
                return this;
            }

            public Builder setShape(int value) {
                shape = value;
                return this;
            }

            public ParamsHolder build() {
                return new ParamsHolder(this);
            }
        }
    }
}
