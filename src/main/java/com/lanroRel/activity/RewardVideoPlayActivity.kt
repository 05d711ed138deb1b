/*
 * Finishes as soon as it is created. rewardParam always yields null, and its value read in
 * onCreate is discarded.
 */
package com.lanroRel.activity

import android.app.Activity
import android.os.Bundle
import app.ads.AdPlaceholder

class RewardVideoPlayActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        rewardParam
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    companion object {
        val rewardParam: AdPlaceholder?
            get() = null
    }
}
