/*
 * Bottom bar for the slim panel: its state object holds a weak reference to the SlimPanelFragment
 * and receives every button click. onCreateView inflates the bar, wires the five draw-size buttons
 * and then the close, save, undo and redo buttons. The enabled flags for save, undo and redo are
 * LiveData observed with viewLifecycleOwner, so their updates stop when the view is destroyed. The
 * draw-size buttons form a single-choice group whose starting selection comes from the state.
 */
package app.multilayer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.fragment.app.Fragment
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.lanvaria.magicads.LocalAds
import java.lang.ref.WeakReference

class SlimBottomBarFragment(slimFragment: WeakReference<SlimPanelFragment?>) : Fragment() {
    val state: SlimBottomBarState
    /**
     * Full opacity for enabled buttons and half opacity for disabled ones, applied alongside
     * isEnabled.
     */
    private val enabledAlpha = 1f
    private val disabledAlpha = 0.5f
    /**
     * The draw-size button currently activated; holding it lets a click deactivate the previous
     * choice.
     */
    private var selectedDrawSizebt: ImageButton? = null

    init {
        state = SlimBottomBarState(slimFragment)
    }

    private fun bindButtons(view: View) {
        val closeBtn = view.findViewById<ImageButton>(R.id.closeBtn)
        closeBtn.setOnClickListener {
            state.close()
        }

        val saveBtn = view.findViewById<ImageButton>(R.id.saveBtn)

        // The save click goes through LocalAds.bind instead of a plain listener, and state.save
        // runs from the block passed to it.
        LocalAds.bind(saveBtn) {
            state.save()
        }

        // Enabled state and alpha follow the LiveData; the initial false value dims the button
        // until the state enables it.
        state.saveState.observe(viewLifecycleOwner) { isEnabled: Boolean ->
            saveBtn.isEnabled = isEnabled
            if (isEnabled) {
                saveBtn.alpha = enabledAlpha
            } else {
                saveBtn.alpha = disabledAlpha
            }
        }

        val undoBtn = view.findViewById<ImageButton>(R.id.editViewUndoBtn)
        undoBtn.setOnClickListener {
            state.undo()
        }
        state.undoState.observe(viewLifecycleOwner) { isEnabled: Boolean ->
            undoBtn.isEnabled = isEnabled
            if (isEnabled) {
                undoBtn.alpha = enabledAlpha
            } else {
                undoBtn.alpha = disabledAlpha
            }
        }

        val redoBtn = view.findViewById<ImageButton>(R.id.editViewRedoBtn)
        redoBtn.setOnClickListener {
            state.redo()
        }
        state.redoState.observe(viewLifecycleOwner) { isEnabled: Boolean ->
            redoBtn.isEnabled = isEnabled
            if (isEnabled) {
                redoBtn.alpha = enabledAlpha
            } else {
                redoBtn.alpha = disabledAlpha
            }
        }
    }

    // [1, 2, 3, 4, 5]
    private fun bindDrawSizeButtons(view: View) {
        // Each button is paired with its size from 1 to 5, so list index = size − 1.
        val drawSizes = listOf(
            view.findViewById<ImageButton>(R.id.drawSize1) to 1,
            view.findViewById<ImageButton>(R.id.drawSize2) to 2,
            view.findViewById<ImageButton>(R.id.drawSize3) to 3,
            view.findViewById<ImageButton>(R.id.drawSize4) to 4,
            view.findViewById<ImageButton>(R.id.drawSize5) to 5
        )

        for ((bt, drawSize) in drawSizes) {
            bt.setOnClickListener {
                selectedDrawSizebt?.isActivated = false
                bt.isActivated = true
                selectedDrawSizebt = bt

                // The state stores the size and forwards it to the slim fragment's selectBrush.
                state.setDrawSize(drawSize)
            }
        }

        // The default selection is taken from the state, for example size 4 → drawSizes[3] →
        // drawSize4; a size outside 1..5 would throw.
        selectedDrawSizebt = drawSizes[state.getDrawSize() - 1].first // default
        selectedDrawSizebt?.isActivated = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.slim_bottom_bar, container, false)

        bindDrawSizeButtons(view)
        bindButtons(view)

        return view
    }
}
