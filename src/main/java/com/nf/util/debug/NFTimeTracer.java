/*
 * Times nested sections of code using a static stack of System.nanoTime() start stamps. Each start
 * pushes a stamp and each end pops the latest one, ignoring the name passed, so calls must pair in
 * last-in-first-out order. Messages go through NFDebug.LogW, so they appear only when debug is on.
 * Each message is indented by two spaces per open section.
 */
package com.nf.util.debug;

import java.util.Stack;

public class NFTimeTracer {
    private final static String TAG = "nf_time_tracer";
    private static final Stack<Long> callStack = new Stack<>();
    private static final String INDENT = "  ";

    public static void start(String methodName) {
        long startTime = System.nanoTime();
        callStack.push(startTime);
        log(methodName + " start");
    }

    public static void end(String methodName) {
        if (callStack.isEmpty()) {
            NFDebug.LogW(TAG, "Call stack is empty.  Mismatched start/end calls?");
            return;
        }
        long startTime = callStack.pop();
        long endTime = System.nanoTime();
        // Integer division truncates, so a 1.9 ms section reports 1 ms and anything under 1 ms
        // reports 0.
        long durationMs = (endTime - startTime) / 1_000_000;
        log(methodName + " end, duration: " + durationMs + " ms");
    }

    private static void log(String message) {
        StringBuilder builder = new StringBuilder();
        // Depth is read after the push or pop. For example, start("a") is indented 2 spaces, a
        // nested start("b") 4, end("b") 2 and end("a") 0.
        for (int i = 0; i < callStack.size(); i++) {
            builder.append(INDENT);
        }
        NFDebug.LogW(TAG, builder.toString() + message);
    }

    // Clears the call stack
    public static void clear() {
        callStack.clear();
    }
}
