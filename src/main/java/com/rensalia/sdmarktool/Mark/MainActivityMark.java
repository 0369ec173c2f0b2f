/*
 * Runs a full-screen marking editor that takes the picture path from the "imgPath" intent extra
 * and uses it as the background of a MyDrawViewPlus inside a MyZoomLayout. From a horizontal list
 * of DrawEnum modes, the user picks how to draw, then sets stroke width and colour, undoes or
 * redoes, copies, removes or clears, changes page size or swaps the background. The current mode
 * lives in mDrawEnumNow, which both the mode label and the list adapter's highlight read, so each
 * mode change sets it and then refreshes the adapter. Saving writes the view's bitmap as a PNG
 * into the app's files directory, inserts it into the media store, broadcasts a scan, stores a
 * HistoryBean row and closes the screen. initView must run before init and showMarkList because
 * both use the views it looks up.
 */
package com.rensalia.sdmarktool.Mark;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rensalia.sdmarktool.AD.MyApp;
import com.rensalia.sdmarktool.Bean.SQL.HistoryBean;
import com.rensalia.sdmarktool.Bean.SQL.HistoryBeanSqlUtil;
import com.rensalia.sdmarktool.Mark.Core.MyDrawViewPlus;
import com.rensalia.sdmarktool.Mark.Core.MyZoomLayout;
import com.rensalia.sdmarktool.Mark.Enum.DrawEnum;
import com.rensalia.sdmarktool.R;
import com.rensalia.sdmarktool.Util.LogUtil;
import com.rensalia.sdmarktool.Util.StateBarUtil;
import com.rensalia.sdmarktool.Util.TimeUtils;
import com.rensalia.sdmarktool.wxapi.YYPaySDK;
import com.youyi.yychosesdk.SDK.YYChoseSDK;
import com.youyi.yychosesdk.models.album.entity.Photo;
import com.youyi.yycolorpickerlibrary.Core.YYColorPickerSDK;
import com.youyi.yypermissionlibrary.SDK.OnPerListener;
import com.youyi.yypermissionlibrary.SDK.YYPerUtils;
import com.youyi.yyviewsdklibrary.Dialog.interfaces.OnInputConfirmListener;
import com.youyi.yyviewsdklibrary.Dialog.interfaces.OnSelectListener;
import com.youyi.yyviewsdklibrary.Dialog.util.ToastUtil;
import com.youyi.yyviewsdklibrary.YYSDK;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MainActivityMark extends AppCompatActivity implements View.OnClickListener {
    private MyDrawViewPlus mIdMyView;
    /**
     * Filled from DrawEnum.values() in showMarkList; the adapter and the click listener both index
     * it by list position, so list order equals enum declaration order.
     */
    private DrawEnum[] mDrawEnums;
    /**
     * Mode drawn as selected; set to the first DrawEnum constant in initView, and it must be
     * non-null before the adapter draws because getView calls equals on it.
     */
    private DrawEnum mDrawEnumNow;
    private ImageView mIdUndo, mIdRedo, mIdCopy;
    private ImageView mIdRemove, mIdClear;
    private TextView mTvModel, mBtSize;
    private ImageView mIdBg;
    private ImageView mBtBack, mBtNormal, mBtSave;
    private SeekBar mIdSeekbar;
    private ImageView mIdColor;
    /**
     * Holds the path from the intent, used only for the first background; later background picks
     * read a local variable of the same name.
     */
    private String imgPath;
    private MyZoomLayout mIdZoomLayout;
    private MyAdapter mMyAdapter;
    private LinearLayout mIdRemain;
    private HorizontalListView mIdHorListView;
    /**
     * Last chosen colour, first read back from the draw view in init; it is the picker's starting
     * colour and always matches the swatch tint.
     */
    private int mColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android throws; the view
        // lookup, padding and init follow because they need the inflated layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main_mark_new);
        initView();
        StateBarUtil.setPadding(MainActivityMark.this, mIdRemain);
        init();
        imgPath = getIntent().getStringExtra("imgPath");
        LogUtil.d("TAG", "mImgPath00=" + imgPath);
        // decodeFile yields null when the file cannot be decoded; fitZoom is the same call the
        // normal-view button makes, done here after the background is set.
        mIdMyView.setBgBitmap(BitmapFactory.decodeFile(imgPath));
        mIdZoomLayout.fitZoom();
        showMarkList();
    }

    private void showMarkList() {
        mDrawEnums = DrawEnum.values();
        mMyAdapter = new MyAdapter();
        mIdHorListView.setAdapter(mMyAdapter);
        mIdHorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // VIP modes stay usable for non-VIP users while the history table holds fewer than
                // two rows, e.g. with 0 or 1 saved images the mode is applied, and from 2 rows on
                // the pay prompt shows and the mode is left unchanged.
                if (mDrawEnums[position].isVip()) {
                    if (!YYPaySDK.getVip(MyApp.getContext()) && HistoryBeanSqlUtil.getInstance().searchAll().size() >= 2) {
                        YYPaySDK.checkVIP(MainActivityMark.this, "此功能需要会员才可以支持哦！");
                        return;
                    }
                }
                // For Text, drawEnum sets the mode at once in its else branch, so this refresh
                // highlights it before the text dialog is confirmed; Bitmap refreshes again in its
                // own callback.
                drawEnum(mDrawEnums[position]);
                mMyAdapter.notifyDataSetChanged();
            }
        });
    }

    private void init() {
        mIdMyView.setZoomLayout(mIdZoomLayout);
        // Stroke width and colour are read from the draw view; the seek bar is seeded before its
        // listener is attached, so this setProgress does not write the value back.
        int strokeWidth = mIdMyView.getStrokeWidth(MyApp.getContext());
        mColor = mIdMyView.getColor(MyApp.getContext());
        mIdColor.setColorFilter(mColor);
        mIdSeekbar.setProgress(strokeWidth);
        mIdSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every progress change, from the user or from code, goes straight to
                // setStrokeWidth with the same context the read in init uses.
                mIdMyView.setStrokeWidth(MyApp.getContext(), progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void saveBitmap() {
        Bitmap bitmap = mIdMyView.getBitmap();
        // saveBitmpToAPPFile returns an empty string on any exception, which is the only failure
        // signal here; the base name is fourteen digits from year down to second, plus ".png".
        String s = saveBitmpToAPPFile(bitmap, createID());
        if (s.isEmpty()) {
            ToastUtil.success("保存失败");
            return;
        }
        // The file is handed to the media store only after a non-empty path is confirmed.
        noticSystem(s);
        ToastUtil.success("已保存到手机相册");
        //添加历史记录
        HistoryBean historyBean = new HistoryBean(null, TimeUtils.createID(),
                "", s, "", TimeUtils.getCurrentTime(), HistoryBeanSqlUtil.getInstance().searchAll().size());
        // The last constructor argument is the row count taken before this insert, so the first
        // record gets 0, the next 1, and so on; the same count drives the VIP check in
        // showMarkList.
        HistoryBeanSqlUtil.getInstance().add(historyBean);
        // The editor closes only after a successful save; a failure returns earlier and keeps it
        // open.
        finish();

    }

    /**
     * 初始化view
     */
    private void initView() {
        mIdUndo = findViewById(R.id.id_undo);
        mIdRedo = findViewById(R.id.id_redo);
        mIdMyView = findViewById(R.id.id_my_view);
        mIdZoomLayout = findViewById(R.id.id_zoom_layout);

        mIdRemove = findViewById(R.id.id_remove);
        mIdClear = findViewById(R.id.id_clear);

        mTvModel = findViewById(R.id.tv_model);
        mIdCopy = findViewById(R.id.id_copy);
        mIdBg = findViewById(R.id.id_bg);

        mIdSeekbar = findViewById(R.id.id_seekbar);
        mIdColor = findViewById(R.id.id_color);
        mIdRemain = findViewById(R.id.id_remain);
        mIdHorListView = findViewById(R.id.id_hor_list_view);
        mBtBack = findViewById(R.id.bt_back);
        mBtSave = findViewById(R.id.bt_save);
        mBtNormal = findViewById(R.id.bt_normal);

        mIdUndo.setOnClickListener(this);
        mIdRedo.setOnClickListener(this);

        mIdRemove.setOnClickListener(this);
        mIdClear.setOnClickListener(this);
        mIdCopy.setOnClickListener(this);

        mIdColor.setOnClickListener(this);
        mBtBack.setOnClickListener(this);
        mBtSave.setOnClickListener(this);
        mBtNormal.setOnClickListener(this);
        mIdBg.setOnClickListener(this);
        // A long press clears the background by passing null, while a short press on the same view
        // picks a new picture in onClick.
        mIdBg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mIdMyView.setBgBitmap(null);
                return true;
            }
        });
        mBtSize = findViewById(R.id.bt_size);
        mBtSize.setOnClickListener(this);
        // The start mode is the first DrawEnum constant; the branches cover Text and Bitmap being
        // first, since those modes take an extra argument, a fixed string or the bundled view_icon
        // drawable.
        mDrawEnumNow = DrawEnum.values()[0];
        mTvModel.setText(mDrawEnumNow.getName());
        if (mDrawEnumNow.equals(DrawEnum.Text)) {
            mIdMyView.setModel(mDrawEnumNow, "123");
        } else if (mDrawEnumNow.equals(DrawEnum.Bitmap)) {
            mIdMyView.setModel(mDrawEnumNow, BitmapFactory.decodeResource(getResources(), R.drawable.view_icon));
        } else {
            mIdMyView.setModel(mDrawEnumNow);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                finish();
                break;
            case R.id.bt_normal:
                mIdZoomLayout.fitZoom();
                break;
            case R.id.bt_save:
                saveBitmap();
                break;
            case R.id.bt_size:
                final String[] sizes = {"300*300", "300*600", "600*300", "1080*1920"};
                // The popup is anchored to the tapped size button, and the position it reports
                // indexes sizes.
                YYSDK.getInstance().showPopup(this, sizes, null, v, new OnSelectListener() {
                    @Override
                    public void onSelect(int position, String text) {
                        // Positions follow the order of sizes; another size needs an entry in both
                        // places.
                        switch (position) {
                            case 0:
                                mIdMyView.setPageSize(300, 300);
                                break;
                            case 1:
                                // Each case passes width then height, e.g. entry 1, "300*600",
                                // becomes setPageSize(300, 600).
                                mIdMyView.setPageSize(300, 600);
                                break;
                            case 2:
                                mIdMyView.setPageSize(600, 300);
                                break;
                            case 3:
                                mIdMyView.setPageSize(1080, 1920);
                                break;
                        }
                    }
                });
                break;
            case R.id.id_undo:
                mIdMyView.undo();
                break;
            case R.id.id_redo:
                mIdMyView.redo();
                break;
            case R.id.id_copy:
                mIdMyView.copy();
                break;
            case R.id.id_remove:
                mIdMyView.remove();
                break;
            case R.id.id_clear:
                mIdMyView.clear();
                break;
            case R.id.id_color:
                // The picker opens on mColor; on a result the colour is stored in the view, in the
                // field and as the swatch tint, keeping all three equal.
                YYColorPickerSDK.getInstance().choseColor(MainActivityMark.this, mColor, true, new YYColorPickerSDK.OnColorListener() {
                    @Override
                    public void result(int color, String colorText) {
                        mIdMyView.setColor(MyApp.getContext(), color);
                        mColor = color;
                        mIdColor.setColorFilter(color);
                    }
                });
                break;
            // Background picking first asks for storage permission; on refusal nothing happens,
            // and once granted a single picture is chosen and decoded as the new background.
            case R.id.id_bg:
                //本地存储权限
                YYPerUtils.sdMIThree(MainActivityMark.this, "本地存储权限申请目的：\n读取本地图片文件、编辑图片、保存图片、分享图片等", new OnPerListener() {
                    @Override
                    public void result(boolean isPerOk, String message) {
                        if (isPerOk) {
                            //权限申请成功
                            //请求加载内容
                            YYChoseSDK.getInstance(MainActivityMark.this).chosePic(false, 1, new YYChoseSDK.OnSelectListener() {
                                @Override
                                public void onResult(ArrayList<Photo> pics, boolean isSource) {
                                    // The picker was asked for at most one picture, so only index
                                    // 0 is read.
                                    String imgPath = pics.get(0).path;
                                    mIdMyView.setBgBitmap(BitmapFactory.decodeFile(imgPath));
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    private void drawEnum(final DrawEnum drawEnum) {
        // Text opens an input dialog; because Text is not Bitmap, the else branch below also runs
        // at once and sets Text without a string, and the confirm callback later sets it again
        // with the typed text.
        if (drawEnum.equals(DrawEnum.Text)) {
            YYSDK.getInstance().showEdit(this, "输入文字", "请输入", "", new OnInputConfirmListener() {
                @Override
                public void onConfirm(String text) {
                    // Runs only when the dialog is confirmed, replacing the string-less Text mode
                    // set earlier.
                    mTvModel.setText(drawEnum.getName());
                    mIdMyView.setModel(drawEnum, text);
                }
            });
        }
        // Storage permission is requested before the picture picker opens; a refusal or a
        // cancelled pick leaves the previous mode fully in place.
        if (drawEnum.equals(DrawEnum.Bitmap)) {
            //本地存储权限
            YYPerUtils.sdMIThree(MainActivityMark.this, "本地存储权限申请目的：\n读取本地图片文件、编辑图片、保存图片、分享图片等", new OnPerListener() {
                // For Bitmap the label, mode and highlight change only after a picture is picked.
                @Override
                public void result(boolean isPerOk, String message) {
                    if (isPerOk) {
                        //权限申请成功
                        //请求加载内容
                        YYChoseSDK.getInstance(MainActivityMark.this).chosePic(false, 1, new YYChoseSDK.OnSelectListener() {
                            @Override
                            public void onResult(ArrayList<Photo> pics, boolean isSource) {
                                String imgPath = pics.get(0).path;
                                mDrawEnumNow = drawEnum;
                                // This refresh is needed because the click handler's own refresh
                                // ran before this callback.
                                mMyAdapter.notifyDataSetChanged();
                                mTvModel.setText(drawEnum.getName());
                                mIdMyView.setModel(drawEnum, BitmapFactory.decodeFile(imgPath));
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                }
            });
        } else {
            // Every mode except Bitmap, including Text, switches here at once.
            mDrawEnumNow = drawEnum;
            mTvModel.setText(drawEnum.getName());
            mIdMyView.setModel(drawEnum);
        }
    }

    /**
     * Backs the horizontal mode list with one cell per DrawEnum; getItem and getItemId return
     * fixed values, so the enum is found by indexing mDrawEnums with the position, as the click
     * listener does.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDrawEnums.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell is inflated on each call and convertView is not reused, so every refresh
            // rebuilds the visible cells from mDrawEnumNow.
            View inflate = View.inflate(MainActivityMark.this, R.layout.item_mark, null);
            ImageView idImg = inflate.findViewById(R.id.id_img);
            DrawEnum drawEnum = mDrawEnums[position];
            // The cell equal to mDrawEnumNow gets chose_bg_red and all others chose_bg, so exactly
            // one cell is highlighted.
            if (mDrawEnumNow.equals(drawEnum)) {
                inflate.setBackgroundResource(R.drawable.chose_bg_red);
            } else {
                inflate.setBackgroundResource(R.drawable.chose_bg);
            }
            // Glide loads the enum's icon into the cell asynchronously, tied to this activity's
            // lifecycle.
            Glide.with(MainActivityMark.this).load(drawEnum.getIcon()).into(idImg);
            return inflate;
        }
    }


    /**
     * 保存到相册
     */
    public static void noticSystem(String path) {
        // Two independent steps: insertImage copies the file into the shared image collection
        // under its file name, and its failure is only logged so the scan broadcast still runs;
        // the outer catch keeps any later exception from reaching the caller.
        try {
            //1 Android N 以上，需要将文件转成Uri
            File file = new File(path);
            Uri imageUri = null;
            try {
                MediaStore.Images.Media.insertImage(MyApp.getContext().getContentResolver(), file.getAbsolutePath(),
                        file.getName(), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageUri = FileProvider.getUriForFile(MyApp.getContext(), MyApp.getContext().getPackageName() + ".fileprovider", new File(path));

            } else {
                imageUri = Uri.fromFile(new File(path));
            }
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri);
            MyApp.getContext().sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建一个图片名称的方法
     */
    public String createID() {
        // The pattern yields a fourteen-digit local timestamp with second resolution, used as the
        // saved file's base name.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        return simpleDateFormat.format(new Date(System.currentTimeMillis()));
    }

    /**
     * 位图二进制转文件
     */
    public static String saveBitmpToAPPFile(Bitmap bitmap, String fileName) {
        // path stays empty unless every step succeeds, which saveBitmap treats as failure.
        String path = "";
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 does not change the output; the encoded
            // bytes are held in memory first.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            InputStream input = new ByteArrayInputStream(baos.toByteArray());
            // Files go to the app's private files directory; an existing file with the same name
            // is opened by FileOutputStream and overwritten.
            File file = new File(MyApp.getContext().getFilesDir(), fileName + ".png");
            if (!file.exists()) {
                File dir = new File(file.getParent());
                //创建目录
                dir.mkdirs();
                //创建文件
                file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(file);
            // The in-memory PNG is copied ten bytes at a time into a second buffer and then
            // written in one call, so the file holds exactly the bytes in baos.
            byte[] buffer = new byte[10];
            int len = 0;
            //字节数组输出流
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            while ((len = input.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            //字节数组输出流转成字节数组
            byte[] bytes = bos.toByteArray();
            fos.write(bytes);
            bos.close();
            input.close();
            fos.flush();
            fos.close();
            // The absolute path is returned only after the stream has been flushed and closed.
            path = file.getAbsolutePath();
            return path;
        } catch (Exception e) {
            // Any exception, such as a null bitmap or an I/O error, lands here and the empty path
            // is returned.
            e.printStackTrace();
        }
        return path;

    }

}
