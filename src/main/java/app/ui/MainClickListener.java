/*
 * Handles clicks on the main screen, with the constructor option picking one of four actions.
 * Option 0 starts a scan with the ML Kit engine, option 1 opens the detail screen, option 2 opens
 * a fixed web page, and any other value opens a second fixed page.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dranolor.activity.DetailActivity;
import com.dranolor.activity.MainActivity;

public final class MainClickListener implements View.OnClickListener {
    public final int option;
    public final MainActivity activity;

    public MainClickListener(MainActivity mainActivity, int option) {
        this.option = option;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (option) {

            case 0:
                // The engine is assigned before startScan is called, so it is already in place
                // when the scan starts.
                activity.scanEngine = ScannerEngine.MLKIT;
                activity.startScan();
                return;

            case 1:
                activity.startActivity(new Intent(activity, DetailActivity.class));
                return;

            case 2:
                // Options 2 and above open their page through an ACTION_VIEW intent, leaving the
                // choice of viewer to the system.
                activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.vendor.example/authentication")));
                return;

            default:
                activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.vendor.example")));
                return;
        }
    }

}
