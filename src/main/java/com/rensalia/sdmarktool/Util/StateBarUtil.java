/*
 * Pads a view down by the status bar height, which it looks up through the platform's
 * status_bar_height dimen resource.
 */
package com.rensalia.sdmarktool.Util;

import android.app.Activity;
import android.view.View;

public class StateBarUtil {
    public static void setPadding(Activity activity, View view) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Adds to the existing top padding, so each call shifts the content down by one more bar
        // height.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + activity.getResources().getDimensionPixelSize(id),
                view.getPaddingRight(), view.getPaddingBottom());
    }
}
