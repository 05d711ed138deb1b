/*
 * Requests the promotion-upgrade endpoint with the "stop_words" key and stores the response's
 * string form in preferences when it carries forbidden words. getStopWords returns that stored
 * string.
 */
package camera

import android.annotation.SuppressLint
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.response.GetPromotionUpgradeResponse
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper
import com.torletro.youcammakeup.utility.networkcache.Factory
import com.pf.common.utility.Log
import java.util.concurrent.atomic.AtomicBoolean

object StopWordsLoader {
    private val loading = AtomicBoolean(false)

    @JvmStatic
    @SuppressLint("CheckResult")
    fun loadStopWords() {
        // After the first call sets the flag, later calls return here without a request.
        if (loading.get()) return
        loading.set(true)

        Factory
            .getPromotionUpgrade("stop_words", ChannelUnit.ymkcnChannel)
            .subscribe(
                ::saveStopWords,
                ::onStopWordsError)
    }

    private fun saveStopWords(response: GetPromotionUpgradeResponse) {
        // A response without forbidden words is ignored, so any previously saved value stays.
        if (response.result.forbiddenWords != null) {
            PreferenceHelper.setStopWordsResponse(response.toString())
        }
    }

    private fun onStopWordsError(th: Throwable) {
        Log.e("loadStopWords error:", th)
    }

    fun getStopWords(): String = PreferenceHelper.getStopWordsResponse()
}
