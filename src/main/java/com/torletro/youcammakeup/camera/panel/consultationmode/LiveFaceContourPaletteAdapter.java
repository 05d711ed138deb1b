/*
 * Adapts face contour or highlight palettes for the consultation-mode live camera, reusing
 * FaceContourPaletteAdapter with its own layouts. The ItemSubType given at construction only
 * decides which feature name the none row announces. bindHolder adds selection state, the none-row
 * description and luxury styling on top of the parent's binding. getPatternItems turns the
 * currently selected palette into the SKU items whose patterns are applied, and it needs a
 * selection to return anything.
 */
package com.torletro.youcammakeup.camera.panel.consultationmode;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.sku.SkuItems;
import com.torletro.youcammakeup.utility.FeatureModeNames;
import com.torletro.youcammakeup.consultation.ConsultationModeUnit;
import com.torletro.youcammakeup.widgetpool.common.AdapterTypes;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimswidgetpool.panel.ng.facecontour.FaceContourPaletteAdapter;
import com.pf.common.AppContext;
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

public class LiveFaceContourPaletteAdapter extends FaceContourPaletteAdapter {
    /**
     * Read only when describing the none row. CONTOUR announces the face contour pattern name, and
     * any other subtype announces the highlight name.
     */
    private final ItemSubType subType;

    /**
     * Ordinal order must match the list registered in the constructor, because bind compares
     * getItemViewType() with PALETTE.ordinal().
     */
    enum ViewType implements AdapterTypes.ViewTypeFactory<FaceContourPaletteAdapter.PaletteViewHolder> {
        NONE {
            @Override
            public FaceContourPaletteAdapter.PaletteViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
                return inflateViewHolder(layoutInflater, viewGroup);
            }

            public FaceContourPaletteAdapter.PaletteViewHolder inflateViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
                // The none row inflates through the passed inflater. The other types build an
                // inflater from the parent's context, and all of them pass attachToRoot false.
                return new FaceContourPaletteAdapter.PaletteViewHolder(layoutInflater.inflate(ConsultationModeUnit.isAccessibilityEnabled() ? R.layout.item_color_none_accessibility : R.layout.item_color_none, viewGroup, false));
            }
        },
        PALETTE {
            @Override
            public FaceContourPaletteAdapter.PaletteViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
                return inflateViewHolder(layoutInflater, viewGroup);
            }

            public FaceContourPaletteAdapter.PaletteViewHolder inflateViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
                // The holder's boolean argument is true only when accessibility is off.
                return new FaceContourPaletteAdapter.PaletteViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(ConsultationModeUnit.isAccessibilityEnabled() ? R.layout.item_template_live_contour_accessibility : R.layout.item_template_live_contour, viewGroup, false), !ConsultationModeUnit.isAccessibilityEnabled());
            }
        },
        SUB_PALETTE {
            @Override
            public FaceContourPaletteAdapter.PaletteViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
                return inflateViewHolder(layoutInflater, viewGroup);
            }

            public FaceContourPaletteAdapter.PaletteViewHolder inflateViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
                // SUB_PALETTE uses the one-argument holder constructor, unlike PALETTE.
                return new FaceContourPaletteAdapter.PaletteViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(ConsultationModeUnit.isAccessibilityEnabled() ? R.layout.item_template_face_contour_sub_palette_accessibility : R.layout.item_template_face_contour_sub_palette, viewGroup, false));
            }
        }
    }

    LiveFaceContourPaletteAdapter(Activity activity, ItemSubType itemSubType) {
        // Registers every ViewType constant, in ordinal order, as the parent's view-type
        // factories.
        super(activity, Arrays.asList(ViewType.values()));
        this.subType = itemSubType;
    }

    @Override
    public void bindHolder(FaceContourPaletteAdapter.PaletteViewHolder paletteViewHolder, int i) {
        // The parent binds first, and the steps below then override selection, description and
        // backgrounds.
        super.bindHolder(paletteViewHolder, i);
        paletteViewHolder.setItemSelected(isItemSelected(i));
        if (isNoneItem(i)) {
            Resources resources = AppContext.getContext().getResources();
            // For example, a CONTOUR adapter announces the turn-off text, then the face contour
            // pattern name, then the button text, joined with no separator.
            paletteViewHolder.itemView.setContentDescription(resources.getString(R.string.accessibility_turn_off) + (this.subType == ItemSubType.CONTOUR ? FeatureModeNames.getDisplayName(SkuBeautyMode.FeatureMode.FACE_CONTOUR_PATTERN) : FeatureModeNames.getDisplayName(SkuBeautyMode.FeatureMode.FACE_HIGHLIGHT)) + resources.getString(R.string.accessibility_button));
        } else if (paletteViewHolder.getItemViewType() == ViewType.PALETTE.ordinal() && SkuItems.isLuxury(((FaceContourPaletteAdapter.PaletteItem) getItem(i)).getSkuItem().getSkuGuid())) {
            // Luxury palettes get their own name and border backgrounds
            View findViewById = paletteViewHolder.itemView.findViewById(R.id.itemName);
            View findViewById2 = paletteViewHolder.itemView.findViewById(R.id.itemBorder);
            findViewById.setBackgroundResource(R.drawable.bg_item_luxury_template_text);
            findViewById2.setBackgroundResource(R.drawable.image_selector_item_sku_series_luxury_selected);
        }
    }

    @Override
    public List<SkuItems.SkuItem> getPatternItems(SkuItems skuItems) {
        int palettePosition = getSelectedPosition();
        // A position of -1 means no palette is selected. In that case the result is an empty list
        // rather than the SKU's own items.
        if (palettePosition == -1) {
            return Collections.emptyList();
        }
        // For example, a SKU whose subtypes include HIGHLIGHT queries the HIGHLIGHT position plus
        // the combined contour-and-highlight position. Any other SKU queries CONTOUR plus the same
        // combined position.
        ArrayList patternItems = new ArrayList();
        // Patterns for the single position of this sku plus the combined contour/highlight position
        List asList = Arrays.asList(Integer.valueOf((skuItems.getSubTypes().contains(ItemSubType.HIGHLIGHT) ? TemplateConsts.PatternPosition.HIGHLIGHT : TemplateConsts.PatternPosition.CONTOUR).getPosition()), Integer.valueOf(TemplateConsts.PatternPosition.combine(TemplateConsts.PatternPosition.CONTOUR, TemplateConsts.PatternPosition.HIGHLIGHT)));
        // Both the palette guid and its colour indexes come from the row at palettePosition, so
        // patterns always follow the current palette.
        List<String> patternIds = PanelDataCenter.getTemplateNames(((YMKPrimitiveData.Palette) ((FaceContourPaletteAdapter.PaletteItem) getItem(palettePosition)).getSkuItem().getPrimitive()).getGuid(), ((FaceContourPaletteAdapter.PaletteItem) getItem(palettePosition)).getSkuItem().getColorIndexText(), asList, null);
        // A null or empty id list skips the loop, which leads to the fallback below.
        if (!CollectionUtils.isCollectionEmpty((Collection<?>) patternIds)) {
            for (String patternId : patternIds) {
                // Each pattern id is paired with the given SKU's guid, not with the selected
                // palette's guid.
                patternItems.add(new SkuItems.SkuItem(skuItems.getSkuGuid(), patternId));
            }
        }
        // When no pattern was found, falls back to the SKU's own items, so callers get a non-empty
        // list whenever the SKU has items.
        return patternItems.isEmpty() ? skuItems.getItems() : patternItems;
    }
}
