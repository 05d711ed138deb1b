/*
 * Builds the double eyelid pattern list: a fixed none entry at position 0, followed by one entry
 * for each supported pattern ID. Default patterns are always requested, and the collection and
 * premium sets are added only when IAPInfo reports a purchase. The list is first shown with just
 * the none entry, then filled on the IO scheduler and handed back to the adapter on the main
 * thread. View types follow position only, so position 0 gets the none layout and every later
 * position gets the pattern layout.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimswidgetpool.panel.ng.doubleeyelid;

import android.annotation.SuppressLint;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torletro.youcammakeup.AppContext;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.kernelctrl.sku.PanelKernel;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.sku.SkuItems;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.torletro.youcammakeup.widgetpool.common.AdapterTypes;
import com.torletro.youcammakeup.widgetpool.common.ContourTypes;
import com.pf.common.rx.RxObservers;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import io.reactivex.android.schedulers.AndroidSchedulers;

final class DoubleEyelidPatternAdapter extends ContourTypes<DoubleEyelidPatternAdapter.DoubleEyelidPatternItem, DoubleEyelidPatternAdapter.DoubleEyelidViewHolder> {
	DoubleEyelidPatternAdapter(Fragment fragment, RecyclerView recyclerView) {
		super(fragment, recyclerView, Arrays.asList(ViewType.values()));
		this.loadPatterns();
	}

	/**
	 * Loads the double eyelid patterns
	 */
	@SuppressLint("CheckResult")
	private void loadPatterns() {
		// The list returned here is extended in place, so a purchaser gets the IDs in this order:
		// default, then collection, then premium.
		final List<String> patternIds = PanelDataCenter.getPatternIds(BeautyMode.DOUBLE_EYELID, YMKPrimitiveData.SourceType.DEFAULT);
		if (IAPInfo.getInstance().hasPurchased()) {
			patternIds.addAll(PanelDataCenter.getPatternIds(BeautyMode.DOUBLE_EYELID, YMKPrimitiveData.SourceType.MAKEUP_COLLECTION));
			patternIds.addAll(PanelDataCenter.getPatternIds(BeautyMode.DOUBLE_EYELID, YMKPrimitiveData.SourceType.MAKEUP_PREMIUM));
		}

		final List<DoubleEyelidPatternItem> items = new ArrayList<>();

		// Index 0 must hold the none entry, because getItemViewType maps position 0 to
		// ViewType.NONE whatever item is there.
		items.add(new DoubleEyelidPatternItem.DoubleEyelidNoneItem());
		this.setItems(items);

		// The scan appends to the same list that was already set, and doFinally runs on the main
		// thread after success or error. The adapter is therefore refreshed with whatever entries
		// were added, even if a support check throws partway. The emitted value itself is not
		// used.
		Single.fromCallable(() -> collectSupportedPatterns(patternIds, items))
			.subscribeOn(AppContext.IoScheduler)
			.observeOn(AndroidSchedulers.mainThread())
			.doFinally(() -> addPatterns(items))
			.subscribe(RxObservers.defaultObserver());
	}

	/**
	 * Collect supported items
	 *
	 * @param patternIds pattern ids
	 * @param items      items
	 * @return pattern items
	 * @throws Exception Exception
	 */
	private static List<DoubleEyelidPatternItem> collectSupportedPatterns(
		List<String> patternIds,
		List<DoubleEyelidPatternItem> items
	) throws Exception {
		// Input order is kept and rejected IDs are skipped, so for IDs A, B, C where only B is
		// unsupported the list becomes none, A, C.
		for (int i = 0; i < patternIds.size(); ++i) {
			if (PanelDataCenter.isPatternSupported(patternIds.get(i))) {
				final DoubleEyelidPatternItem item = new DoubleEyelidPatternItem.DoubleEyelidSkuItem(new SkuItems.SkuItem(PanelKernel.SKU_PANEL, patternIds.get(i)));
				items.add(item);
			}
		}
		return items;
	}

	/**
	 * Set List
	 *
	 * @param items items
	 * @throws Exception Exception
	 */
	private void addPatterns(List<DoubleEyelidPatternItem> items) throws Exception {
		this.setItems(items);
	}

	/**
	 * Keeps the name of the last position that getItemPositions yields, so it returns null when
	 * there are no positions and only the final name when there are several.
	 */
	String getPatternName() {
		String patternName = null;
		for (final Integer position : this.getItemPositions()) {
			patternName = this.getItem(position).getName();
		}
		return patternName;
	}

	@Override
	public void onBindViewHolder(DoubleEyelidViewHolder holder, int position) {
		super.onBindViewHolder(holder, position);
		holder.bindPattern(this.getItem(position).getPattern());
	}

	@Override
	protected int getDefaultViewType() {
		return ViewType.PATTERN.ordinal();
	}

	@Override
	public int getItemViewType(int position) {
		return (position == 0 ? ViewType.NONE : ViewType.PATTERN).ordinal();
	}

	/**
	 * The constants go to the base class in declaration order, and getItemViewType returns their
	 * ordinals, so reordering them changes the view type numbers.
	 */
	enum ViewType implements AdapterTypes.ViewTypeFactory<DoubleEyelidViewHolder> {
		NONE() {
			@Override
			public DoubleEyelidViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
				// The inflater argument is ignored; the view is inflated from the parent's context
				// without attaching it to the parent.
				final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color_feature_none, parent, false);
				return new DoubleEyelidViewHolder(view);
			}
		},
		PATTERN() {
			@Override
			public DoubleEyelidViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
				final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pattern_feature, parent, false);
				return new DoubleEyelidViewHolder(view);
			}
		};
	}

	static final class DoubleEyelidViewHolder extends ContourTypes.ItemViewHolder {
		DoubleEyelidViewHolder(View itemView) {
			super(itemView);
		}
	}

	static class DoubleEyelidPatternItem extends ContourTypes.ItemModel {
		private DoubleEyelidPatternItem(SkuItems.SkuItem skuItem) {
			super(skuItem);
		}

		static final class DoubleEyelidNoneItem extends DoubleEyelidPatternItem {
			DoubleEyelidNoneItem() {
				super(SkuItems.SkuItem.NONE);
			}
		}

		static final class DoubleEyelidSkuItem extends DoubleEyelidPatternItem {
			DoubleEyelidSkuItem(SkuItems.SkuItem item) {
				super(item);
			}
		}
	}
}
