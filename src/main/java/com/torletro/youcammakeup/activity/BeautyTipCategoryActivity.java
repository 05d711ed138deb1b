package com.torletro.youcammakeup.activity;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.galtara.BeautyTipGridItemView;
import app.metadata.AlignmentData;
import app.metadata.CategoryMetadata;
import app.network.response.DbProvider;

import com.pf.common.utility.Log;
import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.utility.networkcache.CacheProviders;
import com.torletro.youcammakeup.utility.networkcache.Factory;

import java.util.Collection;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * The beauty tips: the beauty categories of the content list, each followed by its films in
 * BeautyTipGridItemView cells. A category shows what its metadata holds (its id); a film, kept as
 * the server sent it, shows that text.
 */
public class BeautyTipCategoryActivity extends BaseFragmentActivity {
    private static final String TAG = "BeautyTipCategoryActivity";

    /** The badge key of the beauty-tip categories (the status handler's "BeautyCategory"). */
    public static final String DEFAULT_CATEGORY_ID = "BeautyCategory";

    /** Categories, and films of a category, asked for at once; positions start at 1. */
    private static final int PAGE_SIZE = 20;

    private final CompositeDisposable disposables = new CompositeDisposable();
    private LinearLayout list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView scrollView = new ScrollView(this);
        list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(list);
        setContentView(scrollView);

        // The content requests are keyed by the server status; without one nothing can be asked yet.
        DbProvider status = CacheProviders.JSONCacheProviders.INSTANCE.statusHelper.get();
        if (status == null) {
            return;
        }
        disposables.add(new Factory.PageItemsTask(status, 1, PAGE_SIZE).build()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> showCategories(status, response.getCategories()),
                        error -> Log.e(TAG, "categories", error)));
    }

    private void showCategories(DbProvider status, @Nullable Collection<CategoryMetadata> categories) {
        if (categories == null) {
            return;
        }
        for (CategoryMetadata category : categories) {
            // The category list keeps a bad entry as null.
            if (category == null) {
                continue;
            }
            TextView title = new TextView(this);
            title.setText(String.valueOf(category.getId()));
            list.addView(title);
            LinearLayout films = new LinearLayout(this);
            films.setOrientation(LinearLayout.VERTICAL);
            list.addView(films);
            disposables.add(new Factory.PagedItemsTask(status, category.getId(), 1, PAGE_SIZE).build()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(items -> showFilms(films, items), error -> Log.e(TAG, "films", error)));
        }
    }

    private void showFilms(LinearLayout films, Collection<AlignmentData> items) {
        for (AlignmentData film : items) {
            BeautyTipGridItemView cell = new BeautyTipGridItemView(this);
            cell.setDescription(film.toJson().toString());
            films.addView(cell);
        }
    }

    @Override
    public void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }
}
