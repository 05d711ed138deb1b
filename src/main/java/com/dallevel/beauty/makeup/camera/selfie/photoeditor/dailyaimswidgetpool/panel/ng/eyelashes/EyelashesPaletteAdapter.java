/*
 * Shows eyelash styles as a list whose first row is a "none" entry and whose other rows are
 * palette SKUs. The constructor converts the given SkuColorItems, prepends noneColorItem and
 * installs the result, so the data is ready as soon as the adapter exists. On each bind, a row
 * looks up the pattern linked to its palette through YmkTemplateQuery and shows that pattern's
 * thumbnail. It then shows or hides the name label based on the SKU's premium, locked and trial
 * flags and on whether the row is activated.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimswidgetpool.panel.ng.eyelashes;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.AppContext;
import com.torletro.youcammakeup.database.ymk.pattern.YmkTemplateQuery;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.sku.SkuItems;
import com.torletro.youcammakeup.widgetpool.common.AdapterTypes;
import com.torletro.youcammakeup.widgetpool.common.BaseColorAdapter;
import color.items.ColorItemBase;
import color.items.ColorItemBase.ColorItem;
import color.items.ColorItemBase.ColorViewHolder;
import com.pf.common.utility.ListUtils;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class EyelashesPaletteAdapter extends BaseColorAdapter<ColorItemBase.ColorItem, EyelashesPaletteAdapter.EyelashViewHolder> {

    EyelashesPaletteAdapter(final Activity activity, final List<SkuItems.SkuColorItem> colorList) {
        super(activity, Arrays.asList(ViewType.values()));
        final List<ColorItem> elements = toColorItems(colorList);
        // noneColorItem goes ahead of the converted colors, so position 0 is the none entry and
        // the palettes follow from position 1.
        final List<ColorItem> dataSet = ListUtils.concat(Collections.singletonList(noneColorItem), elements);
        setItems(dataSet);
    }

    @Override
    public void onBindViewHolder(final EyelashViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);

        final ColorItem colorItem = getItem(position);

        final SkuItems.SkuColorItem skuItem = colorItem.getSkuItem();

        // The pattern is resolved again on every bind, which runs a YmkTemplateQuery lookup each
        // time a row is shown.
        holder.setThumbnail(resolvePattern(skuItem).getThumbnail());
        holder.setName(colorItem.getDisplayName());

        // the name is hidden when the item is activated and is premium, locked or on trial
        final boolean pro = skuItem.isPremium() || skuItem.isLocked() || skuItem.isTrial();
        // && binds tighter than ||, so an empty name always hides the label, while a non-empty
        // name is hidden only when the row is both activated and pro. For example, a locked SKU
        // named "A" shows its label until its row is activated.
        final int visibility = TextUtils.isEmpty(colorItem.getDisplayName()) || holder.itemView.isActivated() && pro ? View.GONE : View.VISIBLE;
        holder.setNameVisibility(visibility);
    }

    private static YMKPrimitiveData.Pattern resolvePattern(final SkuItems.SkuColorItem skuItem) {
        // The SKU's primitive is cast to a Palette, so this method expects palette-backed SKUs.
        // The palette guid is the key for the pattern query, which runs with a null SourceType.
        final String assetId = ((YMKPrimitiveData.Palette) skuItem.getPrimitive()).getGuid();
        final List<String> list = YmkTemplateQuery.getPatternGuids(AppContext.getAppContext(), assetId, (YMKPrimitiveData.SourceType) null);
        // Starts from the default pattern guid and replaces it with the first linked guid when any
        // exist. When the query finds none, Log.wtf records the palette along with a Throwable for
        // the stack trace, and the default pattern is used.
        String result = YMKPrimitiveData.Pattern.DEFAULT.getGuid();
        if (!list.isEmpty()) {
            result = list.get(0);
        } else {
            Log.wtf("EyelashesPaletteAdapter", "no available pattern for the palette: " + skuItem, new Throwable());
        }
        return PanelDataCenter.findPattern(result);
    }

    @Override
    public int getItemViewType(final int position) {
        final ViewType type = isNoneItem(position) ? ViewType.NONE : ViewType.PATTERN;
        return type.ordinal();
    }

    @Override
    public ColorItem createColorItem(final SkuItems.SkuColorItem colorItem) {
        return new ColorItem(colorItem);
    }

    public static class EyelashViewHolder extends ColorViewHolder {

        private final TextView nameView;

        private final View closeIcon;

        private final View newIcon;

        public EyelashViewHolder(final View view) {
            super(view);
            // Looks up the name view, close icon and new icon in the inflated layout; both icons
            // start hidden.
            nameView = (TextView) findView(R.id.panel_beautify_template_name);
            closeIcon = findView(R.id.panel_beautify_template_close_icon);
            closeIcon.setVisibility(View.GONE);
            newIcon = findView(R.id.panel_beautify_template_new_icon);
            newIcon.setVisibility(View.GONE);
        }

        public void setName(final CharSequence name) {
            Log.d("eyelash", "itemName: " + name);
            nameView.setText(name);
        }

        final void setNameVisibility(final int visibility) {
            if (nameView != null) {
                nameView.setVisibility(visibility);
            }
        }
    }

    enum ViewType implements AdapterTypes.ViewTypeFactory<EyelashViewHolder> {
        NONE {
            @Override
            public EyelashViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent) {
                // The NONE row uses the inflater passed in, while PATTERN inflates from the
                // parent's context.
                final View view = inflater.inflate(R.layout.item_color_feature_none, parent, false);
                return new EyelashViewHolder(view);
            }
        },
        PATTERN {
            @Override
            public EyelashViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent) {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_template_eyelash_sku_feature, parent, false);
                return new EyelashesPaletteAdapter.EyelashViewHolder(view);
            }
        },
    }
}
