package com.renviro.app.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renviro.browser.R

/** A list of two-line rows (item_site_row: a title and a line under it); [bind] fills a row for its item. */
class SiteRowAdapter<T>(private val bind: (Holder, T) -> Unit) : RecyclerView.Adapter<SiteRowAdapter.Holder>() {
    var items: List<T> = emptyList()

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.text_hit_title)
        val meta: TextView = view.findViewById(R.id.text_hit_meta)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_site_row, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) = bind(holder, items[position])
}
