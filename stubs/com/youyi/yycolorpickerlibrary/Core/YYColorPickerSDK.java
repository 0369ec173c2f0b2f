// Stand-in for the YYColorPickerSDK colour picker.
package com.youyi.yycolorpickerlibrary.Core;

import android.app.Activity;
import android.graphics.Color;
import android.widget.Toast;

import com.youyi.yyviewsdklibrary.Dialog.interfaces.OnInputConfirmListener;
import com.youyi.yyviewsdklibrary.YYSDK;

public class YYColorPickerSDK {
    private static final YYColorPickerSDK INSTANCE = new YYColorPickerSDK();

    public static YYColorPickerSDK getInstance() {
        return INSTANCE;
    }

    public void choseColor(final Activity activity, int color, boolean showAlpha, final OnColorListener listener) {
        String current = String.format("#%06X", color & 0xFFFFFF);
        YYSDK.getInstance().showEdit(activity, "选择颜色", "#RRGGBB", current, new OnInputConfirmListener() {
            @Override
            public void onConfirm(String input) {
                String text = input.trim();
                try {
                    listener.result(Color.parseColor(text), text);
                } catch (IllegalArgumentException e) {
                    Toast.makeText(activity, "颜色格式不对", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public interface OnColorListener {
        void result(int color, String colorText);
    }
}
