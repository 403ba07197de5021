/*
 * Reports whether a permission is granted to the calling process or to this app, using the Context
 * permission check.
 */
package com.quatadex.android.conditions;

import android.content.Context;
import android.content.pm.PackageManager;

public class ManifestProvider
{

    public static boolean hasPermission(Context context, String permission)
    {
        int res = context.checkCallingOrSelfPermission(permission);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

}
