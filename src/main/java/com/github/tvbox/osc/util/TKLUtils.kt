/*
 * Puts plain text on the system clipboard.
 */
package com.github.tvbox.osc.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

object TKLUtils {

    /**
     * Puts the text on the clipboard.
     */
    fun sendToClip(text: String, context: Context) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip has no label, only the text, and it replaces whatever clip is current.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text))
    }
}
