package app.camera.config;

import android.os.Build;

import quirk.QuirkSet;

import java.util.ArrayList;

public abstract class CameraConfigs {

    /**
     * Built once at class load; its contents depend only on the Build values of the running
     * device.
     */
    public static final QuirkSet configs;

    static {
        ArrayList list = new ArrayList();
        // On two listed brand and model pairs the device's own quirk is added ahead of the entry
        // every device gets.
        if ("HUAWEI".equalsIgnoreCase(Build.BRAND) && "SNE-LX1".equalsIgnoreCase(Build.MODEL) || "HONOR".equalsIgnoreCase(Build.BRAND) && "STK-LX1".equalsIgnoreCase(Build.MODEL)) {
            list.add(new CameraConfigMarker() {
            });
        }
        list.add(new DefaultCameraConfig());
        configs = new QuirkSet(list);
    }
}
