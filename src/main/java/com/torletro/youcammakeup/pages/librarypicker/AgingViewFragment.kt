/*
 * Library picker view that supplies its own layout and sets the query type to photos, leaving the
 * rest to LibraryViewFragment.
 */
package com.torletro.youcammakeup.pages.librarypicker

import com.torletro.youcammakeup.activity.LibraryPickerActivity
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R

class AgingViewFragment : LibraryViewFragment() {

    override fun getLayoutId(): Int {
        return R.layout.aging_fragment_library_view
    }

    override fun initQueryType() {
        mQueryType = LibraryPickerActivity.QueryType.PHOTO
    }

}
