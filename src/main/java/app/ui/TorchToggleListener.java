/*
 * Click handler that flips the torch of a bound camera: each click asks the camera's control to
 * set the torch to the opposite of the activity's torchEnabled flag. The listener never changes
 * that flag itself; it reads the flag fresh on every click.
 */
package app.ui;

import android.view.View;

import cameracore.BoundCamera;

import com.dranolor.activity.BarcodeScanningActivity;

import runtime.Checks;

public final class TorchToggleListener implements View.OnClickListener {
    public final BoundCamera controller;
    public final BarcodeScanningActivity activity;

    public TorchToggleListener(BoundCamera camera, BarcodeScanningActivity barcodeScanningActivity) {
        this.controller = camera;
        this.activity = barcodeScanningActivity;
    }

    @Override
    public final void onClick(View view) {
        int i = BarcodeScanningActivity.INIT_MARKER;
        BarcodeScanningActivity barcodeScanningActivity = this.activity;
        Checks.checkParameter(barcodeScanningActivity, "this$0");


        controller.getControl().enableTorch(!barcodeScanningActivity.torchEnabled);
    }
}
