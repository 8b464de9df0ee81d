/*
 * Wraps one EGL display, an OpenGL ES 2.0 context and, optionally, a window surface. Three
 * factories build it: a standalone context, one sharing objects with a given context, or one
 * drawing into a SurfaceTexture while sharing CRGLEnv's context. Each factory releases the
 * instance and returns null when setup ends without mBEGLInit set, but exceptions thrown during
 * EGL setup reach the caller. A static counter, guarded by a lock on TAG, tracks contexts created
 * across all instances until release tears down surface, context, thread state and display in that
 * order.
 */
package com.qualerex.tool;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.GLUtils;

public class CRGLESContext {
    private static final String TAG = "CRGLContext";
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    private static final int EGL_OPENGL_ES2_BIT			= 4;
    /**
     * Number of contexts from every instance; incremented after each successful eglCreateContext
     * and decremented in release, both under the lock on TAG.
     */
    private static int contextCount = 0;

    private EGLDisplay mEGLDisplay 	= EGL14.EGL_NO_DISPLAY;
    private EGLSurface mEGLSurface 	= EGL14.EGL_NO_SURFACE;
    private EGLContext mEGLContext 	= EGL14.EGL_NO_CONTEXT;
    /**
     * Single-slot array, so eglChooseConfig hands back at most one config, and configs[0] is used
     * for both the context and any window surface.
     */
    private EGLConfig[] configs 	= new EGLConfig[1];

    /**
     * Set only once the chosen factory path has fully succeeded; the factories check it to decide
     * between returning the instance and releasing it.
     */
    private boolean 	mBEGLInit 	= false;

    /**
     * Standalone context with no sharing and no surface.
     */
    public static CRGLESContext createGLContext() {
        CRGLESContext ctx = new CRGLESContext();
        ctx.initGLESContext(EGL14.EGL_NO_CONTEXT);
        if (ctx.mBEGLInit) {
            return ctx;
        }

        ctx.release();
        return null;
    }

    /**
     * The context shares with CRGLEnv's context and renders into surface; if surface creation or
     * makeCurrent fails, the partly built state is released and null is returned.
     */
    public static CRGLESContext createGLContext(SurfaceTexture surface) {
        CRGLESContext ctx = new CRGLESContext();
        ctx.initGLESContext(surface);
        if (ctx.mBEGLInit) {
            return ctx;
        }

        ctx.release();
        return null;
    }

    /**
     * Context sharing objects with context, without a surface.
     */
    public static CRGLESContext createGLContext(EGLContext context) {
        CRGLESContext ctx = new CRGLESContext();
        ctx.initGLESContext(context);
        if (ctx.mBEGLInit) {
            return ctx;
        }

        ctx.release();
        return null;
    }

    /**
     * Gets and initializes the default display, takes the first matching config, creates an ES 2
     * context sharing with shared_context and counts it; every failure throws instead of returning
     * false, and an already initialized instance returns true at once.
     */
    private boolean initGLESContext(EGLContext shared_context) {
        if (this.mBEGLInit) {
            return true;
        }

        this.mEGLDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (this.mEGLDisplay == EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException("unable to get EGL14 display");
        }

        int[] version = new int[2];
        // The major and minor versions are written into version[0] and version[1].
        boolean ok = EGL14.eglInitialize(this.mEGLDisplay, version, 0, version, 1);
        if (!ok) {
            this.mEGLDisplay = null;
            throw new RuntimeException("unable to initialize EGL14");
        }

        // Asks for RGBA8888 in 32 bits, an ES2-renderable config (EGL_OPENGL_ES2_BIT = 4) and
        // pbuffer and window support.
        int[] attrib_list = {
                EGL14.EGL_BUFFER_SIZE, 32,
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT | EGL14.EGL_WINDOW_BIT,
                EGL14.EGL_NONE
        };

        int[] num_config = new int[1];
        if (!EGL14.eglChooseConfig(this.mEGLDisplay, attrib_list, 0, this.configs, 0, this.configs.length, num_config, 0)) {
            throw new RuntimeException("unable to find RGB888+recordable ES2 EGL config");
        }

        // Key/value pairs ending in EGL_NONE; the value 2 asks for an OpenGL ES 2.0 context.
        int[] context_attr = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        this.mEGLContext = EGL14.eglCreateContext(this.mEGLDisplay, this.configs[0], shared_context, context_attr, 0);
        CRGLHelper.checkEglError("eglCreateContext");
        if (this.mEGLContext == null) {
            throw new RuntimeException("null context");
        }

        // TAG is a string literal, so every instance locks the same interned object and counter
        // updates don't interleave.
        synchronized (TAG) {
            contextCount++;
            CRLog.i("initGLESContext success, count:%d", contextCount);
        }

        this.mBEGLInit = true;
        return true;
    }

    private boolean initGLESContext(SurfaceTexture surface) {
        if (this.mBEGLInit) {
            return true;
        }

        // Until CRGLEnv's setup has stored a context, this is EGL_NO_CONTEXT and the new context
        // shares with nothing.
        EGLContext old_ctx = CRGLEnv.getInstance().getEGLContext();
        if (!initGLESContext(old_ctx)) {
            return false;
        }
        else {
            // The EGLContext overload set the flag; clearing it keeps the factory from returning
            // this instance unless the surface and makeCurrent below also succeed.
            this.mBEGLInit = false;
        }

        // Create a window surface, and attach it to the Surface we received.
        int[] surfaceAttribs = {
                EGL14.EGL_NONE
        };
        // The surface uses the same config as the context, which is why that config asked for
        // EGL_WINDOW_BIT.
        this.mEGLSurface = EGL14.eglCreateWindowSurface(this.mEGLDisplay, this.configs[0], surface, surfaceAttribs, 0);
        if (this.mEGLSurface == EGL14.EGL_NO_SURFACE) {
            if (EGL14.EGL_BAD_NATIVE_WINDOW == EGL14.eglGetError()){
                CRLog.w(TAG + ":eglCreateWindowSurface returned  EGL_BAD_NATIVE_WINDOW. ");
            }
            else {
                CRLog.w(TAG + ":eglCreateWindowSurface failed : " + GLUtils.getEGLErrorString(EGL14.eglGetError()));
            }

            return false;
        }

        if (!makeCurrent("initGLESContext")) {
            return false;
        }

        this.mBEGLInit = true;
        return true;
    }

    public EGLContext getEGLContext() {
        return this.mEGLContext;
    }

    /**
     * Binds mEGLSurface as both draw and read surface on the calling thread; for contexts made
     * without a SurfaceTexture that is EGL_NO_SURFACE. Returns false when the display or context
     * is missing or eglMakeCurrent fails, logging the EGL error under the init_mark label.
     */
    public boolean makeCurrent(String init_mark) {
        if (this.mEGLDisplay == EGL14.EGL_NO_DISPLAY || this.mEGLContext == EGL14.EGL_NO_CONTEXT) {
            return false;
        }

        try {
            if (!EGL14.eglMakeCurrent(this.mEGLDisplay, this.mEGLSurface, this.mEGLSurface, this.mEGLContext)) {
                int error = EGL14.eglGetError();
                CRLog.w("%s:%s eglMakeCurrent failed:%d(%s)", TAG, init_mark, error, GLUtils.getEGLErrorString(error));
                return false;
            }
        }
        catch (Exception e) {
            CRLog.w("%s:%s eglMakeCurrent ex:%s", TAG, init_mark, e.getMessage());
        }

        return true;
    }

    /**
     * Each teardown step logs its own failure and the rest still run; afterwards every handle is
     * reset, so the instance reads as uninitialized.
     */
    public void release() {
        try {
            if (this.mEGLSurface != EGL14.EGL_NO_SURFACE) {
                if (!EGL14.eglDestroySurface(this.mEGLDisplay, this.mEGLSurface)) {
                    CRLog.w("%s:eglDestroySurface failed", TAG);
                }
            }

            if (this.mEGLContext != EGL14.EGL_NO_CONTEXT) {
                if (!EGL14.eglDestroyContext(this.mEGLDisplay, this.mEGLContext)) {
                    CRLog.w("%s:eglDestroyContext failed", TAG);
                }
            }

            if (!EGL14.eglReleaseThread()) {
                CRLog.w("%s:eglReleaseThread failed", TAG);
            }

            if (this.mEGLDisplay != EGL14.EGL_NO_DISPLAY) {
                if (!EGL14.eglTerminate(this.mEGLDisplay)) {
                    CRLog.w("%s:eglTerminate failed", TAG);
                }
            }
        } catch (Exception e) {
            CRLog.w(TAG + ":destoryGLESContext ex:" + e.getMessage());
        }

        // The shared counter is decremented for every instance whose context was counted.
        if (this.mEGLContext != EGL14.EGL_NO_CONTEXT) {
            synchronized (TAG) {
                --contextCount;
                CRLog.i("releaseGLESContext success, count:%d", contextCount);
            }
        }

        this.mEGLDisplay    = EGL14.EGL_NO_DISPLAY;
        this.mEGLContext    = EGL14.EGL_NO_CONTEXT;
        this.mEGLSurface    = EGL14.EGL_NO_SURFACE;
        this.mBEGLInit      = false;
    }

    /**
     * Flushes queued GL commands, then presents mEGLSurface's back buffer; exceptions are printed,
     * not thrown.
     */
    public void swapBuffers() {
        try {
            GLES20.glFlush();
            EGL14.eglSwapBuffers(this.mEGLDisplay, this.mEGLSurface);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
