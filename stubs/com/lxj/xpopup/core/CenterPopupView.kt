// Stand-in for XPopup's CenterPopupView (com.lxj.xpopup, not served): a view that fills itself from
// getImplLayoutId(), then calls onCreate(), and shows centred in an android.app.Dialog.
package com.lxj.xpopup.core

import android.app.Dialog
import android.content.Context
import android.view.Window
import android.widget.FrameLayout

abstract class CenterPopupView(context: Context) : FrameLayout(context) {
    private var dialog: Dialog? = null

    protected abstract fun getImplLayoutId(): Int

    protected open fun onCreate() {}

    fun show(): CenterPopupView {
        inflate(context, getImplLayoutId(), this)
        onCreate()
        dialog = Dialog(context).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(this@CenterPopupView)
            show()
        }
        return this
    }

    fun dismiss() {
        dialog?.dismiss()
    }
}
