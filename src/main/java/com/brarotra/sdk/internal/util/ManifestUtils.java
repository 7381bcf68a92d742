/*
 * Asks the package manager about the host app's manifest; a lookup that finds nothing gives false
 * or null.
 */
package com.brarotra.sdk.internal.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads what the host app declares in its AndroidManifest.xml
 */
public class ManifestUtils {

    public static boolean isServiceDeclared(Context context, String className) {
        // A null context counts as not declared.
        if (context == null) {
            return false;
        }
        try {
            // Flags 0: only whether the service exists matters, not its details.
            context.getPackageManager().getServiceInfo(new ComponentName(context, className), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * @return the application's meta-data value of that name, or null
     */
    public static String getMetaData(Context context, String name) {
        try {
            // GET_META_DATA is needed; without it the application info carries no meta-data
            // bundle.
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            // Bundle.getString gives null when the value under that name is not a string.
            return metaData == null ? null : metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
