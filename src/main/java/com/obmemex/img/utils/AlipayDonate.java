package com.obmemex.img.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Donations through the Alipay app, when it is installed.
 */
public class AlipayDonate {

    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    public static boolean hasInstalledAlipayClient(Context context) {
        try {
            context.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the payment app's scanner, where the donation code is scanned.
     */
    public static void startAlipayClient(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("alipayqr://platformapi/startapp?saId=10000007"));
        intent.setPackage(ALIPAY_PACKAGE);
        activity.startActivity(intent);
    }
}
