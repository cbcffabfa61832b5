// Stand-in for the barcode scanner library's camera view, which is not in this repository:
// it holds the camera, its thread and the preview that shows it.
package camera;

import android.content.Context;
import android.hardware.Camera;
import android.widget.FrameLayout;

public abstract class ScannerViewBase extends FrameLayout implements Camera.PreviewCallback {
	public CameraWrapper cameraWrapper;
	public CameraPreviewView preview;
	public CameraHandlerThread cameraHandlerThread;

	public ScannerViewBase(Context context) {
		super(context);
	}

	/** The preview keeps the camera's default size, so there is no size for the tolerance to pick. */
	public void setAspectTolerance(float aspectTolerance) {
	}

	/** On the main thread, once the camera is open: shows it and feeds its frames to this view. */
	public void setupCameraPreview(CameraWrapper wrapper) {
		cameraWrapper = wrapper;
		preview = new CameraPreviewView(getContext());
		preview.cameraWrapper = wrapper;
		preview.previewCallback = this;
		removeAllViews();
		addView(preview);
		preview.startCameraPreview();
	}
}
