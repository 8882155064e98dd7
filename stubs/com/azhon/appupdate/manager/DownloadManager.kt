// Stand-in for com.azhon.appupdate (not served), written from AppUpdate's calls: offers a newer
// version in a plain dialog, downloads it with OkHttp into the app's cache with progress, then opens
// the installer for the file.
package com.azhon.appupdate.manager

import android.app.Activity
import android.app.AlertDialog
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import com.azhon.appupdate.listener.OnDownloadListenerAdapter
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException
import kotlin.concurrent.thread

class DownloadManager private constructor(private val b: Builder) {

    class Builder(internal val activity: Activity) {
        internal var apkUrl = ""
        internal var apkName = "update.apk"
        internal var apkSize = ""
        internal var smallIcon = 0
        internal var apkVersionCode = Int.MIN_VALUE
        internal var apkDescription = ""
        internal var enableLog = false
        internal var jumpInstallPage = true
        internal var dialogButtonTextColor: Int? = null
        internal var showNotification = false
        internal var showBgdToast = false
        internal var forcedUpgrade = false
        internal var listener: OnDownloadListenerAdapter? = null

        fun apkUrl(url: String) = apply { apkUrl = url }
        fun apkName(name: String) = apply { apkName = name }
        fun apkSize(size: String) = apply { apkSize = size }
        fun smallIcon(icon: Int) = apply { smallIcon = icon }
        fun apkVersionCode(code: Int) = apply { apkVersionCode = code }
        fun apkDescription(desc: String) = apply { apkDescription = desc }
        fun enableLog(enable: Boolean) = apply { enableLog = enable }
        fun jumpInstallPage(jump: Boolean) = apply { jumpInstallPage = jump }
        fun dialogButtonTextColor(color: Int) = apply { dialogButtonTextColor = color }
        fun showNotification(show: Boolean) = apply { showNotification = show }
        fun showBgdToast(show: Boolean) = apply { showBgdToast = show }
        fun forcedUpgrade(forced: Boolean) = apply { forcedUpgrade = forced }
        fun onDownloadListener(listener: OnDownloadListenerAdapter) = apply { this.listener = listener }
        fun build() = DownloadManager(this)
    }

    private val activity = b.activity
    private val title = b.apkName.removeSuffix(".apk")
    private val main = Handler(Looper.getMainLooper())
    private var percent = -1

    /** Offers the update when apkVersionCode is above the installed version code; otherwise nothing. */
    fun download() {
        @Suppress("DEPRECATION")
        val installed = activity.packageManager.getPackageInfo(activity.packageName, 0).versionCode
        log("installed $installed, offered ${b.apkVersionCode}")
        if (b.apkVersionCode <= installed) return
        val dialog = AlertDialog.Builder(activity)
            .setIcon(b.smallIcon)
            .setTitle(title)
            .setMessage("大小：${b.apkSize}\n\n${b.apkDescription}")
            .setCancelable(!b.forcedUpgrade)
            .setPositiveButton("升级") { _, _ -> start() }
        if (!b.forcedUpgrade) dialog.setNegativeButton("取消") { _, _ -> b.listener?.cancel() }
        val button = dialog.show().getButton(DialogInterface.BUTTON_POSITIVE)
        b.dialogButtonTextColor?.let {
            // a dark background keeps the given (e.g. white) text readable on the light dialog
            button.setTextColor(it)
            // Paints a fixed blue background whenever a text colour is given; the library takes
            // the button colour from its separate dialogButtonColor option, which this builder
            // does not offer.
            button.setBackgroundColor(0xFF1E88E5.toInt())
        }
    }

    private fun start() {
        val file = File(activity.cacheDir, b.apkName)
        if (b.showBgdToast) Toast.makeText(activity, "正在后台下载新版本", Toast.LENGTH_SHORT).show()
        b.listener?.start()
        // Downloads on a plain thread that this object starts; the library runs the download in
        // its own DownloadService.
        thread {
            try {
                val request = Request.Builder().url(b.apkUrl).build()
                OkHttpClient().newCall(request).execute().use { response ->
                    if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                    val body = response.body!!
                    val max = body.contentLength().toInt()
                    var progress = 0
                    file.outputStream().use { out ->
                        val input = body.byteStream()
                        val buffer = ByteArray(8192)
                        while (true) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            out.write(buffer, 0, n)
                            progress += n
                            val now = progress
                            main.post { downloading(max, now) }
                        }
                    }
                }
                main.post { done(file) }
            } catch (e: Exception) {
                main.post { error(e) }
            }
        }
    }

    private fun downloading(max: Int, progress: Int) {
        b.listener?.downloading(max, progress)
        val now = if (max > 0) (progress * 100L / max).toInt() else 0
        if (now != percent) {
            percent = now
            notify("正在下载 $now%", max, progress)
        }
    }

    private fun done(file: File) {
        log("done: $file")
        notify("下载完成")
        b.listener?.done(file)
        if (b.jumpInstallPage) {
            activity.startActivity(Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    private fun error(e: Throwable) {
        log("error: $e")
        notify("下载失败")
        b.listener?.error(e)
    }

    private fun notify(text: String, max: Int = 0, progress: Int = 0) {
        if (!b.showNotification) return
        val manager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val builder = if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(NotificationChannel("appUpdate", "应用更新", NotificationManager.IMPORTANCE_LOW))
            Notification.Builder(activity, "appUpdate")
        } else {
            @Suppress("DEPRECATION")
            Notification.Builder(activity)
        }
        manager.notify(1, builder.setSmallIcon(b.smallIcon).setContentTitle(title).setContentText(text)
            .setProgress(max, progress, false).build())
    }

    private fun log(message: String) {
        if (b.enableLog) Log.d("DownloadManager", message)
    }
}
