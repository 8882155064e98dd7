/*
 * One shared instance holds a UDP socket, an HTTP client, the renderers found so far, the device
 * listeners and the SOAP calls in flight. bindCastService must run before search, because search
 * sends through the socket that bind opens. Bind's reader thread turns each answer's LOCATION
 * header into a fetch of the device description. Each parsed renderer goes into the map, and the
 * whole list is pushed to every listener. cast chains two SOAP actions, and each is tracked so
 * that unregisterActionCallbacks can cancel it without a report.
 */
package com.github.tvbox.osc.util.dlna.dmc

import android.content.Context
import android.text.TextUtils.htmlEncode
import com.github.tvbox.osc.base.App
import com.github.tvbox.osc.util.dlna.CastObject
import com.github.tvbox.osc.util.dlna.dms.MediaServer
import com.github.tvbox.osc.util.toastOnUi
import com.orhanobut.hawk.Hawk
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.fourthline.cling.model.meta.Device
import org.fourthline.cling.model.meta.DeviceDetails
import org.fourthline.cling.model.meta.DeviceIdentity
import org.fourthline.cling.model.meta.RemoteDevice
import org.fourthline.cling.model.meta.RemoteService
import org.w3c.dom.Element
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArraySet
import javax.xml.parsers.DocumentBuilderFactory
import kotlin.concurrent.thread

/**
 * The control point: finds media renderers with SSDP (M-SEARCH, then each answer's device
 * description) and casts to them through their AVTransport service (SetAVTransportURI, then Play).
 */
class DLNACastManager private constructor() {

    /**
     * Receives the whole current device list each time a device is added or replaced, on an OkHttp
     * callback thread rather than the main thread.
     */
    fun interface DeviceListener {
        fun onDevicesChanged(devices: List<Device<*, *, *>>)
    }

    private val http = OkHttpClient()
    /**
     * Keyed by UDN, so a device that answers several searches is stored once and its entry
     * replaced. It is guarded by synchronizing on the map itself.
     */
    private val devices = LinkedHashMap<String, RemoteDevice>()
    private val listeners = CopyOnWriteArraySet<DeviceListener>()
    /**
     * Removing a call from this set is what lets its result be reported, so each result is
     * reported at most once.
     */
    private val pendingCalls = CopyOnWriteArraySet<Call>()
    private var socket: DatagramSocket? = null

    /**
     * Utils.toLocalHttpServerAddress reads this server's port; it is null until addMediaServer is
     * called.
     */
    var mediaServer: MediaServer? = null
        private set

    fun registerDeviceListener(listener: DeviceListener) = listeners.add(listener)

    fun unregisterDeviceListener(listener: DeviceListener) = listeners.remove(listener)

    /** Starts the control point: a socket that sends searches and reads the answers. */
    fun bindCastService(context: Context) {
        // A second bind while a socket is open does nothing, so there is one reader thread per
        // socket.
        if (socket != null) return
        // The socket gets a free local port, and answers to the M-SEARCH come back to it by
        // unicast.
        val s = DatagramSocket().also { socket = it }
        thread(isDaemon = true, name = "ssdp") {
            // The buffer is reused for every packet, which is safe because String() copies the
            // text out before the next receive.
            val buffer = ByteArray(4096)
            while (true) {
                val packet = DatagramPacket(buffer, buffer.size)
                try {
                    s.receive(packet)
                } catch (e: IOException) {
                    // Closing the socket in unbindCastService makes receive throw, and that ends
                    // this thread.
                    break
                }
                val location = String(packet.data, 0, packet.length).lines()
                    .firstOrNull { it.substringBefore(':').trim().equals("LOCATION", true) }
                    ?.substringAfter(':')?.trim()?.toHttpUrlOrNull() ?: continue
                // Every answer triggers a fetch, even from a device that is already known.
                readDescription(location)
            }
        }
    }

    /** Stops the control point and the media server; the devices found are forgotten. */
    fun unbindCastService(context: Context) {
        // Closing first makes the reader thread leave its loop, and nulling the field lets a later
        // bind open a new socket.
        socket?.close()
        socket = null
        mediaServer?.stop()
        mediaServer = null
        // No listener is called here, so listeners keep the last list they received.
        synchronized(devices) { devices.clear() }
    }

    /** Sends an M-SEARCH for [type] (null: every device) to the SSDP address(es) of the setting. */
    fun search(type: String?, maxSeconds: Int) {
        // Without a bound socket, the search is dropped without a report.
        val s = socket ?: return
        val addresses = Hawk.get(SSDP_ADDRESS, DEFAULT_SSDP_ADDRESS).split(',').map { it.trim() }
        thread(isDaemon = true) {
            for (address in addresses) {
                // MX lets devices spread their answers over up to maxSeconds, and ST ssdp:all asks
                // devices of every type.
                val message = "M-SEARCH * HTTP/1.1\r\nHOST: $address\r\nMAN: \"ssdp:discover\"\r\n" +
                        "MX: $maxSeconds\r\nST: ${type ?: "ssdp:all"}\r\n\r\n"
                val bytes = message.toByteArray()
                try {
                    val target = InetSocketAddress(address.substringBeforeLast(':'), address.substringAfterLast(':').toInt())
                    s.send(DatagramPacket(bytes, bytes.size, target))
                } catch (e: Exception) {
                    // socket closed or a bad address: nothing is found there
                }
            }
        }
    }

    private fun readDescription(location: HttpUrl) {
        http.newCall(Request.Builder().url(location).build()).enqueue(object : Callback {
            // A device whose description cannot be fetched is not listed.
            override fun onFailure(call: Call, e: IOException) {}

            override fun onResponse(call: Call, response: Response) {
                val device = response.use {
                    // A parse failure, a missing body or a description without an AVTransport
                    // service gives null, and the device is ignored.
                    runCatching { parseDevice(location, it.body!!.byteStream()) }.getOrNull()
                } ?: return
                // Told under the lock, so that no older (shorter) list reaches the listeners last.
                synchronized(devices) {
                    devices[device.identity.udn] = device
                    // Listeners get a copy, so they can keep it while the map changes.
                    val list = devices.values.toList()
                    listeners.forEach { it.onDevicesChanged(list) }
                }
            }
        })
    }

    /** The device of a description, if it has an AVTransport service (a renderer). */
    private fun parseDevice(location: HttpUrl, xml: java.io.InputStream): RemoteDevice? {
        val root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml).documentElement
        // Returns the trimmed text of the first element with that tag anywhere under root, or null
        // if there is none.
        fun Element.text(tag: String) = getElementsByTagName(tag).item(0)?.textContent?.trim()
        // Relative control URLs resolve against URLBase when it is present, and otherwise against
        // the description's own URL.
        val base = root.text("URLBase")?.toHttpUrlOrNull() ?: location
        val nodes = root.getElementsByTagName("service")
        // Keeps services whose type contains :AVTransport:, for example
        // urn:schemas-upnp-org:service:AVTransport:1.
        val services = (0 until nodes.length).map { nodes.item(it) as Element }
            .filter { it.text("serviceType")?.contains(":AVTransport:") == true }
            .mapNotNull { service ->
                val control = base.resolve(service.text("controlURL") ?: "") ?: return@mapNotNull null
                // The !! holds because the filter kept only services that have a serviceType.
                RemoteService(service.text("serviceType")!!, control.toUrl())
            }
        // The first UDN in document order names the device.
        val udn = root.text("UDN")
        if (services.isEmpty() || udn == null) return null
        return RemoteDevice(DeviceIdentity(udn), DeviceDetails(root.text("friendlyName")), services)
    }

    /** SetAVTransportURI (the URL, DIDL-Lite metadata with the title), then Play; tells the user of a failure. */
    fun cast(device: RemoteDevice, castObject: CastObject) {
        // For a device from parseDevice, this is an AVTransport service; first() throws on a
        // device with no services.
        val service = device.services.first()
        // The id, title and URL are escaped so that &, < and quote characters cannot break the
        // XML.
        val metadata = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" " +
                "xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">" +
                "<item id=\"${htmlEncode(castObject.id)}\" parentID=\"0\" restricted=\"1\">" +
                "<dc:title>${htmlEncode(castObject.name)}</dc:title><upnp:class>object.item.videoItem</upnp:class>" +
                "<res protocolInfo=\"http-get:*:*:*\">${htmlEncode(castObject.url)}</res></item></DIDL-Lite>"
        val args = "<InstanceID>0</InstanceID><CurrentURI>${htmlEncode(castObject.url)}</CurrentURI>" +
                "<CurrentURIMetaData>${htmlEncode(metadata)}</CurrentURIMetaData>"
        // Play is sent only after SetAVTransportURI succeeds; InstanceID 0 is the renderer's
        // default transport.
        action(service, "SetAVTransportURI", args) {
            action(service, "Play", "<InstanceID>0</InstanceID><Speed>1</Speed>") {}
        }
    }

    private fun action(service: RemoteService, name: String, args: String, onSuccess: () -> Unit) {
        // A UPnP SOAP envelope whose action element is qualified by the service type, for example
        // <u:Play xmlns:u="...AVTransport:1">.
        val body = "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
                "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>" +
                "<u:$name xmlns:u=\"${service.serviceType}\">$args</u:$name></s:Body></s:Envelope>"
        // The SOAPACTION header is "serviceType#action" in quotes, as UPnP control calls use.
        val request = Request.Builder().url(service.controlURI)
            .header("SOAPACTION", "\"${service.serviceType}#$name\"")
            .post(body.toRequestBody("text/xml; charset=utf-8".toMediaType()))
            .build()
        val call = http.newCall(request)
        // The call is added before enqueue, so a cancel issued at once still finds it.
        pendingCalls.add(call)
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = failed(call, "$name: ${e.message}")

            override fun onResponse(call: Call, response: Response) {
                // The body is not read; only the status code decides success.
                response.close()
                // onSuccess runs only while the call is still pending, so a dropped chain never
                // goes on to Play.
                if (!response.isSuccessful) failed(call, "$name: HTTP ${response.code}")
                else if (pendingCalls.remove(call)) onSuccess()
            }
        })
    }

    private fun failed(call: Call, reason: String) {
        // Toasts through the Application, since no activity is at hand. A call already dropped by
        // unregisterActionCallbacks is not reported.
        if (pendingCalls.remove(call)) toastOnUi(App.getInstance(), "投屏失败 $reason")
    }

    /** Keeps the media server that serves local files (the last one added); stopped on unbind. */
    fun addMediaServer(server: MediaServer) {
        // The previous server is stopped, so this manager keeps only one server running.
        mediaServer?.stop()
        mediaServer = server
    }

    /** Drops the actions under way: they are cancelled and their outcome is not reported. */
    fun unregisterActionCallbacks() {
        pendingCalls.forEach { it.cancel() }
        // Clearing the set means any callback that still arrives finds nothing to remove, so
        // nothing is reported or chained.
        pendingCalls.clear()
    }

    companion object {
        /** Setting: where searches go, "host:port" (several separated by commas). */
        const val SSDP_ADDRESS = "dlna_ssdp_address"
        /**
         * The standard SSDP multicast group and port.
         */
        const val DEFAULT_SSDP_ADDRESS = "239.255.255.250:1900"

        /**
         * Created on first use; lazy's default mode synchronizes that creation.
         */
        private val INSTANCE by lazy { DLNACastManager() }

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
