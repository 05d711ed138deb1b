/*
 * Lists face contour palettes: a default row first, then for each palette a header row followed by
 * rows for its sub-palettes, each showing its colors, a name and markers for colors held in the
 * selection cache. setItems builds that order, getItemViewType picks a layout per row, loadData
 * loads a row's colors asynchronously, and bindItemData fills the holder from the result.
 * createSkuItems turns the selected row into pattern holders for a SKU unit, and
 * updatePaletteColors pushes new colors into matching sub-palette rows. Color button bitmaps come
 * from a shared resource cache.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.facecontour;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import app.colorpicker2.ColorChooser;
import app.cache.BitmapCache;
import app.pattern.ColorListAdapter;
import app.pattern.SelectableAdapter;
import app.pattern.SkuPanelAdapter;

import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.kernelctrl.sku.SkuInfo;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorSelectionCache;
import com.google.common.collect.ImmutableList;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.TemplateConsts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import io.reactivex.Single;

public class FaceContourPaletteAdapter extends SkuPanelAdapter<FaceContourPaletteAdapter.PaletteItem, FaceContourPaletteAdapter.PaletteViewHolder, FaceContourPaletteAdapter.PaletteData> {
    // Falls back to decoding the resource, then to a 1x1 bitmap.
    public static final BitmapCache<Integer> resourceBitmapCache = new BitmapCache<Integer>(64) {
        @Override
        public Bitmap create(Integer n) {
            // The cache's base creation is tried first; only an invalid result leads to decoding
            // the drawable resource by its id.
            Bitmap bitmap = (Bitmap) super.create(n);
            if (Bitmaps.isValid(bitmap)) {
                return bitmap;
            }
            bitmap = BitmapFactory.decodeResource(Globals.getInstance().getResources(), n.intValue());
            if (Bitmaps.isValid(bitmap)) {
                return bitmap;
            }
            // With this last step, create never returns null.
            return Bitmap.createBitmap(1,1,Bitmap.Config.ARGB_8888);
        }
    };

    public FaceContourPaletteAdapter(Activity activity) {
        this(activity, Arrays.asList(ViewType.values()));
    }

    public FaceContourPaletteAdapter(Activity activity, List<? extends SelectableAdapter.ViewHolderFactory<FaceContourPaletteAdapter.PaletteViewHolder>> list) {
        super(activity, list, false);
    }

    /**
     * The title is the SKU info's name for the item's guid.
     */
    public static String getItemTitle(ColorListAdapter.ColorItem colorItem) {
        String guid = colorItem.getGuid();
        String str = colorItem.getPaletteHolder().getSkuInfo().getName(guid);
        return str;
    }

    /**
     * The text shown in the name view is the SKU info's thumbnail value for the item's guid.
     */
    public static String getItemDescription(ColorListAdapter.ColorItem colorItem) {
        String guid = colorItem.getGuid();
        return colorItem.getPaletteHolder().getSkuInfo().getThumbnail(guid);
    }

    public static FaceContourPaletteAdapter.PaletteData createPaletteData(int n, FaceContourPaletteAdapter.PaletteItem paletteItem, List<YMKPrimitiveData.MakeupColor> list) {
        // The loaded list becomes the state's colors, while the item's own colors are kept as
        // allColors for index lookups in bindItemData.
        return new FaceContourPaletteAdapter.PaletteData(n, paletteItem, list, paletteItem.getColors());
    }

    @Override
    @WorkerThread
    public List<SkuUnit.PatternHolder> createSkuItems(SkuUnit skuUnit) {
        // Patterns are built only for the selected item; with none, no patterns are
        // returned.
        int subPalette = -1;
        // Takes the first selected position.
        for (int i = 0; i < getItemCount(); ++i) {
            if (this.isSelected(i)) {
                subPalette = i;
                break;
            }
        }
        if (subPalette == -1) {
            return Collections.emptyList();
        }
        List<SkuUnit.PatternHolder> patterns = new ArrayList<SkuUnit.PatternHolder>();
        // A SKU unit whose sub-types include HIGHLIGHT uses the HIGHLIGHT position; any other unit
        // uses CONTOUR.
        TemplateConsts.PatternPosition position = TemplateConsts.PatternPosition.CONTOUR;
        if (skuUnit.getSubTypes().contains(ItemSubType.HIGHLIGHT) ) {
            position = TemplateConsts.PatternPosition.HIGHLIGHT;
        }
        // Templates are looked up for both the single position and the combined
        // contour-plus-highlight position, so patterns that cover both areas also match.
        List positions = Arrays.asList(position.getPosition(), TemplateConsts.PatternPosition.combine(TemplateConsts.PatternPosition.CONTOUR, TemplateConsts.PatternPosition.HIGHLIGHT));

        // Names are looked up by the selected row's palette guid and its color-id string.
        List<String> patternIds = PanelDataCenter.getTemplateNames(
                this.getItem(subPalette).getPaletteHolder().getItem().getGuid(),
                this.getItem(subPalette).getPaletteHolder().getColorIdString(),
                positions,null);

        if (!CollectionUtils.isCollectionEmpty(patternIds)) {
            for (String patternId : patternIds) {
                // Each name becomes a pattern holder tied to the unit's current SKU.
                patterns.add(new SkuUnit.PatternHolder(skuUnit.getCurrentSkuLocked(), patternId));
            }
        }
        // When no template name is found, the unit's existing patterns are returned instead of an
        // empty list.
        return patterns.isEmpty() ? skuUnit.getPatterns() : patterns;
    }

    public int indexOfPalette(String paletteId) {
        // Returns the first row whose holder guid matches, so a PALETTE header built from the same
        // holder as a sub-palette row is found before that row; returns -1 when none match.
        for (PaletteItem paletteItem : items2) {
            if (paletteItem.getPaletteHolder().getGuid().equals(paletteId)) {
                return items2.indexOf(paletteItem);
            }
        }

        return -1;
    }

    @Override
    public PaletteItem createItem(SkuUnit.PaletteHolder paletteHolder) {
        // Only the EMPTY_PALETTE instance itself, compared by reference, gets the NONE layout;
        // every other holder becomes a sub-palette row.
        return paletteHolder == SkuUnit.PaletteHolder.EMPTY_PALETTE
                ? new PaletteItem(paletteHolder, ViewType.NONE)
                : new PaletteItem(paletteHolder, ViewType.SUB_PALETTE);
    }

    @Override
    public void onBindViewHolder(PaletteViewHolder ugcViewHolder, int n) {
        super.onBindViewHolder(ugcViewHolder, n);
        // The activated state mirrors selection so the layout can style the chosen row.
        ugcViewHolder.itemView.setActivated(this.isSelected(n));
        ColorListAdapter.ColorItem colorItem = getItem(n);
        ugcViewHolder.setTitle(getItemTitle(colorItem));
        ugcViewHolder.setNameText(getItemDescription(colorItem));
    }

    @Override
    public void bindItemData(PaletteViewHolder paletteViewHolder, PaletteData paletteData) {
        super.bindItemData(paletteViewHolder, paletteData);
        PaletteItem paletteItem = paletteData.paletteItem;
        List<Integer> colorIds = null;
        boolean bl = true;
        // bl2 is true when the data is active or the holder offers a free sample or more info; bl3
        // is true when this row sits at the default position.
        boolean bl2 = paletteData.isActive() || paletteItem.getPaletteHolder().hasFreeSample() || paletteItem.getPaletteHolder().hasMoreInfo();

        boolean bl3 = paletteData.position == this.defaultItemPosition();

        // The name stays hidden on the default position while it is active or has a free sample or more info.
        if (!TextUtils.isEmpty((CharSequence) FaceContourPaletteAdapter.getItemDescription(paletteItem)) && (!bl3 || !bl2)) {
            bl = true;
        } else {
            bl = false;
        }

        // 0 and 8 are View.VISIBLE and View.GONE.
        int n = bl ? 0 : 8;
        paletteViewHolder.setNameVisibility(n);
        // Colors and markers are bound only for sub-palette rows; the default row and header rows
        // get just the name handling above.
        if (PaletteItem.getViewType(paletteItem) == ViewType.SUB_PALETTE) {
            colorIds = paletteItem.getPaletteHolder().getColorIndices();
            List<YMKPrimitiveData.MakeupColor> makeupColors = new ArrayList<YMKPrimitiveData.MakeupColor>();
            // With no color indices, the palette shows every color of the item.
            if (CollectionUtils.isCollectionEmpty(colorIds)) {
                makeupColors = paletteData.allColors;
            } else {
                // Each index picks a color from allColors and sets marker i from the selection
                // cache. An index past the end is logged with the palette guid and color-id string
                // and then skipped, so with four colors in allColors and indices [1, 5], only
                // allColors[1] is shown and only marker 0 is updated.
                for (int i = 0; i < colorIds.size(); i++) {
                    int colorId = colorIds.get(i);
                    if (colorId < paletteData.allColors.size()) {
                        makeupColors.add(paletteData.allColors.get(colorId));
                        paletteViewHolder.setMarkerVisibility(paletteViewHolder, i, paletteItem, colorId);
                    } else {
                        Log.wtfFromThrowable(
                                "FaceContourPaletteAdapter",
                                new Throwable("paletteId:" + paletteItem.getPaletteHolder().getGuid() + " paletteColorIndex:" + paletteItem.getPaletteHolder().getColorIdString()));
                    }
                }
            }

            paletteViewHolder.bindPaletteColors(makeupColors);
            // The position of the first row with this holder's guid, used below for the
            // accessibility count.
            int subPaletteIndex = indexOfPalette(paletteItem.getPaletteHolder().getGuid());
            SkuUnit.ItemHolder category = paletteItem.getPaletteHolder();
            SkuInfo skuInfo = category.getSkuInfo();
            // The template id is preferred as the description, with the thumbnail value used when
            // it is empty.
            String description = skuInfo.getTemplateId(category.getGuid());
            if (TextUtils.isEmpty(description)) {
                description = skuInfo.getThumbnail(category.getGuid());
            }

            // The spoken text joins the color count, a sub-palette label and this row's offset
            // from subPaletteIndex; if the first row with this guid is a header at position 5 and
            // this row is at 6, the offset is 1.
            String accessibilityDesc = makeupColors.size() + Globals.getInstance().getString(R.string.accessibility_sub_palette) + (paletteData.position - subPaletteIndex);
            paletteViewHolder.setDescription(description + " " + accessibilityDesc + Globals.getInstance().getString(R.string.accessibility_button));
        }
    }

    public void updatePaletteColors(List<YMKPrimitiveData.MakeupColor> list, String paletteId) {
        for (int i = 0; i < getItemCount(); ++i) {
            FaceContourPaletteAdapter.PaletteItem paletteItem = this.getItem(i);
            // PALETTE header rows can share the holder guid but are skipped, so only sub-palette
            // rows receive the colors; the whole list is redrawn afterwards even if nothing
            // matched.
            if (FaceContourPaletteAdapter.PaletteItem.getViewType(paletteItem) == ViewType.SUB_PALETTE && paletteId.equals(paletteItem.getPaletteHolder().getGuid())) {
                paletteItem.updateColors(list);
            }
        }
        this.notifyDataSetChanged();
    }

    @Override
    public @NonNull
    Object getKey(int n) {
        FaceContourPaletteAdapter.PaletteItem paletteItem = this.getItem(n);
        // The key joins the item guid, the color-id string and the current view type, so the same
        // item gets a different key when selection switches it to the NONE layout.
        return paletteItem.getGuid() + "_" + paletteItem.getPaletteHolder().getColorIdString() + "_" + this.getItemViewType(n);
    }

    @Override
    public @NonNull
    Single<PaletteData> loadData(int n) {
        FaceContourPaletteAdapter.PaletteItem paletteItem = this.getItem(n);
        // Colors load asynchronously, and the result is wrapped with the position and item so
        // bindItemData knows which row it belongs to.
        return loadColorsAsync(paletteItem)
                .map(list -> createPaletteData(n, paletteItem, list));
    }

    @Override
    public int getItemViewType(int n) {
        // A selected row always uses the NONE layout, whatever type it was created with.
        if (isSelectedAt(n)) {
            return ViewType.NONE.ordinal();
        }
        return PaletteItem.getViewType(this.getItem(n)).ordinal();
    }

    @Override
    public void setItems(Iterable<SkuUnit.PaletteHolder> iterable) {
        List<PaletteItem> list = new ArrayList<PaletteItem>();
        Collection<String> paletteId = new ArrayList<String>();
        // The default item always comes first.
        list.add((PaletteItem) this.defaultItem);
        for (SkuUnit.PaletteHolder paletteHolder : iterable) {
            // A PALETTE header is added the first time a palette id appears, built from that first
            // holder, and every holder then adds its own row; holders with palette ids A, A, B
            // give default, header A, row, row, header B, row.
            if (!paletteId.contains(paletteHolder.getPaletteId())) {
                list.add( new FaceContourPaletteAdapter.PaletteItem(paletteHolder,
                        ViewType.PALETTE));
                paletteId.add(paletteHolder.getPaletteId());
            }
            list.add(this.createItem(paletteHolder));
        }
        this.replaceItems(list);
    }

    public enum ViewType implements SelectableAdapter.ViewHolderFactory<PaletteViewHolder> {
        NONE {
            @Override
            public PaletteViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
                return new PaletteViewHolder(
                        LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_template_face_contour_none, viewGroup, false));
            }
        },
        PALETTE {
            @Override
            public PaletteViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
                return new PaletteViewHolder(
                        LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_template_face_contour, viewGroup, false));
            }
        },
        SUB_PALETTE {
            @Override
            public PaletteViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
                return new FaceContourPaletteAdapter.PaletteViewHolder(
                        LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_template_face_contour_sub_palette, viewGroup, false));
            }
        };


        private ViewType() {
        }
    }

    public static class PaletteViewHolder extends ColorListAdapter.ColorViewHolder {
        /**
         * Two marker views, indexed by a color's position in the palette.
         */
        public static final List<Integer> colorMarkerIds = ImmutableList.of(R.id.colorPickerAdjustMarkerIndex1, R.id.colorPickerAdjustMarkerIndex2);
        public final TextView nameView = (TextView) this.findChildView(R.id.itemName);
        public View multiColorView2 = this.findChildView(R.id.paletteMultiColor);
        public ColorChooser colorChooser;

        public PaletteViewHolder(@NonNull View view) {
            this(view, true);
        }

        public PaletteViewHolder(@NonNull View view, boolean selectable) {
            super(view, selectable);
        }

        public static void setMarkerVisibility(PaletteViewHolder th, int index, PaletteItem item, int index2) {
            th.updateMarkerVisibility(index, item, index2);
        }

        /**
         * Left empty because this holder shows colors only through bindPaletteColors.
         */
        @Override
        public void setColors2(List<YMKPrimitiveData.MakeupColor> list) {
        }

        public final void updateMarkerVisibility(int index, PaletteItem item, int index2) {
            // Shown (0) when the selection cache holds color index2 for this SKU and palette,
            // otherwise INVISIBLE (4), so the row keeps its space.
            this.findChildView(colorMarkerIds.get(index))
                    .setVisibility(ColorSelectionCache.getInstance()
                            .hasColor(
                                    item.getPaletteHolder().getSkuGuid(),
                                    item.getPaletteHolder().getGuid(),
                                    index2)
                            ? 0 : 4);
        }

        public void bindPaletteColors(List<YMKPrimitiveData.MakeupColor> list) {
            BitmapCache<Integer> cache = resourceBitmapCache;
            // There is one chooser slot per color, so the list must not be longer than
            // ColorChooser.colorChooserIds; both button images come from the shared resource
            // cache.
            this.colorChooser = new ColorChooser.Builder(this.multiColorView2)
                    .setItemIds(ColorChooser.colorChooserIds.subList(0, list.size()))
                    .setArrowIds(Collections.emptyList()).setUnselectedDrawable(new BitmapDrawable(Globals.getInstance().getResources(), (Bitmap) cache.get(Integer.valueOf(R.drawable.colorbtn_eyeshadow_color))))
                    .setSelectedDrawable(new BitmapDrawable(Globals.getInstance().getResources(), (Bitmap) cache.get(Integer.valueOf(R.drawable.colorbtn_eyeshadow_color_shine))))
                    .withArrows().build();
            if(multiColorView2!=null){
                multiColorView2.setVisibility(View.VISIBLE);
            }

            if (this.colorChooser != null) {
                this.colorChooser.setColorsWithFlag(list, true);
                // With a single color, the second chooser slot and the second marker are removed
                // from the layout.
                if (list.size() == 1) {
                    this.colorChooser.getView().findViewById(R.id.colorChooser2).setVisibility(View.GONE);
                    this.findChildView(R.id.colorPickerAdjustMarkerIndex2).setVisibility(View.GONE);
                }
            }
        }

        public void setNameText(CharSequence text) {
            if (TextUtils.isEmpty(text)) {
                // INVISIBLE rather than GONE keeps the name's space when the text is empty.
                nameView.setVisibility(View.INVISIBLE);
            } else {
                nameView.setVisibility(View.VISIBLE);
                nameView.setText(text);
            }
        }


        public void setNameVisibility(int n) {
            if (nameView != null) {
                nameView.setVisibility(n);
            }
        }
    }

    public static class PaletteData extends ColorListAdapter.ColorItemState {
        /**
         * Every color of the item, looked up by the palette's color indices in bindItemData.
         */
        public final List<YMKPrimitiveData.MakeupColor> allColors;
        public final PaletteItem paletteItem;

        public PaletteData(int position, @NonNull PaletteItem paletteItem, @NonNull List<YMKPrimitiveData.MakeupColor> list, @NonNull List<YMKPrimitiveData.MakeupColor> allColors) {
            super(position, paletteItem, list);
            this.allColors = allColors;
            this.paletteItem = paletteItem;
        }
    }

    public static final class PaletteItem extends ColorListAdapter.ColorItem {
        /**
         * Fixed at creation, although getItemViewType still shows a selected row with the NONE
         * layout.
         */
        public final ViewType viewType;

        public PaletteItem(SkuUnit.PaletteHolder paletteHolder, ViewType viewType) {
            super(paletteHolder);
            this.viewType = viewType;
        }

        public static ViewType getViewType(PaletteItem paletteItem) {
            return paletteItem.viewType;
        }
    }
}
