/*
 * Shows a list of menu entries in a RecyclerView, inflating one action_menu_item row per entry and
 * binding its title, icon, submenu arrow and separator. The owner replaces items directly and must
 * notify the adapter itself, because setting the list raises no change events. The row at position
 * 0 is bound as a header, and a tap on any row passes that row's entry to the shared callback.
 */
package de.renmezo.oasisplayer.oasisui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import de.renmezo.oasisplayer.R

class ActionMenuAdapter(
        val callback: (ActionMenuItem) -> Unit) : RecyclerView.Adapter<ActionMenuAdapter.ViewHolder>() {

    var items: List<ActionMenuItem> = listOf()

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        private val title = view.findViewById<TextView>(R.id.title)
        private val icon = view.findViewById<ImageView>(R.id.icon)
        private val arrow = view.findViewById<ImageView>(R.id.arrow)
        private val separator = view.findViewById<View>(R.id.separator)
        fun bind(item: ActionMenuItem, isHeader: Boolean, callback: (ActionMenuItem) -> Unit) {
            title.text = item.title
            // Only a header without an icon hides the icon view; other rows keep it visible, and a
            // null drawable just leaves it empty.
            icon.visibility = if (item.icon == null && isHeader) View.GONE else View.VISIBLE
            separator.visibility = if (!isHeader) View.VISIBLE else View.GONE
            icon.setImageDrawable(item.icon)
            // The arrow appears only for entries that will open a submenu when tapped.
            arrow.visibility = if (item.subItems.isNullOrEmpty()) View.GONE else View.VISIBLE
            view.setOnClickListener {
                callback(item)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.action_menu_item, parent, false))
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position], position == 0, callback)
    }
}
