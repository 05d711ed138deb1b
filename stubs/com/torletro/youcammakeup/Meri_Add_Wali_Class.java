// Plain stand-in for an interstitial-ad helper that the launcher and the edit menu call: ad services are not rebuilt, so it shows no ad.
package com.torletro.youcammakeup;

import android.app.Activity;

/** The ad helper of the launcher and the edit menu; with no ad service here, showing an ad does nothing. */
public class Meri_Add_Wali_Class {
    public Meri_Add_Wali_Class(Activity activity) {
    }

    /** Would show an interstitial ad; nothing is shown. */
    public void ADD_Chalao() {
    }

    /** Would count a menu click toward the next interstitial ad; nothing is counted or shown. */
    public void ADD_Chalao_Counter3() {
    }
}
