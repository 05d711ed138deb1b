/*
 * Shows a list of EditTool items in a RecyclerView and diffs updates with EditTool.diffCallback().
 * onCreateViewHolder inflates a ToolItemBinding row through the holder's factory. onBindViewHolder
 * looks up the item for the position and passes it to the holder's bind, together with the single
 * click handler given to the adapter.
 */
package app.editor.list

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.torletro.youcammakeup.utility.DomainClickHandler
import app.databinding.ToolItemBinding
import bodytools.EditTool

class EffectListAdapter(
    private val clickListener: DomainClickHandler<EditTool>
) : ListAdapter<EditTool, EffectListAdapter.ItemViewHolder>(EditTool.diffCallback()) {
    override fun onBindViewHolder(holder: EffectListAdapter.ItemViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item, clickListener)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): EffectListAdapter.ItemViewHolder = ItemViewHolder.create(parent)

    class ItemViewHolder private constructor(private val binding: ToolItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(item: EditTool, clickListener: DomainClickHandler<EditTool>) {
            binding.setStatus(item)
            binding.setTool(clickListener)
            // Applies the new binding variables now rather than on the next frame, so a recycled
            // row does not briefly show the previous item.
            binding.executePendingBindings()
        }


        companion object ViewHolderFactory {
            fun create(parent: ViewGroup): ItemViewHolder {
                val binding = ToolItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
                return ItemViewHolder(binding)
            }
        }
    }
}
