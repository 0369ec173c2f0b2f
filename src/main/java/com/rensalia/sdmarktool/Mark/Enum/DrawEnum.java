/*
 * Drawing tools in tool-row order, each with a label and an icon drawable; the test picks tools by
 * this position, so reordering changes which tool an index selects. Text and Bitmap are the
 * member-only tools.
 */
package com.rensalia.sdmarktool.Mark.Enum;

import com.rensalia.sdmarktool.R;

public enum DrawEnum {
    Pen("画笔", R.drawable.mark_pen),
    Line("直线", R.drawable.mark_line),
    Arrow("箭头", R.drawable.mark_arrow),
    Rect("矩形", R.drawable.mark_rect),
    Circle("圆形", R.drawable.mark_circle),
    Text("文字", R.drawable.mark_text),
    Bitmap("图片", R.drawable.mark_bitmap);

    private final String mName;
    private final int mIcon;

    DrawEnum(String name, int icon) {
        mName = name;
        mIcon = icon;
    }

    public String getName() {
        return mName;
    }

    public int getIcon() {
        return mIcon;
    }

    public boolean isVip() {
        return this == Text || this == Bitmap;
    }
}
