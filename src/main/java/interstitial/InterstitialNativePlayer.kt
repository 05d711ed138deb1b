/*
 * Shows a promotional subscription banner as an interstitial inside an activity's container, with
 * an optional looping video and a close button that fades in. onRelease subscribes to a Single
 * that takes one banner from the PromoteSubscriptionBanner built for the ad unit type. On the main
 * thread, showBanner then inflates the layout once, binds the video listeners, reports the shown
 * folder ID and installs the click handler. A one-shot global layout listener then picks video or
 * image once the background is laid out and starts the close-button fade. pause, onResume and
 * destroy drive or detach the video view, and the other lifecycle hooks do nothing.
 */
package interstitial

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.torletro.youcammakeup.BaseFragmentActivity
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper
import com.torletro.youcammakeup.utility.banner.BannerEntry
import com.torletro.youcammakeup.utility.banner.BannerFactory
import com.torletro.youcammakeup.utility.banner.BannerPrototype
import com.torletro.youcammakeup.utility.banner.BannerUtils
import com.torletro.youcammakeup.utility.banner.PromoteSubscriptionBanner
import com.torletro.youcammakeup.widgetpool.BannerVideoView
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.utility.CollectionUtils
import com.pf.common.utility.Log
import com.pf.common.utility.ViewThrottler
import app.activity.DebugFlags
import com.pf.common.rx.ErrorHandler
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

class InterstitialNativePlayer(
    private val stateCallback: BannerShowCallback,
    private val eventCallback: InterstitialCallback,
    private val containerId: Int,
    private val activity: FragmentActivity,
    private val support: BaseFragmentActivity.Support,
    private val bannerAdUnitType: BannerUtils.BannerAdUnitType
) : InterstitialSession {

    /**
     * Set on the first showBanner only. Because inflate is called with attachToRoot true, it
     * returns the container, so this holds the container rather than the layout's own root.
     */
    private var view: View? = null
    /**
     * Looked up again on every showBanner by bindVideoView; it stays null until the first banner
     * is shown, so pause, onResume and destroy do nothing before that.
     */
    private var videoView: BannerVideoView? = null
    /**
     * Last banner passed to showBanner, read by onError to reload the video source.
     */
    private var currentBanner: BannerEntry? = null
    /**
     * One throttler shared by the banner click and the close click, so rapid taps on either are
     * collapsed.
     */
    private val clickHelper = ViewThrottler()
    /**
     * A null from the factory leaves this null, which makes fetchBannerItem fail; a non-null
     * result of another type throws ClassCastException when the player is constructed.
     */
    private val promoteBanner = BannerFactory.create(bannerAdUnitType) as PromoteSubscriptionBanner?
    @get:JvmName("lazyBannerObservable")
    private val bannerObservable: Single<BannerEntry> by lazy {
        // Created on the first getBannerObservable call, so the test flag is read only then.
        // fetchBannerItem runs on the subscribing thread because no subscribeOn is applied.
        Single.fromCallable { fetchBannerItem(this) }
            .let {
                // With this test flag the observable re-fetches on every subscription; otherwise
                // cache() is applied to the source before it is stored.
                if (TestConfigHelper.getInstance().isEnableChangePromoteBannerOnResume) {
                    return@let it
                } else {
                    return@let it.cache()
                }
            }
    }

    /**
     * No-op; only onRelease, onResume, pause and destroy affect this player.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {

    }

    /**
     * Has no effect until showBanner has bound the video view.
     */
    override fun onResume() {
        Log.debug(TAG, "play video")
        videoView?.runVideoAction(BannerVideoView.VideoAction.PLAY)
    }

    override fun onNewIntent(intent: Intent) {
    }

    override fun onStop() {
    }

    /**
     * Detaches the three listeners so the media player no longer calls back into this player;
     * playback and the inflated view are left as they are.
     */
    override fun destroy() {
        Log.debug(TAG, "destroy video")
        videoView?.run {
            setOnPreparedListener(null)
            setOnCompletionListener(null)
            setOnErrorListener(null)
        }
    }

    override fun onStart() {
    }


    override fun onCreate() {

    }

    override fun onDetach() {
    }


    /**
     * Every call subscribes again: with the cached Single the same banner is shown again, while
     * under the test flag a new banner is taken. An empty banner pool surfaces as an error to
     * ErrorHandler.DEFAULT and nothing is shown. The disposable is registered with support so it
     * is disposed with it.
     */
    override fun onRelease() {
        Log.debug(TAG, "set up interstitial page")
        support.addDisposable(getBannerObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ loadBannerItem(it) }, ErrorHandler.DEFAULT)
        )
    }

    override fun onTrimMemory(level: Int) {
    }

    override fun pause() {
        Log.debug(TAG, "pause video")
        videoView?.runVideoAction(BannerVideoView.VideoAction.PAUSE)
    }

    private fun getBannerObservable(): Single<BannerEntry> {
        return bannerObservable
    }

    /**
     * Returns the next general banner or throws NullPointerException through the !!, which
     * fromCallable turns into the Single's error.
     */
    private fun fetchBannerItem(player: InterstitialNativePlayer): BannerEntry {
        val bannerItem = player.promoteBanner?.takeGeneralBanner()
        if (bannerItem == null) {
            Log.debug(TAG, "no interstitial banner item found, caller must handle in error callback")
        }
        return bannerItem!!
    }

    private fun loadBannerItem(it: BannerEntry) {
        showBanner(it, eventCallback, stateCallback, containerId, activity)
    }

    /**
     * currentBanner is set before the video listeners are bound, so onError can already see it.
     * Each call replaces the click handler with one bound to the new banner and adds a fresh
     * layout listener to the background image.
     */
    fun showBanner(
        bannerItem: BannerEntry,
        eventCallback: InterstitialCallback,
        stateCallback: BannerShowCallback,
        containerId: Int,
        activity: FragmentActivity
    ) {
        Log.debug(TAG, "set up interstitial view by banner item $bannerItem")
        currentBanner = bannerItem
        // reset UI
        val container = activity.findViewById<ViewGroup>(containerId)
        container.visibility = View.VISIBLE
        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        if (view == null) {
            view = inflater.inflate(
                R.layout.activity_promote_subscirbe,
                container,
                true
            )
        }
        bindVideoView()
        val promote = view!!.findViewById<ImageView>(R.id.promote_background)
        val debugMessage = view!!.findViewById<TextView>(R.id.banner_debug_message)!!
        updatePromoteText(debugMessage, bannerItem.folderId, promoteBanner!!)
        // Reported before the image or video has loaded, right after the debug text is updated.
        stateCallback.onBannerShown(bannerItem.folderId)
        // bind new banner listener
        view!!.setOnClickListener(
            clickHelper.throttleClick { view: View ->
                onBannerItemClick(eventCallback, bannerItem, view)
            }
        )
        val closeButton = view!!.findViewById<View>(R.id.promote_close_btn)
        // The listener fires after the next layout pass, when the background image has real
        // dimensions.
        promote.viewTreeObserver.run {
            this.addOnGlobalLayoutListener(BannerGlobalLayoutListener(bannerItem, promote, this@InterstitialNativePlayer, activity, closeButton, eventCallback))
        }

    }

    /**
     * Nested rather than inner, so it reaches the player through the explicit player argument and
     * the player's private members.
     */
    class BannerGlobalLayoutListener(
        private val bannerItem: BannerEntry,
        private val view: ImageView,
        private val player: InterstitialNativePlayer,
        private val activity: FragmentActivity,
        private val closeButton: View?,
        private val eventCallback: InterstitialCallback
    ) : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            Log.debug(TAG, "[loadImageFromBanner] isVideo:${bannerItem.hasLocalCopy}")

            // Removed first, so the listener runs once per showBanner even though global layout
            // repeats.
            view.viewTreeObserver.removeOnGlobalLayoutListener(this)
            // Starts from the size just measured, so the first real size change triggers a reload.
            view.addOnLayoutChangeListener(player.LayoutChangeListener(view.width, view.height))
            // An image-only banner pauses any video still playing from an earlier banner.
            if (!bannerItem.hasLocalCopy) {
                player.pause()
            }

            // INVISIBLE rather than GONE, so the video view keeps its place in the layout.
            player.videoView!!.visibility = if (bannerItem.hasLocalCopy) View.VISIBLE else View.INVISIBLE

            if (bannerItem.hasLocalCopy) {
                player.videoView!!.setVideoSizeByVideoFile(bannerItem.localPath)
                player.videoView!!.adjustVideoLayout()
                Log.debug(TAG, "[loadImageFromBanner] video path:${bannerItem.localPath}")
            }
            // The video state is reset and a source is set for every banner, so prepare or error
            // callbacks may follow either way.
            player.videoView!!.resetVideoState()
            player.videoView!!.setVideoURI(Uri.parse(if (bannerItem.hasLocalCopy) bannerItem.localPath else ""))

            // The image is loaded into the background in both cases; onPrepared's info listener
            // clears the video's own background once frames start rendering.
            bannerItem.loadInto(activity, view, false, TAG)
            // Throws if the layout has no close button.
            player.startFadeIn(closeButton!!, eventCallback)
        }
    }

    /**
     * In developer mode, folder f1 with remaining IDs u1 and u2 gives the lines Current:, f1,
     * Remained:, u1, u2. Otherwise the text is cleared and the view set to GONE so it takes no
     * space.
     */
    private fun updatePromoteText(
        view: TextView,
        current: String,
        promoteSubscriptionBanner: PromoteSubscriptionBanner
    ) {
        if (DebugFlags.isDeveloperMode()) {
            var text = "Current:\n$current"
            val remains = promoteSubscriptionBanner.nonEmptyBanners
            if (!CollectionUtils.isCollectionEmpty(remains)) {
                text = "$text\nRemained:"
                // Each remaining banner is listed by its ad unit item ID.
                for (banner in remains) {
                    text = "$text\n${banner.adUnitItemID}"
                }
            }
            view.text = text
            view.visibility = View.VISIBLE
        } else {
            view.text = ""
            view.visibility = View.GONE
        }
    }

    /**
     * Replaces the listeners on every call; destroy sets them back to null.
     */
    private fun bindVideoView() {
        videoView = view!!.findViewById(R.id.promote_video)
        videoView!!.setOnPreparedListener { player ->
            onPrepared(player)
        }
        videoView!!.setOnCompletionListener { player -> onCompletion(player) }
        videoView!!.setOnErrorListener { player, what, extra -> onError(player, what, extra) }
    }

    private fun onPrepared(mp: MediaPlayer) {
        // Returns true for every info event, so each one counts as handled.
        mp.setOnInfoListener { mp3, what, extra ->
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                //rending start,remove the background
                videoView!!.setBackgroundColor(Color.TRANSPARENT)
            }
            true
        }
        Log.debug(TAG, "[onPrepared] Start")
        val videoWidth = mp.videoWidth
        val videoHeight = mp.videoHeight
        // Size is updated before start so the first frame is laid out at the video's dimensions.
        videoView!!.updateVideoSize(videoWidth, videoHeight)
        Log.debug(TAG, "[onPrepared] videoWidth = $videoWidth, videoHeight = $videoHeight")
        mp.isLooping = true
        videoView!!.start()
        Log.debug(TAG, "[onPrepared] end")
    }

    /**
     * Restarts playback whenever the player reports completion.
     */
    private fun onCompletion(mp: MediaPlayer) {
        Log.debug(TAG, "[setOnCompletionListener]")
        videoView!!.start()
    }

    /**
     * Returning true marks the error as handled, so VideoView shows no error dialog and does not
     * call the completion listener. The local copy lets the mutable field be smart-cast. Any
     * exception from reloading the source is logged and swallowed.
     */
    private fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        Log.debug(TAG, "[OnError] - Error code: $what Extra code: $extra")
        val currentBanner = currentBanner
        if (currentBanner == null) {
            return true
        }
        try {
            videoView!!.setVideoURI(Uri.parse(if (currentBanner.hasLocalCopy) currentBanner.localPath else ""))
        } catch (e: Throwable) {
            Log.errorWithThrowable(TAG, "[OnError] Try catch it.", e)
        }
        return true
    }

    /**
     * Keeps the last seen size and reloads the cached banner image only when the size changes. For
     * example, 1080x1920 becoming 1920x1080 reloads it, while a repeated layout at 1080x1920
     * returns early.
     */
    internal inner class LayoutChangeListener(var width: Int, var height: Int) :
        View.OnLayoutChangeListener {
        override fun onLayoutChange(
            v: View,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int
        ) {
            if (v.width == width && v.height == height) {
                return
            }
            width = v.width
            height = v.height
            BannerPrototype.loadCached(v.context, v as ImageView, TAG)
        }
    }

    /**
     * The button stays hidden for a 1500 ms delay, then fades in over 500 ms.
     */
    private fun startFadeIn(view: View, eventCallback: InterstitialCallback) {
        val fadeInAnimation = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f)
        val animationSet = AnimatorSet()
        animationSet.duration = 500
        animationSet.startDelay = 1500
        animationSet.play(fadeInAnimation)
        animationSet.addListener(
            FadeInAnimatorListener(
                view,
                this,
                eventCallback
            )
        )
        animationSet.start()
    }

    /**
     * The close click handler is attached only when the animation ends, so taps during the delay
     * and fade do not close the interstitial through this listener.
     */
    class FadeInAnimatorListener(
        private val view: View,
        private val player: InterstitialNativePlayer,
        private val eventCallback: InterstitialCallback
    ) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            view.setOnClickListener(player.clickHelper.throttleClick {
                eventCallback.onCloseClick()
            })
        }

        override fun onAnimationStart(animation: Animator) {
            // Setting alpha to 0 makes the fade start from fully transparent, even if the button
            // was left opaque by an earlier banner.
            view.visibility = View.VISIBLE
            view.alpha = 0f
        }

    }

    private fun onBannerItemClick(
        callback: InterstitialCallback,
        bannerItem: BannerEntry,
        view: View
    ) {
        // Passes the banner's folder ID as the item ID and its image URI as the action URI.
        callback.onBannerClick(bannerItem.folderId, bannerItem.imageUri)
    }

    private companion object {
        private val TAG = "InterstitialNativePlayer"
    }
}
