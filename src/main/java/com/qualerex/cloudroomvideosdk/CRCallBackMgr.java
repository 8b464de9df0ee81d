/*
 * Keeps an ordered list of listeners with no duplicates and dispatches to each one through a
 * caller-supplied PostHandler. Dispatch walks the list with a shared cursor field instead of an
 * iterator, so registerCallback and unregisterCallback can run from inside a handler. Added items
 * are appended and reached in the same pass, and removing an item before the cursor shifts the
 * cursor back. Changes to the list must happen on the main looper thread, but dispatch itself does
 * not check the thread.
 */
package com.qualerex.cloudroomvideosdk;

import android.os.Looper;

import com.qualerex.tool.CRLog;

import java.util.ArrayList;

class CRCallBackMgr<E> {
    private ArrayList<E> mCallbacks = new ArrayList<>();
    /**
     * Index of the next callback that postCallbackList will hand out; unregisterCallback adjusts
     * it when an earlier entry is removed.
     */
    private int mCallbackCursor = 0;
    private String mName = "";
    public interface PostHandler<T> {
        void handle(T item);
    }

    public CRCallBackMgr(String name) {
        this.mName = name;
    }

    /**
     * Returns null once the cursor reaches the end; registerCallback refuses null, so a null here
     * means the list is exhausted.
     */
    private E nextCallback() {
        int size = mCallbacks.size();
        if (size <= this.mCallbackCursor) {
            return null;
        }
        return mCallbacks.get(this.mCallbackCursor++);
    }

    /**
     * Unlike register and unregister, a call made off the main thread only logs a warning and
     * returns, without throwing.
     */
    public void clearCallback() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            CRLog.w(mName + " unregisterCallback, Please call in the main thread!");
            return;
        }

        try {
            this.mCallbacks.clear();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Restarts the cursor at 0 and reads the size again on every step, so the loop sees the list
     * as it stands after each handler returns.
     */
    public void postCallbackList(PostHandler handle) {
        this.mCallbackCursor = 0;
        while(true) {
            E callback = nextCallback();
            if (callback == null) {
                break;
            }
            handle.handle(callback);
        }
    }

    public void registerCallback(E callback) {
        if (callback == null) {
            CRLog.w(mName + " registerCallback callback is null");
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            CRLog.w(mName + " registerCallback, Please call in the main thread!");
            throw new RuntimeException(mName + " registerCallback, not call in main thread!");
        }
        if (this.mCallbacks.contains(callback)) {
            return;
        }

        try {
            this.mCallbacks.add(callback);
            CRLog.i(mName + " registerCallback callback:" + callback + " Callbacks:" + this.mCallbacks.size());
        } catch (Exception ex) {
            CRLog.i(mName + " registerCallback callback:" + callback + " ex:" + ex.getMessage());
        }
    }

    public void unregisterCallback(E operation) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            CRLog.w(mName + " unregisterCallback, Please call in the main thread!");
            throw new RuntimeException(mName + " unregisterCallback, not call in main thread!");
        }

        try {
            int index = mCallbacks.indexOf(operation);
            if (index < 0 || index >= mCallbacks.size()) {
                return;
            }
            mCallbacks.remove(index);
            // Example: while B is handled in the list [A,B,C], the cursor is 2. If B unregisters
            // itself at index 1, the list becomes [A,C], the cursor drops to 1 and C is still
            // delivered next; without this step the cursor would equal the new size and C would be
            // skipped.
            if (index < mCallbackCursor && mCallbackCursor > 0) {
                CRLog.i(mName + " unregisterCallback index:" + index + " mCallbackCursor:" + mCallbackCursor);
                mCallbackCursor--;
            }
            CRLog.i(mName + " unregisterCallback callback:" + operation + " Callbacks:" + mCallbacks.size());
        } catch (Exception ex) {
            CRLog.i(mName + " unregisterCallback callback:" + operation + " ex:" + ex.getMessage());
        }
    }
}
