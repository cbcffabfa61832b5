// Stand-in for the barcode scanner library's preview surface, which is not in this repository.
package camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceView;

import java.io.IOException;

public class CameraPreviewView extends SurfaceView {
	public CameraWrapper cameraWrapper;
	public Camera.PreviewCallback previewCallback;

	public CameraPreviewView(Context context) {
		super(context);
	}

	public void startCameraPreview() {
		Camera camera = cameraWrapper.camera;
		try {
			camera.setPreviewDisplay(getHolder());
		} catch (IOException exception) {
			return;
		}
		camera.setPreviewCallback(previewCallback);
		camera.startPreview();
	}

	public void stopCameraPreview() {
		if (cameraWrapper != null) {
			Camera camera = cameraWrapper.camera;
			camera.setPreviewCallback(null);
			camera.stopPreview();
		}
	}
}
