// Stand-in for the barcode scanner library's camera thread, which is not in this repository:
// a started HandlerThread on which the camera is opened, so that its frames arrive there.
package camera;

import android.os.HandlerThread;

public class CameraHandlerThread extends HandlerThread {
	public final ScannerViewBase view;

	public CameraHandlerThread(ScannerViewBase view) {
		super("CameraHandlerThread");
		this.view = view;
		start();
	}
}
