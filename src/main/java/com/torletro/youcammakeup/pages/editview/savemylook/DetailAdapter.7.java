package com.torletro.youcammakeup.pages.editview.savemylook;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.kernelctrl.PeltaRelCache;
import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.sku.SkuInfo;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.torletro.youcammakeup.utility.BackgroundColors;
import com.torletro.youcammakeup.widgetpool.panel.ng.skuset.peltarel.TwoColorDrawable;
import com.google.common.collect.Lists;
import com.pf.common.utility.AssetUtils;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.ResourceUtils;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;
import peltarel.PigmentDrawable;
import observers.SingleObservers;
import app.pattern.ItemAdapter;
import app.pattern.SelectableAdapter;
import app.rx.schedulers.SchedulerProvider;
import java.util.ArrayList;
import java.util.List;

public class DetailAdapter extends ItemAdapter<DetailAdapter.DetailItem, DetailAdapter.ViewHolder> {
    public final List<DetailItem> detailItems = new ArrayList<>();

    /**
     * Data source for one row of the look details: product and SKU info, icon and crop, intensity,
     * colors and the makeup layer it came from.
     */
    public interface DetailData {
        boolean isCustom();

        ItemSubType getItemSubType();

        BeautyMode getBeautyMode();

        MakeupState getEditCenter();

        SkuMetadata.ItemMetadata getItemMetadata();

        SkuUnit.ItemHolder<?> getPanelItem();

        SkuMetadata getMetadata();

        Pair<PointF, PointF> getCropBounds();

        Bitmap getIcon();

        Bitmap getCroppedBitmap();

        String getSkuId();

        String getProductLongName();

        String getBrandName();

        String getName();

        String getDescription();

        List<Bitmap> getBitmaps();

        int getDefaultIntensity();

        int getIntensity();

        YMKPrimitiveData.LipstickStyle.Style getLipstickStyle();

        List<YMKPrimitiveData.MakeupColor> getSelectedColors();

        AbstractMakeupState.MakeupLayer getMakeupState();

        SkuInfo findSkuInfo(String guid);

        List<YMKPrimitiveData.MakeupColor> getColors();
    }

    /**
     * One row: name is the label shown, viewType picks the holder layout, and adapter gives nested
     * lists a Context.
     */
    public static class DetailItem implements ItemAdapter.Item {
        public final DetailData data;
        public final ViewType viewType;
        public final DetailAdapter adapter;
        public final String name;

        public DetailItem(String name, DetailData data, ViewType viewType, DetailAdapter adapter) {
            this.name = name;
            this.data = data;
            this.viewType = viewType;
            this.adapter = adapter;
        }
    }

    /**
     * Accessory rows are pattern based: their panel item is a PatternHolder for the layer's item
     * guid, and their description is the pattern's display name.
     */
    public abstract static class AccessoryDetail extends BaseDetailItem {
        public AccessoryDetail(MakeupState editCenter, SkuInfo skuInfo) {
            super(editCenter, skuInfo);
        }

        @Override
        public SkuUnit.ItemHolder<?> getPanelItem() {
            return new SkuUnit.PatternHolder(getSkuInfo(), getMakeupState().getItemGuid());
        }

        @Override
        public String getSkuId() {
            // The image path is returned as the SKU id for accessories.
            return getImagePath();
        }

        @Override
        public Pair<PointF, PointF> getCropBounds() {
            // The crop covers the whole unit square, from (0,0) to (1,1), which matches
            // getCroppedBitmap returning the full icon.
            return new Pair<>(new PointF(0.0f, 0.0f), new PointF(1.0f, 1.0f));
        }

        @Override
        public Bitmap getCroppedBitmap() {
            return getIcon();
        }

        @Override
        public String getDescription() {
            // Each call builds a new PatternHolder, and findPattern looks up by that holder's id.
            YMKPrimitiveData.ItemInfo itemInfo = PanelDataCenter.findPattern(getPanelItem().getId());
            // Returns an empty string when the pattern is unknown or has no display info.
            return (itemInfo != null && itemInfo.getDisplayInfo() != null) ? itemInfo.getDisplayInfo().getName() : "";
        }
    }

    /**
     * Eye tail adjustment row; overall, left and right values are read from the edit center, and
     * the summary always shows.
     */
    public static class EyeTailDetail extends AdjustItem {
        public EyeTailDetail(MakeupState editCenter) {
            super(editCenter);
        }

        @Override
        public int getIconRes() {
            return com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.drawable.btn_gp_adjust_eye_tail_n;
        }

        @Override
        public int getOverallValue() {
            return editCenter.getEyeTailOverall();
        }

        @Override
        public int getLeftValue() {
            return editCenter.getEyeTailLeft();
        }

        @Override
        public int getRightValue() {
            return editCenter.getEyeTailRight();
        }

        @Override
        public String getSummary() {
            return buildSummary();
        }

        @Override
        public boolean hasSummary() {
            return true;
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.EYE_TAIL;
        }

        @Override
        public String getName() {
            return getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.beautifier_tail);
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.EYE_TAIL;
        }
    }

    /**
     * Eye outer adjustment row; overall, left and right values are read from the edit center, and
     * the summary always shows.
     */
    public static class EyeOuterDetail extends AdjustItem {
        public EyeOuterDetail(MakeupState editCenter) {
            super(editCenter);
        }

        @Override
        public int getIconRes() {
            return com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.drawable.btn_gp_adjust_eye_outer_n;
        }

        @Override
        public int getOverallValue() {
            return editCenter.getEyeOuterOverall();
        }

        @Override
        public int getLeftValue() {
            return editCenter.getEyeOuterLeft();
        }

        @Override
        public int getRightValue() {
            return editCenter.getEyeOuterRight();
        }

        @Override
        public String getSummary() {
            return buildSummary();
        }

        @Override
        public boolean hasSummary() {
            return true;
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.EYE_OUTER;
        }

        @Override
        public String getName() {
            return getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.beautifier_outer);
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.EYE_OUTER;
        }
    }

    /**
     * Eye under adjustment row; overall, left and right values are read from the edit center, and
     * the summary always shows.
     */
    public static class EyeUnderDetail extends AdjustItem {
        public EyeUnderDetail(MakeupState editCenter) {
            super(editCenter);
        }

        @Override
        public int getIconRes() {
            return com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.drawable.btn_gp_adjust_eye_under_n;
        }

        @Override
        public int getOverallValue() {
            return editCenter.getEyeUnderOverall();
        }

        @Override
        public int getLeftValue() {
            return editCenter.getEyeUnderLeft();
        }

        @Override
        public int getRightValue() {
            return editCenter.getEyeUnderRight();
        }

        @Override
        public String getSummary() {
            return buildSummary();
        }

        @Override
        public boolean hasSummary() {
            return true;
        }

        @Override
        public BeautyMode getBeautyMode() {
            return BeautyMode.EYE_UNDER;
        }

        @Override
        public String getName() {
            return getString(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.string.beautifier_under);
        }

        @Override
        public ItemSubType getItemSubType() {
            return ItemSubType.EYE_UNDER;
        }
    }

    public static class ViewHolder extends SelectableAdapter.SelectableViewHolder {

        public static class DefaultViewHolder extends ViewHolder.BaseViewHolder {
            public DefaultViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bind(DetailItem item) {
                DetailData defaultDetailData = item.data;
                featureName.setText(item.name);
                iconView.setImageBitmap(defaultDetailData.getIcon());
            }
        }

        public static class PercentViewHolder extends ViewHolder.BaseViewHolder {
            public PercentViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bind(DetailItem item) {
                DetailData defaultDetailData = item.data;
                super.bind(item);
                // Appends a percent sign to the raw intensity, e.g. 75 shows "75%".
                valueText.setText(defaultDetailData.getIntensity() + "%");
            }
        }

        public static class PercentTextViewHolder extends ViewHolder.BaseViewHolder {
            public PercentTextViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bind(DetailItem item) {
                DetailData defaultDetailData = item.data;
                super.bind(item);
                valueText.setText(defaultDetailData.getIntensity() + "%");
            }
        }

        public static class EffectNameViewHolder extends ViewHolder.BaseViewHolder {
            public final TextView effectName = (TextView) findChildView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.details_effect_name);

            public EffectNameViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bind(DetailItem item) {
                DetailData defaultDetailData = item.data;
                featureName.setText(item.name);
                iconView.setImageBitmap(defaultDetailData.getIcon());
                effectName.setText(item.data.getDescription());
            }
        }

        /**
         * Shows the hair dye result as a pattern image, or as one or two mask colors drawn as a
         * background.
         */
        public static class PeltaRelViewHolder extends ViewHolder.BaseViewHolder {
            public final ImageView twoColorView = (ImageView) findChildView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.twoColorView);
            public final View colorsContainer = findChildView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.details_colors_container);

            public PeltaRelViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bind(DetailItem item) {
                DetailData defaultDetailData = item.data;
                featureName.setText(item.name);
                iconView.setImageBitmap(defaultDetailData.getIcon());
                valueText.setText(formatIntensity(defaultDetailData));
                // The colors container is hidden on every bind because holders are reused;
                // otherwise a previous row's state would carry over.
                colorsContainer.setVisibility(View.GONE);
                List<YMKPrimitiveData.MakeupColor> colors = item.data.getSelectedColors();
                // This cast assumes hair dye rows always carry a PatternMakeupState; any other
                // makeup layer throws ClassCastException here.
                YMKPrimitiveData.PeltaRelPatternType type = ((AbstractMakeupState.PatternMakeupState) defaultDetailData.getMakeupState()).getPatternType();
                applyPatternColors(type, defaultDetailData);

                // && binds tighter than ||, so the percent text hides when more than one color is
                // selected, or for a one-color ombre whatever the colors.
                if (!CollectionUtils.isCollectionEmpty(colors) && colors.size() > 1 || type == YMKPrimitiveData.PeltaRelPatternType.ONE_COLOR_OMBRE) {
                    valueText.setVisibility(View.GONE);
                }
            }

            public final void applyPatternColors(YMKPrimitiveData.PeltaRelPatternType type, DetailData data) {
                // FULL_COLORS shows a prebuilt pattern image from assets as the view's image;
                // every other type paints the selected colors as the view's background.
                if (type == YMKPrimitiveData.PeltaRelPatternType.FULL_COLORS) {
                    Bitmap bitmap = AssetUtils.loadBitmapFromAssets(((AbstractMakeupState.PatternMakeupState) data.getMakeupState()).getPatternImagePath());
                    twoColorView.setImageBitmap(bitmap);
                } else {
                    loadColorsThenApply(data.getSelectedColors(), type);
                }
            }

            public void loadColorsThenApply(List<YMKPrimitiveData.MakeupColor> colors, YMKPrimitiveData.PeltaRelPatternType type) {
                // Null or empty colors leave twoColorView untouched, so it keeps whatever
                // background it already had.
                if (CollectionUtils.isCollectionEmpty(colors)) return;
                // The fast path draws straight away when every color's mask file path is known;
                // otherwise thumbnails are built first.
                if (allMasksExist(colors)) {
                    setBackgroundFromColors(colors, type);
                } else {
                    // Masks are missing: build them first, then draw once done
                    VenusHelper.getInstance().initPeltaRelColorThumbnails(colors)
                            .observeOn(SchedulerProvider.mainThread())
                            .doOnError(e -> logThumbnailFailure(e))
                            .doFinally(() -> applyColorBackground(colors, type))
                            .subscribe(SingleObservers.fromConsumer(aBoolean -> logThumbnailSuccess(aBoolean)));
                }
            }

            public static void logThumbnailFailure(Throwable e) {
                Log.errorWithThrowable("DetailAdapter", "initPeltaRelColorThumbnails failed: ", e);
            }

            public static void logThumbnailSuccess(Boolean success) {
                Log.debug("DetailAdapter", "initPeltaRelColorThumbnails success: " + success);
            }

            public final void applyColorBackground(List<YMKPrimitiveData.MakeupColor> colors, YMKPrimitiveData.PeltaRelPatternType type) {
                setBackgroundFromColors(colors, type);
            }

            public void setBackgroundFromColors(List<YMKPrimitiveData.MakeupColor> colors, YMKPrimitiveData.PeltaRelPatternType type) {
                // Only one or two colors are drawn; zero or three or more leave the background
                // unchanged.
                switch (colors.size()) {
                    case 1:
                        // decodeFile returns null for a missing or unreadable file, so a null
                        // check guards each bitmap and nothing is drawn without it.
                        Bitmap whiteBmp = BitmapFactory.decodeFile(PeltaRelCache.getMaskPath(colors.get(0).getColorCode(), colors.get(0).getMaskKey()));
                        if (whiteBmp != null)
                            twoColorView.setBackground(new TwoColorDrawable(whiteBmp, whiteBmp));
                        break;
                    case 2:
                        Bitmap whiteOrTopBmp = BitmapFactory.decodeFile(PeltaRelCache.getMaskPath(colors.get(0).getColorCode(), colors.get(0).getMaskKey()));
                        Bitmap blackOrBottomBmp = BitmapFactory.decodeFile(PeltaRelCache.getMaskPath(colors.get(1).getColorCode(), colors.get(1).getMaskKey()));
                        if (whiteOrTopBmp != null && blackOrBottomBmp != null) {
                            // PigmentDrawable takes the bottom mask first and the top second, the
                            // reverse of TwoColorDrawable's argument order.
                            if (type == YMKPrimitiveData.PeltaRelPatternType.TWO_COLOR_PIGMENT)
                                twoColorView.setBackground(new PigmentDrawable(blackOrBottomBmp, whiteOrTopBmp));
                            else
                                twoColorView.setBackground(new TwoColorDrawable(whiteOrTopBmp, blackOrBottomBmp));
                        }
                        break;
                    default:
                        break;
                }
            }

            /**
             * An empty path means the mask for that color is not cached yet. An empty iterable
             * returns true, but loadColorsThenApply returns before calling this with no colors.
             */
            public static boolean allMasksExist(Iterable<YMKPrimitiveData.MakeupColor> colors) {
                for (YMKPrimitiveData.MakeupColor c : colors) {
                    if (TextUtils.isEmpty(PeltaRelCache.getMaskPath(c.getColorCode(), c.getMaskKey()))) return false;
                }
                return true;
            }
        }

        public static class ImageViewHolder extends ViewHolder.BaseViewHolder {
            public ImageViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bind(DetailItem item) {
                DetailData defaultDetailData = item.data;
                featureName.setText(item.name);
                iconView.setImageBitmap(defaultDetailData.getIcon());
            }
        }

        public static class SolidColorViewHolder extends ViewHolder.BaseViewHolder {
            public final View colorsContainer = findChildView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.details_colors_container);
            public final View imageContainer = findChildView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.details_image_container);

            public SolidColorViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bind(DetailItem item) {
                // This holder only works with BackgroundItem data; any other DetailData throws
                // ClassCastException.
                DetailAdapter.BackgroundItem backgroundCallItem = (DetailAdapter.BackgroundItem) item.data;
                featureName.setText(item.name);
                valueText.setVisibility(View.GONE);
                {
                    // reset
                    colorsContainer.setVisibility(View.GONE);
                }
                // With no background id the row shows the item's icon; with one, it shows a swatch
                // of that id converted to a hex color. Color.parseColor throws
                // IllegalArgumentException if that string is not a valid color.
                if (TextUtils.isEmpty(backgroundCallItem.getBackgroundId())) {
                    iconView.setImageBitmap(backgroundCallItem.getIcon());
                } else {
                    imageContainer.setVisibility(View.GONE);
                    colorsContainer.setVisibility(View.VISIBLE);
                    colorView.setOneColor(Color.parseColor(BackgroundColors.toHexColor(backgroundCallItem.getBackgroundId())));
                }
            }
        }

        /**
         * Shows a reshape item's children in a nested list; each child row is single or multi
         * depending on whether it has a summary.
         */
        public static class Reshape extends ViewHolder.ItemBaseViewHolder {
            public final RecyclerView recyclerView = (RecyclerView) findChildView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.details_reshape_recycler_view);
            public List<ReshapeItem> reshapeItems;
            public ItemAdapter<ReshapeItem, ReshapeViewHolder> reshapeAdapter;

            /**
             * The order of these constants matters because getItemViewType returns the ordinal.
             */
            public enum ViewType implements SelectableAdapter.ViewHolderFactory<ReshapeViewHolder> {
                MULTI_ITEMS {
                    @Override
                    public ReshapeViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                        return new ReshapeViewHolder.MultiItemViewHolder(
                                inflater.inflate(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.layout.detail_reshape_multiple_items, parent, false));
                    }
                },
                SINGLE_ITEM {
                    @Override
                    public ReshapeViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                        return new ReshapeViewHolder(
                                inflater.inflate(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.layout.detail_reshape_single_item, parent, false));
                    }
                },
                ;
            }

            public Reshape(View itemView) {
                super(itemView);
            }

            @Override
            public void bind(DetailItem item) {
                featureName.setText(item.name);
                // The nested adapter and its children are built on this holder's first bind only;
                // later binds reattach the same adapter and keep the first item's children and
                // callback.
                if (reshapeAdapter == null) {
                    reshapeAdapter = new ItemAdapter<ReshapeItem, ReshapeViewHolder>(item.adapter.getContext(), Lists.newArrayList(ViewType.values())) {
                        @Override
                        public void onBindViewHolder(ReshapeViewHolder holder, int position) {
                            super.onBindViewHolder(holder, position);
                            holder.bindItem(position, reshapeItems);
                            AdjustItem data = (AdjustItem) item.data;
                            // Rows are disabled when the parent item has no click callback,
                            // matching onChildSelected, which does nothing in that case.
                            holder.itemView.setEnabled(data.getCallback() != null);
                        }

                        @Override
                        public int getItemViewType(int position) {
                            // Returning the enum ordinal works because the factory list passed to
                            // the constructor is ViewType.values(), in the same order.
                            return reshapeItems.get(position).viewType.ordinal();
                        }
                    };

                    this.reshapeItems = new ArrayList<>();
                    AdjustItem defaultDetailData = (AdjustItem) item.data;
                    if (!CollectionUtils.isCollectionEmpty(defaultDetailData.getChildren())) {
                        for (AdjustItem child : defaultDetailData.getChildren()) {
                            // Children with a summary use the multi-item layout, where the summary
                            // has its own text view; the others use the single-item layout.
                            this.reshapeItems.add(new ReshapeItem(child, toViewType(child.hasSummary())));
                        }
                    }

                    // The filter runs for every child row and always returns true, so tapping a
                    // row always selects it.
                    this.reshapeAdapter.setSelectFilterForAll(child -> onChildSelected(item, child));
                    this.reshapeAdapter.replaceItems(reshapeItems);
                }

                recyclerView.setAdapter(reshapeAdapter);
            }

            public final ViewType toViewType(boolean summary) {
                return summary ? ViewType.MULTI_ITEMS : ViewType.SINGLE_ITEM;
            }

            // Hands the tapped child over to the parent item's callback; always accepts the selection
            public final boolean onChildSelected(DetailItem item, SelectableAdapter.SelectableViewHolder selectedHolder) {
                DetailData data = item.data;
                AdjustItem detailData = (AdjustItem) data;
                if (detailData.getCallback() != null) {
                    int p = selectedHolder.getAdapterPosition();
                    // getAdapterPosition returns -1 (NO_POSITION) while the holder is detached or
                    // pending layout, so the range check keeps a stale tap from reaching the list.
                    if (p >= 0 && p < reshapeItems.size()) {
                        AdjustItem selectedItem = (AdjustItem) reshapeItems.get(p).data;
                        detailData.getCallback().onItemClick(detailData, selectedItem);
                    }
                }

                return true;
            }

            public final class ReshapeItem implements ItemAdapter.Item {
                public final DetailData data;
                public final ViewType viewType;

                public ReshapeItem(DetailData data, ViewType viewType) {
                    this.data = data;
                    this.viewType = viewType;
                }
            }

            public static class ReshapeViewHolder extends SelectableAdapter.SelectableViewHolder {
                public final View divider = findChildView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.details_product_divider);
                public final TextView titleText = (TextView) findChildView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.reshapeText);
                public final ImageView patternImage = (ImageView) findChildView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.details_pattern_image);

                public ReshapeViewHolder(View view) {
                    super(view);
                }

                @SuppressLint("SetTextI18n")
                public void bindItem(int index, List<ReshapeItem> reshapeItems) {
                    // Out-of-range indexes are ignored so a stale position cannot throw.
                    if (index < 0 || index >= reshapeItems.size()) return;
                    // The divider is drawn under every row except the last; for three rows,
                    // indexes 0 and 1 show it and index 2 does not.
                    divider.setVisibility(index != reshapeItems.size() - 1 ? View.VISIBLE : View.GONE);
                    ReshapeItem item = reshapeItems.get(index);
                    if (item != null) {
                        AdjustItem data = (AdjustItem) item.data;
                        patternImage.setImageDrawable(ResourceUtils.getDrawable(data.getIconRes()));
                        // The summary is appended straight after the name with no separator, so
                        // any spacing must come from the summary string.
                        titleText.setText(data.getName() + data.getSummary());
                    }
                }

                public static class MultiItemViewHolder extends ReshapeViewHolder {
                    public final TextView multiIntensityText;

                    public MultiItemViewHolder(View view) {
                        super(view);
                        multiIntensityText = (TextView) view.findViewById(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.reshapeMultiIntensity);
                    }

                    @Override
                    public void bindItem(int index, List<ReshapeItem> reshapeItems) {
                        if (index < 0 || index >= reshapeItems.size()) return;
                        divider.setVisibility(index != reshapeItems.size() - 1 ? View.VISIBLE : View.GONE);
                        ReshapeItem item = reshapeItems.get(index);
                        if (item != null) {
                            AdjustItem data = (AdjustItem) item.data;
                            patternImage.setImageDrawable(ResourceUtils.getDrawable(data.getIconRes()));
                            // The multi-item layout splits name and summary into two text views
                            // instead of joining them.
                            titleText.setText(data.getName());
                            multiIntensityText.setText(data.getSummary());
                        }
                    }
                }
            }
        }

        public static class ItemBaseViewHolder extends ViewHolder.BaseViewHolder {
            public final ImageView shapeImage = (ImageView) findChildView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.details_shape_image);
            public final TextView shapeIntensityText = (TextView) findChildView(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.details_shape_intensity);

            public ItemBaseViewHolder(View itemView) {
                super(itemView);
            }

            @Override
            public void bind(DetailItem item) {
                DetailData defaultDetailData = item.data;
                featureName.setText(item.name);
                iconView.setImageBitmap(defaultDetailData.getIcon());
                setColorIntensities(defaultDetailData.getSelectedColors());
                valueText.setText(formatIntensity(defaultDetailData));
            }

            @Override
            public String formatIntensity(DetailData item) {
                // Intensity is shown as a plain percentage, e.g. 40 becomes "40%".
                return item.getIntensity() + "%";
            }
        }

        public ViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Does nothing by default; each holder type fills its own views.
         */
        public void bind(DetailItem item) {

        }

        public void setDividerVisible(boolean isVisible) {

        }
    }
}
