/*
 * Shows the user's photo with a watermark above a grid of similar looks taken from the last scan
 * result. onCreate binds the views, fills the photo and watermark synchronously and configures the
 * grid. It then builds the result items off the main thread from ScanResultCache.BitmapSaver and,
 * back on the main thread, creates the adapter and selects position 1. Taps select the tapped
 * item, except at position 0. Load errors are only logged, which leaves the grid without an
 * adapter.
 */
package com.torletro.youcammakeup.activity

import android.net.Uri
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.torletro.youcammakeup.BaseFragmentActivity
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.torletro.youcammakeup.kernelctrl.preference.QuickLaunchPreferenceHelper
import com.torletro.youcammakeup.utility.ScanResultCache
import com.torletro.youcammakeup.widgetpool.adapter.AiResultPageAdapter
import com.torletro.youcammakeup.widgetpool.common.AdapterTypes
import com.pf.common.utility.AccessChecker
import com.pf.common.utility.Log
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import w.PfImageView
import java.io.File
import java.util.concurrent.Callable

class AiBaResultPageActivity : BaseFragmentActivity() {
    companion object

    private lateinit var backButton: View
    private lateinit var userPhotoView: PfImageView
    private lateinit var defaultWatermark: View
    private lateinit var brandWatermark: ImageView
    private lateinit var similarResultRecyclerView: RecyclerView
    private lateinit var aiResultPageAdapter: AiResultPageAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ai_ba_result_page)
        bindViews()
        initBackButton()
    }

    private fun bindViews() {
        backButton = findViewById(R.id.btnBack)
        userPhotoView = findViewById(R.id.userPhoto)
        defaultWatermark = findViewById(R.id.consultation_watermark)
        brandWatermark = findViewById(R.id.consultation_watermark_with_brand)

        loadAvatar()
        updateWatermark()
        setupRecyclerView()
        // The subscription is handed to addDisposable; ResultsLoader runs on the io scheduler and
        // the adapter is created on the main thread.
        addDisposable(loadResults()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        Consumer {
                            Log.debug("AiBAResultPageActivity", "prepare data success: $it")

                            it?.let {
                                setupAdapter(it)
                                scrollToFirstResult()
                            }
                        },
                        LoadErrorConsumer()
                ))

    }

    /**
     * Declared without inner, so it holds no reference to the activity.
     */
    private class LoadErrorConsumer : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            logError(e)
        }

        fun logError(e: Throwable) {
            Log.e("AiBAResultPageActivity", "prepare data error: ", e)
        }
    }

    private fun initBackButton() {
        backButton.setOnClickListener {
            if (AccessChecker.check(this).pass()) {
                finish()
            }
        }
    }

    private fun loadAvatar() {
        // A null or empty path, or a path to a file that doesn't exist, leaves the photo view
        // untouched.
        intent?.let {
            val avatarImagePath = it.getStringExtra("AI_BA_AVATAR_IMAGE_PATH")
            if (!TextUtils.isEmpty(avatarImagePath)) {
                val avatarImageFile = File(avatarImagePath)
                if (avatarImageFile.exists()) {
                    userPhotoView.setImageURI(Uri.fromFile(avatarImageFile))
                }
            }
        }
    }

    private fun updateWatermark() {
        // A stored brand watermark path replaces the default watermark; otherwise the default is
        // shown and the brand view hidden.
        val customizedWatermark = QuickLaunchPreferenceHelper.ConsultationPreference.getBrandWatermarkPath()

        if (!TextUtils.isEmpty(customizedWatermark)) {
            brandWatermark.setImageURI(Uri.parse(customizedWatermark))
            brandWatermark.visibility = View.VISIBLE
            defaultWatermark.visibility = View.GONE
        } else {
            brandWatermark.visibility = View.GONE
            defaultWatermark.visibility = View.VISIBLE
        }
    }


    private fun setupRecyclerView() {
        val spanCount = 3
        val gridLayoutManager = GridLayoutManager(this, spanCount)
        // SIMILAR_LOOK items fill one of the three columns, and every other view type spans the
        // full row. The lookup reads aiResultPageAdapter, which is assigned only after loading;
        // the grid asks for span sizes only while laying out items, and it has none before an
        // adapter is attached.
        gridLayoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return when (aiResultPageAdapter.getItemViewType(position)) {
                    AiResultPageAdapter.ViewType.SIMILAR_LOOK.ordinal -> 1
                    else -> spanCount
                }
            }
        })

        similarResultRecyclerView = findViewById(R.id.similarResultRecyclerView)
        similarResultRecyclerView.itemAnimator = null
        similarResultRecyclerView.layoutManager = gridLayoutManager
    }

    private fun setupAdapter(itemList: List<AiResultPageAdapter.SimilarLookItem>) {
        aiResultPageAdapter = AiResultPageAdapter(this, itemList)
        aiResultPageAdapter.setOnTriggerListener(object : AdapterTypes.OnTriggerListener {
            override fun onTrigger(sender: AdapterTypes.AdapterItemHolder): Boolean {
                // Taps at position 0 leave the selection unchanged.
                if (sender.adapterPosition != 0) {
                    aiResultPageAdapter.selectItem(sender.adapterPosition)
                }
                return true
            }
        })
        similarResultRecyclerView.adapter = aiResultPageAdapter
    }

    private fun scrollToFirstResult() {
        // Selects position 1, the first position a tap can select; nothing here scrolls the list
        // itself.
        aiResultPageAdapter.selectItem(1)
    }

    /**
     * A plain nested class like LoadErrorConsumer, so the io thread running it holds no reference
     * to the activity.
     */
    private class ResultsLoader : Callable<List<AiResultPageAdapter.SimilarLookItem>> {
        override fun call(): List<AiResultPageAdapter.SimilarLookItem> {
            return buildResultItems()
        }

        fun buildResultItems(): List<AiResultPageAdapter.SimilarLookItem> {
            val similarLookItems = ArrayList<AiResultPageAdapter.SimilarLookItem>()

            // When the cached result equals the empty result, an empty list is returned and the
            // adapter is still built from it.
            if (ScanResultCache.BitmapSaver.getResult() != ScanResultCache.BitmapSaver.getEmptyResult()) {
                val response = ScanResultCache.BitmapSaver.getResult()
                val thumbnailUrl = response.getThumbnailUrl()

                for (result in response.getResults()) {
                    val id = result.getId().toString()
                    // Similarity is scaled to a percentage and truncated, e.g. 0.876 becomes 87.
                    val similarity = (result.getSimilarity().toFloat() * 100).toInt()
                    // Base URL and path are joined as they are, so any separator has to come from
                    // one of the two strings.
                    val url = thumbnailUrl + result.getThumbnailPath()
                    val title = result.getTitle()

                    similarLookItems.add(AiResultPageAdapter.SimilarLookItem(AiResultPageAdapter.SimilarLookInfo(id, similarity, url, title)))
                }
            }
            return similarLookItems
        }
    }

    private fun loadResults(): Single<List<AiResultPageAdapter.SimilarLookItem>> {
        return Single.fromCallable(ResultsLoader())
    }
}
