package com.brarotra.sdk.internal.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Reads what the host app declares in its AndroidManifest.xml
 */
public class ManifestUtils {

    public static boolean isServiceDeclared(Context context, String className) {
        try {
            context.getPackageManager().getServiceInfo(new ComponentName(context, className), 0);
            return true;
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            return false;
        }
    }

    /**
     * @return the application's meta-data value of that name, or null
     */
    public static String getMetaData(Context context, String name) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString(name);
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            return null;
        }
    }
}
