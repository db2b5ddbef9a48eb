/*
 * On a fresh start, shows the upgrade dialog when the online config names a version that differs
 * from the installed one, and passes storage permission answers on to that dialog, found by its
 * tag.
 */
package com.valbero.html5.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.common.util.AppInfo;
import com.valbero.html5.upgrade.UpgradeDialog;
import com.valbero.html5.utils.UpdateHelper;

public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String newVersion = UpdateHelper.getNewVersionName(this);
        // Skipped when the activity is restored, since the fragment manager brings back a dialog
        // that was already shown; with 1.0 installed, a config value of 2.0 shows the dialog,
        // while an empty value or 1.0 does not.
        if (savedInstanceState == null && !TextUtils.isEmpty(newVersion)
                && !newVersion.equals(AppInfo.getVersionName(this))) {
            UpgradeDialog.newInstance(UpdateHelper.isForceUpdate(this)).show(getSupportFragmentManager(), "upgrade");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dialog asks through this activity, so the result is handed on to it.
        UpgradeDialog dialog = (UpgradeDialog) getSupportFragmentManager().findFragmentByTag("upgrade");
        if (dialog != null) {
            dialog.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
