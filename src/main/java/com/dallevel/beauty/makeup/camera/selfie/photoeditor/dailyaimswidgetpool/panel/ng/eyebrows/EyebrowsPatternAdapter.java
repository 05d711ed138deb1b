/*
 * Shows eyebrow pattern choices: a none entry first, then one EyebrowPatternItem for each SKU
 * given to loadPatternItems. The list is built on the IO scheduler, and the adapter's items are
 * replaced on the main thread once that succeeds. Each bind overload inherited from the base
 * classes casts its holder and forwards to the typed onBindViewHolder, which adds the pattern
 * binding. View types come from position and item name: none at index 0, the original layout for
 * the general eyebrow, and the pattern layout otherwise.
 */
package com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimswidgetpool.panel.ng.eyebrows;

import android.annotation.SuppressLint;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torletro.youcammakeup.AppContext;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.unit.sku.SkuItems;
import com.torletro.youcammakeup.widgetpool.common.AdapterTypes;
import com.torletro.youcammakeup.widgetpool.common.BaseFragmentAdapter;
import com.torletro.youcammakeup.widgetpool.common.BaseItemAdapter;
import com.torletro.youcammakeup.widgetpool.common.ContourTypes;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import io.reactivex.android.schedulers.AndroidSchedulers;

@SuppressWarnings({"NullableProblems", "unused", "Convert2Lambda", "deprecation", "DanglingJavadoc"})
public class EyebrowsPatternAdapter extends BaseFragmentAdapter {
	@Override
	protected ContourTypes.ItemModel createItem(SkuItems.SkuItem item) {
		// Delegating here means that an override of createPatternItem also changes the items the
		// base class creates.
		return this.createPatternItem(item);
	}

	/* The bind calls of the base classes all lead to the typed overload below */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast throws ClassCastException if a holder of any other class reaches this adapter.
		// The ViewType factories create only EyebrowPatternViewHolder.
		this.onBindViewHolder((EyebrowPatternViewHolder) holder, position);
	}

	@Override
	public void onBindViewHolder(ContourTypes.ItemViewHolder holder, int position) {
		this.onBindViewHolder((EyebrowPatternViewHolder) holder, position);
	}

	@Override
	public void onBindViewHolder(BaseItemAdapter.ItemHolder holder, int position) {
		this.onBindViewHolder((EyebrowPatternViewHolder) holder, position);
	}

	@Override
	public void onBindViewHolder(AdapterTypes.AdapterItemHolder holder, int position) {
		this.onBindViewHolder((EyebrowPatternViewHolder) holder, position);
	}

	protected EyebrowPatternItem createPatternItem(SkuItems.SkuItem item) {
		return new EyebrowPatternItem(item);
	}

	EyebrowsPatternAdapter(Fragment fragment, RecyclerView recyclerView) {
		super(fragment, recyclerView, Arrays.asList(ViewType.values()));
	}

	public void onBindViewHolder(EyebrowPatternViewHolder holder, int position) {
		super.onBindViewHolder(holder, position);

		// Entries that are not EyebrowPatternItem get only the base binding, so items of another
		// model type are never cast.
		if (!(this.getItem(position) instanceof EyebrowPatternItem)) {
			return;
		}
		final EyebrowPatternItem item = (EyebrowPatternItem) this.getItem(position);
		holder.bindPattern(item.getPattern());
	}

	@Override
	protected int getDefaultViewType() {
		return ViewType.PATTERN.ordinal();
	}

	@Override
	public int getItemViewType(int position) {
		// The catch covers a failed cast or a null item; in either case the position falls back to
		// the pattern layout.
		try {
			if (position == 0) {
				return ViewType.NONE.ordinal();
			}
			final EyebrowPatternItem item = (EyebrowPatternItem) this.getItem(position);

			// The name check ignores case, so "EYEBROW_GENERAL" also selects ORIGINAL. A null name
			// does not match and gets PATTERN.
			return ("Eyebrow_general".equalsIgnoreCase(item.getName()) ? ViewType.ORIGINAL : ViewType.PATTERN).ordinal();
		} catch (Exception e) {
			return ViewType.PATTERN.ordinal();
		}
	}

	/**
	 * Load Patterns
	 *
	 * @param skuItems skuItems
	 * @return List
	 */
	@SuppressLint("CheckResult")
	public final Single<List<EyebrowPatternItem>> loadPatternItems(final Iterable<SkuItems.SkuItem> skuItems) {
		final List<EyebrowPatternItem> items = new ArrayList<>();

		// The Single does nothing until it is subscribed. setItems is reached only through
		// doOnSuccess, so on error the adapter keeps its current items.
		return Single.fromCallable(() -> this.buildPatternItems(items, skuItems))
			.subscribeOn(AppContext.IoScheduler)
			.observeOn(AndroidSchedulers.mainThread())
			.doOnSuccess(result -> submitItems(result));
	}

	@SuppressWarnings("unchecked")
	private List<EyebrowPatternItem> buildPatternItems(List<EyebrowPatternItem> items, Iterable<SkuItems.SkuItem> skuItems) throws Exception {
		((List) items).add(this.noneItem);
		for (SkuItems.SkuItem item : skuItems) {
			items.add(createPatternItem(item));
		}
		return items;
	}

	/**
	 * Submit Items
	 *
	 * @param items items
	 */
	private void submitItems(List<EyebrowPatternItem> items) throws Exception {
		this.setItems(items);
	}

	/**
	 * Pattern Item
	 */
	public static final class EyebrowPatternItem extends ContourTypes.ItemModel {
		public EyebrowPatternItem(SkuItems.SkuItem item) {
			super(item);
		}
	}

	public static class EyebrowPatternViewHolder extends ContourTypes.ItemViewHolder {
		public EyebrowPatternViewHolder(View itemView) {
			super(itemView);
		}
	}

	enum ViewType implements AdapterTypes.ViewTypeFactory<EyebrowPatternViewHolder> {
		NONE() {
			@Override
			public EyebrowPatternViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
				final View           view   = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pattern_none, parent, false);
				return new EyebrowPatternViewHolder(view);
			}
		},
		ORIGINAL() {
			@Override
			public EyebrowPatternViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
				final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pattern_eyebrow_original, parent, false);
				return new EyebrowPatternViewHolder(view);
			}
		},
		PATTERN() {
			@Override
			public EyebrowPatternViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
				final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pattern_feature, parent, false);
				return new EyebrowPatternViewHolder(view);
			}
		}
	}
}
