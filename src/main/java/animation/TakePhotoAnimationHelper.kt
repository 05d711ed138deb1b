/*
 * Plays a capture animation over views found under the given root view, and saves a screenshot
 * through the app's export pipeline. In init the helper looks up its views, puts one tap and swipe
 * listener on the preview image and the flash view, and builds the slide-out animator.
 * playAnimation builds its other three animators the first time it runs and then reuses them.
 * After a 200 ms posted delay the full-screen flash shrinks to a thumbnail; that animation's end
 * starts the fade, sets up the thumbnail and schedules auto-hide. The busy and gesturesEnabled
 * flags decide whether a tap expands the thumbnail into a centered frame and whether a left swipe
 * slides it away. saveScreenshot exports the bitmap, or a scaled copy, in the background and
 * releases its buffers in the future's callback.
 */
package animation

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.RectEvaluator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import app.context.PfCommon
import app.imageutil.AnimationListener
import com.bumptech.glide.Glide
import com.torletro.youcammakeup.Globals
import com.torletro.youcammakeup.activity.EditViewActivity
import com.torletro.youcammakeup.jniproxy.UIImageOrientation
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.torletro.youcammakeup.masteraccess.Exporter
import com.torletro.youcammakeup.widgetpool.dialogs.CustomToast
import com.torletro.youperfect.utility.CommonUtils
import com.torletro.youperfect.widgetpool.panel.addphotopanel.LayerImageHelper
import com.google.common.util.concurrent.FutureCallback
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.utility.Log
import com.pf.common.utility.ResourceUtils
import futures.FutureUtils

/**
 * This is a helper class that handles take photo animation.
 */
class TakePhotoAnimationHelper(private val context: Context, private val rootView: View?) {

    companion object {
        /**
         * Log tag used when an export fails in saveScreenshot.
         */
        private const val TAG = "TakePhotoAnimationHelper"
    }

    // UI
    private lateinit var previewImage: ImageView
    /**
     * These views are assigned only in init when rootView is non-null; otherwise any method that
     * reads them hits an uninitialised lateinit property.
     */
    private lateinit var previewCloseBtn: ImageView
    private lateinit var imageRoundView: View
    private lateinit var flashView: View
    private lateinit var previewMask: View

    // Animations
    private var roundAnimator: ValueAnimator? = null
    /**
     * The flash animators and roundAnimator are created once, by the first playAnimation call, and
     * reused after that; slideOutAnimator is created in init.
     */
    private var flashMoveAnimator: ValueAnimator? = null
    private var flashAnimator: ObjectAnimator? = null
    private var slideOutAnimator: ObjectAnimator? = null

    // States
    private var busy: Boolean = false
    /**
     * False from the start of playAnimation until the flash fade reaches its end.
     */
    private var idle: Boolean = true
    /**
     * Cleared while the flash shrinks, so taps and swipes are ignored until the flash reaches the
     * thumbnail rect.
     */
    private var gesturesEnabled = true

    // Main thread operations
    private var startFlashRunnable: Runnable? = null
    /**
     * Kept so that a later call can remove the pending runnable before it runs.
     */
    private var autoCloseRunnable: Runnable? = null

    // Listeners
    private val touchListener: SwipeTouchListener

    /**
     * Notified when the flash fade ends.
     */
    private var callback: ScreenshotCallback? = null

    init {
        // A single instance serves both the preview image and the flash view.
        touchListener = object : SwipeTouchListener(context) {
            override fun onTap() {
                if (!busy && gesturesEnabled) {
                    // Removing the pending auto-hide keeps the thumbnail from vanishing while it
                    // expands, and roundAnimator restarts from the thumbnail rect. Before the
                    // first playAnimation it is null, so a tap does nothing.
                    PfCommon.removeFromMainThread(autoCloseRunnable)
                    flashAnimator?.cancel()
                    roundAnimator?.cancel()
                    roundAnimator?.start()
                }
            }

            override fun onSwipeLeft() {
                if (gesturesEnabled && !busy) {
                    PfCommon.removeFromMainThread(autoCloseRunnable)
                    // Hides any remaining flash so that only the thumbnail slides off.
                    flashView.visibility = View.GONE
                    slideOutAnimator?.start()
                }
            }
        }

        val rootView = getRootView()
        if (rootView != null) {
            flashView = rootView.findViewById(R.id.animationFlashView)
            previewMask = rootView.findViewById(R.id.animationPreviewMask)
            imageRoundView = rootView.findViewById(R.id.animationImageRoundView)
            previewImage = rootView.findViewById(R.id.animationPreviewImage)
            previewCloseBtn = rootView.findViewById(R.id.animationPreviewCloseBtn)

            previewImage.setOnTouchListener(touchListener)
            flashView.setOnTouchListener(touchListener)

            // Initialize slide out animator
            slideOutAnimator = ObjectAnimator.ofFloat(imageRoundView, View.TRANSLATION_X, 0f, -500f)
                    .apply {
                        // Moves the thumbnail 500 px to the left over 600 ms.
                        duration = 600
                        addListener(object : AnimationListener() {
                            override fun onAnimationEnd(animation: Animator) {
                                // Translation stays at -500 after the animation, so x = left -
                                // 500; adding 500 sets translation back to 0, and the next slide
                                // starts from the original spot.
                                imageRoundView.x += 500f
                                imageRoundView.visibility = View.GONE
                            }
                        })
                    }
        }
    }

    /**
     * Cancelling runs each animator's cancel listener, which hides the flash view. The pending
     * delayed start is removed too, so the shrink does not begin later.
     */
    fun resetAnimations() {
        roundAnimator?.cancel()
        flashAnimator?.cancel()
        flashMoveAnimator?.cancel()

        flashView.visibility = View.GONE
        previewMask.visibility = View.GONE
        imageRoundView.visibility = View.GONE
        previewCloseBtn.visibility = View.GONE

        PfCommon.removeFromMainThread(startFlashRunnable)
    }

    /**
     * Attached to the close button and the mask once the thumbnail has expanded; clearing busy
     * lets taps and swipes work again.
     */
    fun hidePreview() {
        previewCloseBtn.visibility = View.GONE
        imageRoundView.visibility = View.GONE
        previewMask.visibility = View.GONE
        busy = false
    }

    private fun findActivity(): Activity? {
        // Null unless the context is an EditViewActivity; playAnimation asserts it is non-null
        // when loading the image.
        return (context as? EditViewActivity)
    }

    private fun getRootView(): View? {
        return rootView
    }

    /**
     * Plays the capture animation for the given bitmap: a full-screen flash shrinks into a thumbnail preview.
     */
    fun playAnimation(bitmap: Bitmap) {
        // Both flags are set before any animation starts, so gestures made during the 200 ms delay
        // are ignored.
        idle = false
        gesturesEnabled = false

        // Bottom-left area of the screen
        val screenSize = CommonUtils.getScreenSize(PfCommon.getContext())
        val screenRect = Rect(0, 0, screenSize[0], screenSize[1])
        val previewStartPositionX = ResourceUtils.getDimensionPixels(R.dimen.t17dp)
        // The thumbnail is a quarter of the bitmap in each dimension, and its bottom edge sits one
        // dimension resource above the screen bottom. A 1920 px tall bitmap gives a 480 px
        // thumbnail whose top is screen height minus that margin minus 480.
        val previewStartPositionY = screenSize[1] - ResourceUtils.getDimensionPixels(R.dimen.t13dp) - (bitmap.height / 4)
        val previewRect = Rect(previewStartPositionX,
                previewStartPositionY,
                previewStartPositionX + (bitmap.width / 4),
                previewStartPositionY + (bitmap.height / 4))

        // Horizontally centered preview frame
        val framePreviewWidth = (screenSize[0] * 0.9)
        // The expanded frame is 90% of the screen width and 70% of its height, centered
        // horizontally. On a 1080x1920 screen it is 972x1344 and starts at x = 54.
        val framePreviewHeight = (screenSize[1] * 0.7)
        val framePreviewStartX = (screenSize[0] - framePreviewWidth) / 2
        val framePreviewStartY = ResourceUtils.getDimensionPixels(R.dimen.t53dp)
        val framePreviewRect = Rect(framePreviewStartX.toInt(),
                framePreviewStartY,
                (framePreviewStartX + framePreviewWidth).toInt(),
                (framePreviewStartY + framePreviewHeight).toInt())

        // Load the preview image
        Glide.with(findActivity()!!)
                .asBitmap()
                .load(bitmap)
                .override(framePreviewWidth.toInt(), framePreviewHeight.toInt())
                .into(previewImage)

        // Cancelling a fade that has not started sends no listener calls; one that has started
        // gets cancel and end.
        flashAnimator?.cancel()
        if (flashAnimator == null) {
            // Fades the flash from fully opaque to transparent over 1900 ms.
            flashAnimator = ObjectAnimator.ofFloat(flashView, View.ALPHA, 1f, 0f).apply {
                duration = 1900

                addListener(object : AnimationListener() {
                    override fun onAnimationStart(animation: Animator) {
                        flashView.visibility = View.VISIBLE
                        flashView.alpha = 1f
                    }

                    // Android also calls end after cancel for a started animator, so this runs,
                    // and notifies the callback, whenever a started fade stops.
                    override fun onAnimationEnd(animation: Animator) {
                        flashView.visibility = View.GONE
                        callback?.onFinished()
                        idle = true
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        flashView.visibility = View.GONE
                    }
                })
            }
        }

        // Grows the thumbnail into the centered frame in 150 ms. It starts only from onTap, never
        // from playAnimation.
        roundAnimator?.cancel()
        if (roundAnimator == null) {
            roundAnimator = createRectAnimator(imageRoundView, previewRect, framePreviewRect).apply {
                duration = 150

                addListener(object : AnimationListener() {
                    override fun onAnimationStart(animation: Animator) {
                        imageRoundView.visibility = View.VISIBLE
                        previewMask.visibility = View.VISIBLE
                        // The mask gets no click handler while the thumbnail grows, so a tap
                        // during growth cannot hide the preview; onAnimationEnd attaches the
                        // handler again.
                        previewMask.setOnClickListener(null)
                        busy = true
                        // Drops the rounded background that was applied when the flash reached the
                        // thumbnail.
                        imageRoundView.setBackgroundResource(R.color.transparent)
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        previewCloseBtn.visibility = View.VISIBLE
                        previewCloseBtn.setOnClickListener { hidePreview() }
                        previewMask.setOnClickListener { hidePreview() }
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        flashView.visibility = View.GONE
                    }
                })
            }
        }

        flashMoveAnimator?.cancel()
        if (flashMoveAnimator == null) {
            // Shrinks the flash from the full screen to the thumbnail rect over 600 ms,
            // decelerating strongly near the end.
            flashMoveAnimator = createRectAnimator(flashView, screenRect, previewRect).apply {
                duration = 600
                interpolator = DecelerateInterpolator(2.0f)
                addListener(object : AnimationListener() {
                    override fun onAnimationEnd(animation: Animator) {
                        gesturesEnabled = true

                        // Cancel before start makes the fade begin again from alpha 1 even if an
                        // earlier fade is still running.
                        flashAnimator?.cancel()
                        flashAnimator?.start()

                        // Places the thumbnail at the rect where the flash ended, using the same
                        // width, height and top-left margin scheme as applyAnimatedRect.
                        val params = RelativeLayout.LayoutParams(previewRect.right - previewRect.left, previewRect.bottom - previewRect.top)
                        params.setMargins(previewRect.left, previewRect.top, 0, 0)
                        imageRoundView.layoutParams = params
                        imageRoundView.visibility = View.VISIBLE
                        imageRoundView.setBackgroundResource(R.drawable.animation_screenshot_round_background)

                        // Any older auto-hide is removed first, so only one is ever pending. The
                        // thumbnail hides itself 3900 ms after the flash arrives unless a tap or
                        // swipe removes the runnable first.
                        PfCommon.removeFromMainThread(autoCloseRunnable)
                        autoCloseRunnable = Runnable { imageRoundView.visibility = View.GONE }
                        PfCommon.postToMainThreadDelayed(autoCloseRunnable, 3900)
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        flashView.visibility = View.GONE
                    }
                })
            }
        }

        // The flash covers the screen and is opaque right away, before the delayed shrink starts.
        flashView.layoutParams = RelativeLayout.LayoutParams(screenSize[0], screenSize[1])
        flashView.visibility = View.VISIBLE
        flashView.alpha = 1.0f
        // The runnable captures the animator in a local, so it does not read the nullable field
        // again when it runs.
        val flashMove = flashMoveAnimator!!
        // Stored so resetAnimations can remove it if it has not run within the 200 ms delay.
        startFlashRunnable = Runnable { flashMove.start() }
                .also { PfCommon.postToMainThreadDelayed(it, 200) }
    }

    /**
     * The export runs asynchronously. When photo quality is allowed for the current image, a
     * scaled copy is exported instead of the input, and that copy is what this method returns.
     */
    fun saveScreenshot(bmp: Bitmap): Bitmap {
        var bmp = bmp
        val bitmapBuffer = ImageBufferWrapper(bmp)

        val imageId = StatusManager.getSharedInstance().imageId
        var sourceBuffer: ImageBufferWrapper? = bitmapBuffer
        val bitmapAllowed = StatusManager.getSharedInstance().isPhotoQualityAllowed(imageId)
        if (bitmapAllowed) {
            val newSize = LayerImageHelper.computeScaledSize(bmp.width, bmp.height, 1600)
            // The false filter flag gives nearest-neighbour scaling.
            bmp = Bitmap.createScaledBitmap(bmp, newSize.widthValue, newSize.heightValue, false)
            sourceBuffer = ImageBufferWrapper(bmp)
        }

        val processPipeline = Globals.getInstance().exporter
        val orientation = UIImageOrientation.ImageRotate0
        // No rotation is applied; the returned future completes on the callback below.
        val processingFuture = processPipeline.exportImage(orientation, sourceBuffer, false, null)
        // The callbacks release the wrapper around the input bitmap and, when one was made, the
        // wrapper for the scaled copy.
        val buffer = bitmapBuffer
        val scaledBuffer = if (sourceBuffer !== bitmapBuffer) sourceBuffer else null

        FutureUtils.addCallback(processingFuture, object : FutureCallback<Exporter.ExportResult> {
            override fun onSuccess(result: Exporter.ExportResult) {
                // Shows the saved toast for 2000 ms on the EditViewActivity, or with a null
                // activity when the context is something else.
                CustomToast.ToastPresenter(R.string.animation_photo_saved_toast)
                        .showResource(findActivity(), 2000, false)

                recycleBuffer()
            }

            override fun onFailure(t: Throwable) {
                Log.error(TAG, "saveBitmap() error = $t")
                recycleBuffer()
            }

            // This runs on both success and failure, so each wrapper is released exactly once.
            private fun recycleBuffer() {
                buffer.release()
                scaledBuffer?.release()
            }
        })
        return bmp
    }

    fun setCallback(screenshotCallBack: ScreenshotCallback) {
        callback = screenshotCallBack
    }

    /**
     * RectEvaluator interpolates each edge between the two rects, and every frame is applied to
     * the view as layout params.
     */
    private fun createRectAnimator(view: View, from: Rect, to: Rect): ValueAnimator {
        val animation = ValueAnimator.ofObject(RectEvaluator(), from, to)
        animation.addUpdateListener { applyAnimatedRect(view, it) }
        return animation
    }

    private fun applyAnimatedRect(view: View, animator: ValueAnimator) {
        val rect = animator.animatedValue as Rect

        // A rect of (54, 120, 1026, 1464) becomes a 972x1344 view with left margin 54 and top
        // margin 120. The view must sit in a RelativeLayout for these params to take effect.
        val params = RelativeLayout.LayoutParams(rect.right - rect.left, rect.bottom - rect.top)
        params.setMargins(rect.left, rect.top, 0, 0)
        view.layoutParams = params
        // Invalidation redraws the view on each frame.
        view.invalidate()
    }

    /**
     * Turns raw touches into tap and four-direction swipe callbacks. Subclasses override only the
     * callbacks they need, and the rest do nothing.
     */
    open class SwipeTouchListener(ctx: Context) : View.OnTouchListener {

        private val gestureDetector: GestureDetector = GestureDetector(ctx, GestureListener())

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            return gestureDetector.onTouchEvent(event)
        }

        inner class GestureListener : GestureDetector.SimpleOnGestureListener() {

            /**
             * Returning true on down keeps the detector receiving the rest of the gesture;
             * otherwise no fling or tap would be reported.
             */
            override fun onDown(event: MotionEvent): Boolean {
                return true
            }

            override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                // With no down event there is no start point to compare against, so the fling is
                // not handled.
                if (e1 == null) {
                    return false
                }

                var result = false
                try {
                    val diffY = e2.y - e1.y
                    val diffX = e2.x - e1.x
                    // The larger displacement decides the axis. Example: diffX -150, diffY 40 and
                    // velocityX -800 pass both thresholds on the horizontal axis, so the fling
                    // counts as a left swipe.
                    if (Math.abs(diffX) > Math.abs(diffY)) {
                        if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                            if (diffX > 0) {
                                onSwipeRight()
                            } else {
                                onSwipeLeft()
                            }
                            result = true
                        }
                    } else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffY > 0) {
                            onSwipeDown()
                        } else {
                            onSwipeUp()
                        }
                        result = true
                    }
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }

                return result
            }

            override fun onSingleTapUp(event: MotionEvent): Boolean {
                this@SwipeTouchListener.onTap()
                // The tap is reported, but false tells the detector the event was not consumed.
                return false
            }
        }

        open fun onTap() {}
        open fun onSwipeUp() {}
        open fun onSwipeDown() {}
        open fun onSwipeLeft() {}
        open fun onSwipeRight() {}

        companion object {
            /**
             * Distance is in pixels and velocity in pixels per second; both must be exceeded
             * strictly.
             */
            private const val SWIPE_THRESHOLD = 100
            private const val SWIPE_VELOCITY_THRESHOLD = 100
        }
    }

    interface ScreenshotCallback {
        /**
         * Called when the flash fade ends, as noted at the fade's end listener.
         */
        fun onFinished()
    }
}
