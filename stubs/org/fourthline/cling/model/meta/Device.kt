// Stand-in for the Cling UPnP library's device model (org.fourthline.cling, not served): model
// classes only. The project's control point (util.dlna.dmc.DLNACastManager) fills them in.
package org.fourthline.cling.model.meta

/** A UPnP device: its identity (UDN), its details and its services. */
abstract class Device<DI : DeviceIdentity, D : Device<DI, D, S>, S>(
    val identity: DI,
    val details: DeviceDetails?,
    val services: List<S>
)

open class DeviceIdentity(val udn: String)

class DeviceDetails(val friendlyName: String?)
