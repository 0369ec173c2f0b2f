/*
 * Robolectric tests that drive the marking screen as a user would, through its views, dialogs and
 * popups, and mostly check the result as pixels of the exported page bitmap. Each test starts with
 * a fresh activity and no picture. Helpers build multi-pointer touches, drags, tool picks by list
 * position and dialog confirmations. Native graphics mode makes rendering real, so pixel colours
 * and text widths are actually computed, and picture files go to the public Pictures folder, where
 * the chooser dialog lists them.
 */
package com.rensalia.sdmarktool.Mark;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.*;
import android.os.*;
import android.view.View;
import android.widget.*;

import com.rensalia.sdmarktool.Bean.SQL.*;
import com.rensalia.sdmarktool.Mark.Core.MyDrawViewPlus;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.*;

import static android.graphics.Color.*;
import static com.rensalia.sdmarktool.R.id.*;
import static org.junit.Assert.*;
import static android.view.MotionEvent.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityMarkTest {
    private MainActivityMark mActivity;
    private MyDrawViewPlus mPage;

    @Before
    public void start() {
        start(null);
    }

    private void start(String imgPath) {
        // Runs the activity through create, start and resume with the imgPath extra, which may be
        // null, and keeps its page view.
        mActivity = Robolectric.buildActivity(MainActivityMark.class, new Intent().putExtra("imgPath", imgPath)).setup().get();
        mPage = mActivity.findViewById(id_my_view);
    }

    private String png(int color, int size) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // The file name never changes, so each call replaces the previous picture.
        File file = new File(dir, "p.png");
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));
        return file.getPath();
    }

    /**
     * Pointer ids run 0..n−1 from the x,y pairs; the event goes through dispatchTouchEvent, so
     * parent interception applies as on a device.
     */
    private void touch(View view, int action, float... xy) {
        int n = xy.length / 2;
        PointerProperties[] properties = new PointerProperties[n];
        PointerCoords[] coords = new PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new PointerProperties();
            properties[i].id = i;
            coords[i] = new PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        view.dispatchTouchEvent(obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * Uses a single move to the end point: an end more than 10 px from the start commits a mark,
     * while the same point is a tap.
     */
    private void drag(float x1, float y1, float x2, float y2) {
        touch(mPage, ACTION_DOWN, x1, y1);
        touch(mPage, ACTION_MOVE, x2, y2);
        touch(mPage, ACTION_UP, x2, y2);
    }

    private void assertPixel(int color, int x, int y) {
        // Reads the exported page, so coordinates are page pixels whatever the zoom.
        assertEquals(color, mPage.getBitmap().getPixel(x, y));
    }

    private void click(int... ids) {
        for (int id : ids) {
            mActivity.findViewById(id).performClick();
        }
    }

    /**
     * Positions follow DrawEnum order: 0 is pen, 3 rectangle, 5 text and 6 picture.
     */
    private void pick(int tool) {
        ((HorizontalListView) mActivity.findViewById(id_hor_list_view)).performItemClick(null, tool, 0);
    }

    private String model() {
        return ((TextView) mActivity.findViewById(tv_model)).getText().toString();
    }

    private AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void confirm(String text) {
        ((EditText) shadowOf(dialog()).getView()).setText(text);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets anything queued by the click run before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void grantAndPicture(int color) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        png(color, 50);
    }

    @Test
    public void opensPictureFittedOrBlankPage() throws Exception {
        start(png(BLUE, 200));
        assertPixel(BLUE, 199, 199);
        // A square picture is expected to fit by the container's height.
        assertEquals(mActivity.findViewById(id_zoom_layout).getHeight() / 200f, mPage.getScaleX(), 1e-3);
        start("/none.png");
        // A missing file is expected to leave the default 1080 × 1920 white page.
        assertPixel(WHITE, 1079, 1919);
    }

    @Test
    public void drawsWithEachTool() {
        for (int tool = 0; tool < 5; tool++) {
            pick(tool);
            // Tool t drags from (100, 200t) to (300, 200t + 100). Point (200,50) lies on the pen
            // path, (200,250) is the line's midpoint, (275,501) sits on the arrow barb ending near
            // (250,502), (100,650) on the rectangle's left edge and (200,800) at the oval's top.
            drag(100, 200 * tool, 300, 200 * tool + 100);
        }
        assertPixel(RED, 200, 50);
        assertPixel(RED, 200, 250);
        assertPixel(RED, 275, 501);
        assertPixel(RED, 100, 650);
        assertPixel(RED, 200, 800);
    }

    @Test
    public void toolRowHighlightsAndVipToolsCloseFromTwoRecords() {
        pick(3);
        assertEquals("矩形", model());
        AdapterView list = mActivity.findViewById(id_hor_list_view);
        Drawable item = list.getAdapter().getView(3, null, list).getBackground();
        // The selected tool's background is expected to be red 0xFFF44336.
        assertEquals(0xFFF44336, ((BitmapDrawable) item).getBitmap().getPixel(0, 0));
        // With one history record a member-only tool still works; after a second record, picking
        // the picture tool shows the membership-required message and the text tool stays active,
        // while YYPaySDK.getVip returns false.
        HistoryBeanSqlUtil.getInstance().add(new HistoryBean(null, "", "", "", "", "", 0));
        pick(5);
        assertEquals("文字", model());
        HistoryBeanSqlUtil.getInstance().add(new HistoryBean(null, "", "", "", "", "", 1));
        pick(6);
        assertEquals("此功能需要会员才可以支持哦！", shadowOf(dialog()).getMessage());
        assertEquals("文字", model());
    }

    @Test
    public void textToolPlacesTheTypedText() {
        pick(5);
        confirm("MM");
        // A tap in text mode on empty space places "MM" with its baseline at (100,300); at the
        // default width the text is 60 px tall and covers (107,280).
        drag(100, 300, 100, 300);
        assertPixel(RED, 107, 280);
    }

    @Test
    public void pictureToolNeedsPermissionThenPlacesThePicture() throws Exception {
        // Without read permission no chooser opens. After granting, the chooser lists the written
        // picture, which is stretched over the dragged box.
        pick(6);
        assertNull(dialog());
        grantAndPicture(GREEN);
        pick(6);
        shadowOf(dialog()).clickOnItem(0);
        drag(100, 100, 300, 300);
        assertPixel(GREEN, 200, 200);
    }

    @Test
    public void strokeWidthIsStoredAndRestored() {
        ((SeekBar) mActivity.findViewById(id_seekbar)).setProgress(30);
        start(null);
        drag(100, 100, 300, 100);
        assertPixel(RED, 200, 112);
    }

    @Test
    public void colourIsPickedStoredAndUsed() {
        click(id_color);
        // The colour entered as text must survive a restart, tinting the colour button and drawing
        // the next line.
        confirm("#00FF00");
        start(null);
        ImageView button = mActivity.findViewById(id_color);
        assertEquals(new PorterDuffColorFilter(GREEN, PorterDuff.Mode.SRC_ATOP), button.getColorFilter());
        drag(100, 100, 300, 100);
        assertPixel(GREEN, 200, 100);
    }

    @Test
    public void undoAndRedoStepOverEveryChange() {
        // Draw, undo, redo, clear and undo bring the line back. A later undo followed by a new
        // drag empties the redo stack, so redo can no longer restore the first line.
        drag(100, 100, 300, 100);
        click(id_undo);
        assertPixel(WHITE, 200, 100);
        click(id_redo, id_clear, id_undo);
        assertPixel(RED, 200, 100);
        click(id_undo);
        drag(100, 300, 300, 300);
        click(id_redo);
        assertPixel(WHITE, 200, 100);
    }

    @Test
    public void copyRemoveAndClearActOnTheSelectedMark() {
        // With nothing selected, remove and copy do nothing. The rectangle (100,100)-(300,300)
        // copies to (130,130)-(330,330), and the tap at (100,200) misses the copy's hit box (115
        // to 345) but hits the original's (85 to 315). So the first remove deletes only the
        // original and the second does nothing. The second clear is also a no-op, so one undo
        // restores the copy.
        click(id_remove, id_copy);
        pick(3);
        drag(100, 100, 300, 300);
        click(id_copy);
        drag(100, 200, 100, 200);
        click(id_remove, id_remove);
        assertPixel(WHITE, 100, 200);
        assertPixel(RED, 330, 230);
        click(id_clear, id_clear, id_undo);
        assertPixel(RED, 330, 230);
    }

    @Test
    public void backgroundIsChosenAndRemovedByLongPress() throws Exception {
        // A 50 px background picture resizes the page to 50 × 50; a long press removes it, and
        // that area turns white.
        grantAndPicture(BLUE);
        click(id_bg);
        shadowOf(dialog()).clickOnItem(0);
        assertPixel(BLUE, 49, 49);
        mActivity.findViewById(id_bg).performLongClick();
        assertPixel(WHITE, 49, 49);
    }

    @Test
    public void pageSizeIsPickedFromThePopup() {
        click(bt_size);
        // Popup item id 1 is expected to give a page 600 px high.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(1, 0);
        assertEquals(600, mPage.getBitmap().getHeight());
    }

    @Test
    public void pinchZoomsWithoutMarkingAndFitRestores() {
        float fit = mPage.getScaleX();
        Bitmap before = mPage.getBitmap();
        View zoom = mActivity.findViewById(id_zoom_layout);
        // The first finger reaches the page and starts a mark. The second makes the zoom layout
        // take over, so the page cancels that mark and the export stays unchanged. Fingers 100 px
        // apart, then 200 px, double the scale, and the normal button refits once the looper runs.
        touch(zoom, ACTION_DOWN, 100, 100);
        touch(zoom, ACTION_POINTER_DOWN | 1 << ACTION_POINTER_INDEX_SHIFT, 100, 100, 200, 100);
        touch(zoom, ACTION_MOVE, 100, 100, 200, 100);
        touch(zoom, ACTION_MOVE, 50, 100, 250, 100);
        assertEquals(2 * fit, mPage.getScaleX(), 1e-3);
        assertTrue(before.sameAs(mPage.getBitmap()));
        click(bt_normal);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(fit, mPage.getScaleX(), 1e-3);
    }

    @Test
    public void saveWritesThePngRecordsItAndCloses() throws Exception {
        start(png(BLUE, 400));
        drag(100, 100, 300, 100);
        File files = mActivity.getFilesDir();
        // A plain file in place of the files folder makes the first save fail and keeps the
        // activity open. After it is deleted, the save writes a PNG with the red line over the
        // blue background, records it in history, broadcasts the file-provider URI, toasts "saved
        // to phone album" and finishes the activity.
        assertTrue(files.delete() && files.createNewFile());
        click(bt_save);
        assertFalse(mActivity.isFinishing());
        files.delete();
        click(bt_save);
        Bitmap saved = BitmapFactory.decodeFile(HistoryBeanSqlUtil.getInstance().searchAll().get(0).imgPath);
        assertEquals(RED, saved.getPixel(200, 100));
        assertEquals(BLUE, saved.getPixel(200, 300));
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertTrue(scan.getDataString().startsWith("content://com.rensalia.sdmarktool.fileprovider/"));
        assertEquals("已保存到手机相册", ShadowToast.getTextOfLatestToast());
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void backCloses() {
        click(bt_back);
        assertTrue(mActivity.isFinishing());
    }
}
