/*
 * Adapts an eye shadow palette list for the consultation-mode live camera. It reuses the parent
 * EyeShadowPaletteAdapter but supplies its own row layouts. The nested ViewType enum is handed to
 * the parent as its list of view-type factories. Each factory chooses an accessibility layout
 * whenever ConsultationModeUnit reports accessibility as enabled. After the parent binds a row,
 * onBindViewHolder adds on top of it the selection state, a spoken description for the none row,
 * and luxury backgrounds for palette rows whose SKU is luxury.
 */
package com.torletro.youcammakeup.camera.panel.consultationmode;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.unit.sku.SkuItems;
import com.torletro.youcammakeup.utility.FeatureModeNames;
import com.torletro.youcammakeup.consultation.ConsultationModeUnit;
import com.torletro.youcammakeup.widgetpool.common.AdapterTypes;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimswidgetpool.panel.ng.eyeshadow.EyeShadowPaletteAdapter;
import com.pf.common.AppContext;
import com.pf.ymk.model.SkuBeautyMode;

import java.util.Arrays;

public class LiveEyeShadowPaletteAdapter extends EyeShadowPaletteAdapter {

    /**
     * Constant order fixes the ordinals: NONE is 0, PALETTE is 1 and SUB_PALETTE_COLOR_1 to
     * SUB_PALETTE_COLOR_5 are 2 to 6. onBindViewHolder compares a holder's view type with
     * PALETTE.ordinal(), so reordering these constants changes which rows get luxury styling.
     */
    enum ViewType implements AdapterTypes.ViewTypeFactory<EyeShadowViewHolder> {
        NONE {
            @Override
            public EyeShadowViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
                return inflateViewHolder(layoutInflater, viewGroup);
            }

            public EyeShadowViewHolder inflateViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
                // The none row inflates through the passed inflater, while the other types build
                // an inflater from the parent's context. All of them pass attachToRoot false, so
                // the returned row is not yet added to viewGroup.
                return new EyeShadowViewHolder(layoutInflater.inflate(ConsultationModeUnit.isAccessibilityEnabled() ? R.layout.item_color_none_accessibility : R.layout.item_color_none, viewGroup, false));
            }
        },
        PALETTE {
            @Override
            public EyeShadowViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
                return inflateViewHolder(layoutInflater, viewGroup);
            }

            public EyeShadowViewHolder inflateViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
                // The holder's boolean argument is the inverse of the accessibility flag. The
                // standard and accessibility layouts are therefore created with opposite values.
                return new EyeShadowViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(ConsultationModeUnit.isAccessibilityEnabled() ? R.layout.item_template_live_eye_shadow_accessibility : R.layout.item_template_live_eye_shadow, viewGroup, false), !ConsultationModeUnit.isAccessibilityEnabled());
            }
        },
        SUB_PALETTE_COLOR_1 {
            @Override
            public EyeShadowViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
                return inflateViewHolder(layoutInflater, viewGroup);
            }

            public EyeShadowViewHolder inflateViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
                // The five sub-palette constants differ only in layout. SUB_PALETTE_COLOR_n
                // inflates the n-colour layout into an EyeShadowSubViewHolder, which is returned
                // as the EyeShadowViewHolder type the factory declares.
                return new EyeShadowSubViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(ConsultationModeUnit.isAccessibilityEnabled() ? R.layout.item_palette_sku_1_color_cm_accessibility : R.layout.item_palette_sku_1_color_cm, viewGroup, false));
            }
        },
        SUB_PALETTE_COLOR_2 {
            @Override
            public EyeShadowViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
                return inflateViewHolder(layoutInflater, viewGroup);
            }

            public EyeShadowViewHolder inflateViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
                return new EyeShadowSubViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(ConsultationModeUnit.isAccessibilityEnabled() ? R.layout.item_palette_sku_2_color_cm_accessibility : R.layout.item_palette_sku_2_color_cm, viewGroup, false));
            }
        },
        SUB_PALETTE_COLOR_3 {
            @Override
            public EyeShadowViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
                return inflateViewHolder(layoutInflater, viewGroup);
            }

            public EyeShadowViewHolder inflateViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
                return new EyeShadowSubViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(ConsultationModeUnit.isAccessibilityEnabled() ? R.layout.item_palette_sku_3_color_cm_accessibility : R.layout.item_palette_sku_3_color_cm, viewGroup, false));
            }
        },
        SUB_PALETTE_COLOR_4 {
            @Override
            public EyeShadowViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
                return inflateViewHolder(layoutInflater, viewGroup);
            }

            public EyeShadowViewHolder inflateViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
                return new EyeShadowSubViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(ConsultationModeUnit.isAccessibilityEnabled() ? R.layout.item_palette_sku_4_color_cm_accessibility : R.layout.item_palette_sku_4_color_cm, viewGroup, false));
            }
        },
        SUB_PALETTE_COLOR_5 {
            @Override
            public EyeShadowViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
                return inflateViewHolder(layoutInflater, viewGroup);
            }

            public EyeShadowViewHolder inflateViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
                return new EyeShadowSubViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(ConsultationModeUnit.isAccessibilityEnabled() ? R.layout.item_palette_sku_5_color_cm_accessibility : R.layout.item_palette_sku_5_color_cm, viewGroup, false));
            }
        }
    }

    LiveEyeShadowPaletteAdapter(Activity activity) {
        // Passes every ViewType constant, in ordinal order, to the parent as its view-type
        // factories.
        super(activity, Arrays.asList(ViewType.values()));
    }

    @Override
    public void onBindViewHolder(EyeShadowPaletteAdapter.EyeShadowViewHolder eyeShadowViewHolder, int i) {
        // The parent binds first, and the steps below then set selection, description and
        // backgrounds on top of whatever it applied.
        super.onBindViewHolder(eyeShadowViewHolder, i);
        eyeShadowViewHolder.setItemSelected(isItemSelected(i));
        // The none check comes first, so the none row never reaches the getItem(i).getSkuItem()
        // lookup in the luxury branch.
        if (isNoneItem(i)) {
            Resources resources = AppContext.getContext().getResources();
            // The three strings are joined with no separator added, so any spacing between the
            // turn-off text, the eye shadow feature name and the button text must come from the
            // resources themselves.
            eyeShadowViewHolder.itemView.setContentDescription(resources.getString(R.string.accessibility_turn_off) + FeatureModeNames.getDisplayName(SkuBeautyMode.FeatureMode.EYE_SHADOW) + resources.getString(R.string.accessibility_button));
        } else if (eyeShadowViewHolder.getItemViewType() == ViewType.PALETTE.ordinal() && SkuItems.isLuxury(getItem(i).getSkuItem().getSkuGuid())) {
            // Luxury palettes get their own name and border backgrounds
            View findViewById = eyeShadowViewHolder.itemView.findViewById(R.id.itemName);
            View findViewById2 = eyeShadowViewHolder.itemView.findViewById(R.id.itemBorder);
            // Only PALETTE rows reach this branch. None rows and sub-palette rows keep the
            // backgrounds from their own layouts.
            findViewById.setBackgroundResource(R.drawable.bg_item_luxury_template_text);
            findViewById2.setBackgroundResource(R.drawable.image_selector_item_sku_series_luxury_selected);
        }
    }
}
