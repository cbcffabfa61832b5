/*
 * A DeviceQuirk implementation with no members; CameraConfigs adds one instance for every device.
 */
package app.camera.config;

import cameraimpl.DeviceQuirk;

public final class DefaultCameraConfig implements DeviceQuirk {
}
