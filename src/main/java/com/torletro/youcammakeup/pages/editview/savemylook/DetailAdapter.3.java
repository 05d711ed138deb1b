package com.torletro.youcammakeup.pages.editview.savemylook;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import app.pattern.ItemAdapter;
import app.pattern.SelectableAdapter;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.sku.SkuInfo;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.pf.common.utility.AssetUtils;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;
import java.util.List;
import java.util.Locale;

public class DetailAdapter extends ItemAdapter<DetailAdapter.DetailItem, DetailAdapter.ViewHolder> {

    /**
     * Detail row for eye lashes. It asks for its image to be cropped and reads its intensity from
     * the makeup state.
     */
    public static final class EyeLashesDetail extends BaseDetailItem {
        public EyeLashesDetail(MakeupState makeupState, SkuInfo skuInfo) {
            super(makeupState, skuInfo);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.EYE_LASHES;
        }

        @Override
        public SkuUnit.ItemHolder<?> getPanelItem() {
            // Eye lashes, eye shadow and eyebrow rows are keyed by the state's palette id. Wig and
            // eye contact rows use the pattern id.
            return new SkuUnit.PaletteHolder(getSkuInfo(), getMakeupState().getPaletteId());
        }

        @Override
        public String getName() {
            // Locale.US keeps upper-casing independent of the device locale. Under a Turkish
            // locale, for example, "i" would otherwise become a dotted capital.
            return getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.beautifier_eye_lashes)
                    .toUpperCase(Locale.US);
        }

        @Override
        public int getIntensity() {
            // The cast drops any fractional part of the stored intensity, so 42.9 is shown as 42.
            // The wig, eyebrow and eye contact rows cast the same way.
            return (int) getMakeupState().getIntensity();
        }

        @Override
        public boolean shouldCropImage() {
            return true;
        }
    }

    /**
     * Each constant inflates its own layout and creates its own holder. Several constants share
     * view_item_detail_parameter and differ only in the holder class they create. SECTION_PRODUCT
     * and SECTION_DETAIL build identical holders.
     */
    public enum ViewType implements SelectableAdapter.ViewHolderFactory<ViewHolder> {
        SECTION_PRODUCT {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup group) {
                // attachToRoot is false because the parent only supplies layout params here. The
                // list adds the row itself, and attaching it now would give the view a parent
                // twice.
                return new ViewHolder.SectionTitleViewHolder(inflater.inflate(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.layout.view_item_detail_section,
                        group, false));
            }
        },
        SECTION_DETAIL {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup group) {
                return new ViewHolder.SectionTitleViewHolder(inflater.inflate(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.layout.view_item_detail_section,
                        group, false));
            }
        },
        PRODUCT {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup group) {
                return new ViewHolder.SkuDetailViewHolder(inflater.inflate(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.layout.view_item_detail_product,
                        group, false));
            }
        },
        PRODUCTS {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup group) {
                return new ViewHolder.ProductListViewHolder(inflater.inflate(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.layout.view_item_detail_products,
                        group, false));
            }
        },
        GENERAL_FEATURE {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup group) {
                return new ViewHolder.BaseViewHolder(inflater.inflate(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.layout.view_item_detail_parameter,
                        group, false));
            }
        },
        EYE_SHADOW {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup group) {
                return new ViewHolder.ShineColorViewHolder(inflater.inflate(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.layout.view_item_detail_parameter_eyeshadow,
                        group, false));
            }
        },
        EYE_BROW {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup group) {
                return new ViewHolder.EyebrowViewHolder(inflater.inflate(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.layout.view_item_detail_parameter_eyebrow,
                        group, false));
            }
        },
        EYE_CONTACT {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup group) {
                return new ViewHolder.AlmeZaViewHolder(inflater.inflate(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.layout.view_item_detail_parameter_shape,
                        group, false));
            }
        },
        EYE_LINES {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup group) {
                return new ViewHolder.PercentSecondViewHolder(inflater.inflate(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.layout.view_item_detail_parameter,
                        group, false));
            }
        },
        EYE_LASHES {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup group) {
                return new ViewHolder.PercentOnlyViewHolder(inflater.inflate(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.layout.view_item_detail_parameter,
                        group, false));
            }
        },
        FOUNDATION {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup group) {
                return new ViewHolder.FoundationViewHolder(inflater.inflate(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.layout.view_item_detail_parameter,
                        group, false));
            }
        },
        WIG {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup group) {
                return new ViewHolder.WigViewHolder(inflater.inflate(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.layout.view_item_detail_parameter_wig,
                        group, false));
            }
        },
        FACE_ART {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup group) {
                return new ViewHolder.PatternViewHolder(inflater.inflate(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.layout.view_item_detail_parameter_face_art,
                        group, false));
            }
        },
        FACE_CONTOUR_PATTERN {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup group) {
                return new ViewHolder.ColorListViewHolder(inflater.inflate(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.layout.view_item_detail_parameter_face_contour,
                        group, false));
            }
        },
        HAIR_DYE {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup group) {
                return new ViewHolder.PeltaRelViewHolder(inflater.inflate(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.layout.view_item_detail_parameter_hair_dye,
                        group, false));
            }
        },
        ACCESSORY {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup group) {
                return new ViewHolder.ImageViewHolder(inflater.inflate(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.layout.view_item_detail_parameter_accessory,
                        group, false));
            }
        },
        BLUSH {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup group) {
                return new ViewHolder.PercentTextViewHolder(inflater.inflate(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.layout.view_item_detail_parameter,
                        group, false));
            }
        },
        DOUBLE_EYELID {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup group) {
                return new ViewHolder.PercentViewHolder(inflater.inflate(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.layout.view_item_detail_parameter,
                        group, false));
            }
        },
        LIPSTICK {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup group) {
                return new ViewHolder.ColorMaskViewHolder(inflater.inflate(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.layout.view_item_detail_parameter_lipstick,
                        group, false));
            }
        },
        LIP_ART {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup group) {
                return new ViewHolder.FenveBexViewHolder(inflater.inflate(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.layout.view_item_detail_parameter_lip_art,
                        group, false));
            }
        },
        EFFECTS {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup group) {
                return new ViewHolder.EffectsViewHolder(inflater.inflate(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.layout.view_item_detail_parameter_effects,
                        group, false));
            }
        },
        BACKGROUND {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup group) {
                return new ViewHolder.SolidColorViewHolder(inflater.inflate(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.layout.view_item_detail_parameter_background,
                        group, false));
            }
        },
        RESHAPE {
            @Override
            public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup group) {
                return new ViewHolder.Reshape(inflater.inflate(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.layout.view_item_detail_parameter_reshape,
                        group, false));
            }
        }
    }

    /**
     * Detail row for a wig. The shown image is the whole thumbnail, and the intensity comes from
     * the wig state.
     */
    public static final class WigDetail extends BaseDetailItem {
        public WigDetail(MakeupState makeupState, SkuInfo skuInfo) {
            super(makeupState, skuInfo);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.WIG;
        }

        @Override
        public SkuUnit.ItemHolder<?> getPanelItem() {
            return new SkuUnit.PatternHolder(getSkuInfo(), getMakeupState().getPatternId());
        }

        @Override
        public String getName() {
            return getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.makeup_mode_hair)
                    .toUpperCase(Locale.US);
        }

        @Override
        public int getIntensity() {
            return (int) makeupState.getWigState().getIntensity();
        }

        @Override
        public Pair<PointF, PointF> getCropBounds() {
            // Normalized bounds that cover the whole image, so the wig thumbnail is shown
            // uncropped.
            return new Pair<>(new PointF(0.0f, 0.0f), new PointF(1.0f, 1.0f));
        }

        @Override
        public Bitmap getCroppedBitmap() {
            // Loads the thumbnail-or-menu-popup asset as it is. No crop is applied, which matches
            // the full-image bounds above.
            return AssetUtils.loadBitmapFromAssets(getSkuInfo().getThumbnailOrMenuPopupPath());
        }

        @Override
        public String getDescription() {
            YMKPrimitiveData.ItemInfo findPattern = PanelDataCenter.findPattern(getPanelItem().getSkuId());
            // Returns an empty string, never null, when no pattern matches the SKU id or the
            // pattern has no details.
            return findPattern != null && findPattern.getDetails() != null ? findPattern.getDetails().getText() : "";
        }
    }

    /**
     * An immutable row record: the name, data, view type and owning adapter are fixed at
     * construction.
     */
    public static class DetailItem implements ItemAdapter.Item {
        public final String name;
        public final DetailData data;
        public final ViewType viewType;
        public final DetailAdapter adapter;

        public DetailItem(String name, DetailData data, ViewType viewType, DetailAdapter adapter) {
            this.name = name;
            this.data = data;
            this.viewType = viewType;
            this.adapter = adapter;
        }
    }

    /**
     * Everything a detail row may read about one makeup feature. Each implementation overrides
     * only the parts its feature uses.
     */
    public interface DetailData {
        List<YMKPrimitiveData.MakeupColor> getColors();

        BeautyMode getBeautyMode();

        int getDefaultIntensity();

        AbstractMakeupState.MakeupLayer getMakeupState();

        SkuMetadata.ItemMetadata getItemMetadata();

        YMKPrimitiveData.LipstickStyle.Style getLipstickStyle();

        SkuUnit.ItemHolder<?> getPanelItem();

        String getName();

        String getSkuId();

        SkuMetadata getMetadata();

        int getIntensity();

        Pair<PointF, PointF> getCropBounds();

        Bitmap getCroppedBitmap();

        boolean isCustom();

        String getDescription();

        ItemSubType getItemSubType();

        MakeupState getEditCenter();

        Bitmap getIcon();

        String getProductLongName();

        List<Bitmap> getBitmaps();

        List<YMKPrimitiveData.MakeupColor> getSelectedColors();

        SkuInfo findSkuInfo(String str);

        String getBrandName();
    }

    /**
     * Detail row for eye shadow. Its image is the top 70% of the asset named by getSkuId().
     */
    public static final class EyeShadowDetail extends BaseDetailItem {
        public EyeShadowDetail(MakeupState makeupState, SkuInfo skuInfo) {
            super(makeupState, skuInfo);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.EYE_SHADOW;
        }

        @Override
        public SkuUnit.ItemHolder<?> getPanelItem() {
            return new SkuUnit.PaletteHolder(getSkuInfo(), getMakeupState().getPaletteId());
        }

        @Override
        public String getName() {
            return getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.beautifier_eye_shadow)
                    .toUpperCase(Locale.US);
        }

        @Override
        public String getSkuId() {
            // Returns the name that SkuInfo maps to the palette's SKU id. getCroppedBitmap uses
            // this value as an asset path, so changing what this returns changes which image is
            // loaded.
            return getSkuInfo().getName(getPanelItem().getSkuId());
        }

        @Override
        public Pair<PointF, PointF> getCropBounds() {
            // These are normalized bounds: full width and the top 70% of the height. They must
            // stay in step with the 0.7 factor in getCroppedBitmap, or the bounds will not match
            // the bitmap that is returned.
            return new Pair<>(new PointF(0.0f, 0.0f), new PointF(1.0f, 0.7f));
        }

        @Override
        public Bitmap getCroppedBitmap() {
            // The asset path is the name returned by getSkuId(), not the raw SKU id. A failed load
            // gives null instead of an exception. The row count is truncated toward zero, so a
            // 201-pixel-high image keeps 140 rows (201 * 0.7 = 140.7).
            Bitmap loadBitmapFromAssets = AssetUtils.loadBitmapFromAssets(getSkuId());
            // Keeps only the top 70% of the image.
            return loadBitmapFromAssets != null
                    ? Bitmap.createBitmap(loadBitmapFromAssets, 0, 0, loadBitmapFromAssets.getWidth(), (int) (loadBitmapFromAssets.getHeight() * 0.7)) : null;
        }

        @Override
        public String getDescription() {
            // The lookup is keyed by the palette id in the current state. An unknown palette gives
            // an empty description, never null.
            YMKPrimitiveData.PaletteData loadLookData = PanelDataCenter.loadLookData(getMakeupState().getPaletteId());
            if (loadLookData == null) {
                return "";
            }
            SkuInfo skuInfo = getSkuInfo();
            String itemInfo = skuInfo.getItemInfo(loadLookData.getGuid());
            // Item info for the palette's GUID is used first. When it is null or empty, the SKU
            // thumbnail string is returned in its place.
            return TextUtils.isEmpty(itemInfo) ? skuInfo.getThumbnail(getPanelItem().getSkuId()) : itemInfo;
        }
    }

    /**
     * Detail row for eyebrows. Its shape getters read the eyebrow state directly, with no default
     * value.
     */
    public static final class EyebrowItem extends BaseDetailItem {
        public EyebrowItem(MakeupState makeupState, SkuInfo skuInfo) {
            super(makeupState, skuInfo);
        }

        /**
         * Reads the eyebrow state without a null check, unlike the slider items, which fall back
         * to a default value.
         */
        public int getArch() {
            return makeupState.getEyebrowState().getArch();
        }

        public int getBaseValue() {
            return makeupState.getEyebrowState().getBaseValue();
        }

        public int getThickness() {
            return makeupState.getEyebrowState().getThickness();
        }

        public int getTilt() {
            return makeupState.getEyebrowState().getTilt();
        }

        public boolean isEnabled() {
            return makeupState.getEyebrowState().isEnabled();
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.EYE_BROW;
        }

        @Override
        public SkuUnit.ItemHolder<?> getPanelItem() {
            return new SkuUnit.PaletteHolder(getSkuInfo(), getMakeupState().getPaletteId());
        }

        @Override
        public String getName() {
            return getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.beautifier_eye_brow)
                    .toUpperCase(Locale.US);
        }

        @Override
        public int getIntensity() {
            return (int) makeupState.getEyebrowState().getIntensity();
        }

        @Override
        public boolean shouldCropImage() {
            return true;
        }
    }

    /**
     * Slider item for brow height under EYE_BROW_SHAPE, identified by ItemSubType.BROW_HEIGHT.
     */
    public static class EyebrowHeightDetail extends AdjustItem {
        public EyebrowHeightDetail(MakeupState makeupState) {
            super(makeupState);
        }

        @Override
        public int getIconRes() {
            return com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.drawable.btn_gp_adjust_borw_height_n;
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.EYE_BROW_SHAPE;
        }

        @Override
        public String getName() {
            return getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.beautifier_height);
        }

        @Override
        public int getIntensity() {
            // Falls back to the default value when there is no eyebrow state, so the slider always
            // has a number to show. The thickness, arch and distance items use the same fallback.
            return editCenter.getEyebrowState() != null ? editCenter.getEyebrowState().getHeight() : getDefaultValue();
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.BROW_HEIGHT;
        }
    }

    /**
     * Slider item for brow thickness under EYE_BROW_SHAPE, identified by
     * ItemSubType.BROW_THICKNESS.
     */
    public static class EyebrowThicknessItem extends AdjustItem {
        public EyebrowThicknessItem(MakeupState makeupState) {
            super(makeupState);
        }

        @Override
        public int getIconRes() {
            return com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.drawable.btn_gp_adjust_borw_thickness_n;
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.EYE_BROW_SHAPE;
        }

        @Override
        public String getName() {
            return getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.eyebrow_thickness);
        }

        @Override
        public int getIntensity() {
            return editCenter.getEyebrowState() != null ? editCenter.getEyebrowState().getThickness() : getDefaultValue();
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.BROW_THICKNESS;
        }
    }

    /**
     * Slider item for brow arch under EYE_BROW_SHAPE, identified by ItemSubType.BROW_ARCH.
     */
    public static class EyebrowArchDetail extends AdjustItem {
        public EyebrowArchDetail(MakeupState makeupState) {
            super(makeupState);
        }

        @Override
        public int getIconRes() {
            return com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.drawable.btn_gp_adjust_browr_arch_n;
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.EYE_BROW_SHAPE;
        }

        @Override
        public String getName() {
            return getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.eyebrow_arch);
        }

        @Override
        public int getIntensity() {
            return editCenter.getEyebrowState() != null ? editCenter.getEyebrowState().getArch() : getDefaultValue();
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.BROW_ARCH;
        }
    }

    /**
     * Slider item for brow distance under EYE_BROW_SHAPE, identified by ItemSubType.BROW_DISTANCE.
     */
    public static class EyebrowDistanceDetail extends AdjustItem {
        public EyebrowDistanceDetail(MakeupState makeupState) {
            super(makeupState);
        }

        @Override
        public int getIconRes() {
            return com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.drawable.btn_gp_adjust_brow_distance_n;
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.EYE_BROW_SHAPE;
        }

        @Override
        public String getName() {
            return getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.beautifier_distance);
        }

        @Override
        public int getIntensity() {
            return editCenter.getEyebrowState() != null ? editCenter.getEyebrowState().getDistance() : getDefaultValue();
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.BROW_DISTANCE;
        }
    }

    /**
     * Keeps the given child list and callback as they are, without copying them. Later changes the
     * caller makes to the list show up in getChildren().
     */
    public static class EyebrowReshapeGroup extends AdjustItem {
        public final List<AdjustItem> children;
        public final ItemMoveListener callback;

        public EyebrowReshapeGroup(MakeupState makeupState, List<AdjustItem> children, ItemMoveListener callback) {
            super(makeupState);
            this.children = children;
            this.callback = callback;
        }

        @Override
        public ItemMoveListener getCallback() {
            return callback;
        }

        @Override
        public List<AdjustItem> getChildren() {
            return children;
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.EYE_BROW_SHAPE;
        }

        @Override
        public String getName() {
            // Upper-cased with Locale.US like the other section names, while the single slider
            // labels keep their resource casing.
            return getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.beautifier_brow_reshape)
                    .toUpperCase(Locale.US);
        }
    }

    /**
     * Detail row for eye contacts. Its default intensity comes from the eye-contact state instead
     * of the base class.
     */
    public static final class AlmeZaDetail extends BaseDetailItem {
        public AlmeZaDetail(MakeupState makeupState, SkuInfo skuInfo) {
            super(makeupState, skuInfo);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.EYE_CONTACT;
        }

        @Override
        public int getDefaultIntensity() {
            return makeupState.getAlmeZaState().getDefaultIntensity();
        }

        @Override
        public SkuUnit.ItemHolder<?> getPanelItem() {
            return new SkuUnit.PatternHolder(getSkuInfo(), getMakeupState().getPatternId());
        }

        @Override
        public String getName() {
            return getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.beautifier_eye_contact)
                    .toUpperCase(Locale.US);
        }

        @Override
        public int getIntensity() {
            return (int) makeupState.getAlmeZaState().getIntensity();
        }

        @Override
        public String getDescription() {
            // This looks up by the pattern id in the makeup state, while the wig looks up by the
            // panel item's SKU id. No match gives an empty string.
            YMKPrimitiveData.ItemInfo findPattern = PanelDataCenter.findPattern(getMakeupState().getPatternId());
            if (findPattern == null) {
                return "";
            }
            SkuInfo skuInfo = getSkuInfo();
            String itemInfo = skuInfo.getItemInfo(findPattern.getGuid());
            // Uses the same fallback as eye shadow: item info for the pattern GUID, else the SKU
            // thumbnail string.
            return TextUtils.isEmpty(itemInfo) ? skuInfo.getThumbnail(getPanelItem().getSkuId()) : itemInfo;
        }

        @Override
        public boolean shouldCropImage() {
            return true;
        }
    }
}
