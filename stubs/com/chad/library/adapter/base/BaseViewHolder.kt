// Replacement for BaseRecyclerViewAdapterHelper's view holder (version 2 API; not served), over
// the real RecyclerView. Only the members that the project calls.
package com.chad.library.adapter.base

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun setText(viewId: Int, value: CharSequence?): BaseViewHolder {
        getView<TextView>(viewId).text = value
        return this
    }

    fun <T : View> getView(viewId: Int): T = itemView.findViewById(viewId)
}
