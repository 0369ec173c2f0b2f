// Stand-in for the YYPerUtils permission helper.
package com.youyi.yypermissionlibrary.SDK;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

public class YYPerUtils {
    public static void sdMIThree(Activity activity, String purpose, OnPerListener listener) {
        String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            listener.result(true, "");
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, 1);
            listener.result(false, purpose);
        }
    }
}
