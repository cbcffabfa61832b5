// Stand-in for the barcode scanner library's view, which is not in this repository: decodes
// each preview frame with ZXing and hands the first code found to the result handler on the
// main thread; the handler is then dropped until it is set again.
package scanner;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import camera.ScannerViewBase;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public class ZXingScannerView extends ScannerViewBase {

	public interface ResultHandler {
		void handleResult(Result result);
	}

	public volatile ResultHandler resultHandler;
	private final MultiFormatReader reader = new MultiFormatReader();

	public ZXingScannerView(Context context) {
		super(context);
	}

	public void setResultHandler(ResultHandler resultHandler) {
		this.resultHandler = resultHandler;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		final ResultHandler handler = resultHandler;
		if (handler == null)
			return;
		Camera.Size size = camera.getParameters().getPreviewSize();
		final Result result;
		try {
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
					data, size.width, size.height, 0, 0, size.width, size.height, false))));
		} catch (ReaderException exception) {
			return;
		} finally {
			reader.reset();
		}
		resultHandler = null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				handler.handleResult(result);
			}
		});
	}
}
