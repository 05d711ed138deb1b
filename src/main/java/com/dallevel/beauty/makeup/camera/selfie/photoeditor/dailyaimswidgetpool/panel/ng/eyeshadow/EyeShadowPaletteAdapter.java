/*
 * Builds the eye-shadow palette list: a none row, then for each palette a header row followed by
 * one row per sub-palette, each sub row laid out for one to five swatches. setSkuItems turns SKU
 * colour items into these rows, and createPaletteItem picks a row's type from how many of the
 * palette's colours that item uses. onBindViewHolder fills in titles, names, swatches, adjust
 * markers and a spoken description. The holders share hooks (bindSwatch, setColors, setGapVisible)
 * that do nothing on none and header rows and draw swatches on sub rows. updateSubPaletteColors
 * later swaps the colours on one palette's sub rows and redraws the list.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimswidgetpool.panel.ng.eyeshadow;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.common.collect.ImmutableList;
import com.torletro.youcammakeup.Globals;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper.ConsultationPreference;
import com.torletro.youcammakeup.kernelctrl.sku.PanelKernel;
import com.torletro.youcammakeup.unit.sku.SkuItems;
import com.torletro.youcammakeup.consultation.ConsultationModeUnit;
import com.torletro.youcammakeup.widgetpool.common.AdapterTypes;
import com.torletro.youcammakeup.widgetpool.common.BaseColorAdapter;
import com.torletro.youcammakeup.widgetpool.common.ColorItemBase.ColorItem;
import com.torletro.youcammakeup.widgetpool.common.ColorItemBase.ColorViewHolder;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorSelectionCache;
import com.makeramen.roundedimageview.RoundedImageView;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ViewGroupSwitch;
import com.pf.ymk.model.YMKPrimitiveData.MakeupColor;
import com.pf.ymk.model.YMKPrimitiveData.Palette;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import w.RoundedColorView;

public class EyeShadowPaletteAdapter extends BaseColorAdapter<
        EyeShadowPaletteAdapter.EyeShadowItem,
        EyeShadowPaletteAdapter.EyeShadowViewHolder>
{
    /**
     * Items built through this hook get a sub-palette row type (or NONE) from their colour count,
     * never a PALETTE header type.
     */
    @Override
    protected EyeShadowItem createItem(SkuItems.SkuColorItem item)
    {
        return this.createPaletteItem(item);
    }

    /** The none row has no palette to count colours from: it is built as a NONE row. */
    @Override
    protected EyeShadowItem createNoneItem()
    {
        return new EyeShadowItem(SkuItems.SkuColorItem.NONE, ViewType.NONE);
    }

    /**
     * Passes every ViewType in declaration order, so the type list lines up with the ordinals that
     * getItemViewType returns.
     */
    public EyeShadowPaletteAdapter(Activity activity)
    {
        this(activity, Arrays.asList(ViewType.values()));
    }

    public EyeShadowPaletteAdapter(Activity activity, List<? extends AdapterTypes.ViewTypeFactory<EyeShadowViewHolder>> types)
    {
        super(activity, types, false);
    }

    /**
     * Sub rows get their swatches, adjust markers, gap and description here; none and header rows
     * stop after their title and name.
     */
    @Override
    public void onBindViewHolder(EyeShadowViewHolder holder, int position)
    {
        super.onBindViewHolder(holder, position);

        final boolean bActivated = this.isSelected(position);
        holder.itemView.setActivated(bActivated);

        EyeShadowItem item = this.getItem(position);

        // A name can be hidden on a selected row only if the SKU has a shop, more-info or
        // promotion link, and, in consultation mode, only if the current brand enables labels.
        boolean nameAvailable = (item.getSkuItem().hasShopLink() || item.getSkuItem().hasMoreInfoLink() || item.getSkuItem().hasPromotionLink());

        nameAvailable = nameAvailable & (!ConsultationPreference.isActivated() || ConsultationModeUnit.getCurrentBrand().isLabelEnabled());
        holder.setTitle(getPaletteTitle(item));
        holder.setItemName(getPaletteSubtitle(item));
        // This must follow setItemName, which sets its own visibility. Example: selected row,
        // non-empty subtitle, a shop link and consultation off gives GONE; an empty subtitle
        // always gives GONE.
        holder.setItemNameVisibility(TextUtils.isEmpty(EyeShadowPaletteAdapter.getPaletteSubtitle(item)) || (bActivated && nameAvailable) ? View.GONE : View.VISIBLE);

        // Rows that createPaletteItem typed NONE because their count fell outside 1 to 5 also stop
        // here.
        if (item.viewType == ViewType.NONE || item.viewType == ViewType.PALETTE)
            return;

        // An explicit index list picks and orders the palette's colors; otherwise all colors are shown.
        List<Integer> mapped = item.getSkuItem().getColorIndexList();
        List<MakeupColor> colors;

        // With no index list, swatch slot i shows palette colour i.
        if (CollectionUtils.isCollectionEmpty((Collection<?>)mapped))
        {
            colors = item.getColors();
            for (int i = 0, length = colors.size(); i < length; ++i)
                holder.bindSwatch(i, item, i);
        }
        else
        {
            colors = new ArrayList<>();
            for (int i = 0, length = mapped.size(); i < length; ++i)
            {
                int index = mapped.get(i);
                // Indices past the palette's colour count are dropped, and the kept colours close
                // up. Example: list [3, 0, 9] on a five-colour palette fills slot 0 from colour 3
                // and slot 1 from colour 0, and skips 9. This matches the two swatches
                // createPaletteItem counted for that row.
                if (index < item.getColors().size())
                {
                    colors.add(item.getColors().get(index));
                    // The slot is the compacted position, while the original index keys the
                    // adjust-marker lookup in ColorSelectionCache.
                    holder.bindSwatch(colors.size() - 1, item, index);
                }
            }
        }
        holder.setColors(colors);
        // The gap shows only when the next row is a header, which is after the last sub row of a
        // palette.
        holder.setGapVisible(position + 1 < getItemCount() && getItem(position + 1).viewType == ViewType.PALETTE);

        // indexOfPalette finds the palette's header row, which sits just before its first sub row,
        // so this is the sub row's 1-based place in its palette. Example: header at 3 and this row
        // at 5 gives "2".
        String colorCount = String.format(Locale.US, "%1s", position - indexOfPalette(item.getSkuItem().getGuid()));
        String swatchCount = String.format(Locale.US, "%1s", colors.size());

        SkuItems.SkuColorItem colorItem = item.getSkuItem();
        String desc = PanelKernel.getInstance().getDescription(colorItem.getSkuGuid(), colorItem.getGuid(), SkuItems.getSkuType(colorItem.getSkuGuid()));
        if (TextUtils.isEmpty(desc))
            desc = PanelKernel.getInstance().getName(colorItem.getSkuGuid(), colorItem.getGuid(), SkuItems.getSkuType(colorItem.getSkuGuid()));
        // Read aloud as the description (or the name if there is none), then the swatch count and
        // sub-palette label, then the sub row's number, then the button label.
        String fullDesc = desc + " " + swatchCount + Globals.getInstance().getString(R.string.accessibility_sub_palette) + colorCount;
        fullDesc += Globals.getInstance().getString(R.string.accessibility_button);
        holder.setDescription(fullDesc);
    }

    /**
     * Rebuilds the whole list. Example: guids A, A, B give none, header A, sub A, sub A, header B,
     * sub B.
     */
    @Override
    public void setSkuItems(Iterable<SkuItems.SkuColorItem> items)
    {
        List<EyeShadowItem> list = new ArrayList<>();
        Collection<String> names = new ArrayList<>();

        // The inherited none row always takes position 0.
        list.add(noneItem);
        for (SkuItems.SkuColorItem item : items)
        {
            // A palette gets its header once, on the first item with its guid. Later items with
            // the same guid add only a sub row, even when they are not next to the first one.
            boolean newPalette = !names.contains(item.getGuid());

            if (newPalette)
            {
                list.add(new EyeShadowItem(item, ViewType.PALETTE));
                names.add(item.getGuid());
            }
            list.add(this.createPaletteItem(item));
        }
        setItems(list);
    }

    /**
     * The none position is typed NONE here whatever item is stored there.
     */
    @Override
    public int getItemViewType(int position)
    {
        if (isNoneItem(position))
            return ViewType.NONE.ordinal();
        else
        {
            return getItem(position).viewType.ordinal();
        }
    }

    /**
     * Counts the colours the row will show, in the same way onBindViewHolder picks them. Example:
     * index list [0, 2, 7] on a five-colour palette counts 2 and gives SUB_PALETTE_COLOR_2.
     */
    protected EyeShadowItem createPaletteItem(SkuItems.SkuColorItem item)
    {
        ViewType viewType;
        int colorCount;
        // With no index text, all of the palette's colours count.
        if (TextUtils.isEmpty(item.getColorIndexText()))
            colorCount = ((Palette) item.getPrimitive()).getColorCount();
        else
        {
            colorCount = 0;
            for (int index : item.getColorIndexList())
                if (index < ((Palette) item.getPrimitive()).getColorCount())
                    ++colorCount;
        }

        switch (colorCount)
        {
            case 5:
                viewType = ViewType.SUB_PALETTE_COLOR_5;
                break;
            case 4:
                viewType = ViewType.SUB_PALETTE_COLOR_4;
                break;
            case 3:
                viewType = ViewType.SUB_PALETTE_COLOR_3;
                break;
            case 2:
                viewType = ViewType.SUB_PALETTE_COLOR_2;
                break;
            case 1:
                viewType = ViewType.SUB_PALETTE_COLOR_1;
                break;
            // A count of 0 or more than 5 has no swatch layout, so the row is typed NONE and
            // onBindViewHolder draws no swatches for it.
            default:
                viewType = ViewType.NONE;
                break;
        }

        return new EyeShadowItem(item, viewType);
    }

    /**
     * The title comes from PanelKernel, keyed by the SKU guid, the item guid and the SKU type of
     * that SKU guid.
     */
    public static String getPaletteTitle(ColorItem item)
    {
        String brandId = item.getSkuItem().getSkuGuid();
        String brandKey = item.getGuid();
        return PanelKernel.getInstance().getTitle(brandId, brandKey, SkuItems.getSkuType(brandId));
    }

    /**
     * The subtitle is the item's name from PanelKernel, using the same keys as the title.
     */
    public static String getPaletteSubtitle(ColorItem item)
    {
        String brandId = item.getSkuItem().getSkuGuid();
        String brandKey = item.getGuid();
        return PanelKernel.getInstance().getName(brandId, brandKey, SkuItems.getSkuType(brandId));
    }

    /** The palette's name (CameraPaletteAdapter's rows): the subtitle. */
    public static String getName(ColorItem item)
    {
        return getPaletteSubtitle(item);
    }

    /** The palette's description (the item's long name), "" when it has none. */
    public static String getDescription(ColorItem item)
    {
        String brandId = item.getSkuItem().getSkuGuid();
        return PanelKernel.getInstance().getDescription(brandId, item.getGuid(), SkuItems.getSkuType(brandId));
    }

    /**
     * Returns the first row whose guid matches, or -1 if none does. Because setSkuItems adds a
     * header before a palette's sub rows, a match is that palette's header.
     */
    public int indexOfPalette(String uid)
    {
        for (EyeShadowItem item : this.getItems())
        {
            if (item.getSkuItem().getGuid().equals(uid))
            {
                return this.getItems().indexOf(item);
            }
        }
        return -1;
    }

    /**
     * Only sub rows of the palette are given the new colours; its header row keeps its own. The
     * list is redrawn even when nothing matched. uid must not be null.
     */
    public void updateSubPaletteColors(List<MakeupColor> colors, String uid)
    {
        for (int i = 0, size = this.getItemCount(); i < size; ++i)
        {
            EyeShadowItem holder = this.getItem(i);
            if (uid.equals(holder.getSkuItem().getGuid()))
            {
                boolean updated =
                        holder.viewType == ViewType.SUB_PALETTE_COLOR_1 ||
                        holder.viewType == ViewType.SUB_PALETTE_COLOR_2 ||
                        holder.viewType == ViewType.SUB_PALETTE_COLOR_3 ||
                        holder.viewType == ViewType.SUB_PALETTE_COLOR_4 ||
                        holder.viewType == ViewType.SUB_PALETTE_COLOR_5;
                if (updated)
                {
                    holder.setColors(colors);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * A colour item tagged with the row type it is drawn as. The type is fixed when the item is
     * built.
     */
    public static final class EyeShadowItem extends ColorItem
    {
        private final ViewType viewType;

        public EyeShadowItem(SkuItems.SkuColorItem colorItem, ViewType viewType)
        {
            super(colorItem);
            this.viewType = viewType;
        }
    }

    /**
     * Holder for sub-palette rows. It has up to five swatch slots, each with an adjust marker,
     * plus a gap view after the last sub row of a palette.
     */
    public static class EyeShadowSubViewHolder extends EyeShadowViewHolder
    {
        /**
         * Marker k belongs to swatch slot k, so bindSwatch slots must be 0 to 4.
         */
        private static final List<Integer> markerIds =
                ImmutableList.of(
                        R.id.colorPickerAdjustMarker1,
                        R.id.colorPickerAdjustMarker2,
                        R.id.colorPickerAdjustMarker3,
                        R.id.colorPickerAdjustMarker4,
                        R.id.colorPickerAdjustMarker5
                );
        private final List<SwatchHolder> swatches;
        private final View gapView;

        public EyeShadowSubViewHolder(View itemView)
        {
            super(itemView);
            this.swatches =
                    ImmutableList.of(
                            new SwatchHolder(itemView.findViewById(R.id.color1)),
                            new SwatchHolder(itemView.findViewById(R.id.color2)),
                            new SwatchHolder(itemView.findViewById(R.id.color3)),
                            new SwatchHolder(itemView.findViewById(R.id.color4)),
                            new SwatchHolder(itemView.findViewById(R.id.color5))
                    );
            this.gapView = findView(R.id.color_gap);
        }

        /**
         * The marker shows when ColorSelectionCache holds an adjusted colour for this palette
         * colour. It is looked up by the colour's original palette index, not by the slot.
         */
        @Override
        void bindSwatch(int i, EyeShadowItem item, int originalIndex)
        {
            boolean adjustable = ColorSelectionCache.getInstance().hasColor(item.getSkuItem().getSkuGuid(), item.getSkuItem().getGuid(), originalIndex);
            ViewGroupSwitch.of(this.itemView, markerIds.get(i))
                    .setVisibility(adjustable ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        void setColors(List<MakeupColor> colors)
        {
            // On a null or empty list the swatches keep whatever they last showed.
            if (CollectionUtils.isCollectionEmpty((Collection<?>)colors))
            {
                return;
            }
            // Slots beyond the given colours are left as they were.
            for (int i = 0, size = swatches.size(); i < size; ++i)
            {
                if (i >= colors.size())
                    continue;
                MakeupColor color = colors.get(i);
                SwatchHolder holder = swatches.get(i);
                holder.colorView.setColor(color.getColor());
                // A shimmer colour shows the shimmer texture and hides the general one, and a
                // plain colour does the opposite.
                holder.textureGeneralImage.setVisibility(color.isShimmer() ? View.INVISIBLE : View.VISIBLE);
                holder.textureShimmerImage.setVisibility(color.isShimmer() ? View.VISIBLE : View.INVISIBLE);
            }
        }

        @Override
        void setGapVisible(boolean visible)
        {
            gapView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Holder for none and header rows, and the base of the sub-row holder. Its swatch hooks do
     * nothing, so onBindViewHolder can call them on any row.
     */
    public static class EyeShadowViewHolder
            extends ColorViewHolder
    {
        private final TextView itemNameView;

        public EyeShadowViewHolder(View itemView)
        {
            this(itemView, true);
        }

        public EyeShadowViewHolder(View itemView, boolean fitSkuItemSpace)
        {
            super(itemView, fitSkuItemSpace);
            this.itemNameView = findView(R.id.itemName);
        }

        /**
         * Left empty; sub-row swatches are drawn through setColors instead.
         */
        @Override
        public void bindColors(List<MakeupColor> colors){}

        /** The palette's title, in the row's text view. */
        public void setTitle(CharSequence title)
        {
            setText(title);
        }

        /**
         * An empty name makes the view INVISIBLE, so it still takes up space; a name makes it
         * VISIBLE.
         */
        public void setItemName(CharSequence name)
        {
            if (TextUtils.isEmpty(name))
            {
                itemNameView.setVisibility(View.INVISIBLE);
            }
            else
            {
                itemNameView.setVisibility(View.VISIBLE);
                itemNameView.setText(name);
            }
        }

        /**
         * Does nothing when the row's layout has no item-name view.
         */
        public void setItemNameVisibility(int visibility)
        {
            if (itemNameView != null)
                itemNameView.setVisibility(visibility);
        }

        void bindSwatch(int swatchIndex, EyeShadowItem item, int originalIndex){}

        void setColors(List<MakeupColor> colors){}

        void setGapVisible(boolean visible){}
    }

    /**
     * Each constant inflates its own layout. The constants' ordinals are the values
     * getItemViewType returns.
     */
    public enum ViewType implements AdapterTypes.ViewTypeFactory<EyeShadowViewHolder>
    {
        NONE
        {
            @Override
            public EyeShadowViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent)
            {
                return new EyeShadowViewHolder(inflater.inflate(R.layout.item_color_feature_none, parent, false));
            }
        },
        PALETTE
        {
            @Override
            public EyeShadowViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent)
            {
                final LayoutInflater li = LayoutInflater.from(parent.getContext());
                View view = li.inflate(R.layout.item_template_eye_shadow, parent, false);
                // The header is a cell a finger taps to pick its palette: it keeps that size without a word.
                view.setMinimumWidth(parent.getResources().getDimensionPixelSize(R.dimen.f56dp));
                view.setMinimumHeight(parent.getResources().getDimensionPixelSize(R.dimen.f56dp));
                return new EyeShadowViewHolder(view);
            }
        },
        /**
         * The five SUB_PALETTE_COLOR_n types differ only in layout, each with n swatches, and all
         * use EyeShadowSubViewHolder.
         */
        SUB_PALETTE_COLOR_1
        {
            @Override
            public EyeShadowViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent)
            {
                final LayoutInflater li = LayoutInflater.from(parent.getContext());
                View view = li.inflate(R.layout.item_palette_sku_1_color, parent, false);
                return new EyeShadowSubViewHolder(view);
            }
        },
        SUB_PALETTE_COLOR_2
        {
            @Override
            public EyeShadowViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent)
            {
                final LayoutInflater li = LayoutInflater.from(parent.getContext());
                View view = li.inflate(R.layout.item_palette_sku_2_color, parent, false);
                return new EyeShadowSubViewHolder(view);
            }
        },
        SUB_PALETTE_COLOR_3
        {
            @Override
            public EyeShadowViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent)
            {
                final LayoutInflater li = LayoutInflater.from(parent.getContext());
                View view = li.inflate(R.layout.item_palette_sku_3_color, parent, false);
                return new EyeShadowSubViewHolder(view);
            }
        },
        SUB_PALETTE_COLOR_4
        {
            @Override
            public EyeShadowViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent)
            {
                final LayoutInflater li = LayoutInflater.from(parent.getContext());
                View view = li.inflate(R.layout.item_palette_sku_4_color, parent, false);
                return new EyeShadowSubViewHolder(view);
            }
        },
        SUB_PALETTE_COLOR_5
        {
            @Override
            public EyeShadowViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent)
            {
                final LayoutInflater li = LayoutInflater.from(parent.getContext());
                View view = li.inflate(R.layout.item_palette_sku_5_color, parent, false);
                return new EyeShadowSubViewHolder(view);
            }
        }
    }

    /**
     * Holds one swatch's colour view and its two texture overlays, looked up inside that swatch's
     * view.
     */
    public static class SwatchHolder
    {

        public final RoundedColorView colorView;
        public final RoundedImageView textureGeneralImage;
        public final RoundedImageView textureShimmerImage;

        public SwatchHolder(View swatchView)
        {
            this.colorView = swatchView.findViewById(R.id.colorView);
            this.textureGeneralImage = swatchView.findViewById(R.id.textureGeneralImageView);
            this.textureShimmerImage = swatchView.findViewById(R.id.textureShimmerImageView);
        }
    }
}
