/*
 * Marker device quirk type with no members of its own; it only extends DeviceQuirk.
 */
package app.camera.config;

import cameraimpl.DeviceQuirk;

public interface CameraConfigMarker extends DeviceQuirk {
}
