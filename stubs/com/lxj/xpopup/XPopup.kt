// Stand-in for XPopup's builder (com.lxj.xpopup, not served): the attach list, the confirm and the
// bottom list are android.app.AlertDialogs, a custom popup shows itself in a Dialog. Only the
// members that the project calls.
package com.lxj.xpopup

import android.app.AlertDialog
import android.content.Context
import android.view.Gravity
import android.view.View
import com.lxj.xpopup.core.CenterPopupView

class XPopup {

    class Builder(private val context: Context) {
        private var anchor: View? = null
        private var maxHeight = 0

        // A Dialog has its own window and is let go when dismissed, so these need nothing more.
        fun isDestroyOnDismiss(destroyOnDismiss: Boolean) = this

        fun isViewMode(viewMode: Boolean) = this

        fun atView(view: View) = apply { anchor = view }

        fun maxHeight(maxHeight: Int) = apply { this.maxHeight = maxHeight }

        fun asCustom(popup: CenterPopupView) = popup

        /** The items below the anchor view; a pick calls back (index, text). */
        fun asAttachList(data: Array<String>, iconIds: IntArray?, listener: (Int, String) -> Unit): AlertDialog {
            // This stub ignores iconIds, while XPopup draws those icons beside the items.
            val dialog = AlertDialog.Builder(context).setItems(data) { _, i -> listener(i, data[i]) }.create()
            anchor?.let { view ->
                val at = IntArray(2).also { view.getLocationOnScreen(it) }
                dialog.window!!.attributes = dialog.window!!.attributes.apply {
                    gravity = Gravity.TOP or Gravity.START
                    x = at[0]
                    y = at[1] + view.height
                }
            }
            return dialog
        }

        fun asConfirm(title: CharSequence, content: CharSequence, confirm: () -> Unit, cancel: () -> Unit): AlertDialog =
            AlertDialog.Builder(context).setTitle(title).setMessage(content)
                .setPositiveButton("确定") { _, _ -> confirm() }
                .setNegativeButton("取消") { _, _ -> cancel() }
                .create()

        /** The items at the bottom of the screen with the checked one marked; a pick calls back (index, text). */
        fun asBottomList(
            title: CharSequence, data: Array<String>, iconIds: IntArray?, checkedPosition: Int,
            listener: (Int, String) -> Unit
        ): AlertDialog {
            // This stub ignores iconIds here as well, unlike XPopup.
            val dialog = AlertDialog.Builder(context).setTitle(title)
                .setSingleChoiceItems(data, checkedPosition) { d, i ->
                    d.dismiss()
                    listener(i, data[i])
                }
                .create()
            val window = dialog.window!!
            window.setGravity(Gravity.BOTTOM)
            if (maxHeight > 0) window.decorView.addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
                if (v.height > maxHeight) window.setLayout(v.width, maxHeight)
            }
            return dialog
        }
    }
}
