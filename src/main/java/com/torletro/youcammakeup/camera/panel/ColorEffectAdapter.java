/*
 * Supplies the camera panel's list of color effects as thumbnail rows. The constructor builds one
 * EffectItem per thumbnail path, pairing it by index with a live preview key from EffectUtility,
 * and passes the list to ItemListAdapter. Every row is created and bound as a filter row, whose
 * holder loads the thumbnail with caching turned off, shows the display name and picks a check
 * drawable for video or photo mode. The panel sits in a static field that row creation and binding
 * read, so a constructor must run before any row is built. A main-looper handler redraws the list
 * on message 1.
 */
package com.torletro.youcammakeup.camera.panel;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torletro.clgpuimage.IBeautyFilter2;
import com.torletro.youcammakeup.Globals;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.kernelctrl.ThumbnailLoader;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.torletro.youcammakeup.selfie.EffectManager;
import com.torletro.youcammakeup.selfie.EffectUtility;
import com.torletro.youcammakeup.widgetpool.common.AdapterTypes;
import com.torletro.youcammakeup.widgetpool.common.ItemListAdapter;
import com.pf.common.utility.ColorResolver;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ColorEffectAdapter extends ItemListAdapter<ColorEffectAdapter.EffectItem, ColorEffectAdapter.EffectHolder> {
    private final Handler handler;
    private final ThumbnailLoader loader;
    private final EffectManager effectManager;
    /**
     * Static so the enum factories and the static FilterHolder can reach it; each new adapter
     * overwrites the value for every instance.
     */
    private static CameraBasePanel panel;
    public List<EffectItem> effectItems;

    /**
     * The adapter receives these in declaration order, and getItemViewType returns an ordinal to
     * choose among them.
     */
    private enum ViewType implements AdapterTypes.ViewTypeFactory<EffectHolder> {
        NONE {
            @Override
            public EffectHolder createViewHolder(LayoutInflater li, ViewGroup parent) {
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color_effect_none, parent, false);
                return new EffectHolder.NoneHolder(view);
            }
        },

        FILTER {
            @Override
            public EffectHolder createViewHolder(LayoutInflater li, ViewGroup parent) {
                final int layout = panel.isVideoMode() ? R.layout.camera_effect_grid_item_video : R.layout.camera_effect_grid_item;
                // An active consultation preference overrides the video or photo layout chosen
                // just above.
                final View view = LayoutInflater.from(parent.getContext()).inflate(QuickLaunchPreferenceHelper.ConsultationPreference.isActivated() ? R.layout.item_color_effect_consultation : layout, parent, false);
                return new EffectHolder.FilterHolder(view);
            }
        }
    }

    public ColorEffectAdapter(Activity activity, CameraBasePanel panel) {
        super(activity, Arrays.asList(ViewType.values()));
        // The main looper makes refresh run on the UI thread no matter which thread posts the
        // message.
        this.handler = new Handler(Looper.getMainLooper(), new MessageCallback());
        this.effectManager = EffectManager.getInstance();
        this.loader = ThumbnailLoader.of(activity);
        this.loader.setCacheEnabled(false);
        // The list is kept in a public field as well as handed to setItems, so callers can read
        // the items directly.
        this.effectItems = buildItems(effectManager);
        setItems(effectItems);
        // Assigned last, yet FILTER view creation and FilterHolder.bind dereference it, so they
        // depend on a constructor having finished.
        ColorEffectAdapter.panel = panel;
    }

    /**
     * Pairs lists by position: with three thumbnails, items 0 to 2 take keys 0 to 2, and a key
     * list shorter than the thumbnail list makes get throw.
     */
    private static List<EffectItem> buildItems(EffectManager effectManager) {
        List<EffectItem> items = new ArrayList<>();
        AbstractList<String> thumbs = EffectUtility.getThumbnailPaths();
        AbstractList<String> effectKeys = EffectUtility.getLivePreviewPaths();
        for (int i = 0; i < thumbs.size(); i++) {
            items.add(new EffectItem(thumbs.get(i), effectKeys.get(i), effectManager));
        }
        return items;
    }

    @Override
    public void onBindItem(EffectHolder holder, int position) {
        super.onBindItem(holder, position);
        holder.bind(getItem(position), loader);
    }

    @Override
    public int getItemViewType(int position) {
        // Always FILTER for every position, so this method never selects the NONE layout.
        return ViewType.FILTER.ordinal();
    }

    abstract static class EffectHolder extends AdapterTypes.AdapterItemHolder {
        public EffectHolder(View itemView) {
            super(itemView);
        }

        abstract void bind(EffectItem item, ThumbnailLoader loader);

        static final class NoneHolder extends EffectHolder {
            NoneHolder(View itemView) {
                super(itemView);
            }

            @Override
            void bind(EffectItem item, ThumbnailLoader loader) {

            }
        }

        static final class FilterHolder extends EffectHolder {
            private final ImageView photoView;
            private final TextView nameView;
            private final ImageView checkView;

            FilterHolder(View itemView) {
                super(itemView);
                this.photoView = (ImageView) findView(R.id.effectGridPhoto);
                this.nameView = (TextView) findView(R.id.effectThumbName);
                this.checkView = (ImageView) findView(R.id.effectGridCheck);
            }

            @Override
            void bind(EffectItem item, ThumbnailLoader loader) {
                loader.load(item.thumbnailPath, photoView);
                nameView.setText(item.getDisplayName());
                checkView.setImageDrawable(ColorResolver.getDrawable(panel.isVideoMode() ? R.drawable.image_selector_camera_thumbnail_selected_video : R.drawable.image_selector_camera_thumbnail_selected));
            }
        }
    }

    /**
     * Linear scan returning the index of the first item whose name matches, or -1; built-in
     * entries match on their thumbnail path, and a null argument throws.
     */
    public int indexOfEffect (String effectName) {
        int i = 0;
        for (EffectItem item : items) {
            if (effectName.equals(item.getName())) {
                return i;
            }
            i++;
        }
        return -1;
    }

    private final class MessageCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Effects finished loading: redraw the list
                case 1:
                    refresh();
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    }

    public static class EffectItem implements ItemListAdapter.ItemModel {
        private final EffectManager.EffectInfo info;
        private final String thumbnailPath;
        private boolean original;
        /**
         * Changed only for built-in entries; regular effects keep this default, but with original
         * false it is never read.
         */
        private String effectKey = "ORIGINAL";

        public EffectItem(String thumbnailPath, String effectKey, EffectManager effectManager) {
            this.thumbnailPath = thumbnailPath;
            // ORIGINAL and NATURAL are the only keys not looked up in EffectManager; a null key
            // throws here.
            if (!effectKey.equals("ORIGINAL") && !effectKey.equals("NATURAL")) {
                this.info = effectManager.getEffectInfo(effectKey);
            } else {
                // Built-in entries get a placeholder info named after their thumbnail
                this.info = new EffectManager.EffectInfo();
                this.info.name = thumbnailPath;
                this.effectKey = effectKey;
                this.original = true;
            }
        }

        public String getDisplayName()
        {
            if (original) {
                // Only reached when original is true, which the constructor sets only for ORIGINAL
                // or NATURAL, so the default branch mirrors ORIGINAL.
                switch (effectKey) {
                    case "ORIGINAL":
                        return Globals.getInstance().getString(R.string.common_original);
                    case "NATURAL":
                        return Globals.getInstance().getString(R.string.common_natural);
                    default:
                        return Globals.getInstance().getString(R.string.common_original);
                }
            }
            return EffectManager.getDisplayName(info, false);
        }

        public String getName() {
            return info.name;
        }

        public String getEffectName() {
            if (original) {
                // Both built-in entries, ORIGINAL and NATURAL, report the same effect name.
                return "Natural";
            }
            // Each link in the chain is checked so a missing descriptor yields Unknown instead of
            // throwing.
            return info != null && info.descriptor != null && info.descriptor.name != null ? info.descriptor.name : "Unknown";
        }

        public IBeautyFilter2.EffectMode getLivePreviewMode() {
            // Built-in entries have no live preview mode; other entries need info.effect to be
            // non-null.
            return isOriginal() ? null : info.effect.getMode();
        }

        public boolean isOriginal() {
            return original;
        }
    }
}
