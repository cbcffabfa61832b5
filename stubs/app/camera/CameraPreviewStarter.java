// Stand-in for the barcode scanner library's camera start, which is not in this repository:
// opens the camera on the handler thread, then starts the view's preview on the main thread.
package camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

public class CameraPreviewStarter implements Runnable {
	public final CameraHandlerThread handlerThread;
	public final int cameraId;

	public CameraPreviewStarter(CameraHandlerThread handlerThread, int cameraId) {
		this.handlerThread = handlerThread;
		this.cameraId = cameraId;
	}

	@Override
	public void run() {
		final Camera camera;
		try {
			camera = Camera.open(cameraId);
		} catch (RuntimeException exception) {
			// No such camera, or another app holds it: there is nothing to preview
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				handlerThread.view.setupCameraPreview(new CameraWrapper(camera));
			}
		});
	}
}
