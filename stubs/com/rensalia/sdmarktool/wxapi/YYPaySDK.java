// Stand-in for the YYPaySDK billing: always unpaid.
package com.rensalia.sdmarktool.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

public class YYPaySDK {
    public static boolean getVip(Context context) {
        return false;
    }

    public static void checkVIP(Activity activity, String message) {
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton("知道了", null).show();
    }
}
