/*
 * Picks a browser package for Custom Tabs by matching the web-link handlers the package manager
 * lists against those that answer the Custom Tabs service.
 */
package com.obmemex.common.customtabs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.customtabs.CustomTabsService;

public final class CustomTabsHelper {
    /**
     * A browser that opens web links and offers the Custom Tabs service, the default browser
     * first; null when there is none.
     */
    public static String getPackageNameToUse(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
        ResolveInfo preferred = pm.resolveActivity(view, 0);
        String found = null;
        for (ResolveInfo info : pm.queryIntentActivities(view, 0)) {
            String packageName = info.activityInfo.packageName;
            Intent service = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION).setPackage(packageName);
            if (pm.resolveService(service, 0) == null) continue;
            // The default web handler wins as soon as the loop reaches it, provided it also offers
            // the service.
            if (preferred != null && packageName.equals(preferred.activityInfo.packageName)) return packageName;
            // Otherwise the first service-capable browser in query order is kept, e.g. with
            // candidates A and B where only B is the default, B is returned.
            if (found == null) found = packageName;
        }
        return found;
    }
}
