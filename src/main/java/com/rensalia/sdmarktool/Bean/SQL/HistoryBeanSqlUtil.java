/*
 * Single SQLite helper over history.db, which holds one history table; add inserts a HistoryBean
 * by column position and searchAll reads every row back ordered by sortNum. getInstance builds the
 * helper from MyApp's context, so MyApp.onCreate must have run before any call.
 */
package com.rensalia.sdmarktool.Bean.SQL;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rensalia.sdmarktool.AD.MyApp;

import java.util.ArrayList;
import java.util.List;

public class HistoryBeanSqlUtil extends SQLiteOpenHelper {
    private static HistoryBeanSqlUtil mInstance;
    private final Context mContext;

    private HistoryBeanSqlUtil(Context context) {
        super(context, "history.db", null, 1);
        mContext = context;
    }

    public static HistoryBeanSqlUtil getInstance() {
        // Rebuilt when MyApp's context differs from the one the helper was made with, so a new
        // Application never works through an old helper.
        if (mInstance == null || mInstance.mContext != MyApp.getContext()) {
            mInstance = new HistoryBeanSqlUtil(MyApp.getContext());
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE history (id INTEGER PRIMARY KEY, historyID TEXT, historyName TEXT,"
                + " imgPath TEXT, historyRemark TEXT, time TEXT, sortNum INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void add(HistoryBean bean) {
        // Values bind by position in table column order, so the column order here, in the CREATE
        // statement and in searchAll's indices must stay the same; a null id makes SQLite assign
        // the next row id.
        getWritableDatabase().execSQL("INSERT INTO history VALUES (?, ?, ?, ?, ?, ?, ?)", new Object[]{bean.id,
                bean.historyID, bean.historyName, bean.imgPath, bean.historyRemark, bean.time, bean.sortNum});
    }

    public List<HistoryBean> searchAll() {
        List<HistoryBean> list = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery("SELECT * FROM history ORDER BY sortNum", null);
        while (c.moveToNext()) {
            // SELECT * returns columns in creation order, so index 0 is id through 6 for sortNum.
            list.add(new HistoryBean(c.getLong(0), c.getString(1), c.getString(2), c.getString(3),
                    c.getString(4), c.getString(5), c.getInt(6)));
        }
        c.close();
        return list;
    }
}
