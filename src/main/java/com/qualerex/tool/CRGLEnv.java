/*
 * Process-wide singleton holding one EGL display and an ES 2 context with no surface, which
 * CRGLESContext takes as its share context. Setup, teardown and caller work are wrapped in
 * Runnables and posted to mThreadHandler, so they may not have run when the public call returns.
 * Until the posted initGLESContext task has stored the context, getEGLContext reads
 * EGL_NO_CONTEXT. makeCurrent(Runnable) binds the context inside the posted task before running
 * the caller's code, while makeCurrent() binds it on whichever thread calls it.
 */
package com.qualerex.tool;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;

public class CRGLEnv {
    /**
     * volatile because posted tasks write these fields while other threads read them.
     */
    private volatile EGLDisplay mEGLDisplay = EGL14.EGL_NO_DISPLAY;
    private volatile EGLContext mEGLContext = EGL14.EGL_NO_CONTEXT;

    private ThreadHandler mThreadHandler = null;

    private CRGLEnv(){
        mThreadHandler = ThreadHandler.createHandler("CRGLEnv");
    }

    private static CRGLEnv mInstance ;

    public static synchronized CRGLEnv getInstance()
    {
        if (mInstance == null) {
            mInstance = new CRGLEnv();
        }
        return mInstance;
    }

    public synchronized EGLContext getEGLContext() {
        return this.mEGLContext;
    }

    public synchronized void initGLESContext() {
        initGLESContext(EGL14.EGL_NO_CONTEXT);
    }

    /**
     * Binds the context with no draw or read surface; throws if EGL refuses, for example while the
     * display is still EGL_NO_DISPLAY before setup has run.
     */
    public synchronized void makeCurrent() {
        if (!EGL14.eglMakeCurrent(this.mEGLDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, this.mEGLContext)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    /**
     * The posted teardown skips the EGL calls when no display was obtained, but always resets both
     * fields, so getEGLContext then returns EGL_NO_CONTEXT.
     */
    public synchronized void release() {
        this.mThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mEGLDisplay != EGL14.EGL_NO_DISPLAY) {
                    EGL14.eglDestroyContext(mEGLDisplay, mEGLContext);
                    EGL14.eglReleaseThread();
                    EGL14.eglTerminate(mEGLDisplay);
                }

                mEGLDisplay = EGL14.EGL_NO_DISPLAY;
                mEGLContext = EGL14.EGL_NO_CONTEXT;
            }
        });
    }

    public synchronized void runOnGLThread(final Runnable exec) {
        this.mThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                exec.run();
            }
        });
    }

    /**
     * Same display and config steps as CRGLESContext, but only EGL_PBUFFER_BIT is requested and no
     * surface is made; exceptions are raised inside the posted task, not thrown to the caller.
     */
    synchronized public void initGLESContext(final EGLContext share_context) {
        this.mThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                mEGLDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
                if (mEGLDisplay == EGL14.EGL_NO_DISPLAY) {
                    throw new RuntimeException("unable to get EGL14 display");
                }

                int[] version = new int[2];
                boolean ok = EGL14.eglInitialize(mEGLDisplay, version, 0, version, 1);
                if (!ok) {
                    mEGLDisplay = null;
                    throw new RuntimeException("unable to initialize EGL14");
                }

                // CRGLESContext's config request without window support.
                int[] attrib_list = {
                        EGL14.EGL_BUFFER_SIZE, 32,
                        EGL14.EGL_RED_SIZE, 8,
                        EGL14.EGL_GREEN_SIZE, 8,
                        EGL14.EGL_BLUE_SIZE, 8,
                        EGL14.EGL_ALPHA_SIZE, 8,
                        EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                        EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                        EGL14.EGL_NONE
                };

                EGLConfig[] config = new EGLConfig[1];
                int[] num_config = new int[1];
                if (!EGL14.eglChooseConfig(mEGLDisplay, attrib_list, 0, config, 0, config.length, num_config, 0)) {
                    throw new RuntimeException("unable to find RGB888+recordable ES2 EGL config");
                }

                int[] context_attr = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
                mEGLContext = EGL14.eglCreateContext(mEGLDisplay, config[0], share_context, context_attr, 0);
                CRGLHelper.checkEglError("eglCreateContext");
                if (mEGLContext == null) {
                    throw new RuntimeException("null context");
                }
            }
        });
    }

    public synchronized void makeCurrent(final Runnable exec) {
        mThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                makeCurrent();
                exec.run();
            }
        });
    }
}
