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
        MainActivity mainActivity = this.activity;

        switch (option) {

            case 0:
                mainActivity.scanEngine = ScannerEngine.MLKIT;
                mainActivity.startScan();
                return;

            case 1:
                mainActivity.startActivity(new Intent(mainActivity, DetailActivity.class));
                return;

            case 2:
                mainActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.vendor.example/authentication")));
                return;

            default:
                mainActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.vendor.example")));
                return;
        }
    }

}
