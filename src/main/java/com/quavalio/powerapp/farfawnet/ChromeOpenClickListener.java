/*
 * Handles the OK button of the shared alert dialog. It dismisses the dialog, opens the site's
 * mobile page (siteUrl plus "m/") in the com.android.chrome package, finishes this activity and
 * clears the static dialogShowing flag.
 */
package com.quavalio.powerapp.farfawnet;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.common.AppUtils;
import app.common.AppConfig;

class ChromeOpenClickListener implements View.OnClickListener {
    final MainActivity mainActivity;

    ChromeOpenClickListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(View v) {
        // Clicks on any other view are ignored.
        if (v.getId() == R.id.commonAlertDialog_okLayout) {
            AppUtils.dismissAlertDialog();
            Intent openIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(AppConfig.siteUrl + "m/"));
            openIntent.setPackage("com.android.chrome");
            mainActivity.startActivity(openIntent);
            mainActivity.finish();
            MainActivity.dialogShowing = false;
        }
    }
}
