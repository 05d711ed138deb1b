/*
 * Turns touch gestures on a rendered image into a scale and a translation, and reports every
 * change through GestureCallback.onTransformChanged. Pinch and scroll events update scale and
 * translation directly, while animateTo, animatePan and updateMatrix change them over time with
 * ValueAnimator. Points are converted from view pixels into render units, where y grows upward and
 * the view centre is 0. When a region listener is set, cover mode blocks pinch and scroll, and a
 * single tap that lands in one of the normalized regions zooms to that region. setViewSize and
 * setTextureRectangleList must be called before any conversion or bound check can give a usable
 * result.
 */
package gesture

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import android.text.TextUtils
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.animation.DecelerateInterpolator
import app.imageutil.AnimationListener
import com.torletro.youperfect.pfphotoedit.TextureRectangle
import com.pf.common.utility.Log
import crop.geometry.RectTransforms
import math.MathUtil

/**
 * Listens to both GestureDetector and ScaleGestureDetector, so the same instance has to be
 * registered with each detector.
 */
open class GestureListener :
    GestureDetector.SimpleOnGestureListener(),
    ScaleGestureDetector.OnScaleGestureListener {

    @JvmField
    var lastMotionEvent: MotionEvent? = null
    /**
     * focusX and focusY hold the pinch focus of the previous scale event, in view pixels;
     * onScaleBegin sets them first.
     */
    @JvmField
    var focusX: Float = 0f
    @JvmField
    var focusY: Float = 0f

    // animating will suppress other gestures, such as pinch.
    @JvmField
    var panAnimating = false

    /**
     * Receives every transform change; onScroll calls it directly instead of going through
     * notifyTransform.
     */
    var zoomListener: GestureCallback? = null
    private var scaleListener: ScaleEventListener? = null
    private var regionListener: ClickableRectangleListener? = null
    var viewWidth: Float = 0f
    var viewHeight: Float = 0f
    /**
     * Cover rect in render units with top above bottom; calculateTargetScale and tap mapping
     * return early or fall back when it is null.
     */
    private var coverRect: RectF? = null
    /**
     * Only used to build bothSide in updateMatrix, whose emptiness alone decides whether a pan
     * runs.
     */
    private val leftTag = "Left"
    private val rightTag = "Right"
    private val topTag = "Top"
    private val bottomTag = "Bottom"

    interface ClickableRectangleListener {
        fun onRegionTapped(index: Int)
    }

    interface GestureCallback {
        fun onTransformChanged(scaleFactor: Float, translate: PointF)

        fun onFreeModeRequested()
    }

    interface ScaleEventListener {

        // called from GestureListener.onScaleBegin()
        fun onScaleBegin(detector: ScaleGestureDetector?): Boolean

        // called from GestureListener.onScroll()
        fun onScrolled()
    }

    protected val logTag = "PFGLPhotoViewGestureListener"

    /**
     * Translation in render units before scaling, which is why animatePan divides its offsets by
     * scale.
     */
    @JvmField
    val translation = PointF()
    @JvmField
    var scale = 1f

    @JvmField
    val matrix = Matrix()
    var viewToRenderScale = 1f
    /**
     * Regions are normalized to the cover rect, with 0..1 running from left to right and from top
     * to bottom, as mapToCoverRect produces.
     */
    private var regions: List<RectF> = emptyList()

    /**
     * Reading backgroundRect throws until a list is set, and also throws if the list is empty.
     */
    private lateinit var _textureRectangleList: ArrayList<TextureRectangle>


    fun setRectangles(list: ArrayList<TextureRectangle>) {
        setTextureRectangleList(list)
    }


    val textureRectangleList: ArrayList<TextureRectangle>
        get() = this._textureRectangleList

    fun setTextureRectangleList(list: ArrayList<TextureRectangle>) {
        this._textureRectangleList = list
    }

    fun setCoverRect(rect: RectF?) {
        coverRect = rect
    }

    /**
     * The first texture rectangle acts as the background that pans are bounded against.
     */
    open val backgroundRect: RectF?
        get() = textureRectangleList[0].rect


    /**
     * Rebuilds matrix as translate-then-scale and checks where the background ends up; if any edge
     * leaves its allowed limit, it animates a pan that brings the edge back.
     */
    open fun updateMatrix() {
        matrix.reset()
        matrix.preScale(scale, scale)
        // The y translation is negated because the Matrix works with y downward while translation
        // uses y upward.
        matrix.preTranslate(translation.x, -translation.y)

        val textureRect = backgroundRect ?: return

        // top and bottom are negated before mapRect and restored afterwards, so the upward-y rect
        // passes through the downward-y matrix. For example, top 1 and bottom -1 become -1 and 1.
        val transformedRect = RectF(textureRect)
        transformedRect.top *= -1f
        transformedRect.bottom *= -1f
        matrix.mapRect(transformedRect)
        transformedRect.top *= -1f
        transformedRect.bottom *= -1f

        val textureWidth: Float = Math.abs(textureRect.width())
        val textureHeight: Float = Math.abs(textureRect.height())
        var translateX = 0f
        var translateY = 0f

        // The limits treat the view as spanning -1..1 in x and -freeSpaceHeight..freeSpaceHeight
        // in y. For example, a 1000x2000 view gives ratio 0.5 and a half height of 2.
        val viewRatio = viewWidth / viewHeight
        val freeSpaceHeight = 1f / viewRatio
        val textureRatio = textureWidth / textureHeight
        var bothSide = ""
        if (viewRatio < textureRatio) {
            // If the scaled background is taller than the view, each edge is pulled to the view
            // edge. For example, with freeSpaceHeight 1.5 and bottom -1.2, translateY becomes
            // -0.3.
            if (transformedRect.bottom - transformedRect.top > 2 * freeSpaceHeight) {
                // tall bg case
                if (transformedRect.bottom > -freeSpaceHeight) {
                    bothSide += bottomTag
                    translateY += -freeSpaceHeight - transformedRect.bottom
                }
                if (transformedRect.top < freeSpaceHeight) {
                    bothSide += topTag
                    translateY += freeSpaceHeight - transformedRect.top
                }
            } else {
                // small bg case
                if (transformedRect.bottom > textureRect.bottom) {
                    bothSide += bottomTag
                    translateY += textureRect.bottom - transformedRect.bottom
                }
                if (transformedRect.top < textureRect.top) {
                    bothSide += topTag
                    translateY += textureRect.top - transformedRect.top
                }
            }
            // left right always match its limit
            if (transformedRect.left > textureRect.left) {
                bothSide += leftTag
                translateX += textureRect.left - transformedRect.left
            }
            if (transformedRect.right < textureRect.right) {
                bothSide += rightTag
                translateX += textureRect.right - transformedRect.right
            }
        } else {
            // body width > device width
            if (transformedRect.right - transformedRect.left > 2f) {
                if (transformedRect.left > -1) {
                    bothSide += leftTag
                    translateX += -1 - transformedRect.left
                }
                if (transformedRect.right < 1) {
                    bothSide += rightTag
                    translateX += 1 - transformedRect.right
                }
            } else {
                if (transformedRect.left > textureRect.left) {
                    bothSide += leftTag
                    translateX += textureRect.left - transformedRect.left
                }
                if (transformedRect.right < textureRect.right) {
                    bothSide += rightTag
                    translateX += textureRect.right - transformedRect.right
                }
            }
            // top bottom always match its limit
            if (transformedRect.bottom > textureRect.bottom) {
                bothSide += bottomTag
                translateY += textureRect.bottom - transformedRect.bottom
            }
            if (transformedRect.top < textureRect.top) {
                bothSide += topTag
                translateY += textureRect.top - transformedRect.top
            }
        }
        // translateX and translateY are in scaled units, and animatePan converts them.
        if (!TextUtils.isEmpty(bothSide)) {
            animatePan(translateX, translateY)
        }
    }


    fun setRegions(list: List<RectF>) {
        regions = list
    }

    fun setRegionListener(listener: ClickableRectangleListener?) {
        regionListener = listener
    }

    fun setScaleListener(listener: ScaleEventListener?) {
        scaleListener = listener
    }

    /*
     * Notifies the zoom listener of the new transform.
     */
    open fun notifyTransform(scaleFactor: Float, translate: PointF) {
        zoomListener?.onTransformChanged(scaleFactor, translate)
    }

    /**
     * Animate to target
     *
     * @param renderRect the region to zoom to, in render coordinates
     * @param renderRectCenter the center of the region, in render coordinates
     * @param targetScale the scale at the end of the animation
     */
    fun animateTo(renderRect: RectF, renderRectCenter: PointF, targetScale: Float) {
        // Animates scale and translation toward a target over 400 ms, writing both fields and
        // notifying on every frame.
        val startScale = scale
        val startTranslate = PointF(translation.x, translation.y)

        val focus = renderRectCenter

        // shift by half of the region width, toward the opposite side of the focus
        var fix = 0.0f
        // A focus right of centre shifts the result left by half the region width, and a focus
        // left of centre shifts it right. For example, a width of 0.4 with focus.x 0.3 gives fix
        // -0.2.
        if (focus.x < 0) {
            fix = renderRect.right - renderRect.left
        } else if (focus.x > 0) {
            fix = -(renderRect.right - renderRect.left)
        }
        fix *= 0.5f

        // Keeps the focus fixed while zooming. From scale 1 to 2 the value is -1, so a focus of
        // (0.3, 0.2) with fix -0.2 moves translation by (-0.5, -0.2).
        val zoomFix = 1.0f - targetScale / startScale
        val targetTrans = PointF(
            startTranslate.x + focus.x * zoomFix + fix,
            startTranslate.y + zoomFix * focus.y
        )

        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.setInterpolator(DecelerateInterpolator())
        animator.addUpdateListener { animation: ValueAnimator ->
            val fraction = animation.animatedFraction

            // animatedFraction is already eased by the DecelerateInterpolator, so scale and
            // translation follow the same curve.
            scale = startScale + fraction * (targetScale - startScale)

            translation.x = startTranslate.x + (targetTrans.x - startTranslate.x) * fraction
            translation.y = startTranslate.y + (targetTrans.y - startTranslate.y) * fraction
            notifyTransform(scale, translation)
        }
        animator.setDuration(400)
        animator.start()
    }

    /**
     * Zooms to a box normalized to the cover rect, computing its render rect at the target scale
     * rather than the current one.
     */
    fun zoomToBoundingBox(bbox: RectF) {

        //
        // calculate scale by examining the cover rect's width and height
        //
        val targetScale = calculateTargetScale(bbox /*normalized*/)

        Log.info(logTag, "animateZoomToBoundingBox targetScale: $targetScale")

        val scaledRenderRect: RectF = computeRenderRect(bbox, targetScale)
        val targetRenderImageCenter = PointF(scaledRenderRect.centerX(), scaledRenderRect.centerY())

        animateTo(
            scaledRenderRect,
            targetRenderImageCenter,
            targetScale
        )
    }


    /**
     * Pans by an offset given in scaled units. translation stays untouched while the animation
     * runs and only previews intermediate positions through notifyTransform.
     */
    open fun animatePan(offsetX: Float, offsetY: Float) {
        panAnimating = true
        val startScale = scale
        // For example, an offset of 0.3 at scale 2 becomes 0.15 in translation units.
        val toX = offsetX / startScale
        val toY = offsetY / startScale

        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.interpolator = DecelerateInterpolator(2f)
        animator.addUpdateListener { animation: ValueAnimator ->
            val fraction = animation.animatedFraction
            val transX = toX * fraction
            val transY = toY * fraction

            // A new PointF is built on each frame, so the stored translation keeps its start value
            // until finishPan runs.
            val dstTranslation =
                PointF(translation.x + transX, translation.y + transY)
            notifyTransform(scale, dstTranslation)
        }

        // finishPan commits the offset and clears panAnimating; onScale checks that flag to ignore
        // pinches.
        animator.addListener(object : AnimationListener() {
            private fun finishPan() {
                translation.x += toX
                translation.y += toY
                panAnimating = false
            }

            override fun onAnimationCancel(animation: Animator) {
                finishPan()
            }

            override fun onAnimationEnd(animation: Animator) {
                finishPan()
            }
        })
        animator.duration = 500
        animator.start()
    }

    /**
     * A double tap that onPointTap does not consume asks for free mode. onDoubleTapEnd runs either
     * way, and false is returned.
     */
    override fun onDoubleTap(e: MotionEvent): Boolean {
        if (!onPointTap(viewToRender(e.x, e.y))) {
            Log.debug(logTag, "onDoubleTap to enterFreeMode")
            zoomListener?.onFreeModeRequested()
        }

        onDoubleTapEnd()
        return false
    }

    /**
     * Returns 0.8 times MathUtil.fitScale of how many times the background's width and height fit
     * into the normalized rect mapped into the cover rect. It returns 1 when either rect is
     * missing or the mapped size is not positive.
     */
    fun calculateTargetScale(normalizedRect: RectF): Float {
        val backgroundRect: RectF? = backgroundRect
        val renderRect: RectF? = coverRect
        return if (renderRect != null && backgroundRect != null) {
            // For example, a cover spanning -0.5..0.5 with normalized left 0.25 and right 0.75
            // gives -0.25..0.25, a width of 0.5. A background width of 2 then gives a width ratio
            // of 4.
            val leftViewX: Float = renderRect.left +
                (renderRect.right - renderRect.left) *
                normalizedRect.left
            val rightViewX: Float = renderRect.left +
                (renderRect.right - renderRect.left) *
                normalizedRect.right
            val topViewY: Float = renderRect.top +
                (renderRect.bottom - renderRect.top) *
                normalizedRect.top
            val bottomViewY: Float = renderRect.top +
                (renderRect.bottom - renderRect.top) *
                normalizedRect.bottom
            val originRectWidth: Float = backgroundRect.right - backgroundRect.left
            // top minus bottom, because render y grows upward. targetHeight is positive for the
            // same reason: the cover's bottom minus top is negative, and so is the normalized top
            // minus bottom.
            val originRectHeight: Float = backgroundRect.top - backgroundRect.bottom
            val targetWidth = rightViewX - leftViewX
            val targetHeight = topViewY - bottomViewY
            if (targetWidth <= 0 || targetHeight <= 0) {
                Log.error(logTag, "targetWidth or targetHeight <= 0f")
                1f
            } else {
                val widthScalePercentage = originRectWidth / targetWidth
                val heightScalePercentage = originRectHeight / targetHeight
                0.8f * MathUtil.fitScale(widthScalePercentage, heightScalePercentage)
            }
        } else {
            1f
        }
    }

    /**
     * translate view to render
     *
     * @param x x in ui coordinate
     * @param y y in ui coordinate
     * @return x y in render coordinat
     */
    fun viewToRender(x: Float, y: Float): PointF {
        var x = x
        var y = y
        // Moves the origin to the view centre, converts pixels to render units and divides by the
        // current scale. For example, x 750 in a 1000-wide view at scale 0.002 and zoom 2 gives
        // 0.25.
        x = (x - viewWidth / 2f) * viewToRenderScale / scale
        // y is negated so that render y grows upward.
        y = -(y - viewHeight / 2f) * viewToRenderScale / scale

        return PointF(x, y)
    }

    /**
     * Returns true if the tap has been consumed and shouldn't be forwarded any
     * further.
     *
     * @param p the tapped point in render coordinates
     */
    open fun onPointTap(p: PointF): Boolean {
        // Hook for subclasses; returning true stops onDoubleTap from requesting free mode.
        return false
    }

    /**
     * Uses the same mapping as viewToRender, but the scale is passed in so the rect can be
     * computed for a zoom level that has not been reached yet.
     */
    fun computeRenderRect(rect: RectF, scale: Float): RectF {
        // transform normalized rect to view rect
        val l: Float = rect.left * viewWidth
        val t: Float = rect.top * viewHeight
        val r: Float = rect.right * viewWidth
        val b: Float = rect.bottom * viewHeight

        // transform viewRect to renderRect
        val renderLeft = (l - viewWidth / 2f) * viewToRenderScale / scale
        // Render top comes from the normalized top, so it lies above render bottom when the
        // normalized top is smaller.
        val renderTop = -(t - viewHeight / 2f) * viewToRenderScale / scale
        val renderRight = (r - viewWidth / 2f) * viewToRenderScale / scale
        val renderBottom = -(b - viewHeight / 2f) * viewToRenderScale / scale

        return RectF(renderLeft, renderTop, renderRight, renderBottom)
    }


    /**
     * Returning true is needed for GestureDetector to deliver the later scroll and tap events.
     */
    override fun onDown(e: MotionEvent): Boolean {
        return true
    }

    open fun onDoubleTapEnd() {
    }


    /**
     * Applies the factor that RectTransforms.clampScale derives from the current scale, the
     * detector factor, 10 and 1.
     */
    override fun onScale(detector: ScaleGestureDetector): Boolean {
        if (panAnimating) {
            // suppress scaling at panAnimating
            return true
        }
        if (isCoverMode()) {
            // Cancel scaling when in cover mode.
            return true
        }

        var change = 1f
        change = RectTransforms.clampScale(scale, detector.scaleFactor, 10f, 1f)
        scale *= change

        // Both focus points are converted with the new scale. Adding their difference makes the
        // content follow the moving focus between events.
        val now = viewToRender(detector.focusX, detector.focusY)
        val old = viewToRender(focusX, focusY)

        translation.x += now.x - old.x
        translation.y += now.y - old.y

        notifyTransform(scale, translation)

        // Stored after use, so the next event measures movement from this one.
        focusX = detector.focusX
        focusY = detector.focusY

        return true
    }

    /**
     * Seeds focusX and focusY so that the first onScale does not measure from a stale focus.
     * Scaling goes ahead whatever the listener returns.
     */
    override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
        focusX = detector.focusX
        focusY = detector.focusY

        scaleListener?.onScaleBegin(detector)
        return true
    }

    override fun onScaleEnd(detector: ScaleGestureDetector) {
    }


    /**
     * distanceX and distanceY are the old position minus the new one in pixels, so they are
     * subtracted after converting to render units.
     */
    override fun onScroll(
        e1: MotionEvent?,
        e2: MotionEvent,
        distanceX: Float,
        distanceY: Float
    ): Boolean {
        if (isCoverMode()) {
            // Cancel scrolling when in cover mode.
            return true
        }

        val factor = viewToRenderScale / scale
        translation.x -= distanceX * factor
        // The y sign is flipped because render y grows upward.
        translation.y -= distanceY * -factor
        zoomListener?.onTransformChanged(scale, translation)
        scaleListener?.onScrolled()
        return true
    }

    /**
     * In cover mode every single tap is consumed. A tap inside the cover rect may zoom to the
     * first region containing it and report that region's index.
     */
    override fun onSingleTapUp(e: MotionEvent): Boolean {
        if (isCoverMode()) {
            // Notify regionListener if tapping on the given region.
            // The e.x and e.y are in UI coordinate.
            // The regions are in Render coordinate.
            val renderPoint: PointF = viewToRender(e.x, e.y)
            val coverRect = coverRect
            // This check uses the render point, and the cover's bottom is the lower y bound.
            if (coverRect != null &&
                renderPoint.x >= coverRect.left &&
                renderPoint.x <= coverRect.right &&
                renderPoint.y >= coverRect.bottom &&
                renderPoint.y <= coverRect.top
            ) {
                // Region lookup uses raw pixels mapped through backgroundRect rather than
                // renderPoint. A null result means the tap was outside the cover, and it still
                // consumes the tap.
                val coverPoint: PointF = mapToCoverRect(
                    e.x,
                    e.y,
                    viewWidth.toInt(),
                    viewHeight.toInt(),
                    backgroundRect,
                    this.coverRect
                ) ?: return true

                var index = 0
                // Regions are tested in list order and only the first match is handled, so
                // overlapping regions resolve to the lower index.
                for (region in regions) {
                    if (region.contains(coverPoint.x, coverPoint.y)) {
                        val scale: Float = calculateTargetScale(region)

                        Log.info(logTag, "onSingleTapUp targetScale: $scale")

                        val renderRect: RectF = computeRenderRect(region, scale)
                        animateTo(
                            renderRect,
                            PointF(renderRect.centerX(), renderRect.centerY()),
                            scale
                        )

                        regionListener?.onRegionTapped(index)
                        break
                    }
                    index++
                }
            }
            return true
        }
        return false
    }

    open fun onTouchStart(e: MotionEvent?) {
        // do nothing by default
    }

    open fun onTouchEnd(e: MotionEvent?) {
        // do nothing by default.
    }

    /**
     * viewHeight must be non-zero, because updateMatrix divides by it through viewRatio.
     */
    fun setViewSize(w: Float, h: Float, viewToRenderScale: Float) {
        viewWidth = w
        viewHeight = h
        this.viewToRenderScale = viewToRenderScale
    }

    /**
     * Setting a region listener is what switches cover mode on.
     */
    fun isCoverMode(): Boolean {
        return regionListener != null
    }

    /**
     *
     * @param gestureX Base on the ui view x
     * @param gestureY Base on the ui view y
     * @param viewWidth The ui view width
     * @param viewHeight The ui view height
     * @param backgroundRect Base on render coordinate system. This is the
     *        texture rect.
     * @param coverRect Base on render coordinate system. This is the
     *        cover rect.
     * @return The normalized point in the cover rect.
     */
    fun mapToCoverRect(
        gestureX: Float,
        gestureY: Float,
        viewWidth: Int,
        viewHeight: Int,
        backgroundRect: RectF?,
        coverRect: RectF?
    ): PointF? {
        // Maps a pixel linearly across backgroundRect, so pixel y 0 lands on its top. It returns
        // null when either rect is missing or the point falls outside the cover.
        if (coverRect == null || backgroundRect == null) {
            return null
        }
        // Map point in UI coordinate system into render coordinate system.
        val textureX =
            backgroundRect.left +
                (backgroundRect.right - backgroundRect.left) *
                (gestureX / viewWidth)
        val textureY =
            backgroundRect.top +
                (backgroundRect.bottom - backgroundRect.top) *
                (gestureY / viewHeight)
        // Outside the cover it returns null. Inside, it normalizes to 0..1, with y 0 at the
        // cover's top. For example, a background spanning -1..1 with x 750 of 1000 gives 0.5,
        // which is 0.5 again in a cover spanning 0..1.
        if (textureX < coverRect.left ||
            textureX > coverRect.right ||
            textureY > coverRect.top ||
            textureY < coverRect.bottom
        ) {
            return null
        }

        // Normalize the point in the cover rect.
        return PointF(
            (textureX - coverRect.left) / (coverRect.right - coverRect.left),
            (textureY - coverRect.top) / (coverRect.bottom - coverRect.top)
        )
    }
}
