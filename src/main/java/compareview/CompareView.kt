package compareview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.torletro.youcammakeup.DradeZoRemovalFragment

/**
 * The "before" image a feature room shows over its viewer while the compare button is held: the image the room was opened
 * on (DradeZoRemovalFragment.editingImage, its only host).
 */
class CompareView : Fragment() {
    private var imageView: ImageView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = ImageView(inflater.context)
        view.scaleType = ImageView.ScaleType.FIT_CENTER
        (parentFragment as? DradeZoRemovalFragment)?.let { view.setImageBitmap(it.editingImage) }
        imageView = view
        return view
    }

    /** Lets go of the shown image (the host keeps and frees its bitmap). */
    fun release() {
        imageView?.setImageDrawable(null)
        imageView = null
    }
}
