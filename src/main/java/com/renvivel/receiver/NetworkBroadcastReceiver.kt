/*
 * Broadcast receiver whose onReceive takes no action, ignoring both the context and the intent it
 * is given.
 */
package com.renvivel.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class NetworkBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
    }
}
