package com.qualerex.tool;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

/**
 * A Handler on its own started HandlerThread; destroy() quits the thread.
 */
public class ThreadHandler extends Handler {
    private final HandlerThread mThread;

    private ThreadHandler(HandlerThread thread) {
        super(thread.getLooper());
        mThread = thread;
    }

    public static ThreadHandler createHandler(String name) {
        return createHandler(name, Process.THREAD_PRIORITY_DEFAULT);
    }

    public static ThreadHandler createHandler(String name, int priority) {
        HandlerThread thread = new HandlerThread(name, priority);
        thread.start();
        return new ThreadHandler(thread);
    }

    /**
     * Work already posted still runs; nothing posted later does.
     */
    public void destroy() {
        mThread.quitSafely();
    }
}
