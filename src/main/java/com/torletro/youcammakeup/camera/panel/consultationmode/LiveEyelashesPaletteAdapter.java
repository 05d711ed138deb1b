/*
 * Lists eyelash SKU colours for the consultation-mode live camera, each row showing a template
 * thumbnail and a name, with a none row alongside. getItemViewType maps the none position to NONE
 * and every other position to COLOR, and BaseColorAdapter creates holders from those ViewType
 * factories. On each bind the row's SKU is passed to resolveTemplate, which reads pattern ids from
 * the database and resolves the first one through PanelDataCenter, falling back to an empty item.
 * The template's thumbnail file is then decoded into the row's texture.
 */
package com.torletro.youcammakeup.camera.panel.consultationmode;

import android.app.Activity;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.YmkDatabase;
import android.graphics.BitmapFactory;
import pattern.palette.db.PatternPaletteInfoDao;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.sku.SkuItems;
import com.torletro.youcammakeup.consultation.ConsultationModeUnit;
import com.torletro.youcammakeup.widgetpool.common.AdapterTypes;
import com.torletro.youcammakeup.widgetpool.common.BaseColorAdapter;
import com.torletro.youcammakeup.widgetpool.common.ColorItemBase;
import com.pf.common.AppContext;
import com.pf.common.utility.CollectionUtils;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class LiveEyelashesPaletteAdapter extends BaseColorAdapter<ColorItemBase.ColorItem, LiveEyelashesPaletteAdapter.EyelashViewHolder> {

    /**
     * getItemViewType returns these ordinals, and the constructor registers values() in the same
     * order, so NONE must stay 0 and COLOR must stay 1.
     */
    public enum ViewType implements AdapterTypes.ViewTypeFactory<EyelashViewHolder> {
        NONE {
            @Override
            public EyelashViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
                return inflateViewHolder(layoutInflater, viewGroup);
            }

            public EyelashViewHolder inflateViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
                return new EyelashViewHolder(layoutInflater.inflate(ConsultationModeUnit.isAccessibilityEnabled() ? R.layout.item_color_none_accessibility : R.layout.item_color_none, viewGroup, false));
            }
        },
        COLOR {
            @Override
            public EyelashViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
                return inflateViewHolder(layoutInflater, viewGroup);
            }

            public EyelashViewHolder inflateViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
                return new EyelashViewHolder(layoutInflater.inflate(ConsultationModeUnit.isAccessibilityEnabled() ? R.layout.item_live_sku_eyelash_accessibility_palette : R.layout.item_live_sku_eyelash_palette, viewGroup, false));
            }
        }
    }

    /**
     * Looks up its views once when the holder is created. The close and new icons are hidden here,
     * and nothing in this class shows them again.
     */
    static class EyelashViewHolder extends ColorItemBase.ColorViewHolder {
        private final View closeIcon;
        private final View newIcon;
        private final TextView nameView;

        public EyelashViewHolder(View view) {
            super(view);
            TextView textView = (TextView) findView(R.id.panel_beautify_template_name);
            this.nameView = textView;
            View closeView = findView(R.id.panel_beautify_template_close_icon);
            this.closeIcon = closeView;
            closeView.setVisibility(View.GONE);
            this.newIcon = findView(R.id.panel_beautify_template_new_icon);
            this.newIcon.setVisibility(View.GONE);
        }

        /** Shows the template's preview image (a file path) in the row's image; an empty path clears it. */
        public void setPreview(String path) {
            // BitmapFactory.decodeFile returns null when the file cannot be decoded, so a missing
            // or unreadable thumbnail also clears the texture.
            setTexture(TextUtils.isEmpty(path) ? null : BitmapFactory.decodeFile(path));
        }

        public void setItemName(CharSequence charSequence) {
            // Logs every row name at debug level on each bind.
            Log.d("eyelash", "itemName: " + ((Object) charSequence));
            this.nameView.setText(charSequence);
        }

        public final void setNameVisibility(int i) {
            TextView textView = this.nameView;
            // Guards the case where findView found no name view in the inflated layout.
            if (textView != null) {
                textView.setVisibility(i);
            }
        }
    }

    LiveEyelashesPaletteAdapter(Activity activity) {
        super(activity, Arrays.asList(ViewType.values()));
    }

    public static YMKPrimitiveData.ItemInfo resolveTemplate(SkuItems.SkuColorItem skuColorItem) {
        // Reads the pattern ids stored for this colour item's guid. Only the first id is used
        // below, so any further ids have no effect on the preview.
        List<String> templateIds = PatternPaletteInfoDao.getPatternIdsBySource(YmkDatabase.get(), skuColorItem.getGuid(), (YMKPrimitiveData.SourceType) null);
        // Falls back to an empty id when the item has no template (the empty pattern item: no preview, no name)
        YMKPrimitiveData.ItemInfo template = PanelDataCenter.findPattern(CollectionUtils.isCollectionEmpty((Collection<?>) templateIds) ? "" : templateIds.get(0));
        // Never returns null; a missing template resolves to ItemInfo.EMPTY, and its thumbnail
        // then goes to setPreview.
        return template != null ? template : YMKPrimitiveData.ItemInfo.EMPTY;
    }

    @Override
    public void onBindViewHolder(EyelashViewHolder eyelashViewHolder, int i) {
        super.onBindViewHolder(eyelashViewHolder, i);
        ColorItemBase.ColorItem colorItem = getItem(i);
        // Each bind queries the database and decodes a file for this row. Scrolling therefore
        // repeats both steps for every row that is rebound.
        eyelashViewHolder.setPreview(resolveTemplate(colorItem.getSkuItem()).getThumbnail());
        eyelashViewHolder.setItemName((CharSequence) colorItem.getName());
        // An empty or null name hides the name view entirely instead of leaving a blank label
        // taking space.
        eyelashViewHolder.setNameVisibility(TextUtils.isEmpty(colorItem.getName()) ? View.GONE : View.VISIBLE);
        // Selection is decided by comparing the position with getSelectedPosition().
        eyelashViewHolder.setItemSelected(i == getSelectedPosition());
        if (isNoneItem(i)) {
            Resources resources = AppContext.getContext().getResources();
            // Only the none row gets a description here; other rows keep whatever the parent
            // binding set.
            eyelashViewHolder.setDescription(resources.getString(R.string.accessibility_turn_off) + resources.getString(R.string.accessibility_eye_lashes) + resources.getString(R.string.accessibility_button));
        }
    }

    @Override
    protected ColorItemBase.ColorItem createItem(SkuItems.SkuColorItem skuColorItem) {
        // Wraps each SKU colour in a plain ColorItem.
        return new ColorItemBase.ColorItem(skuColorItem);
    }

    @Override
    public int getItemViewType(int i) {
        ViewType viewType;
        // For example, a position where isNoneItem is true returns 0, and any other position
        // returns 1.
        if (isNoneItem(i)) {
            viewType = ViewType.NONE;
        } else {
            viewType = ViewType.COLOR;
        }
        return viewType.ordinal();
    }
}
