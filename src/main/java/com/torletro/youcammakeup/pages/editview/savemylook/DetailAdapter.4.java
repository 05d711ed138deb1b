package com.torletro.youcammakeup.pages.editview.savemylook;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Pair;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.pattern.ItemAdapter;
import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.sku.SkuInfo;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.sku.SkuSetUnit;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.torletro.youcammakeup.utility.BitmapUtilsWrapper;
import com.pf.common.utility.AssetUtils;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.StringUtils;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;
import threading.ThreadChecks;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DetailAdapter extends ItemAdapter<DetailAdapter.DetailItem, DetailAdapter.ViewHolder> {
    public final List<DetailItem> detailItems = new ArrayList<>();

    /**
     * Holds a back-reference to the adapter that owns it. The static getters read name and adapter
     * from a given item.
     */
    public static class DetailItem implements ItemAdapter.Item {
        public final DetailData data;
        public final ViewType viewType;
        public final String name;
        public final DetailAdapter adapter;

        public DetailItem(final String name, final DetailData data, final ViewType viewType, DetailAdapter adapter) {
            this.name = name;
            this.data = data;
            this.viewType = viewType;
            this.adapter = adapter;
        }

        public static String getName4(final DetailItem item) {
            return item.name;
        }

        public static DetailAdapter getAdapter(final DetailItem item) {
            return item.adapter;
        }
    }

    public static final class PeltaRelDetail extends BaseDetailItem {
        public final Map<String, SkuInfo> skuInfoMap;

        public PeltaRelDetail(MakeupState makeupState, SkuInfo skuInfo, Map<String, SkuInfo> skuInfoMap) {
            super(makeupState, skuInfo);
            this.skuInfoMap = skuInfoMap;
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.HAIR_DYE;
        }

        @Override
        public String getName() {
            return getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.beautifier_hair_color)
                    .toUpperCase(Locale.US);
        }

        /**
         * TextUtils.isEmpty treats null and "" alike. Either falls back to the fixed hair menu
         * asset path, so this never returns an empty id from the base.
         */
        @Override
        public String getSkuId() {
            if (!TextUtils.isEmpty(super.getSkuId())) {
                return super.getSkuId();
            }
            return SkuSetUnit.menuHairPfJpgPath;
        }

        @Override
        public boolean shouldCropImage() {
            return true;
        }

        @Override
        public SkuUnit.ItemHolder<?> getPanelItem() {
            return new SkuUnit.PaletteHolder(getSkuInfo(), getMakeupState().getPaletteGuid());
        }

        @Override
        public Bitmap getIcon() {
            return AssetUtils.loadBitmapFromAssets(SkuSetUnit.haircolorPattenPath);
        }

        /**
         * Plain map lookup: an id not in skuInfoMap yields null.
         */
        @Override
        public SkuInfo findSkuInfo(String id) {
            return skuInfoMap.get(id);
        }
    }

    public static final class FaceContourDetail extends BaseDetailItem {
        public FaceContourDetail(MakeupState makeupState, SkuInfo skuInfo) {
            super(makeupState, skuInfo);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.FACE_CONTOUR;
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.CONTOUR;
        }

        @Override
        public String getName() {
            return getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.beautifier_contour_face)
                    .toUpperCase(Locale.US);
        }

        /**
         * Reads the overlay layer from editCenter rather than the state passed to the constructor.
         * Palette, panel item, description and sku id all follow this layer.
         */
        @Override
        public AbstractMakeupState.LayerState getMakeupState() {
            return editCenter.getOverlayLayer();
        }

        /**
         * Empty string when the palette's look data cannot be loaded. Otherwise the template id is
         * shown, or the sku thumbnail for the panel item id when the template id is null or empty.
         */
        @Override
        public String getDescription() {
            final YMKPrimitiveData.PaletteData paletteData = PanelDataCenter.loadLookData(getMakeupState().getPaletteGuid());
            if (paletteData == null) {
                return "";
            }
            final SkuInfo skuInfo = getSkuInfo();
            final String templateName = skuInfo.getTemplateId(paletteData.getGuid());
            if (TextUtils.isEmpty(templateName)) {
                return skuInfo.getThumbnail(getPanelItem().getId());
            }
            return templateName;
        }

        /**
         * Derived from the panel item id, so it changes with the layer's palette guid.
         */
        @Override
        public String getSkuId() {
            return getSkuInfo().getName(getPanelItem().getId());
        }

        @Override
        public SkuUnit.ItemHolder<?> getPanelItem() {
            return new SkuUnit.PaletteHolder(getSkuInfo(), getMakeupState().getPaletteGuid());
        }

        /**
         * Returns at most one colour, the selected one. The list is empty when there are no
         * colours, the index is -1 (nothing selected) or the index is past the end. With 3
         * colours, only indices 0 to 2 add an entry.
         */
        @Override
        public List<YMKPrimitiveData.MakeupColor> getSelectedColors() {
            final AbstractMakeupState.OverlayLayer overlayLayer = editCenter.getOverlayLayer();
            List<YMKPrimitiveData.MakeupColor> list = new ArrayList<>();
            if (!CollectionUtils.isCollectionEmpty(overlayLayer.getColors()) && overlayLayer.getSelectedColorIndex() > -1
                    && overlayLayer.getColors().size() > overlayLayer.getSelectedColorIndex()) {
                list.add(overlayLayer.getColors().get(overlayLayer.getSelectedColorIndex()));
            }
            return list;
        }

        /**
         * Normalised bounds from top-left (0,0) to (1,0.7): full width, top 70% of height. This
         * matches the slice getCroppedBitmap cuts.
         */
        @Override
        public Pair<PointF, PointF> getCropBounds() {
            return new Pair<>(new PointF(0.0f, 0.0f), new PointF(1.0f, 0.7f));
        }

        /**
         * getSkuId doubles as the asset path here. Returns null when that asset does not load. For
         * a 500-pixel-high image the result keeps 350 rows, and the cast truncates fractional
         * rows.
         */
        @Override
        public Bitmap getCroppedBitmap() {
            final Bitmap bitmap = AssetUtils.loadBitmapFromAssets(getSkuId());
            if (bitmap == null) {
                return null;
            }
            // Keep only the top 70% of the pattern image.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), (int) (bitmap.getHeight() * 0.7));
        }
    }

    public static final class FaceHighlightDetail extends BaseDetailItem {
        public FaceHighlightDetail(MakeupState makeupState, SkuInfo skuInfo) {
            super(makeupState, skuInfo);
        }

        /**
         * Highlight shares FACE_CONTOUR with FaceContourDetail. The two are told apart only by
         * getItemSubType, HIGHLIGHT here and CONTOUR there.
         */
        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.FACE_CONTOUR;
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.HIGHLIGHT;
        }

        @Override
        public String getName() {
            return getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.beautifier_face_highlight)
                    .toUpperCase(Locale.US);
        }

        /**
         * Reads the highlight layer from editCenter rather than the constructor's state. Every
         * palette lookup in this class goes through it.
         */
        @Override
        public AbstractMakeupState.LayerState getMakeupState() {
            return editCenter.getHighlightLayer();
        }

        /**
         * Same fallback chain as FaceContourDetail: empty when there is no look data, else
         * template id, else thumbnail.
         */
        @Override
        public String getDescription() {
            final YMKPrimitiveData.PaletteData paletteData = PanelDataCenter.loadLookData(getMakeupState().getPaletteGuid());
            if (paletteData == null) {
                return "";
            }
            final SkuInfo skuInfo = getSkuInfo();
            final String templateName = skuInfo.getTemplateId(paletteData.getGuid());
            if (TextUtils.isEmpty(templateName)) {
                return skuInfo.getThumbnail(getPanelItem().getId());
            }
            return templateName;
        }

        @Override
        public String getSkuId() {
            return getSkuInfo().getName(getPanelItem().getId());
        }

        @Override
        public SkuUnit.ItemHolder<?> getPanelItem() {
            return new SkuUnit.PaletteHolder(getSkuInfo(), getMakeupState().getPaletteGuid());
        }

        /**
         * Same single-colour rule as FaceContourDetail, applied to the highlight layer.
         */
        @Override
        public List<YMKPrimitiveData.MakeupColor> getSelectedColors() {
            final AbstractMakeupState.OverlayLayer overlayLayer = editCenter.getHighlightLayer();
            List<YMKPrimitiveData.MakeupColor> list = new ArrayList<>();
            if (!CollectionUtils.isCollectionEmpty(overlayLayer.getColors()) && overlayLayer.getSelectedColorIndex() > -1
                    && overlayLayer.getColors().size() > overlayLayer.getSelectedColorIndex()) {
                list.add(overlayLayer.getColors().get(overlayLayer.getSelectedColorIndex()));
            }
            return list;
        }

        /**
         * Same 70% slice as FaceContourDetail, loaded from the sku id resolved against the
         * highlight layer.
         */
        @Override
        public Bitmap getCroppedBitmap() {
            final Bitmap bitmap = AssetUtils.loadBitmapFromAssets(getSkuId());
            if (bitmap == null) {
                return null;
            }
            // Keep only the top 70% of the pattern image.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), (int) (bitmap.getHeight() * 0.7));
        }
    }

    public static final class MustacheDetail extends BaseDetailItem {
        public MustacheDetail(MakeupState makeupState, SkuInfo skuInfo) {
            super(makeupState, skuInfo);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.MUSTACHE;
        }

        @Override
        public String getName() {
            return getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.beautifier_mustache)
                    .toUpperCase(Locale.US);
        }

        /**
         * No panel item for mustache. Callers must handle null here, as for face art and double
         * eyelid.
         */
        @Override
        public SkuUnit.ItemHolder<?> getPanelItem() {
            return null;
        }
    }

    public static final class FentaRixDetail extends BaseDetailItem {
        public FentaRixDetail(MakeupState makeupState, SkuInfo skuInfo) {
            super(makeupState, skuInfo);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.FACE_ART;
        }

        @Override
        public String getName() {
            return getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.beautifier_face_art)
                    .toUpperCase(Locale.US);
        }

        @Override
        public SkuUnit.ItemHolder<?> getPanelItem() {
            return null;
        }

        /**
         * Patterns not found in PanelDataCenter or marked hidden in room are skipped, so the list
         * can be shorter than the guid list. A thumbnail that fails to load is still added, so
         * entries may be null.
         */
        @Override
        public List<Bitmap> getBitmaps() {
            final List<Bitmap> out = new ArrayList<>();
            for (final String id : editCenter.getSecondaryLayer().getPatternGuids()) {
                YMKPrimitiveData.ItemInfo itemInfo = PanelDataCenter.findPattern(id);
                if (itemInfo == null || itemInfo.getHiddenInRoom() == YMKPrimitiveData.HiddenInRoom.YES) {
                    continue;
                }
                final Bitmap bitmap = AssetUtils.loadBitmapFromAssets(itemInfo.getThumbnailPath());
                out.add(bitmap);
            }
            return out;
        }
    }

    public static final class DoubleEyelidDetail extends BaseDetailItem {
        public DoubleEyelidDetail(MakeupState makeupState, SkuInfo skuInfo) {
            super(makeupState, skuInfo);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.DOUBLE_EYELID;
        }

        @Override
        public String getName() {
            return getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.beautifier_eyelid)
                    .toUpperCase(Locale.US);
        }

        @Override
        public SkuUnit.ItemHolder<?> getPanelItem() {
            return null;
        }

        /**
         * The cast drops any fraction of the state's intensity, e.g. 42.9 becomes 42.
         */
        @Override
        public int getIntensity() {
            return (int) getMakeupState().getIntensity();
        }
    }

    public abstract static class AccessoryDetail extends BaseDetailItem {
        public AccessoryDetail(MakeupState makeupState, SkuInfo skuInfo) {
            super(makeupState, skuInfo);
        }

        @Override
        public SkuUnit.ItemHolder<?> getPanelItem() {
            return new SkuUnit.PatternHolder(getSkuInfo(), getMakeupState().getPatternGuid());
        }

        @Override
        public String getSkuId() {
            return getImagePath();
        }

        /**
         * Accessories are never cut: bounds cover the whole image and the cropped bitmap is the
         * icon itself.
         */
        @Override
        public Pair<PointF, PointF> getCropBounds() {
            return new Pair<>(new PointF(0.0f, 0.0f), new PointF(1.0f, 1.0f));
        }

        @Override
        public Bitmap getCroppedBitmap() {
            return getIcon();
        }

        /**
         * Looks the pattern up by the panel item's id. Empty when the pattern is unknown or has no
         * name info.
         */
        @Override
        public String getDescription() {
            final YMKPrimitiveData.ItemInfo itemInfo = PanelDataCenter.findPattern(getPanelItem().getId());
            if (itemInfo == null || itemInfo.getNameInfo() == null) {
                return "";
            }
            return itemInfo.getNameInfo().getDisplayName();
        }
    }

    public static final class HatDetail extends AccessoryDetail {
        public HatDetail(MakeupState makeupState, SkuInfo skuInfo) {
            super(makeupState, skuInfo);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.HAT;
        }

        @Override
        public String getName() {
            return getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.accessories_hat)
                    .toUpperCase(Locale.US);
        }

        /**
         * inSampleSize 4 decodes at a quarter of each side, a sixteenth of the pixels: a 2000x1200
         * mask becomes 500x300. ARGB_8888 keeps the alpha channel. Without a mask the accessory's
         * default icon is used.
         */
        @Override
        public Bitmap getIcon() {
            final BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 4;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            final YMKPrimitiveData.Mask mask = editCenter.getHatState().getMask();
            if (mask != null) {
                return BitmapUtilsWrapper.loadBitmapSafely(Globals.getAppContext(), mask.getMaskPath(), opts);
            }
            return super.getIcon();
        }

        /**
         * Full-image bounds, (0,0) to (1,1), because getCroppedBitmap returns the icon uncut.
         */
        @Override
        public Pair<PointF, PointF> getCropBounds() {
            return new Pair<>(new PointF(0.0f, 0.0f), new PointF(1.0f, 1.0f));
        }

        @Override
        public Bitmap getCroppedBitmap() {
            return getIcon();
        }
    }

    public static final class NecklaceDetail extends AccessoryDetail {
        public NecklaceDetail(MakeupState makeupState, SkuInfo skuInfo) {
            super(makeupState, skuInfo);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.NECKLACE;
        }

        @Override
        public String getName() {
            return getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.accessories_necklace)
                    .toUpperCase(Locale.US);
        }
    }

    public static final class EarringsDetail extends AccessoryDetail {
        public EarringsDetail(MakeupState makeupState, SkuInfo skuInfo) {
            super(makeupState, skuInfo);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.EARRINGS;
        }

        @Override
        public String getName() {
            return getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.accessories_earrings)
                    .toUpperCase(Locale.US);
        }
    }

    public static final class EyewearDetail extends AccessoryDetail {
        public EyewearDetail(MakeupState makeupState, SkuInfo skuInfo) {
            super(makeupState, skuInfo);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.EYE_WEAR;
        }

        @Override
        public String getName() {
            return getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.accessories_eyewear)
                    .toUpperCase(Locale.US);
        }
    }

    public static final class HairBandDetail extends AccessoryDetail {
        public HairBandDetail(MakeupState makeupState, SkuInfo skuInfo) {
            super(makeupState, skuInfo);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.HAIR_BAND;
        }

        @Override
        public String getName() {
            return getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.accessories_hair_band)
                    .toUpperCase(Locale.US);
        }

        /**
         * Same quarter-size ARGB_8888 mask decode as HatDetail, reading the hair band state. Falls
         * back to the default icon when no mask is set.
         */
        @Override
        public Bitmap getIcon() {
            final BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 4;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            final YMKPrimitiveData.Mask mask = editCenter.getHairBandState().getMask();
            if (mask != null) {
                return BitmapUtilsWrapper.loadBitmapSafely(Globals.getAppContext(), mask.getMaskPath(), opts);
            }
            return super.getIcon();
        }

        @Override
        public Pair<PointF, PointF> getCropBounds() {
            return new Pair<>(new PointF(0.0f, 0.0f), new PointF(1.0f, 1.0f));
        }

        @Override
        public Bitmap getCroppedBitmap() {
            return getIcon();
        }
    }

    /**
     * Always uses SkuManager.perfectSkuInfo; no sku is taken from the caller.
     */
    public static final class ColorEffectDetail extends BaseDetailItem {
        public ColorEffectDetail(MakeupState makeupState) {
            super(makeupState, SkuManager.perfectSkuInfo);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.COLOR_EFFECT;
        }

        @Override
        public String getName() {
            return getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.makeup_mode_effects)
                    .toUpperCase(Locale.US);
        }

        /**
         * Empty palette guid, since the effect is not tied to a palette.
         */
        @Override
        public SkuUnit.ItemHolder<?> getPanelItem() {
            return new SkuUnit.PaletteHolder(getSkuInfo(), "");
        }

        /**
         * Null when editCenter has no effect state. Callers must accept a missing icon.
         */
        @Override
        public Bitmap getIcon() {
            final AbstractMakeupState.EffectState effectState = editCenter.getEffectState();
            if (effectState != null) {
                return AssetUtils.loadBitmapFromAssets(effectState.getEffectItem().getThumbnailPath());
            }
            return null;
        }

        /**
         * Empty string when no effect state is set.
         */
        @Override
        public String getDescription() {
            final AbstractMakeupState.EffectState effectState = this.editCenter.getEffectState();
            if (effectState != null) {
                return effectState.getEffectItem().getInfo().getName();
            }
            return "";
        }
    }

    public static class LipStickDetail extends BaseDetailItem {
        public Bitmap defaultBitmap;
        public Bitmap lipTypeBitmap;

        /**
         * Both loaders assert a worker thread, so this constructor, and FenveBexDetail's with it,
         * must run off the main thread. Both bitmaps are loaded eagerly here, before the item is
         * handed out.
         */
        public LipStickDetail(final MakeupState state, final SkuInfo info) {
            super(state, info);
            loadLipTypeBitmap();
            loadDefaultBitmap();
        }

        /**
         * Final because the constructor calls it. A subclass override would run before that
         * subclass's own fields were initialised.
         */
        @WorkerThread
        public final void loadLipTypeBitmap() {
            ThreadChecks.assertWorkerThread();
            String lipstickTypeId = getMakeupState().getPatternGuid();
            if (StringUtils.isNullOrEmpty(lipstickTypeId)) {
                return;
            }
            String iconUrl = YMKPrimitiveData.LipstickType.fromId(lipstickTypeId).getIconPath();
            this.lipTypeBitmap = AssetUtils.loadBitmapFromAssets(iconUrl);
        }

        @WorkerThread
        public final void loadDefaultBitmap() {
            ThreadChecks.assertWorkerThread();
            this.defaultBitmap = AssetUtils.loadBitmapFromAssets(YMKPrimitiveData.getDefaultBitmapPath());

        }

        @Nullable
        public Bitmap getDefaultBitmap() {
            return this.defaultBitmap;
        }

        @Nullable
        public Bitmap getLipTypeBitmap() {
            return this.lipTypeBitmap;
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.LIP_STICK;
        }

        @Override
        public String getName() {
            return getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.beautifier_lip_stick)
                    .toUpperCase(Locale.US);
        }

        /**
         * Truncates the state's intensity toward zero, as in the other intensity getters.
         */
        @Override
        public int getIntensity() {
            return (int) getMakeupState().getIntensity();
        }

        @Override
        public boolean shouldCropImage() {
            return true;
        }

        @Override
        public SkuUnit.ItemHolder<?> getPanelItem() {
            return new SkuUnit.PaletteHolder(getSkuInfo(), getMakeupState().getPaletteGuid());
        }
        /**
         * When no style is found for the palette guid, an empty name is passed to fromName.
         */
        @Override
        public YMKPrimitiveData.LipstickStyle.Style getLipstickStyle() {
            final YMKPrimitiveData.LipstickStyle lipstickStyle = PanelDataCenter.getLipstickStyle2(getMakeupState().getPaletteGuid());
            String styleName;
            if (lipstickStyle != null) {
                styleName = lipstickStyle.getStyleName();
            } else {
                styleName = "";
            }
            return YMKPrimitiveData.LipstickStyle.Style.fromName(styleName);
        }

        /**
         * Unlike the contour items, this returns every colour of the palette's sku, not one
         * selected entry.
         */
        @Override
        public List<YMKPrimitiveData.MakeupColor> getSelectedColors() {
            final SkuUnit.PaletteHolder holder = new SkuUnit.PaletteHolder(getSkuInfo(), getMakeupState().getPaletteGuid());
            return holder.getSkuColors();
        }
    }

    /**
     * Inherits the eager bitmap loading, so it too must be constructed on a worker thread.
     */
    public static final class FenveBexDetail extends LipStickDetail {
        public FenveBexDetail(final MakeupState state, final SkuInfo info) {
            super(state, info);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.LIP_ART;
        }
    }

    public static final class EyeLashesDetail extends BaseDetailItem {
        public EyeLashesDetail(MakeupState makeupState, SkuInfo skuInfo) {
            super(makeupState, skuInfo);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.EYE_LASHES;
        }

        @Override
        public String getName() {
            return getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.beautifier_eye_lashes)
                    .toUpperCase(Locale.US);
        }

        @Override
        public int getIntensity() {
            return (int) getMakeupState().getIntensity();
        }

        @Override
        public boolean shouldCropImage() {
            return true;
        }

        @Override
        public SkuUnit.ItemHolder<?> getPanelItem() {
            return new SkuUnit.PaletteHolder(getSkuInfo(), getMakeupState().getPaletteGuid());
        }

    }

    public static final class EyeLinesDetail extends BaseDetailItem {
        public EyeLinesDetail(MakeupState makeupState, SkuInfo skuInfo) {
            super(makeupState, skuInfo);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.EYE_LINES;
        }

        @Override
        public String getName() {
            return getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.beautifier_eye_lines)
                    .toUpperCase(Locale.US);
        }

        @Override
        public int getIntensity() {
            return (int) getMakeupState().getIntensity();
        }

        @Override
        public boolean shouldCropImage() {
            return true;
        }

        @Override
        public SkuUnit.ItemHolder<?> getPanelItem() {
            return new SkuUnit.PaletteHolder(getSkuInfo(), getMakeupState().getPaletteGuid());
        }

    }

    public static final class SkinWhitenDetail extends BaseDetailItem {
        public SkinWhitenDetail(MakeupState makeupState, SkuInfo skuInfo) {
            super(makeupState, skuInfo);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.SKIN_TONER;
        }

        @Override
        public String getName() {
            return getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.beautifier_skin_whiten)
                    .toUpperCase(Locale.US);
        }

        @Override
        public int getIntensity() {
            return (int) getMakeupState().getIntensity();
        }

        @Override
        public boolean shouldCropImage() {
            return true;
        }

        @Override
        public SkuUnit.ItemHolder<?> getPanelItem() {
            return new SkuUnit.PaletteHolder(getSkuInfo(), getMakeupState().getPaletteGuid());
        }
    }

    public static final class ComplexionDetail extends BaseDetailItem {
        public ComplexionDetail(MakeupState makeupState, SkuInfo skuInfo) {
            super(makeupState, skuInfo);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.BLUSH;
        }

        @Override
        public String getName() {
            return getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.beautifier_complexion)
                    .toUpperCase(Locale.US);
        }

        @Override
        public int getIntensity() {
            return (int) getMakeupState().getIntensity();
        }

        @Override
        public boolean shouldCropImage() {
            return true;
        }

        @Override
        public SkuUnit.ItemHolder<?> getPanelItem() {
            return new SkuUnit.PaletteHolder(getSkuInfo(), getMakeupState().getPaletteGuid());
        }

        /**
         * Returns every colour of the current palette's sku, not a single selected colour.
         */
        @Override
        public List<YMKPrimitiveData.MakeupColor> getSelectedColors() {
            final SkuUnit.PaletteHolder holder = new SkuUnit.PaletteHolder(getSkuInfo(), getMakeupState().getPaletteGuid());
            return holder.getSkuColors();
        }
    }
}
