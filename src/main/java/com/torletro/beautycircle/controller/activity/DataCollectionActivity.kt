/*
 * Shows a static screen: inflates the data-collection layout and sets a fixed Korean title asking
 * consent to the collection and use of personal information.
 */
package com.torletro.beautycircle.controller.activity

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import android.os.Bundle
import com.renvivel.signup.BaseActivity

class DataCollectionActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bc_activity_data_collection)
        setTitle("개인정보 수집·이용 동의")
    }
}
