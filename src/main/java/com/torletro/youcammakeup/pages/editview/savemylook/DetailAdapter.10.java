package com.torletro.youcammakeup.pages.editview.savemylook;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.colorpicker2.ColorChooser;
import app.pattern.ItemAdapter;
import app.pattern.SelectableAdapter;

import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.kernelctrl.sku.SkuInfo;
import com.torletro.youcammakeup.kernelctrl.sku.SkuHelper;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.sku.SkuPanel;
import com.pf.common.utility.AssetUtils;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ResourceUtils;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import w.RoundedColorView;

public class DetailAdapter extends ItemAdapter<DetailAdapter.DetailItem, DetailAdapter.ViewHolder> {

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

        public static String getName(DetailItem detailItem) {
            return detailItem.name;
        }

        public static DetailAdapter getAdapter(DetailItem detailItem) {
            return detailItem.adapter;
        }
    }

    public interface DetailData {
        List<YMKPrimitiveData.MakeupColor> getColors();

        BeautyMode getBeautyMode();

        int getDefaultIntensity();

        AbstractMakeupState.MakeupLayer getMakeupState();

        SkuMetadata.ItemMetadata getItemMetadata();

        YMKPrimitiveData.LipstickStyle.Style getLipstickStyle();

        SkuPanel.PanelItem<?> getPanelItem();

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

        String getBrandName();

        List<Bitmap> getBitmaps();

        List<YMKPrimitiveData.MakeupColor> getSelectedColors();

        SkuInfo findSkuInfo(String guid);

        String getProductLongName();
    }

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
            // Without an eyebrow state, the default index is reported as the intensity.
            return editCenter.getEyebrowState() != null ? editCenter.getEyebrowState().getThickness() : getDefaultIndex();
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.BROW_THICKNESS;
        }
    }

    public static final class ColorEffectDetail extends BaseDetailItem {
        public ColorEffectDetail(MakeupState makeupState) {
            // An effect has no SKU, so it uses the empty SKU info.
            super(makeupState, SkuHelper.EMPTY_SKU_INFO);
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.COLOR_EFFECT;
        }

        @Override
        public SkuPanel.PanelItem<?> getPanelItem() {
            return new SkuPanel.EffectItem(getSkuInfo(), "");
        }

        @Override
        public String getName() {
            // Locale.US keeps the upper-casing the same on every device locale.
            return getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.makeup_mode_effects)
                    .toUpperCase(Locale.US);
        }

        @Override
        public String getDescription() {
            AbstractMakeupState.EffectState effectState = editCenter.getEffectState();
            // With no effect applied, the description is an empty string.
            return effectState != null ? effectState.getEffectItem().getLocalizedInfo().getName() : "";
        }

        @Override
        public Bitmap getIcon() {
            AbstractMakeupState.EffectState effectState = editCenter.getEffectState();
            // With no effect applied, there is no icon.
            return effectState != null ? AssetUtils.loadBitmapFromAssets(effectState.getEffectItem().getThumbnailPath()) : null;
        }
    }

    public static class ViewHolder extends SelectableAdapter.SelectableViewHolder {

        public static class PercentViewHolder extends ViewHolder.BaseViewHolder {
            public PercentViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bindItem(DetailItem item) {
                super.bindItem(item);
                // The intensity is shown with a percent sign, so 40 becomes "40%".
                // BaseDetailItem.getIntensity throws, so data bound here must override it.
                percent.setText(item.data.getIntensity() + "%");
            }
        }

        public static class ImageViewHolder extends ViewHolder.BaseViewHolder {
            public ImageViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bindItem(DetailItem item) {
                // This holder does not call super.bindItem. It sets only the name and the icon.
                DetailData data = item.data;
                featureName.setText(DetailItem.getName(item));
                thumbnail.setImageBitmap(data.getIcon());
            }
        }

        public static class SkuDetailViewHolder extends ViewHolder.FeatureViewHolder {
            public final ImageView brandImage = (ImageView) findChildView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.details_brand_image);
            public final TextView brandName = (TextView) findChildView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.details_brand_name);
            public final TextView productLongName = (TextView) findChildView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.details_product_long_name);
            public final TextView shadeLongNameTop = (TextView) findChildView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.details_shade_long_name_top);
            public final TextView shadeLongName = (TextView) findChildView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.details_shade_long_name);
            public final View purchaseButton = findChildView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.details_purchase);
            public final View moreInfoButton = findChildView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.details_more_info);

            public SkuDetailViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bindItem(DetailItem item) {
                featureName.setText(DetailItem.getName(item));
                brandImage.setImageBitmap(item.data.getCroppedBitmap());
                brandName.setText(item.data.getBrandName());
                productLongName.setText(item.data.getProductLongName());
                shadeLongNameTop.setText(item.data.getDescription());
                // Both shade views get the same text. Only their visibility, set further down,
                // decides which one appears.
                shadeLongName.setText(item.data.getDescription());

                SkuPanel.PanelItem<?> panelItem = item.data.getPanelItem();
                // The purchase button wins over the more-info button; only one of them is shown
                boolean showPurchase = panelItem.canPurchase() && !panelItem.isPromotion();
                // A promotion never shows purchase, even when it can be purchased, so it always
                // falls through to more info.
                boolean showMoreInfo = !showPurchase && (panelItem.hasMoreInfo() || panelItem.hasTutorial() || panelItem.isPromotion());

                purchaseButton.setVisibility(showPurchase ? View.VISIBLE : View.GONE);
                moreInfoButton.setVisibility(showMoreInfo ? View.VISIBLE : View.GONE);
                // The item is enabled only when it has an action to offer. It reads the
                // visibilities that were set just above, so this line must stay after them.
                itemView.setEnabled(purchaseButton.getVisibility() == View.VISIBLE || moreInfoButton.getVisibility() == View.VISIBLE);

                List<YMKPrimitiveData.MakeupColor> colors = item.data.getSelectedColors();
                // With no selected colors, the color views and the two shade name views keep
                // whatever visibility an earlier bind left them with.
                if (!CollectionUtils.isCollectionEmpty(colors)) {
                    List<Integer> colorViewIds = ColorChooser.COLOR_VIEW_IDS;
                    // Every color view id is visited. The first colors.size() views are shown and
                    // the rest are hidden. For example, with 3 ids and 2 colors the third view is
                    // hidden. Colors beyond the number of ids are not shown.
                    for (int i = 0; i < colorViewIds.size(); i++) {
                        View colorChooser = findChildView(colorViewIds.get(i).intValue());
                        // Color views that this layout does not contain are skipped.
                        if (colorChooser != null) {
                            if (i < colors.size()) {
                                colorChooser.setVisibility(View.VISIBLE);
                                ((RoundedColorView) colorChooser.findViewById(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.colorView))
                                        .setColor(colors.get(i).getColor());
                            } else {
                                colorChooser.setVisibility(View.GONE);
                            }
                        }
                    }
                    // Several colors use the top shade line and one color uses the lower one. The
                    // return keeps the single-color branch below from undoing this.
                    if (colors.size() > 1) {
                        shadeLongNameTop.setVisibility(View.VISIBLE);
                        shadeLongName.setVisibility(View.GONE);
                        return;
                    }
                    shadeLongNameTop.setVisibility(View.GONE);
                    shadeLongName.setVisibility(View.VISIBLE);
                }
            }
        }

        public static class FeatureViewHolder extends ViewHolder {
            public final View divider = findChildView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.details_divider);
            public final TextView featureName = (TextView) findChildView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.details_feature_name);

            public FeatureViewHolder(View itemView) {
                super(itemView);
                // contains matches anywhere in the language string, not only an exact code.
                String lan = Value.getDeviceLanguage();
                // Dutch and German labels are longer, so they get a smaller text and padding
                if (lan.contains("nl") || lan.contains("de")) {
                    featureName.setPadding(ResourceUtils.getDimensionPixels(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.dimen.f8dp),
                            0,
                            ResourceUtils.getDimensionPixels(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.dimen.f8dp),
                            0);
                    // The size comes from getDimensionPixels, so it is passed in pixels.
                    featureName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            ResourceUtils.getDimensionPixels(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.dimen.f8dp));
                }
            }

            @Override
            public void setDividerVisible(boolean visible) {
                divider.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }

        public static class SectionTitleViewHolder extends ViewHolder {
            public final TextView sectionTitle;

            public SectionTitleViewHolder(View itemView) {
                super(itemView);
                sectionTitle = (TextView) itemView.findViewById(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.details_section_title);
            }

            @Override
            public void bindItem(DetailItem item) {
                sectionTitle.setText(DetailItem.getName(item));
            }
        }
    }

    public abstract static class AccessoryDetail extends BaseDetailItem {
        public AccessoryDetail(MakeupState makeupState, SkuInfo skuInfo) {
            super(makeupState, skuInfo);
        }

        @Override
        public SkuPanel.PanelItem<?> getPanelItem() {
            return new SkuPanel.PatternItem(getSkuInfo(), getMakeupState().getPatternGuid());
        }

        @Override
        public String getSkuId() {
            // For accessories the image path is used as the SKU id. It is "" when no pattern is
            // found.
            return getImagePath();
        }

        @Override
        public Pair<PointF, PointF> getCropBounds() {
            // Accessories use the whole image with no crop, unlike the base bounds.
            return new Pair<>(new PointF(0.0F, 0.0F), new PointF(1.0F, 1.0F));
        }

        @Override
        public Bitmap getCroppedBitmap() {
            // The accessory icon stands in for the cropped bitmap, so getSkuId is never loaded as
            // an asset here.
            return getIcon();
        }

        @Override
        public String getDescription() {
            YMKPrimitiveData.PatternInfo patternInfo = PanelDataCenter.findPattern(getPanelItem().getGuid());
            // "" is returned when the pattern or its localized info is missing.
            return patternInfo != null && patternInfo.getLocalizedInfo() != null ? patternInfo.getLocalizedInfo().getName() : "";
        }
    }

    public abstract static class BaseDetailItem implements DetailData {
        public final MakeupState editCenter;
        public final SkuInfo skuInfo;

        public BaseDetailItem(MakeupState editCenter, SkuInfo skuInfo) {
            this.editCenter = editCenter;
            this.skuInfo = skuInfo;
        }

        @Override
        public List<YMKPrimitiveData.MakeupColor> getColors() {
            return getMakeupState().getColors();
        }

        @Override
        public int getDefaultIntensity() {
            // Subclasses that report a default intensity must override this.
            throw new UnsupportedOperationException();
        }

        @Override
        public AbstractMakeupState.MakeupLayer getMakeupState() {
            return editCenter.getMakeupLayer(getBeautyMode());
        }

        @Override
        public SkuMetadata.ItemMetadata getItemMetadata() {
            // Item metadata is looked up by the panel item's guid.
            return getSkuInfo().getItemMetadata(getPanelItem().getGuid());
        }

        @Override
        public YMKPrimitiveData.LipstickStyle.Style getLipstickStyle() {
            // Calling this on an item that does not override it throws.
            throw new UnsupportedOperationException("getStyle is not implemented");
        }

        @Override
        public String getSkuId() {
            return getSkuInfo().getSkuId();
        }

        @Override
        public SkuMetadata getMetadata() {
            return getMakeupState().getSkuMetadata();
        }

        @Override
        public int getIntensity() {
            // Any item shown with a percentage must override this, or binding throws.
            throw new UnsupportedOperationException();
        }

        @Override
        public Pair<PointF, PointF> getCropBounds() {
            // These are normalized bounds that keep the full width and the top 0.75 of the height.
            // They match the factor used in getCroppedBitmap, so change both together.
            return new Pair<>(new PointF(0.0F, 0.0F), new PointF(1.0F, 0.75F));
        }

        /** Keeps the top three quarters of the image when cropping is enabled. */
        @Override
        public Bitmap getCroppedBitmap() {
            Bitmap bitmap = AssetUtils.loadBitmapFromAssets(getSkuId());
            // The cropped height is truncated by the int cast, so a 401 px tall image gives 300
            // px, not 301. A null bitmap is passed back as is. This step only runs when a subclass
            // overrides shouldCropImage to return true.
            return shouldCropImage() && bitmap != null
                    ? Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), (int) (bitmap.getHeight() * 0.75)) : bitmap;
        }

        @Override
        public boolean isCustom() {
            return SkuHelper.isCustomSku(getMetadata());
        }

        @Override
        public String getDescription() {
            YMKPrimitiveData.PaletteInfo paletteInfo = PanelDataCenter.findPalette(getMakeupState().getPaletteGuid());
            if (paletteInfo == null) {
                return "";
            }
            String templateId = getSkuInfo().getTemplateId(paletteInfo.getGuid());
            // A non-empty template id takes precedence over the palette name.
            return TextUtils.isEmpty(templateId) ? paletteInfo.getName() : templateId;
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.NONE;
        }

        @Override
        public MakeupState getEditCenter() {
            return editCenter;
        }

        @Override
        public Bitmap getIcon() {
            List<Bitmap> bitmaps = getBitmaps();
            // Returns the first bitmap, or null when the list is empty.
            return !bitmaps.isEmpty() ? bitmaps.get(0) : null;
        }

        @Override
        public String getBrandName() {
            return getMetadata().getBrandName();
        }

        @Override
        public List<Bitmap> getBitmaps() {
            YMKPrimitiveData.PatternInfo patternInfo = PanelDataCenter.findPattern(getMakeupState().getPatternGuid());
            // The list holds at most one thumbnail, and is empty when no pattern matches.
            return patternInfo != null ? Collections.singletonList(AssetUtils.loadBitmapFromAssets(patternInfo.getThumbnailPath())) : Collections.emptyList();
        }

        @Override
        public List<YMKPrimitiveData.MakeupColor> getSelectedColors() {
            return getColors();
        }

        @Override
        public SkuInfo findSkuInfo(String guid) {
            // The base class returns the empty SKU info for every guid.
            return SkuHelper.EMPTY_SKU_INFO;
        }

        @Override
        public String getProductLongName() {
            // Falls back to the short product name when the long name is null or empty.
            return !TextUtils.isEmpty(getMetadata().getProductLongName()) ? getMetadata().getProductLongName() : getMetadata().getProductName();
        }

        public boolean shouldCropImage() {
            // By default no crop is applied, and subclasses opt in.
            return false;
        }

        public String getImagePath() {
            YMKPrimitiveData.PatternInfo patternInfo = PanelDataCenter.findPattern(getMakeupState().getPatternGuid());
            // Returns "" when no pattern matches the layer's pattern guid.
            return patternInfo != null ? patternInfo.getThumbnailPath() : "";
        }

        public SkuInfo getSkuInfo() {
            return skuInfo;
        }

        public String getString(int resId) {
            return Globals.getInstance().getString(resId);
        }
    }
}
