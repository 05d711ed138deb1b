/*
 * Shows a list screen with a text filter, and subclasses fill it through loadItems and
 * populateList. Each edit stores the query and re-posts filterRunnable on the filter field. When
 * the runnable fires, refreshFilter calls applyFilter, which clears filteredList and asks the
 * subclass to repopulate it. That only happens when the filter has changed. onCreate has to find
 * both lists before loadItems runs and before filterRunnable first runs, because the runnable
 * locks on filteredList.
 */
package com.torletro.beautycircle.controller.activity;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.view.WindowInsetsCompat;


import com.renvivel.signup.BaseActivity;

import androidx.core.graphics.Insets;

import w.PreferenceItemView;

public abstract class BaseInfoActivity extends BaseActivity {
    public LinearLayout fixedList;
    public EditText filterText;
    public View filterClean;
    public LinearLayout filteredList;
    public String currentFilter;
    public String filterQuery = "";
    /**
     * The lock is taken on filteredList, so running this while the list is still null throws
     * NullPointerException.
     */
    public final Runnable filterRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (BaseInfoActivity.this.filteredList) {
                BaseInfoActivity.this.refreshFilter();
            }
        }
    };

    public abstract void loadItems();

    public abstract void populateList(String filter);

    public static EditText getFilterText(BaseInfoActivity activity) {
        return activity.filterText;
    }

    public static View getFilterClean(BaseInfoActivity activity) {
        return activity.filterClean;
    }

    public static Runnable getFilterRunnable(BaseInfoActivity activity) {
        return activity.filterRunnable;
    }

    /**
     * The first call always rebuilds. Later calls skip an unchanged filter unless force is set.
     * For example, currentFilter "ab" with filter "ab" and force false returns without touching
     * the list.
     */
    public void applyFilter(String filter, boolean force) {
        if (currentFilter == null) {
            currentFilter = filter;
        } else if (force || !currentFilter.equals(filter)) {
            currentFilter = filter;
        } else {
            return;
        }
        // Old rows are removed before the subclass adds new ones, so repeated filtering does not
        // pile up rows.
        filteredList.removeAllViews();
        populateList(currentFilter);
    }

    /** The page's title: the activity's title. */
    public void setPageTitle(String title) {
        setTitle(title);
    }

    public void refreshFilter() {
        applyFilter(filterQuery, false);
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull Insets insets, @NonNull WindowInsetsCompat insets0) {
        // The root view takes the top and side insets. The bottom inset goes to the scroll
        // container instead, and CONSUMED stops the insets from being dispatched further.
        v.setPadding(insets.left, insets.top, insets.right, 0);
        findViewById(R.id.scroll_item_container).setPadding(0, 0, 0, insets.bottom);
        return WindowInsetsCompat.CONSUMED;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bc_info_list_activity);
         defaultBehaviorEnabled = false;
        fixedList = (LinearLayout) findViewById( R.id.fixed_list );
        filteredList = (LinearLayout) findViewById( R.id.filtered_list );
        loadItems();
        // This first call sets currentFilter to the empty query. The direct run that follows then
        // sees an unchanged filter and returns without rebuilding.
        applyFilter(filterQuery, false);
        filterRunnable.run();
        filterText = (EditText) findViewById( R.id.edit_filter_text );
        filterText.addTextChangedListener(new TextWatcher() {
            // Debounces filtering by 300 ms after the last edit.
            @Override
            public void afterTextChanged(Editable s) {
                filterQuery = getFilterText(BaseInfoActivity.this).getText().toString();
                getFilterClean(BaseInfoActivity.this).setEnabled(!filterQuery.isEmpty());
                // The pending runnable is cancelled before it is re-posted, so only the last of
                // several quick edits triggers a refresh.
                getFilterText(BaseInfoActivity.this).removeCallbacks(getFilterRunnable(BaseInfoActivity.this));
                getFilterText(BaseInfoActivity.this).postDelayed(getFilterRunnable(BaseInfoActivity.this), 300);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        filterClean = findViewById( R.id.edit_filter_clean );
        filterClean.setEnabled(false);
        filterClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which disables this button and
                // schedules a refresh with the empty filter.
                getFilterText(BaseInfoActivity.this).setText("");
            }
        });
    }

    /**
     * Every case-insensitive match gets a background span. The search resumes one character past
     * each match start, so matches can overlap: input "aaa" with filter "aa" gets spans 0–2 and
     * 1–3.
     */
    public static CharSequence highlightMatches(String input , String filter ) {
        Spannable result = new SpannableString(input);
        if (filter == null || filter.isEmpty()) {
            return result;
        }
        int start = 0;
        int yellow = -256;
        while (true) {
            start = indexOfIgnoreCase(input, filter, start);
            if (start != -1) {
                result.setSpan(new BackgroundColorSpan(yellow), start, start + filter.length(), 0);
                start++;
            } else {
                return result;
            }
        }
    }

    /**
     * This returns -1 if either string is null, and a negative start is clamped to 0. The loop
     * stops once the remaining text is shorter than the match. For "Hello" and "LO" it tries
     * positions 0 to 3 and returns 3.
     */
    public static int indexOfIgnoreCase(String input , String match , int startFrom ) {
        if (!(input == null || match == null)) {
            for (int i = Math.max(0, startFrom); i <= input.length() - match.length(); i++) {
                if (input.regionMatches(true, i, match, 0, match.length())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * This builder is a preference item builder set to the pf_preference_long_view layout.
     */
    public static class ListItemBuilder extends PreferenceItemView.Builder {
        public ListItemBuilder(Context context) {
            super(context);
            setLayoutRes(R.layout.pf_preference_long_view);
        }
    }
}
