/*
 * Holds state shared by the camera capture classes. A process-wide application context and preview
 * flags are set by initVideoCatch. Each instance also gets a handler thread and OES previewer from
 * openDevice, and startCap records the last capture parameters. initVideoCatch must run before any
 * instance is built and openDevice before startCap; destroy releases the previewer and handler.
 */
package com.qualerex.tool;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

public abstract class CameraBase{
    public boolean mBPreview = false;
    public Display mDisplay = null;
    public int mRotateDegree = -1;

    private final boolean mCamera2;
    private final long mNativePtr;

    private static Context mAppContext;
    private static boolean mBSupportOESPreview;
    private static boolean mBSupportPortrait = true;

    public static boolean supportPortrait() {
        return mBSupportPortrait;
    }

    /**
     * Keeps the application context rather than c itself, so a passed-in activity is not retained.
     */
    public static void initVideoCatch(Context c, boolean portrait, boolean bSupportOES) {
        mAppContext = c.getApplicationContext();
        mBSupportPortrait = portrait;
        mBSupportOESPreview = bSupportOES;
    }

    public CameraBase(long nativePtr, boolean camera2) {
        mNativePtr = nativePtr;
        mCamera2 = camera2;
        mDisplay = ((WindowManager) appContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

    }

    public static Context appContext() {
        return mAppContext;
    }

    public int preRate = 15;
    public int preFormat = -1;
    public int preWidth = 0;
    public int preHeight = 0;

    /**
     * additionData only names the handler thread; the kind of previewer follows the camera2 flag
     * given to the constructor.
     */
    public boolean openDevice(String additionData) {
        mCaptureHandler = ThreadHandler.createHandler(String.format("CameraCatch.%s", additionData));
        if (mCamera2) {
            mOESPreviewer = CROESPreviewerMgr.getInstance().createCamera2Previewer(mNativePtr);
        } else {
            mOESPreviewer = CROESPreviewerMgr.getInstance().createCamera1Previewer(mNativePtr);
        }
        return true;
    }

    /**
     * Needs openDevice first, because the frame size is pushed to the previewer created there.
     */
    public boolean startCap(int rate, int format, int width, int height) {
        preRate = rate;
        preFormat = format;
        preWidth = width;
        preHeight = height;
        mOESPreviewer.onFrameSize(width, height);
        return true;
    }

    public void destroy() {
        if (mOESPreviewer != null) {
            mOESPreviewer.release();
        }
        mOESPreviewer = null;
        if (mCaptureHandler != null) {
            mCaptureHandler.destroy();
        }
        mCaptureHandler = null;
    }

    private CROESPreviewer mOESPreviewer = null;

    /**
     * Null whenever OES preview was disabled in initVideoCatch; otherwise openDevice must already
     * have created the previewer.
     */
    public Surface getPreSurface() {
        if(!mBSupportOESPreview){
            return null;
        }
        return mOESPreviewer.getSurface();
    }

    public SurfaceTexture getPreSurfaceTexture() {
        if(!mBSupportOESPreview){
            return null;
        }
        return mOESPreviewer.getSurfaceTexture();
    }

    public ThreadHandler mCaptureHandler = null;
}
