// Stand-in for the YYChoseSDK picture chooser.
package com.youyi.yychosesdk.SDK;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;

import com.youyi.yychosesdk.models.album.entity.Photo;

import java.io.File;
import java.util.ArrayList;

public class YYChoseSDK {
    private final Activity mActivity;

    private YYChoseSDK(Activity activity) {
        mActivity = activity;
    }

    public static YYChoseSDK getInstance(Activity activity) {
        return new YYChoseSDK(activity);
    }

    public void chosePic(boolean showCamera, int count, final OnSelectListener listener) {
        final File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        final String[] names = dir.list();
        new AlertDialog.Builder(mActivity).setTitle("选择图片").setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Photo photo = new Photo();
                photo.path = new File(dir, names[which]).getPath();
                ArrayList<Photo> photos = new ArrayList<>();
                photos.add(photo);
                listener.onResult(photos, false);
            }
        }).show();
    }

    public interface OnSelectListener {
        void onResult(ArrayList<Photo> pics, boolean isSource);

        void onCancel();
    }
}
