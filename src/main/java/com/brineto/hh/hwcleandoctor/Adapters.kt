/*
 * Binds fixed lists into RecyclerView rows through TapAdapter. TapAdapter inflates one layout per
 * row, passes the row view and its item to a subclass's bind, and reports taps as (listId,
 * position). FunctionAdapter fills tinted rows with a title, subtitle and icon under listId 1.
 * ItemAdapter fills name-and-icon rows under listId 2, so one listener can tell which list was
 * tapped.
 */
package com.brineto.hh.hwcleandoctor

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.spuerclean.greenspirit.R

/** A tap on a row calls listener with (listId, position). */
abstract class TapAdapter<T>(
    private val context: Context, private val list: List<T>, private val layoutId: Int, private val listId: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null means taps do nothing. The first argument is the listId given to the constructor. It is
     * read at tap time, so it can be set after rows are bound.
     */
    var listener: ((Int, Int) -> Unit)? = null

    abstract fun bind(view: View, item: T)

    override fun getItemCount() = list.size

    /**
     * Every row uses the same layout, so viewType is ignored and the holder is a bare anonymous
     * ViewHolder. attachToRoot false leaves attaching the view to RecyclerView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object :
        RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bind(holder.itemView, list[position])
        // Each bind replaces the row's click listener, so a recycled view reports the position it
        // was last bound to.
        holder.itemView.setOnClickListener { listener?.invoke(listId, position) }
    }
}

data class FunctionItem(val title: String, val subtitle: String, val iconRes: Int, val colorRes: Int)

class FunctionAdapter(context: Context, list: List<FunctionItem>) :
    TapAdapter<FunctionItem>(context, list, R.layout.item_function, 1) {

    override fun bind(view: View, item: FunctionItem) {
        view.setBackgroundResource(item.colorRes)
        view.findViewById<TextView>(R.id.function_title).text = item.title
        view.findViewById<TextView>(R.id.function_subtitle).text = item.subtitle
        view.findViewById<ImageView>(R.id.function_icon).setImageResource(item.iconRes)
    }
}

data class ItemData(val name: String, val iconRes: Int)

class ItemAdapter(context: Context, list: List<ItemData>) : TapAdapter<ItemData>(context, list, R.layout.item_tool, 2) {

    override fun bind(view: View, item: ItemData) {
        view.findViewById<TextView>(R.id.item_name).text = item.name
        view.findViewById<ImageView>(R.id.item_icon).setImageResource(item.iconRes)
    }
}
