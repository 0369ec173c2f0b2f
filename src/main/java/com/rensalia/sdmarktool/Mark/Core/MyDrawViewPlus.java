/*
 * Drawing page that shows a background picture, or white, under a stack of marks: strokes, lines,
 * arrows, rectangles, ovals, text and pictures; it also renders the same page into a bitmap for
 * saving. Touch events build one in-progress mark from down to up: a drag that moves more than 10
 * px commits it, while a tap selects the topmost mark under it. Every committed change goes
 * through change(), which pushes a copy of the mark list onto the undo stack and empties the redo
 * stack, and undo and redo swap whole lists between the two stacks. The page size is forced in
 * onMeasure, and setZoomLayout must be called before any page-size change because setPageSize
 * refits the zoom layout.
 */
package com.rensalia.sdmarktool.Mark.Core;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.rensalia.sdmarktool.Mark.Enum.DrawEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * 画板：背景加各个标记，可撤销、重做、复制、删除
 */
public class MyDrawViewPlus extends View {
    /**
     * Page size in pixels, used for measuring and export; it stays 1080 by 1920 until a background
     * or setPageSize changes it.
     */
    private int mPageWidth = 1080, mPageHeight = 1920;
    private Bitmap mBgBitmap;
    /**
     * Committed marks in drawing order, with the last on top. Marks are not changed once
     * committed, so the snapshots in the undo and redo lists can share Mark objects and only the
     * lists differ.
     */
    private List<Mark> mMarks = new ArrayList<>();
    private final List<List<Mark>> mUndoList = new ArrayList<>(), mRedoList = new ArrayList<>();
    /**
     * mSelected is the target of copy and remove and may point at a mark that undo or remove has
     * taken out of mMarks, hence the contains checks. mDrawing is the mark under the finger and is
     * null between gestures.
     */
    private Mark mSelected, mDrawing;
    private boolean mMoved;
    private DrawEnum mModel = DrawEnum.Pen;
    /**
     * Text and picture given to each new mark, kept from the last setModel call that set them.
     */
    private String mText = "";
    private Bitmap mBitmap;
    private MyZoomLayout mZoomLayout;

    public MyDrawViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * line holds the gesture start in left/top and its latest end in right/bottom, unsorted, so
     * arrows and text still know the direction; path is the freehand trail that only Pen draws.
     */
    private static class Mark {
        final DrawEnum model;
        final Paint paint;
        final String text;
        final Bitmap bitmap;
        final RectF line = new RectF();
        final Path path = new Path();

        Mark(DrawEnum model, Paint paint, String text, Bitmap bitmap) {
            this.model = model;
            this.paint = paint;
            this.text = text;
            this.bitmap = bitmap;
        }

        /**
         * Sorted copy of line, so a drag up or to the left still gives a positive box for
         * rectangles, ovals and pictures, while line itself keeps its direction.
         */
        RectF box() {
            RectF rect = new RectF(line);
            rect.sort();
            return rect;
        }
    }

    /**
     * Stroke width and colour live in shared preferences, so they survive a new activity and are
     * read again on every stroke; the defaults are 10 and red.
     */
    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("MyDrawViewPlus", Context.MODE_PRIVATE);
    }

    public int getStrokeWidth(Context context) {
        return getPreferences(context).getInt("strokeWidth", 10);
    }

    public void setStrokeWidth(Context context, int strokeWidth) {
        getPreferences(context).edit().putInt("strokeWidth", strokeWidth).apply();
    }

    public int getColor(Context context) {
        return getPreferences(context).getInt("color", Color.RED);
    }

    public void setColor(Context context, int color) {
        getPreferences(context).edit().putInt("color", color).apply();
    }

    public void setZoomLayout(MyZoomLayout zoomLayout) {
        mZoomLayout = zoomLayout;
    }

    public void setPageSize(int width, int height) {
        mPageWidth = width;
        mPageHeight = height;
        // requestLayout lets onMeasure pick up the new size, and fitZoom refits on the next
        // layout; a null mZoomLayout here throws.
        requestLayout();
        mZoomLayout.fitZoom();
    }

    public void setBgBitmap(Bitmap bitmap) {
        mBgBitmap = bitmap;
        // A null bitmap only clears the background and keeps the current page size.
        if (bitmap != null) {
            setPageSize(bitmap.getWidth(), bitmap.getHeight());
        }
        invalidate();
    }

    public void setModel(DrawEnum model) {
        mModel = model;
    }

    public void setModel(DrawEnum model, String text) {
        mModel = model;
        mText = text;
    }

    public void setModel(DrawEnum model, Bitmap bitmap) {
        mModel = model;
        mBitmap = bitmap;
    }

    // 改动前先记下标记，供撤销
    private void change() {
        // A copy goes on the stack because the caller mutates mMarks right after; clearing redo
        // means a new change after an undo drops the undone steps.
        mUndoList.add(new ArrayList<>(mMarks));
        mRedoList.clear();
        invalidate();
    }

    /**
     * Moves the live list onto the other stack and makes the popped snapshot live. No copy is
     * needed, since a stacked list is never edited and change() copies before the next edit. An
     * empty source does nothing.
     */
    private void restore(List<List<Mark>> from, List<List<Mark>> to) {
        if (!from.isEmpty()) {
            to.add(mMarks);
            mMarks = from.remove(from.size() - 1);
            invalidate();
        }
    }

    public void undo() {
        restore(mUndoList, mRedoList);
    }

    public void redo() {
        restore(mRedoList, mUndoList);
    }

    /**
     * Records the undo step first, then appends the mark on top and selects it so copy and remove
     * act on it.
     */
    private void add(Mark mark) {
        change();
        mMarks.add(mark);
        mSelected = mark;
    }

    public void copy() {
        if (mMarks.contains(mSelected)) {
            // The duplicate shares paint, text and picture but gets its own line and path, both
            // offset by 30 px: a box from (100,100) to (300,300) copies to (130,130)-(330,330),
            // and the copy becomes selected.
            Mark mark = new Mark(mSelected.model, mSelected.paint, mSelected.text, mSelected.bitmap);
            mark.line.set(mSelected.line);
            mark.line.offset(30, 30);
            mSelected.path.offset(30, 30, mark.path);
            add(mark);
        }
    }

    public void remove() {
        // When the selection is gone this does nothing, so repeated calls add no empty undo steps;
        // mSelected still points at the removed mark.
        if (mMarks.contains(mSelected)) {
            change();
            mMarks.remove(mSelected);
        }
    }

    public void clear() {
        // Skipped on an empty page, so clearing twice leaves only one undo step.
        if (!mMarks.isEmpty()) {
            change();
            mMarks.clear();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure specs are ignored: the view is always page-sized, and the zoom layout scales it
        // with view scale rather than with layout.
        setMeasuredDimension(mPageWidth, mPageHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A fresh Paint per gesture from the stored settings, so later setting changes leave
            // committed marks alone; text size is 10 + 5 × width, which is 60 px at the default
            // width 10.
            int width = getStrokeWidth(getContext());
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(getColor(getContext()));
            paint.setStrokeWidth(width);
            paint.setTextSize(10 + width * 5);
            // Text is filled so the glyphs are solid; every other shape, rectangles and ovals
            // included, is drawn as an outline.
            paint.setStyle(mModel == DrawEnum.Text ? Paint.Style.FILL : Paint.Style.STROKE);
            mDrawing = new Mark(mModel, paint, mText, mBitmap);
            mDrawing.line.set(x, y, x, y);
            mDrawing.path.moveTo(x, y);
            mMoved = false;
        } else if (mDrawing != null && action == MotionEvent.ACTION_MOVE) {
            mDrawing.line.right = x;
            mDrawing.line.bottom = y;
            mDrawing.path.lineTo(x, y);
            // The gesture counts as moved once the finger is more than 10 px from the start, and
            // it stays moved even if the finger comes back.
            mMoved |= Math.hypot(x - mDrawing.line.left, y - mDrawing.line.top) > 10;
        } else if (mDrawing != null && action == MotionEvent.ACTION_UP) {
            Mark hit = mMoved ? null : findMark(x, y);
            // A tap selects the topmost mark under it, or clears the selection when there is none.
            // A tap on empty space in Text mode places the text there instead, and any real drag
            // commits the mark.
            if (!mMoved && (hit != null || mModel != DrawEnum.Text)) {
                // 没有移动：选中该处最上面的标记
                mSelected = hit;
            } else {
                add(mDrawing);
            }
            mDrawing = null;
        } else if (action == MotionEvent.ACTION_CANCEL) {
            // Cancel, which the page gets when the zoom layout takes over a two-finger gesture,
            // drops the mark without saving it.
            mDrawing = null;
        }
        invalidate();
        // Always consuming the event is what makes move and up reach this view.
        return true;
    }

    private Mark findMark(float x, float y) {
        // Searches from the end, the topmost mark, so where marks overlap the one drawn last wins.
        for (int i = mMarks.size() - 1; i >= 0; i--) {
            if (bounds(mMarks.get(i)).contains(x, y)) {
                return mMarks.get(i);
            }
        }
        return null;
    }

    /**
     * The hit area is the sorted box, the path bounds for Pen, or for Text the space from the
     * baseline up by the text size and across the measured width at the end point. It is grown on
     * every side by half the stroke plus 10 px, so at width 10 a box from 100 to 300 hits from 85
     * to 315.
     */
    private RectF bounds(Mark mark) {
        Paint paint = mark.paint;
        RectF rect = mark.box();
        if (mark.model == DrawEnum.Pen) {
            mark.path.computeBounds(rect, true);
        } else if (mark.model == DrawEnum.Text) {
            rect.set(rect.right, rect.bottom - paint.getTextSize(), rect.right + paint.measureText(mark.text), rect.bottom);
        }
        rect.inset(-paint.getStrokeWidth() / 2 - 10, -paint.getStrokeWidth() / 2 - 10);
        return rect;
    }

    private void drawMark(Canvas canvas, Mark mark) {
        Paint paint = mark.paint;
        RectF line = mark.line;
        switch (mark.model) {
            case Pen:
                canvas.drawPath(mark.path, paint);
                break;
            case Arrow:
                // 终点画两边箭头，再画直线
                double angle = Math.atan2(line.top - line.bottom, line.left - line.right);
                float length = 30 + paint.getStrokeWidth() * 2;
                for (double side : new double[]{angle - 0.5, angle + 0.5}) {
                    canvas.drawLine(line.right, line.bottom, line.right + (float) (length * Math.cos(side)),
                            line.bottom + (float) (length * Math.sin(side)), paint);
                }
            // Arrow has no break, so it falls through here to draw its shaft.
            case Line:
                canvas.drawLine(line.left, line.top, line.right, line.bottom, paint);
                break;
            case Rect:
                canvas.drawRect(mark.box(), paint);
                break;
            case Circle:
                canvas.drawOval(mark.box(), paint);
                break;
            case Text:
                // The text's left baseline sits at the end point, which is where the gesture was
                // released.
                canvas.drawText(mark.text, line.right, line.bottom, paint);
                break;
            case Bitmap:
                if (mark.bitmap != null) {
                    // The picture is stretched to fill the box, whatever its own aspect ratio.
                    canvas.drawBitmap(mark.bitmap, null, mark.box(), null);
                }
                break;
        }
    }

    private void drawPage(Canvas canvas) {
        if (mBgBitmap == null) {
            canvas.drawColor(Color.WHITE);
        } else {
            // The background is stretched to the page size, so after setPageSize it may be
            // distorted.
            canvas.drawBitmap(mBgBitmap, null, new RectF(0, 0, mPageWidth, mPageHeight), null);
        }
        for (Mark mark : mMarks) {
            drawMark(canvas, mark);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawPage(canvas);
        // The in-progress mark appears only on screen, never in the exported page.
        if (mDrawing != null) {
            drawMark(canvas, mDrawing);
        }
    }

    public Bitmap getBitmap() {
        // Renders the background and committed marks at full page resolution, independent of zoom,
        // and leaves out the in-progress mark.
        Bitmap bitmap = Bitmap.createBitmap(mPageWidth, mPageHeight, Bitmap.Config.ARGB_8888);
        drawPage(new Canvas(bitmap));
        return bitmap;
    }
}
