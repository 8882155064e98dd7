package com.github.tvbox.osc.util.dlna.dms

import android.content.Context
import fi.iki.elonen.NanoHTTPD
import java.io.File
import java.io.FileInputStream

/**
 * The built-in media server: serves the local file named by the request path, so that a renderer
 * can fetch it. It listens on a free port of every interface (listeningPort after start()).
 */
class MediaServer(context: Context) : NanoHTTPD(0) {

    override fun serve(session: IHTTPSession): Response {
        val file = File(session.uri)
        // The request path is used directly as a file path on this device, as
        // toLocalHttpServerAddress builds it.
        if (!file.isFile) return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found")
        // The MIME type comes from the file name's extension. Content length is the file size.
        return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(file.name), FileInputStream(file), file.length())
    }
}
