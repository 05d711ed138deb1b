package com.torletro.youcammakeup.utility

import android.app.Activity
import app.multilayer.IntentLauncher
import com.torletro.youcammakeup.flutter.PigeonFlutterFeatureRoom
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.torletro.youcammakeup.utility.iap.SubscriptionReminderHelper

/**
 * Answers a Flutter feature room's renew banner: the banner may show while a subscriber's renewal
 * reminder is due (the check the edit screen makes on resume), its button opens the store page
 * Flutter names, and once dismissed it stays hidden for this room.
 */
class FeatureRoomRenewBannerHandler(private val activity: Activity) :
    PigeonFlutterFeatureRoom.FlutterFeatureRoomCallbackApi {

    private var dismissed = false

    override fun canShowRenewBanner(result: PigeonFlutterFeatureRoom.ValueCallback2<Boolean>) {
        result.onResult(
            !dismissed && IAPInfo.getInstance().hasPurchased() && SubscriptionReminderHelper.isRenewalReminderDue()
        )
    }

    override fun showRenewIapPage(arg: String) {
        IntentLauncher.openStoreOrWebView(activity, arg)
    }

    override fun dismissRenewBanner() {
        dismissed = true
    }
}
