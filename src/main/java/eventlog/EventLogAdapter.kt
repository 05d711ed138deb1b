package eventlog

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * Lists recorded events as text rows, oldest first.
 */
class EventLogAdapter : RecyclerView.Adapter<EventLogAdapter.EventViewHolder>() {

    private val events = mutableListOf<String>()

    fun addEvent(text: String) {
        events.add(text)
        notifyItemInserted(events.size - 1)
    }

    /**
     * Every event, separated by a blank line, or null while none was recorded.
     */
    fun getEventText(): String? = if (events.isEmpty()) null else events.joinToString("\n\n")

    override fun getItemCount(): Int = events.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventViewHolder =
        EventViewHolder(TextView(parent.context))

    override fun onBindViewHolder(holder: EventViewHolder, position: Int) {
        holder.textView.text = events[position]
    }

    class EventViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)
}
