/*
 * Color swatch view that inflates its layout into itself and exposes a color view, a texture view
 * and a delete icon whose visibility callers switch. setColor paints the color view, as a rounded
 * drawable for BORDER items or a flat color for FILL. In the layout editor the child lookups are
 * skipped, so the view references stay null, and every setter guards against that.
 */
package com.torletro.youperfect.widgetpool.textbubble.submenu;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.FrameLayout;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import graphics.RoundedColorDrawable;

/**
 * 要修改顏色設定，請呼叫 {@link #setColor}，將色號字串傳入即可。
 */
public class ColorItem extends FrameLayout implements Checkable {
    public View colorView, textureView, deleteIcon;

    public ItemType itemType = ItemType.FILL;

    /**
     * itemType is assigned after initView, which does not read it; until then it holds FILL.
     */
    public ColorItem(Context context, ItemType itemType) {
        super(context);
        initView(context);
        this.itemType = itemType;
    }

    public final void initView(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup root = (ViewGroup) layoutInflater.inflate(R.layout.text_bubble_color_item, this);
        if (isInEditMode()) {
            return;
        }
        colorView = root.findViewById(R.id.colorItemColor);
        textureView = root.findViewById(R.id.colorItemTexture);
        deleteIcon = root.findViewById(R.id.delete_ico);
    }

    public void setColorVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the view's space, so the swatch size stays fixed.
        int visibility = visible ? VISIBLE : INVISIBLE;
        if (colorView != null) {
            colorView.setVisibility(visibility);
        }
    }

    /**
     * Returns the icon so the caller can attach a click listener, or null when it was never found.
     */
    public View setDeleteVisible(boolean visible) {
        int visibility = visible ? VISIBLE : INVISIBLE;
        if (deleteIcon != null) {
            deleteIcon.setVisibility(visibility);
            return deleteIcon;
        } else {
            return null;
        }
    }

    public void setTextureVisible(boolean visible) {
        int visibility = visible ? VISIBLE : INVISIBLE;
        if (textureView != null) {
            textureView.setVisibility(visibility);
        }
    }

    @Override
    public boolean isChecked() {
        return false;
    }

    @Override
    public void setChecked(boolean checked) {
        setSelected(checked);
    }

    @Override
    public void toggle() {
    }

    public enum ItemType {
        FILL,
        BORDER;

        public static ItemType[] allTypes() {
            return new ItemType[] {FILL, BORDER};
        }
    }


    /**
     * 傳入 color 定義顏色，例如 #ff9e2a1e
     */
    public void setColor(String color) {
        if (colorView != null && color != null) {
            if (itemType.equals(ItemType.BORDER)) {
                // Color.parseColor throws IllegalArgumentException on text it cannot parse.
                RoundedColorDrawable drawable = new  RoundedColorDrawable(Color.parseColor(color), 8.0F);
                colorView.setBackground(drawable);
            } else {
                colorView.setBackgroundColor(Color.parseColor(color));
            }
        }
    }

    public void setTextureBackgroundResource(int resId) {
        if (textureView != null) {
            textureView.setBackgroundResource(resId);
        }
    }

    /**
     * Plain holder pairing a color string with a selected flag; setSelected returns this for
     * chaining, e.g. new ColorSwatch("#ff000000").setSelected(true).
     */
    public static class ColorSwatch {
        public boolean selected;
        public String color;

        public ColorSwatch(String color) {
            this.color = color;
        }

        public ColorSwatch setSelected(boolean selected) {
            this.selected = selected;
            return this;
        }
    }
}
