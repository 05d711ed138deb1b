package com.torletro.beautycircle.controller.activity

import android.os.Bundle
import com.torletro.beautycircle.BaseActivity
import app.resources3.LayoutRes2

/**
 * Shows the data-collection layout under a fixed title bar string, with no other logic of its own.
 */
class DataCollectionActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes2.bc_activity_data_collection)
        getTitleBar().setTitle("개인정보 수집·이용 동의")
    }
}
