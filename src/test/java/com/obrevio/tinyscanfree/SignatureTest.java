/*
 * Exercises the pad that draws and saves signatures as PNG files under "MyTinyScan/Signature", and
 * the screen that places saved signatures on a page and merges them into its JPEG. signature()
 * writes solid PNGs whose modification times lie one second apart, so the list order is
 * predictable. stroke() sends a touch path straight to a view, while touch() goes through the
 * window's decor view so that overlapping views take part in hit testing. The tests cover tool
 * preferences, refusal to save an empty pad, the limit of three placed signatures, deleting from
 * the list with a long press, slots surviving a trip to the editor, and refusal to add a signature
 * once ten are stored.
 */
package com.obrevio.tinyscanfree;

import static com.obrevio.tinyscanfree.DocumentScreenTest.await;
import static com.obrevio.tinyscanfree.DocumentScreenTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.obrevio.tinyscan.R;
import com.obrevio.views.LinePathView;
import com.obrevio.views.SingleTouchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SignatureTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final MyApplication mapp = MyApplication.getApplication(app);
    private File signatures;

    @Before
    public void setUp() {
        // The folder under the app's external files directory that both activities use; it is
        // created before each test.
        signatures = new File(app.getExternalFilesDir(""), "MyTinyScan/Signature");
        signatures.mkdirs();
    }

    /**
     * Coordinates come in x, y pairs: the first pair is the down event, each later pair a move,
     * and the last pair also the up event, all with the same event time.
     */
    private static void stroke(View view, float... xy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
    }

    /** A finger on the middle of a view, through the window; held for a long press when asked. */
    private static void touch(Activity screen, View view, boolean hold) {
        // Finds the view's centre in window coordinates. When hold is set, one second of looper
        // time passes between down and up, enough for a long press; the up event carries the later
        // uptime.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View window = screen.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        if (hold) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Before
    public void startPicasso() {
        // Registers Picasso's content provider, which Picasso uses to get its context, before any
        // screen loads images through it.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
    }

    @Test
    public void newSignatureKeepsToolsAndSavesATransparentPng() {
        Activity_Edit_Signature pad = Robolectric.buildActivity(Activity_Edit_Signature.class).setup().visible().get();
        idle();
        pad.findViewById(R.id.edit_signature_pencil).performClick();
        pad.findViewById(R.id.edit_signature_color_large).performClick();
        // The pencil stores 1 under "sign_pen_or_pencil" and the large colour stores 2 under
        // "sign_xiantiao_index". The defaults passed to the reads, 0 and 1, differ from these
        // values, so a match shows a real write.
        assertEquals(1, app.getSharedPreferences("TinyScanPro", 0).getInt("sign_pen_or_pencil", 0));
        assertEquals(2, app.getSharedPreferences("TinyScanPro", 0).getInt("sign_xiantiao_index", 1));

        LinePathView sign = pad.findViewById(R.id.sign_view);
        stroke(sign, 50, 50, 120, 90, 200, 60);
        // A stroke followed by clear leaves an empty pad, and saving it writes no file.
        pad.findViewById(R.id.edit_signature_clear).performClick();
        shadowOf(pad).clickMenuItem(R.id.action_editsignature_save);
        assertEquals(0, signatures.list().length);

        stroke(sign, 50, 50, 120, 90, 200, 60);
        shadowOf(pad).clickMenuItem(R.id.action_editsignature_save);
        String[] saved = signatures.list();
        assertEquals(1, saved.length);
        // The saved name is "TinyScan_signature_" followed by 14 digits and ".png".
        assertTrue(saved[0].matches("TinyScan_signature_[0-9]{14}\\.png"));
        Bitmap png = BitmapFactory.decodeFile(new File(signatures, saved[0]).getPath());
        // The corner pixel far from the stroke stays transparent, so the pad does not fill in a
        // background.
        assertEquals(Color.TRANSPARENT, png.getPixel(0, 0));
        assertEquals(Activity.RESULT_OK, shadowOf(pad).getResultCode());
        assertTrue(pad.isFinishing());
    }

    /**
     * Writes a solid 120 by 40 rectangle. The name ends in n, and for single-digit n it keeps the
     * pad's 14-digit pattern. The modification time is the base plus n seconds, so n = 4 is three
     * seconds newer than n = 1.
     */
    private File signature(int n, int colour) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(120, 40, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColor(colour);
        new Canvas(bitmap).drawRect(0, 0, 120, 40, paint);
        File f = new File(signatures, "TinyScan_signature_2026010101010" + n + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        f.setLastModified(1_700_000_000_000L + n * 1000L);
        return f;
    }

    /** Whether a signature (black, or red once recoloured) stands on the light page. */
    private static boolean signed(Bitmap b) {
        for (int y = 0; y < b.getHeight(); y += 2) {
            for (int x = 0; x < b.getWidth(); x += 2) {
                int p = b.getPixel(x, y);
                if (Color.red(p) < 80 || Color.red(p) - Color.blue(p) > 80) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void signingPlacesUpToThreeAndMergesThemIntoThePage() throws Exception {
        File doc = new File(Docs.root(app), "Invoice");
        doc.mkdirs();
        File page = new File(doc, "202601010101011000.jpg");
        Docs.jpeg(page, 250, 300, 400);
        // A PDF beside the page, which must be gone once the signatures are merged.
        Files.write(new File(doc, "Invoice.pdf").toPath(), "%PDF".getBytes());
        for (int i = 1; i <= 4; i++) {
            signature(i, Color.BLACK);
        }
        // Signature 0 is written last but carries the oldest time, so the list, which shows 4
        // first among its five items, follows time and not write order.
        signature(0, Color.BLACK);
        mapp.setSignature_photo_path(page.getPath());
        // With this flag set, the first slot is already visible when the screen opens.
        mapp.setIs_first_one_jpegSignature(true);
        Activity_Jpeg_Signature sign = Robolectric.buildActivity(Activity_Jpeg_Signature.class).setup().visible().get();
        idle();
        SingleTouchView first = sign.findViewById(R.id.singletouchView1);
        assertEquals(View.VISIBLE, first.getVisibility());
        AdapterView<?> list = sign.findViewById(R.id.signature_horizontal_listview);
        assertEquals(5, list.getAdapter().getCount());
        assertTrue(((com.obrevio.db.SignatureImageDao) list.getAdapter().getItem(0)).getImagePath().endsWith("4.png"));

        sign.findViewById(R.id.addsignature_imageview_color4).performClick();
        // Opens the colour bar and then taps the page image; one second later the bar is hidden.
        touch(sign, sign.findViewById(R.id.imagesign_imageview), false);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(View.GONE, sign.findViewById(R.id.addsignature_imageview_color_linearlayout).getVisibility());
        File second = new File(((com.obrevio.db.SignatureImageDao) list.getAdapter().getItem(2)).getImagePath());
        // A long press on the third list item, through the window, must reach the list even though
        // the colour bar sits there. The dialog's first item, once confirmed, deletes that
        // signature's file.
        touch(sign, ((ViewGroup) list).getChildAt(2), true);
        assertNotNull("a long press under the hidden colour bar reaches the list", ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        DocumentScreenTest.confirm();
        assertFalse(second.exists());
        // The first slot is taken at start, this tap fills the second, list item 2 fills the
        // third, and item 3 is refused with the toast.
        touch(sign, ((ViewGroup) list).getChildAt(1), false);
        assertEquals("a tap there places a signature", View.VISIBLE, ((View) sign.findViewById(R.id.singletouchView2)).getVisibility());

        for (int i = 2; i <= 3; i++) {
            list.getOnItemClickListener().onItemClick(list, null, i, i);
            idle();
        }
        assertEquals(View.VISIBLE, ((View) sign.findViewById(R.id.singletouchView3)).getVisibility());
        assertEquals(app.getString(R.string.cantaddmoresignature), ShadowToast.getTextOfLatestToast());

        sign.findViewById(R.id.addsignature_imageview_color2).performClick();
        // Choosing another colour recolours the placed signatures; the first slot still holds a
        // bitmap.
        assertNotNull(first.getImageBitmap());

        sign.findViewById(R.id.signature_jpg_save).performClick();
        await(sign::isFinishing);
        assertTrue(sign.isFinishing());
        // The merged page must contain signature pixels, black or red after recolouring, and
        // saving deletes the PDF.
        assertTrue(signed(BitmapFactory.decodeFile(page.getPath())));
        assertFalse(new File(doc, "Invoice.pdf").exists());
    }

    @Test
    public void placedSignaturesKeepTheirSlotsThroughTheEditorAndRemoval() throws Exception {
        File page = new File(Docs.root(app), "Invoice/202601010101011000.jpg");
        page.getParentFile().mkdirs();
        Docs.jpeg(page, 250, 300, 400);
        signature(0, Color.BLACK);
        signature(1, Color.BLACK);
        mapp.setSignature_photo_path(page.getPath());
        mapp.setIs_first_one_jpegSignature(true);
        org.robolectric.android.controller.ActivityController<Activity_Jpeg_Signature> shown =
                Robolectric.buildActivity(Activity_Jpeg_Signature.class).setup().visible();
        Activity_Jpeg_Signature sign = shown.get();
        idle();
        SingleTouchView first = sign.findViewById(R.id.singletouchView1);
        assertEquals(View.VISIBLE, first.getVisibility());
        sign.findViewById(R.id.add_signature_imageview).performClick();
        // The add button opens the editor. Returning with pause and resume, and no new signature,
        // must not fill the second slot.
        shown.pause().resume();
        idle();
        assertEquals("back from the editor with nothing new", View.GONE, ((View) sign.findViewById(R.id.singletouchView2)).getVisibility());

        AdapterView<?> list = sign.findViewById(R.id.signature_horizontal_listview);
        // Clicks items in the order 0, 1, 1, 0, so items already clicked are clicked again before
        // the close below.
        for (int i : new int[]{0, 1, 1, 0}) {
            list.getOnItemClickListener().onItemClick(list, null, i, i);
            idle();
        }
        // Reads the view's private box through reflection and presses its top-left corner. The
        // asserts show that this closes the slot and unchecks list item 0.
        RectF box = org.robolectric.util.ReflectionHelpers.callInstanceMethod(first, "box");
        long t = SystemClock.uptimeMillis();
        first.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, box.left, box.top, 0));
        idle();
        assertEquals(View.GONE, first.getVisibility());
        assertFalse("the closed signature is no longer placed", ((com.obrevio.db.SignatureImageDao) list.getAdapter().getItem(0)).isCheck());
    }

    @Test
    public void addingIsRefusedAtTenSignatures() throws Exception {
        File page = new File(Docs.root(app), "Invoice/202601010101011000.jpg");
        page.getParentFile().mkdirs();
        Docs.jpeg(page, 250, 300, 400);
        for (int i = 0; i < 10; i++) {
            signature(i, Color.BLACK);
        }
        mapp.setSignature_photo_path(page.getPath());
        Activity_Jpeg_Signature sign = Robolectric.buildActivity(Activity_Jpeg_Signature.class).setup().get();
        sign.findViewById(R.id.add_signature_imageview).performClick();
        // With ten signatures stored, add shows the tips dialog instead of opening the editor.
        assertEquals(app.getString(R.string.add_signature_tips), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Deleting any one file leaves nine, and add then starts the signature editor.
        new File(signatures, signatures.list()[0]).delete();
        Activity_Jpeg_Signature fewer = Robolectric.buildActivity(Activity_Jpeg_Signature.class).setup().get();
        fewer.findViewById(R.id.add_signature_imageview).performClick();
        assertEquals(Activity_Edit_Signature.class.getName(), shadowOf(fewer).getNextStartedActivity().getComponent().getClassName());
    }
}
