/*
 * Shows log lines as "key=message" in a scrolling white monospace text view over a
 * semi-transparent background, inside a view that can be dragged within its parent. init builds
 * the child views in code and installs a touch listener. On ACTION_DOWN the listener records the
 * press point and the view's starting offset, and on each ACTION_MOVE it moves the view by the
 * finger's offset, clamped to the parent. logMessage posts the text update to the view's message
 * queue, so it runs on the UI thread, and also writes the message to Logcat.
 */
package com.nf.view.debug;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class DraggableLogView extends LinearLayout {
    private final static String TAG = "DraggableLogView";
    private ScrollView logScrollView;
    private TextView logTextView;

    /**
     * The starting left and top of the view and the raw screen coordinates of the press. They are
     * set on ACTION_DOWN and read by every ACTION_MOVE that follows.
     */
    private int initialX, initialY;
    private float initialTouchX, initialTouchY;

    public DraggableLogView(Context context) {
        super(context);
        init(context, null);
    }

    public DraggableLogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DraggableLogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(Color.argb(128, 0, 0, 0)); // Semi-transparent black background

        logScrollView = new ScrollView(context);
        LayoutParams scrollParams = new LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        );
        logScrollView.setLayoutParams(scrollParams);

        logTextView = new TextView(context);
        logTextView.setTextColor(Color.WHITE);
        logTextView.setTextSize(10);
        logTextView.setTypeface(Typeface.MONOSPACE);

        logScrollView.addView(logTextView);
        addView(logScrollView);

        // Add drag functionality
        setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    initialTouchX = event.getRawX();
                    initialTouchY = event.getRawY();
                    initialX = getLeft();
                    initialY = getTop();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // The new position is the start position plus the finger's offset from the
                    // press point, both on the screen, since the view moves under the finger.
                    int newX = initialX + (int) (event.getRawX() - initialTouchX);
                    int newY = initialY + (int) (event.getRawY() - initialTouchY);

                    // Restrict movement within the parent view's bounds
                    int maxX = ((View) getParent()).getWidth() - getWidth();
                    int maxY = ((View) getParent()).getHeight() - getHeight();

                    newX = Math.max(0, Math.min(newX, maxX));
                    newY = Math.max(0, Math.min(newY, maxY));

                    // layout() moves the view directly without touching its layout params, so a
                    // later layout pass of the parent can put it back at its laid-out position.
                    layout(newX, newY, newX + getWidth(), newY + getHeight());
                    return true;
                case MotionEvent.ACTION_UP:
                    return true;
            }
            // Actions not listed, such as ACTION_CANCEL, are not consumed.
            return false;
        });
    }

    public void logMessage(String key,  String message) {

        if (logTextView != null && logScrollView != null) {
            // The key and message are captured now and appended later on the UI thread. Scrolling
            // runs in the same runnable after the append, so it reaches the new last line.
            post(() -> {
                logTextView.append(key);
                logTextView.append("=");
                logTextView.append(message + "\n\n");
                // Scroll to the bottom of the ScrollView
                logScrollView.fullScroll(View.FOCUS_DOWN);
            });
        } else {
            Log.w(TAG, "Log window not initialized yet or is null.");
        }
        // The Logcat entry holds only the message, without the key, and is written whether or not
        // the text views exist.
        Log.d(TAG, message);
    }
}
