// Stand-in for the YYSDK toast.
package com.youyi.yyviewsdklibrary.Dialog.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    private static Context mContext;

    public static void init(Context context) {
        mContext = context;
    }

    public static void success(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }
}
