/*
 * Drives three drag-to-reorder grid views with synthetic touches inside a plain Robolectric
 * activity. layout gives each grid three columns and lays it out. drag presses the centre of one
 * cell, advances the main looper past the long-press timeout, then moves and lifts over another
 * cell. Each test checks what the drag changed: a move callback for DragGridView2, a reordered
 * list with renumbered positions for MoreDragGridView, and for DragGridView a reordered list plus
 * a delete mark that records a page in Activity_ListPhotos_1.idlist and takes it out of the list.
 * drag is public and static so other test classes reuse it.
 */
package com.obrevio.drawViews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;

import com.obrevio.entity.Photo_item;
import com.obrevio.entity.Recycler_PhotoDao;
import com.obrevio.tinyscanfree.Activity_ListPhotos_1;
import com.obrevio.tinyscanfree.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DragGridTest {
    /**
     * JUnit makes a new instance for each test, so every test gets a fresh activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private void layout(GridView grid) {
        grid.setNumColumns(3);
        activity.setContentView(grid);
        // Idling the main looper runs the pending layout pass; without it the grid has no children
        // for centre to find.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Turns an adapter position into a child index by subtracting the first visible position, then
     * returns the midpoint of that child's bounds in grid coordinates.
     */
    private static float[] centre(GridView grid, int position) {
        View child = grid.getChildAt(position - grid.getFirstVisiblePosition());
        return new float[]{(child.getLeft() + child.getRight()) / 2f, (child.getTop() + child.getBottom()) / 2f};
    }

    /** Long-presses the page at from and carries it over the page at to. */
    public static void drag(GridView grid, int from, int to) {
        // Settles any pending layout so the cell bounds read next are current.
        shadowOf(Looper.getMainLooper()).idle();
        float[] a = centre(grid, from), b = centre(grid, to);
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, a[0], a[1], 0));
        // Advances the looper clock 50 ms past the long-press timeout so the grid's long-press
        // handling runs while the finger is still down; a shorter wait would leave the gesture a
        // plain tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        // The move and the up share the down time as their gesture start, and both land on the
        // centre of the target cell.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, b[0], b[1], 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, b[0], b[1], 0));
    }

    /**
     * Builds n items whose paths sit under a directory that is never created; for n up to 10 the
     * file names end in 18 digits.
     */
    private static ArrayList<Photo_item> pages(int n) {
        ArrayList<Photo_item> list = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            Photo_item item = new Photo_item();
            item.setPath("/nowhere/20260101010101100" + i + ".jpg");
            list.add(item);
        }
        return list;
    }

    @Test
    public void documentGridReportsTheMove() {
        DragGridView2 grid = new DragGridView2(activity, null);
        grid.setAdapter(new Select_DragGridAdapter(activity, pages(6)));
        List<int[]> moves = new ArrayList<>();
        // Every reported (from, to) pair is kept so the test can count callbacks as well as read
        // them.
        grid.setOnChangeListener((from, to) -> moves.add(new int[]{from, to}));
        layout(grid);

        drag(grid, 0, 4);
        assertEquals(1, moves.size());
        assertEquals(0, moves.get(0)[0]);
        assertEquals(4, moves.get(0)[1]);

        // With long press switched off the same gesture must report nothing, so the count stays at
        // 1.
        grid.setEnableonLong(false);
        drag(grid, 0, 4);
        assertEquals(1, moves.size());
    }

    @Test
    public void batchGridMovesThePageInItsAdapter() {
        MyApplication mapp = MyApplication.getApplication(activity);
        mapp.setIslistchanged(false);
        ArrayList<Recycler_PhotoDao> list = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            list.add(new Recycler_PhotoDao(i, "/nowhere/p" + i + ".jpg", "/nowhere/o" + i + ".jpg", false, null, 0, 0, true, false));
        }
        mapp.setDisplaywidth(600);
        MoreDragGridView grid = new MoreDragGridView(activity, null);
        // While movement is prohibited the drag must leave the list as built, so index 1 still
        // holds p1.
        grid.setIsMovementProhibition(true);
        grid.setAdapter(new MoreDragGridAdapter(activity, list, 600, 1200));
        layout(grid);
        drag(grid, 1, 3);
        assertEquals("/nowhere/p1.jpg", list.get(1).getPath());

        grid.setIsMovementProhibition(false);
        drag(grid, 1, 3);
        // Moving index 1 to 3 takes p1 out and puts it back after p3, giving p0 p2 p3 p1 p4.
        assertEquals("/nowhere/p0.jpg /nowhere/p2.jpg /nowhere/p3.jpg /nowhere/p1.jpg /nowhere/p4.jpg",
                String.join(" ", list.stream().map(Recycler_PhotoDao::getPath).toArray(String[]::new)));
        // The item's position field is renumbered too, so the item now at index 3 reports 3.
        assertEquals(3, list.get(3).getPosition());
        assertTrue(mapp.isIslistchanged());
    }

    @Test
    public void reorderGridMovesPagesAndTakesOutDeletedOnes() {
        MyApplication mapp = MyApplication.getApplication(activity);
        mapp.setIslistchanged(false);
        // idlist is a static list that the delete mark writes to; a new list keeps entries from
        // earlier tests out.
        Activity_ListPhotos_1.idlist = new ArrayList<>();
        ArrayList<Photo_item> list = pages(4);
        Photo_item second = list.get(1);
        DragGridView grid = new DragGridView(activity, null);
        DragGridAdapter adapter = new DragGridAdapter(activity, list, 600, 1200);
        grid.setAdapter(adapter);
        layout(grid);

        drag(grid, 3, 0);
        // Dragging 3 to 0 gives the path suffixes 1003, 1000, 1001, 1002, so the first item is the
        // former last page.
        assertEquals("/nowhere/202601010101011003.jpg", list.get(0).getPath());
        assertTrue(mapp.isIslistchanged());

        // After the move the list is [p3, p0, p1, p2], so position 2 holds second, the item saved
        // before the drag. Tapping the mark on its view must record it in idlist and remove it
        // from the list.
        mapp.setIslistchanged(false);
        ((PageThumbs) adapter.getView(2, null, grid).getTag()).mark.performClick();
        assertEquals(List.of(second), Activity_ListPhotos_1.idlist);
        assertEquals(3, list.size());
        assertFalse(list.contains(second));
        assertTrue(mapp.isIslistchanged());
    }
}
