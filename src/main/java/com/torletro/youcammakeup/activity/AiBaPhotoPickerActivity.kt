/*
 * Lists brand sample photos as a three-column grid of thumbnails and opens the scan screen for the
 * one tapped. onCreate inflates the layout, binds the back button and the grid, then builds the
 * adapter from the sample folder, first seeding that folder with a bundled placeholder when it is
 * absent. Each file path becomes a PhotoItem whose thumbnail Glide draws; a tap maps the thumbnail
 * path to its full-size counterpart and passes it, flagged as a sample, to AiBaPhotoScanActivity.
 * The back button and the tap both act only when AccessChecker passes.
 */
package com.torletro.youcammakeup.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.torletro.youcammakeup.BaseFragmentActivity
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper
import com.torletro.youcammakeup.utility.ActionUrlHelper
import com.torletro.youcammakeup.consultation.ConsultationModeUnit
import com.torletro.youcammakeup.widgetpool.common.AdapterTypes
import com.torletro.youcammakeup.widgetpool.common.ItemListAdapter
import com.pf.common.utility.AccessChecker
import java.io.File
import java.io.FilenameFilter

class AiBaPhotoPickerActivity : BaseFragmentActivity() {
    companion object {
        /**
         * Held in the companion, so the path, brand id included, is built once when the class is
         * first loaded and doesn't follow a later brand change in the same process.
         */
        private val assetsDir =
                (DownloadFolderHelper.getDownloadFolder()
                        + File.separator + "consultation_promotion_page"
                        + File.separator + ActionUrlHelper.normalizeName(ConsultationModeUnit.getBrandSetting().getBrandId())
                        + File.separator + "assets" + File.separator + "images"
                        + File.separator + "aiba" + File.separator)

        /**
         * Starts the scan screen only when AccessChecker passes; otherwise nothing is started
         * here.
         */
        private fun launchScanActivity(activity: Activity, imagePath: String) {
            if (AccessChecker.check(activity).pass()) {
                val intent = Intent(activity, AiBaPhotoScanActivity::class.java)
                // The full-size image has the thumbnail's name without the trailing "s"
                intent.putExtra("AI_BA_IMAGE_PATH", imagePath.replace("s.jpg", ".jpg"))
                intent.putExtra("AI_BA_IS_SAMPLE_PHOTO", true)
                activity.startActivity(intent)
            }
        }
    }

    private lateinit var backButton: View
    private lateinit var photosDisplayRecyclerView: RecyclerView
    private lateinit var photoAdapter: PhotoAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ai_ba_select_photo)
        // bindViews must run first, because initBackButton reads the lateinit backButton that it
        // assigns.
        bindViews()
        initBackButton()
    }

    private fun bindViews() {
        backButton = findViewById(R.id.btnBack)
        // setupRecyclerView must precede setupAdapter, which attaches the adapter to the lateinit
        // photosDisplayRecyclerView assigned there.
        setupRecyclerView()
        setupAdapter(listSamplePhotos())
    }

    private fun initBackButton() {
        backButton.setOnClickListener {
            if (AccessChecker.check(this).pass()) {
                finish()
            }
        }
    }

    private fun setupRecyclerView() {
        val spanCount = 3
        val layoutManager = GridLayoutManager(this, spanCount)
        photosDisplayRecyclerView = findViewById(R.id.photosDisplayRecyclerView)
        // With no item animator, an item rebound after a selection change is redrawn in place
        // instead of cross-fading.
        photosDisplayRecyclerView.itemAnimator = null
        photosDisplayRecyclerView.layoutManager = layoutManager
    }

    private fun setupAdapter(photoItemList: List<String>) {
        photoAdapter = PhotoAdapter(this, buildItems(photoItemList))
        photoAdapter.setOnTriggerListener(object : AdapterTypes.OnTriggerListener {
            override fun onTrigger(sender: AdapterTypes.AdapterItemHolder): Boolean {
                launchScanActivity(this@AiBaPhotoPickerActivity, photoAdapter.getItem(sender.adapterPosition).imagePath)
                return true
            }
        })
        photosDisplayRecyclerView.adapter = photoAdapter
    }

    private fun buildItems(photoItemList: List<String>): List<PhotoAdapter.PhotoItem> {
        val itemList = ArrayList<PhotoAdapter.PhotoItem>()
        for (item in photoItemList) {
            itemList.add(PhotoAdapter.PhotoItem(item))
        }
        return itemList
    }

    /**
     * Runs on the main thread from onCreate, including any placeholder copy and the folder
     * listing.
     */
    private fun listSamplePhotos(): List<String> {
        placeSamplePhoto()
        val samplePhotoPathList = ArrayList<String>()
        // The filter keeps only non-empty thumbnails, so with the placeholder alone the list holds
        // just 1s.jpg, not 1.jpg.
        val samplePhotoFiles = File(assetsDir).listFiles(SamplePhotoFilter)
        // Files compare by path name as strings, so "10s.jpg" sorts before "2s.jpg".
        samplePhotoFiles.sort()

        for (samplePhoto in samplePhotoFiles) {
            samplePhotoPathList.add(samplePhoto.absolutePath)
        }
        return samplePhotoPathList
    }

    /**
     * The brand's samples come with its promotion page, which the app doesn't download: a missing folder gets the
     * app's own placeholder sample, as a thumbnail (its name ends in "s.jpg") and as the photo it stands for.
     */
    private fun placeSamplePhoto() {
        val folder = File(assetsDir)
        // Only an absent folder is seeded; an existing folder, even an empty one, is left as it is
        // and can give an empty grid.
        if (folder.exists()) return
        folder.mkdirs()
        for (name in listOf("1s.jpg", "1.jpg")) {
            // The asset is reopened for each name because copyTo consumes the stream; use closes
            // both streams even if the copy throws.
            assets.open("aiba/sample.jpg").use { input -> File(folder, name).outputStream().use { input.copyTo(it) } }
        }
    }

    // Accepts non-empty sample thumbnails, whose names end in "s.jpg"
    private object SamplePhotoFilter : FilenameFilter {
        override fun accept(dir: File, name: String): Boolean {
            // contains matches anywhere in the name: "1s.jpg" passes, while "1.jpg" and zero-byte
            // files don't.
            return File(dir, name).length() > 0 && name.contains("s.jpg")
        }
    }

    /**
     * Adapts the path list to the grid with a single PHOTO view type; the items are handed to
     * setItems once, at construction.
     */
    class PhotoAdapter(activity: Activity, itemList: List<PhotoItem>) : ItemListAdapter<PhotoAdapter.PhotoItem, PhotoAdapter.PhotoViewHolder>(activity, PhotoAdapter.ViewType.values().toList()) {

        class PhotoItem(val imagePath: String) : ItemModel

        open class PhotoViewHolder(itemView: View) : AdapterItemHolder(itemView) {
            private val imageView: ImageView = itemView.findViewById(R.id.samplePhoto)

            open fun bind(activity: Activity, item: PhotoItem) {
                // Decodes at full ARGB_8888 quality, crops to fill the cell, and caches both the
                // source and the transformed image on disk.
                val glideOptions = RequestOptions()
                        .format(DecodeFormat.PREFER_ARGB_8888)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                Glide.with(activity)
                        .asBitmap()
                        .load(item.imagePath)
                        .apply(glideOptions)
                        .into(imageView)
            }
        }

        init {
            setItems(itemList)
        }

        enum class ViewType : ViewTypeFactory<PhotoViewHolder> {
            PHOTO {
                override fun createViewHolder(layoutInflater: LayoutInflater, parent: ViewGroup): PhotoViewHolder {
                    val itemView = LayoutInflater.from(parent.context)
                            .inflate(R.layout.item_aiba_sample_photo, parent, false)
                    return PhotoViewHolder(itemView)
                }
            }
        }

        override fun onBindViewHolder(holder: PhotoViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            // Mirrors the adapter's selection state onto the item view's activated and selected
            // flags, which state-list drawables in the item layout can react to.
            holder.itemView.isActivated = isSelected(position)
            holder.itemView.isSelected = isSelected(position)
            holder.bind(activity, getItem(position))
        }
    }
}
