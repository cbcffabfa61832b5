// Stand-in for the barcode scanner library's camera holder, which is not in this repository.
package camera;

import android.hardware.Camera;

public class CameraWrapper {
	public final Camera camera;

	public CameraWrapper(Camera camera) {
		this.camera = camera;
	}
}
