/*
 * Wraps a main-thread Handler and a background HandlerThread that is started lazily. Messages sent
 * through the send methods are dispatched on the main thread to the activity manager's
 * myHandleMessage. Runnables can run on the main thread at once or be posted, delayed or removed.
 * Background work goes to a single thread created on the first background post.
 */
package com.nf.pool.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.nf.entry.GameEntry;

public class HandlerMgr {
    /**
     * Bound to the main looper when it is created, so handleMessage runs on the UI thread
     * whichever thread sent the message.
     */
    protected Handler myHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            GameEntry.ActivityMgr().myHandleMessage(msg);
        }
    };

    public void sendEmptyMessageDelayed(int what, long delayMillis) {
        if(myHandler != null) {
            myHandler.sendEmptyMessageDelayed(what, delayMillis);
        }
    }

    public void sendMessageDelayed(Message msg, long delayMillis) {
        if(myHandler != null) {
            myHandler.sendMessageDelayed(msg, delayMillis);
        }
    }

    public void sendMessageDelayedObj(int what, Object params, long delayMillis) {
        // Message.obtain takes from Android's message pool; myHandleMessage reads what and obj.
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = params;

        sendMessageDelayed(msg, delayMillis);
    }

    public void removeMessages(int what) {
        if(myHandler != null) {
            myHandler.removeMessages(what);
        }
    }

    /********
     * 放到主线程中执行
     */
    public void postMain(Runnable runnable) {
        // Off the main thread the runnable is posted. On the main thread it runs synchronously,
        // before this method returns.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            if (myHandler != null) {
                myHandler.post(runnable);
            }
        } else {
            runnable.run();
        }
    }

    /********
     * 放到主线程中延迟执行
     */
    public void postMainDelayed(Runnable run, long delayMillis) {
        if(myHandler != null) {
            myHandler.postDelayed(run, delayMillis);
        }
    }

    public void removeCallbacks (Runnable run) {
        if(myHandler != null) {
            myHandler.removeCallbacks(run);
        }
    }

    /**
     * Created once by initHandler and null until the first background post.
     */
    Handler mBackgroundHandler;
    /**
     * Synchronized so that concurrent first posts start only one background thread.
     */
    protected synchronized void initHandler() {
        if(mBackgroundHandler == null) {
            HandlerThread background = new HandlerThread("BackgroundThread");
            // The thread must be started before getLooper can return its looper.
            background.start();

            mBackgroundHandler = new Handler(background.getLooper()) {
                // handleMessage is empty, so only Runnables posted to this handler do any work.
                @Override
                public void handleMessage(Message msg) {
                }
            };
        }
    }

    public void postBackgroundThreadDelayed(Runnable run) {
        // A delay of 0 still queues the runnable on the background thread rather than running it
        // inline.
        postBackgroundThreadDelayed(run, 0);
    }

    public void postBackgroundThreadDelayed(Runnable run, long delayMillis) {
        initHandler();

        if(mBackgroundHandler != null) {
            mBackgroundHandler.postDelayed(run, delayMillis);
        }
    }
}
