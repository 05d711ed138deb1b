/*
 * Hosts a dialog panel that stretches the lower part of a photo, steered by three draggable guide
 * lines and a slider in a child TallerFragment2. onCreateView first registers the large-photo
 * buffer if one was set. onViewCreated then builds the viewer, the LinesController and the compare
 * button in that order, because the lines capture the viewer and the face rect chosen during
 * viewer setup. Slider moves call setProgress, which turns line positions into ratios and asks
 * GPUImageViewer to re-render; on completion updateLinePositions moves the lines to where the
 * engine now reports them. Apply renders a taller bitmap off the main thread and passes it to
 * GLViewEngine and TallerHelper.
 */
package app.taller

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import app.databinding.TallerPanelMainBinding
import app.multilayer.BaseDialogFragment
import bitmap.BitmapHelper
import com.torletro.ycpclgpuimage.GLViewEngine
import com.torletro.ycpclgpuimage.GPUImageViewer
import com.torletro.youcammakeup.activity.EditViewActivity
import com.torletro.youcammakeup.clflurry.YMKTryoutFeatureEvent
import com.torletro.youcammakeup.jniproxy.UIFaceAlignmentData
import com.torletro.youcammakeup.jniproxy.UIFaceRect
import com.torletro.youcammakeup.kernelctrl.FaceDataScaler
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper
import com.torletro.youcammakeup.kernelctrl.status.ImageStateInfo
import com.torletro.youcammakeup.kernelctrl.status.StatusManager
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine
import com.torletro.youcammakeup.setting.PhotoQuality
import com.torletro.youcammakeup.unit.BusySession
import com.torletro.youcammakeup.utility.CloudExportHelper
import com.torletro.youcammakeup.utility.iap.IAPInfo
import com.torletro.youcammakeup.utility.iap.IAPStruct.PayloadPreviewInfo
import com.torletro.youperfect.kernelctrl.dataeditcenter.DevelopSetting
import com.pf.common.utility.ConditionalGuards
import com.pf.common.utility.Log
import com.pf.ymk.model.BeautyMode
import com.pf.ymk.model.MakeupMode
import com.pf.ymk.model.YMKFeatures
import app.ui.DeviceCheck
import dimension.DimensionHelper
import face.data.FaceData
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import androidx.core.graphics.Insets as InsetsInfo
import w.dialogs.AlertDialog
import io.reactivex.schedulers.Schedulers
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R

private const val TAG = "TallerFragment"

class TallerFragment : BaseDialogFragment() {

  // Member variables
  private lateinit var mGPUImageViewer: GPUImageViewer
  /**
   * Id of the image the viewer shows. setupViewer sets -5L and the large-photo path changes it to
   * -13L, the id setupLargePhoto registers the buffer under; startApplyTask reads its buffer from
   * ViewEngine by this id.
   */
  private var imageId = 0L
  private var faceRect: UIFaceRect? = null
  /**
   * Filled only by setupLargePhoto when the selected face is valid; the small-photo path leaves it
   * null.
   */
  private var faceList: List<FaceData>? = null
  /**
   * Copies of every face in faceList, with only the selected face rescaled to the large buffer;
   * stays uninitialised unless setupLargePhoto gets through the scaling step.
   */
  private lateinit var  mLargePhotoFaceList: MutableList<FaceData>
  /**
   * Guards showMaxMinDialog so that repeated moves past a limit open at most one dialog until it
   * is dismissed.
   */
  private var isDialogShown = false

  private lateinit var lines: LinesController

  private var _binding: TallerPanelMainBinding? = null

  /**
   * Optional large-photo buffer, set through setImageBuffer before the view is created. Whether it
   * is null picks the path in setupLargePhoto, setupViewer, setupLines and applyOriginalBitmap,
   * and onDestroy releases it.
   */
  private var imageBuffer: ImageBufferWrapper? = null
  /**
   * Yields the host only when it is an EditViewActivity that ConditionalGuards reports alive, so
   * callers use ?. and skip the call otherwise.
   */
  private val getEditActivity :EditViewActivity?
    get() {
      val mActivity = activity
      return if (mActivity is EditViewActivity) {
        if (ConditionalGuards.isActivityAlive(mActivity))
          mActivity
        else null
      } else null
    }
  private lateinit var tallerPanel : TallerFragment2
  private lateinit var  percentageView : TextView
  private lateinit var rootView : View

  /**
   * Holds the Rx subscriptions passed to addSubscription; onDestroy clears it, which disposes any
   * apply task still running.
   */
  private val disposables5: CompositeDisposable = CompositeDisposable()

  // Lifecycle
  override fun onApplyWindowInsets(
      v: View,
      systemBarInsets: InsetsInfo,
      originalInsets: WindowInsetsCompat
  ): WindowInsetsCompat {
    // Returns the insets unchanged, so this panel neither consumes nor pads for the system bars.
    return originalInsets
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    _binding = TallerPanelMainBinding.inflate(inflater, container, false)
    rootView = getBinding().root
    // Registers exitPanel with the activity's back gate; without a live EditViewActivity no back
    // action is installed.
    setBackAction(Runnable { exitPanel() })
    StatusManager.getSharedInstance().setPanel(StatusManager.Panel.PANEL_SPRING)
    // Runs before onViewCreated so mLargePhotoFaceList is ready when setupViewer picks the
    // large-photo faces.
    setupLargePhoto()
    return rootView
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    tallerPanel = TallerFragment2(listener)
    percentageView = rootView.findViewById(R.id.effectPercentageView)
    showTallerPanel(tallerPanel)
    // setupViewer must come before setupLines: it assigns mGPUImageViewer and faceRect, and
    // LinesController keeps the values it receives at construction.
    setupViewer()
    setupLines()
    // Added only after lines exists, since onSizeChanged2 calls into lines.
    mGPUImageViewer.addViewerStateChangeListener(viewerStateListener)
    setupCompareButton()
    trackButtonShown()
    savePanelVisited()
  }

  /**
   * Resets the shared StatusManager modes and disposes pending applies, then releases the viewer
   * session and the large buffer before the activity resets its editor.
   */
  override fun onDestroy() {
    StatusManager.getSharedInstance().setMakeupModeAndNotify(MakeupMode.UNDEFINED, false)
    StatusManager.getSharedInstance().beautyMode = BeautyMode.UNDEFINED
    disposables5.clear()
    mGPUImageViewer.releaseSession()
    imageBuffer?.release()
    getEditActivity?.resetEditor()
    super.onDestroy()
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // From here on getBinding throws because of its !!, until a new view is created.
    _binding = null
  }

  override fun onResume() {
    super.onResume()
    if (IAPInfo.getInstance().hasPurchased()) {
      // premiumButton and hidePremiumButton come from the base class; the button is hidden once a
      // purchase is recorded.
      if (premiumButton != null && premiumButton?.visibility == View.VISIBLE)
        hidePremiumButton()
    }
    getEditActivity?.refreshSubscriptionReminder()
  }
  // Panel
  private fun exitPanel() {
    val mEditViewActivity = getEditActivity
    StatusManager.getSharedInstance().beautyMode = BeautyMode.UNDEFINED
    mEditViewActivity?.showDefaultPanels()
    mEditViewActivity?.resetToolbarState()
    mEditViewActivity?.scheduleCloseTimeout()
    mEditViewActivity?.refreshSubscriptionReminder()
    val transaction = activity?.supportFragmentManager?.beginTransaction()
    if (!DeviceCheck.isAnimationDisabled() && transaction != null) {
      transaction.setCustomAnimations(R.anim.enter_from_bottom, R.anim.exit_to_bottom_slow)
    }
    GLViewEngine.getInstance().reset()
    transaction?.remove(this@TallerFragment)?.commit()
  }
  private fun hidePanel() {
    // Goes through the activity's back action, which reaches exitPanel when setBackAction
    // registered it.
    getEditActivity?.runBackAction()
  }

  /**
   * Posts to the UI thread because startApplyTask's io-thread mapping also calls it.
   */
  fun closePanel() {
    activity?.runOnUiThread() {
      closeEditorOnUi()
    }
  }

  private fun trackButtonShown() {
    if (!TallerIapHelper.shouldShowPremiumButton()) {
      return
    }
    showPremiumButton("photoedit_taller_button")
  }

  // Viewer state listener
  private val viewerStateListener = object : GPUImageViewer.ViewerStateChangeListener {
    override fun onInitComplete() {}

    override fun onSizeChanged2(width: Int, height: Int) {
      // Zero sizes are ignored; for a positive size the lines are re-placed from the image and
      // given the viewer's right edge as their width.
      if (width > 0 && height > 0) {
        lines.updateFromImage()
        lines.updateLineLayouts()

      }
    }

    override fun onRenderComplete(userData: Any?) {}
    override fun onRenderCancelled(userData: Any?, msg: String?) {}
    override fun onError(userData: Any?, msg: String?) {}
  }

  private val listener = object : TallerFragment2.TallerViewCallback() {
    override fun onCancel() {
      // With a beauty agent target the activity handles back navigation itself; otherwise the
      // panel runs the normal back action.
      if (getEditActivity?.hasBeautyAgentTarget() == true) {
        getEditActivity?.handleBackNavigation()
      }else hidePanel()
    }

    override fun onApply() {
      startApplyTask()
    }

    override fun onReset() {
      // Restores the original height and zero progress, disables compare and clears the activity's
      // dismissed key.
      closeEditorActivity()
      setCompareEnabled(false)
      getEditActivity?.clearDismissedKey()
    }

    override fun onStopTracking() {
      // Show the lines
      lines.setLinesVisible(true)
      // Copies the current line y values into linePositions; cachedRatios is left as is.
      lines.clearRatios()
      setCompareEnabled(true)

      YMKTryoutFeatureEvent.FeatureEventBuilder(YMKTryoutFeatureEvent.getFeatureName(YMKFeatures.EventFeature.Taller))
          .setSource(YMKTryoutFeatureEvent.currentSource())
          .send()
    }

    override fun onProgressChanged3(progress: Int) {
      // Lines stay hidden while the slider moves, because their positions match the stretched
      // image again only after updateLinePositions runs.
      lines.setLinesVisible(false)
      setProgress(progress)
      showIapPreview()
      // A nonzero progress marks the activity's dialog dismissed; returning to 0 clears that key
      // again.
      if(progress != 0){
        getEditActivity?.markDialogDismissed()
      }else {
        getEditActivity?.clearDismissedKey()
      }
    }

   }
  fun showTallerPanel(nextFragment: Fragment) {
    // Replaces whatever fragment is in the bottom panel region; commit is asynchronous, so
    // nextFragment's views exist only after the transaction runs.
    val fragmentTransaction = childFragmentManager.beginTransaction()
    fragmentTransaction.replace(R.id.bottomPanelRegion, nextFragment)
    fragmentTransaction.commit()
  }

  // Progress
  fun setProgress(progress: Int) {
    // Ratios are read before the reset flag changes, so if none are cached yet they are measured
    // against the displayed height as it stood before this call.
    val ratios = lines.getRatios()
    // Marks the image as stretched, so getDisplayedImageHeight, and with it later ratios and
    // clamping, includes the extra height for the current progress.
    lines.setImageReset(false)
    Log.debug(TAG, "ratios: ${ratios.firstRatio}, ${ratios.secondRatio}, ${ratios.thirdRatio},")
    var value = progress
    val firstRatio = ratios.firstRatio
    val secondRatio = ratios.secondRatio
    val thirdRatio = ratios.thirdRatio
    // Out-of-range values are clamped and a single limit dialog is shown. An in-range value is
    // dropped when both second minus first and third minus second are below 0.001, e.g. ratios
    // 0.5, 0.5005, 0.5009; out-of-range values skip that check.
    if (value > mGPUImageViewer.getMaxProgress()) {
      value = getBinding().imageViewer.getMaxProgress()
      showMaxMinDialog(true)
    }
    else if (value < mGPUImageViewer.getMinProgress()) {
      value = mGPUImageViewer.getMinProgress()
      showMaxMinDialog(false)
    } else  if (secondRatio - firstRatio < 0.001 && thirdRatio - secondRatio< 0.001) {
        return
    }
    tallerPanel.setProgress2(value)
    tallerPanel.setProgressText(value.toString())
    // The line move is posted to the UI thread from the render callback; requireActivity throws if
    // the fragment has been detached by then.
    mGPUImageViewer.updateFilterForCurrentHeight(value, firstRatio, secondRatio, thirdRatio, object : GLViewEngine.Callback<Void?> {
      override fun onSuccess(userData: Any?, result: Void?) {
        val activity = requireActivity()
        activity.runOnUiThread { updateLinePositions() }
      }
      override fun onFailure(userData: Any?, msg: String?) { }
    })
  }

  // Operations
  fun closeEditorActivity() {
    // Resets the slider, restores the bitmap height and re-places the lines before pushing
    // progress 0; updateFromImage drops cached ratios, so setProgress measures the restored
    // layout.
    hideTallerPanel()

    // Restores bitmap height.
    mGPUImageViewer.restoreBitmapHeight()

    lines.updateFromImage()
    setProgress(0)
  }

  fun hideTallerPanel() {
   tallerPanel.resetProgress()

  }

  private fun closeEditorOnUi() {
    val editActivity = getEditActivity
    // With a beauty agent target the activity applies and exports the image; otherwise the panel
    // is closed through the back action.
    if (editActivity != null && editActivity.hasBeautyAgentTarget()) {
      editActivity.applyAndExportImage()
    } else hidePanel()
  }
  // Animation
  private fun updateLinePositions() {
    // Maps the engine's line heights back to view coordinates. The displayed bitmap grows by 10%
    // per 100 progress, e.g. 1000 px at progress 50 gives 1050. Each position reduces to
    // viewHeight - currentBitmapHeight + (lineHeight - totalHeight), so a line height equal to
    // getTotalHeight lands at the displayed image's top. setPositionsDefault then subtracts the
    // line's center offset.
    val viewer = mGPUImageViewer
    val h = viewer.height
    val viewHeight = h + mGPUImageViewer.top
    val addHeight = (mGPUImageViewer.getCurrentBitmapHeight() * 0.1f * (GLViewEngine.getInstance().getProgress() / 100.0f)).roundToInt()
    val currentBitmapHeight = addHeight + mGPUImageViewer.getCurrentBitmapHeight()
    val imageHeight = GLViewEngine.getInstance().getTotalHeight()
    val firstHeight = GLViewEngine.getInstance().getLineHeight(GLViewEngine.linePosition.TOP)
    val secondHeight =GLViewEngine.getInstance().getLineHeight(GLViewEngine.linePosition.MIDDLE)
    val thirdHeight = GLViewEngine.getInstance().getLineHeight(GLViewEngine.linePosition.BOTTOM)
    var scaleFirstHeight= viewHeight-currentBitmapHeight + currentBitmapHeight *((firstHeight - imageHeight)/currentBitmapHeight.toFloat())
    var scaleSecondHeight= viewHeight-currentBitmapHeight + currentBitmapHeight *((secondHeight - imageHeight)/currentBitmapHeight.toFloat())
    var scaleThirdHeight= viewHeight - currentBitmapHeight + currentBitmapHeight *  ( (thirdHeight-imageHeight)/currentBitmapHeight.toFloat())
    lines.setPositionsDefault(scaleFirstHeight.toFloat(), scaleSecondHeight.toFloat(), scaleThirdHeight.toFloat())}

  /**
   * Throws when called outside the span between onCreateView and onDestroyView.
   */
  fun getBinding() = _binding!!
  /**
   * The compare button stays disabled until a slider drag finishes, and a reset disables it again.
   */
  fun setCompareEnabled(isEnabled: Boolean) {
    rootView.findViewById<View>(R.id.featureRoomCompareBtn).apply {
        setEnabled(isEnabled)
    }
  }

  fun getImageBuffer(): ImageBufferWrapper? {
    return imageBuffer
  }

  fun setImageBuffer(value: ImageBufferWrapper?) {
    imageBuffer = value
  }

  // Model

  fun startApplyTask() : Boolean {
    // When isPurchaseRequired is false, which is when TallerIapHelper.isLocked() returns true, the
    // IAP flow is shown and false is returned without rendering.
    if (!isPurchaseRequired) {
      showIap(null)
      return false
    }

    // Reading editorCallback shows the busy indicator; each of the three outcomes in the
    // subscription below closes it.
    val mBusyEvent: BusySession? = editorCallback
    // IntRef carries the height out of the io-thread lambda: first the spring height, then the
    // output bitmap's height.
    val maxHeight = Ref.IntRef()
    Single.just(0)
        .map<Bitmap?> {
          val id = imageId
          val originalBuffer = ViewEngine.getInstance().getBuffer(id, 1.0, null)
          if (originalBuffer == null) {
            Log.error(TAG, "originalBuffer is null. onApply error")
            closePanel()
            return@map null
          }
          maxHeight.element = GLViewEngine.getInstance().getSpringHeight(originalBuffer.getHeight().toInt())
          // Example: a source 1000 px tall with spring height 1200 and constrained point.y 600
          // gives scale 2, so the source is drawn 500 px tall into rows 100 to 600, stretched
          // across the full output width over a black background.
          var point: Point = DimensionHelper.constraintDim(originalBuffer.getWidth().toInt(), maxHeight.element)
          if (PhotoQuality.isLargePhoto(imageId)) {
            point = DimensionHelper.constraintDimForLargePhoto(originalBuffer.getWidth().toInt(), maxHeight.element)
          }
          val config = Bitmap.Config.ARGB_8888
          val originalBitmap = BitmapHelper.createBitmap(originalBuffer.getWidth().toInt(), originalBuffer.getHeight().toInt(), config)
          originalBuffer.copyToBitmap(originalBitmap)
          val resultBitmap = BitmapHelper.createBitmap(point.x, point.y, config)
          val scale = maxHeight.element.toFloat() / point.y
          // Draw the original image at the bottom of a black canvas of the target size
          val canvas = Canvas(resultBitmap)
          canvas.drawColor(Color.BLACK)
          val paint = Paint()
          paint.isAntiAlias = true
          paint.isFilterBitmap = true
          val scaledHeight = (originalBitmap.height / scale).toInt()
          canvas.drawBitmap(originalBitmap, Rect(0, 0, originalBitmap.width, originalBitmap.height),
              Rect(0, point.y - scaledHeight, resultBitmap.width, resultBitmap.height), paint)
          // From here the apply step uses the output bitmap's real height, not the spring height.
          maxHeight.element = point.y
          originalBitmap.recycle()
          resultBitmap
        }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            { bitmap ->
              if (bitmap == null) {
                Log.debug(TAG, "onApply error")
                mBusyEvent?.close()
                closePanel()
              } else {
                applyOriginalBitmap(bitmap, maxHeight.element)
                mBusyEvent?.close()
              }
            },
            { t ->
              Log.warnWithThrowable(TAG, "Apply fail: ", t)
              mBusyEvent?.close()
            }
        ).let { addSubscription(it) }
    return true
  }

  fun setupViewer() {
    val mActivity = requireActivity()
    mGPUImageViewer = mActivity.findViewById(R.id.gpuImageViewer)
    // -5L is the default id; setupLargePhotoFaces overwrites it.
    imageId = -5L
    val status = StatusManager.getSharedInstance().getImageStateOrNull(StatusManager.getSharedInstance().imageId)
    if (status != null) {

      // The large buffer's presence chooses the path; with no image state neither runs, faceRect
      // stays null and the viewer gets no image update here.
      if(imageBuffer != null)
        setupLargePhotoFaces(status)
      else
        setupSmallPhoto(status)
    }

    // Tapping the image toggles the guide lines; lines is read at click time, after setupLines has
    // run.
    mGPUImageViewer.setOnClickListener{
      lines.setLinesVisible(!lines.isVisible())
    }
  }

  fun setupCompareButton () {
    // Pressing shows the unedited image and hides the lines; release restores both and reports a
    // click. ACTION_UP returns false and every other action returns true.
    rootView.findViewById<View>(R.id.featureRoomCompareBtn).setOnTouchListener { v, event ->
      when(event.action) {
        MotionEvent.ACTION_DOWN ->{
          lines.setLinesVisible(false)
          mGPUImageViewer.setAfterImageVisible(true)
          true
        }

        MotionEvent.ACTION_UP ->  {
          lines.setLinesVisible(true)
          mGPUImageViewer.setAfterImageVisible(false)
          v.performClick()
          false
        }
        else -> true
      }
    }
    setCompareEnabled(false)
  }
  // Registers the large photo buffer and scales the face data to it
  fun setupLargePhoto() {
    // Does nothing unless a buffer was set. The face counts as valid when the face index is
    // neither -1 nor -2, is below the list size and the entry is non-null.
    if (imageBuffer == null) return
    val id = StatusManager.getSharedInstance().imageId
    val imageState = StatusManager.getSharedInstance().getImageStateOrNull(id)

    var isValidFace = false
    if (imageState != null && imageState.faceIndex != -2 && imageState.faceIndex != -1) {
      val size = imageState.getFaceList().size
      if (size > imageState.faceIndex) {
        val face = imageState.getFaceList()[imageState.faceIndex]
        if (face != null) {
          isValidFace = true
        }
      }
    }
    try {
      // The buffer is registered under -13L even without a valid face, so the viewer can load it.
      ViewEngine.getInstance().setImageBuffer(-13L, imageBuffer)
      if (isValidFace) {
        faceList = imageState!!.getFaceList()
        val selectedFaceIdx = imageState.faceIndex
        val oriBuffer: ImageBufferWrapper? =
            ViewEngine.getInstance().getBuffer(StatusManager.getSharedInstance().imageId, 1.0, null)
        if (oriBuffer == null) {
          Log.error(TAG, "setupLargePhoto: oriBuffer is null")
          return
        }
        // Only the selected face is rescaled from the original buffer's size to the large buffer;
        // the other entries in mLargePhotoFaceList are plain copies.
        val lpAlignment: UIFaceAlignmentData = FaceDataScaler.copyAndScaleAlignmentData(
            imageState.getFaceList()[imageState.faceIndex].alignmentData, oriBuffer, imageBuffer)
        val lpFaceRect = FaceDataScaler.scaleRectToBuffer(
            faceList!![selectedFaceIdx].faceRect, oriBuffer, imageBuffer)
        mLargePhotoFaceList = ArrayList()
        faceList?.let {
          for (f in it) {
            mLargePhotoFaceList.add(FaceData(f))
          }
        }
        val face = mLargePhotoFaceList[selectedFaceIdx]
        face.alignmentData = lpAlignment
        face.faceRect = lpFaceRect
      }
    } catch (e: Throwable) {
      // Failures are logged and may leave mLargePhotoFaceList uninitialised, which
      // setupLargePhotoFaces checks.
      Log.errorWithThrowable(TAG, "setUpLargePhoto: ", e)
    }
  }

  /**
   * faceRect gets a copy of the selected face's rect when the index is in range and the entry is
   * non-null, else null; the viewer then loads image -5L with default settings and the current
   * effect strength.
   */
  fun setupSmallPhoto(imageState: ImageStateInfo) = with(imageState) {
    faceRect =
        if (faceIndex > -1 && faceIndex < getFaceList().size && getFaceList()[faceIndex] != null)
          UIFaceRect(getFaceList()[faceIndex].faceRect)
        else null

    mGPUImageViewer.updateImage(
        -5L,
        DevelopSetting.createDefault(),
        GLViewEngine.EffectStrength(TallerFragment2.getEffectStrength()),
        GLViewEngine.EffectParam.ExtraFunc.None,
        false
    )
  }
  fun setupLargePhotoFaces(imageState: ImageStateInfo) {
    faceRect =
        if (imageState.faceIndex > -1 && imageState.faceIndex< imageState.getFaceList().size
            && imageState.getFaceList()[imageState.faceIndex] != null
            && ::mLargePhotoFaceList.isInitialized)
          // Reads mLargePhotoFaceList, which setupLargePhoto fills only when the face was valid.
          // It stays uninitialised when scaling did not complete, so that case is checked first.
          UIFaceRect(mLargePhotoFaceList[imageState.faceIndex].faceRect)
        else null
    // Switches to the large buffer's id, so startApplyTask reads the same buffer the viewer is
    // given here.
    imageId = -13L
    val setting = DevelopSetting.createDefault()
    val effectStrength = GLViewEngine.EffectStrength(TallerFragment2.getEffectStrength())
    mGPUImageViewer.updateImage(
        -13L,
        setting,
        effectStrength,
        GLViewEngine.EffectParam.ExtraFunc.None,
        false
    )
  }
  /**
   * Each read shows a busy indicator and returns its session, or null without a live activity.
   */
  val editorCallback: BusySession? get() {
      val activity = getEditActivity
      return activity?.showBusyIndicator()
    }

  private val isPurchaseRequired: Boolean get() {
    return !TallerIapHelper.isLocked()
  }

  /**
   * onIapCancel is handed on to the activity; startApplyTask passes null.
   */
  fun showIap(onIapCancel: Runnable?) {
    val activity = getEditActivity
    activity?. postWithCallback(onIapCancel, true)
  }

  fun savePanelVisited() {
    PreferenceHelper.markTallerIntroDialogShown()
  }

  /**
   * bMax picks the max or the min message; while a dialog is up further calls do nothing, and
   * dismissal clears the flag.
   */
  fun showMaxMinDialog(bMax: Boolean) {
    val mActivity = activity
    if (!isDialogShown && mActivity != null) {
      isDialogShown = true
      val dialog: Dialog = AlertDialog.ThemedBuilder(mActivity)
          .setNoTitleStyle()
          .setPositiveButton(R.string.dialog_Ok, null)
          .setMessage(if (bMax) R.string.spring_max else R.string.spring_min)
          .show()
      dialog.setOnDismissListener { isDialogShown = false }
    }
  }

  fun showIapPayload(payloadPreviewInfo: PayloadPreviewInfo) {
    val mEditViewActivity = getEditActivity

    mEditViewActivity?.handleIapPreview(payloadPreviewInfo)
  }

  private fun showIapPreview() {
    // Built on every slider change; limit_times takes CloudExportHelper.tallerStatus as it is at
    // that moment.
    val payloadPreviewInfo = PayloadPreviewInfo()
    payloadPreviewInfo.type = "Taller"
    payloadPreviewInfo.sourceType = "photoedit_taller_panel"
    payloadPreviewInfo.backAction = "hide"
    payloadPreviewInfo.limit_times = CloudExportHelper.tallerStatus
    showIapPayload(payloadPreviewInfo)
  }

  override fun addSubscription(subscription: Disposable?) {
    // Throws on a null subscription because of !!.
    disposables5.add(subscription!!)
  }

  private fun setBackAction(backRunnable: Runnable) {
    val mEditViewActivity = getEditActivity
    mEditViewActivity?.addRunnableToGate(backRunnable)
  }

  /**
   * Hands the current progress, the three line ratios and the output height to GLViewEngine,
   * together with that height scaled to the viewer. On success the result is saved to a file only
   * on the large-photo path, then TallerHelper continues with the bitmap and closes the panel when
   * done; a null result does nothing more, and failure closes the panel.
   */
  fun applyOriginalBitmap(originalBitmap: Bitmap, maxHeight: Int) {
    val ratios = lines.getRatios()
    GLViewEngine.getInstance().createSpringBitmap(GLViewEngine.getInstance().getProgress(),
        ratios.firstRatio , ratios.secondRatio, ratios.thirdRatio , maxHeight,
        mGPUImageViewer.scaleToCurrentHeight(maxHeight),
        originalBitmap, object : GLViewEngine.Callback<Bitmap?> {
      override fun onSuccess(userData: Any?, result: Bitmap?) {
        if (result != null) {
          val imageBufferWrapper = ImageBufferWrapper(result)
          val fileName = if (getImageBuffer() != null)
            TallerHelper.saveResultImage(imageId, imageBufferWrapper)
          else null
          TallerHelper.startTallerProcess(requireActivity(), result, fileName) {
            closePanel()
          }
        }
      }

      override fun onFailure(userData: Any?, msg: String) {
        Log.debug(TAG, "IGLViewEngineCallback onCancel. msg=$msg")
        closePanel()
      }

    })
  }

  fun setupLines() {
    // Height comes from the large buffer if set, else from ViewEngine's buffer for the current
    // image, and is 0 when neither exists; faceRect must already hold setupViewer's choice.
    val buffer = imageBuffer
    val imageHeight: Int? = if (buffer != null) {
      buffer.getHeight().toInt()
    } else {
      ViewEngine.getInstance().getImageBuffer(StatusManager.getSharedInstance().imageId)?.getHeight()?.toInt()
    }
    lines = LinesController(
        LinesParams(mGPUImageViewer, imageHeight ?: 0, rootView.findViewById(R.id.taller_line_1), rootView.findViewById(R.id.taller_line_2), rootView.findViewById(R.id.taller_line_3), faceRect),
        object : LinesController.LinesCallback {
          override fun onDragStart() {
            // Starting a line drag resets the slider.
            hideTallerPanel()
          }
        }
    )
  }

  companion object

  /**
   * Owns the three guide-line views. lineViews stays in top-to-bottom order because entries are
   * swapped when a drag crosses lines, and each slot keeps its own icon. linePositions is a
   * snapshot of y values that getRatios turns into ratios, cached until invalidateRatios.
   */
  class LinesController(linesPara: LinesParams, private val linesCallback: LinesCallback) {
    private var draggingLine: View? = null
    /**
     * Null means getRatios must recompute from linePositions.
     */
    private var cachedRatios: Ratios? = null
    /**
     * Distance from the touch point to the line's top, so a dragged line keeps its offset from the
     * finger.
     */
    private var touchOffset = 0f
    /**
     * -1 means no pointer owns a drag.
     */
    private var activePointerId = -1
    /**
     * True while the viewer shows the unstretched image; restoreImage resets the viewer once and
     * sets it.
     */
    private var isImageReset = true
    private val lineIcons = listOf(
        R.drawable.icon_taller_neck,
        R.drawable.icon_taller_waist,
        R.drawable.icon_taller_ankle
    )
    // Drags one line at a time, tracked by the first pointer that touched it
    private val lineTouchListener = View.OnTouchListener { line, event ->
      line.performClick()
      // The first pointer claims the line; while another pointer owns a drag, events from other
      // pointers are consumed and ignored.
      val pointerId = event.getPointerId(event.actionIndex)
      if (activePointerId == -1) {
        draggingLine = line
        activePointerId = pointerId
      } else if (activePointerId != pointerId && draggingLine != null) {
        return@OnTouchListener true
      }
      when (event.actionMasked) {
        // Down resets the slider through the callback, drops cached ratios and restores the
        // unstretched image, so the drag works against the original height.
        MotionEvent.ACTION_DOWN -> {
          linesCallback.onDragStart()
          line.bringToFront()
          touchOffset = line.y - event.rawY
          notifyDragStarted()
          restoreImage()
        }
        MotionEvent.ACTION_MOVE -> {
          // Move clamps the line to the displayed image, reorders lines the drag has passed and
          // re-snapshots positions.
          line.y = clampPosition(event.rawY + touchOffset)
          swapCrossedLines()
          clearRatios()
        }
        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
          // Release frees the drag for the next pointer.
          activePointerId = -1
          draggingLine = null
        }
      }
      true
    }
    /**
     * Index order is top, middle, bottom; swapLines keeps it matching y order.
     */
    private val lineViews: MutableList<View> =
        mutableListOf(linesPara.topLine, linesPara.middleLine, linesPara.bottomLine)

    /**
     * Each line gets its icon and the shared touch listener.
     */
    init {
      val topLine = linesPara.topLine
      topLine.findViewById<ImageView>(R.id.springViewLineImage).setImageResource(lineIcons[0])
      topLine.setOnTouchListener(lineTouchListener)
      val middleLine = linesPara.middleLine
      middleLine.findViewById<ImageView>(R.id.springViewLineImage).setImageResource(lineIcons[1])
      middleLine.setOnTouchListener(lineTouchListener)
      val bottomLine = linesPara.bottomLine
      bottomLine.findViewById<ImageView>(R.id.springViewLineImage).setImageResource(lineIcons[2])
      bottomLine.setOnTouchListener(lineTouchListener)
    }

    private val viewer: GPUImageViewer = linesPara.mGPUImageViewer
    private val faceRect: UIFaceRect? = linesPara.uiFaceRect
    /**
     * Snapshot of the lines' y at construction; clearRatios refreshes it.
     */
    private val linePositions: MutableList<Float> =
        mutableListOf(linesPara.topLine.y, linesPara.middleLine.y, linesPara.bottomLine.y)
    private val imageHeight: Int = linesPara.imageHeight

    fun updateLineLayouts() {
      for (view in lineViews) {
        // Each line's width becomes viewer.right while it keeps its own height.
        view.layoutParams = RelativeLayout.LayoutParams(viewer.right, view.height)
      }
    }

    // Bitmap height on screen, including the stretch while the image is not reset
    fun getDisplayedImageHeight(): Int {
      // Example: a 1000 px bitmap at progress 50 adds 1000 * 0.1 * 0.5 = 50, giving 1050.
      val extraHeight = if (isImageReset) 0
          else (viewer.getCurrentBitmapHeight() * 0.1f * (GLViewEngine.getInstance().getProgress() / 100.0f)).roundToInt()
      return viewer.getCurrentBitmapHeight() + extraHeight
    }

    fun getLineCenterOffset(): Int {
      // The top slot's height stands in for all three lines.
      return lineViews[0].height / 2
    }

    /**
     * Null when the view is not one of the lines.
     */
    fun indexOfLine(lineView: View): Int? {
      for (i in 0 until lineViews.size) {
        if (lineViews[i] == lineView) {
          return i
        }
      }
      return null
    }

    // Line positions relative to the displayed image, negative values clamped to 0
    fun getRatios(): Ratios {
      // Ratios measure line centers from the displayed image's top, which sits displayedHeight
      // above the viewer's bottom. Example: bottom 1200, height 1000, line y 300 and offset 20
      // give (320 - 200) / 1000 = 0.12.
      if (cachedRatios == null) {
        val displayedHeight = getDisplayedImageHeight()
        val imageTop = viewer.bottom - displayedHeight
        val firstCenter = linePositions[0] + getLineCenterOffset()
        val secondCenter = linePositions[1] + getLineCenterOffset()
        val thirdCenter = linePositions[2] + getLineCenterOffset()
        // Every field is assigned below, so the Ratios defaults never reach callers.
        cachedRatios = Ratios()
        val top = imageTop.toFloat()
        val height = displayedHeight.toFloat()
        cachedRatios!!.firstRatio = (firstCenter - top) / height
        cachedRatios!!.secondRatio = (secondCenter - top) / height
        cachedRatios!!.thirdRatio = (thirdCenter - top) / height
      }
      // Ratios from lines above the image become 0; values above 1 are kept.
      cachedRatios!!.firstRatio = if (cachedRatios!!.firstRatio >= 0.0f) cachedRatios!!.firstRatio else 0.0f
      cachedRatios!!.secondRatio = if (cachedRatios!!.secondRatio >= 0.0f) cachedRatios!!.secondRatio else 0.0f
      cachedRatios!!.thirdRatio = if (cachedRatios!!.thirdRatio >= 0.0f) cachedRatios!!.thirdRatio else 0.0f
      return cachedRatios!!
    }

    // Places the lines from the saved ratios, the face position or evenly over the image
    fun updateFromImage() {
      val imageState = StatusManager.getSharedInstance()
          .getImageStateOrNull(StatusManager.getSharedInstance().imageId)
      val firstRatio: Float
      val secondRatio: Float
      val thirdRatio: Float
      // Uses the stored face scores when a face is selected; all-zero scores count as no stored
      // positions.
      if (imageState != null && imageState.faceIndex >= 0) {
        firstRatio = imageState.getFaceList()[imageState.faceIndex].getAttributes().getFirstScore()
        secondRatio = imageState.getFaceList()[imageState.faceIndex].getAttributes().getSecondScore()
        thirdRatio = imageState.getFaceList()[imageState.faceIndex].getAttributes().getThirdScore()
      } else {
        thirdRatio = 0.0f
        firstRatio = 0.0f
        secondRatio = 0.0f
      }
      val viewBottom = viewer.height + viewer.top
      val bitmapHeight = viewer.getCurrentBitmapHeight()
      val imageTop = (viewBottom - bitmapHeight).toFloat()
      val rect = faceRect
      var baseOnCenter = false
      val firstPos: Float
      val secondPos: Float
      val thirdPos: Float
      if (rect != null) {
        if (firstRatio == 0.0f && secondRatio == 0.0f && thirdRatio == 0.0f) {
          // With no stored positions the lines follow the face. Example: bitmap 1000 and image
          // 2000 give scale 0.5; a face from 200 to 600 becomes bottom 300 and height 200;
          // 300/1000 is below 0.7, so with imageTop 100 the lines go to 400, min(1000, 900) = 900
          // and min(1600, 1000) = 1000.
          val height = bitmapHeight.toFloat()
          val scale = height / imageHeight
          val faceBottom = rect.getBottom()
          val scaledFaceBottom = (faceBottom * scale).roundToInt()
          val scaledFaceHeight = ((faceBottom - rect.getTop()) * scale).roundToInt()
          if (scaledFaceBottom / height < 0.7f) {
            firstPos = scaledFaceBottom + imageTop
            secondPos = (scaledFaceHeight * 3 + firstPos).coerceAtMost(0.8f * height + imageTop)
            thirdPos = (scaledFaceHeight * 6 + firstPos).coerceAtMost(imageTop + height * 0.9f)
          } else {
            // A face ending low in the image falls back to even quarters.
            firstPos = height / 4.0f + imageTop
            secondPos = height / 2.0f + imageTop
            thirdPos = height * 3.0f / 4.0f + imageTop
          }
        } else {
          val height = bitmapHeight.toFloat()
          firstPos = firstRatio * height + imageTop
          secondPos = secondRatio * height + imageTop
          thirdPos = height * thirdRatio + imageTop
          // Stored positions mark line centers, so setPositionsDefault subtracts the center
          // offset; the face and quarter placements set line tops directly.
          baseOnCenter = true
        }
      } else {
        val height = bitmapHeight.toFloat()
        firstPos = height / 4.0f + imageTop
        secondPos = height / 2.0f + imageTop
        thirdPos = height * 3.0f / 4.0f + imageTop
      }
      // The new y values are snapshotted and cached ratios dropped, so the next getRatios measures
      // this layout.
      setPositionsDefault(firstPos, secondPos, thirdPos, baseOnCenter)
      clearRatios()
      invalidateRatios()
    }

    fun isVisible(): Boolean {
      return lineViews[0].visibility == View.VISIBLE
    }

    fun restoreImage() {
      // The viewer is reset once per stretch; setImageReset(false) from setProgress re-arms it.
      if (!isImageReset) {
        viewer.resetImage()
        isImageReset = true
      }
    }

    // Keeps the line order by swapping a dragged line with any line it passed
    fun swapCrossedLines() {
      if (draggingLine != null) {
        for (line in lineViews) {
          // Each swap exchanges the two views' slots and icons, so the dragged line is compared by
          // its new index afterwards.
          if (areLinesCrossed(line, draggingLine!!)) {
            swapLines(line, draggingLine!!)
          }
        }
      }
    }

    fun clearRatios() {
      // Copies each slot's current y into linePositions; cachedRatios is untouched, so callers
      // needing fresh ratios also call invalidateRatios.
      for (i in 0 until linePositions.size) {
        linePositions[i] = lineViews[i].y
      }
    }

    fun notifyDragStarted() {
      linesCallback.onDragStart()
      invalidateRatios()
    }

    fun invalidateRatios() {
      cachedRatios = null
    }

    fun setImageReset(isImageReset: Boolean) {
      this.isImageReset = isImageReset
    }

    fun setLinesVisible(isVisible: Boolean) {
      // INVISIBLE keeps the lines in layout, so their y and height stay usable for ratio math.
      val visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
      for (view in lineViews) {
        view.visibility = visibility
      }
    }

    /**
     * baseOnCenter treats the inputs as line centers and subtracts half the top line's height;
     * false places the line tops.
     */
    fun setPositionsDefault(firstLinePos: Float, secLinePos: Float, thirdLinePos: Float, baseOnCenter: Boolean = true) {
      Log.debug(TAG, "Set Position: $firstLinePos, $secLinePos. $thirdLinePos")
      val offset = (if (baseOnCenter) getLineCenterOffset() else 0).toFloat()
      lineViews[0].y = firstLinePos - offset
      lineViews[1].y = secLinePos - offset
      lineViews[2].y = thirdLinePos - offset
    }

    fun replaceLine(lineView: View, position: Int) {
      lineViews[position] = lineView
      // The icon follows the slot, so a moved line shows the icon for its new position.
      lineView.findViewById<ImageView>(R.id.springViewLineImage).setImageResource(lineIcons[position])
    }

    /**
     * Lines count as crossed when index order and y order disagree, e.g. slot 0 at y 500 and slot
     * 1 at y 400.
     */
    fun areLinesCrossed(firstLine: View, secLine: View): Boolean {
      if (firstLine == secLine) {
        return false
      }
      val firstIndex = indexOfLine(firstLine)
      val secIndex = indexOfLine(secLine)
      return firstIndex != null && secIndex != null
          && (firstIndex > secIndex) != (firstLine.y > secLine.y)
    }

    /**
     * Returns false for the same view twice or a view that is not a line.
     */
    fun swapLines(firstLine: View, secLine: View): Boolean {
      if (firstLine == secLine) {
        return false
      }
      val firstIndex = indexOfLine(firstLine)
      val secIndex = indexOfLine(secLine)
      if (firstIndex != null && secIndex != null) {
        replaceLine(secLine, firstIndex)
        replaceLine(firstLine, secIndex)
        return true
      }
      return false
    }

    // Keeps the line center inside the displayed image
    fun clampPosition(pos: Float): Float {
      var result = pos
      val center = getLineCenterOffset() + pos
      val imageTop = viewer.bottom - getDisplayedImageHeight()
      // Example: bottom 1200, displayed height 1000, offset 20; pos 1190 has center 1210 and
      // becomes 1180, while pos 150 has center 170, above the top at 200, and becomes 180.
      if (!(center <= viewer.bottom) || !(center >= imageTop)) {
        result = if (center > viewer.bottom) {
          viewer.bottom.toFloat() - getLineCenterOffset()
        } else {
          imageTop.toFloat() - getLineCenterOffset()
        }
      }
      return result
    }

    /**
     * Implemented by the fragment to reset the slider when a drag begins.
     */
    interface LinesCallback {
      fun onDragStart()
    }

    class Ratios {
      var firstRatio = 15.0f
      var secondRatio = 35.0f
      var thirdRatio = 70.0f
    }
  }

  /**
   * Carries the viewer, the source image height, the three line views in top-to-bottom order and
   * the face rect into LinesController's constructor.
   */
  class LinesParams(
      val mGPUImageViewer: GPUImageViewer,
      val imageHeight: Int,
      val topLine: View,
      val middleLine: View,
      val bottomLine: View,
      val uiFaceRect: UIFaceRect?
  )

}
