/*
 * Checks that Pigeon messages on the interstitial channels reach the Kotlin callback through
 * FlutterInterstitialHandler and FlutterInterstitialStateHandler. Messages go through a
 * DartExecutor acting as the binary messenger, and each reply is decoded to a list. A handled call
 * answers a one-element list holding null. A failing call answers a three-element error list whose
 * second entry is the exception's class name.
 */
package interstitial

import android.net.Uri
import app.channel.BasicMessageChannel
import com.torletro.youcammakeup.flutter.PigeonInterstitial
import io.flutter.embedding.engine.dart.DartExecutor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FlutterInterstitialHandlersTest {
    /**
     * Each channel name is this prefix followed by the API and method, as in
     * InterstitialEventCallback.onBannerClick.
     */
    private val prefix = "dev.flutter.pigeon.pf_flutter_common."
    private val messenger = DartExecutor()
    private val seen = mutableListOf<String>()

    /**
     * One object implements both callback interfaces, so every delivered event is recorded in seen
     * in arrival order.
     */
    private val callback = object : InterstitialCallback, BannerShowCallback {
        override fun onCloseClick() { seen.add("close") }
        override fun onBannerClick(adUnitItemID: String, actionUrl: Uri?) { seen.add("click $adUnitItemID $actionUrl") }
        override fun onBannerShown(bannerId: String) { seen.add("shown $bannerId") }
    }

    /**
     * Wraps the argument in a one-element list, the form the generated handlers read. single
     * throws if there is no reply or more than one, so the reply must arrive before send returns.
     */
    private fun send(channel: String, arg: Any?): List<*> {
        val replies = mutableListOf<Any?>()
        BasicMessageChannel<Any?>(messenger, prefix + channel, PigeonInterstitial.InterstitialEventCallback.getCodec())
            .send(arrayListOf(arg)) { replies.add(it) }
        return replies.single() as List<*>
    }

    @Test
    fun flutterEventsReachTheScreenCallback() {
        val events = FlutterInterstitialHandler().apply { setCallback(callback) }
        val state = FlutterInterstitialStateHandler().apply { setCallback(callback) }
        // setUp registers each handler on the messenger under its channel names, so sends on those
        // names reach them.
        PigeonInterstitial.InterstitialEventCallback.setUp(messenger, events)
        PigeonInterstitial.InterstitialStateCallback.setUp(messenger, state)

        // eventId arrives as the adUnitItemID and eventType as the action Uri, as the recorded
        // string shows.
        val click = PigeonInterstitial.InterstitialEvent().apply { eventId = "item7"; eventType = "ymk://launcher" }
        assertEquals(listOf(null), send("InterstitialEventCallback.onBannerClick", click))
        send("InterstitialEventCallback.onCloseButtonClick", null)
        send("InterstitialStateCallback.onShow", PigeonInterstitial.InterstitialPage().apply { pageId = "p1" })

        assertEquals(listOf("click item7 ymk://launcher", "close", "shown p1"), seen)
    }

    @Test
    fun aClickWithoutItemIdComesBackAsAnError() {
        PigeonInterstitial.InterstitialEventCallback.setUp(messenger, FlutterInterstitialHandler().apply { setCallback(callback) })

        // An event without an eventId is answered with an error, and the callback is never
        // reached.
        val reply = send("InterstitialEventCallback.onBannerClick", PigeonInterstitial.InterstitialEvent())

        assertEquals(3, reply.size)
        assertEquals("NullPointerException", reply[1])
        assertEquals(emptyList<String>(), seen)
    }
}
