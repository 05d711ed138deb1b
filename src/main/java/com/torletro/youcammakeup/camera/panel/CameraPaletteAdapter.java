/*
 * Supplies the RecyclerView adapters for the live camera's makeup palette lists. A base adapter
 * turns SKU colour entries or SKU-unit palette holders into colour rows, and nested subclasses
 * handle face contour, eye shadow, eyelash, hair dye, lipstick and plain colour lists. Each
 * subclass pairs an enum of view types with an onBindViewHolder: getItemViewType returns the
 * enum's ordinals, the enum's factories inflate the row layouts, and the bind draws titles,
 * colours and markers after the base bind. The static sVideoMode and sLargeLayout flags are
 * written by every constructor and by LiveHairPaletteAdapter.setVideoMode, and the factories read
 * them when rows are inflated, so all adapters here share them. The SKU list variants lay out a
 * None row, a header per palette and a row per colour entry. Hair two-colour thumbnails are
 * decoded off the main thread as disposables, cancelled when a row is recycled or the adapter is
 * detached.
 */
package com.torletro.youcammakeup.camera.panel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.common.base.Optional;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Runnables;
import com.torletro.youcammakeup.Globals;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import pattern.palette.db.PatternPaletteInfo;
import com.torletro.youcammakeup.kernelctrl.PeltaRelCache;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.RecyclerScrollUtils;
import com.torletro.youcammakeup.unit.sku.SkuItems;
import com.torletro.youcammakeup.unit.sku.SkuSeriesAdapter;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.torletro.youcammakeup.utility.VideoConsultationUtility;
import com.torletro.youcammakeup.camera.CameraCtrl;
import com.torletro.youcammakeup.camera.panel.consultationmode.LiveEyelashesPaletteAdapter;
import com.torletro.youcammakeup.consultation.ConsultationModeUnit;
import com.torletro.youcammakeup.widgetpool.common.AdapterTypes;
import com.torletro.youcammakeup.widgetpool.common.BaseColorAdapter;
import com.torletro.youcammakeup.widgetpool.common.ColorItemBase;
import com.torletro.youcammakeup.widgetpool.panel.ng.ColorSelector;
import com.torletro.youcammakeup.widgetpool.panel.ng.colorpicker.ColorSelectionCache;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimswidgetpool.panel.ng.eyeshadow.EyeShadowPaletteAdapter;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.dailyaimswidgetpool.panel.ng.facecontour.FaceContourPaletteAdapter;
import com.torletro.youcammakeup.widgetpool.panel.ng.skuset.peltarel.TwoColorDrawable;
import com.torletro.youcammakeup.widgetpool.panel.ng.lipstick.LipstickPaletteAdapter;
import com.pf.common.cache.CreatingLruCache;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.ColorResolver;
import com.pf.common.utility.Log;
import com.pf.common.utility.ViewHelper;
import com.pf.makeupcam.camera.LiveSettingCtrl;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.TemplateConsts;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.IdentityHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.functions.Predicate;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Base colour-row adapter for the camera panels. It adds palette-holder filling, lookup by palette
 * guid, an update hook run after each base fill, and the video-consultation and light-text styling
 * applied to every row it binds.
 */
class CameraPaletteAdapter
        extends BaseColorAdapter<ColorItemBase.ColorItem, ColorItemBase.ColorViewHolder> {

    /**
     * Static, so the value set by the most recently built adapter applies to every view-type
     * factory in this file that inflates a row afterwards, whichever adapter owns that row.
     */
    private static boolean sVideoMode = false;
    /**
     * Also static and overwritten by each constructor. It picks the large hair layouts and forces
     * video mode.
     */
    private static boolean sLargeLayout = false;
    /**
     * Run after each base setSkuItems fill. setUpdateCallback replaces null with a no-op runnable,
     * so this field is never null and run() needs no check.
     */
    private Runnable mUpdateCallback = Runnables.doNothing();
    /**
     * Read once from the launching intent. When set, every bound row's text is drawn white.
     */
    private boolean mLightText;

    /**
     * Whether the activated row takes the colour picker's colours: a colour row, not the none row
     * (the hair panel's picker writes its colours into it).
     */
    public boolean isColorEditable() {
        // getActivatedPosition can be -1 or stale after a refill, so both bounds are checked
        // before the None test; an out-of-range position counts as not editable.
        int position = getActivatedPosition();
        return position >= 0 && position < getItemCount() && !isNoneItem(position);
    }

    /** The SKU marks the colour's palette hot: its item in the SKU's metadata (the colour item keeps no hot mark). */
    static boolean isHotItem(ColorItemBase.ColorItem colorItem) {
        // Looks the holder's own guid up in the SKU metadata; a colour whose guid has no metadata
        // item is treated as not hot.
        SkuUnit.PaletteHolder holder = colorItem.getPaletteHolder();
        com.torletro.youcammakeup.database.ymk.sku.SkuMetadata.Item item = holder.getSkuInfo().findItem(holder.getGuid());
        return item != null && item.isHot();
    }


    CameraPaletteAdapter(Activity activity,
                         List<? extends AdapterTypes.ViewTypeFactory<ColorItemBase.ColorViewHolder>> types,
                         boolean videoMode) {
        super(activity, types);
        // The intent is read before the video flag because a large layout alone is enough to force
        // the video layouts.
        sLargeLayout = CameraCtrl.isLargeLayout(activity.getIntent());
        // Any of three sources turns video mode on. For example, videoMode false with a large
        // layout still yields true. This overwrites the shared flag for all adapters.
        sVideoMode = videoMode || VideoConsultationUtility.isEnabled() || sLargeLayout;
        mLightText = CameraCtrl.isLightText(activity.getIntent());
    }

    /**
     * Whether the selected palette is a premium one. No palette carries a premium mark here (told
     * nowhere), so no: the hair panel's free-trial offer built on it stays off (the locked side).
     */
    public boolean isPremiumSelected() {
        return false;
    }

    /** Whether a colour row (not the None row) is selected. */
    public boolean isColorItemSelected() {
        return hasSelectedItem() && !isNoneItem(getSelectedPosition());
    }

    /** Whether the list is built from a SKU's palettes (the *SkuPaletteAdapter lists). */
    public boolean isSkuPalette() {
        return false;
    }

    /** Whether the list shows sub palettes as rows of their own; most palette lists don't. */
    public boolean hasSubPalettes() {
        return false;
    }

    /** Whether the row is a sub palette row of its own; most palette lists have none. */
    public boolean isSubPaletteItem(int position) {
        return false;
    }

    /** The pattern items of the SKU that go with the selected palette; by default all of them. */
    public List<SkuItems.SkuItem> getPatternSkuItems(SkuItems skuItems) {
        return skuItems.getItems();
    }

    /** The same for the SKU unit the camera panels hold: by default all of its patterns. */
    public List<SkuUnit.PatternHolder> getPalettePatterns(SkuUnit skuUnit) {
        return skuUnit.getPatterns();
    }

    public Runnable getUpdateCallback() {
        return mUpdateCallback;
    }

    void setUpdateCallback(Runnable updateCallback) {
        // Passing null restores the no-op, so callers can unhook the callback without leaving a
        // null behind.
        this.mUpdateCallback = updateCallback == null ? Runnables.doNothing() : updateCallback;
    }

    @Override
    public void setSkuItems(Iterable<SkuItems.SkuColorItem> skuColorItems) {
        // The base fill runs first, so the callback sees the new rows. Subclasses that override
        // setSkuItems without calling super skip the callback.
        super.setSkuItems(skuColorItems);
        mUpdateCallback.run();
    }

    @Override
    protected ColorItemBase.ColorItem createColorItem(SkuItems.SkuColorItem item) {
        return new ColorItemBase.ColorItem(item);
    }

    /**
     * Rows for the SKU unit's palettes (BaseCameraPatternPalettePanel.setPalettes): the rows are
     * built from the holders' colour entries as setSkuItems builds them, and each row keeps the
     * holder it came from.
     */
    public void setItems(Iterable<SkuUnit.PaletteHolder> paletteHolders) {
        // Keyed by reference rather than equals, so a row is paired with a holder only when it
        // carries the very SkuColorItem instance that holder returned. Two equal but distinct
        // entries stay apart.
        final Map<SkuItems.SkuColorItem, SkuUnit.PaletteHolder> holders = new IdentityHashMap<>();
        final List<SkuItems.SkuColorItem> skuColorItems = new ArrayList<>();
        for (SkuUnit.PaletteHolder holder : paletteHolders) {
            holders.put(holder.getSkuItem(), holder);
            skuColorItems.add(holder.getSkuItem());
        }
        // Goes through the overridable setSkuItems, so subclass layouts such as headers and
        // sub-palette rows apply here too.
        setSkuItems(skuColorItems);
        // Rows with no matching holder, such as the None row, keep no holder. If two holders share
        // one SkuColorItem, the later holder wins.
        for (ColorItemBase.ColorItem item : getItems()) {
            final SkuUnit.PaletteHolder holder = holders.get(item.getSkuColorItem());
            if (holder != null) {
                item.setPaletteHolder(holder);
            }
        }
    }

    /** The row at position shows that palette from now on (the hair panel's picked colour set). */
    public void replaceItem(SkuUnit.PaletteHolder paletteHolder, int position) {
        // Works on a copy of the current rows. A position outside the list makes ArrayList.set
        // throw IndexOutOfBoundsException before anything changes.
        final List<ColorItemBase.ColorItem> items = new ArrayList<>(getItems());
        final ColorItemBase.ColorItem item = createItem(paletteHolder.getSkuItem());
        item.setPaletteHolder(paletteHolder);
        // Only that row is replaced. The rest keep their objects, holders and colour state; the
        // copy is then handed to the base list setter.
        items.set(position, item);
        setItems(items);
    }

    /** The row of the SKU unit's palette, or -1 when the list does not hold it. */
    public final int indexOf(@Nullable SkuUnit.PaletteHolder palette) {
        // A null palette gives -1 without searching. Otherwise the result is the row that matches
        // the holder's guid.
        return palette == null ? -1 : indexOfGuid(palette.getGuid());
    }

    /** The row of the palette with that guid, or -1. */
    public final int indexOf(String paletteGuid) {
        return indexOfGuid(paletteGuid);
    }

    @Override
    public void onBindViewHolder(ColorItemBase.ColorViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // The row's caption shows only in a video consultation, in small bold text; in every other
        // case it is hidden, whatever the layout declares.
        if (VideoConsultationUtility.isEnabled()) {
            holder.setTextSize(ColorResolver.getDimension(R.dimen.t9dp));
            holder.setTextVisibility(View.VISIBLE);
            holder.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            holder.setTextVisibility(View.GONE);
        }

        // Applied after the caption settings, so light-text intents override any colour the layout
        // set.
        if (mLightText) {
            holder.setTextColor(ColorResolver.getColor(R.color.white));
        }
    }

    /**
     * SKU face-contour list. Rows are the None row, one PALETTE header per palette id, and a
     * SUB_PALETTE row per colour entry that draws its palette colours with adjust markers.
     */
    static final class FaceContourSkuPaletteAdapter extends CameraPaletteAdapter {

        @Override
        public boolean isSkuPalette() {
            return true;
        }
        /**
         * The ordinals are the view-type ids that getItemViewType returns, so the constant order
         * must stay in step with the RecyclerView's cached holders.
         */
        enum ViewType implements AdapterTypes.ViewTypeFactory<ColorItemBase.ColorViewHolder> {

            NONE {
                @Override
                public ColorItemBase.ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {

                    return newViewHolder(inflater, viewGroup);
                }

                public FaceContourSkuViewHolder newViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {
                    // The None row picks its layout from the shared video flag at the time of
                    // inflation.
                    return new FaceContourSkuViewHolder(
                            inflater.inflate(sVideoMode ? R.layout.item_color_none_video : R.layout.item_color_none_camera,
                                    viewGroup, false));
                }
            },
            PALETTE {
                @Override
                public ColorItemBase.ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {

                    return newViewHolder(inflater, viewGroup);
                }

                public ColorItemBase.ColorViewHolder newViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {
                    View item = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_template_live_face_contour, viewGroup, false);
                    return new FaceContourSkuViewHolder(item);
                }
            },
            SUB_PALETTE {
                @Override
                public ColorItemBase.ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {

                    return newViewHolder(inflater, viewGroup);
                }

                public ColorItemBase.ColorViewHolder newViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {
                    View item = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_template_face_contour_sub_palette, viewGroup, false);
                    return new FaceContourSkuViewHolder(item);
                }
            }

        }

        @Override
        protected ColorItemBase.ColorItem createColorItem(SkuItems.SkuColorItem item) {
            // Rows built by the base helpers become SUB_PALETTE items, so getItemViewType's cast
            // holds for them.
            return createSubPaletteItem(item);
        }

        FaceContourSkuPaletteAdapter(Activity activity, boolean videoMode) {
            super(activity, Arrays.asList(ViewType.values()), videoMode);
        }

        /** The panels hand in their download channel; these rows query nothing per channel. */
        FaceContourSkuPaletteAdapter(Activity activity, boolean videoMode, ChannelUnit.ChannelId taskManager) {
            // The channel argument is dropped; construction is the same as the two-argument form.
            this(activity, videoMode);
        }

        @Override
        public void setSkuItems(Iterable<SkuItems.SkuColorItem> skuColorItems) {
            // Rows are built by hand and passed to the base list setter, bypassing the base fill
            // and its update callback. For example, A1(p), A2(p), B1(q) become [None, header p,
            // A1, A2, header q, B1].
            List<ColorItemBase.ColorItem> result = new ArrayList<>();
            List<String> added = new ArrayList<>();
            result.add(noneItem);
            for (SkuItems.SkuColorItem item : skuColorItems) {
                // A header goes in only the first time a palette id appears. A later non-adjacent
                // entry of the same palette joins without a new header.
                if (!added.contains(item.getPaletteId())) {
                    result.add(new FaceContourSkuItem(item, ViewType.PALETTE));
                    added.add(item.getPaletteId());
                }
                result.add(createSubPaletteItem(item));
            }
            setItems(result);
        }

        protected FaceContourSkuItem createSubPaletteItem(SkuItems.SkuColorItem item) {
            return new FaceContourSkuItem(item, ViewType.SUB_PALETTE);
        }

        @Override
        public int getItemViewType(int position) {
            // The None row is tested first, so the cast below only meets the FaceContourSkuItem
            // rows this adapter built.
            if (isNoneItem(position)) {
                return ViewType.NONE.ordinal();
            }

            FaceContourSkuItem item = (FaceContourSkuItem) getItem(position);
            return item.viewType.ordinal();
        }

        /**
         * Headers are inserted before their entries, so the first match for a palette id is the
         * header's position; -1 when no row has that id.
         */
        int indexOfPalette(String faceId) {
            int position = -1;
            for (ColorItemBase.ColorItem item: getItems()) {
                if (item.getSkuItem().getPaletteId().equals(faceId)) {
                    position = getItems().indexOf(item);
                    break;
                }
            }
            return position;
        }

        @Override
        public void onBindViewHolder(ColorItemBase.ColorViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);

            // Two selection views are used: selected (compared with getSelectedPosition) drives
            // the title rule, while isSelected drives the activated state.
            int selectedPosition = getSelectedPosition();
            boolean selected = position == selectedPosition;

            holder.itemView.setActivated(isSelected(position));
            final FaceContourSkuItem colorItem = (FaceContourSkuItem) getItem(position);
            // A row counts as having a concept badge when it is a concept item, hot in the SKU
            // metadata, or new. In consultation mode the current brand must also enable concepts.
            boolean hasConcept = (colorItem.getSkuItem().isConceptItem() ||
                    isHotItem(colorItem) ||
                    colorItem.getSkuItem().isNewItem());
            if (QuickLaunchPreferenceHelper.ConsultationPreference.isActivated()) {
                hasConcept &= ConsultationModeUnit.getCurrentBrand().isConceptEnabled();
            }
            FaceContourSkuViewHolder viewHolder = (FaceContourSkuViewHolder)holder;
            viewHolder.setTitle(FaceContourPaletteAdapter.getName(colorItem));
            viewHolder.setTitle(FaceContourPaletteAdapter.getDescription(colorItem));
            // The description shows only when it is non-empty and the row is not both selected and
            // badged. For example, a selected hot row hides it, while an unselected hot row shows
            // it.
            viewHolder.setTitleVisibility((!TextUtils.isEmpty(FaceContourPaletteAdapter.getDescription(colorItem)))
                    && (!selected 	|| !hasConcept)
                    ? View.VISIBLE : View.GONE);

            // Only entry rows draw palette colours; headers and the None row keep their layout's
            // look.
            if (colorItem.viewType == ViewType.SUB_PALETTE) {
                    // When color indices are given, only those palette colors are shown, in index
                    // order, and each shown slot gets its own adjust marker. Indices past the
                    // end of the color list are skipped, as in the eye shadow path.
                    List<Integer> indiceList = colorItem.getSkuItem().getColorIndices();
                    List<YMKPrimitiveData.MakeupColor> colors = new ArrayList<>();
                    if (CollectionUtils.isCollectionEmpty(indiceList)) {
                        colors = colorItem.getColors();
                    } else {
                        for (int j = 0; j < indiceList.size(); j++) {
                            int index = indiceList.get(j);
                            if (index >= colorItem.getColors().size()) {
                                continue;
                            }
                            colors.add(colorItem.getColors().get(index));
                            FaceContourSkuViewHolder vh = (FaceContourSkuViewHolder)holder;
                            vh.updateAdjustMarker(j, colorItem, index);
                        }
                    }
                ((FaceContourSkuViewHolder) holder).setPaletteColors(colors);
            }

        }

        @Override
        public List<SkuItems.SkuItem> getPatternSkuItems(SkuItems skuItems) {
            // Without a selection there is no palette to query, so no patterns are offered.
            int paletteIndex = getSelectedPosition();
            if (paletteIndex == -1) {
                return Collections.emptyList();
            }

            final List<SkuItems.SkuItem> options = new ArrayList<>();
            // The single position is HIGHLIGHT when the SKU has a highlight subtype and CONTOUR
            // otherwise. It is queried together with the combined contour-and-highlight position.
            final TemplateConsts.PatternPosition singlePosition = skuItems.getSubTypes().contains(ItemSubType.HIGHLIGHT) ?
                    TemplateConsts.PatternPosition.HIGHLIGHT : TemplateConsts.PatternPosition.CONTOUR;
            final int k = TemplateConsts.PatternPosition.combine(
                    TemplateConsts.PatternPosition.CONTOUR, TemplateConsts.PatternPosition.HIGHLIGHT);
            List<Integer> li = Arrays.asList(singlePosition.getPosition(), k);

            YMKPrimitiveData.Palette oldPrimitiveData = (YMKPrimitiveData.Palette) getItem(paletteIndex).getSkuItem().getPrimitive();
            List<YMKPrimitiveData.MakeupColor> oldColors = oldPrimitiveData.getColors();
            // Template names come from the selected row's palette guid and its colour index text,
            // limited to the two positions in li.
            List<String> newColors = PanelDataCenter.getTemplateNames(
                    oldPrimitiveData.getGuid(),
                    getItem(paletteIndex).getSkuItem().getColorIndexText(), li, null);
            if (!CollectionUtils.isCollectionEmpty(newColors)) {
                // Each returned name becomes a pattern option under this SKU's guid, in the order
                // returned.
                for (String color : newColors) {
                    options.add(new SkuItems.SkuItem(skuItems.getSkuGuid(), color));
                }
            } 

            // When the lookup finds nothing, every SKU pattern is offered rather than an empty
            // list.
            return options.isEmpty() ? skuItems.getItems() : options;
        }

        void updateColors(List<YMKPrimitiveData.MakeupColor> colors, String faceId){
            // faceId must be non-null because equals is called on it. Every SUB_PALETTE row of
            // that palette gets the same list; headers and other palettes are untouched.
            for (int i = 0; i < getItemCount(); i++) {
                FaceContourSkuItem colorItem = (FaceContourSkuItem) getItem(i);
                if (colorItem.viewType == ViewType.SUB_PALETTE && faceId.equals(colorItem.getSkuItem().getPaletteId())) {
                    colorItem.setColors(colors);
                }
            }

            // A full refresh, since the matching rows can lie anywhere in the list.
            notifyDataSetChanged();
        }

        /**
         * Holds the title view and the multi-colour palette view of a contour row; the None layout
         * may lack either.
         */
        static class FaceContourSkuViewHolder extends ColorItemBase.ColorViewHolder {
            private final TextView titleView;

            FaceContourSkuViewHolder(View itemView) {
                super(itemView);

                titleView = (TextView) findView(R.id.itemName);
                paletteView = findView(R.id.paletteMultiColor);
            }

            /**
             * An empty title leaves the view INVISIBLE, so the row keeps its height;
             * setTitleVisibility can still make it GONE afterwards.
             */
            void setTitle(CharSequence title) {
                if (TextUtils.isEmpty(title)) {
                    titleView.setVisibility(View.INVISIBLE);
                } else {
                    titleView.setVisibility(View.VISIBLE);
                    titleView.setText(title);
                }
            }

            /**
             * Null-checked because the None layout can lack the title view.
             */
            void setTitleVisibility(int visibility) {
                if (titleView != null) {
                    titleView.setVisibility(visibility);
                }
            }

            /**
             * Only two marker slots exist, so the slot index passed to updateAdjustMarker must be
             * 0 or 1.
             */
            private final static List<Integer> MARKER_IDS
                    = ImmutableList.of(R.id.colorPickerAdjustMarkerIndex1, R.id.colorPickerAdjustMarkerIndex2);

            // Shows the adjust marker when the color at this index has been adjusted.
            private void updateAdjustMarker(int currentPos, FaceContourSkuItem item, int index) {
                // The marker shows when the colour-selection cache holds a user colour for this
                // SKU, row guid and palette colour index.
                final int visibility = ColorSelectionCache.getInstance().hasColor(item.getSkuItem().getSkuGuid(),
                        item.getSkuItem().getGuid(), index) ? View.VISIBLE : View.INVISIBLE;
                findView(MARKER_IDS.get(currentPos)).setVisibility(visibility);
            }

            private ColorSelector colorSelector;

            void setPaletteColors(List<YMKPrimitiveData.MakeupColor> colors ) {
                // A new selector is built on every bind, using as many colour-view ids as there
                // are colours, with no markers and selection disabled. The swatch drawables come
                // from the face contour palette adapter's bitmap cache.
                colorSelector = new ColorSelector.Builder(paletteView)
                        .setColorViewIds(ColorSelector.colors.subList(0, colors.size()))
                        .setMarkerViewIds(Collections.emptyList())
                        .setColorDrawable(new BitmapDrawable(Globals.getInstance().getResources(), FaceContourPaletteAdapter.bitmapCache.get(R.drawable.colorbtn_eyeshadow_color)))
                        .setShineDrawable(new BitmapDrawable(Globals.getInstance().getResources(), FaceContourPaletteAdapter.bitmapCache.get(R.drawable.colorbtn_eyeshadow_color_shine)))
                        .disableSelection()
                        .build();
                if (paletteView != null) {
                    paletteView.setVisibility(View.VISIBLE);
                }

                if (colorSelector != null) {
                    colorSelector.setColors(colors);
                    // A one-colour palette hides the second swatch and its marker, so no blank
                    // slot shows.
                    if (colors.size() == 1) {
                        colorSelector.getView().findViewById(R.id.colorChooser2).setVisibility(View.GONE);
                        findView(R.id.colorPickerAdjustMarkerIndex2).setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void bindColors(List<YMKPrimitiveData.MakeupColor> colors) {
            }

            private final View paletteView;
        }

        /**
         * Carries the row kind that getItemViewType and the bind read; it is fixed when the row is
         * built.
         */
        static class FaceContourSkuItem extends ColorItemBase.ColorItem {
            final ViewType viewType;
            public FaceContourSkuItem(SkuItems.SkuColorItem item, ViewType type) {
                super(item);
                this.viewType = type;
            }
        }
    }

    /**
     * Face-contour list with a None row and one two-swatch preview row per palette. The colours
     * prefer those currently applied on the live camera.
     */
    static final class FaceContourPerfectPaletteAdapter extends CameraPaletteAdapter {

        private enum ViewType implements AdapterTypes.ViewTypeFactory<ColorItemBase.ColorViewHolder> {
            NONE {
                @Override
                public ColorItemBase.ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {
                    return newViewHolder(inflater, viewGroup);
                }

                public FaceContourPerfectViewHolder newViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {
                    return new FaceContourPerfectViewHolder(
                            inflater.inflate(sVideoMode ? R.layout.item_color_none_video : R.layout.item_color_none_camera,
                                    viewGroup, false));
                }
            },
            PALETTE {
                @Override
                public ColorItemBase.ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {
                    return newViewHolder(inflater, viewGroup);
                }

                public ColorItemBase.ColorViewHolder newViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {
                    // The preview row uses the two-colour previewer layout.
                    return new FaceContourPerfectViewHolder.FaceContourPerfectPreviewViewHolder(
                            inflater.inflate(R.layout.item_live_palette_color_previewer_two_color, viewGroup, false));
                }
            }

        }

        /**
         * The colours the base draws come from getColors, so the live-camera override in
         * FaceContourPerfectItem reaches the swatches.
         */
        @Override
        protected List<YMKPrimitiveData.MakeupColor> getDisplayColors(ColorItemBase.ColorItem colorItem) {
            return colorItem.getColors();
        }

        @Override
        protected ColorItemBase.ColorItem createColorItem(SkuItems.SkuColorItem item) {
            return new FaceContourPerfectItem(item);
        }

        FaceContourPerfectPaletteAdapter(Activity activity, boolean videoMode) {
            super(activity, Arrays.asList(ViewType.values()), videoMode);
        }

        /** The panels hand in their download channel; these rows query nothing per channel. */
        FaceContourPerfectPaletteAdapter(Activity activity, boolean videoMode, ChannelUnit.ChannelId taskManager) {
            this(activity, videoMode);
        }

        @Override
        public int getItemViewType(int position) {
            // Only two kinds: the None row and palette rows.
            return (isNoneItem(position) ? ViewType.NONE : ViewType.PALETTE).ordinal();
        }

        @Override
        public List<SkuItems.SkuItem> getPatternSkuItems(SkuItems skuItems) {
            // Same option lookup as the SKU face-contour list: no selection gives an empty list;
            // otherwise template names for the selected palette, falling back to all SKU items.
            int paletteIndex = getSelectedPosition();
            if (paletteIndex == -1) {
                return Collections.emptyList();
            }

            final List<SkuItems.SkuItem> options = new ArrayList<>();
            final TemplateConsts.PatternPosition singlePosition = skuItems.getSubTypes().contains(ItemSubType.HIGHLIGHT) ?
                    TemplateConsts.PatternPosition.HIGHLIGHT : TemplateConsts.PatternPosition.CONTOUR;
            final int k = TemplateConsts.PatternPosition.combine(
                    TemplateConsts.PatternPosition.CONTOUR, TemplateConsts.PatternPosition.HIGHLIGHT);
            List<Integer> li = Arrays.asList(singlePosition.getPosition(), k);

            YMKPrimitiveData.Palette oldPrimitiveData = (YMKPrimitiveData.Palette) getItem(paletteIndex).getSkuItem().getPrimitive();
            List<YMKPrimitiveData.MakeupColor> oldColors = oldPrimitiveData.getColors();
            List<String> newColors = PanelDataCenter.getTemplateNames(
                    oldPrimitiveData.getGuid(),
                    getItem(paletteIndex).getSkuItem().getColorIndexText(), li, null);
            if (!CollectionUtils.isCollectionEmpty(newColors)) {
                for (String color : newColors) {
                    options.add(new SkuItems.SkuItem(skuItems.getSkuGuid(), color));
                }
            }

            return options.isEmpty() ? skuItems.getItems() : options;
        }

        /**
         * The base holder serves the None row; the nested preview holder draws the two swatches.
         */
        static class FaceContourPerfectViewHolder extends ColorItemBase.ColorViewHolder {

            static final class FaceContourPerfectPreviewViewHolder extends FaceContourPerfectViewHolder {

                private final ColorSelector colorSelector;

                FaceContourPerfectPreviewViewHolder(View itemView) {
                    super(itemView);
                    // Two colour views, no markers, selection disabled; it is built once per
                    // holder and reused across binds.
                    colorSelector = new ColorSelector.Builder(itemView)
                            .setColorViewIds(ColorSelector.colors.subList(0, 2))
                            .setMarkerViewIds(Collections.emptyList())
                            .disableSelection()
                            .setColorDrawable(new BitmapDrawable(Globals.getInstance().getResources(), FaceContourPaletteAdapter.bitmapCache.get(R.drawable.colorbtn_eyeshadow_color)))
                            .setShineDrawable(new BitmapDrawable(Globals.getInstance().getResources(), FaceContourPaletteAdapter.bitmapCache.get(R.drawable.colorbtn_eyeshadow_color_shine)))
                            .build();
                    // The close icon stays INVISIBLE, not GONE, so the row keeps its width.
                    findView(R.id.panel_beautify_template_close_icon).setVisibility(View.INVISIBLE);
                }

                @Override
                public void bindColors(List<YMKPrimitiveData.MakeupColor> colors) {
                    colorSelector.setColors(colors);
                    itemView.setVisibility(View.VISIBLE);
                }
            }

            FaceContourPerfectViewHolder(View itemView) {
                super(itemView);
            }

        }

        /**
         * Colour row whose getColors consults the live camera state on every call.
         */
        static class FaceContourPerfectItem extends ColorItemBase.ColorItem {
            public FaceContourPerfectItem(SkuItems.SkuColorItem item) {
                super(item);
            }

            // Prefers the colors currently applied on the camera for the same palette.
            @Override
            public List<YMKPrimitiveData.MakeupColor> getColors() {
                // Reads the file currently applied for face contour. The palette id is compared
                // ignoring case.
                String currentId = LiveSettingCtrl.getInstance().getFileFor(BeautyMode.FACE_CONTOUR);
                SkuItems.SkuColorItem skuItem = getSkuItem();
                if (!TextUtils.isEmpty(currentId) && skuItem.getPaletteId().equalsIgnoreCase(currentId)) {
                    List<YMKPrimitiveData.MakeupColor> newColors = LiveSettingCtrl.getInstance().getColorList(BeautyMode.FACE_CONTOUR);
                    if (newColors != null && !newColors.isEmpty()) {
                        // This is a read-only view over the live list, so later changes in that
                        // list show through.
                        return Collections.unmodifiableList(newColors);
                    }
                    return super.getColors();
                }
                return super.getColors();
            }
        }

    }

    /**
     * SKU eye-shadow list. It has the None row, one PALETTE header per palette id, and sub-palette
     * rows whose view type is chosen by how many colours they show (one to five).
     */
    static final class EyeShadowSkuPaletteAdapter extends CameraPaletteAdapter {

        @Override
        public boolean isSkuPalette() {
            return true;
        }

        @Override
        protected ColorItemBase.ColorItem createColorItem(SkuItems.SkuColorItem item) {
            return createSubPaletteItem(item);
        }

        /** Sub palettes show as rows of their own (SUB_PALETTE_COLOR_n) beside the palette rows. */
        @Override
        public boolean hasSubPalettes() {
            // True as soon as any built row is a sub-palette kind. An empty list or one with only
            // the None row and headers gives false.
            for (ColorItemBase.ColorItem item : getItems()) {
                if (item instanceof EyeShadowSkuItem) {
                    ViewType type = ((EyeShadowSkuItem) item).viewType;
                    if (type != ViewType.NONE && type != ViewType.PALETTE) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Ordinals are the view-type ids; SUB_PALETTE_COLOR_n rows use layouts with n swatches.
         */
        enum ViewType implements AdapterTypes.ViewTypeFactory<ColorItemBase.ColorViewHolder> {

            NONE {
                @Override
                public ColorItemBase.ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {

                    return newViewHolder(inflater, viewGroup);
                }

                public EyeShadowSkuViewHolder newViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {
                    return new EyeShadowSkuViewHolder(
                            inflater.inflate(sVideoMode ? R.layout.item_color_none_video : R.layout.item_color_none_camera,
                                    viewGroup, false));
                }
            },
            PALETTE {
                @Override
                public ColorItemBase.ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {

                    return newViewHolder(inflater, viewGroup);
                }

                public ColorItemBase.ColorViewHolder newViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {
                    View item = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_template_eye_shadow, viewGroup, false);
                    // In video consultation the header's caption and border take the consultation
                    // backgrounds.
                    if (VideoConsultationUtility.isEnabled()) {
                        item.findViewById(R.id.itemName).setBackgroundResource(R.drawable.item_text_background_rounded_sku_ba);
                        item.findViewById(R.id.item_border).setBackgroundResource(R.drawable.eye_shadow_item_border_sku_ba);
                    }
                    return new EyeShadowSkuViewHolder(item);
                }
            },
            SUB_PALETTE_COLOR_1 {
                @Override
                public ColorItemBase.ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {

                    return newViewHolder(inflater, viewGroup);
                }

                public ColorItemBase.ColorViewHolder newViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {
                    View item = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_palette_sku_1_color, viewGroup, false);
                    return new EyeShadowSkuColorsViewHolder(item);
                }
            },
            SUB_PALETTE_COLOR_2 {
                @Override
                public ColorItemBase.ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {

                    return newViewHolder(inflater, viewGroup);
                }

                public ColorItemBase.ColorViewHolder newViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {
                    View item = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_palette_sku_2_color, viewGroup, false);
                    return new EyeShadowSkuColorsViewHolder(item);
                }
            },
            SUB_PALETTE_COLOR_3 {
                @Override
                public ColorItemBase.ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {

                    return newViewHolder(inflater, viewGroup);
                }

                public ColorItemBase.ColorViewHolder newViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {
                    View item = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_palette_sku_3_color, viewGroup, false);
                    return new EyeShadowSkuColorsViewHolder(item);
                }
            },
            SUB_PALETTE_COLOR_4 {
                @Override
                public ColorItemBase.ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {

                    return newViewHolder(inflater, viewGroup);
                }

                public ColorItemBase.ColorViewHolder newViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {
                    View item = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_palette_sku_4_color, viewGroup, false);
                    return new EyeShadowSkuColorsViewHolder(item);
                }
            },
            SUB_PALETTE_COLOR_5 {
                @Override
                public ColorItemBase.ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {

                    return newViewHolder(inflater, viewGroup);
                }

                public ColorItemBase.ColorViewHolder newViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {
                    View item = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_palette_sku_5_color, viewGroup, false);
                    return new EyeShadowSkuColorsViewHolder(item);
                }
            },
            // A palette shown as its picture (the photo EyeShadowPaletteAdapter's row of that name).
            SUB_PALETTE_COLOR_PICTURE {
                @Override
                public ColorItemBase.ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {
                    View item = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_palette_sku_image_color, viewGroup, false);
                    return new EyeShadowSkuColorsViewHolder(item);
                }
            }

        }

        /**
         * Builds one holder factory per ViewType constant.
         */
        EyeShadowSkuPaletteAdapter(Activity activity, boolean videoMode) {
            super(activity, Arrays.asList(ViewType.values()), videoMode);
        }

        /** The panels hand in their download channel; these rows query nothing per channel. */
        EyeShadowSkuPaletteAdapter(Activity activity, boolean videoMode, ChannelUnit.ChannelId taskManager) {
            this(activity, videoMode);
        }

        @Override
        public void setSkuItems(Iterable<SkuItems.SkuColorItem> skuColorItems) {
            // Same layout as the face-contour SKU list: None row first, a header before the first
            // entry of each palette id, then one sub-palette row per entry. No update callback
            // runs.
            List<ColorItemBase.ColorItem> result = new ArrayList<>();
            List<String> added = new ArrayList<>();
            result.add(noneItem);
            for (SkuItems.SkuColorItem item : skuColorItems) {
                if (!added.contains(item.getPaletteId())) {
                    result.add(new EyeShadowSkuPaletteAdapter.EyeShadowSkuItem(item, ViewType.PALETTE));
                    added.add(item.getPaletteId());
                }
                result.add(createSubPaletteItem(item));
            }
            setItems(result);
        }

        /**
         * The row kind follows the number of colours shown, from one to five.
         */
        protected EyeShadowSkuItem createSubPaletteItem(SkuItems.SkuColorItem item) {
            ViewType viewType;

            // Without a sub-palette guid the palette's full colour count is used. Otherwise it is
            // the smaller of the index count and the colour count: indices [0,2,4] on a 5-colour
            // palette give 3, so SUB_PALETTE_COLOR_3.
            switch (TextUtils.isEmpty(item.getSubPaletteGuid()) ? ((YMKPrimitiveData.Palette) item.getPrimitive()).getColorCount() :
                    Math.min(item.getColorIndices().size(), ((YMKPrimitiveData.Palette) item.getPrimitive()).getColorCount())) {
                case 1:
                    viewType = ViewType.SUB_PALETTE_COLOR_1;
                    break;
                case 2:
                    viewType = ViewType.SUB_PALETTE_COLOR_2;
                    break;
                case 3:
                    viewType = ViewType.SUB_PALETTE_COLOR_3;
                    break;
                case 4:
                    viewType = ViewType.SUB_PALETTE_COLOR_4;
                    break;
                case 5:
                    viewType = ViewType.SUB_PALETTE_COLOR_5;
                    break;
                    // A count of 0 or above 5 gives the NONE kind, so such a row is inflated with
                    // the None layout.
                    default:
                        viewType = ViewType.NONE;
            }
            return new EyeShadowSkuItem(item, viewType);
        }

        @Override
        public int getItemViewType(int position) {
            // The None row is checked before the cast, so only rows built here are cast.
            if (isNoneItem(position)) {
                return ViewType.NONE.ordinal();
            }

            EyeShadowSkuItem item = (EyeShadowSkuItem) getItem(position);
            return item.viewType.ordinal();
        }

        /**
         * As in the face-contour list, the first matching row is the palette's header; -1 when
         * none matches.
         */
        int indexOfPalette(String faceId) {
            int position = -1;
            for (ColorItemBase.ColorItem item: getItems()) {
                if (item.getSkuItem().getPaletteId().equals(faceId)) {
                    position = getItems().indexOf(item);
                    break;
                }
            }
            return position;
        }

        /** A sub palette row: neither the none row nor a palette header (the rows hasSubPalettes looks for). */
        @Override
        public boolean isSubPaletteItem(int position) {
            // Rows that are not EyeShadowSkuItem, such as the None row, count as not sub palettes.
            final ColorItemBase.ColorItem item = getItem(position);
            return item instanceof EyeShadowSkuItem && ((EyeShadowSkuItem) item).viewType != ViewType.NONE
                    && ((EyeShadowSkuItem) item).viewType != ViewType.PALETTE;
        }

        /** The last row of a palette's sub palettes: the list ends or the next row starts a new palette (where the gap shows). */
        boolean isSubPaletteEnd(int position) {
            // Example: in [None, header p, A1, A2, header q, B1], A2 (2) is an end because 3 is a
            // header, and B1 is an end because it is last.
            final int next = position + 1;
            return next >= getItemCount() || ((EyeShadowSkuItem) getItem(next)).viewType == ViewType.PALETTE;
        }

        void updateColors(List<YMKPrimitiveData.MakeupColor> colors, String faceId) {
            for (int i = 0; i < getItemCount(); i++) {
                EyeShadowSkuItem colorItem = (EyeShadowSkuItem) getItem(i);
                // Only sub-palette rows of that palette id take the new colours. faceId must be
                // non-null.
                if (faceId.equals(colorItem.getSkuItem().getPaletteId()) && (colorItem.viewType == ViewType.SUB_PALETTE_COLOR_1
                        || colorItem.viewType == ViewType.SUB_PALETTE_COLOR_2 || colorItem.viewType == ViewType.SUB_PALETTE_COLOR_3
                        || colorItem.viewType == ViewType.SUB_PALETTE_COLOR_4 || colorItem.viewType == ViewType.SUB_PALETTE_COLOR_5)) {
                    colorItem.setColors(colors);
                }
            }

            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(ColorItemBase.ColorViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);

            // A single selection test drives both the activated state and the title rule here.
            boolean selected = isSelected(position);

            holder.itemView.setActivated(selected);
            final EyeShadowSkuItem colorItem = (EyeShadowSkuItem) getItem(position);
            // Same badge rule as the face-contour list: concept, hot or new, and in consultation
            // mode only if the brand enables concepts.
            boolean hasConcept = (colorItem.getSkuItem().isConceptItem() ||
                    isHotItem(colorItem) ||
                    colorItem.getSkuItem().isNewItem());
            if (QuickLaunchPreferenceHelper.ConsultationPreference.isActivated()) {
                hasConcept &= ConsultationModeUnit.getCurrentBrand().isConceptEnabled();
            }
            EyeShadowSkuViewHolder viewHolder = (EyeShadowSkuViewHolder)holder;
            viewHolder.setTitle(EyeShadowPaletteAdapter.getName(colorItem));
            viewHolder.setTitle(EyeShadowPaletteAdapter.getDescription(colorItem));
            viewHolder.setTitleVisibility((!TextUtils.isEmpty(EyeShadowPaletteAdapter.getDescription(colorItem)))
                    && (!selected 	|| !hasConcept)
                    ? View.VISIBLE : View.GONE);


            // Headers and the None row carry no swatches, so only sub-palette rows draw colours,
            // markers and the gap.
            if ((colorItem.viewType != ViewType.NONE) && (colorItem.viewType != ViewType.PALETTE)) {
                List<Integer> indiceList = colorItem.getSkuItem().getColorIndices();
                List<YMKPrimitiveData.MakeupColor> colors = new ArrayList<>();
                // Without indices, every palette colour is shown and slot j's marker reflects
                // colour j.
                if (CollectionUtils.isCollectionEmpty(indiceList)) {
                    colors = colorItem.getColors();
                    for (int j = 0; j < colors.size(); j++) {
                        viewHolder.updateAdjustMarker(j, colorItem, j);
                    }
                } else {
                    // With indices, slot j shows colour indices[j]. Indices at or past the colour
                    // count are skipped, but their slot number is still used for the next marker.
                    for (int j = 0; j < indiceList.size(); j++) {
                        int index = indiceList.get(j);
                        if (index < colorItem.getColors().size()) {
                            colors.add(colorItem.getColors().get(index));
                            viewHolder.updateAdjustMarker(j, colorItem, index);
                        }
                    }
                }
                ((EyeShadowSkuViewHolder) holder).setPaletteColors(colors);

                // The gap is shown when the next item starts a new palette.
                int nextPosition = position + 1;
                ((EyeShadowSkuViewHolder) holder).setGapVisible(nextPosition < getItemCount()
                        && ((EyeShadowSkuItem)getItem(nextPosition)).viewType == ViewType.PALETTE);
            }
        }

        // A palette header redirects to its first sub palette item.
        protected ColorItemBase.ColorViewHolder redirectHolder(Activity activity, ColorItemBase.ColorItem itemModel, ColorItemBase.ColorViewHolder panelHolder) {
            // Applies only to headers: the header's position plus one is its first sub-palette
            // row. If no row matches, the -1 result becomes 0, the None row.
            int viewType = panelHolder.getItemViewType();
            if (viewType == ViewType.PALETTE.ordinal()) {
                int adapterPosition = indexOfPalette(itemModel.getGuid()) + 1;

                // recyclerViewRef must already be set by onAttachedToRecyclerView; otherwise this
                // dereference throws.
                RecyclerView recyclerView = recyclerViewRef.get();
                if (recyclerView != null) {
                    RecyclerScrollUtils.scrollIntoView(recyclerView, adapterPosition);
                    // findViewHolderForAdapterPosition gives null when no holder is laid out at
                    // that position yet, so callers can receive null here.
                    return (ColorItemBase.ColorViewHolder) recyclerView.findViewHolderForAdapterPosition(adapterPosition);
                }

                return panelHolder;
            }

            return panelHolder;
        }

        // A sub palette item redirects to the first item of the same palette.
        protected ColorItemBase.ColorViewHolder redirectSelectedHolder(Activity activity, ColorItemBase.ColorItem itemModel, ColorItemBase.ColorViewHolder panelHolder) {
            // Every non-header row, including the None row, is sent to its palette's header.
            int viewType = panelHolder.getItemViewType();
            if (viewType != ViewType.PALETTE.ordinal()) {
                int adapterPosition = indexOfPalette(itemModel.getGuid());
                RecyclerView recyclerView = recyclerViewRef.get();
                // The header's holder is looked up only when the palette is found and the view is
                // still alive; otherwise the original holder is returned.
                if (adapterPosition != RecyclerView.NO_POSITION
                        && recyclerView != null) {
                    
                    RecyclerScrollUtils.scrollIntoView(recyclerViewRef.get(), adapterPosition);
                    return (ColorItemBase.ColorViewHolder) recyclerView.findViewHolderForAdapterPosition(adapterPosition);
                }
            }
            return panelHolder;
        }

        /**
         * A weak reference, so the adapter does not keep a detached RecyclerView alive.
         */
        private WeakReference<RecyclerView> recyclerViewRef;
        @Override
        public void onAttachedToRecyclerView(RecyclerView view) {
            // Replaces the reference on each attach, so the redirects use the latest view.
            recyclerViewRef = new WeakReference<>(view);
        }

        /**
         * viewType is fixed at construction. It decides the layout, the bind path and the header
         * or sub-palette tests.
         */
        public static final class EyeShadowSkuItem extends ColorItemBase.ColorItem {
            private final ViewType viewType;
            public EyeShadowSkuItem(SkuItems.SkuColorItem item, ViewType type) {
                super(item);
                this.viewType = type;
            }
        }



        /**
         * Holder for None and header rows. The marker, swatch and gap hooks do nothing here and
         * are overridden for sub-palette rows.
         */
        static class EyeShadowSkuViewHolder extends ColorItemBase.ColorViewHolder {

            private final TextView titleView;

            EyeShadowSkuViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) findView(R.id.itemName);
            }

            void setTitle(CharSequence title) {
                if (TextUtils.isEmpty(title)) {
                    titleView.setVisibility(View.INVISIBLE);
                } else {
                    titleView.setVisibility(View.VISIBLE);
                    titleView.setText(title);
                }
            }

            void setTitleVisibility(int visibility) {
                if (titleView != null) {
                    titleView.setVisibility(visibility);
                }
            }

            /**
             * Left empty here; the swatch holder overrides it.
             */
            void updateAdjustMarker(int currentPos, EyeShadowSkuItem item, int index) {
            }

            void setPaletteColors(List<YMKPrimitiveData.MakeupColor> colors) {

            }

            void setGapVisible(boolean enable) {

            }

            @Override
            public void bindColors(List<YMKPrimitiveData.MakeupColor> colors) {
            }

        }

        /**
         * Holder for the SUB_PALETTE_COLOR_n rows: up to five swatches, five adjust markers and a
         * trailing gap view.
         */
        public static class EyeShadowSkuColorsViewHolder extends EyeShadowSkuViewHolder {
            /**
             * Five marker ids in slot order, so currentPos must be below 5.
             */
            private final static List<Integer> MARKER_IDS
                    = ImmutableList.of(R.id.colorPickerAdjustMarker1, R.id.colorPickerAdjustMarker2,
                    R.id.colorPickerAdjustMarker3, R.id.colorPickerAdjustMarker4,
                    R.id.colorPickerAdjustMarker5);
            private final List<EyeShadowPaletteAdapter.SwatchHolder> colorItems;
            private final View gapView;

            @Override
            void updateAdjustMarker(int currentPos, EyeShadowSkuItem item, int index) {
                // The marker shows when the selection cache holds a user colour for this SKU, row
                // guid and colour index.
                final int visibility = ColorSelectionCache.getInstance().hasColor(item.getSkuItem().getSkuGuid(),
                        item.getSkuItem().getGuid(), index) ? View.VISIBLE : View.INVISIBLE;
                ViewHelper.find(itemView, MARKER_IDS.get(currentPos)).setVisibility(visibility);
            }

            EyeShadowSkuColorsViewHolder(View itemView) {
                super(itemView);

                // Five swatch holders are made whatever the layout; the layout chosen by colour
                // count decides which of them are drawn.
                colorItems = ImmutableList.of(
                        new EyeShadowPaletteAdapter.SwatchHolder(itemView.findViewById(R.id.color1)),
                        new EyeShadowPaletteAdapter.SwatchHolder(itemView.findViewById(R.id.color2)),
                        new EyeShadowPaletteAdapter.SwatchHolder(itemView.findViewById(R.id.color3)),
                        new EyeShadowPaletteAdapter.SwatchHolder(itemView.findViewById(R.id.color4)),
                        new EyeShadowPaletteAdapter.SwatchHolder(itemView.findViewById(R.id.color5))
                );
                gapView = findView(R.id.color_gap);
            }

            @Override
            public void setPaletteColors(List<YMKPrimitiveData.MakeupColor> colors) {
                // A null or empty list leaves the swatches as they were.
                if (CollectionUtils.isCollectionEmpty(colors)) {
                    return;
                }
                // Only the first colors.size() swatches are updated; any later swatches keep what
                // they showed before.
                for (int i = 0; i < colorItems.size(); i++) {
                    if (i < colors.size()) {
                        YMKPrimitiveData.MakeupColor color = colors.get(i);
                        EyeShadowPaletteAdapter.SwatchHolder item = colorItems.get(i);
                        item.colorView.setColor(color.getColor());
                        // Exactly one texture shows per swatch: shimmer colours show the shimmer
                        // image, and all others show the general image.
                        item.textureGeneralImage.setVisibility(color.isShimmer() ? View.INVISIBLE : View.VISIBLE);
                        item.textureShimmerImage.setVisibility(color.isShimmer() ? View.VISIBLE : View.INVISIBLE);
                    }
                }
            }

            @Override
            void setGapVisible(boolean enable) {
                // GONE rather than INVISIBLE, so the row loses the gap's width when no gap is
                // needed.
                gapView.setVisibility(enable ? View.VISIBLE : View.GONE);
            }


        }

    }

    /**
     * Eye-shadow list with a None row and one five-swatch preview row per palette. The colours can
     * merge in those applied on the live camera.
     */
    static final class EyeShadowPerfectPaletteAdapter extends CameraPaletteAdapter {

        private enum ViewType implements AdapterTypes.ViewTypeFactory<ColorItemBase.ColorViewHolder> {
            NONE {
                @Override
                public ColorItemBase.ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {
                    return newViewHolder(inflater, viewGroup);
                }

                public EyeShadowPerfectViewHolder newViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {
                    return new EyeShadowPerfectViewHolder(
                            inflater.inflate(sVideoMode ? R.layout.item_color_none_video : R.layout.item_color_none_camera,
                                    viewGroup, false));
                }
            },
            PALETTE {
                @Override
                public ColorItemBase.ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {
                    return newViewHolder(inflater, viewGroup);
                }

                // The preview row uses the multi-colour previewer layout.
                public ColorItemBase.ColorViewHolder newViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {
                    return new EyeShadowPerfectViewHolder.EyeShadowPerfectPreviewViewHolder(
                            inflater.inflate(R.layout.item_live_palette_color_previewer_multi_color, viewGroup, false));
                }
            }

        }

        EyeShadowPerfectPaletteAdapter(Activity activity, boolean videoMode) {
            super(activity, Arrays.asList(ViewType.values()), videoMode);
        }

        /** The panels hand in their download channel; these rows query nothing per channel. */
        EyeShadowPerfectPaletteAdapter(Activity activity, boolean videoMode, ChannelUnit.ChannelId taskManager) {
            this(activity, videoMode);
        }

        @Override
        public int getItemViewType(int position) {
            return (isNoneItem(position) ? ViewType.NONE : ViewType.PALETTE).ordinal();
        }

        @Override
        public void onBindViewHolder(ColorItemBase.ColorViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            List<YMKPrimitiveData.MakeupColor> colors;
            // With a sub-palette guid, only the indexed colours are shown in index order. For
            // example, colours [c0..c4] with indices [4,1] give [c4,c1].
            if (!TextUtils.isEmpty(getItem(position).getSkuItem().getSubPaletteGuid())) {
                List<YMKPrimitiveData.MakeupColor> originalColors =
                        getItem(position).getColors();
                List<Integer> indexes =
                        getItem(position).getSkuItem().getColorIndices();
                colors = new ArrayList<>();
                // Out of range indices are skipped; valid ones are appended in order.
                for (int i = 0; i < indexes.size(); i++) {
                    if (indexes.get(i) < originalColors.size()) {
                        colors.add(originalColors.get(indexes.get(i)));
                    }
                }
            } else {
                colors = getItem(position).getColors();
            }
            ((EyeShadowPerfectViewHolder) holder).setPaletteColors(colors);
        }

        @Override
        protected ColorItemBase.ColorItem createColorItem(SkuItems.SkuColorItem item) {
            return new EyeShadowPerfectItem(item);
        }


        static class EyeShadowPerfectViewHolder extends ColorItemBase.ColorViewHolder {

            static final class EyeShadowPerfectPreviewViewHolder extends EyeShadowPerfectViewHolder {

                /**
                 * Shared across all preview holders with 64 entries, so the swatch drawables are
                 * decoded once per resource id.
                 */
                private static final CreatingLruCache<Integer> BITMAP_CACHE =
                        new CreatingLruCache<Integer>(64) {
                            @Override
                            protected Bitmap create(Integer resId) {
                                // Tries the parent cache's creation first, then a plain resource
                                // decode.
                                Bitmap bitmap = super.create(resId);
                                if (Bitmaps.isValid(bitmap))
                                    return bitmap;

                                bitmap = BitmapFactory.decodeResource(Globals.getInstance().getResources(), resId);
                                if (Bitmaps.isValid(bitmap))
                                    return bitmap;

                                // A 1×1 bitmap as a last resort, so get never hands the
                                // BitmapDrawable a null.
                                return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                            }
                        };

                private final ColorSelector colorSelector;

                EyeShadowPerfectPreviewViewHolder(View itemView) {
                    super(itemView);
                    // Five colour views, no markers, selection disabled; it is built once per
                    // holder.
                    colorSelector = new ColorSelector.Builder(itemView)
                            .setColorViewIds(ColorSelector.colors.subList(0, 5))
                            .setMarkerViewIds(Collections.emptyList())
                            .disableSelection()
                            .setColorDrawable(new BitmapDrawable(Globals.getInstance().getResources(), BITMAP_CACHE.get(R.drawable.colorbtn_eyeshadow_color)))
                            .setShineDrawable(new BitmapDrawable(Globals.getInstance().getResources(), BITMAP_CACHE.get(R.drawable.colorbtn_eyeshadow_color_shine)))
                            .build();
                    // The close icon is hidden but keeps its space.
                    findView(R.id.panel_beautify_template_close_icon).setVisibility(View.INVISIBLE);
                }

                @Override
                void setPaletteColors(List<YMKPrimitiveData.MakeupColor> colors) {
                    colorSelector.setColors(colors);
                }

                @Override
                public void bindColors(List<YMKPrimitiveData.MakeupColor> colors) {

                }
            }

            EyeShadowPerfectViewHolder(View itemView) {
                super(itemView);
            }

            /**
             * No-op for the None row; the preview holder overrides it.
             */
            void setPaletteColors(List<YMKPrimitiveData.MakeupColor> colors) {

            }


        }

        /**
         * Colour row whose getColors reads the live camera's eye-shadow state on each call.
         */
        static class EyeShadowPerfectItem extends ColorItemBase.ColorItem {

            public EyeShadowPerfectItem(SkuItems.SkuColorItem item) {
                super(item);
            }

            // Merges the colors currently applied on the camera into this palette's colors.
            @Override
            public List<YMKPrimitiveData.MakeupColor> getColors() {
                String currentId = LiveSettingCtrl.getInstance().getFileFor(BeautyMode.EYE_SHADOW);
                SkuItems.SkuColorItem skuItem = getSkuItem();
                // The live colours apply only when this row's palette id matches, ignoring case,
                // the file currently applied for eye shadow.
                if (!TextUtils.isEmpty(currentId) && skuItem.getPaletteId().equalsIgnoreCase(currentId)) {
                    List<YMKPrimitiveData.MakeupColor> newColors = LiveSettingCtrl.getInstance().getColorList(BeautyMode.EYE_SHADOW);
                    // With a sub palette, live colour i replaces stored slot indices[i]. For
                    // example, stored [c0..c4], indices [1,3] and live [x,y] give [c0,x,c2,y,c4].
                    // The merged list is then written into the palette primitive itself, so the
                    // change stays on that shared object.
                    if (!TextUtils.isEmpty(skuItem.getSubPaletteGuid())) {
                        List<YMKPrimitiveData.MakeupColor> originalColors = new ArrayList<>(super.getColors());

                        List<Integer> index = skuItem.getColorIndices();
                        for (int i = 0; i < index.size(); i++) {
                            if (index.get(i) < originalColors.size() && i < newColors.size()) {
                                originalColors.set(index.get(i), newColors.get(i));
                            }
                        }
                        newColors = originalColors;
                    }
                    ((YMKPrimitiveData.Palette)skuItem.getPrimitive()).setColors(newColors);
                    // A null or empty live list falls back to the stored colours.
                    if (!CollectionUtils.isCollectionEmpty(newColors)) {
                        return Collections.unmodifiableList(newColors);
                    }
                    return super.getColors();
                }
                return super.getColors();
            }
        }

    }

    /**
     * Eyelash list: a None row, then template rows captioned with the display name.
     */
    static class EyelashesAdapter extends CameraPaletteAdapter {

        public enum ViewType implements AdapterTypes.ViewTypeFactory<ColorItemBase.ColorViewHolder> {
            NONE {
                @Override
                public ColorItemBase.ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {
                    return newViewHolder(inflater, viewGroup);
                }

                public EyelashesAdapter.EyelashesViewHolder newViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {
                    return new EyelashesViewHolder(
                            inflater.inflate(sVideoMode ? R.layout.item_color_none_video : R.layout.item_color_none_camera,
                                    viewGroup, false));
                }
            },
            PALETTE {
                @Override
                public ColorItemBase.ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {
                    return newViewHolder(inflater, viewGroup);
                }

                public EyelashesAdapter.EyelashesViewHolder newViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {
                    return new EyelashesViewHolder(
                            inflater.inflate(R.layout.item_template_eyelash_sku,
                                    viewGroup, false));
                }
            }

        }

        EyelashesAdapter(Activity activity, boolean videoMode) {
            super(activity, Arrays.asList(ViewType.values()), videoMode);
        }

        /** The panels hand in their download channel; these rows query nothing per channel. */
        EyelashesAdapter(Activity activity, boolean videoMode, ChannelUnit.ChannelId taskManager) {
            this(activity, videoMode);
        }

        @Override
        public int getItemViewType(int position) {
            // Only two kinds: the None row and eyelash rows.
            return (isNoneItem(position) ? ViewType.NONE : ViewType.PALETTE).ordinal();
        }

        @Override
        public void onBindViewHolder(ColorItemBase.ColorViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);

            EyelashesAdapter.EyelashesViewHolder viewHolder = (EyelashesAdapter.EyelashesViewHolder)holder;
            // The bind happens after the base bind, so the caption set here wins over the base
            // caption settings.
            viewHolder.bind(getItem(position));
        }

        static class EyelashesViewHolder extends ColorItemBase.ColorViewHolder {
            private final TextView titleView;
            private final View closeIcon;
            private final View newIcon;

            /**
             * The close and new icons are hidden once at construction; nothing here shows them
             * again.
             */
            EyelashesViewHolder(View itemView) {
                super(itemView);

                titleView = (TextView) findView(R.id.panel_beautify_template_name);
                closeIcon = findView(R.id.panel_beautify_template_close_icon);
                closeIcon.setVisibility(View.GONE);
                newIcon = findView(R.id.panel_beautify_template_new_icon);
                newIcon.setVisibility(View.GONE);
            }

            void setTitle(CharSequence title) {
                titleView.setText(title);
            }

            final void setTitleVisibility(int visibility) {
                if (titleView != null) {
                    titleView.setVisibility(visibility);
                }
            }

            void bind(ColorItemBase.ColorItem colorItem) {
                setTitle(LiveEyelashesPaletteAdapter.resolveTemplate(colorItem.getSkuItem()).getName().getLocalizedValue());
                setTitle(colorItem.getDisplayName());
                // An empty display name hides the caption entirely (GONE).
                int visibility = android.text.TextUtils.isEmpty(colorItem.getDisplayName()) ? View.GONE : View.VISIBLE;
                setTitleVisibility(visibility);

            }
        }
    }

    /**
     * Plain live colour list: a None row and colour rows.
     */
    static class LiveColorPaletteAdapter extends LivePaletteAdapter {

        LiveColorPaletteAdapter(Activity activity, boolean videoMode) {
            super(activity, videoMode);
        }

        /** The panels hand in their download channel; these rows query nothing per channel. */
        LiveColorPaletteAdapter(Activity activity, boolean videoMode, ChannelUnit.ChannelId taskManager) {
            this(activity, videoMode);
        }

        @Override
        public void setSkuItems(Iterable<SkuItems.SkuColorItem> skuColorItems) {
            // The base build is followed by the list setter directly, so the update callback is
            // not run here.
            List<ColorItemBase.ColorItem> items = buildItems(skuColorItems);
            setItems(items);
        }

        @Override
        public int getItemViewType(int position) {
            return (isNoneItem(position) ? ViewType.NONE : ViewType.COLOR).ordinal();
        }
    }

    /** The live eyeliner panel's palette: a None row, then the SKU's colour rows. */
    static class LiveShopPaletteAdapter extends LivePaletteAdapter {
        /**
         * The channel argument is not used.
         */
        LiveShopPaletteAdapter(Activity activity, boolean videoMode, ChannelUnit.ChannelId taskManager) {
            super(activity, videoMode);
        }
    }

    /** The live eyebrow panel's palette: a None row, then the SKU's colour rows. */
    static class LiveSkuPaletteAdapter extends LivePaletteAdapter {
        LiveSkuPaletteAdapter(Activity activity, boolean videoMode, ChannelUnit.ChannelId taskManager) {
            super(activity, videoMode);
        }
    }

    /** The live eyelash template panel's palette: a None row, then the SKU's colour rows. */
    static class LiveTemplatePaletteAdapter extends LivePaletteAdapter {
        LiveTemplatePaletteAdapter(Activity activity, boolean videoMode, ChannelUnit.ChannelId taskManager) {
            super(activity, videoMode);
        }
    }

    /**
     * Every row, the None row included, is drawn with the colour layout. Each fill runs the update
     * callback.
     */
    protected final static class LiveCallbackPaletteAdapter extends LivePaletteAdapter {

        LiveCallbackPaletteAdapter(Activity activity, boolean videoMode) {
            super(activity, videoMode);
        }

        @Override
        public int getItemViewType(int position) {
            // Returns COLOR for every position, so no None layout is ever inflated by this
            // adapter.
            return ViewType.COLOR.ordinal();
        }

        @Override
        public void setSkuItems(Iterable<SkuItems.SkuColorItem> skuColorItems) {
            // The rows are applied first and the callback runs after, so it sees the new rows.
            applySkuItems(skuColorItems);
            getUpdateCallback().run();
        }

    }

    /**
     * Hair-dye list: None, one-texture and two-texture rows. Two-texture thumbnails are decoded in
     * the background, and the disposables are cleared on detach.
     */
    static class LiveHairPaletteAdapter extends CameraPaletteAdapter {
        LiveHairPaletteAdapter(Activity activity, boolean videoMode) {
            // This ViewType is the hair enum declared below, not the base one.
            super(activity, Arrays.asList(ViewType.values()), videoMode);
        }

        /** Two-colour thumbnails decode on the scheduler the hair panel hands in. */
        private Scheduler thumbnailScheduler;

        /**
         * A null scheduler here makes two-colour rows fall back to the holders' static pool.
         */
        LiveHairPaletteAdapter(Activity activity, boolean videoMode, Scheduler thumbnailScheduler) {
            this(activity, videoMode);
            this.thumbnailScheduler = thumbnailScheduler;
        }

        /** The rows take the video layouts from now on (the constructor's rule: a large layout or a video consultation forces them). */
        public void setVideoMode(boolean videoMode) {
            // This writes the static flag shared by every adapter in this file. Only rows inflated
            // afterwards pick up the new layouts.
            sVideoMode = videoMode || VideoConsultationUtility.isEnabled() || sLargeLayout;
        }

        /** Whether the rows are a SKU set's palettes (the hair panel sets it before each fill). */
        private boolean skuSetMode;

        /** The kind of rows of the last fill (one colour, two colours, ombre, full colour). */
        private ViewType paletteViewType = ViewType.COLOR;

        /**
         * Only stored here; the hair panel reads it back through its own logic.
         */
        public void setSkuSetMode(boolean skuSetMode) {
            this.skuSetMode = skuSetMode;
        }

        /** Fills the list with the palettes, keeping their kind first (as PeltaRelPaletteAdapter.updateItems). */
        public void setPaletteItems(Iterable<SkuUnit.PaletteHolder> paletteHolders, ViewType viewType) {
            // The kind is recorded before the fill, so it describes the rows being set.
            this.paletteViewType = viewType;
            setItems(paletteHolders);
        }

        @Override
        @SuppressLint("CheckResult")
        public void setSkuItems(Iterable<SkuItems.SkuColorItem> skuColorItems) {
            // The built list's first row is replaced by this adapter's None item, so isNoneItem
            // matches position 0.
            List<ColorItemBase.ColorItem> items = buildItems(skuColorItems);
            items.set(0, noneItem); // override the None item with the noneItem;
            setItems(items);
        }

        @Override
        public int getItemViewType(int position) {
            // Kind is chosen by colour count: None first, exactly two colours gives TWO_COLORS,
            // and any other count (one, three…) gives COLOR.
            return isNoneItem(position) ? ViewType.NONE.ordinal() : (isTwoColor(position) ? ViewType.TWO_COLORS : ViewType.COLOR).ordinal();
        }

        @Override
        public void onBindViewHolder(ColorItemBase.ColorViewHolder viewHolder, int position) {
            super.onBindViewHolder(viewHolder, position);
            // The view type is recomputed from the current item, so it matches the holder the
            // RecyclerView made for this position.
            if (getItemViewType(position) == ViewType.TWO_COLORS.ordinal()) {
                final LiveHairViewHolder colorViewHolder = (LiveHairViewHolder) viewHolder;
                colorViewHolder.resetBackground();
                colorViewHolder.bindTwoColors(this, getItem(position).getColors());
            } else {
                LiveHairViewHolder colorViewHolder = (LiveHairViewHolder) viewHolder;
                colorViewHolder.bindColor(this, getItem(position));
            }
        }

        /**
         * Calls getColors on each check, so a row whose colours change moves between kinds on the
         * next bind.
         */
        private boolean isTwoColor(int position) {
            return getItem(position).getColors().size() == 2;
        }

        /**
         * Base hair holder: binding hooks that do nothing, plus the rotation set at construction.
         * The None row uses it as is.
         */
        static class LiveHairViewHolder extends ColorItemBase.ColorViewHolder {
            void bindTwoColors(LiveHairPaletteAdapter adapter, List<YMKPrimitiveData.MakeupColor> colors) {

            }
            void bindColor(CameraPaletteAdapter adapter, ColorItemBase.ColorItem colorItem) {

            }

            void resetBackground() {

            }

            /** The hair rows show their dye textures (bindColor, bindTwoColors), not the plain colour. */
            @Override
            public void bindColors(List<YMKPrimitiveData.MakeupColor> colors) {
            }

            public LiveHairViewHolder(View itemView) {
                super(itemView);

                // Rotation follows SkuSeriesAdapter's orientation value: 1 gives 90°, 3 gives
                // 270°, anything else 0°. It is read once, when the holder is made.
                if (1 == SkuSeriesAdapter.getOrientation()) {
                    itemView.setRotation(90.0f);
                } else if (3 == SkuSeriesAdapter.getOrientation()) {
                    itemView.setRotation(270.0f);
                } else {
                    itemView.setRotation(0);
                }

            }

            /**
             * One-colour row that shows the first colour's mask image through Glide.
             */
            private static class ColorHairViewHolder extends LiveHairViewHolder {
                final ImageView textureView;

                public ColorHairViewHolder(View itemView) {
                    super(itemView);
                    textureView = (ImageView) itemView.findViewById(R.id.colorItemColorTexture);
                }

                @Override
                void bindColor(CameraPaletteAdapter adapter, ColorItemBase.ColorItem colorItem) {
                    // The old texture is cleared first, so an item with no primitive colors shows
                    // nothing rather than the previous item's image, and a load still pending
                    // from the previous item is cancelled.
                    Glide.with(adapter.getActivity()).clear(textureView);
                    textureView.setImageBitmap(null);
                    if (colorItem.getSkuItem().getColors().isEmpty()) {
                        return;
                    }

                    // Only the first colour is used for the texture.
                    YMKPrimitiveData.MakeupColor primitiveColor = colorItem.getSkuItem().getColors().get(0);
                    // Loads the mask file for that colour code and mode with a cross-fade into the
                    // texture view.
                    Glide
                            .with(adapter.getActivity())
                            .load(PeltaRelCache.getMaskPath(primitiveColor.getColorCode(), primitiveColor.getPeltaRelMode()))
                            .transition(new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions().crossFade())
                            .into(textureView);
                }

            }

            private static class NoneHairViewHolder extends LiveHairViewHolder {
                public NoneHairViewHolder(View itemView) {
                    super(itemView);
                }
            }

            /**
             * Two-colour row. Its background is a TwoColorDrawable built from both masks on a
             * background scheduler.
             */
            private static class TwoColorsHairViewHolder extends LiveHairViewHolder {
                private final View twoColorView;
                /**
                 * The scheduler wraps a dedicated pool, so decoding two hair textures never
                 * occupies the shared RxJava pools. It is static, so every two-color holder shares
                 * one pool, unless the panel hands the adapter a scheduler of its own.
                 */
                private static final Scheduler scheduler = Schedulers.from(createExecutor());

                /**
                 * Nothing is started here; decoding begins only in bindTwoColors.
                 */
                TwoColorsHairViewHolder(View itemView) {
                    super(itemView);

                    twoColorView = findView(R.id.twoColorView);
                }

                @Override
                void resetBackground() {
                    // Disposes the pending drawable task of a recycled view.
                    final Object pendingTask = twoColorView.getTag(R.id.LivePeltaRelSkuSetDrawableTask);
                    if (pendingTask != null) {
                        ((Disposable)pendingTask).dispose();
                    }

                    // Cleared so a recycled row shows no old drawable while the new one decodes.
                    twoColorView.setBackground(null);
                }

                @Override
                void bindTwoColors(LiveHairPaletteAdapter adapter, List<YMKPrimitiveData.MakeupColor> colors) {
                    // The decode is wrapped in a FutureTask so a dispose can cancel and interrupt
                    // it mid-decode.
                    final FutureTask futureTask = new FutureTask<>(new PeltaRelDrawableTask(colors));
                    // Runs the task on the panel's scheduler or the shared pool. An absent result
                    // is dropped, the drawable is set as background on the main thread, and
                    // failures are logged unless cancelled. Disposing cancels the future.
                    final Disposable task = Observable
                            .fromCallable((Callable<Optional>) () -> runDrawableTask(futureTask))
                            .subscribeOn(adapter.thumbnailScheduler != null ? adapter.thumbnailScheduler : scheduler)
                            .filter((Predicate<Optional>) Optional::isPresent)
                            .map(optional -> (TwoColorDrawable) optional.get())
                            .doOnDispose(() -> cancelDrawableTask(futureTask))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe((Consumer<TwoColorDrawable>) twoColorView::setBackground,
                                    (Consumer<Throwable>) e -> logDrawableFailure(futureTask, e));

                    // Any subscription still tagged on this view is taken out of the composite
                    // with delete, which removes it without disposing; resetBackground has already
                    // disposed it during the bind.
                    final Object previous = twoColorView.getTag(R.id.LivePeltaRelSkuSetDrawableTask);
                    if (previous != null) {
                        adapter.disposables.delete((Disposable) previous);
                    }
                    // The tag lets resetBackground find and dispose this subscription when the row
                    // is recycled.
                    twoColorView.setTag(R.id.LivePeltaRelSkuSetDrawableTask, task);

                    // Added to the adapter's composite, so detaching the adapter disposes every
                    // pending decode.
                    adapter.disposables.add(task);
                }

                /**
                 * Runs the wrapped decode on the calling (scheduler) thread and turns a cancelled
                 * task into an absent result.
                 */
                private static Optional runDrawableTask(final FutureTask futureTask) throws Exception {
                    // FutureTask.run executes the callable synchronously here; it does nothing if
                    // the task was cancelled first.
                    futureTask.run();
                    if (futureTask.isCancelled()) {
                        return Optional.absent();
                    }

                    // get returns the decode's Optional immediately, or throws ExecutionException
                    // wrapping the decode's failure; the error consumer then logs it.
                    return (Optional) futureTask.get();
                }

                private static void cancelDrawableTask(FutureTask futureTask) throws Exception {
                    // true interrupts the running decode, which checkInterrupted turns into an
                    // InterruptedException.
                    futureTask.cancel(true);
                }

                private static void logDrawableFailure(final FutureTask futureTask, final Throwable e) throws Exception {
                    // Cancelled tasks fail quietly; only real decode failures are logged.
                    if (!futureTask.isCancelled()) {
                        Log.e("LiveHairPaletteAdapter", "Prepare drawable failed", e);
                    }
                }

                private static Executor createExecutor() {
                    // Twice the processors minus one. For example, 4 processors give 7 threads,
                    // and a single processor gives 1.
                    final int nThreads = Runtime.getRuntime().availableProcessors() * 2 - 1;

                    // Fixed size with an unbounded queue, so extra decodes wait rather than being
                    // rejected. Threads are named with the executor prefix.
                    final ThreadPoolExecutor executor = new ThreadPoolExecutor(
                            nThreads,
                            nThreads,
                            10, TimeUnit.SECONDS,
                            new LinkedBlockingQueue<>(),
                            new threading.NamedThreadFactory() {
                                @Override
                                public String getName() {
                                    return "LivePeltaRelSkuSetDrawableExecutor#";
                                }
                            });
                    // Lets even core threads end after 10 idle seconds, so the pool holds no
                    // threads when no decodes run.
                    executor.allowCoreThreadTimeOut(true);
                    return executor;
                }

                /**
                 * Decodes the two colours' mask files into one TwoColorDrawable.
                 */
                private static final class PeltaRelDrawableTask implements Callable {
                    private final List<YMKPrimitiveData.MakeupColor> colors;

                    @Override
                    public Object call() throws Exception {
                        return decodeBitmaps();
                    }

                    PeltaRelDrawableTask(List<YMKPrimitiveData.MakeupColor> colors) {
                        this.colors = colors;
                    }

                    public Optional<TwoColorDrawable> decodeBitmaps() throws Exception {
                        // An interrupt check before each step lets a cancel stop the work between
                        // decodes.
                        checkInterrupted();

                        // A null or empty list gives absent. Otherwise the list needs at least two
                        // colours, since index 1 is read; the bind only sends two-colour rows.
                        if (CollectionUtils.isCollectionEmpty(colors)) {
                            Log.d("LiveHairPaletteAdapter", "No color can be used.");
                            return Optional.absent();
                        }

                        // BitmapFactory.decodeFile returns null when the file cannot be decoded,
                        // and that null is passed to the drawable as is.
                        final Bitmap firstMask = BitmapFactory.decodeFile(PeltaRelCache.getMaskPath(colors.get(0).getColorCode(), colors.get(0).getPeltaRelMode()));
                        checkInterrupted();

                        final Bitmap secondMask = BitmapFactory.decodeFile(PeltaRelCache.getMaskPath(colors.get(1).getColorCode(), colors.get(1).getPeltaRelMode()));
                        checkInterrupted();

                        // Built only if no interrupt arrived after the second decode.
                        return Optional.of(new TwoColorDrawable(firstMask, secondMask));
                    }

                    /**
                     * Checks the flag without clearing it and turns it into an
                     * InterruptedException that aborts the decode.
                     */
                    private static void checkInterrupted() throws InterruptedException {
                        if (Thread.currentThread().isInterrupted()) {
                            throw new InterruptedException("Task might be canceled.");
                        }
                    }
                }
            }


        }

        /**
         * Ordinals are the hair view-type ids. OMBRE and FULL_COLOR reuse the two-colour and
         * one-colour holders.
         */
        enum ViewType implements AdapterTypes.ViewTypeFactory<ColorItemBase.ColorViewHolder> {
            NONE {
                @Override
                public ColorItemBase.ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {
                    return newViewHolder(inflater, viewGroup);
                }

                public LiveHairViewHolder newViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {
                    // The None row takes the hair layout in video mode and the dye-camera layout
                    // otherwise.
                    return new LiveHairViewHolder.NoneHairViewHolder(
                            inflater.inflate(
                                CameraPaletteAdapter.sVideoMode ?
                                        R.layout.item_color_none_hair : R.layout.item_color_none_hair_dye_camera,
                                viewGroup,
                                false)
                    );
                }
            },
            COLOR {
                @Override
                public ColorItemBase.ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {
                    return newViewHolder(inflater, viewGroup);
                }

                public LiveHairViewHolder newViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {
                    // The one-colour row chooses its layout by the large-layout flag, not the
                    // video flag.
                    return new LiveHairViewHolder.ColorHairViewHolder(inflater.inflate(
                            CameraPaletteAdapter.sLargeLayout ? R.layout.item_color_hair_dye_large : R.layout.item_color_hair_dye_camera,
                            viewGroup, false));
                }
            },
            TWO_COLORS {
                @Override
                public ColorItemBase.ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {
                    return newViewHolder(inflater, viewGroup);
                }

                public LiveHairViewHolder newViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {
                    return new LiveHairViewHolder.TwoColorsHairViewHolder(inflater.inflate(
                            CameraPaletteAdapter.sLargeLayout ? R.layout.item_two_colors_hair_dye_large : R.layout.item_two_colors_hair_dye_camera,
                            viewGroup, false));
                }
            },
            /** The hair panel's ombre rows (two colours blended): the two-colour row. */
            OMBRE {
                @Override
                public ColorItemBase.ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {
                    // Ombre rows get a two-colour holder, so they decode both masks like
                    // TWO_COLORS rows.
                    return TWO_COLORS.createViewHolder(inflater, viewGroup);
                }
            },
            /** The hair panel's full-colour rows (own colour and shine): the one-colour row. */
            FULL_COLOR {
                @Override
                public ColorItemBase.ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {
                    // Full-colour rows get the one-colour holder and its single mask texture.
                    return COLOR.createViewHolder(inflater, viewGroup);
                }
            }

        }

        /**
         * Tracks every pending two-colour decode of this adapter.
         */
        private final CompositeDisposable disposables = new CompositeDisposable();

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            super.onDetachedFromRecyclerView(recyclerView);
            // clear disposes every tracked decode but leaves the composite usable, so a later
            // attach can add new ones.
            disposables.clear();
        }
    }

    /**
     * Colour list with the "ex" None and colour layouts, chosen by the shared video flag.
     */
    static class LivePaletteExAdapter extends CameraPaletteAdapter {
        enum ViewType implements AdapterTypes.ViewTypeFactory<ColorItemBase.ColorViewHolder> {
            NONE {
                @Override
                public ColorItemBase.ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {
                    return newViewHolder(inflater, viewGroup);
                }

                public ColorItemBase.ColorViewHolder newViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {
                    return new ColorItemBase.ColorViewHolder(
                            inflater.inflate(
                                    sVideoMode
                                            ? R.layout.item_color_none_ex_video : R.layout.item_color_none_ex_camera,
                                    viewGroup,
                                    false));
                }
            },
            COLOR {
                @Override
                public ColorItemBase.ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {
                    return newViewHolder(inflater, viewGroup);
                }

                public ColorItemBase.ColorViewHolder newViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {
                    return new ColorItemBase.ColorViewHolder(
                            inflater.inflate(sVideoMode
                                            ? R.layout.item_color_ex_video : R.layout.item_color_ex_camera,
                                    viewGroup,
                                    false));
                }
            }
        }

        LivePaletteExAdapter(Activity activity, boolean videoMode) {
            super(activity, Arrays.asList(ViewType.values()), videoMode);
        }

        /** The panels hand in their download channel; these rows query nothing per channel. */
        LivePaletteExAdapter(Activity activity, boolean videoMode, ChannelUnit.ChannelId taskManager) {
            this(activity, videoMode);
        }

        @Override
        public int getItemViewType(int position) {
            // Two kinds only: None and colour rows.
            return (isNoneItem(position) ? ViewType.NONE : ViewType.COLOR).ordinal();
        }
    }

    /**
     * The live lipstick panel's palette rows (CameraLipstickPanel): the palettes of the chosen
     * category after a None row, each colour row drawn with the texture of the lipstick type that
     * the pattern list has selected.
     */
    static final class LipstickPaletteAdapter extends LivePaletteExAdapter {
        @Nullable
        private Bitmap patternTexture;

        LipstickPaletteAdapter(Activity activity, boolean videoMode) {
            super(activity, videoMode);
        }

        /** Empties the list before the palettes of another category are set. */
        void clear() {
            // An empty holder list goes through setItems, so the list ends up with no palette
            // rows.
            setItems(Collections.<SkuUnit.PaletteHolder>emptyList());
        }

        void setPalettes(List<SkuUnit.PaletteHolder> palettes) {
            setItems(palettes);
        }

        /** Redraws the row of the palette with that guid. */
        void refreshItem(String paletteGuid) {
            // Unknown guids do nothing; a found row is redrawn alone.
            int position = indexOf(paletteGuid);
            if (position >= 0) {
                refreshItem(position);
            }
        }

        /** The selected pattern's texture; the rows are drawn again with it. */
        void setPatternTexture(@Nullable Bitmap texture, String patternGuid) {
            // A null texture stops the tinting on the next binds; all rows redraw either way.
            patternTexture = texture;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(ColorItemBase.ColorViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            List<YMKPrimitiveData.MakeupColor> colors = getItem(position).getColors();
            // Only colour rows with at least one colour are tinted, and only with their first
            // colour; the None row and colourless rows keep the base look.
            if (patternTexture != null && !isNoneItem(position) && !colors.isEmpty()) {
                holder.setTintedTexture(patternTexture, colors.get(0).getColor());
            }
        }
    }


    /**
     * Default live list: the None row and colour rows, in video or camera layouts picked by the
     * shared flag when inflated.
     */
    protected static class LivePaletteAdapter extends CameraPaletteAdapter {

        enum ViewType implements AdapterTypes.ViewTypeFactory<ColorItemBase.ColorViewHolder> {

            NONE {
                @Override
                public ColorItemBase.ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {

                    return newViewHolder(inflater, viewGroup);
                }

                public ColorItemBase.ColorViewHolder newViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {

                    return new ColorItemBase.ColorViewHolder(
                            inflater.inflate(
                                    sVideoMode
                                            ? R.layout.item_color_none_video : R.layout.item_color_none_camera,
                                    viewGroup,
                                    false));
                }
            },
            COLOR {
                @Override
                public ColorItemBase.ColorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {

                    return newViewHolder(inflater, viewGroup);
                }

                public ColorItemBase.ColorViewHolder newViewHolder(LayoutInflater inflater, ViewGroup viewGroup) {

                    return new ColorItemBase.ColorViewHolder(
                            inflater.inflate(sVideoMode
                                            ? R.layout.item_color_video : R.layout.item_color_camera,
                                    viewGroup,
                                    false));
                }
            }

        }

        public LivePaletteAdapter(Activity activity, boolean videoMode) {
            super(activity, Arrays.asList(ViewType.values()), videoMode);
        }

        /** The panels hand in their download channel; these rows query nothing per channel. */
        public LivePaletteAdapter(Activity activity, boolean videoMode, ChannelUnit.ChannelId taskManager) {
            this(activity, videoMode);
        }

        @Override
        public int getItemViewType(int position) {
            // The None row first, then colour rows; the kind depends only on the None test.
            return (isNoneItem(position) ? ViewType.NONE : ViewType.COLOR).ordinal();
        }
    }
}
