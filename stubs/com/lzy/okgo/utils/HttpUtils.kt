// Stand-in for OkGo's HttpUtils (com.lzy.okgo, not served): runs work on the main thread.
package com.lzy.okgo.utils

import android.os.Handler
import android.os.Looper

object HttpUtils {
    fun runOnUiThread(runnable: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run() else Handler(Looper.getMainLooper()).post(runnable)
    }
}
