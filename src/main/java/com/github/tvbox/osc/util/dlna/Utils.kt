package com.github.tvbox.osc.util.dlna

import android.net.Uri
import com.github.tvbox.osc.util.dlna.dmc.DLNACastManager
import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface

object Utils {

    /** A file on this device: an absolute path or a file:// URL. */
    @JvmStatic
    fun isLocalMediaAddress(url: String?): Boolean =
        url != null && (url.startsWith("/") || url.startsWith("file://"))

    /** The built-in media server's http address of that file, on this device's network address. */
    @JvmStatic
    fun toLocalHttpServerAddress(path: String): String {
        val file = if (path.startsWith("file://")) Uri.parse(path).path.orEmpty() else path
        val port = DLNACastManager.getInstance().mediaServer?.listeningPort
        // Slashes are kept and the rest is percent-encoded: "/sdcard/My Film.mp4" gives
        // "/sdcard/My%20Film.mp4".
        return "http://${hostAddress()}:$port${Uri.encode(file, "/")}"
    }

    /** The first IPv4 address of a network interface that is up, else loopback. */
    private fun hostAddress(): String = NetworkInterface.getNetworkInterfaces().toList()
        .filter { it.isUp && !it.isLoopback }
        .flatMap { it.inetAddresses.toList() }
        .firstOrNull { it is Inet4Address }?.hostAddress
        ?: InetAddress.getLoopbackAddress().hostAddress!!
}
