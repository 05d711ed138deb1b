/*
 * Carries the result page's inputs through Intent extras under fixed string keys. writeToIntent
 * turns every null string into an empty one, and fromIntent turns every missing string into an
 * empty one, with 0 for missing ids and false for missing flags, so the params never hold null
 * strings. The key set is shared by both methods, so an intent written by writeToIntent reads back
 * field for field.
 */
package app.share

import android.content.Intent

/**
 * Parameters of the result page, carried in the extras of the launching [Intent].
 */
data class ResultPageParams(
    val savedImageId: Long,
    val imageUriString: String,
    val beforeImageId: Long,
    val lookId: String,
    val lookType: String,
    val cameraPageClassName: String, // fully-qualified; empty => default CameraActivity
    val directFromCamera: Boolean,
    val directFromHairCam: Boolean,
    val directFromViewEngine: Boolean,
    val entrySource: String,
    val videoPath: String,         // empty => photo mode
) {
    /**
     * Derived on each read rather than stored, so it always follows videoPath; any non-empty path,
     * even one pointing at no file, means video mode.
     */
    val hasVideo: Boolean get() = videoPath.isNotEmpty()

    companion object {
        // Private, so code outside the companion must go through writeToIntent and fromIntent
        // rather than using the keys by name.
        private const val KEY_SAVED_IMAGE_ID = "result_page_saved_image_id"
        private const val KEY_IMAGE_URI_STRING = "result_page_image_uri_string"
        private const val KEY_BEFORE_IMAGE_ID = "result_page_before_image_id"
        private const val KEY_LOOK_ID = "result_page_look_id"
        private const val KEY_LOOK_TYPE = "result_page_look_type"
        private const val KEY_CAMERA_PAGE_CLASS_NAME = "result_page_camera_page_class_name"
        private const val KEY_DIRECT_FROM_CAMERA = "result_page_direct_from_camera"
        private const val KEY_DIRECT_FROM_HAIR_CAM = "result_page_direct_from_hair_cam"
        private const val KEY_DIRECT_FROM_VIEW_ENGINE = "result_page_direct_from_view_engine"
        private const val KEY_ENTRY_SOURCE = "result_page_entry_source"
        private const val KEY_VIDEO_PATH = "result_page_video_path"

        /** Writes the params onto the intent so [fromIntent] can read them back. */
        @JvmStatic
        fun writeToIntent(
            intent: Intent,
            savedImageId: Long,
            imageUriString: String?,
            beforeImageId: Long,
            lookId: String?,
            lookType: String?,
            cameraPageClassName: String?,
            directFromCamera: Boolean,
            directFromHairCam: Boolean,
            directFromViewEngine: Boolean,
            entrySource: String?,
            videoPath: String?,
        ) {
            // fromIntent reads an absent id as 0, so an id of 0 cannot be told apart from a
            // missing one.
            intent.putExtra(KEY_SAVED_IMAGE_ID, savedImageId)
            // Null becomes empty here, matching the empty fallback in fromIntent, so null and
            // empty arrive the same way.
            intent.putExtra(KEY_IMAGE_URI_STRING, imageUriString ?: "")
            intent.putExtra(KEY_BEFORE_IMAGE_ID, beforeImageId)
            intent.putExtra(KEY_LOOK_ID, lookId ?: "")
            intent.putExtra(KEY_LOOK_TYPE, lookType ?: "")
            // An empty class name later makes ResultPageHost fall back to CameraActivity.
            intent.putExtra(KEY_CAMERA_PAGE_CLASS_NAME, cameraPageClassName ?: "")
            intent.putExtra(KEY_DIRECT_FROM_CAMERA, directFromCamera)
            intent.putExtra(KEY_DIRECT_FROM_HAIR_CAM, directFromHairCam)
            intent.putExtra(KEY_DIRECT_FROM_VIEW_ENGINE, directFromViewEngine)
            intent.putExtra(KEY_ENTRY_SOURCE, entrySource ?: "")
            // A null or empty videoPath both lead to photo mode on the reading side.
            intent.putExtra(KEY_VIDEO_PATH, videoPath ?: "")
        }

        /** Reads the params from the launching intent; missing strings become empty. */
        @JvmStatic
        fun fromIntent(intent: Intent): ResultPageParams = ResultPageParams(
            savedImageId = intent.getLongExtra(KEY_SAVED_IMAGE_ID, 0L),
            imageUriString = intent.getStringExtra(KEY_IMAGE_URI_STRING) ?: "",
            beforeImageId = intent.getLongExtra(KEY_BEFORE_IMAGE_ID, 0L),
            lookId = intent.getStringExtra(KEY_LOOK_ID) ?: "",
            lookType = intent.getStringExtra(KEY_LOOK_TYPE) ?: "",
            cameraPageClassName = intent.getStringExtra(KEY_CAMERA_PAGE_CLASS_NAME) ?: "",
            directFromCamera = intent.getBooleanExtra(KEY_DIRECT_FROM_CAMERA, false),
            directFromHairCam = intent.getBooleanExtra(KEY_DIRECT_FROM_HAIR_CAM, false),
            directFromViewEngine = intent.getBooleanExtra(KEY_DIRECT_FROM_VIEW_ENGINE, false),
            entrySource = intent.getStringExtra(KEY_ENTRY_SOURCE) ?: "",
            videoPath = intent.getStringExtra(KEY_VIDEO_PATH) ?: "",
        )
    }
}
