/*
 * Base RecyclerView adapter that tracks a set of selected positions and reflects it in each row's
 * activated and selected states. View holders come from factories indexed by view type, and each
 * new holder receives the select and deselect filters registered for that type. The selection is
 * an insertion-ordered set guarded by lock, so the first selected position is the earliest one
 * added. Every change notifies the adapter so rows rebind. When a selected row at
 * activatedPosition attaches, one accessibility focus event and one announcement are sent.
 * setDisabled makes every row read as unselected without touching the set.
 */
package app.pattern;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.GuardedBy;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.torletro.youcammakeup.utility.AccessibilityUtils;
import com.google.common.collect.ImmutableList;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.ViewThrottler2;
import com.pf.common.utility.IterableUtils;
import validation.Preconditions2;

import app.context.PfCommon;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class SelectableAdapter<VH extends SelectableAdapter.SelectableViewHolder> extends RecyclerView.Adapter<VH> {
    public final Activity activity;
    public final List<? extends SelectableAdapter.ViewHolderFactory<VH>> items;
    /**
     * Guards selectedPositions; every access to the set within this class takes it.
     */
    public final Object lock = new Object();
    @GuardedBy("lock")
    public final LinkedHashSet<Integer> selectedPositions = new LinkedHashSet();
    /**
     * Keyed by view type. Entries exist only for real filters, because null or NONE removes the
     * key.
     */
    public final SparseArray<SelectableAdapter.SelectionFilter> selectFilters = new SparseArray();
    public final SparseArray<SelectableAdapter.SelectionFilter> deselectFilters = new SparseArray();
    /**
     * Starts at 0 and is set to -1 once the announcement in onViewAttachedToWindow fires, so each
     * value set here is announced at most once.
     */
    public final AtomicInteger activatedPosition = new AtomicInteger();
    /**
     * When true, isSelected answers false for every position, and the next bind clears the row
     * states. The selection set itself is kept.
     */
    public boolean disabled = false;

    public SelectableAdapter(@NonNull Activity activity, @NonNull List<? extends SelectableAdapter.ViewHolderFactory<VH>> items) {
        this.activity = Preconditions2.checkNotNull(activity);
        this.items = Preconditions2.checkNotNull(items);
    }

    public final boolean isSelectionValid() {
        synchronized (this.lock) {
            // An empty selection is invalid. Otherwise every selected position must lie in
            // 0..getItemCount()-1, and the first out-of-range one ends the loop with false.
            if (this.selectedPositions.isEmpty()) {
                return false;
            } else {
                Iterator iterator = this.selectedPositions.iterator();

                Integer selectedPosition;
                do {
                    if (!iterator.hasNext()) {
                        return true;
                    }

                    selectedPosition = (Integer) iterator.next();
                } while (this.isValidPosition(selectedPosition));

                return false;
            }
        }
    }

    public final boolean clearSelection() {
        synchronized (this.lock) {
            if (!this.selectedPositions.isEmpty()) {
                this.selectedPositions.clear();
                // Clearing can touch any row, so the whole list is refreshed. When the selection
                // is already empty, nothing is notified and the method returns false.
                this.notifyDataSetChanged();
                return true;
            } else {
                return false;
            }
        }
    }

    public final int getSelectedCount() {
        synchronized (this.lock) {
            return this.selectedPositions.size();
        }
    }

    public final int getFirstSelected() {
        synchronized (this.lock) {
            // Returns the set's first element in insertion order, not the smallest position.
            return this.selectedPositions.isEmpty() ? -1 : this.selectedPositions.iterator().next();
        }
    }

    /** The first selected position, or -1 when nothing is selected (the panels' name for getFirstSelected). */
    public int getSelectedPosition() {
        return this.getFirstSelected();
    }

    public boolean hasSelection() {
        return this.getSelectedCount() > 0;
    }

    /** Makes the position the only selected one; -1 clears the selection (= setSelectedPosition). */
    public void setSelection(int position) {
        this.setSelectedPosition(position);
    }

    public int getSize() {
        return this.getItemCount();
    }

    public final Set<Integer> getSelectedPositions() {
        synchronized (this.lock) {
            // A read-only view of the live set, so it reflects later selection changes.
            return Collections.unmodifiableSet(this.selectedPositions);
        }
    }

    public final Activity getActivity() {
        return this.activity;
    }

    public final SelectableAdapter.SelectionFilter getSelectFilter(int viewType) {
        return this.selectFilters.get(viewType);
    }

    public final SelectableAdapter.SelectionFilter getDeselectFilter(int viewType) {
        return this.deselectFilters.get(viewType);
    }

    public final boolean isSelected(int position) {
        if (this.disabled) {
            return false;
        }
        synchronized (this.lock) {
            return this.selectedPositions.contains(position);
        }
    }

    public final boolean isValidPosition(int position) {
        return position >= 0 && position < this.getItemCount();
    }

    @Override
    @CallSuper
    public void onBindViewHolder(VH holder, int position) {
        // Both states follow isSelected, so a disabled adapter binds every row as unselected.
        holder.itemView.setActivated(this.isSelected(position));
        holder.itemView.setSelected(this.isSelected(position));
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int position) {
        // The position parameter is the view type here: it indexes the factory list and both
        // filter maps.
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        VH viewHolder = this.items.get(position).createViewHolder(layoutInflater, parent);
        viewHolder.setSelectFilter(this.getSelectFilter(position));
        viewHolder.setDeselectFilter(this.getDeselectFilter(position));
        return viewHolder;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull VH holder) {
        int activated = this.activatedPosition.get();
        // Announces only when the attached holder sits at the pending position and its view is
        // already selected. Clearing the value first keeps later attaches from repeating the
        // announcement.
        if (activated >= 0 && holder.getAdapterPosition() == activated && holder.itemView.isSelected()) {
            this.activatedPosition.set(-1);
            AccessibilityUtils.sendFocusEvent(holder.itemView);
            AccessibilityUtils.announceText(holder.itemView, PfCommon.getContext().getResources().getString(R.string.accessibility_selected) + holder.itemView.getContentDescription());
        }
    }

    public final boolean deselectPosition(int position) {
        synchronized (this.lock) {
            // Removes by value (an Integer), not by index. Returns false when the position was not
            // selected.
            if (!this.selectedPositions.remove(position)) {
                return false;
            } else {
                this.notifyDataSetChanged();
                return true;
            }
        }
    }

    public final boolean selectPosition(int position) {
        synchronized (this.lock) {
            // Rejects out-of-range and already selected positions. A successful add refreshes the
            // whole list.
            if (position < 0 || position >= this.getItemCount() || !this.selectedPositions.add(position)) {
                return false;
            } else {
                this.notifyDataSetChanged();
                return true;
            }
        }
    }

    public final boolean setSelectedPosition(int position) {
        // -1 clears everything. Any other value becomes the only selected position: with {2}
        // selected, setSelectedPosition(5) leaves {5}.
        return position == -1 ? this.clearSelection() : this.setSelectedPositions(Collections.singleton(position));
    }

    public final boolean setSelectedPositions(@NonNull Collection<Integer> positions) {
        synchronized (this.lock) {
            // An unchanged selection returns false and notifies nothing.
            if (positions.equals(this.selectedPositions)) {
                return false;
            } else {
                // Both the previously and the newly selected positions need a refresh.
                List changedPositions = ImmutableList.copyOf(IterableUtils.concat(this.selectedPositions, positions));
                this.selectedPositions.clear();
                this.selectedPositions.addAll(positions);
                Iterator iterator = changedPositions.iterator();

                while (iterator.hasNext()) {
                    Integer changedPosition = (Integer) iterator.next();
                    // Example: replacing {2} with {5} notifies row 2, then row 5. A position in
                    // both sets is notified twice.
                    this.notifyItemChanged(changedPosition);
                }

                return true;
            }
        }
    }

    public static boolean isNoFilter(SelectableAdapter.SelectionFilter filter) {
        // Null and NONE both mean no filter.
        return filter == null || filter == SelectableAdapter.SelectionFilter.NONE;
    }

    public static SelectableAdapter.SelectionFilter orNone(SelectableAdapter.SelectionFilter filter) {
        return filter == null ? SelectableAdapter.SelectionFilter.NONE : filter;
    }

    public static SelectableAdapter.SelectionFilter orNoop(SelectableAdapter.SelectionFilter filter) {
        return orNone(filter);
    }

    public final void setSelectFilter(int viewType, @Nullable SelectableAdapter.SelectionFilter filter) {
        // Removing the key, rather than storing NONE, makes getSelectFilter return null, which
        // holders turn back into NONE.
        if (isNoFilter(filter)) {
            this.selectFilters.remove(viewType);
        } else {
            this.selectFilters.put(viewType, filter);
        }

    }

    public final void setSelectFilterForAll(@Nullable SelectableAdapter.SelectionFilter filter) {
        // Covers view types 0 to the factory count minus 1, one per factory.
        for (int position = 0; position < this.items.size(); ++position) {
            this.setSelectFilter(position, filter);
        }
    }

    public final void setDeselectFilter(int position, @Nullable SelectableAdapter.SelectionFilter filter) {
        if (isNoFilter(filter)) {
            this.deselectFilters.remove(position);
        } else {
            this.deselectFilters.put(position, filter);
        }

    }

    public final void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public static boolean matchesAny(SelectableAdapter.SelectableViewHolder holder, Iterable<SelectableAdapter.SelectionFilter> filters) {
        Iterator iterator = filters.iterator();

        SelectableAdapter.SelectionFilter filter;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            filter = (SelectableAdapter.SelectionFilter) iterator.next();
        } while (isNoFilter(filter) || !filter.matches(holder));

        return true;
    }

    public static boolean matchesAnyOf(SelectableAdapter.SelectableViewHolder holder, SelectableAdapter.SelectionFilter... filters) {
        return matchesAny(holder, Arrays.asList(filters));
    }

    public static interface ViewHolderFactory<VH> {
        VH createViewHolder(LayoutInflater inflater, ViewGroup parent);
    }

    public static class SelectableViewHolder extends RecyclerView.ViewHolder {
        public SelectionFilter selectFilter;
        public SelectionFilter deselectFilter;
        /**
         * One instance serves both the click and the long click on the bound view.
         */
        public final SelectableAdapter.SelectableViewHolder.ClickHandler clickHandler;

        /** The holder's position in the adapter (the panels' name for getAdapterPosition). */
        public final int getItemPosition() {
            return this.getAdapterPosition();
        }

        public final <V extends View> V findChildView(@IdRes int childId) {
            return this.itemView.findViewById(childId);
        }

        public SelectableViewHolder(View view) {
            this(view, true);
        }

        public SelectableViewHolder(View view, boolean bindClicks) {
            super(view);
            this.selectFilter = SelectableAdapter.SelectionFilter.NONE;
            this.deselectFilter = SelectableAdapter.SelectionFilter.NONE;
            this.clickHandler = this.new ClickHandler();
            if (bindClicks) {
                // 0 stands for the row's own view.
                this.bindClickListeners(0);
            }

        }

        public void bindClickListeners(@IdRes int viewId) {
            View target;
            // 0 and -1 both target itemView; any other id must name a child view of it.
            if (viewId != -1 && viewId != 0) {
                target = this.findChildView(viewId);
            } else {
                target = this.itemView;
            }

            target.setOnClickListener(this.wrapClickListener(this.clickHandler));
            target.setOnLongClickListener(this.wrapLongClickListener(this.clickHandler));
        }

        public boolean canSelect() {
            // With NONE, the default, this is always false, because NONE matches nothing.
            return this.selectFilter.matches(this);
        }

        public boolean canDeselect() {
            return this.deselectFilter.matches(this);
        }

        public final void setDescription(String description) {
            this.itemView.setContentDescription(description);
        }

        public final void setSelectFilter(@Nullable SelectionFilter filter) {
            this.selectFilter = SelectableAdapter.orNone(filter);
        }

        public final void setDeselectFilter(@Nullable SelectionFilter filter) {
            this.deselectFilter = SelectableAdapter.orNone(filter);
        }

        public final ViewThrottler2 getInteractionHost() {
            Context context = this.itemView.getContext();
            // Clicks are throttled only when the view's context hosts a throttler; otherwise
            // listeners are used as given.
            return context instanceof ViewThrottler2.ThrottlerHolder ? ((ViewThrottler2.ThrottlerHolder) context).getThrottler() : null;
        }

        public final View.OnClickListener wrapClickListener(View.OnClickListener listener) {
            ViewThrottler2 throttler = this.getInteractionHost();
            return throttler != null ? throttler.throttleClickListener(listener) : listener;
        }

        public final View.OnLongClickListener wrapLongClickListener(View.OnLongClickListener listener) {
            ViewThrottler2 throttler = this.getInteractionHost();
            return throttler != null ? throttler.throttleLongClickListener(listener) : listener;
        }

        public class ClickHandler implements View.OnClickListener, View.OnLongClickListener {
            @Override
            public void onClick(View v) {
                // A negative adapter position means the holder is not bound to a row, so the click
                // is ignored.
                if (SelectableViewHolder.this.getAdapterPosition() < 0) {
                    return;
                }

                SelectableViewHolder.this.canSelect();
            }

            @Override
            public boolean onLongClick(View v) {
                if (SelectableViewHolder.this.getAdapterPosition() < 0) {
                    return false;
                }

                // The return value tells the view whether the long click was consumed.
                return SelectableViewHolder.this.canDeselect();
            }
        }
    }

    public static interface SelectionFilter {
        SelectableAdapter.SelectionFilter NONE = new SelectableAdapter.SelectionFilter() {
            @Override
            public boolean matches(SelectableAdapter.SelectableViewHolder holder) {
                // Matches nothing, so a holder with no filter can neither select nor deselect
                // through it.
                return false;
            }
        };

        boolean matches(SelectableAdapter.SelectableViewHolder holder);
    }
}
