/*
 * Exercises three custom views inside a Robolectric activity, sized by hand with measure and
 * layout. HorizontalListView must turn taps and a held press into item click and long-click
 * callbacks. SingleTouchView2 must ignore touches outside its image, move it when dragged and send
 * Handler messages when a corner is touched. LinePathView must report whether it was drawn on,
 * save the stroke cropped with a margin on a transparent background, and reset on clear.
 */
package com.obrevio.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OverlayViewsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * setup() runs the activity through its lifecycle so that views can be attached to a live
     * window.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static MotionEvent touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, x, y, 0);
    }

    /**
     * Exact measure specs followed by layout at the origin give the view a fixed size, which touch
     * hit-testing depends on.
     */
    private static void layout(View view, int w, int h) {
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
    }

    @Test
    public void horizontalListReportsTapsAndLongPresses() {
        HorizontalListView row = new HorizontalListView(activity, null);
        row.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, List.of("a", "b", "c", "d")) {
            @Override
            public View getView(int position, View convertView, android.view.ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                // Each item is 100 wide, so in the 400-wide row x 250 falls on item 2 (200 to 300)
                // and x 50 on item 0.
                v.setLayoutParams(new android.view.ViewGroup.LayoutParams(100, -1));
                return v;
            }
        });
        List<String> events = new ArrayList<>();
        row.setOnItemClickListener((p, v, position, id) -> events.add("tap " + position));
        row.setOnItemLongClickListener((p, v, position, id) -> events.add("long " + position));
        activity.setContentView(row);
        layout(row, 400, 80);

        row.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 250, 40));
        row.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 250, 40));
        row.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 40));
        // Holding for one second passes the long-press timeout, so the long click fires and the
        // following up adds no tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 50, 40));
        assertEquals(List.of("tap 2", "long 0"), events);
    }

    @Test
    public void signatureOverlaySendsSelectAndCloseAndMoves() {
        List<Message> messages = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(Message.obtain(msg));
            }
        };
        SingleTouchView2 view = new SingleTouchView2(activity, null);
        layout(view, 600, 800);
        // A 200x100 image centred at (300,400) spans x 200 to 400 and y 350 to 450.
        view.setImageBitamp(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888), handler, false);
        view.setCenterPoint(new PointF(300, 400));
        view.setEditable(false);

        // (50,50) lies outside the image, so the event is not consumed.
        assertFalse(view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 50)));
        assertTrue(view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 300, 400)));
        // Dragging by (40,20) moves the centre to (340,420), so the left edge becomes 340 - 200 /
        // 2 = 240.
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 340, 420));
        view.onTouchEvent(touch(MotionEvent.ACTION_UP, 340, 420));
        assertEquals(340, view.getmCenterPoint().x, 0.01);
        assertEquals(420, view.getmCenterPoint().y, 0.01);
        assertEquals(240, view.getLeft_distance(), 0.01);
        // Touching the image is expected to switch editing on even though it was set to false.
        assertTrue(view.isEditable());

        // (240,370) is the moved image's top-left corner: 340 - 100 and 420 - 50. Two messages are
        // expected, what 1004 with obj 2 and then what 1002.
        view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 240, 370));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, messages.size());
        assertEquals(1004, messages.get(0).what);
        assertEquals(2, messages.get(0).obj);
        assertEquals(1002, messages.get(1).what);
    }

    @Test
    public void signaturePadSavesTheStrokeCroppedOnTransparency() throws Exception {
        LinePathView pad = new LinePathView(activity, null);
        // The canvas code is set before init, and the stroke width is set to 10 before anything is
        // drawn.
        pad.setCanvasCode(true);
        pad.init(activity);
        pad.setPaintWidth(10);
        activity.setContentView(pad);
        layout(pad, 600, 400);
        assertFalse(pad.getTouched());

        pad.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        pad.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 200, 150));
        pad.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 300, 200));
        // The stroke covers x 100 to 300 and y 100 to 200, a 200x100 extent.
        pad.onTouchEvent(touch(MotionEvent.ACTION_UP, 300, 200));
        assertTrue(pad.getTouched());

        File png = new File(tmp.getRoot(), "TinyScan_signature_1.png");
        pad.save(png.getPath(), true, 10);
        Bitmap saved = BitmapFactory.decodeFile(png.getPath());
        // Expected crop: extent plus stroke width plus a margin of 10 on each side, 200 + 10 + 20
        // = 230 by 130, within 3 pixels.
        assertEquals(200 + 10 + 2 * 10, saved.getWidth(), 3);
        assertEquals(100 + 10 + 2 * 10, saved.getHeight(), 3);
        assertEquals(Color.TRANSPARENT, saved.getPixel(0, 0));
        assertEquals(Color.TRANSPARENT, saved.getPixel(saved.getWidth() - 1, saved.getHeight() - 1));
        // The crop starts near 100 - 5 - 10 = 85, so the centre (115,65) maps back to (200,150), a
        // point on the drawn stroke.
        assertEquals(255, Color.alpha(saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2)));

        pad.clear();
        // clear() must reset the touched flag as well as the drawing.
        assertFalse(pad.getTouched());
    }
}
