/*
 * Drives a body-editing panel made of a horizontal tool list, a seek bar for the selected tool and
 * observers that refresh the rendered effect. setViewModel must be called before onViewCreated,
 * because the view model is dereferenced with !! there and in isEditing. On view creation, the
 * launch arguments are read once from the activity intent, the tools are reset and the tool whose
 * id matches selectedToolId is selected. Taps go through onToolSelected. Changes to
 * selectedToolLive flow into applyToolChange, which updates the seek bar, the row highlight and
 * the scroll position.
 */
package com.torletro.youperfect.widgetpool.panel.bodytunerpanel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import bodytools.BodyPartType
import bodytools.EditTool
import app.bodytuner.BodyTunerArgs
import com.torletro.youcammakeup.clflurry.FeaturesSubTabClicksEvent
import com.torletro.youcammakeup.utility.DomainClickHandler
import com.torletro.youperfect.widgetpool.BodyTunerController
import com.torletro.youperfect.widgetpool.panel.addphotopanel.SeekBarValuePanel
import com.pf.common.utility.ViewThrottler
import com.pf.ymk.model.YMKFeatures
import app.databinding.PanelSingleLayerBodyTunerBinding
import app.editor.list.EffectListAdapter

class BodyTunerFragment(private val throttle: ViewThrottler) : SeekBarValuePanel() {
    /**
     * True whenever the view model has a step to undo; throws if setViewModel has not been called
     * yet.
     */
    fun isEditing(): Boolean = viewModel!!.canUndo()

    private var viewModel: BodyTunerViewModel? = null
    /**
     * Built on first access, so it must not be touched before the fragment is attached, since
     * requireContext throws then.
     */
    val controller: BodyTunerController by lazy {
        BodyTunerController(requireContext())
    }
    private lateinit var _args: BodyTunerArgs
    /**
     * Usable only between onCreateView and onDestroyView; any access outside that window throws.
     */
    private val binding: PanelSingleLayerBodyTunerBinding
        get() = _binding!!
    private var _binding: PanelSingleLayerBodyTunerBinding? = null

    fun setViewModel(viewModel: BodyTunerViewModel) {
        this.viewModel = viewModel
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = PanelSingleLayerBodyTunerBinding.inflate(inflater, container, false).apply {
            lifecycleOwner = viewLifecycleOwner
        }.also {
            setPanelView(it.root)
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, binding throws on access instead of holding views that are already gone.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.apply {
            setViewModel(this@BodyTunerFragment.viewModel)
            recyclerView.apply {
                layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                // With no animator, the notifyItemChanged calls in updateAdapterSelection rebind
                // rows without change animations.
                itemAnimator = null
                adapter = EffectListAdapter(
                    DomainClickHandler(::onToolSelected)
                )
            }
        }

        viewModel!!.also { vm ->
            val intent = requireActivity().intent
            val bundle = intent?.getBundleExtra("body_tuner_args")
            _args = BodyTunerArgs.Factory.create(bundle)
            // The extra is consumed once: after removal, a later onViewCreated on the same
            // activity passes a null bundle to BodyTunerArgs.Factory.create.
            if (bundle != null) {
                requireActivity().intent.removeExtra("body_tuner_args")
            }

            vm.resetTools()

            // Throws if toolsList has no value or if no tool id equals selectedToolId, so the
            // arguments must name a tool present after resetTools.
            vm.toolsList.value!!
                .first { it.id == _args.selectedToolId }.also {
                    vm.selectTool(it)
                    refreshSeekBar()
                }

            // Both status streams trigger the same refresh: re-apply the effect filter to the
            // texture, if there is one, then recompute undo and redo availability.
            vm.editStatusLive.observe(viewLifecycleOwner) {
                if (it == EditStatus.EDIT) {
                    getTextureRectangle()?.updateEffectFilter()
                    vm.updateUndoRedoState()
                }
            }

            vm.toolEditStatus.observe(viewLifecycleOwner) {
                if (it == EditStatus.EDIT) {
                    getTextureRectangle()?.updateEffectFilter()
                    vm.updateUndoRedoState()
                }
            }

            vm.selectedToolLive.observe(viewLifecycleOwner) {
                // Throws if a null selection is posted.
                applyToolChange(it!!, vm.currentTool)
            }
        }
    }

    private fun onToolSelected(tool: EditTool) {
        throttle.startThrottle()
        viewModel!!.selectTool(tool)
        getEffectSeekBar()
            ?.let {
                updateSeekBar(it, tool)
            }
        // Reports the tap as a body tuner sub-tab click, carrying the tool's adjustment name.
        FeaturesSubTabClicksEvent.SubTabClickBuilder(YMKFeatures.EventFeature.BodyTuner)
            .setBodyTunerAdjustment(tool.getAdjustmentName())
            .send()
    }

    private fun applyToolChange(newTool: EditTool, previousTool: EditTool?) {
        getEffectSeekBar()
            ?.let {
                updateSeekBar(
                    it,
                    newTool
                )
            }
        updateAdapterSelection(newTool, previousTool)
        scrollToSelectedTool(newTool, previousTool)
    }

    /**
     * Rebinds only the rows that changed. Example: previous tool at index 2 and new tool at 5
     * rebinds rows 2 and 5, while both at 3 rebinds row 3 once. Tools missing from the list give
     * -1 and are skipped, and nothing happens when no adapter is set.
     */
    private fun updateAdapterSelection(newTool: EditTool, previousTool: EditTool?) {
        val adapter = binding.recyclerView.adapter ?: return
        val allTools = viewModel?.toolsList?.value.orEmpty()
        val previousIndex = if (previousTool != null) {
            val previousId = previousTool.id
            allTools.indexOfFirst { it.id == previousId }
        } else {
            -1
        }
        val newIndex = allTools.indexOfFirst { it.id == newTool.id }
        if (previousIndex != -1) {
            adapter.notifyItemChanged(previousIndex)
        }
        if (newIndex != -1 && newIndex != previousIndex) {
            adapter.notifyItemChanged(newIndex)
        }
    }

    private fun scrollToSelectedTool(newTool: EditTool, previousTool: EditTool?) {
        // Reselecting the same tool id leaves the scroll position alone.
        if (previousTool?.id == newTool.id) return
        val allTools = viewModel?.toolsList?.value.orEmpty()
        val index = allTools.indexOfFirst { it.id == newTool.id }
        if (index == -1) return
        // Posting queues the scroll behind work already queued on the view.
        binding.recyclerView.post {
            binding.recyclerView.smoothScrollToPosition(index)
        }
    }

    fun refreshSeekBar() {
        // Throws if the view model is unset or no tool is selected.
        val tool = viewModel!!.selectedToolLive.value!!
        getEffectSeekBar()?.also {
            updateSeekBar(
                it,
                tool
            )
        }
    }

    private fun updateSeekBar(seekBar: SeekBar, tool: EditTool) {
        // The default tool always shows 69, the progress tool shows its raw progress (30 stays
        // 30), and any other tool is converted through mapProgressUp.
        val adjustedProgress = when {
            tool.id == BodyPartType.defaultTool().id -> 69
            tool.id == BodyPartType.progressTool().id -> tool.progress
            else -> viewModel!!.mapProgressUp(tool.progress)
        }

        // The range is set before the progress is animated, so the target value is measured
        // against the new tool's max and min.
        seekBar.max = tool.max
        seekBar.min = tool.min

        animateProgress(adjustedProgress, true)
    }
}
