/*
 * Adapter for the eyebrow color palette. The constructor hands the given SKU colors to setColors,
 * and createItem turns a SkuColorItem into a ColorItem. Positions that isNoneAt reports get the
 * none layout and all others get the color layout, both backed by ColorViewHolder.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimswidgetpool.panel.ng.eyebrows;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.unit.sku.SkuItems;
import com.torletro.youcammakeup.widgetpool.common.AdapterTypes;
import com.torletro.youcammakeup.widgetpool.common.BaseColorAdapter;
import color.items.ColorItemBase;

import java.util.Arrays;
import java.util.List;

class EyebrowsPaletteAdapter extends BaseColorAdapter<ColorItemBase.ColorItem, ColorItemBase.ColorViewHolder> {
	EyebrowsPaletteAdapter(Activity activity, List<SkuItems.SkuColorItem> skuColorItems) {
		super(activity, Arrays.asList(ViewType.values()));
		this.setColors(skuColorItems);
	}

	@Override
	public int getItemViewType(int position) {
		// The choice comes from isNoneAt rather than a fixed index, so the none cell sits wherever
		// the base class reports it.
		return (this.isNoneAt(position) ? ViewType.NONE : ViewType.COLOR).ordinal();
	}

	@Override
	public ColorItemBase.ColorItem createItem(SkuItems.SkuColorItem skuColorItem) {
		return new ColorItemBase.ColorItem(skuColorItem);
	}

	enum ViewType implements AdapterTypes.ViewTypeFactory<ColorItemBase.ColorViewHolder> {
		NONE() {
			@Override
			public ColorItemBase.ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
				// Uses the inflater passed in, whereas COLOR builds one from the parent's context.
				// Both inflate without attaching to the parent.
				final View view = inflater.inflate(R.layout.item_color_feature_none, parent, false);
				return new ColorItemBase.ColorViewHolder(view);
			}
		},
		COLOR() {
			@Override
			public ColorItemBase.ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
				final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color_feature, parent, false);
				return new ColorItemBase.ColorViewHolder(view);
			}
		};
	}
}
