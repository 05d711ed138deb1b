package adapters;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanroRel.PFADInitParam;
import com.lanroRel.events.AdCallback;

import ads.adapter.NativeAdMediateAdapter;

/** The ad slot's native adapter (AdManager's type 26): the native ad adapter, reporting to the slot's AdCallback. */
public class NativeAdAdapter extends NativeAdMediateAdapter {

    public NativeAdAdapter(@NonNull Context context, @NonNull PFADInitParam initParam, @Nullable AdCallback callback) {
        super(context, initParam, callback != null ? new DefaultAdAdapter.CallbackListener(callback) : null);
    }
}
