/*
 * Adapts palette holders into color swatch items for a makeup panel list and binds each swatch's
 * colors, name and markers into its view holder. Items are built by the subclass's createItem
 * through toItems. Their colors come lazily from loadColorsAsync, which returns colors already
 * stored on the item, or else waits for the palette holder's future and stores the result back on
 * the item. A ColorItemState snapshots an item with its colors, a locked flag and a highlight
 * flag, and bindItemData pushes that snapshot into a ColorViewHolder.
 */
package app.pattern;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorSelectionCache;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.CollectionUtils;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import w.MultiColorView;
import w.TintableImageView;
import w.TwoColorGradientView;

public abstract class ColorListAdapter<
        ITEM extends ColorListAdapter.ColorItem,
        VH extends ColorListAdapter.ColorViewHolder,
        VH_DATA extends ColorListAdapter.ColorItemState>
        extends MakeupPanelAdapter<ITEM, VH, VH_DATA> {
    public ColorListAdapter(Activity activity,
                            List<? extends SelectableAdapter.ViewHolderFactory<VH>> viewHolderFactories) {
        this(activity, viewHolderFactories, true);
    }

    public ColorListAdapter(Activity activity,
                            List<? extends SelectableAdapter.ViewHolderFactory<VH>> viewHolderFactories,
                            boolean mainPanelAdapter) {
        super(activity, viewHolderFactories, mainPanelAdapter);
    }

    /**
     * Delegates to isAssetUnavailable, so an item counts as unavailable under exactly the same
     * three conditions.
     */
    public static boolean isItemUnavailable(ColorItem item) {
        return isAssetUnavailable(item);
    }

    /**
     * Returns true when the item holder offers shopping, a free sample or more info; any one is
     * enough, and the checks short-circuit in that order. The annotation marks it for background
     * threads, and that also applies to callers such as the ColorItemState constructor.
     */
    @WorkerThread
    public static boolean isAssetUnavailable(ColorItem item) {
        SkuUnit.ItemHolder<?> product = item.getItemHolder();
        return product.hasShopping()
                || product.hasFreeSample()
                || product.hasMoreInfo();
    }

    /**
     * Returns the item's stored colors at once when they are non-empty; a null or empty list falls
     * through to the palette holder's future. Single.fromFuture blocks the subscribing thread on
     * the future until it completes, and a failed future becomes an error signal.
     */
    public static SingleSource<List<YMKPrimitiveData.MakeupColor>> loadColors(ColorItem item) {
        if (!CollectionUtils.isCollectionEmpty(item.getColors())) {
            return Single.just(item.getColors());
        }
        return Single.fromFuture(item.getPaletteHolder().getSkuColorsAsync());
    }

    /**
     * Stores the loaded colors on the item and passes the same list on, so it can sit in a map
     * step; after this, loadColors takes its immediate branch for this item.
     */
    public static List<YMKPrimitiveData.MakeupColor> applyColors(ColorItem item, List<YMKPrimitiveData.MakeupColor> colors) {
        item.setColors(colors);
        return colors;
    }

    /**
     * Builds one item per palette holder through createItem, in the holders' iteration order; an
     * empty iterable gives an empty mutable list.
     */
    public final List<ITEM> toItems(Iterable<SkuUnit.PaletteHolder> paletteHolderList) {
        List<ITEM> skuList = new ArrayList<>();
        for (SkuUnit.PaletteHolder paletteHolder : paletteHolderList) {
            skuList.add(createItem(paletteHolder));
        }
        return skuList;
    }

    /**
     * Ignores both arguments and returns false, so bindItemData always sets the serial number view
     * to GONE.
     */
    public final boolean isItemSelected(int position, boolean locked) {
        return false;
    }

    /**
     * Subclasses turn one palette holder into their concrete item type; toItems and setItems rely
     * on it.
     */
    public abstract ITEM createItem(SkuUnit.PaletteHolder paletteHolder);

    /**
     * Defer postpones reading item.getColors() until subscription, so each subscriber sees colors
     * stored by earlier runs. Example: the first subscription waits on the future and stores the
     * list, and a second subscription returns that list without touching the future.
     */
    public Single<List<YMKPrimitiveData.MakeupColor>> loadColorsAsync(ColorItem item) {
        return Single.defer(() -> loadColors(item))
                .map(allColors -> applyColors(item, allColors));
    }

    @Override
    public void bindItemData(VH viewHolder, VH_DATA data) {
        super.bindItemData(viewHolder, data);

        VH colorViewHolder = viewHolder;

        colorViewHolder.setColors2(data.colors);
        // The item name is shown as the serial number; setSerialNumber skips the literal text
        // null.
        colorViewHolder.setSerialNumber(data.item.getName());
        colorViewHolder.setSerialVisibility(isItemSelected(data.position, data.locked) ? View.VISIBLE : View.GONE);
        // The hot icon follows the highlighted flag, which the state took from the palette
        // holder's shopping flag.
        colorViewHolder.setHotIconVisible(data.highlighted);

        // The adjust marker shows only when ColorSelectionCache holds an entry keyed by this
        // palette's SKU guid together with the item's guid.
        colorViewHolder.setAdjustMarkerVisible(
                ColorSelectionCache.getInstance().containsItem(
                        data.item.getPaletteHolder().getSkuGuid(),
                        data.item.getGuid()
                )
        );
    }

    /**
     * Builds the items and hands them to replaceItems, which logs a warning if the adapter already
     * held items and then refreshes the whole list.
     */
    @Deprecated
    public void setItems(Iterable<SkuUnit.PaletteHolder> itemHolderList) {
        super.replaceItems(toItems(itemHolderList));
    }

    public static class ColorItem extends MakeupPanelAdapter.MakeupItem {
        public ColorItem(SkuUnit.PaletteHolder paletteHolder) {
            super(paletteHolder);
        }
    }

    /**
     * Most setters below null-check these views before use; setGradientVisible and
     * setGradientColors do not, so they need the gradient view to be present in the layout.
     */
    public static class ColorViewHolder extends MakeupPanelAdapter.MakeupViewHolder {
        public final MultiColorView multiColorView;
        public final TintableImageView maskImage;
        public final View hotIcon;
        public final TextView serialNumberText;
        public final TwoColorGradientView gradientView;
        public final TintableImageView noneButton;
        public final View glossMask;
        public final View adjustMarker;

        public ColorViewHolder(View itemView) {
            this(itemView, true);
        }

        public ColorViewHolder(View itemView, boolean turnTheAngleByLayoutType) {
            super(itemView, turnTheAngleByLayoutType);
            // Rotates the whole item by the last index that ProductListAdapter reports: 1 gives 90
            // degrees, 3 gives 270, and any other value sets 0 explicitly.
            if (ProductListAdapter.getLastIndex() == 1) {
                itemView.setRotation(90);
            } else if (ProductListAdapter.getLastIndex() == 3) {
                itemView.setRotation(270);
            } else {
                itemView.setRotation(0);
            }

            this.multiColorView = findChildView(R.id.colorItemColor);
            this.maskImage = findChildView(R.id.colorItemMask);
            this.hotIcon = findChildView(R.id.colorItemHotIcon);
            this.serialNumberText = findChildView(R.id.colorItemSerialNumber);
            this.gradientView = findChildView(R.id.colorItemGradientColor);
            this.noneButton = findChildView(R.id.btn_livecam_none);
            this.glossMask = findChildView(R.id.colorGlossMask);
            this.adjustMarker = findChildView(R.id.colorPickerAdjustMarker);
        }

        /**
         * Text color for swatches that are not near-white; subclasses can override it to change
         * the fallback in applyTextColor.
         */
        public int getDefaultTextColor() {
            return Color.WHITE;
        }

        public void setNameText(String name) {

        }

        /**
         * Picks the drawing by list size. One color fills the background and adapts the text
         * color. Two are drawn left and right. Three are drawn as center, then left and right,
         * with 0.8. Four go through setFourColors. Zero or more than four clear to transparent.
         * Only the single-color case changes the text color, and a null list throws at size().
         */
        public void setColors2(final List<YMKPrimitiveData.MakeupColor> colors) {
            if (this.multiColorView == null) {
                return;
            }

            int colorSize = colors.size();

            if (colorSize == 1) {
                YMKPrimitiveData.MakeupColor colorPrimary = colors.get(0);
                this.applyTextColor(colorPrimary);
                this.multiColorView.setBackgroundColor(colorPrimary.getColor());
            } else if (colorSize == 2) {
                YMKPrimitiveData.MakeupColor directionLeft = colors.get(0);
                YMKPrimitiveData.MakeupColor directionRight = colors.get(1);
                this.multiColorView.setTwoColors(directionLeft.getColor(), directionRight.getColor());
            } else if (colorSize == 3) {
                YMKPrimitiveData.MakeupColor centerColor = colors.get(0);
                YMKPrimitiveData.MakeupColor leftColor = colors.get(1);
                YMKPrimitiveData.MakeupColor rightColor = colors.get(2);
                this.multiColorView.setThreeColors(centerColor.getColor(), leftColor.getColor(), rightColor.getColor(), 0.8f);
            } else if (colorSize == 4) {
                YMKPrimitiveData.MakeupColor p = colors.get(0);
                YMKPrimitiveData.MakeupColor p1 = colors.get(1);
                YMKPrimitiveData.MakeupColor p2 = colors.get(2);
                YMKPrimitiveData.MakeupColor p3 = colors.get(3);
                this.multiColorView.setFourColors(p.getColor(), p1.getColor(), p2.getColor(), p3.getColor());
            } else {
                this.multiColorView.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        /**
         * Switches the serial number to grey 0x8A when every channel is at least 0xE6, so it stays
         * readable on near-white swatches; otherwise, and for a null color, it uses
         * getDefaultTextColor. Example: red 0xF0, green 0xE8, blue 0xFF gives grey, while green
         * 0xE5 with the same other channels gives the default.
         */
        public void applyTextColor(YMKPrimitiveData.MakeupColor primaryColor) {
            if (serialNumberText != null) {
                int textColor = primaryColor != null
                        && primaryColor.getRed() >= 0xE6
                        && primaryColor.getGreen() >= 0xE6
                        && primaryColor.getBlue() >= 0xE6
                        ? Color.rgb(0x8A, 0x8A, 0x8A)
                        : getDefaultTextColor();
                serialNumberText.setTextColor(textColor);
            }
        }

        /**
         * Shows a gradient from the first to the second color only when there are at least two
         * colors and the lipstick style is present and not NONE; every other case hides it.
         */
        public void bindColors(@NonNull List<YMKPrimitiveData.MakeupColor> colors, YMKPrimitiveData.LipstickStyle lipstickStyle) {
            if (colors.size() < 2) {
                setGradientVisible(false);
            } else if (lipstickStyle != null && lipstickStyle.getStyle() != YMKPrimitiveData.LipstickStyle.Style.NONE) {
                setGradientColors(colors.get(0).getColor(), colors.get(1).getColor());
                setGradientVisible(true);
            } else {
                setGradientVisible(false);
            }
        }

        public void setGradientVisible(boolean visible) {
            // INVISIBLE keeps the view's layout space while hidden, unlike GONE.
            gradientView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }

        public void setGradientColors(int startColor, int endColor) {
            gradientView.setColors(startColor, endColor);
        }

        public final void setMaskBitmap(Bitmap maskBitmap) {
            if (this.maskImage != null) {
                // Wraps the bitmap with the mask view's own resources so the drawable gets that
                // display's density, then goes through setMaskDrawable to refresh the tint.
                this.setMaskDrawable(new BitmapDrawable(this.maskImage.getContext().getResources(), maskBitmap));
            }
        }

        public final void setMaskDrawable(Drawable maskDrawable) {
            if (this.maskImage != null) {
                this.maskImage.setImageDrawable(maskDrawable);
                this.maskImage.updateTint();
            }
        }

        public final void setMaskBitmapTinted(Bitmap bitmap, int colorInt) {
            if (this.maskImage != null) {
                this.maskImage.setImageBitmap(bitmap);
                // Tints with a single-color state list that applies to every view state, and
                // unlike setMaskDrawable it does not call updateTint.
                this.maskImage.setColorFilter(ColorStateList.valueOf(colorInt));
            }
        }

        public void setAdjustMarkerVisible(boolean visible) {
            if (adjustMarker != null) {
                adjustMarker.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }

        public final void setGlossBitmap(Bitmap glossBitmap) {
            if (glossMask != null) {
                // Uses the bitmap as the gloss view's background and shows it; hideGlossMask hides
                // the view again but leaves the background in place.
                glossMask.setBackground(new BitmapDrawable(glossMask.getContext().getResources(), glossBitmap));
                glossMask.setVisibility(View.VISIBLE);
            }
        }

        public final void setHotIconVisible(boolean visible) {
            if (this.hotIcon != null) {
                this.hotIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }

        public final void setSerialNumber(final String serialNumber) {
            // Skips the literal text null in any letter case and leaves the previous text in the
            // view; other strings, including empty ones, are set as given.
            if (this.serialNumberText != null && !"null".equalsIgnoreCase(serialNumber)) {
                this.serialNumberText.setText(serialNumber);
            }
        }

        public final void setSerialVisibility(int visible) {
            if (this.serialNumberText != null) {
                this.serialNumberText.setVisibility(visible);
            }
        }

        public final void hideGlossMask() {
            if (this.glossMask != null) {
                this.glossMask.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fixes the display values for one bind at construction, so later changes to the item's
     * holders show only once a new state is built.
     */
    public static class ColorItemState extends ProductListAdapter.ProductDisplayData {
        public final ColorListAdapter.ColorItem item;
        public final List<YMKPrimitiveData.MakeupColor> colors;
        public final boolean locked;
        public final boolean highlighted;

        public ColorItemState(int position,
                              @NonNull ColorListAdapter.ColorItem item,
                              @NonNull List<YMKPrimitiveData.MakeupColor> colors) {
            super(position, item.getItemHolder());
            this.item = item;
            this.colors = colors;
            // locked reads the item holder's three flags, while highlighted reads only the palette
            // holder's shopping flag.
            locked = isItemUnavailable(item);
            highlighted = item.getPaletteHolder().hasShopping();
        }
    }
}
