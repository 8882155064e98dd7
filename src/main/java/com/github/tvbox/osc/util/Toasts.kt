/*
 * Toast helpers for a Context receiver, a Fragment or a Context argument; each shows a short toast
 * through the main thread.
 */
package com.github.tvbox.osc.util

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.fragment.app.Fragment

/**
 * Shows a toast on the main thread, from any thread.
 */
fun Context.toastOnUi(message: CharSequence?) {
    val show = { Toast.makeText(this, message, Toast.LENGTH_SHORT).show() }
    // Off the main thread, the toast is posted to the main looper, since a Toast needs a looper
    // thread.
    if (Looper.myLooper() == Looper.getMainLooper()) show() else Handler(Looper.getMainLooper()).post(show)
}

/**
 * requireContext() throws if the fragment is not attached.
 */
fun Fragment.toastOnUi(message: CharSequence?) = requireContext().toastOnUi(message)

fun toastOnUi(context: Context, message: String?) = context.toastOnUi(message)
