/*
 * Shows eyeshadow palettes as one flat list of rows. setItems turns palette holders into a list
 * that starts with defaultItem. Each distinct palette guid gets a PALETTE header row, followed by
 * sub-palette rows whose view type createItem picks from the swatch count. Row text is bound
 * synchronously in onBindViewHolder. Colors arrive asynchronously: loadData wraps them in a
 * ColorsPayload, and bindItemData uses that payload to fill swatches, markers, the trailing gap
 * and the accessibility description. updateColorsForSku swaps the colors on the matching
 * sub-palette rows and then redraws the whole list.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.eyeshadow;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.kernelctrl.sku.SkuInfo;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorSelectionCache;
import com.google.common.collect.ImmutableList;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.StringUtils;
import com.pf.common.utility.ViewHelper;
import com.pf.ymk.model.YMKPrimitiveData;

import app.pattern.ColorListAdapter;
import app.pattern.SelectableAdapter;
import app.pattern.SkuPanelAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import io.reactivex.Single;

import w.RoundedColorView;

/**
 * ColorsPayload carries the loaded colors for one row, so swatch binding waits for loadData to
 * finish, while names and notes are set as soon as the row binds.
 */
public class EyeShadowPaletteAdapter extends SkuPanelAdapter<EyeShadowPaletteAdapter.PaletteItem, EyeShadowPaletteAdapter.ItemViewHolder, EyeShadowPaletteAdapter.ColorsPayload> {
    public EyeShadowPaletteAdapter(Activity activity) {
        // getItemViewType returns ViewType ordinals, and passing values() keeps each type at the
        // list position equal to its ordinal.
        this(activity, Arrays.asList(ViewType.values()));
    }

    public EyeShadowPaletteAdapter(Activity activity, List<? extends SelectableAdapter.ViewHolderFactory<ItemViewHolder>> viewTypes) {
        super(activity, viewTypes, false);
    }

    /**
     * Each of these three helpers reads a different SkuInfo field for the item's own guid: the
     * title comes from getName, the note from getThumbnail and the subtitle from getTitle.
     */
    public static String getPaletteTitle(ColorListAdapter.ColorItem item) {
        return item.getPaletteHolder().getSkuInfo().getName(item.getGuid());
    }

    public static String getPaletteNote(ColorListAdapter.ColorItem item) {
        return item.getPaletteHolder().getSkuInfo().getThumbnail(item.getGuid());
    }

    public static String getPaletteSubtitle(ColorListAdapter.ColorItem item) {
        return item.getPaletteHolder().getSkuInfo().getTitle(item.getGuid());
    }

    /**
     * The state and the payload's own colors field both take the colors that were loaded, so
     * onBindItem binds swatches from the loaded list.
     */
    public static ColorsPayload createColorsPayload(
            int index,
            PaletteItem item,
            List<YMKPrimitiveData.MakeupColor> colors) {

        return new ColorsPayload(index, item, colors, colors);
    }

    /**
     * Scans in list order and returns -1 when no row has this palette guid. setItems places a
     * guid's PALETTE header before its sub rows, so a match is normally the header's index.
     */
    public int indexOfPalette(String paletteId) {
        for (PaletteItem paletteItem : items2) {
            if (paletteItem.getPaletteHolder().getGuid().equals(paletteId)) {
                return items2.indexOf(paletteItem);
            }
        }
        return -1;
    }

    @Override
    public PaletteItem createItem(SkuUnit.PaletteHolder paletteHolder) {
        // When a color id string is present, the swatch count is the number of listed ids within
        // the palette's color count, so ids beyond the palette add no swatches. For example, ids
        // 0, 1 and 5 on a 3-color palette give colorType 2.
        int colorType;
        if (!TextUtils.isEmpty(paletteHolder.getColorIdString())) {
            colorType = 0;
            for (int colorId : paletteHolder.getColorIndices()) {
                if (colorId < paletteHolder.getItem().getColorCount()) {
                    ++colorType;
                }
            }
        } else {
            colorType = paletteHolder.getItem().getColorCount();
        }
        // Counts 1 to 5 map to the layout with that many swatches; a count of 0 or above 5 falls
        // to NONE.
        ViewType viewType;
        switch (colorType) {
            case 1:
                viewType = ViewType.SUB_PALETTE_COLOR_1;
                break;
            case 2:
                viewType = ViewType.SUB_PALETTE_COLOR_2;
                break;
            case 3:
                viewType = ViewType.SUB_PALETTE_COLOR_3;
                break;
            case 4:
                viewType = ViewType.SUB_PALETTE_COLOR_4;
                break;
            case 5:
                viewType = ViewType.SUB_PALETTE_COLOR_5;
                break;
            default:
                viewType = ViewType.NONE;
        }
        // A non-empty title overrides the count-based type, and bindItemData later passes that
        // title to setPaletteImage as an image file path.
        if (!StringUtils.isEmpty(paletteHolder.getTitle())) {
            viewType = ViewType.SUB_PALETTE_COLOR_PICTURE;
        }
        return new PaletteItem(paletteHolder, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        boolean selected = isSelected(position);
        // The activated state mirrors the selection, so the layout can style the selected row.
        holder.itemView.setActivated(selected);

        final PaletteItem item = getItem(position);

        PaletteItem nextItem = null;
        if (position < getItemCount() - 1) {
            nextItem = getItem(position + 1);
        }

        // True only for a PALETTE header that is last in the list or is followed by another
        // header, which means it has no sub rows; such a header shows the subtitle, and every
        // other row shows the title.
        boolean notShowTitle = (PaletteItem.getViewType(item) == ViewType.PALETTE && (nextItem == null || PaletteItem.getViewType(nextItem) == ViewType.PALETTE));
        if (notShowTitle) {
            holder.setNameText(getPaletteSubtitle(item));
        } else {
            holder.setNameText(getPaletteTitle(item));
        }
        // The note is the getThumbnail text; setTitle hides the note view (INVISIBLE, keeping its
        // space) when that text is empty.
        holder.setTitle(getPaletteNote(item));
    }

    @Override
    public void bindItemData(@NonNull ItemViewHolder holder, @NonNull ColorsPayload payload) {
        super.bindItemData(holder, payload);
        final PaletteItem item = payload.item;

        boolean selected = isSelected(payload.position);
        // True when the row offers no call to action, no free sample and no more-info link.
        boolean notShowCV = !payload.hasCallToAction() && !item.getPaletteHolder().hasFreeSample() && !item.getPaletteHolder().hasMoreInfo();

        // The note is hidden on a selected item that offers an action
        holder.setTitleVisibility(
                (!TextUtils.isEmpty(EyeShadowPaletteAdapter.getPaletteNote(item)) && (!selected || notShowCV))
                        ? View.VISIBLE : View.GONE);

        // NONE and PALETTE rows have no swatches, so binding stops after the note visibility is
        // set.
        if (PaletteItem.getViewType(item) == ViewType.NONE || PaletteItem.getViewType(item) == ViewType.PALETTE) {
            return;
        }

        List<YMKPrimitiveData.MakeupColor> subPaletteColors;
        List<Integer> colorIds = item.getPaletteHolder().getColorIndices();
        // With no color ids, the swatches map one to one onto the colors. Otherwise each id
        // selects a color by index. Ids at or past the color count are skipped, and each marker
        // sits on the swatch its color fills.
        if (CollectionUtils.isCollectionEmpty(colorIds)) {
            subPaletteColors = payload.colors;
            for (int i = 0; i < subPaletteColors.size(); i++) {
                holder.setColorMarker(i, item, i);
            }
        } else {
            subPaletteColors = new ArrayList<>();
            for (int i = 0; i < colorIds.size(); i++) {
                int colorId = colorIds.get(i);
                if (colorId < payload.colors.size()) {
                    subPaletteColors.add(payload.colors.get(colorId));
                    // The marker index is the swatch position, not the id. For example, ids [0, 4,
                    // 1] on 3 colors give swatches 0 and 1, with colorId 0 marked at slot 0 and
                    // colorId 1 at slot 1.
                    holder.setColorMarker(subPaletteColors.size() - 1, item, colorId);
                }
            }
        }
        // SubPaletteViewHolder fills at most five swatches; slots past the list's size are left as
        // they are.
        holder.setColorList(subPaletteColors);

        holder.setPaletteImage(item.getPaletteHolder().getTitle());

        // The gap shows only under the last sub row before the next palette's header.
        holder.setColorGapVisible(payload.position + 1 < getItemCount() && PaletteItem.getViewType(getItem(payload.position + 1)) == ViewType.PALETTE);

        // The accessibility text is the name, then a space, then the swatch count, the sub-palette
        // string, the row's offset from its header, and the button string. For example, a 3-color
        // row at position 5 under a header at 3 reads name, "3", sub-palette string, "2", button
        // string.
        int paletteIndex = indexOfPalette(item.getPaletteHolder().getGuid());
        SkuUnit.ItemHolder itemHolder = item.getPaletteHolder();
        SkuInfo skuInfo = itemHolder.getSkuInfo();
        String name = skuInfo.getTemplateId(itemHolder.getGuid());
        // Falls back to the thumbnail text when the SKU has no template id for this guid.
        if (TextUtils.isEmpty(name)) {
            name = skuInfo.getThumbnail(itemHolder.getGuid());
        }
        final String num = subPaletteColors.size() + Globals.getAppContext().getString(R.string.accessibility_sub_palette) + (payload.position - paletteIndex);
        String position = name + " " + num + Globals.getAppContext().getString(R.string.accessibility_button);
        holder.setDescription(position);
    }

    /**
     * skuId must be non-null because equals is called on it. Only sub-palette rows of that palette
     * take the new colors, and headers are skipped. The whole list is redrawn even when no row
     * matched.
     */
    public void updateColorsForSku(List<YMKPrimitiveData.MakeupColor> colors, String skuId) {
        for (int position = 0; position < getItemCount(); position++) {
            final PaletteItem item = getItem(position);
            if (skuId.equals(item.getPaletteHolder().getGuid())
                    && (PaletteItem.getViewType(item) == ViewType.SUB_PALETTE_COLOR_1
                    || PaletteItem.getViewType(item) == ViewType.SUB_PALETTE_COLOR_2
                    || PaletteItem.getViewType(item) == ViewType.SUB_PALETTE_COLOR_3
                    || PaletteItem.getViewType(item) == ViewType.SUB_PALETTE_COLOR_4
                    || PaletteItem.getViewType(item) == ViewType.SUB_PALETTE_COLOR_5
                    || PaletteItem.getViewType(item) == ViewType.SUB_PALETTE_COLOR_PICTURE
            )) {
                refreshItem(position);
                item.setColors(colors);
            }
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Object getKey(int position) {
        final PaletteItem item = getItem(position);
        // The key joins the guid, the color id string and the current view type. Two sub rows of
        // one palette with different id sets get different keys, and so does a row once selection
        // changes its type to NONE.
        return item.getGuid() + "_" + item.getPaletteHolder().getColorIdString() + "_" + getItemViewType(position);
    }

    @NonNull
    @Override
    public Single<ColorsPayload> loadData(final int position) {
        final PaletteItem item = getItem(position);
        // The position and item are captured when the request is made, and the payload carries
        // them back for bindItemData.
        return loadColorsAsync(item)
                .map(colors -> createColorsPayload(position, item, colors));
    }

    @Override
    public int getItemViewType(int position) {
        // The selected row is drawn with the NONE layout whatever its own type.
        if (isSelectedAt(position)) {
            return ViewType.NONE.ordinal();
        }

        return PaletteItem.getViewType(getItem(position)).ordinal();
    }

    @Override
    public void setItems(Iterable<SkuUnit.PaletteHolder> items) {
        // The cast requires a List; any other Iterable throws ClassCastException here.
        final List<SkuUnit.PaletteHolder> paletteHolderList = (List<SkuUnit.PaletteHolder>) items;
        final List<PaletteItem> itemList = new ArrayList<>();
        Collection<String> paletteIdList = new ArrayList<>();
        // The default item is always row 0, so palette rows start at index 1.
        itemList.add(defaultItem);

        for (int i = 0; i < paletteHolderList.size(); i++) {
            SkuUnit.PaletteHolder paletteHolder = paletteHolderList.get(i);
            // The first holder with a guid gives a header, and also a sub row if the next holder
            // shares the guid; later holders with that guid give sub rows only. For example, guids
            // A, A, B give default, header A, sub A, sub A, header B, and a lone B gets no sub
            // row.
            if (!paletteIdList.contains(paletteHolder.getGuid())) {
                itemList.add(new PaletteItem(paletteHolder, ViewType.PALETTE));
                paletteIdList.add(paletteHolder.getGuid());
                SkuUnit.ItemHolder nextHolder = i < paletteHolderList.size() - 1 ? paletteHolderList.get(i + 1) : null;
                if (nextHolder != null && TextUtils.equals(paletteHolder.getGuid(), nextHolder.getGuid())) {
                    itemList.add(createItem(paletteHolder));
                }
            } else {
                itemList.add(createItem(paletteHolder));
            }
        }
        replaceItems(itemList);
    }

    /**
     * Pairs a palette holder with the view type fixed at creation; getItemViewType reads it unless
     * the row is selected.
     */
    public static final class PaletteItem extends ColorListAdapter.ColorItem {

        public PaletteItem(
                SkuUnit.PaletteHolder paletteHolder,
                final ViewType viewType) {
            super(paletteHolder);
            this.viewType = viewType;
        }

        public final ViewType viewType;

        public static ViewType getViewType(EyeShadowPaletteAdapter.PaletteItem item) {
            return item.viewType;
        }
    }

    /**
     * Row holder for NONE and PALETTE rows. Its swatch, marker, image and gap setters do nothing;
     * SubPaletteViewHolder overrides them.
     */
    public static class ItemViewHolder extends ColorListAdapter.ColorViewHolder {
        public final TextView titleView;

        public ItemViewHolder(View itemView) {
            this(itemView, true);
        }

        public ItemViewHolder(View itemView, boolean animateFocus) {
            super(itemView, animateFocus);
            // setTitle and setTitleVisibility both act on the view with id itemName. Only
            // setTitleVisibility tolerates a layout without it.
            this.titleView = (TextView) findChildView(R.id.itemName);
        }

        @Override
        public void setColors2(List<YMKPrimitiveData.MakeupColor> colors) {
        }

        @Override
        public void setPaletteImage(String imagePath) {
        }

        public void setColorMarker(int index, PaletteItem paletteItem, int colorId) {

        }

        public void setColorList(List<YMKPrimitiveData.MakeupColor> colorList) {

        }

        public void setTitle(CharSequence title) {
            if (TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.INVISIBLE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(title);
            }
        }

        public void setTitleVisibility(int visible) {
            if (titleView != null) {
                titleView.setVisibility(visible);
            }
        }

        public void setColorGapVisible(boolean availableMore) {

        }
    }


    /**
     * Each constant inflates its own layout. NONE and PALETTE build plain ItemViewHolders, and the
     * sub-palette types build SubPaletteViewHolders.
     */
    public enum ViewType implements SelectableAdapter.ViewHolderFactory<ItemViewHolder> {

        NONE {
            @NonNull
            @Override
            public ItemViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
                // Only NONE uses the inflater it is given; the other types build an inflater from
                // the parent's context.
                return new ItemViewHolder(inflater.inflate(R.layout.item_color_feature_none_makeup_blue, parent, false));
            }
        },

        PALETTE {
            @NonNull
            @Override
            public ItemViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_template_eye_shadow, parent, false);
                return new ItemViewHolder(itemView);
            }
        },

        SUB_PALETTE_COLOR_1 {
            @NonNull
            @Override
            public ItemViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_palette_sku_1_color, parent, false);
                return new SubPaletteViewHolder(itemView);
            }
        },

        SUB_PALETTE_COLOR_2 {
            @NonNull
            @Override
            public ItemViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_palette_sku_2_color, parent, false);
                return new SubPaletteViewHolder(itemView);
            }
        },
        SUB_PALETTE_COLOR_3 {
            @NonNull
            @Override
            public ItemViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_palette_sku_3_color, parent, false);
                return new SubPaletteViewHolder(itemView);
            }
        },
        SUB_PALETTE_COLOR_4 {
            @NonNull
            @Override
            public ItemViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_palette_sku_4_color, parent, false);
                return new SubPaletteViewHolder(itemView);
            }
        },
        SUB_PALETTE_COLOR_5 {
            @NonNull
            @Override
            public ItemViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_palette_sku_5_color, parent, false);
                return new SubPaletteViewHolder(itemView);
            }
        },

        SUB_PALETTE_COLOR_PICTURE {
            @NonNull
            @Override
            public ItemViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_palette_sku_image_color, parent, false);
                return new SubPaletteViewHolder(itemView);
            }
        };

        /**
         * Lists the constants in the same order as values().
         */
        public static ViewType[] getAll() {
            return new ViewType[] {
                    NONE, PALETTE, SUB_PALETTE_COLOR_1, SUB_PALETTE_COLOR_2, SUB_PALETTE_COLOR_3,
                    SUB_PALETTE_COLOR_4, SUB_PALETTE_COLOR_5, SUB_PALETTE_COLOR_PICTURE,
            };
        }
    }


    /**
     * Holds five swatch slots looked up by ids color1 to color5 in order. The slot index used by
     * setColorList matches the index into markerIds.
     */
    public static class SubPaletteViewHolder extends ItemViewHolder {
        public final List<ColorSwatchHolder> colorHolders;
        public final ImageView paletteImage;
        public final View colorGap;

        public SubPaletteViewHolder(View itemView) {
            super(itemView);
            colorHolders = ImmutableList.of(
                    new ColorSwatchHolder(itemView.findViewById(R.id.color1)),
                    new ColorSwatchHolder(itemView.findViewById(R.id.color2)),
                    new ColorSwatchHolder(itemView.findViewById(R.id.color3)),
                    new ColorSwatchHolder(itemView.findViewById(R.id.color4)),
                    new ColorSwatchHolder(itemView.findViewById(R.id.color5))
            );

            paletteImage = (ImageView) findChildView(R.id.palette_item_image);
            colorGap = findChildView(R.id.color_gap);
        }

        @Override
        public void setPaletteImage(String imagePath) {
            // decodeFile returns null when the path cannot be decoded, and the image view then
            // keeps whatever it showed before.
            final Bitmap image = BitmapFactory.decodeFile(imagePath);
            if (image != null) {
                paletteImage.setImageBitmap(image);
            }
        }

        /**
         * Index-aligned with colorHolders, so the marker at index i sits on swatch i.
         */
        public static final List<Integer> markerIds = ImmutableList.of(
                R.id.colorPickerAdjustMarker1,
                R.id.colorPickerAdjustMarker2,
                R.id.colorPickerAdjustMarker3,
                R.id.colorPickerAdjustMarker4,
                R.id.colorPickerAdjustMarker5
        );

        @Override
        public void setColorMarker(int index, PaletteItem paletteItem, int colorId) {
            // index must be below five, the size of markerIds. The marker shows when
            // ColorSelectionCache holds a color for this SKU guid, palette guid and color id.
            boolean isAdjusted = ColorSelectionCache.getInstance().hasColor(paletteItem.getPaletteHolder().getSkuGuid(), paletteItem.getPaletteHolder().getGuid(), colorId);
            ViewHelper.find(itemView, markerIds.get(index))
                    .setVisibility(isAdjusted ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public void setColorList(List<YMKPrimitiveData.MakeupColor> colorList) {
            // A null or empty list leaves every swatch as it was.
            if (CollectionUtils.isCollectionEmpty(colorList)) {
                return;
            }
            for (int i = 0; i < colorHolders.size(); i++) {
                if (i < colorList.size()) {
                    YMKPrimitiveData.MakeupColor color = colorList.get(i);
                    ColorSwatchHolder swatchHolder = colorHolders.get(i);
                    swatchHolder.colorView.setColor(color.getColor());
                    // A shimmer color shows the shimmer overlay and hides the general texture;
                    // other colors get the reverse.
                    swatchHolder.textureImageView.setVisibility(color.isShimmer() ? View.INVISIBLE : View.VISIBLE);
                    swatchHolder.shimmerImageView.setVisibility(color.isShimmer() ? View.VISIBLE : View.INVISIBLE);
                }
            }
        }

        @Override
        public void setColorGapVisible(boolean showGap) {
            colorGap.setVisibility(showGap ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The base state receives colors and this class's own colors field receives colors2.
     * createColorsPayload passes the same list as both.
     */
    public static class ColorsPayload extends ColorListAdapter.ColorItemState {
        public final PaletteItem item;
        public final List<YMKPrimitiveData.MakeupColor> colors;

        public ColorsPayload(
                final int i,
                @NonNull final PaletteItem item,
                @NonNull final List<YMKPrimitiveData.MakeupColor> colors,
                @NonNull final List<YMKPrimitiveData.MakeupColor> colors2) {

            super(i, item, colors);
            this.item = item;
            // A null colors2 throws NullPointerException here instead of failing later during
            // binding.
            this.colors = Objects.requireNonNull(colors2);
        }
    }

    /**
     * Wraps the color view and its two texture overlays inside one swatch layout.
     */
    public static class ColorSwatchHolder {
        public final RoundedColorView colorView;
        public final RoundedImageView textureImageView, shimmerImageView;

        public ColorSwatchHolder(View colorLayout) {
            this.colorView = (RoundedColorView) colorLayout.findViewById(R.id.colorView);
            this.textureImageView = (RoundedImageView) colorLayout.findViewById(R.id.textureGeneralImageView);
            this.shimmerImageView = (RoundedImageView) colorLayout.findViewById(R.id.textureShimmerImageView);
        }
    }
}
