/*
 * Opens one of three fixed web pages in an external viewer when clicked, chosen by the option
 * given at construction. Options 0 and 1 each pick their own page, and any other value falls
 * through to the third.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dranolor.activity.DetailActivity;

public final class DetailLinkClickListener implements View.OnClickListener {
    public final int option;
    public final DetailActivity activity;

    public DetailLinkClickListener(DetailActivity detailActivity, int option) {
        this.option = option;
        this.activity = detailActivity;
    }

    @Override
    public final void onClick(View view) {
        // Each branch builds an ACTION_VIEW intent for its address and starts it from the held
        // activity, so whichever app handles web links shows the page.
        switch (option) {

            case 0:
                activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.vendor.example/injectables")));
                return;

            case 1:
                activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.vendor.example/orals")));
                return;

            default:
                activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.vendor.example/hgh-medictropin")));
                return;
        }
    }

}
