/*
 * Runnable that holds four captured objects and, picked by kind, runs one of six callbacks. Kind 0
 * ends a scan: it detaches the analyzer from the analysis use case, unbinds all camera use cases
 * and passes the parsed result to the activity. Kind 1 finishes releasing a texture view surface.
 * Kind 2 closes a capture session and its surface, then runs a follow-up task once both are done.
 * The remaining kinds forward a capture event to a wrapped CameraCaptureSession.CaptureCallback.
 * The type and meaning of the four fields depend on kind, and each branch casts them to match.
 */
package app.ui;

import android.content.Intent;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.view.Surface;

import androidx.camera.lifecycle.ProcessCameraProvider;

import camera2.CaptureCallbackHolder;
import camera2.SessionHandle;
import camera2.SessionRepository;

import cameracore.AnalysisUseCase;
import cameracore.AnalyzerRunner;

import cameraimpl.DeferredSurface;

import com.dranolor.activity.BarcodeScanningActivity;
import com.dranolor.activity.InValidActivity;

import common.ExecutorProvider;
import common.Logger;

import executors.DirectExecutor;

import futures.FutureList;
import futures.FutureUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import listenable.AsyncResult;

import org.json.JSONException;

import parsing.ResultParser;

import preview.ReleaseHandle;
import preview.TextureViewRenderer;

import runtime.Checks;

import surface.SurfaceRequestHandle;

public final class CaptureCallbackTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object dependency;
    public final Object data;
    public final Object context;

    /**
     * Arguments are stored unchecked, so a mismatch between kind and argument types shows up only
     * as a ClassCastException in run.
     */
    public CaptureCallbackTask(Object self, Object arg1, Object arg2, Object arg3,int kind) {
        this.kind = kind;
        this.target = self;
        this.dependency = arg1;
        this.data = arg2;
        this.context = arg3;
    }

    @Override
    public final void run() {

        switch (kind){
            case 0:

                AnalysisUseCase imageAnalysis = (AnalysisUseCase) this.target;
                ProcessCameraProvider cameraProvider = (ProcessCameraProvider) this.dependency;
                String result = (String) this.data;
                BarcodeScanningActivity activity = (BarcodeScanningActivity) this.context;

                Checks.checkParameter(imageAnalysis, "$imageAnalysis");
                Checks.checkParameter(result, "$result");
                Checks.checkParameter(activity, "this$0");
                // reset runs before the listener and executor are cleared. state becomes 2, with a
                // notification, only if an analyzer was attached, so a second run just nulls the
                // fields again.
                synchronized (imageAnalysis.analyzerLock) {
                    AnalyzerRunner runner = imageAnalysis.analyzerRunner;
                    runner.reset();
                    synchronized (runner.lock) {
                        runner.listener = null;
                        runner.executor = null;
                    }
                    if (imageAnalysis.analyzer != null) {
                        imageAnalysis.state = 2;
                        imageAnalysis.notifyState();
                    }
                    imageAnalysis.analyzer = null;
                }
                // Unbinding releases every use case bound on the provider and is skipped when the
                // provider is null.
                if (cameraProvider != null) {
                    cameraProvider.unbindAll();
                }
                try {
                    // ResultParser.parse failing with JSONException lands in the catch below
                    // instead of reaching handleScanResult.
                    BarcodeScanningActivity.handleScanResult(activity, ResultParser.parse(result));


                } catch (JSONException e) {
                    // A malformed result is printed and shown as a failed check.
                    e.printStackTrace();
                    activity.startActivity(new Intent(activity, InValidActivity.class));
                    activity.finish();
                }

                break;

            case 1:
                final TextureViewRenderer renderer = (TextureViewRenderer) target;
                // getClass() only forces a NullPointerException if target is null.
                renderer.getClass();
                Logger.debug("TextureViewImpl", "Safe to release surface.");
                // A pending release handle is completed and dropped before the Surface itself is
                // released.
                ReleaseHandle releaseHandle = renderer.pendingRelease;
                if (releaseHandle != null) {
                    releaseHandle.complete();
                    renderer.pendingRelease = null;
                }
                ((Surface) this.dependency).release();
                // releaseFuture and surfaceRequest are cleared only if they are still the exact
                // objects captured with this task. If a newer future or request replaced them in
                // the meantime, those are kept.
                if (renderer.releaseFuture == (AsyncResult) this.data) {
                    renderer.releaseFuture = null;
                }
                if (renderer.surfaceRequest == (SurfaceRequestHandle) this.context) {
                    renderer.surfaceRequest = null;
                }
                break;

            case 2:

                SessionRepository repository = (SessionRepository) target;
                HashSet openingSessions = repository.openingSessions;
                SessionHandle session = (SessionHandle) this.dependency;
                // The session leaves the opening set before its release starts.
                openingSessions.remove(session);
                AsyncResult releaseFuture = repository.releaseSession(session);
                DeferredSurface surface = (DeferredSurface) this.data;
                surface.close();
                // The Runnable in context is registered on a FutureList built from two futures:
                // the session release and the surface's termination, passed through
                // FutureUtils.nonCancellable. It runs through the direct executor.
                List list = Arrays.asList(new AsyncResult[]{releaseFuture, FutureUtils.nonCancellable(surface.terminationFuture)});
                FutureList futureList = new FutureList(new ArrayList<>(list), false, ExecutorProvider.direct());
                DirectExecutor executor = ExecutorProvider.direct();
                futureList.addListener((Runnable) this.context, executor);

                break;

            // Kinds 3 and 4, and any other value, expect target to be a CaptureCallbackHolder
            // whose callback is a CameraCaptureSession.CaptureCallback, dependency the session,
            // data the request, and context the result or failure.
            case 3:

                ((CameraCaptureSession.CaptureCallback) ((CaptureCallbackHolder) this.target).callback).onCaptureCompleted((CameraCaptureSession) this.dependency, (CaptureRequest) this.data, (TotalCaptureResult) this.context);
                break;

            case 4:

                ((CameraCaptureSession.CaptureCallback) ((CaptureCallbackHolder) this.target).callback).onCaptureProgressed((CameraCaptureSession) this.dependency, (CaptureRequest) this.data, (CaptureResult) this.context);
                break;

            default:
                ((CameraCaptureSession.CaptureCallback) ((CaptureCallbackHolder) this.target).callback).onCaptureFailed((CameraCaptureSession) this.dependency, (CaptureRequest) this.data, (CaptureFailure) this.context);
                break;
        }
    }
}
