// Stand-in for a DLNA media renderer device (a TV on the network); it plays nothing. It answers
// SSDP M-SEARCH on a loopback UDP port with its description URL, serves that description over HTTP
// (NanoHTTPD) and records each AVTransport action it is sent; with refuse set it answers each with
// a SOAP fault (HTTP 500). Try-out: run main(name, udpPort), then point the app's setting
// "dlna_ssdp_address" at 127.0.0.1:udpPort.
package renderer

import fi.iki.elonen.NanoHTTPD
import org.w3c.dom.Element
import java.io.Closeable
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import javax.xml.parsers.DocumentBuilderFactory
import kotlin.concurrent.thread

class RendererStandIn(val name: String, ssdpPort: Int = 0) : Closeable {

    /** An AVTransport action received: its name and arguments. */
    data class Action(val name: String, val args: Map<String, String>)

    val actions = CopyOnWriteArrayList<Action>()

    @Volatile
    var refuse = false

    val udn = "uuid:" + UUID.nameUUIDFromBytes(name.toByteArray())
    private val udp = DatagramSocket(ssdpPort, InetAddress.getLoopbackAddress())
    val ssdpPort: Int get() = udp.localPort

    private val http = object : NanoHTTPD("127.0.0.1", 0) {
        override fun serve(session: IHTTPSession): Response = when (session.uri) {
            "/description.xml" -> newFixedLengthResponse(Response.Status.OK, "text/xml", description())
            "/AVTransport/control" -> control(session)
            else -> newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found")
        }
    }

    init {
        http.start()
        thread(isDaemon = true, name = "ssdp-$name") {
            val buffer = ByteArray(4096)
            while (!udp.isClosed) {
                val packet = DatagramPacket(buffer, buffer.size)
                runCatching { udp.receive(packet) }.onFailure { return@thread }
                val search = String(packet.data, 0, packet.length)
                val st = search.lines().firstOrNull { it.startsWith("ST:", true) }?.substring(3)?.trim()
                // Answers only the ST values ssdp:all or the MediaRenderer type, each with a
                // single reply; a UPnP device also answers upnp:rootdevice, its UDN and its
                // service types.
                if (!search.startsWith("M-SEARCH") || st !in listOf("ssdp:all", DEVICE_TYPE)) continue
                val answer = "HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\n" +
                        "LOCATION: http://127.0.0.1:${http.listeningPort}/description.xml\r\n" +
                        "ST: $st\r\nUSN: $udn::$st\r\n\r\n"
                val bytes = answer.toByteArray()
                udp.send(DatagramPacket(bytes, bytes.size, packet.socketAddress))
            }
        }
    }

    private fun description() = "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\">" +
            "<specVersion><major>1</major><minor>0</minor></specVersion><device>" +
            "<deviceType>$DEVICE_TYPE</deviceType><friendlyName>$name</friendlyName><UDN>$udn</UDN>" +
            "<serviceList><service><serviceType>$AV_TRANSPORT</serviceType>" +
            "<serviceId>urn:upnp-org:serviceId:AVTransport</serviceId><controlURL>/AVTransport/control</controlURL>" +
            "</service></serviceList></device></root>"

    private fun control(session: NanoHTTPD.IHTTPSession): NanoHTTPD.Response {
        val body = HashMap<String, String>().also { session.parseBody(it) }["postData"].orEmpty()
        val action = DocumentBuilderFactory.newInstance().apply { isNamespaceAware = true }.newDocumentBuilder()
            .parse(body.byteInputStream()).getElementsByTagNameNS(AV_TRANSPORT, "*").item(0) as Element
        val args = (0 until action.childNodes.length).map { action.childNodes.item(it) }
            .filterIsInstance<Element>().associate { it.tagName to it.textContent }
        actions += Action(action.localName, args).also { println("$name received $it") }
        // Every accepted action gets an empty response, so queries such as GetPositionInfo return
        // none of the output arguments that a real AVTransport gives.
        if (!refuse) {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/xml",
                envelope("<u:${action.localName}Response xmlns:u=\"$AV_TRANSPORT\"/>"))
        }
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR, "text/xml",
            envelope("<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail>" +
                    "<UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>701</errorCode>" +
                    "<errorDescription>Transition not available</errorDescription></UPnPError></detail></s:Fault>"))
    }

    private fun envelope(body: String) = "<?xml version=\"1.0\"?><s:Envelope " +
            "xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>$body</s:Body></s:Envelope>"

    override fun close() {
        udp.close()
        http.stop()
    }

    companion object {
        const val DEVICE_TYPE = "urn:schemas-upnp-org:device:MediaRenderer:1"
        const val AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1"

        /** Try-out: `RendererStandIn <name> <udpPort> [refuse]`; prints each action it receives. */
        @JvmStatic
        fun main(args: Array<String>) {
            val renderer = RendererStandIn(args.getOrElse(0) { "Renderer" }, args.getOrElse(1) { "0" }.toInt())
            renderer.refuse = args.getOrNull(2) == "refuse"
            println("${renderer.name}: M-SEARCH to 127.0.0.1:${renderer.ssdpPort}")
            Thread.currentThread().join()
        }
    }
}
