/*
 * Supplies the eyebrow panel's five category tabs, each shown as a text label taken from its
 * category's text resource. Tab order is fixed at construction: color, pattern, arch, thickness,
 * placement. Callers can give per-position widths through setItemWidths, and these take effect the
 * next time a tab is bound.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimswidgetpool.panel.ng.eyebrows;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.widgetpool.common.AdapterTypes;
import com.torletro.youcammakeup.widgetpool.common.ItemListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import com.torletro.youcammakeup.widgetpool.panel.ng.eyebrows.EyebrowsPanel;

public class EyeBrowsTabCategoryAdapter extends ItemListAdapter<EyeBrowsTabCategoryAdapter.EyebrowTabItem, EyeBrowsTabCategoryAdapter.EyebrowTabViewHolder> {
	/**
	 * Empty by default, so tabs keep their layout width until widths are supplied.
	 */
	private List<Integer> itemWidths = Collections.emptyList();

	EyeBrowsTabCategoryAdapter(Activity activity) {
		super(activity, Arrays.asList(ViewType.values()));
		final List<EyebrowTabItem> itemList = new ArrayList<>();

		itemList.add(new EyebrowTabItem(EyebrowsPanel.TabCategory.COLOR));
		itemList.add(new EyebrowTabItem(EyebrowsPanel.TabCategory.PATTERN));
		itemList.add(new EyebrowTabItem(EyebrowsPanel.TabCategory.ARCH));
		itemList.add(new EyebrowTabItem(EyebrowsPanel.TabCategory.THICKNESS));
		itemList.add(new EyebrowTabItem(EyebrowsPanel.TabCategory.PLACEMENT));
		this.setItems(itemList);
	}

	@Override
	public final void onBindViewHolder(EyebrowTabViewHolder holder, int position) {
		// Widths are matched by position, and a tab past the end of the list keeps its current
		// width, so two widths for five tabs size only the first two.
		if (position < this.itemWidths.size()) {
			holder.itemView.getLayoutParams().width = this.itemWidths.get(position);
		}
		super.onBindViewHolder(holder, position);
		holder.bindTab(this.getItem(position));
	}

	/**
	 * Stores the list as given without refreshing, so tabs that are already bound change only when
	 * they are rebound.
	 */
	void setItemWidths(List<Integer> itemWidths) {
		this.itemWidths = itemWidths;
	}

	public static class EyebrowTabItem implements ItemListAdapter.ItemModel {
		private final EyebrowsPanel.TabCategory category;
		private final int                       textRes;

		private EyebrowTabItem(EyebrowsPanel.TabCategory category) {
			this.category = category;
			// The label resource is read once, here, from the category.
			this.textRes = category.textRes;
		}

		public int getTextRes() {
			return this.textRes;
		}

		public EyebrowsPanel.TabCategory getCategory() {
			return this.category;
		}
	}

	static class EyebrowTabViewHolder extends AdapterTypes.AdapterItemHolder {
		/**
		 * Field initializers run after super(itemView), so this lookup already has the item view
		 * to search.
		 */
		final TextView tabText = (TextView) this.findView(R.id.tabText);

		EyebrowTabViewHolder(View itemView) {
			super(itemView);
		}

		public void bindTab(EyebrowTabItem item) {
			this.tabText.setText(item.getTextRes());
		}
	}

	public enum ViewType implements AdapterTypes.ViewTypeFactory<EyebrowTabViewHolder> {
		TAB() {
			@Override
			public EyebrowTabViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
				final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.unit_feature_room_tab_item, parent, false);
				return new EyebrowTabViewHolder(view);
			}
		};
	}
}
