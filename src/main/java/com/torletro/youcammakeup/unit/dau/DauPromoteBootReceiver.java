/*
 * Handles each broadcast by logging it and calling refreshInBackground on the adpush package's
 * DauPromoteUnit, passing its own class name as the argument.
 */
package com.torletro.youcammakeup.unit.dau;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pf.common.utility.Log;
import com.torletro.youcammakeup.unit.adpush.DauPromoteUnit;

public class DauPromoteBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.debug("DauPromoteBootReceiver", "onReceive");
        DauPromoteUnit.refreshInBackground("DauPromoteBootReceiver");
    }
}
