/*
 * Turns eyelash SKU color items into a selectable palette strip whose first row is a none entry
 * and whose other rows show a swatch color and an optional name. setSkuItems builds the rows
 * through the base adapter and puts the shared noneItem at index 0. getItemViewType then gives
 * that row the NONE layout, and bindItem gives it a spoken description. The swatch for each bound
 * row is found by taking the first palette id stored for the item's SKU GUID and passing it to
 * PanelDataCenter.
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

import com.torletro.youcammakeup.AppContext;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.database.ymk.PaletteTables.SkuPaletteDao;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.sku.SkuItems;
import com.torletro.youcammakeup.consultation.ConsultationModeUnit;
import com.torletro.youcammakeup.widgetpool.common.AdapterTypes;
import com.torletro.youcammakeup.widgetpool.common.BaseColorAdapter;
import com.torletro.youcammakeup.widgetpool.common.ColorItemBase;
import com.pf.common.utility.CollectionUtils;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Arrays;
import java.util.List;

class OneBrandLiveEyelashesPaletteAdapter extends BaseColorAdapter<ColorItemBase.ColorItem, OneBrandLiveEyelashesPaletteAdapter.PaletteViewHolder> {

    OneBrandLiveEyelashesPaletteAdapter(final Activity activity) {
        super(activity, Arrays.asList(ViewType.values()));
    }

    /**
     * The shared noneItem takes the front slot (buildItems' none row) after the sku items are
     * built. That keeps position 0 as the none slot that getItemViewType and the content
     * description in bindItem rely on.
     */
    @Override
    public void setSkuItems(Iterable<SkuItems.SkuColorItem> skuColorItems) {
        // set replaces the first element rather than inserting one, so the row count stays what
        // buildItems returned. An empty result makes set throw IndexOutOfBoundsException.
        List<ColorItemBase.ColorItem> list = buildItems(skuColorItems);
        list.set(0, noneItem);
        setItems(list);
    }

    @Override
    public void bindItem(final OneBrandLiveEyelashesPaletteAdapter.PaletteViewHolder holder, final int position) {
        super.bindItem(holder, position);

        final ColorItemBase.ColorItem data = getItem(position);
        // The swatch is resolved at bind time, not when items are set, so it reflects the palette
        // data stored when the row is bound.
        final YMKPrimitiveData.Swatch swatchData = resolveSwatchData(data.getSkuColorItem());
        holder.setColor(swatchData.getColor());
        holder.setItemName(data.getName());
        // TextUtils.isEmpty is true for both null and "", so either hides the label (GONE), while
        // any non-empty name shows it.
        holder.setNameVisibility(TextUtils.isEmpty(data.getName()) ? View.GONE : View.VISIBLE);
        holder.setItemSelected(position == getSelectedPosition());

        // Position 0 is the none row placed by setSkuItems. Its description joins the three
        // strings with no separator, so any spacing must come from the resources themselves.
        if (position == 0) {
            // com.pf.common.AppContext is a different class from the imported AppContext used in
            // resolveSwatchData.
            Resources resources = com.pf.common.AppContext.getContext().getResources();
            holder.itemView.setContentDescription(resources.getString(R.string.accessibility_turn_off) + resources.getString(R.string.accessibility_eye_lashes) + resources.getString(R.string.accessibility_button));
        }
    }

    /**
     * Queries palette ids with a null source type and uses only the first id returned. When
     * isCollectionEmpty reports no ids, an empty id is passed to getSwatch instead.
     */
    private static YMKPrimitiveData.Swatch resolveSwatchData(SkuItems.SkuColorItem skuColorItem) {
        List<String> list = SkuPaletteDao.getPaletteIds(AppContext.getContext(), skuColorItem.getSkuGuid(), (YMKPrimitiveData.SourceType) null);
        return PanelDataCenter.getSwatch(CollectionUtils.isCollectionEmpty(list) ? "" : list.get(0));
    }

    @Override
    protected ColorItemBase.ColorItem createItem(final SkuItems.SkuColorItem skuColorItem) {
        return new ColorItemBase.ColorItem(skuColorItem);
    }

    /**
     * Position must match the noneItem placed at index 0 in setSkuItems, or the NONE layout will
     * land on the wrong row.
     */
    @Override
    public int getItemViewType(final int position) {
        return (isNoneItem(position) ? ViewType.NONE : ViewType.COLOR).ordinal();
    }

    /**
     * NONE is ordinal 0 and COLOR is ordinal 1, matching their order in the factory list the
     * constructor passes.
     */
    enum ViewType implements AdapterTypes.ViewTypeFactory<PaletteViewHolder> {
        NONE() {
            @Override
            public OneBrandLiveEyelashesPaletteAdapter.PaletteViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent) {
                return new OneBrandLiveEyelashesPaletteAdapter.PaletteViewHolder(
                        inflater.inflate(ConsultationModeUnit.isAccessibilityMode() ? R.layout.item_color_none_accessibility : R.layout.item_color_none, parent, false)
                );
            }
        },
        COLOR() {
            @Override
            public OneBrandLiveEyelashesPaletteAdapter.PaletteViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent) {
                return new OneBrandLiveEyelashesPaletteAdapter.PaletteViewHolder(
                        inflater.inflate(ConsultationModeUnit.isAccessibilityMode() ? R.layout.item_live_sku_eyelash_accessibility_palette : R.layout.item_live_sku_eyelash_palette, parent, false)
                );
            }
        };
    }

    /**
     * Holder shared by both layouts. The close and new badges are hidden once at construction, and
     * nothing in this adapter shows them again.
     */
    static class PaletteViewHolder extends ColorItemBase.ColorViewHolder {
        private final TextView nameText;
        private final View closeIcon;
        private final View newIcon;

        public PaletteViewHolder(final View view) {
            super(view);

            this.nameText = (TextView) findView(R.id.panel_beautify_template_name);

            this.closeIcon = findView(R.id.panel_beautify_template_close_icon);
            this.closeIcon.setVisibility(View.GONE);

            this.newIcon = findView(R.id.panel_beautify_template_new_icon);
            this.newIcon.setVisibility(View.GONE);
        }

        public void setItemName(CharSequence itemName) {
            // Logs each name at debug level under the tag eyelash on every bind.
            Log.d("eyelash", "itemName: " + itemName);
            if (this.nameText != null)
                this.nameText.setText(itemName);
        }

        /**
         * nameText may be absent, for example in the none layout, so visibility is set only when
         * it was found. setItemName has the same guard.
         */
        private void setNameVisibility(int visibility) {
            if (nameText != null)
                nameText.setVisibility(visibility);
        }
    }
}
