/*
 * Pairs the given MlKitContext with the logger that zzss.zzb returns for the "common" tag, and
 * exposes both as final public fields.
 */
package app.scan;

import com.google.android.gms.internal.mlkit_common.zzsh;
import com.google.android.gms.internal.mlkit_common.zzss;

import com.google.mlkit.common.sdkinternal.MlKitContext;

public final class ScanLogHolder {

    public final MlKitContext client;

    public final zzsh logger;

    public ScanLogHolder(MlKitContext barcodeSource) {
        zzsh zzb = zzss.zzb("common");

        this.client = barcodeSource;
        this.logger = zzb;
    }
}
