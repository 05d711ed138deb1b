/*
 * Shows lipstick SKU colors as a palette list whose rows carry a texture image and, for
 * holographic shades, a shader id plus a secondary texture. setShade stores a texture drawable and
 * shade name on the adapter and rebinds all rows. onBindViewHolder writes that shade name into
 * each row's SKU item, runs the base binding and then the static bindItem. bindItem resolves the
 * row's color and texture from its template and reads holographic values through a Guava
 * LoadingCache, which loads an entry on first access and which refreshCache reloads. buildSkuItems
 * turns the selected palette's template into SKU items, falling back to the root's defaults.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimswidgetpool.panel.ng.lipstick;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.kernelctrl.DrawableCache;
import com.torletro.youcammakeup.AppContext;
import com.torletro.youcammakeup.database.ymk.YmkDao;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.sku.SkuItems;
import com.torletro.youcammakeup.unit.sku.SkuItems.SkuColorItem;
import com.torletro.youcammakeup.unit.sku.SkuItems.SkuItem;
import color.items.ColorItemBase.ColorItem;
import color.items.ColorItemBase.ColorViewHolder;
import com.torletro.youcammakeup.widgetpool.common.BaseColorAdapter;
import com.torletro.youcammakeup.widgetpool.common.AdapterTypes;
import com.pf.common.utility.CollectionUtils;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LipstickPaletteAdapter extends BaseColorAdapter<ColorItem, ColorViewHolder> {

    /**
     * Starts empty and is copied into every bound SKU item, so rows show an empty shade name until
     * setShade is called.
     */
    private String shadeName = "";

    /**
     * Unbounded cache keyed by template id, because getCachedData is passed item.getTemplateId();
     * an entry is loaded on first get.
     */
    private final LoadingCache<String, YmkDao.YmkDefaults.YmkValue> dataCache =
            CacheBuilder.newBuilder()
                    .build(CacheLoader.from(LipstickPaletteAdapter::loadHolographicData));

    /**
     * Null until setShade runs; bindItem accepts null and then sets a null bitmap for rows that
     * have no texture of their own.
     */
    private BitmapDrawable textureDrawable;

    LipstickPaletteAdapter(
            @NonNull Activity activity,
            @NonNull List<SkuColorItem> initial
    ) {
        // View types are registered in enum order, so the ordinal returned by getItemViewType
        // indexes into this list: NONE is 0 and COLOR is 1.
        super(activity, Arrays.asList(LipstickPaletteAdapter.ViewType.values()));

        setItems(initial);
    }

    /**
     * Cache loader: asks PanelDataCenter for the holographic lipstick type data stored under the
     * given key.
     */
    private static YmkDao.YmkDefaults.YmkValue loadHolographicData(@NonNull String shadeId) {
       return PanelDataCenter.queryTypeData(YMKPrimitiveData.LipstickType.HOLOGRAPHIC.getName(), shadeId);
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {
        final ColorItem item = getItem(position);
        SkuColorItem sku = item.getSkuColorItem();
        // The shade name is set on the shared SKU item before any binding, so each bind reflects
        // the latest setShade value.
        sku.setShadeName(shadeName);

        super.onBindViewHolder(holder, position);

        holder.bind(sku);
        bindItem(holder, sku, textureDrawable, dataCache);
    }

    @Override
    public int getItemViewType(int position) {
        return (isNoneItem(position) ? ViewType.NONE : ViewType.COLOR).ordinal();
    }

    public void setShade(String texture, String shadeName) {
        // The texture comes from the activity's DrawableCache; refreshItems then rebinds the rows
        // so they pick up the new texture and shade name.
        textureDrawable = DrawableCache.from(getActivity()).getDrawable(texture);
        this.shadeName = shadeName;

        refreshItems();
    }

    /**
     * Non-custom items take their color id and texture id from the first entry of their template
     * query; custom items keep their own shade and the texture passed in. A texture found in the
     * template replaces the passed one.
     */
    public static void bindItem(
            @NonNull ColorViewHolder holder,
            SkuColorItem item,
            @Nullable BitmapDrawable textureDrawable,
            LoadingCache<String, YmkDao.YmkDefaults.YmkValue> dataCache
    ) {
        String colorId = item.getShade();
        String textureId = null;
        if (!item.isCustom()) {
            List<String> template = YmkDao.YmkTemplateQuery.query(AppContext.getContext(), item.getTemplateId(),
                    (YMKPrimitiveData.SourceType) null);
            if (!template.isEmpty()) {
                final YMKPrimitiveData.LipstickType lType = YMKPrimitiveData.LipstickType.fromString(template.get(0));
                textureId = lType.getTextureId();
            }
            // With an empty template query the color id becomes "", and that value then decides
            // whether the row is treated as holographic.
            colorId = template.isEmpty() ? "" : template.get(0);
        }

        if (textureId != null) {
            final DrawableCache resMgr = DrawableCache.from(holder.itemView);
            textureDrawable = resMgr.getDrawable(textureId);
        }

        if (YMKPrimitiveData.isHolographic(colorId)) {
            // The lookup key is the template id; a failed load comes back as YmkDefaults.NONE, not
            // as an exception.
            final YmkDao.YmkDefaults.YmkValue holographicData = getCachedData(item.getTemplateId(), dataCache);

            // NONE is compared by reference; for example, a failed lookup yields
            // DEFAULT_SHADER_ID, and a loaded value yields its own shader id.
            final int shadercId = holographicData != YmkDao.YmkDefaults.NONE ?
                    holographicData.getShaderId() : YMKPrimitiveData.DEFAULT_SHADER_ID;
            final BitmapDrawable scDrawable = DrawableCache.from(holder.itemView)
                    .getDrawable(YMKPrimitiveData.getSecondaryTextureId());

            holder.setImage(textureDrawable != null ? textureDrawable.getBitmap() : null, shadercId);
            holder.setSecondaryImage(scDrawable != null ? scDrawable.getBitmap() : null);

        } else {
            // Images are cleared first because holders are reused, and a holder last bound to a
            // holographic shade could otherwise keep its secondary image.
            holder.clearImages();
            holder.setImage(textureDrawable != null ? textureDrawable.getBitmap() : null);
        }
    }

    private static YmkDao.YmkDefaults.YmkValue getCachedData(
            String shadeId,
            LoadingCache<String, YmkDao.YmkDefaults.YmkValue> cache
    ) {
        // Every Throwable from the load, checked or not, is turned into the NONE sentinel, so
        // binding never fails on missing holographic data.
        try {
            return cache.get(shadeId);
        } catch (Throwable ignore) {
            return YmkDao.YmkDefaults.NONE;
        }
    }

    void refreshCache(String shadeId) {
        // Reloads the cached holographic value for this key so that later binds see updated data.
        dataCache.refresh(shadeId);
    }

    @NonNull
    @Override
    public ColorItem createItem(SkuColorItem item) {
        return new ColorItem(item);
    }

    @Override
    public List<SkuItem> buildSkuItems(SkuItems skuItems) {
        // -1 means no row is selected, which yields an empty list rather than the defaults.
        final int selectedPosition = getSelectedPosition();

        if (selectedPosition == -1) {
            return Collections.emptyList();
        }

        List<SkuItem> newItems = new ArrayList<>();
        final List<String> shadeIdList;
        if (!getItem(selectedPosition).getSkuColorItem().isCustom()) {
            // A non-custom item's data is cast to PaletteData; its template id is expanded into a
            // list of shade ids.
            String templateId = ((YMKPrimitiveData.PaletteData) getItem(selectedPosition).getSkuColorItem().getData()).getTemplateId();
            shadeIdList = YmkDao.YmkTemplateQuery.query(AppContext.getContext(), templateId,
                    (YMKPrimitiveData.SourceType) null);
        } else {
            shadeIdList = Collections.emptyList();
        }

        if (!CollectionUtils.isCollectionEmpty(shadeIdList)) {
            for (String id : shadeIdList) {
                newItems.add(new SkuItem(skuItems.getRoot(), id));
            }
        }

        // Example: a custom selection, or a template query with no ids, leaves newItems empty, so
        // the root's default items are returned.
        if (newItems.isEmpty()) {
            newItems = skuItems.getDefaultItems();
        }

        return newItems;
    }

    /**
     * Maps view-type ordinals to holders: NONE rows inflate the "none" layout and COLOR rows the
     * color layout.
     */
    enum ViewType implements AdapterTypes.ViewTypeFactory<ColorViewHolder> {
        NONE {
            @Override
            public ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return createHolder(inflater, parent);
            }

            public ColorViewHolder createHolder(LayoutInflater inflater, ViewGroup parent) {
                return new ColorViewHolder(inflater.inflate(R.layout.item_color_feature_none_ex, parent, false));
            }
        },
        COLOR {
            @Override
            public ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                return createHolder(inflater, parent);
            }

            public ColorViewHolder createHolder(LayoutInflater inflater, ViewGroup parent) {
                final Context c = parent.getContext();
                final LayoutInflater i = LayoutInflater.from(c);

                final View itemView = i.inflate(R.layout.item_color_feature_ex, parent, false);
                return new ColorViewHolder(itemView);
            }
        },
    }
}
