/*
 * Keeps the running Application in a static field, set in onCreate, so code without a context of
 * its own, such as HistoryBeanSqlUtil.getInstance, can reach it; the same context is handed to
 * ToastUtil.init.
 */
package com.rensalia.sdmarktool.AD;

import android.app.Application;
import android.content.Context;

import com.youyi.yyviewsdklibrary.Dialog.util.ToastUtil;

public class MyApp extends Application {
    private static Context mContext;

    public static Context getContext() {
        return mContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        ToastUtil.init(mContext);
    }
}
