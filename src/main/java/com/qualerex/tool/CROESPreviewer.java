/*
 * Owns one external OES texture with its SurfaceTexture and Surface, into which a camera or
 * decoder writes frames, and forwards each frame to native code. The constructor posts their
 * creation to CRGLEnv's context and registers the previewer with CROESPreviewerMgr; getSurface and
 * getSurfaceTexture wait on mFrameSyncObject for that task to finish. On each new frame the
 * texture is updated with the shared context current, and a buffer holding the texture id and
 * transform matrix goes to the native callback picked by mType. release marks the texture gone at
 * once and deletes it in a posted task.
 */
package com.qualerex.tool;

import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.view.Surface;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class CROESPreviewer {
    private static final String TAG = "CROESPreviewer";

    public enum PREVIEW_TYPE {
        DECODER_VIDEO,
        DECODER_MEDIA,
        DECODER_SCREENSHARE,
        CATCH_CAMERA1,
        CATCH_CAMERA2
    };
    private final PREVIEW_TYPE  mType;	        // 视频预览类型
    /**
     * Opaque value handed back unchanged as the first argument of every native callback.
     */
    private       long          mHandlerPtr;    // 视频预览回调

    /**
     * Frame size passed to native; 0 until onFrameSize's task sets it.
     */
    private int                          width          = 0;
    private int                          height         = 0;
    /**
     * -1 means not yet created or already released; onDecFrameAvailable checks it before touching
     * the texture.
     */
    private int                          mOESTextureID  = -1;
    public  SurfaceTexture               mSurfaceTexture= null;
    public  Surface                      mSurface       = null;
    private ReentrantReadWriteLock       mTextureLock   = new ReentrantReadWriteLock();
    private Object                       mFrameSyncObject = new Object();
    private SurfaceTexture.OnFrameAvailableListener  mFrameAvailableListener = new SurfaceTexture.OnFrameAvailableListener() {
        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            onDecFrameAvailable(surfaceTexture);
        }
    };

    public CROESPreviewer(long handlerPtr, PREVIEW_TYPE type) {
        this.mType            = type;
        this.mHandlerPtr      = handlerPtr;

        CRGLEnv.getInstance().makeCurrent(new Runnable() {
            @Override
            public void run() {
                // Runs with CRGLEnv's context current, so the texture belongs to that context and
                // to contexts sharing with it.
                mOESTextureID   = CRGLHelper.createOESTextureID();
                mSurfaceTexture = new SurfaceTexture(mOESTextureID);
                mSurface        = new Surface(mSurfaceTexture);
                mSurfaceTexture.setOnFrameAvailableListener(mFrameAvailableListener);

                int size = CROESPreviewerMgr.getInstance().addPreviewer(mOESTextureID, CROESPreviewer.this);
                CRLog.i("%s addPreviewer(OESTextureID:%d) size:%d", TAG, mOESTextureID, size);

                // wake up callers waiting in getSurface / getSurfaceTexture
                synchronized (mFrameSyncObject) {
                    try{
                        mFrameSyncObject.notifyAll();
                    }
                    catch (Exception ex) {
                    }
                }
            }
        });
    }

    private void onDecFrameAvailable(SurfaceTexture surface) {
        if (this.mOESTextureID < 0) {
            return;
        }

        // updateTexImage needs a current context on the calling thread, so the shared context is
        // bound on whichever thread delivers the frame callback.
        CRGLEnv.getInstance().makeCurrent();
        // A failed update drops the frame with no native call.
        if (!updateTexImage(surface)) {
            return;
        }

        float[] sample_matrix = new float[16];
        surface.getTransformMatrix(sample_matrix);

        // texture id followed by the 4x4 transform matrix
        ByteBuffer buffer       = ByteBuffer.allocateDirect((1 + 16) * 4);
        // The view writes through to the direct buffer in its default big-endian order: 17 floats,
        // 68 bytes. Example: texture id 3 goes in as 3.0f at index 0, and the matrix fills indexes
        // 1 to 16.
        FloatBuffer float_buff  = buffer.asFloatBuffer();
        float_buff.put(0, this.mOESTextureID);
        ((Buffer) float_buff).position(1);
        float_buff.put(sample_matrix);

        // One native callback per frame, selected by the type fixed at construction.
        switch (this.mType) {
            case CATCH_CAMERA1: {
                onCamera1FrameAvailable(this.mHandlerPtr, this.width, this.height, buffer);
                break;
            }

            case CATCH_CAMERA2: {
                onCamera2FrameAvailable(this.mHandlerPtr, this.width, this.height, buffer);
                break;
            }

            case DECODER_MEDIA: {
                onMediaFrameAvailable(this.mHandlerPtr, this.width, this.height, buffer);
                break;
            }

            case DECODER_SCREENSHARE: {
                onScreenShareFrameAvailable(this.mHandlerPtr, this.width, this.height, buffer);
                break;
            }

            case DECODER_VIDEO: {
                onVideoFrameAvailable(this.mHandlerPtr, this.width, this.height, buffer);
                break;
            }
        }
    }

    /**
     * Synchronized on this, the same monitor as runInTextureLock, so code run there never overlaps
     * a texture update; any exception turns into false.
     */
    private synchronized boolean updateTexImage(SurfaceTexture surface) {
        try {
            surface.updateTexImage();
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns at once if the constructor's task has already set the Surface; otherwise waits up to
     * 1000 ms for its notifyAll, then returns the field, which can still be null.
     */
    public Surface getSurface() {
        synchronized (mFrameSyncObject)
        {
            if(null == this.mSurface) {
                try {
                    long start_time = SystemClock.elapsedRealtime();
                    mFrameSyncObject.wait(1000);
                    long wait_time = SystemClock.elapsedRealtime() - start_time;
                    CRLog.i("CROESPreviewer getSurface wait time:" + wait_time);
                }
                catch (Exception ex) {
                }
            }

            return mSurface;
        }
    }

    /**
     * Same wait as getSurface, for the SurfaceTexture.
     */
    public SurfaceTexture getSurfaceTexture() {
        synchronized (mFrameSyncObject)
        {
            if(null == this.mSurfaceTexture) {
                try {
                    long start_time = SystemClock.elapsedRealtime();
                    mFrameSyncObject.wait(1000);
                    long wait_time = SystemClock.elapsedRealtime() - start_time;
                    CRLog.i("CROESPreviewer getSurface wait time:" + wait_time);
                }
                catch (Exception ex) {
                }
            }

            return mSurfaceTexture;
        }
    }

    /**
     * The buffer size and the width and height passed to callbacks are set together in one task
     * run through CRGLEnv.
     */
    public void onFrameSize(final int w, final int h) {
        CRGLEnv.getInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                mSurfaceTexture.setDefaultBufferSize(w, h);
                width  = w;
                height = h;
            }
        });
    }

    //----------------------------------------------------------------------------------------------
    public void release() {
        // Setting -1 first makes later frame callbacks return early; the old id is kept for the
        // deletion task and the map removal.
        final int textureID = this.mOESTextureID;
        this.mOESTextureID  = -1;

        CRGLEnv.getInstance().makeCurrent(new Runnable() {
            @Override
            public void run() {
                try {
                    CRGLHelper.deleteTextureID(textureID);
                    mSurface.release();
                    mSurfaceTexture.release();
                }
                catch (Exception ex) {
                    CRLog.w("%s release textureID:%d ex:%s", TAG, textureID, ex.getMessage());
                }
            }
        });

        // The map entry is removed here, without waiting for the posted deletion.
        int size = CROESPreviewerMgr.getInstance().removePreviewer(textureID);
        CRLog.i("%s removePreviewer(OESTextureID:%d) size:%d", TAG, textureID, size);
    }

    /**
     * Runs exec under this object's monitor, so it cannot run at the same time as updateTexImage.
     */
    synchronized public void runInTextureLock(Runnable exec)
    {
        exec.run();
    }

    private native void onCamera1FrameAvailable(  long handlerPtr, int width, int height, ByteBuffer param);
    private native void onCamera2FrameAvailable(  long handlerPtr, int width, int height, ByteBuffer param);
    private native void onMediaFrameAvailable(    long handlerPtr, int width, int height, ByteBuffer param);
    private native void onScreenShareFrameAvailable(long handlerPtr, int width, int height, ByteBuffer param);
    private native void onVideoFrameAvailable(    long handlerPtr, int width, int height, ByteBuffer param);
}
