/*
 * RecyclerView adapters that list SKU vendors, each row a VendorItem wrapping a SkuItemInfo. Live
 * fills a paged camera grid with plain vendor rows. Edit builds a list that can open with a
 * perfect entry and then has luxury and normal rows; the class of each row picks its inflated
 * layout through getItemViewType. Edit decides which vendors are luxury from ids in a cached JSON,
 * kept in a static list that each Edit constructor clears and refills before building its rows.
 * VendorViewHolder binds each row, showing the guid and bolding luxury rows while SKU activation
 * is on.
 */
package com.torletro.youcammakeup.unit.sku;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.unit.ExclusiveModeUnit;
import com.torletro.youcammakeup.utility.ModifiedDateCacheUtils;
import com.torletro.youcammakeup.utility.ProductFilterHelper;
import com.torletro.youcammakeup.widgetpool.common.AdapterTypes;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;

import app.pattern.ItemAdapter;
import app.pattern.ProductListAdapter;
import app.pattern.SelectableAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SkuVendorAdapter extends ItemAdapter<SkuVendorAdapter.VendorItem, SkuVendorAdapter.VendorViewHolder> {

    public SkuVendorAdapter(Activity activity, List<? extends SelectableAdapter.ViewHolderFactory<VendorViewHolder>> factories) {
        super(activity, factories);
    }

    /**
     * Sorts any mutable collection: it copies the items into a list, sorts that with
     * SkuUnit.sortWithPriority, then clears the collection and adds the items back. The new order
     * holds only if the collection keeps insertion order, as a list does.
     */
    public static void sortCollection(Collection<SkuItemInfo> collection) {
        List<SkuItemInfo> sorted = new ArrayList<>(collection);
        SkuUnit.sortWithPriority(sorted);
        collection.clear();
        collection.addAll(sorted);
    }

    /**
     * Returns the first position whose vendor matches the metadata, or -1 when none does. It
     * checks the rows one by one.
     */
    public int indexOfMetadata(SkuMetadata metadata) {
        for (int i = 0; i < getItemCount(); ++i) {
            VendorItem item = getItem(i);
            if (item.getVendor().matchesMetadata(metadata)) {
                return i;
            }
        }
        return -1;
    }

    /** The vendor row at the position (the inherited getItemAt/getItem read the same list). */
    public VendorItem getVendorItem(int position) {
        return getItem(position);
    }

    /** Position of the vendor with the given name, -1 when none has it. */
    public int indexOfVendor(String vendor) {
        // Compares against each vendor's guid, so a null argument gives -1.
        for (int i = 0; i < getItemCount(); ++i) {
            if (getItem(i).getVendor().getGuid().equals(vendor)) {
                return i;
            }
        }
        return -1;
    }

    /** Runs the listener when a row of the view type is tapped (the panels' trigger form). */
    public final void setOnTriggerListener(int viewType, AdapterTypes.TriggerListener listener) {
        setSelectFilter(viewType, listener);
    }

    /**
     * The live camera's vendor grid: horizontal pages of SPAN_COUNT rows by COLUMNS columns, filled
     * column by column, so a page holds PAGE_SIZE consecutive vendors.
     */
    public static class Live extends SkuVendorAdapter {
        public static final int SPAN_COUNT = 2;
        public static final int COLUMNS = 4;
        /**
         * 2 rows × 4 columns = 8 vendors per page.
         */
        public static final int PAGE_SIZE = SPAN_COUNT * COLUMNS;

        public Live(Activity activity, Collection<SkuItemInfo> vendors) {
            super(activity, Arrays.asList(ViewType.values()));
            List<VendorItem> items = new ArrayList<>();
            for (SkuItemInfo vendor : vendors) {
                items.add(new VendorItem(vendor));
            }
            replaceItems(items);
        }

        public static boolean isPageStart(int position) {
            // Positions 0, 8, 16 and so on start a page; negative positions never do.
            return position >= 0 && position % PAGE_SIZE == 0;
        }

        /** The page of the position; a negative position counts as page 0. */
        public static int getPageOf(int position) {
            return position < 0 ? 0 : position / PAGE_SIZE;
        }

        public int getSpanCount() {
            return SPAN_COUNT;
        }

        public int getPageCount() {
            // Ceiling division: 0 items give 0 pages, 8 give 1 and 9 give 2.
            return (getItemCount() + PAGE_SIZE - 1) / PAGE_SIZE;
        }

        @Override
        public final void onBindViewHolder(VendorViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            // Live rows never show the bottom divider.
            holder.bindItem(getItem(position), false);
        }

        public enum ViewType implements SelectableAdapter.ViewHolderFactory<VendorViewHolder> {
            VENDOR {
                @Override
                public VendorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sku_vendor, parent, false);
                    return new VendorViewHolder(view);
                }
            }
        }
    }

    public static class Edit extends SkuVendorAdapter {

        /**
         * Static, so every Edit and the static partitionByLuxury share this list. Each constructor
         * clears it before loading, so the most recently built Edit decides which ids count as
         * luxury.
         */
        public static List<Long> luxuryCustomerIds = new ArrayList<>();
        public final String luxuryCustomerIdsKey = "luxuryCustomerIds";

        /** The feature-room form: the "perfect" entry leads the list. */
        public Edit(Activity activity, Collection<SkuItemInfo> vendors) {
            this(activity, vendors, false);
        }

        public Edit(Activity activity, Collection<SkuItemInfo> vendors, boolean perfectLayout) {
            super(activity, Arrays.asList(ViewType.values()));
            // The list is cleared and loaded before buildItems, because partitionByLuxury reads it
            // to split the vendors.
            luxuryCustomerIds.clear();
            loadLuxuryIds();
            buildItems(vendors, perfectLayout);
        }

        /**
         * Reads the luxuryCustomerIds array from the cached luxury-status JSON. A missing cache or
         * an empty array leaves the list empty. A JSONException, such as a missing key, is logged
         * and stops loading. A non-numeric entry makes Long.parseLong throw NumberFormatException,
         * which this catch does not cover.
         */
        public final void loadLuxuryIds() {
            JSONObject jObject = ModifiedDateCacheUtils.LUXURY_STATUS.getCachedJson();

            if (jObject == null) {
                return;
            }
            JSONArray jArray;
            try {
                jArray = jObject.getJSONArray(luxuryCustomerIdsKey);

                if (jArray == null || jArray.length() <= 0) {
                    return;
                }

                for (int i = 0; i < jArray.length(); i++) {
                    String id = jArray.get(i).toString();
                    luxuryCustomerIds.add(Long.parseLong(id));
                }
            } catch (JSONException ex) {
                Log.error("getLuxuryBrands", "error: " + ex);
            }
        }

        /**
         * Uses one of two orderings. When the product filter has unique ids, it sorts the caller's
         * collection in place and makes one sorted run in which a vendor whose guid is in the
         * available ids becomes a luxury row. Otherwise, all luxury rows come before all normal
         * rows, each group sorted. For example, vendors with ids 1, 2 and 3 and luxury ids [3]
         * give perfect, 3, then 1 and 2 in priority order. In both cases the perfect entry comes
         * first unless perfectLayout is true.
         */
        public final void buildItems(Collection<SkuItemInfo> vendors, boolean perfectLayout) {
            List<SkuItemInfo> luxuryVendors = new ArrayList<>();
            List<SkuItemInfo> normalVendors = new ArrayList<>();
            List<VendorItem> safeItems = new ArrayList<>();
            Collection<VendorItem> vendorItems;

            List<String> uniqueIDs = ProductFilterHelper.getInstance().getUniqueIds();
            List<String> availableIDs = ProductFilterHelper.getInstance().getAvailableIds();
            if (!CollectionUtils.isCollectionEmpty(uniqueIDs)) {
                sortCollection(vendors);
                // Add perfect vendor
                if (!perfectLayout) {
                    safeItems.addAll(createPerfectItems());
                }
                for (SkuItemInfo item : vendors) {
                    if (availableIDs.contains(item.getGuid())) {
                        safeItems.add(new LuxuryVendorItem(item));
                    } else {
                        safeItems.add(new VendorItem(item));
                    }
                }
            } else {
                // Sort vendors and divide them into two ranks
                partitionByLuxury(vendors, luxuryVendors, normalVendors);

                // Add perfect vendor
                if (!perfectLayout) {
                    safeItems.addAll(createPerfectItems());
                }
                // Add luxury vendor
                vendorItems = wrapLuxuryVendors(luxuryVendors);
                safeItems.addAll(vendorItems);

                // Add normal vendor
                vendorItems = wrapVendors(normalVendors);
                safeItems.addAll(vendorItems);
            }

            // replaceItems swaps in the whole list at once.
            replaceItems(safeItems);   //refresh data
        }

        /**
         * Empty while exclusive mode is active; otherwise a single perfect row built on
         * SkuItemInfo.DEFAULT.
         */
        public static Collection<VendorItem> createPerfectItems() {
            Collection<VendorItem> items = new ArrayList<>();
            if (!ExclusiveModeUnit.isActive()) {
                items.add(new PerfectVendorItem(SkuItemInfo.DEFAULT));
            }
            return items;
        }

        /**
         * Partition the vendors into two ranks, luxury vendors and normal vendors,
         * and sort each rank.
         */
        public static void partitionByLuxury(Iterable<SkuItemInfo> vendors,
                                             List<SkuItemInfo> luxuryCollection,
                                             List<SkuItemInfo> normalCollection) {

            // Each vendor's id is searched for in the static luxury id list, and the inner loop
            // stops at the first match. The vendors keep their input order within each group until
            // the sorts at the end.
            for (SkuItemInfo vendor : vendors) {
                boolean isLuxury = false;
                for (Long item : luxuryCustomerIds) {
                    if (vendor.getId() == item) {
                        isLuxury = true;
                        break;
                    }
                }
                if (isLuxury) {
                    luxuryCollection.add(vendor);
                } else {
                    normalCollection.add(vendor);
                }
            }
            sortCollection(luxuryCollection);
            sortCollection(normalCollection);
        }

        public static Collection<VendorItem> wrapVendors(Iterable<SkuItemInfo> vendors) {
            Collection<VendorItem> output = new ArrayList<>();
            for (SkuItemInfo vendor : vendors) {
                output.add(new VendorItem(vendor));
            }
            return output;
        }

        public static Collection<VendorItem> wrapLuxuryVendors(Iterable<SkuItemInfo> vendors) {
            Collection<VendorItem> output = new ArrayList<>();
            for (SkuItemInfo vendor : vendors) {
                output.add(new LuxuryVendorItem(vendor));
            }
            return output;
        }


        /**
         * Checks PerfectVendorItem first, then LuxuryVendorItem, and uses VENDOR for anything
         * else. The returned ordinal is the factory's position in the list given to the
         * constructor, because that list is ViewType.values() in the same order.
         */
        @Override
        public int getItemViewType(int position) {
            final VendorItem item = getItem(position);
            if (item instanceof PerfectVendorItem) {
                return ViewType.PERFECT.ordinal();
            } else if (item instanceof LuxuryVendorItem) {
                return ViewType.LUXURY.ordinal();
            } else {
                return ViewType.VENDOR.ordinal();
            }
        }

        @Override
        public final void onBindViewHolder(VendorViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            // Every item except the last one shows a bottom divider
            boolean shouldDrawBottomDivider = position < getItemCount() - 1;
            holder.bindItem(getItem(position), shouldDrawBottomDivider);
        }

        public enum ViewType implements SelectableAdapter.ViewHolderFactory<VendorViewHolder> {
            PERFECT {
                @Override
                public VendorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sku_vendor_perfect, parent, false);
                    return new VendorViewHolder(view);
                }
            },
            LUXURY {
                @Override
                public VendorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sku_vendor_luxury, parent, false);
                    return new VendorViewHolder(view);
                }
            },
            VENDOR {
                @Override
                public VendorViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sku_vendor, parent, false);
                    return new VendorViewHolder(view);
                }
            };

            /**
             * Returns the same three constants as values(), in declaration order.
             */
            public static ViewType[] getAllTypes() {
                return new ViewType[] {PERFECT, LUXURY, VENDOR};
            }
        }
    }

    /**
     * Row model holding one vendor. The two subclasses add no data and act only as markers that
     * choose the view type and the bold text.
     */
    public static class VendorItem extends ProductListAdapter.ProductItem {

        public final SkuItemInfo vendor;

        public VendorItem(SkuItemInfo vendor) {
            this.vendor = vendor;
        }

        public SkuItemInfo getVendor() {
            return vendor;
        }
    }

    public static class LuxuryVendorItem extends VendorItem {

        public LuxuryVendorItem(SkuItemInfo vendor) {
            super(vendor);
        }
    }

    public static class PerfectVendorItem extends VendorItem {

        public PerfectVendorItem(SkuItemInfo vendor) {
            super(vendor);
        }
    }

    public static class VendorViewHolder extends AdapterTypes.AdapterItemHolder {

        public final TextView nameView;
        public final View checkmarkView;

        public final Typeface defaultTypeface;
        public final View bottomDivider;

        public VendorViewHolder(View view) {
            super(view);

            nameView = (TextView) findChildView(R.id.skuItemVendorName);
            bottomDivider = findChildView(R.id.skuVendorItemBottomDivider);
            // The default typeface is captured once when the holder is created, so a recycled
            // holder can return to it after binding a bold row.
            defaultTypeface = nameView != null ? nameView.getTypeface() : null;
            checkmarkView = findChildView(R.id.checkmarkIcon);
        }

        /**
         * Sets the text, typeface and divider visibility on every bind, so none of them carries
         * over from the previous row of a recycled holder.
         */
        public void bindItem(VendorItem item, boolean shouldDrawBottomDivider) {
            nameView.setText(item.getVendor().getGuid());
            nameView.setTypeface(shouldUseBold(item) ? Typeface.DEFAULT_BOLD : defaultTypeface);
            bottomDivider.setVisibility(shouldDrawBottomDivider ? View.VISIBLE : View.INVISIBLE);
        }

        public final boolean shouldUseBold(VendorItem item) {
            // Luxury rows are bold only while SKU activation is on. Perfect and plain rows are
            // never bold.
            return item instanceof LuxuryVendorItem && SkuActivationState.isActivated();
        }
    }
}
