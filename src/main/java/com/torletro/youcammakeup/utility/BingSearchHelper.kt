/*
 * Connects a Flutter image-search screen to the native app through Pigeon callbacks. Config and
 * logging calls are answered here, while "use" and "back" actions go to the host's UiAction. Face
 * detection runs on a background coroutine: it resolves a file path, loads a scaled bitmap, wraps
 * it in an image buffer and asks VenusHelper for faces. Each face becomes a search object carrying
 * its box, 84 landmarks, pose and mask flag, all scaled to source-file pixels. The answer goes
 * back through the Pigeon result with the incoming request id and tag, and the listener releases
 * the buffer wrapper.
 */
package com.torletro.youcammakeup.utility

import android.app.Activity
import app.multilayer.MediaStoreHelper
import com.torletro.youcammakeup.core.VenusPhotoHolder
import com.torletro.youcammakeup.flutter.PigeonBingSearch
import com.torletro.youcammakeup.jniproxy.UIFacePoint
import com.torletro.youcammakeup.jniproxy.UIImageOrientation
import com.torletro.youcammakeup.jniproxy.UIMakeupLiveFaceAlignData
import com.torletro.youcammakeup.kernelctrl.VenusHelper
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper
import com.pf.common.utility.Log
import face.data.FaceData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.stream.Collectors

/**
 * Serves as the Flutter side's event callback API; uiAction is supplied by the host and receives
 * every use and back action.
 */
class BingSearchHelper(activity: Activity, val uiAction: UiAction, private val searchPlaceholder: String? = null, private val searchSuggestion: String? = null): AIHelper(activity), PigeonBingSearch.BingSearchEventCallbackApi {
    companion object {
        private const val TAG = "BingSearchHelper"
    }

    // The search room's config as the Flutter API names it: the app's server and test-server
    // switch, the product and platform strings; the picked image is used, not only searched.
    override fun getEnvParam(): PigeonBingSearch.BingSearchConfig {
        // A null server URL is sent as an empty string rather than null.
        return PigeonBingSearch.BingSearchConfig.Builder()
            .setVersionType("for Android")
            .setProduct("YouCam Makeup")
            .setApiUrl(YMKNetworkAPI.getServerUrl() ?: "")
            .setUseTestServer(YMKNetworkAPI.isTestServer())
            .setSearchOnly(false)
            .build()
    }

    override fun logHttpRequest(request: String, requestDate: Long, finishDate: Long, statusCode: Long, response: String) {
        logRequest(request, requestDate, finishDate, statusCode, response)
    }

    override fun logEvent(key: String, params: Map<String, Any>) {
        AIHelper.logEvent(key, HashMap(params))
    }

    override fun logFirebaseEvent(key: String, params: Map<String, Any>) {
        AIHelper.sendEvent(key, HashMap(params))
    }

    /**
     * The VoidResult is passed on unanswered, so the uiAction implementation is the one that must
     * complete it.
     */
    override fun onUse(imagePath: String?, param: PigeonBingSearch.SearchResult?, isUserPhoto: Boolean, contentUrl: String, fileId: String?, result: PigeonBingSearch.VoidResult) {
        forwardToUi(imagePath, param, isUserPhoto, contentUrl, fileId, result)
    }

    override fun onBack() {
        uiAction.cancelSearch()
    }

    override fun onFaceDetection(data: PigeonBingSearch.SearchResult, result: PigeonBingSearch.Result2<PigeonBingSearch.SearchResult>) {
        // Each call creates a fresh scope on the IO dispatcher, not bound to any lifecycle. The
        // catch turns a failed lookup into result.onError instead of a crash: a non-numeric
        // mediaId, a missing store entry or a null path from the !! checks.
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            try {
                onFaceDetectionImpl(data, result)
            } catch (e: Exception) {
                result.onError(e)
            }
        }
    }

    fun logRequest(request: String, requestDate: Long, finishDate: Long, statusCode: Long, response: String) {
        // Logs the full request and response text together with the timing and status values.
        Log.g(TAG, "request: $request, requestDate: $requestDate, finishDate: $finishDate, statusCode: $statusCode, response: $response")
    }

    suspend fun onFaceDetectionImpl(data: PigeonBingSearch.SearchResult, result: PigeonBingSearch.Result2<PigeonBingSearch.SearchResult>) {
        withContext(Dispatchers.IO) {
            // A stored media id takes precedence over the given image path
            val filePath = when {
                null != data.mediaId -> {
                    // The mediaId string is parsed as a Long, and the query result and its
                    // filePath must both be non-null here.
                    MediaStoreHelper.getSettingsStore().query(data.mediaId!!.toLong())!!.filePath!!
                }
                else -> {
                    data.imagePath!!
                }
            }
            // loadScaledBitmap returns the bitmap with a factor that maps its pixel coordinates
            // back to the source file, so every coordinate below is multiplied by it before it
            // leaves this method.
            val resizedBitmapPair = AIHelper.loadScaledBitmap(filePath)
            val bitmap = resizedBitmapPair.first
            val scale = resizedBitmapPair.second

            // The bitmap is recycled as soon as the wrapper exists, so later steps read only
            // wrapper and the numeric scale.
            val wrapper = ImageBufferWrapper(bitmap).apply {
                bitmap.recycle()
            }

            val facesResult = ArrayList<PigeonBingSearch.BingSearchFace>()
            // The image is treated as unrotated. The Pigeon result is answered from this listener,
            // not after detectFaces returns.
            VenusHelper.getInstance().detectFaces(wrapper, UIImageOrientation.ImageRotate0, object : VenusHelper.FaceDetectionListener {
                override fun onFacesDetected(faceList: MutableList<FaceData>?) {
                    if (null != faceList && faceList.isNotEmpty()) {
                        // Runs once, before the loop below asks VenusPhotoHolder for each face's
                        // alignment data and points.
                        VenusPhotoHolder.getInstance().analyzeImage(wrapper.imageBuffer)
                        // Face geometry is multiplied by the bitmap's scale factor
                        faceList.forEach { face ->
                            val pose = VenusHelper.getInstance().getFacePose(face.faceRect)
                            var iterator: PigeonBingSearch.Landmark
                            // This local shadows the incoming search result; the final builder
                            // sees data.requestId and data.requestTag from the outer parameter only
                            // because it sits outside this loop.
                            val data = UIMakeupLiveFaceAlignData().also {
                                VenusPhotoHolder.getInstance().getFaceAlignmentDataForSticker(face.faceRect, it)
                            }
                            // Indices 0 through 83 give 84 landmarks in index order. With a scale
                            // of 2.5, a point at x = 100 is sent as 250.0.
                            val facePointList = (0..83).toList().stream().map {
                                iterator = UIFacePoint().run {
                                    VenusPhotoHolder.getInstance().getFacePointFromFaceAlignData(it, data, this)
                                    PigeonBingSearch.Landmark.Builder()
                                        .setX((x * scale).toDouble())
                                        .setY((y * scale).toDouble())
                                        .build()
                                }
                                iterator
                            }.collect(Collectors.toList())
                            val isMaskDetected = VenusHelper.getInstance().getIsMaskDetected(face.faceRect)
                            // The rectangle becomes left/top plus width/height. With left 40,
                            // right 140 and scale 2, this yields left 80 and width 200. Every face
                            // is labelled "face" and marked as having no glasses.
                            facesResult.add(
                                PigeonBingSearch.BingSearchFace.Builder()
                                    .setLeft((face.faceRect.left * scale).toDouble())
                                    .setTop((face.faceRect.top * scale).toDouble())
                                    .setWidth(((face.faceRect.right - face.faceRect.left) * scale).toDouble())
                                    .setHeight(((face.faceRect.bottom - face.faceRect.top) * scale).toDouble())
                                    .setLabel("face")
                                    .setLandmarks(facePointList)
                                    .setYaw(pose.yaw.toDouble())
                                    .setPitch(pose.pitch.toDouble())
                                    .setRoll(pose.roll.toDouble())
                                    .setHasMask(isMaskDetected)
                                    .setHasGlasses(false)
                                    .build()
                            )
                        }
                        // Faces are listed in the order the detector returned them.
                        result.onSuccess(PigeonBingSearch.SearchResult.Builder().setRequestId(data.requestId).setRequestTag(data.requestTag).setObjects(facesResult).build())
                        wrapper.release()
                    } else {
                        // A null or empty face list still counts as success, with an empty object
                        // list instead of an error.
                        result.onSuccess(PigeonBingSearch.SearchResult.Builder().setRequestId(data.requestId).setRequestTag(data.requestTag).setObjects(emptyList()).build())
                        wrapper.release()
                    }
                }

                // On cancel the buffer is freed first, then the Flutter call fails with a
                // Throwable whose message is "onCancel".
                override fun onCancel() {
                    wrapper.release()
                    result.onError(Throwable("onCancel"))
                }
            })
        }
    }

    fun forwardToUi(imagePath: String?, param: PigeonBingSearch.SearchResult?, isUserPhoto: Boolean, contentUrl: String, fileId: String?, result: PigeonBingSearch.VoidResult) {
        uiAction.startSearch(imagePath, param, isUserPhoto, contentUrl, fileId, result)
    }

    /**
     * Implemented by the host: startSearch receives the chosen image, its search result and the
     * Pigeon callback to complete, and cancelSearch is called on back.
     */
    interface UiAction {
        fun startSearch(imagePath: String?, param: PigeonBingSearch.SearchResult?, isUserPhoto: Boolean, contentUrl: String, fileId: String?, result: PigeonBingSearch.VoidResult)
        fun cancelSearch()
    }
}
