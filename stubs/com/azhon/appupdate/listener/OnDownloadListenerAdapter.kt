// Stand-in for com.azhon.appupdate (not served): the download listener, every callback an empty
// default. DownloadManager calls them on the main thread.
package com.azhon.appupdate.listener

import java.io.File

open class OnDownloadListenerAdapter {
    open fun start() {}

    open fun downloading(max: Int, progress: Int) {}

    open fun done(apk: File) {}

    open fun cancel() {}

    open fun error(e: Throwable) {}
}
