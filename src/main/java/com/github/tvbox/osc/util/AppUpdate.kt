/*
 * Configures and starts an in-app APK download through the appupdate library's DownloadManager. It
 * also records in Hawk, under "dialogUpdate", the time at which a download reports completion. One
 * shared listener object is reused by every update call.
 */
package com.github.tvbox.osc.util

import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Color
import com.azhon.appupdate.listener.OnDownloadListenerAdapter
import com.azhon.appupdate.manager.DownloadManager
import com.github.tvbox.osc.R
import com.orhanobut.hawk.Hawk

object AppUpdate {
    private val listenerAdapter = object : OnDownloadListenerAdapter() {
        override fun downloading(max: Int, progress: Int) {
            // The ratio is truncated to an int, so only progress equal to max gives 100. For
            // example, 1023 of 1024 gives 99.9, which becomes 99.
            val curr = (progress.toDouble() / max.toDouble() * 100.0).toInt()
            if (curr == 100) {
                Hawk.put("dialogUpdate",System.currentTimeMillis())
            }
        }
    }

    @Throws(PackageManager.NameNotFoundException::class)
    fun update(activity: Activity,
               downloadLink: String,
               title: String,
               size: String,
               versionNumber: Int,
               desc: String,
               isForce: Boolean= true
    ) {
        val manager = DownloadManager.Builder(activity).apply {
            apkUrl(downloadLink)
            // The saved file is named after the title with ".apk" appended.
            apkName(title+".apk")
            apkSize(size)
            smallIcon(R.drawable.app_icon)
            apkVersionCode(versionNumber)
            apkDescription(desc)
            enableLog(true)
            jumpInstallPage(true)
            dialogButtonTextColor(Color.WHITE)
            showNotification(true)
            showBgdToast(false)
            // Forced upgrade is on unless the caller passes false.
            forcedUpgrade(isForce)
            onDownloadListener(listenerAdapter)
        }
        manager.build().download()
    }
}
