package com.torletro.youcammakeup.widgetpool.common;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pf.ymk.model.YMKPrimitiveData;
import com.torletro.youcammakeup.kernelctrl.sku.SkuManager;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.sku.SkuItems;
import com.torletro.youcammakeup.unit.sku.SkuUnit;

import java.util.List;

import io.reactivex.Single;

/**
 * The item and view holder types of the colour palette adapters (BaseColorAdapter): an item wraps
 * one SKU colour entry, a holder shows its colours.
 */
public final class ColorItemBase {
    private ColorItemBase() {
    }

    /** One palette entry of the list; the "none" entry wraps SkuItems.SkuColorItem.NONE. */
    public static class ColorItem implements ItemListAdapter.ItemModel {
        private final SkuItems.SkuColorItem skuColorItem;
        /** The SKU unit's holder this row was built from (CameraPaletteAdapter.setItems); null for rows built from entries alone. */
        @Nullable
        private SkuUnit.PaletteHolder paletteHolder;

        public ColorItem(@NonNull SkuItems.SkuColorItem skuColorItem) {
            this.skuColorItem = skuColorItem;
        }

        public void setPaletteHolder(@Nullable SkuUnit.PaletteHolder paletteHolder) {
            this.paletteHolder = paletteHolder;
        }

        /** The entry's colours are replaced (the colour picker's edit of this row). */
        public void setColors(List<YMKPrimitiveData.MakeupColor> colors) {
            skuColorItem.setColors(colors);
        }

        public SkuItems.SkuColorItem getSkuColorItem() {
            return skuColorItem;
        }

        public SkuItems.SkuColorItem getPalette() {
            return skuColorItem;
        }

        public String getGuid() {
            return skuColorItem.getGuid();
        }

        public List<YMKPrimitiveData.MakeupColor> getColors() {
            return skuColorItem.getColors();
        }

        /** The entry under the names the palette adapters' versions use. */
        public SkuItems.SkuColorItem getSkuItem() {
            return skuColorItem;
        }

        public SkuItems.SkuColorItem getSku() {
            return skuColorItem;
        }

        public SkuUnit.PaletteHolder getItemHolder() {
            return getPaletteHolder();
        }

        /**
         * The SKU unit's holder of this row: the one it was built from, else one made once from the
         * entry (no SKU); the "none" row gives EMPTY_PALETTE.
         */
        public SkuUnit.PaletteHolder getPaletteHolder() {
            if (paletteHolder == null) {
                final YMKPrimitiveData.PaletteData palette = skuColorItem.getPrimitive();
                paletteHolder = isNone() ? SkuUnit.PaletteHolder.EMPTY_PALETTE
                        : palette != null ? new SkuUnit.PaletteHolder(SkuManager.noSkuInfo, palette)
                        : new SkuUnit.PaletteHolder(SkuManager.noSkuInfo, skuColorItem.getGuid());
            }
            return paletteHolder;
        }

        public String getName() {
            return skuColorItem.getName();
        }

        public String getDisplayName() {
            return skuColorItem.getName();
        }

        public YMKPrimitiveData.PaletteData getPaletteData() {
            return skuColorItem.getPrimitive();
        }

        public boolean isNone() {
            return skuColorItem == SkuItems.SkuColorItem.NONE;
        }

        /**
         * The row's colours read from the database (the palette it wraps, else its palette by guid);
         * the entry keeps them, as the colour picker's edit does.
         */
        public Single<List<YMKPrimitiveData.MakeupColor>> loadColors() {
            return Single.fromCallable(() -> {
                final YMKPrimitiveData.PaletteData palette = getPaletteData();
                final List<YMKPrimitiveData.MakeupColor> colors = PanelDataCenter.getPaletteColors(
                        palette != null ? palette : PanelDataCenter.getPalette(getGuid()));
                setColors(colors);
                return colors;
            });
        }
    }

    /** A palette row; bindColors shows its colour, and subclasses with swatches of their own draw them instead. */
    public static class ColorViewHolder extends AdapterTypes.AdapterItemHolder {
        @Nullable
        private final TextView textView;
        @Nullable
        private final ImageView imageView;

        public ColorViewHolder(View itemView) {
            super(itemView);
            textView = findTextView(itemView);
            imageView = findImageView(itemView);
        }

        /** bindClicks false leaves the row's clicks to the subclass (the selectable holder's flag). */
        public ColorViewHolder(View itemView, boolean bindClicks) {
            super(itemView, bindClicks);
            textView = findTextView(itemView);
            imageView = findImageView(itemView);
        }

        /** Shows the row's first colour in its image (or behind the row), as setTintedTexture does with a texture. */
        public void bindColors(List<YMKPrimitiveData.MakeupColor> colors) {
            if (colors.isEmpty()) {
                return;
            }
            final Drawable drawable = new ColorDrawable(colors.get(0).getColor());
            if (imageView != null) {
                imageView.setImageDrawable(drawable);
            } else {
                itemView.setBackground(drawable);
            }
        }

        public final <V extends View> V findView(@IdRes int id) {
            return itemView.findViewById(id);
        }

        public void setItemSelected(boolean selected) {
            itemView.setSelected(selected);
            itemView.setActivated(selected);
        }

        /** Shows the text in the row's text view, when the layout has one. */
        public void setText(CharSequence text) {
            if (textView != null) {
                textView.setText(text);
            }
        }

        public void setTextSize(float pixelSize) {
            if (textView != null) {
                textView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, pixelSize);
            }
        }

        public void setTextVisibility(int visibility) {
            if (textView != null) {
                textView.setVisibility(visibility);
            }
        }

        public void setTypeface(Typeface typeface) {
            if (textView != null) {
                textView.setTypeface(typeface);
            }
        }

        public void setTextColor(int color) {
            if (textView != null) {
                textView.setTextColor(color);
            }
        }

        /** Shows the texture tinted with the colour in the row's image (or behind the row); null clears it. */
        public void setTintedTexture(@Nullable Bitmap texture, int color) {
            Drawable drawable = null;
            if (texture != null) {
                drawable = new BitmapDrawable(itemView.getResources(), texture);
                drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            }
            if (imageView != null) {
                imageView.setImageDrawable(drawable);
            } else {
                itemView.setBackground(drawable);
            }
        }

        /** Shows the texture untinted in the row's image (or behind the row); null clears it. */
        public void setTexture(@Nullable Bitmap texture) {
            final Drawable drawable = texture != null ? new BitmapDrawable(itemView.getResources(), texture) : null;
            if (imageView != null) {
                imageView.setImageDrawable(drawable);
            } else {
                itemView.setBackground(drawable);
            }
        }

        /** Draws the texture over the row (a shine); null removes it. */
        public void setOverlayTexture(@Nullable Drawable texture) {
            itemView.setForeground(texture);
        }

        /** The row's first image view, or null when the layout has none. */
        @Nullable
        private static ImageView findImageView(View view) {
            if (view instanceof ImageView) {
                return (ImageView) view;
            }
            if (view instanceof ViewGroup) {
                final ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    final ImageView found = findImageView(group.getChildAt(i));
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }

        /** The row's first text view (its colour name), or null when the layout has none. */
        @Nullable
        private static TextView findTextView(View view) {
            if (view instanceof TextView) {
                return (TextView) view;
            }
            if (view instanceof ViewGroup) {
                final ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    final TextView found = findTextView(group.getChildAt(i));
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }
    }
}
