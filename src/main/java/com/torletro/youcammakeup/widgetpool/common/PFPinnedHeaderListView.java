/*
 * Wraps a ListView in a RelativeLayout and moves header views stacked over the list as it scrolls.
 * Each header sits on its section's first row or pins under the previous header. The view is its
 * own list's scroll listener: onScroll repositions the headers, then forwards the event to any
 * listener set through setOnScrollListener. Scrollbar metrics are read from the inner list through
 * reflected methods. Header offsets are saved and restored together with the list state in one
 * Bundle, and child drawing order is changed so headers draw over the list.
 */
package com.torletro.youcammakeup.widgetpool.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Like ExpandableListView, except for use with ListView where the data is
 * structured to have one or more pinned headers viewed on top of the ListView.
 */
public class PFPinnedHeaderListView
        extends RelativeLayout
        implements AbsListView.OnScrollListener {

    /**
     * Reflected handles to the inner list's scroll metric methods, resolved once in setupListView;
     * any of them stays null if no class in the hierarchy declares it.
     */
    private Method offsetMethod;
    private Method rangeMethod;
    private Method extentMethod;

    private final ListView listView;
    /**
     * Maps each header to the list row that starts its section; keys are ordered by hash code, not
     * by position.
     */
    private Map<View, View> headerToChild = new TreeMap<>(new Comparator() {
        public int compare(Object lhs, Object rhs) {
            return compareViews((View) lhs, (View) rhs);
        }

        public int compareViews(View lhs, View rhs) {
            return Integer.valueOf(lhs.hashCode()).compareTo(Integer.valueOf(rhs.hashCode()));
        }
    });
    /**
     * Headers in top-to-bottom order. onScroll stacks them in this order, and the index is also
     * the suffix of each header's saved-state key.
     */
    private List<View> headers = new ArrayList<>();
    /**
     * Key for the superclass state inside the saved Bundle.
     */
    private static final String stateKey = "State_" + PFPinnedHeaderListView.class.getSimpleName();
    private AbsListView.OnScrollListener scrollListener;

    public PFPinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The inner list gets this view's attributes, so list settings from XML apply to it.
        listView = new ListView(context, attrs);
        setupListView();
    }

    public PFPinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        listView = new ListView(context, attrs, defStyle);
        setupListView();
    }

    private void setupListView() {
        listView.setId(R.id.SkinCarePinnedHeaderList);
        // The list fills this layout.
        addView(listView, new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The wrapper takes the list's only scroll listener slot; outside listeners go through
        // setOnScrollListener and are called from here.
        listView.setOnScrollListener(this);

        Class listClass = listView.getClass();
        // Calling the list's non-public scroll methods with reflection.
        offsetMethod = findMethod("computeVerticalScrollOffset", listClass);
        rangeMethod = findMethod("computeVerticalScrollRange", listClass);
        extentMethod = findMethod("computeVerticalScrollExtent", listClass);

        // Without this, getChildDrawingOrder below is not consulted.
        setChildrenDrawingOrderEnabled(true);
    }

    /**
     * Walks from cls up through its superclasses and returns the first declared no-argument method
     * with that name, made accessible. It returns null if no class declares it.
     */
    private Method findMethod(String name, Class<?> cls) {
        Class<?> supperCls = cls;
        Method method = null;
        while (supperCls != null) {
            try {
                method = supperCls.getDeclaredMethod(name);
                method.setAccessible(true);
                break;
            } catch (NoSuchMethodException e) {
                supperCls = supperCls.getSuperclass();
            }
        }
        return method;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // Superclass state, list state and each header's translationY are stored under separate
        // keys, the last as State_Header_ followed by the index.
        bundle.putParcelable(stateKey, super.onSaveInstanceState());
        bundle.putParcelable("State_ListView", listView.onSaveInstanceState());

        for (int i = 0; i < headers.size(); i++) {
            bundle.putFloat("State_Header_" + String.valueOf(i), headers.get(i).getTranslationY());
        }

        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable(stateKey));
            // Each key is removed right after it is read, so none of them stays in the Bundle
            // afterward.
            bundle.remove(stateKey);

            listView.onRestoreInstanceState(bundle.getParcelable("State_ListView"));
            bundle.remove("State_ListView");

            for (int i = 0; i < headers.size(); i++) {
                // A header with no saved value starts at offset 0; the index must match the header
                // order used when saving.
                headers.get(i).setTranslationY(bundle.getFloat("State_Header_" + String.valueOf(i), 0f));
                bundle.remove("State_Header_" + String.valueOf(i));
            }
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Bottom edge of the last positioned header; the next header may not sit above it.
        float prevHeaderHeight = 0;

        for (View header: headers) {
            // Headers not yet laid out are skipped and don't push later headers down.
            if (header.getHeight() == 0) {
                continue;
            }

            // Example: previous header bottom 40, this header at 100 and its first row visible at
            // y 120 give min(40, 100) = 40, then max(120, 40) = 120, so the header rides on its
            // row. Once the row scrolls above 40 or leaves the screen, the header stays at 40.
            float desiredY = Math.min(prevHeaderHeight, header.getTranslationY());
            View firstChild = headerToChild.get(header);

            for (int i = 0; i < listView.getChildCount(); i++) {
                View child = listView.getChildAt(i);
                if (child == firstChild && child.getVisibility() == View.VISIBLE) {
                    desiredY = Math.max(firstChild.getY(), desiredY);
                    break;
                }
            }
            header.setTranslationY(desiredY);
            // Uses the value just set, so the next header stacks below this one.
            prevHeaderHeight = header.getTranslationY() + header.getHeight();
        }

        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    public ListView getListView() {
        return listView;
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public ListAdapter getAdapter() {
        return listView.getAdapter();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void setSelection(int position) {
        listView.setSelection(position);
    }

    @Override
    protected int computeVerticalScrollOffset() {
        // If the reflected method is null or the call fails, the exception is caught and the
        // layout's own metric is used.
        try {
            return (int) offsetMethod.invoke(listView);
        } catch (Exception e) {
            return super.computeVerticalScrollOffset();
        }
    }

    @Override
    protected int computeVerticalScrollRange() {
        try {
            return (int) rangeMethod.invoke(listView);
        } catch (Exception e) {
            return super.computeVerticalScrollRange();
        }
    }

    @Override
    protected int computeVerticalScrollExtent() {
        try {
            return (int) extentMethod.invoke(listView);
        } catch (Exception e) {
            return super.computeVerticalScrollExtent();
        }
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int inDrawingPosition) {
        // Position 0 keeps slot 0 and the remaining positions are reversed: with two headers,
        // positions 1 and 2 draw children 2 and 1.
        int outDrawingPosition = (inDrawingPosition != 0) ? headers.size() + 1 - inDrawingPosition : 0;
        return outDrawingPosition;
    }
}
