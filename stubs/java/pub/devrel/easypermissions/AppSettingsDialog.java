/*
 * Stands in for EasyPermissions' AppSettingsDialog (see EasyPermissions.java): a dialog that
 * explains a permission was denied for good and opens the app's system settings.
 */
package pub.devrel.easypermissions;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.obmemex.img.R;

public class AppSettingsDialog {
    /** Request code of the settings screen's result. */
    private static final int DEFAULT_SETTINGS_REQ_CODE = 16061;

    private final Fragment mHost;

    private AppSettingsDialog(Fragment host) {
        mHost = host;
    }

    public void show() {
        new AlertDialog.Builder(mHost.getContext())
                .setCancelable(false)
                .setTitle(R.string.title_settings_dialog)
                .setMessage(R.string.rationale_ask_again)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> mHost.startActivityForResult(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", mHost.getContext().getPackageName(), null)),
                        DEFAULT_SETTINGS_REQ_CODE))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static class Builder {
        private final Fragment mHost;

        public Builder(Fragment host) {
            mHost = host;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(mHost);
        }
    }
}
