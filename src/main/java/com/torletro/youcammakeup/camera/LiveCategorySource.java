/*
 * Supplies live makeup categories asynchronously and receives the selected category.
 */
package com.torletro.youcammakeup.camera;

import java.util.List;

import io.reactivex.Single;

public interface LiveCategorySource
{
    Single<List<LiveCategoryCtrl.LiveCategory>> getCategories();

    void selectCategory(LiveCategoryCtrl.LiveCategory cat);
}
