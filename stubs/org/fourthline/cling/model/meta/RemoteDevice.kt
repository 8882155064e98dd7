// Stand-in for the Cling UPnP library's device model (org.fourthline.cling, not served): a device
// found on the network, equal to another by UDN, and one of its services with its control URL.
package org.fourthline.cling.model.meta

import java.net.URL

/**
 * Cling types these as ServiceType and java.net.URI, not as a plain String and URL.
 */
class RemoteService(val serviceType: String, val controlURI: URL)

class RemoteDevice(identity: DeviceIdentity, details: DeviceDetails?, services: List<RemoteService>) :
    Device<DeviceIdentity, RemoteDevice, RemoteService>(identity, details, services) {

    override fun equals(other: Any?) = other is RemoteDevice && other.identity.udn == identity.udn

    override fun hashCode() = identity.udn.hashCode()
}
