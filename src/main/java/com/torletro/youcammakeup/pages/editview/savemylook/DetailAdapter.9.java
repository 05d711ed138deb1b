package com.torletro.youcammakeup.pages.editview.savemylook;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.sku.SkuInfo;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.SkuSetProductItemInfoUnit;
import com.torletro.youcammakeup.unit.SkuSetProductItemInfoUnit.SkuSetProductItemInfoAdapter.SkuItemData;
import com.torletro.youcammakeup.unit.sku.GenericItemAction;
import com.torletro.youcammakeup.unit.sku.ItemAction;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.torletro.youcammakeup.utility.SkuItemHelper;
import com.google.common.collect.Lists;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.AssetUtils;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.colorpicker2.ColorChooser;
import app.pattern.ItemAdapter;
import app.pattern.SelectableAdapter;
import w.MultiColorView;
import w.RoundedColorView;
import w.TwoColorGradientView;

/**
 * Adapter for the saved-look detail list. Each row is a DetailItem, and its ViewType picks the
 * view holder used to bind it.
 */
public class DetailAdapter extends ItemAdapter<DetailAdapter.DetailItem, DetailAdapter.ViewHolder> {

	public static class DetailItem implements ItemAdapter.Item {
		public final String name;
		public final DetailData data;
		public final DetailAdapter.ViewType viewType;
		/**
		 * The owning adapter is kept so that nested holders can reach its activity, which
		 * ProductListViewHolder uses to build its inner adapter.
		 */
		public final DetailAdapter adapter;

		public DetailItem(String name, DetailData data, DetailAdapter.ViewType viewType, DetailAdapter adapter) {
			this.name = name;
			this.data = data;
			this.viewType = viewType;
			this.adapter = adapter;
		}

		public static String getName(DetailItem item) {
			return item.name;
		}

		public static DetailAdapter getAdapter(DetailItem item) {
			return item.adapter;
		}
	}

	public interface DetailData {
		String getDescription();

		Bitmap getIcon();

		String getName();

		int getIntensity();

		List<Bitmap> getBitmaps();

		MakeupState getEditCenter();

		BeautyMode getBeautyMode();

		ItemSubType getItemSubType();

		List<YMKPrimitiveData.MakeupColor> getColors();

		SkuUnit.ItemHolder<?> getPanelItem();

		List<YMKPrimitiveData.MakeupColor> getSelectedColors();

		boolean isCustom();

		int getDefaultIntensity();

		AbstractMakeupState.MakeupLayer getMakeupState();

		YMKPrimitiveData.LipstickStyle.Style getLipstickStyle();

		String getSkuId();

		Bitmap getCroppedBitmap();

		Pair<PointF, PointF> getCropBounds();

		SkuInfo findSkuInfo(String skuId);

		SkuMetadata getMetadata();

		String getBrandName();

		String getProductLongName();

		SkuMetadata.ItemMetadata getItemMetadata();
	}

	public static abstract class AccessoryDetail extends BaseDetailItem {
		public AccessoryDetail(MakeupState editCenter, SkuInfo skuInfo) {
			super(editCenter, skuInfo);
		}

		@Override
		public SkuUnit.ItemHolder<?> getPanelItem() {
			// The pattern id comes from the current makeup layer, so this holder reflects the
			// layer at the time of the call.
			return new SkuUnit.PatternHolder(getSkuInfo(), getMakeupState().getPatternId());
		}

		@Override
		public String getSkuId() {
			// The sku id here is the image path.
			return getImagePath();
		}

		@Override
		public Pair<PointF, PointF> getCropBounds() {
			// The normalized bounds (0,0) to (1,1) cover the whole image, which is why the cropped
			// bitmap is just the icon.
			return new Pair<>(new PointF(0f, 0f), new PointF(1f, 1f));
		}

		@Override
		public Bitmap getCroppedBitmap() {
			return getIcon();
		}

		@Override
		public String getDescription() {
			YMKPrimitiveData.PeltaRelPattern peltaRelPattern = PanelDataCenter.findPattern(this.getPanelItem().getId());
			// Returns "" when the pattern or its palette cannot be found. Otherwise returns the
			// palette id.
			if (peltaRelPattern == null || peltaRelPattern.getPalette() == null) {
				return "";
			}
			return peltaRelPattern.getPalette().getId();
		}
	}

	public static final class ColorEffectDetail extends BaseDetailItem {
		public ColorEffectDetail(MakeupState editCenter) {
			// Effects have no real sku, so the shared perfect sku info is used and the palette id
			// below is empty.
			super(editCenter, SkuManager.perfectSkuInfo);
		}

		@Override
		public BeautyMode getBeautyMode() {
			return BeautyMode.COLOR_EFFECT;
		}

		@Override
		public SkuUnit.ItemHolder<?> getPanelItem() {
			return new SkuUnit.PaletteHolder(getSkuInfo(), "");
		}

		@Override
		public String getName() {
			// Locale.US keeps the upper-casing the same in every device locale.
			return getString(R.string.makeup_mode_effects).toUpperCase(Locale.US);
		}

		@Override
		public String getDescription() {
			AbstractMakeupState.EffectState effectState = editCenter.getEffectState();
			// With no effect state, the description is "" and the icon is null.
			if (effectState != null) {
				return effectState.getEffectItem().getInfo().getDescription();
			}
			return "";
		}

		@Override
		public Bitmap getIcon() {
			AbstractMakeupState.EffectState effectState = editCenter.getEffectState();
			return effectState != null ?
					AssetUtils.loadBitmapFromAssets(effectState.getEffectItem().getIconPath()) : null;
		}
	}

	public static class ViewHolder extends SelectableAdapter.SelectableViewHolder {

		public static class BaseViewHolder extends FeatureViewHolder {

			public final ImageView patternImage;
			public final TextView intensityText;
			public final MultiColorView multiColorView;
			public List<YMKPrimitiveData.MakeupColor> colors;
			public final TwoColorGradientView gradientView;

			public BaseViewHolder(View view) {
				super(view);
				intensityText = (TextView) findChildView(R.id.details_intensity);
				patternImage = (ImageView) findChildView(R.id.details_pattern_image);
				multiColorView = (MultiColorView) findChildView(R.id.details_colors);
				gradientView = (TwoColorGradientView) findChildView(R.id.details_gradient_colors);
			}

			@Override
			public void bind(DetailItem item) {
				DetailData data = item.data;
				featureName.setText(DetailItem.getName(item));
				patternImage.setImageBitmap(data.getIcon());
				setColors(data.getSelectedColors());
				intensityText.setText(formatIntensity(data));
			}

			public int getColorValue(int index) {
				return colors.get(index).getColor();
			}

			/**
			 * Shows the intensity of the first color, or "0%" when there are no colors.
			 * ItemBaseViewHolder overrides this to use the item-level intensity instead.
			 */
			public String formatIntensity(DetailData data) {
				return (data.getColors().isEmpty() ? 0 : data.getColors().get(0).getIntensity()) + "%";
			}

			/**
			 * Shows one to four colors; any other count is logged.
			 */
			public void setColors(List<YMKPrimitiveData.MakeupColor> selectedColors) {
				// The field must be assigned before the switch, because getColorValue reads
				// colors, not the argument.
				colors = selectedColors;
				int size = selectedColors.size();
				switch (size) {
					case 1:
						multiColorView.setBackgroundColor(getColorValue(0));
						break;
					case 2:
						multiColorView.setTwoColors(getColorValue(0), getColorValue(1));
						break;
					case 3:
						multiColorView.setThreeColors(getColorValue(0), getColorValue(1), getColorValue(2), 0.7f);
						break;
					case 4:
						multiColorView.setFourColors(getColorValue(0), getColorValue(1), getColorValue(2), getColorValue(3));
						break;
					// Zero colors, and also more than four, reach this branch. The view keeps its
					// previous colors, and the log message says "empty" in both cases.
					default:
						Log.wtfWithThrowable("DetailAdapter", "colors is empty", new IllegalArgumentException());
				}
			}

			/**
			 * The gradient is shown only with at least two colors and a non-solid style, and only
			 * the first two colors are used.
			 */
			public void setGradient(@NonNull List<YMKPrimitiveData.MakeupColor> selectedColors, @NonNull YMKPrimitiveData.LipstickStyle.Style style) {
				if (selectedColors.size() < 2) {
					setGradientVisible(false);
				} else {
					if (!style.isSolid()) {
						setGradientColors(selectedColors.get(0).getColor(), selectedColors.get(1).getColor());
						setGradientVisible(true);
					} else {
						setGradientVisible(false);
					}
				}
			}

			public void setGradientVisible(boolean visible) {
				// INVISIBLE keeps the gradient's layout space, so hiding it does not shift the
				// other views.
				gradientView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
			}

			public void setGradientColors(int startColor, int endColor) {
				gradientView.setColors(startColor, endColor);
			}

		}

		public static class ProductListViewHolder extends FeatureViewHolder {
			public final RecyclerView productsRecycler;
			public ItemAdapter<ProductItem, ProductItemViewHolder> itemAdapter;
			public List<ProductItem> productItems;
			/**
			 * The first capability that matches decides the action, in this order: free sample or
			 * more opens the web page, then shopping, then more info, then free sample. The filter
			 * always returns true, even when no action runs.
			 */
			public final SelectableAdapter.SelectionFilter clickFilter = new SelectableAdapter.SelectionFilter() {
				@Override
				public boolean matches(SelectableAdapter.SelectableViewHolder holder) {
					ProductItem productItem = itemAdapter.getItem(holder.r());
					SkuUnit.ItemHolder<YMKPrimitiveData.Palette> panelItem = new SkuUnit.PaletteHolder(ProductItem.getSkuItemData(productItem).getItemInfo().getSku(), ProductItem.getSkuItemData(productItem).getSkuItemKey().skuId);
					ItemAction action = new GenericItemAction();
					if (panelItem.hasFreeSampleOrMore()) {
						action.openWeb(itemAdapter.getActivity(), panelItem);
					} else if (panelItem.hasShopping()) {
						action.openShoppingCart(itemAdapter.getActivity(), panelItem);
					} else if (panelItem.hasMoreInfo()) {
						action.openMoreInfo(itemAdapter.getActivity(), panelItem);
					} else if (panelItem.hasFreeSample()) {
						action.openFreeSample(itemAdapter.getActivity(), panelItem);
					}
					return true;
				}
			};

			public ProductListViewHolder(View view) {
				super(view);
				this.productsRecycler = (RecyclerView) findChildView(R.id.details_products_recycler_view);
			}

			@Override
			public void bind(DetailItem item) {
				featureName.setText(DetailItem.getName(item));
				if (itemAdapter == null) {
					// The inner product adapter is built only on the first bind of this holder.
					// Later binds reattach the same adapter and its existing items, and do not
					// rebuild them from the new item.
					itemAdapter = new ItemAdapter<ProductItem, ProductItemViewHolder>(DetailItem.getAdapter(item).getActivity(),
							Lists.<SelectableAdapter.ViewHolderFactory>newArrayList(this::createItemViewHolder)) {
						@Override
						public void onBindViewHolder(ProductItemViewHolder d, int i) {
							super.onBindViewHolder(d, i);
							// bindPosition runs after the base bind, so its visibility and enabled
							// changes are the last ones applied.
							d.bindPosition(i);
						}

						@Override
						public int getItemViewType(int filterPosition) {
							// There is a single view type, which matches the single factory passed
							// above.
							return 0;
						}
					};
					itemAdapter.setSelectFilterForAll(clickFilter);
					productItems = new ArrayList<>();
					// Only HAIR_DYE adds product rows, one for each hair sku id. Any other mode,
					// or a null or empty id list, leaves the product list empty.
					switch (item.data.getBeautyMode()) {
						case HAIR_DYE:
							List<String> skuIds = item.data.getEditCenter().getHairState().getSkuIds();
							if (!CollectionUtils.isCollectionEmpty(skuIds)) {
								for (String skuId : skuIds) {
									productItems.add(new ProductItem(item.data, new SkuItemData(
											new SkuSetProductItemInfoUnit.SkuItemKey(item.data.getBeautyMode(), skuId)
									)));
								}
							}
							break;
					}
					itemAdapter.replaceItems(productItems);
				}
				this.productsRecycler.setAdapter(itemAdapter);
			}

			public final ProductItemViewHolder createItemViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {
				View productItemView = inflater.inflate(R.layout.detail_product_item, viewGroup, false);
				return new ProductItemViewHolder(productItemView);
			}

			public static final class ProductItem implements ItemAdapter.Item {
				public final DetailAdapter.DetailData detailData;
				public final SkuItemData skuItemData;

				public ProductItem(@NonNull DetailAdapter.DetailData detailData, SkuItemData skuItemData) {
					this.detailData = detailData;
					this.skuItemData = skuItemData;
				}

				public static SkuItemData getSkuItemData(ProductItem productItem) {
					return productItem.skuItemData;
				}

				public static DetailAdapter.DetailData getDetailData(ProductItem productItem) {
					return productItem.detailData;
				}
			}

			public class ProductItemViewHolder extends SelectableAdapter.SelectableViewHolder {
				public final ImageView brandImage;
				public final TextView brandName;
				public final TextView productLongName;
				public final TextView shadeLongNameTop;
				public final TextView shadeLongName;
				public final View purchaseButton;
				public final View moreInfoButton;
				public final View productDivider;

				public ProductItemViewHolder(View itemView) {
					super(itemView);
					this.brandImage = (ImageView) findChildView(R.id.details_brand_image);
					this.brandName = (TextView) findChildView(R.id.details_brand_name);
					this.productLongName = (TextView) findChildView(R.id.details_product_long_name);
					this.shadeLongNameTop = (TextView) findChildView(R.id.details_shade_long_name_top);
					this.shadeLongName = (TextView) findChildView(R.id.details_shade_long_name);
					this.purchaseButton = findChildView(R.id.details_purchase);
					this.moreInfoButton = findChildView(R.id.details_more_info);
					this.productDivider = findChildView(R.id.details_product_divider);
					itemView.setBackgroundResource(R.drawable.image_selector_detail_item);
				}

				public void bindPosition(int position) {
					// The divider is hidden only on the last row. For example, with 3 products,
					// positions 0 and 1 show it and position 2 does not.
					this.productDivider.setVisibility(position != productItems.size() - 1 ? View.VISIBLE : View.GONE);
					ProductItem productItem = productItems.get(position);
					SkuItemHelper.ItemInfo itemInfo = ProductItem.getSkuItemData(productItem).getItemInfo();
					if (itemInfo == SkuItemHelper.ItemInfo.PERFECT_ITEM) {
						// Resolve the real item info and keep it for later binds.
						itemInfo = SkuItemHelper.getItemInfoForSku(ProductItem.getSkuItemData(productItem).getSkuItemKey().beautyMode, ProductItem.getSkuItemData(productItem).getSkuItemKey().skuId, ProductItem.getDetailData(productItem).findSkuInfo(ProductItem.getSkuItemData(productItem).getSkuItemKey().skuId));
						// If the resolved item still carries the placeholder metadata, the sku was
						// not found. That case is logged, but binding goes on with the
						// placeholder.
						if (itemInfo.getSku().getMetadata() == SkuManager.perfectSkuMetadata) {
							Log.wtfWithThrowable("DetailAdapter", "The sku id " + ProductItem.getSkuItemData(productItem).getSkuItemKey().skuId + " not in ready Sku.", new IllegalArgumentException());
						}
						ProductItem.getSkuItemData(productItem).setItemInfo(itemInfo);
					}
					// The description is used as an asset path for the brand image. When it is
					// empty, brandImage keeps whatever visibility it had before.
					String skuDescription = SkuSetProductItemInfoUnit.SkuSetProductItemInfoAdapter.getSkuDescription(itemInfo.getSku(), ProductItem.getSkuItemData(productItem).getSkuItemKey().beautyMode);
					if (brandImage != null && !TextUtils.isEmpty(skuDescription)) {
						Bitmap bitmap = AssetUtils.loadBitmapFromAssets(skuDescription);
						if (bitmap != null) {
							// Only the top three quarters of the brand image are shown.
							brandImage.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), (int) (bitmap.getHeight() * 0.75)));
							brandImage.setVisibility(View.VISIBLE);
						} else {
							brandImage.setVisibility(View.GONE);
						}
					}
					if (!TextUtils.isEmpty(itemInfo.getBrandName())) {
						brandName.setText(itemInfo.getBrandName());
						brandName.setVisibility(View.VISIBLE);
					} else {
						brandName.setVisibility(View.GONE);
					}
					if (!TextUtils.isEmpty(itemInfo.getProductName())) {
						productLongName.setText(itemInfo.getProductName());
						productLongName.setVisibility(View.VISIBLE);
					} else {
						productLongName.setVisibility(View.GONE);
					}
					if (!TextUtils.isEmpty(itemInfo.getItemName())) {
						shadeLongNameTop.setText(itemInfo.getItemName());
						shadeLongName.setText(itemInfo.getItemName());
					} else {
						shadeLongNameTop.setText("");
						shadeLongName.setText("");
					}

					// This reads getItemInfo() again, so it sees the info resolved and stored
					// above rather than the placeholder.
					SkuUnit.ItemHolder<YMKPrimitiveData.Palette> panelItem = new SkuUnit.PaletteHolder(ProductItem.getSkuItemData(productItem).getItemInfo().getSku(), ProductItem.getSkuItemData(productItem).getSkuItemKey().skuId);
					// Purchase is shown only when shopping is available and free sample or more is
					// not. More info is shown only when purchase is hidden, so at most one of the
					// two buttons is visible.
					boolean showPurchaseButton = panelItem.hasShopping() && !panelItem.hasFreeSampleOrMore();
					boolean showMoreInfoButton = !showPurchaseButton && (panelItem.hasMoreInfo() || panelItem.hasFreeSample() || panelItem.hasFreeSampleOrMore());
					purchaseButton.setVisibility(showPurchaseButton ? View.VISIBLE : View.GONE);
					moreInfoButton.setVisibility(showMoreInfoButton ? View.VISIBLE : View.GONE);
					// The row can be selected only when one of the two buttons is visible.
					selectButton.setEnabled(purchaseButton.getVisibility() == View.VISIBLE || moreInfoButton.getVisibility() == View.VISIBLE);
					// The product at index i is paired with the selected color at the same index.
					// Rows past the end of the color list show no color swatch.
					if (position < ProductItem.getDetailData(productItem).getSelectedColors().size()) {
						YMKPrimitiveData.MakeupColor makeupColor = ProductItem.getDetailData(productItem).getSelectedColors().get(position);
						View colorChooserItemView = findChildView(ColorChooser.colorChooserIds.get(0));
						if (colorChooserItemView != null) {
							colorChooserItemView.setVisibility(View.VISIBLE);
							((RoundedColorView) colorChooserItemView.findViewById(R.id.colorView)).setColor(makeupColor.getColor());
						}
					}
					// Whatever was set above, the top shade label always ends up hidden and the
					// lower one visible.
					shadeLongNameTop.setVisibility(View.GONE);
					shadeLongName.setVisibility(View.VISIBLE);
				}
			}
		}

		public static class ImageViewHolder extends BaseViewHolder {
			public ImageViewHolder(View view) {
				super(view);
			}

			@Override
			public void bind(DetailItem item) {
				DetailData data = item.data;
				featureName.setText(DetailItem.getName(item));
				patternImage.setImageBitmap(data.getIcon());
			}

		}

		public static class PercentViewHolder extends BaseViewHolder {

			public PercentViewHolder(View view) {
				super(view);
			}

			@Override
			public void bind(DetailItem item) {
				// The base bind first writes the first-color intensity. The line below then
				// replaces it with the item-level intensity.
				super.bind(item);
				intensityText.setText(item.data.getIntensity() + "%");
			}

		}

		public static class PercentTextViewHolder extends BaseViewHolder {

			public PercentTextViewHolder(View view) {
				super(view);
			}

			@Override
			public void bind(DetailItem item) {
				super.bind(item);
				intensityText.setText(item.data.getIntensity() + "%");
			}

		}

		public static class ItemBaseViewHolder extends BaseViewHolder {
			public final ImageView shapeImage;
			public final TextView shapeIntensityText;

			public ItemBaseViewHolder(View view) {
				super(view);
				shapeImage = (ImageView) findChildView(R.id.details_shape_image);
				shapeIntensityText = (TextView) findChildView(R.id.details_shape_intensity);
			}

			@Override
			public void bind(DetailItem item) {
				DetailData data = item.data;
				featureName.setText(DetailItem.getName(item));
				patternImage.setImageBitmap(data.getIcon());
				setColors(data.getSelectedColors());
				intensityText.setText(formatIntensity(data));
			}

			@Override
			public String formatIntensity(DetailData data) {
				return data.getIntensity() + "%";
			}
		}
	}

	public static class EyebrowThicknessItem extends AdjustItem {
		public EyebrowThicknessItem(MakeupState editCenter) {
			super(editCenter);
		}

		@Override
		public int getIconRes() {
			return R.drawable.btn_gp_adjust_borw_thickness_n;
		}

		@Override
		public BeautyMode getBeautyMode() {
			return BeautyMode.EYE_BROW_SHAPE;
		}

		@Override
		public String getName() {
			return getString(R.string.eyebrow_thickness);
		}

		@Override
		public int getIntensity() {
			// Falls back to the default index when there is no eyebrow state.
			return editCenter.getEyebrowState() != null ? editCenter.getEyebrowState().getThickness() : getDefaultIndex();
		}

		@Override
		public ItemSubType getItemSubType() {
			return ItemSubType.BROW_THICKNESS;
		}
	}

}
