package app.wifidirect;

/**
 * Marker type for discovery events; this package casts it to ScanDeviceListener.
 */
public interface DeviceListener {
}
