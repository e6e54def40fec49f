/*
 * Robolectric tests of the debug overlay that the SDK shows over the sample game. They check that
 * toast logs land in the draggable log window, that the window follows a drag, and that the debug
 * button opens a key/value panel. Each test starts a fresh SampleGameActivity and finds its views
 * by resource id. Work the SDK posts to the main looper runs only when the test idles the looper,
 * so the checks on those views come after an idle call.
 */
package com.nf.view.debug;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nf.common.core.R;
import com.nf.entry.GameEntry;
import com.nf.sample.SampleGameActivity;
import com.nf.util.debug.NFDebug;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DebugViewTest {

    @Test
    public void toastLogsGoToTheLogWindow() {
        SampleGameActivity game = Robolectric.buildActivity(SampleGameActivity.class).setup().get();
        // LogToast joins its value parts, so "level " and "3" show up as "nf_test=level 3"
        // followed by a newline. The LogD line after it must not reach the window.
        NFDebug.LogToast("nf_test", "level ", "3");
        NFDebug.LogD("nf_test", "not shown");
        // Runs the tasks queued on the main looper, so the log line reaches the view before its
        // text is read.
        ShadowLooper.idleMainLooper();
        DraggableLogView window = game.findViewById(R.id.nf_draggable_log_view);
        // Relies on the window's layout: its first child is a ScrollView whose first child is the
        // log TextView. A change to that layout breaks these casts.
        TextView log = (TextView) ((ScrollView) window.getChildAt(0)).getChildAt(0);
        assertTrue(log.getText().toString().contains("nf_test=level 3\n"));
        assertFalse(log.getText().toString().contains("not shown"));

        // Without debug nothing is logged.
        NFDebug.SetDebug(false);
        NFDebug.LogToast("nf_test", "level ", "4");
        ShadowLooper.idleMainLooper();
        // The TextView read earlier is checked again, so no line was appended after debug was
        // turned off.
        assertFalse(log.getText().toString().contains("level 4"));
    }

    @Test
    public void logWindowFollowsTheFinger() {
        SampleGameActivity game = Robolectric.buildActivity(SampleGameActivity.class).setup().get();
        // Shows the log window before its touch listener is taken from it.
        GameEntry.ActivityMgr().showDebugView(true);
        ShadowLooper.idleMainLooper();
        DraggableLogView window = game.findViewById(R.id.nf_draggable_log_view);
        // The listener is taken from Robolectric's shadow and called directly, so no real touch
        // dispatch is involved.
        View.OnTouchListener drag = shadowOf(window).getOnTouchListener();
        // With the offset below, every event lies 10 px below the window's top edge.
        int y = window.getTop() + 10;
        // Pressed 10 px in, then moved 20 px right twice; each event is seen from where the
        // window is at that moment.
        int[] xs = {10, 30, 50};
        for (int i = 0; i < xs.length; i++) {
            // The first event is ACTION_DOWN at x 10 and the next two are ACTION_MOVE at 30 and
            // 50. Event time i keeps the three in order.
            MotionEvent event = MotionEvent.obtain(0, i, i == 0 ? MotionEvent.ACTION_DOWN
                    : MotionEvent.ACTION_MOVE, xs[i], y, 0);
            // Subtracting the window's current left and top turns the given coordinates into
            // view-local ones, as a touch delivered to the view would carry them.
            event.offsetLocation(-window.getLeft(), -window.getTop());
            drag.onTouch(window, event);
        }
        // The finger travels 40 px, from x 10 to x 50, so the window's left edge is expected at
        // 40.
        assertEquals(40, window.getLeft());
    }

    @Test
    public void debugButtonOpensThePanel() {
        SampleGameActivity game = Robolectric.buildActivity(SampleGameActivity.class).setup().get();
        // Advances the paused main looper's clock by 3 s, so tasks posted with delays up to then
        // have run before the views are checked.
        ShadowLooper.idleMainLooper(3, SECONDS);
        View button = game.findViewById(R.id.showDebugView);
        View panel = game.findViewById(R.id.debug_view);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(View.GONE, panel.getVisibility());

        button.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        ListView list = game.findViewById(R.id.debugListView);
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row. Rows are read through the
            // adapter, not from the list's child views.
            View row = adapter.getView(i, null, list);
            // Each row is built as key, then "=", then value. The Play Core value starts with a
            // space, which is why its expected row reads "nf_google_play_core= v:1.0.0 c:100".
            rows.add(((TextView) row.findViewById(R.id.keyTextView)).getText() + "="
                    + ((TextView) row.findViewById(R.id.valueTextView)).getText());
        }
        assertEquals("App Version=1.0.0", rows.get(0));
        // Each module the SDK has registered has a row with its version (the Play Core module
        // joins after 3 s).
        assertTrue(rows.toString(), rows.contains("nf_google_play_core= v:1.0.0 c:100"));
        assertTrue(rows.contains("Click Share Image=test"));

        game.findViewById(R.id.closeButton).performClick();
        // The panel is still found after closing, only with visibility GONE, so closing hides it
        // rather than removing it.
        assertEquals(View.GONE, panel.getVisibility());
    }
}
