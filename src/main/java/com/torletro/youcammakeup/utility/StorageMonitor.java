/*
 * A single shared broadcast receiver that forwards media-eject broadcasts to one replaceable
 * listener. register attaches it to the application context once, guarded by the registered flag;
 * setListener swaps the listener and clearListener puts back the no-op EMPTY_LISTENER, both under
 * the instance lock. onReceive passes the intent's data Uri to the current listener.
 */
package com.torletro.youcammakeup.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.Log;

import com.torletro.youcammakeup.Globals;
import com.pf.common.utility.StringUtils;

public class StorageMonitor extends BroadcastReceiver {
    public static final StorageMonitor INSTANCE = new StorageMonitor();
    public static final StorageListener EMPTY_LISTENER = new StorageListener() {
        @Override
        public void onEject(Uri path) {

        }
    };
    public StorageListener listener;
    public boolean registered = false;

    private StorageMonitor() {

    }

    public static StorageMonitor getInstance() {
        return INSTANCE;
    }

    public synchronized void setListener(StorageListener listener) {
        this.listener = listener;
    }

    public void register() {
        if (registered) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        // With a data scheme in the filter, only eject intents whose data is a file: Uri match.
        intentFilter.addDataScheme("file");
        Globals.getInstance().getApplicationContext().registerReceiver(this, intentFilter);
        registered = true;

    }

    public synchronized void clearListener(StorageListener listener) {
        this.listener = EMPTY_LISTENER;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            // A null or empty action is skipped, and compareTo returning 0 means the action equals
            // ACTION_MEDIA_EJECT; anything thrown here or by the listener is caught and dropped.
            if (!StringUtils.isEmpty(action) && action.compareTo(Intent.ACTION_MEDIA_EJECT) == 0) {
                Log.w("StorageMonitor", "onReceive: " + action);
                listener.onEject(intent.getData());
            }
        } catch (Exception e) {
            // ignore
        }
    }

    public interface StorageListener {
        void onEject(Uri path);
    }
}
