/*
 * Builds a list of one title row followed by similar-look cards, and opens a post screen or a
 * try-look screen from taps on a card. The init block puts a default item at position 0 so that
 * positions line up with the title row. getItemViewType picks TITLE only for that position, and
 * the ViewType enum builds the matching holder. onBindViewHolder copies the selection state onto
 * the row view before calling bind, so the card holder can read it to style its controls and turn
 * the photo tap on or off.
 */
package com.torletro.youcammakeup.widgetpool.adapter

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.torletro.youcammakeup.activity.AiBaEditViewActivity
import com.torletro.youcammakeup.activity.AiBaPostActivity
import com.torletro.youcammakeup.activity.AiBaTryLookCameraActivity
import com.torletro.youcammakeup.widgetpool.common.AdapterTypes
import com.torletro.youcammakeup.widgetpool.common.ItemListAdapter
import com.pf.common.AppContext
import com.pf.common.utility.AccessChecker
import com.pf.common.utility.ViewGroupHelper

internal class AiResultPageAdapter(activity: Activity, items: List<AiResultPageAdapter.SimilarLookItem>) : ItemListAdapter<AiResultPageAdapter.SimilarLookItem, AiResultPageAdapter.PageViewHolder>(activity, listOf(*AiResultPageAdapter.ViewType.values())) {
    /**
     * getItemViewType returns the ordinal, so SIMILAR_LOOK yields 0 and TITLE yields 1; reordering
     * the constants changes those ints.
     */
    internal enum class ViewType : AdapterTypes.ViewTypeFactory<PageViewHolder> {
        SIMILAR_LOOK {
            override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): PageViewHolder {
                // attachToRoot is false, so the row takes the parent's layout params but is not
                // added to the parent here.
                val v = LayoutInflater.from(parent.context).inflate(R.layout.item_similar_look, parent, false)
                return PageViewHolder.SimilarLookViewHolder(v)
            }
        },
        TITLE {
            override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup): PageViewHolder {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.item_aiba_result_page_title, parent, false)
                return PageViewHolder.TitleViewHolder(v)
            }
        };

    }

    /**
     * Position 0 gives TITLE (1) and any other position, such as 3, gives SIMILAR_LOOK (0). This
     * depends on init having put the placeholder at index 0.
     */
    override fun getItemViewType(position: Int): Int {
        return (if (position == 0) {
            ViewType.TITLE
        } else ViewType.SIMILAR_LOOK).ordinal
    }

    override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        // Both flags are set before bind because SimilarLookViewHolder.bind reads
        // itemView.isActivated; binding first would style the card from the state of the previous
        // binding.
        holder.itemView.isActivated = isSelected(position)
        holder.itemView.setSelected(isSelected(position))

        // At position 0 this passes the placeholder item, which TitleViewHolder does not read.
        holder.bind(activity, getItem(position))
    }

    internal open class PageViewHolder(itemView: View) : AdapterTypes.AdapterItemHolder(itemView) {

        /**
         * The default does nothing, so a holder that does not override it shows only its inflated
         * layout.
         */
        open fun bind(activity: Activity, item: SimilarLookItem) {}

        internal class TitleViewHolder(itemView: View) : PageViewHolder(itemView) {
            private val title: TextView = itemView.findViewById(R.id.title)

            override fun bind(activity: Activity, item: SimilarLookItem) {
                val titleText = activity.resources.getString(R.string.top_beauty_looks_suitable_for_you)
                // The localized string is formatted with the fixed text "50" as its single
                // argument.
                title.text = String.format(titleText, "50")
            }
        }

        internal class SimilarLookViewHolder(itemView: View) : PageViewHolder(itemView) {
            private val photo: ImageView = itemView.findViewById(R.id.similarLookPhoto)
            private val btnInfo: View = itemView.findViewById(R.id.btnInfo)
            private val border: View = itemView.findViewById(R.id.border)
            private val percentageValue: TextView = itemView.findViewById(R.id.similarPercentageValue)
            private val percentageSign: TextView = itemView.findViewById(R.id.similarPercentageSign)
            private val tryIt: View = itemView.findViewById(R.id.tryIt)

            /**
             * Groups three views so that a single setActivated call styles all of them.
             */
            private val views: ViewGroupHelper = ViewGroupHelper.of(btnInfo, border, tryIt)

            override fun bind(activity: Activity, item: SimilarLookItem) {
                if (itemView.isActivated) {
                    views.setActivated(true)
                } else {
                    views.setActivated(false)
                }

                // An Int similarity such as 50 shows as "50", and the "%" goes in its own view.
                percentageValue.text = item.info.similarity.toString()
                percentageSign.text = "%"
                photo.setImageURI(Uri.parse(item.info.imgUrl))

                // Listeners are replaced on every bind, so a recycled holder acts on its current
                // item. An empty postId does nothing; otherwise openPost turns it into a Long.
                btnInfo.setOnClickListener {
                    if (!item.info.postId.isEmpty()) {
                        Navigator.openPost(activity, item.info.postId)
                    }
                }

                tryIt.setOnClickListener {
                    Navigator.openTryLook(activity, item.info.lookId)
                }

                // Only an activated card lets a tap on the photo open the try-look screen, like
                // the tryIt button does.
                if (itemView.isActivated) {
                    photo.isClickable = true
                    photo.setOnClickListener {
                        Navigator.openTryLook(activity, item.info.lookId)
                    }
                } else {
                    photo.isClickable = false
                }
            }

            /**
             * Both listeners reach these private helpers because a companion's private members are
             * visible inside its own class.
             */
            companion object Navigator {

                private fun openPost(activity: Activity, postId: String) {
                    val uri = postUri(postId)
                    val intent = Intent(activity, AiBaPostActivity::class.java)
                    // The id goes in as a Long, while the data Uri carries it as a string.
                    intent.putExtra("PostId", postId.toLong())
                    intent.putExtra("ShowTopPanel", true)
                    intent.putExtra("ScrollPosition", 0)
                    intent.putExtra("ForceHideRelatedPost", false)
                    intent.data = uri
                    activity.startActivity(intent)
                }

                private fun postUri(postId: String): Uri {
                    val r = AppContext.applicationContext().resources
                    // A postId of "123" gives the scheme from resources followed by "://post/123".
                    return Uri.parse(r.getString(R.string.appscheme_ybc) + "://post/" + postId)
                }

                private fun openTryLook(activity: Activity, lookId: String) {
                    // If the check does not pass, the tap does nothing.
                    val checkResult = AccessChecker.check(activity)
                    if (checkResult.pass()) {
                        val intent: Intent
                        // A sample photo goes to the edit view with the stored image path;
                        // otherwise the camera screen opens.
                        if (activity.intent.getBooleanExtra("AI_BA_IS_SAMPLE_PHOTO", false)) {
                            intent = Intent(activity, AiBaEditViewActivity::class.java)
                            intent.putExtra("imageURL", activity.intent.getStringExtra("AI_BA_IMAGE_PATH"))
                        } else {
                            intent = Intent(activity, AiBaTryLookCameraActivity::class.java)
                        }
                        // All extras from the current intent are copied first, so the puts that
                        // follow replace any copied values under the same keys.
                        intent.putExtras(activity.intent)
                        intent.putExtra(AppContext.applicationContext().getResources().getString(R.string.BACK_TARGET_FINISH), true)

                        intent.putExtra("AI_BA_TRY_LOOK_MODE", true)
                        intent.putExtra("AI_BA_TRY_LOOK_ID", lookId)
                        activity.startActivity(intent)
                    }
                }
            }
        }
    }

    internal class SimilarLookItem(val info: SimilarLookInfo) : ItemListAdapter.ItemModel

    /**
     * The title placeholder uses every default: empty ids and URL, and a similarity of 50.
     */
    internal class SimilarLookInfo(val lookId: String = "",
                                   val similarity: Int = 50,
                                   val imgUrl: String = "",
                                   val postId: String = "")
    {}

    /**
     * Runs after the superclass constructor, so the caller's items move to positions 1 and up.
     */
    init {
        // Position 0 holds a placeholder item for the title row.
        val list = mutableListOf<SimilarLookItem>(SimilarLookItem(
            SimilarLookInfo()))
        list.addAll(items)
        super.setItems(list)
    }
}
