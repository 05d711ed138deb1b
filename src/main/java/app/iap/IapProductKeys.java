/*
 * Supplies in-app purchase strings: the pro-version product id, which becomes one of the
 * platform's reserved test product ids when the stored IAP id status is 1 or 2, and a key that
 * XorBase64Codec decodes from a string resource.
 */
package app.iap;

import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.utility.iap.IAPPrefHelper;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import app.resources2.XorBase64Codec;

public class IapProductKeys {
    public static String getProVersionKey() {
        switch (IAPPrefHelper.getIapIdStatus()) {
            case 1:
                return "android.test.cancel";
            case 2:
                return "android.test.refunded";
            default:
                return "ymk_pro_version";
        }
    }

    public static String getIapKey() {
        return XorBase64Codec.decryptToString(Globals.getInstance().getString(R.string.iap_key_generic), "PerfectCrop");
    }
}
