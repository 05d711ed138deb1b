/*
 * Maps a billing error code to a state name, reporting a network disconnect first whenever no
 * network is available.
 */
package app.iap

import com.pf.common.utility.NetworkUtils
import app.resources2.BillingStateNames

 fun errorMessage(errorCode:Int): String {
    val errorMessage =
        if (!NetworkUtils.isNetworkAvailable()) "ERROR_NETWORK_DISCONNECT" else BillingStateNames.nameOf(
            errorCode
        )
    return errorMessage
}
