/*
 * Runnable that does one of two UI jobs for a scanning activity, picked by mode. Mode 0 gets the
 * camera provider and unbinds old use cases. It then builds a preview and an image analysis use
 * case whose analyzer runs on the activity's camera executor, and binds both to the activity's
 * lifecycle through a lens filter. If the bound camera has a flash, it also shows and wires the
 * torch button and observes torch state. Any other mode sizes the view finder overlay's scan box
 * from the overlay's current size. Both read the activity's binding and fail through Checks when
 * it is not set.
 */
package app.ui;

import analysis.BarcodeAnalyzer;

import android.graphics.RectF;
import android.util.Size;
import android.widget.ImageView;

import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.lifecycle.I_2;
import androidx.lifecycle.LiveData;

import camera2.CameraInfoState;
import camera2.ControlCore;
import camera2.StateHolder;

import cameracore.AnalysisUseCase;
import cameracore.AnalyzerRunner;
import cameracore.BoundCamera;
import cameracore.CameraChooser;
import cameracore.PreviewUseCase;
import cameracore.UseCaseBuilder;

import cameraimpl.AnalysisConfig;
import cameraimpl.LensFilter;
import cameraimpl.MutableOptions;
import cameraimpl.OutputConfig;

import com.dranolor.activity.BarcodeScanningActivity;
import com.dranolor.utils.ViewFinderOverlay;

import common.FlashSupport;

import databinding.ScannerBinding;

import futures.CallbackFuture;

import java.util.LinkedHashSet;
import java.util.concurrent.ExecutorService;

import runtime.Checks;

/**
 * mode is fixed at construction: 0 runs camera setup, and every other value lays out the scan box.
 */
public final class CameraSetupTask implements Runnable {
    public final int mode;
    public final BarcodeScanningActivity activity;

    public CameraSetupTask(BarcodeScanningActivity barcodeScanningActivity,int mode) {
        this.mode=mode;
        this.activity = barcodeScanningActivity;
    }

    @Override
    public final void run() {
        switch (mode){
            case 0:
            {
                BarcodeScanningActivity barcodeScanningActivity = this.activity;
                int i = BarcodeScanningActivity.INIT_MARKER;
                Checks.checkParameter(barcodeScanningActivity, "this$0");

                // cameraProviderFuture must be set before this runs. A null field is reported
                // through throwUninitialized, and the throw null after it only ends the branch for
                // Java's flow analysis; the same pattern guards every binding read below.
                CallbackFuture providerFuture = barcodeScanningActivity.cameraProviderFuture;
                if (providerFuture == null) {
                    Checks.throwUninitialized("cameraProviderFuture");
                    throw null;
                }
                // The activity may already be destroyed or finishing by the time the provider is
                // read, so setup stops before anything is unbound or bound for it.
                ProcessCameraProvider cameraProvider = (ProcessCameraProvider) providerFuture.get();
                if (barcodeScanningActivity.isDestroyed() || barcodeScanningActivity.isFinishing()) {
                    return;
                }
                if (cameraProvider != null) {
                    // Unbinding everything first means a repeated run replaces the use cases bound
                    // earlier on this provider instead of adding to them.
                    cameraProvider.unbindAll();
                }
                PreviewUseCase preview = new UseCaseBuilder(2).build();
                LinkedHashSet linkedHashSet = new LinkedHashSet();
                // The chooser's filter set holds exactly one lens filter, with lensFacing 1.
                // LinkedHashSet keeps filters in insertion order.
                LensFilter lensFilter = new LensFilter();
                lensFilter.lensFacing = 1;
                linkedHashSet.add(lensFilter);
                CameraChooser cameraChooser = new CameraChooser();
                cameraChooser.filters = linkedHashSet;
                UseCaseBuilder analysisBuilder = new UseCaseBuilder(0);
                ScannerBinding binding = barcodeScanningActivity.binding;
                if (binding == null) {
                    Checks.throwUninitialized("binding");
                    throw null;
                }
                // Width and height are read from the preview view at run time and become the
                // analysis target resolution; before layout both are 0.
                int width = ((PreviewView) binding.previewView).getWidth();
                ScannerBinding binding2 = barcodeScanningActivity.binding;
                if (binding2 == null) {
                    Checks.throwUninitialized("binding");
                    throw null;
                }
                analysisBuilder.options.insert(OutputConfig.TARGET_RESOLUTION, new Size(width, ((PreviewView) binding2.previewView).getHeight()));
                Integer strategy = 0;
                analysisBuilder.options.insert(AnalysisConfig.BACKPRESSURE_STRATEGY, strategy);
                MutableOptions options = analysisBuilder.options;
                // Resolution and aspect ratio are mutually exclusive
                Object aspectRatio = null;
                // retrieve reports an absent option with IllegalArgumentException, which is
                // treated here as null. Only target resolution was inserted above, so this check
                // passes unless the builder's options already held an aspect ratio.
                try {
                    aspectRatio = options.retrieve(OutputConfig.TARGET_ASPECT_RATIO);
                } catch (IllegalArgumentException ignored) {
                }
                if (aspectRatio != null) {
                    Object resolution = null;
                    try {
                        resolution = options.retrieve(OutputConfig.TARGET_RESOLUTION);
                    } catch (IllegalArgumentException ignored) {
                    }
                    if (resolution != null) {
                        throw new IllegalArgumentException("Cannot use both setTargetResolution and setTargetAspectRatio on the same config.");
                    }
                }
                Object defaults = AnalysisUseCase.DEFAULTS;
                MutableOptions optionsCopy = MutableOptions.from(analysisBuilder.options);
                AnalysisConfig analysisConfig = new AnalysisConfig(optionsCopy);
                AnalysisUseCase imageAnalysis = new AnalysisUseCase(analysisConfig);
                new RotationListener(barcodeScanningActivity, imageAnalysis).enable();
                // The analyzer reports to ScanCallback, which holds the same analysis use case and
                // provider.
                ScanCallback scanCallback = new ScanCallback(barcodeScanningActivity, imageAnalysis, cameraProvider);
                BarcodeAnalyzer analyzer = new BarcodeAnalyzer(scanCallback);
                ExecutorService executor = barcodeScanningActivity.cameraExecutor;
                if (executor == null) {
                    Checks.throwUninitialized("cameraExecutor");
                    throw null;
                }
                // Locks are taken as analyzerLock, then runner.lock, the same order
                // CaptureCallbackTask kind 0 uses to detach the analyzer. The runner's listener is
                // a kind 11 CompleterAdapter whose onResult passes any frame straight to the
                // analyzer, and it runs on the camera executor.
                synchronized (imageAnalysis.analyzerLock) {
                    AnalyzerRunner runner = imageAnalysis.analyzerRunner;
                    CompleterAdapter analyzerAdapter = new CompleterAdapter(11, analyzer);
                    synchronized (runner.lock) {
                        runner.listener = analyzerAdapter;
                        runner.executor = executor;
                    }
                    // state becomes 1, and observers are notified, only on the change from no
                    // analyzer to one. Swapping one analyzer for another leaves state as it was.
                    if (imageAnalysis.analyzer == null) {
                        imageAnalysis.state = 1;
                        imageAnalysis.notifyState();
                    }
                    imageAnalysis.analyzer = analyzer;
                }
                ScannerBinding binding3 = barcodeScanningActivity.binding;
                if (binding3 == null) {
                    Checks.throwUninitialized("binding");
                    throw null;
                }
                // The preview draws into the PreviewView's surface provider, which is set before
                // binding.
                preview.setSurfaceProvider(((PreviewView) binding3.previewView).getSurfaceProvider());
                // Binding uses the activity as lifecycle owner. With no provider, camera stays
                // null and the whole torch block is skipped.
                BoundCamera camera = cameraProvider != null ? cameraProvider.bindToLifecycle(barcodeScanningActivity, cameraChooser, imageAnalysis, preview) : null;
                if (camera != null) {
                    CameraInfoState cameraInfo = camera.getInfo();
                    // The torch UI is shown only when FlashSupport finds a flash in the camera
                    // characteristics; otherwise the button keeps whatever visibility it already
                    // had.
                    if (cameraInfo != null && FlashSupport.isAvailable(cameraInfo.characteristics)) {
                        ScannerBinding binding4 = barcodeScanningActivity.binding;
                        if (binding4 == null) {
                            Checks.throwUninitialized("binding");
                            throw null;
                        }
                        ((ImageView) binding4.torchButton).setVisibility(0);
                        ScannerBinding binding5 = barcodeScanningActivity.binding;
                        if (binding5 == null) {
                            Checks.throwUninitialized("binding");
                            throw null;
                        }
                        ((ImageView) binding5.torchButton).setOnClickListener(new TorchToggleListener(camera, barcodeScanningActivity));
                        CameraInfoState cameraInfo2 = camera.getInfo();
                        LiveData torchState;
                        // Under the info's lock, before a control is attached, a StateHolder
                        // starting at 0 is created once and reused, so there is always something
                        // to observe. Once a control exists, that holder is still preferred if
                        // present; otherwise the control's own torch state is used.
                        synchronized (cameraInfo2.lock) {
                            ControlCore control = cameraInfo2.control;
                            if (control == null) {
                                if (cameraInfo2.torchStateData == null) {
                                    Integer initialState = 0;
                                    cameraInfo2.torchStateData = new StateHolder(initialState);
                                }
                                torchState = cameraInfo2.torchStateData;
                            } else {
                                torchState = cameraInfo2.torchStateData;
                                if (torchState == null) {
                                    torchState = control.torchControl.stateData;
                                }
                            }
                        }
                        I_2 torchObserver = new I_2(barcodeScanningActivity);
                        // Observation is scoped to the activity's lifecycle, and each torch state
                        // change goes through ObserverDelegate to the I_2 built for this activity.
                        torchState.observe(barcodeScanningActivity, new ObserverDelegate(torchObserver));
                    }
                }

            break;
            }
            default:
            {
                final BarcodeScanningActivity barcodeScanningActivity2 = this.activity;
                int i2 = BarcodeScanningActivity.INIT_MARKER;
                Checks.checkParameter(barcodeScanningActivity2, "this$0");

                ScannerBinding binding6 = barcodeScanningActivity2.binding;
                if (binding6 == null) {
                    Checks.throwUninitialized("binding");
                    throw null;
                }
                ViewFinderOverlay viewFinderOverlay = (ViewFinderOverlay) binding6.viewFinderOverlay;
                float width2 = viewFinderOverlay.getWidth();
                float height = viewFinderOverlay.getHeight();
                float percent = 100;
                float half = 2;
                float centerX = width2 / half;
                float centerY = height / half;
                // Scan box covers 80% of the width and 36% of the height, centered
                float halfBoxWidth = 80 * width2 / percent / half;
                float halfBoxHeight = 36 * height / percent / half;
                // Example: an overlay of 1000 by 2000 gives a center of (500, 1000) and half sizes
                // of 400 and 360, so scanBox is (100, 640, 900, 1360). Before layout both sizes
                // are 0 and the box collapses to (0, 0, 0, 0).
                viewFinderOverlay.scanBox = new RectF(centerX - halfBoxWidth, centerY - halfBoxHeight, centerX + halfBoxWidth, centerY + halfBoxHeight);
                viewFinderOverlay.invalidate();

                break;
            }
        }
    }
}
