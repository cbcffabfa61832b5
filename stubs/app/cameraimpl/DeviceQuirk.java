// Stand-in for the camera library's device quirk type, which is not in this repository.
package cameraimpl;

public interface DeviceQuirk {
}
