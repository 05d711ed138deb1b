/*
 * Lists face contour palettes as a leading none row, then a SUB_PALETTE row per SKU colour item,
 * preceded by a PALETTE row the first time each guid appears. Every bind path funnels into
 * bindHolder(PaletteViewHolder, int). That method sets titles and the HD-dependent name
 * visibility, and for sub-palette rows it builds a ColorSelector swatch strip, selection markers
 * and a spoken description. Edited colours come back through updateSubPaletteColors, and
 * getPatternItems turns the selected row's palette and colour indexes into pattern SKU items.
 * Swatch images come from the static bitmapCache.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimswidgetpool.panel.ng.facecontour;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import androidx.recyclerview.widget.RecyclerView;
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
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.sku.SkuItems;
import com.torletro.youcammakeup.unit.sku.SkuItems.SkuColorItem;
import com.torletro.youcammakeup.unit.sku.SkuItems.SkuItem;
import com.torletro.youcammakeup.consultation.ConsultationModeUnit;
import com.torletro.youcammakeup.widgetpool.common.AdapterTypes;
import com.torletro.youcammakeup.widgetpool.common.BaseColorAdapter;
import com.torletro.youcammakeup.widgetpool.common.ColorItemBase.ColorItem;
import com.torletro.youcammakeup.widgetpool.common.ColorItemBase.ColorViewHolder;
import com.torletro.youcammakeup.widgetpool.panel.ng.ColorSelector;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorSelectionCache;
import com.pf.common.cache.CreatingLruCache;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.CollectionUtils;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.SkuBeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.TemplateConsts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class FaceContourPaletteAdapter extends BaseColorAdapter
{
    /**
     * Static, so all adapters and holders share one cache of decoded drawables keyed by resource
     * id.
     */
    public static final CreatingLruCache<Integer> bitmapCache = new CreatingLruCache(64)
    {
        @Override
        protected Object create(Object key)
        {
            return loadBitmap((Integer)key);
        }

        // Tries the base cache's creation first, then decodes the resource, and falls back to a
        // blank 1x1 bitmap, so callers get a bitmap even when both attempts fail.
        protected Bitmap loadBitmap(Integer id)
        {
            Bitmap bitmap = (Bitmap)super.create(id);
            if (Bitmaps.isValid(bitmap))
            {
                return bitmap;
            }
            bitmap = BitmapFactory.decodeResource(Globals.getInstance().getResources(), id);
            if (Bitmaps.isValid(bitmap))
            {
                return bitmap;
            }
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
    };

    public FaceContourPaletteAdapter(Activity activity)
    {
        // Registers the factories in enum order, so each ViewType's ordinal equals its index in
        // this list, matching what getItemViewType returns.
        this(activity, Arrays.asList(ViewType.values()));
    }

    public FaceContourPaletteAdapter(Activity activity, List viewFactoryList)
    {
        super(activity, viewFactoryList, false);
    }

    @Override
    public void bindHolder(AdapterTypes.AdapterItemHolder holder, int position)
    {
        // Each bind entry point, onBindViewHolder included, casts and forwards to the
        // PaletteViewHolder overload; all three ViewType factories create PaletteViewHolder, so
        // the cast holds for holders made here.
        bindHolder((PaletteViewHolder)holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindHolder((PaletteViewHolder)holder, position);
    }

    public void bindHolder(ColorViewHolder holder, int position)
    {
        bindHolder((PaletteViewHolder)holder, position);
    }

    public void bindHolder(PaletteViewHolder holder, int position)
    {
        super.bindHolder(holder, position);
        final int lastIndex = getLastIndex();
        final boolean isLastItem = (position == lastIndex);
        final boolean activeState = isSelected(position);
        holder.itemView.setActivated(activeState);
        final PaletteItem item = (PaletteItem)getItem(position);

        // A row counts as HD if its colour item has any of an HD preview, pattern or texture; in
        // consultation mode the consultation unit must also allow HD.
        boolean showHD = item.getSkuColorItem().hasHdPreview()
                || item.getSkuColorItem().hasHdPattern()
                || item.getSkuColorItem().hasHdTexture();

        if (ConsultationPreference.isActivated())
        {
            showHD &= ConsultationModeUnit.getInstance().isHdAllowed();
        }

        // setName first shows or hides the name by emptiness, then setNameVisibility overrides it.
        // The name stays visible only when the description is non-empty and the row is not the
        // last row with HD content; otherwise it is GONE. For example, an empty description gives
        // GONE on any row, not setName's INVISIBLE.
        holder.setTitle(getName(item));
        holder.setName(getDescription(item));
        holder.setNameVisibility((!TextUtils.isEmpty(getDescription(item))) && (!isLastItem || !showHD) ? View.VISIBLE : View.GONE);

        if (item.viewType == ViewType.SUB_PALETTE)
        {
            // The colour index list picks which palette colours the sub-palette shows; if it is
            // null or empty, all palette colours are shown and no marker is touched. Marker i
            // tracks the colour at indexes[i], and markerIds holds two ids, so the list is
            // expected to have at most two entries.
            List<Integer> indexes = item.getSkuColorItem().getColorIndexList();
            List<YMKPrimitiveData.MakeupColor> colors = new ArrayList<>();
            if (CollectionUtils.isCollectionEmpty(indexes))
            {
                colors = item.getColors();
            }
            else
            {
                for (int i = 0; i < indexes.size(); ++i)
                {
                    int index = indexes.get(i);
                    colors.add(item.getColors().get(index));
                    holder.updateMarker(i, item, index);
                }
            }
            holder.bindSubPalette(colors);

            // baseIndex is the first row with this guid, which setSkuItems makes the PALETTE row,
            // so position - baseIndex numbers the sub-palette rows from 1. With items A, A, B the
            // rows are none(0), A palette(1), A sub(2), A sub(3), B palette(4), B sub(5); the A
            // subs get 1 and 2, and the B sub gets 1.
            int baseIndex = indexOfPalette(item.getSkuColorItem().getGuid());
            SkuColorItem color = item.getSkuColorItem();
            String name = PanelKernel.getInstance().getName(color.getSkuGuid(), color.getGuid(), SkuItems.getFeatureType(color.getSkuGuid()));

            // Falls back to the description when the SKU has no name for this colour item.
            if (TextUtils.isEmpty(name))
            {
                name = PanelKernel.getInstance().getDescription(color.getSkuGuid(), color.getGuid(), SkuItems.getFeatureType(color.getSkuGuid()));
            }

            // The spoken label joins name, a space, colour count, the sub-palette string, the row
            // offset and the button string with no further separators.
            name += " " + colors.size() +
                    Globals.getInstance().getString(R.string.accessibility_sub_palette) +
                    (position - baseIndex) +
                    Globals.getInstance().getString(R.string.accessibility_button);

            holder.setDescription(name);
        }
    }

    @Override
    public void setSkuItems(Iterable items)
    {
        // Builds the list fresh on every call, starting with the base class's noneItem, then
        // replaces all items in one setItems call.
        List paletteItems = new ArrayList<>();
        // Guids that already have a PALETTE row; a repeated guid adds only another sub-palette
        // row.
        Collection<String> names = new ArrayList<>();

        paletteItems.add(noneItem);

        for (SkuColorItem skuColorItem : (Iterable<SkuColorItem>)items)
        {
            if (!names.contains(skuColorItem.getGuid()))
            {
                paletteItems.add(new PaletteItem(skuColorItem, ViewType.PALETTE));
                names.add(skuColorItem.getGuid());
            }

            // Every item also adds its own row: SUB_PALETTE normally, or NONE when it is
            // SkuColorItem.NONE.
            paletteItems.add(createPaletteItem(skuColorItem));
        }

        setItems(paletteItems);
    }

    @Override
    public int getItemViewType(int position)
    {
        // The none row is decided by isNoneItem, not by a stored type; other rows report the type
        // fixed when their PaletteItem was made.
        if (isNoneItem(position))
        {
            return ViewType.NONE.ordinal();
        }
        return ((PaletteItem)getItem(position)).viewType.ordinal();
    }

    protected PaletteItem createPaletteItem(SkuColorItem item)
    {
        // Reference comparison, so only the NONE instance itself yields a NONE row.
        if (item == SkuColorItem.NONE)
        {
            return new PaletteItem(item, ViewType.NONE);
        }
        return new PaletteItem(item, ViewType.SUB_PALETTE);
    }

    public static class PaletteViewHolder extends ColorViewHolder
    {
        private final TextView nameView;
        private static final List<Integer> markerIds = ImmutableList.of(R.id.colorPickerAdjustMarkerIndex1, R.id.colorPickerAdjustMarkerIndex2);

        private ColorSelector colorChooser;
        private View multiColorView;

        public PaletteViewHolder(View itemView)
        {
            this(itemView, true);
        }

        public PaletteViewHolder(View itemView, boolean swatch)
        {
            super(itemView, swatch);
            nameView = (TextView)findView(R.id.itemName);
            multiColorView = findView(R.id.paletteMultiColor);
        }

        /** The palette's title, in the row's text view. */
        public void setTitle(CharSequence title)
        {
            setText(title);
        }

        public void setName(CharSequence name)
        {
            // Empty names use INVISIBLE, so the row keeps its space; bindHolder may then change
            // this through setNameVisibility.
            if (TextUtils.isEmpty(name))
            {
                nameView.setVisibility(View.INVISIBLE);
            }
            else
            {
                nameView.setVisibility(View.VISIBLE);
                nameView.setText(name);
            }
        }

        public void setNameVisibility(int visibility)
        {
            if (nameView != null)
            {
                nameView.setVisibility(visibility);
            }
        }

        /**
         * Does nothing; sub-palette swatches are drawn by bindSubPalette instead.
         */
        @Override
        public void bindColors(List<YMKPrimitiveData.MakeupColor> colors)
        {}

        private void updateMarker(int markerIndex, PaletteItem item, int colorIndex)
        {
            // The marker is visible only while ColorSelectionCache holds a colour for this SKU
            // guid, palette guid and colour index.
            findView(markerIds.get(markerIndex)).setVisibility(
                    ColorSelectionCache.getInstance().hasColor(
                            item.getSkuColorItem().getSkuGuid(),
                            item.getSkuColorItem().getGuid(),
                            colorIndex) ?
                            View.VISIBLE : View.INVISIBLE);
        }

        @SuppressWarnings("WeakerAccess")
        void bindSubPalette(List<YMKPrimitiveData.MakeupColor> colors)
        {
            // A new chooser is built on every bind, taking one chooser id per colour, so the
            // colour count cannot exceed ColorSelector.colors.
            colorChooser = new ColorSelector.Builder(multiColorView)
                    .setColorViewIds(ColorSelector.colors.subList(0, colors.size()))
                    .setMarkerViewIds(Collections.emptyList())
                    .setColorDrawable(new BitmapDrawable(Globals.getInstance().getResources(), bitmapCache.get(R.drawable.colorbtn_eyeshadow_color)))
                    .setShineDrawable(new BitmapDrawable(Globals.getInstance().getResources(), bitmapCache.get(R.drawable.colorbtn_eyeshadow_color_shine)))
                    .disableSelection()
                    .build();

            if (multiColorView != null)
            {
                multiColorView.setVisibility(View.VISIBLE);
            }

            if (colorChooser != null)
            {
                colorChooser.setColors(colors);
                // With a single colour, the second swatch and its marker are set to GONE,
                // collapsing their space.
                if (1 == colors.size())
                {
                    colorChooser.getView().findViewById(R.id.colorChooser2).setVisibility(View.GONE);
                    findView(R.id.colorPickerAdjustMarkerIndex2).setVisibility(View.GONE);
                }
            }
        }
    }

    public static String getName(ColorItem item)
    {
        SkuBeautyMode.FeatureType.FACE_CONTOUR_PATTERN.toString();
        // Looks up by the colour item's SKU guid and the SKU item's guid, with the feature type
        // derived from that SKU guid; getDescription runs the same lookup for the description.
        final String group = item.getSkuColorItem().getSkuGuid();
        final String paletteGuid = item.getSkuItem().getGuid();
        return PanelKernel.getInstance().getName(group, paletteGuid, SkuItems.getFeatureType(group));
    }

    public static String getDescription(ColorItem item)
    {
        SkuBeautyMode.FeatureType.FACE_CONTOUR_PATTERN.toString();
        final String group = item.getSkuColorItem().getSkuGuid();
        final String paletteGuid = item.getSkuItem().getGuid();
        return PanelKernel.getInstance().getDescription(group, paletteGuid, SkuItems.getFeatureType(group));
    }

    public int indexOfPalette(String paletteId)
    {
        // Linear search for the first row whose colour item guid matches, returning -1 if none
        // does; indexOf then rescans to get that row's position.
        for (PaletteItem item : (List<PaletteItem>)getItems())
        {
            if (item.getSkuColorItem().getGuid().equals(paletteId))
            {
                return getItems().indexOf(item);
            }
        }
        return -1;
    }

    public void updateSubPaletteColors(List<YMKPrimitiveData.MakeupColor> colors, String paletteId)
    {
        // Every SUB_PALETTE row with this guid gets the colours, since a repeated guid gives
        // several such rows; paletteId must not be null. refreshItems runs once, after the loop.
        for (int i = 0; i < getCount(); ++i)
        {
            PaletteItem item = (PaletteItem)getItem(i);
            if (item.viewType == ViewType.SUB_PALETTE && paletteId.equals(item.getSkuColorItem().getGuid()))
            {
                item.setColors(colors);
            }
        }
        refreshItems();
    }

    /** Whether a sub-palette row is listed (FaceContourPanel then hands it the edited colours). */
    public boolean isSubPaletteShown()
    {
        for (int i = 0; i < getCount(); ++i)
        {
            if (getItemViewType(i) == ViewType.SUB_PALETTE.ordinal())
            {
                return true;
            }
        }
        return false;
    }

    /** Whether the row at the position is a sub-palette row, whose colours the colour picker edits. */
    public boolean needsUpdate(int position)
    {
        return position >= 0 && position < getCount() && getItemViewType(position) == ViewType.SUB_PALETTE.ordinal();
    }

    public static final class PaletteItem extends ColorItem
    {
        /**
         * Fixed at creation by setSkuItems or createPaletteItem, and read by getItemViewType and
         * bindHolder.
         */
        private final ViewType viewType;

        public PaletteItem(SkuColorItem item, ViewType type)
        {
            super(item);
            this.viewType = type;
        }
    }

    public enum ViewType implements AdapterTypes.ViewTypeFactory<PaletteViewHolder>
    {
        NONE {
            @Override
            public PaletteViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent)
            {
                final View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_template_face_contour_none, parent, false);
                return new PaletteViewHolder(view);
            }
        },
        PALETTE {
            @Override
            public PaletteViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent)
            {
                final View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_template_face_contour, parent, false);
                return new PaletteViewHolder(view);
            }
        },
        SUB_PALETTE {
            @Override
            public PaletteViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent)
            {
                final View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_template_face_contour_sub_palette, parent, false);
                return new PaletteViewHolder(view);
            }
        }
    }

    @Override
    protected ColorItem createItem(SkuColorItem item)
    {
        // Items made through createItem also go through createPaletteItem, so they carry a view
        // type too.
        return createPaletteItem(item);
    }

    @Override
    public List<SkuItem> getPatternItems(SkuItems color)
    {
        // With no selection (-1), this returns an empty list rather than the SKU's own patterns.
        int pos = getSelectedPosition();
        if (pos == -1)
        {
            return Collections.emptyList();
        }

        List<SkuItem> items = new ArrayList<>();

        // Highlight SKUs query the highlight position and others the contour position; the
        // combined contour-and-highlight position is always added, so patterns covering both also
        // match.
        int position = (color.getSubTypes().contains(ItemSubType.HIGHLIGHT)) ?
                TemplateConsts.PatternPosition.HIGHLIGHT.getPosition() :
                TemplateConsts.PatternPosition.CONTOUR.getPosition();
        int combinedPosition = TemplateConsts.PatternPosition.combine(
                TemplateConsts.PatternPosition.CONTOUR,
                TemplateConsts.PatternPosition.HIGHLIGHT);

        final List<Integer> positions = Arrays.asList(position, combinedPosition);

        // Template names are looked up by the selected row's palette guid and its colour index
        // text; that row's primitive is cast to a Palette.
        List<String> patternIds = (List)PanelDataCenter.getTemplateNames(
                ((YMKPrimitiveData.Palette) ((PaletteItem)getItem(pos)).getSkuColorItem().getPrimitive()).getGuid(),
                ((PaletteItem)getItem(pos)).getSkuColorItem().getColorIndexText(),
                positions,
                null);

        if (!CollectionUtils.isCollectionEmpty(patternIds))
        {
            for (String patternId : patternIds)
            {
                items.add(new SkuItem(color.getSkuGuid(), patternId));
            }
        }

        // Found ids become SkuItems under the colour SKU's guid; if none are found, the SKU's own
        // pattern list is returned instead.
        return (items.isEmpty()) ? color.getPatterns() : items;
    }
}
