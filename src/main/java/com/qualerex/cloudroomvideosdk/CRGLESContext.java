/*
 * Creates an EGL window surface with an OpenGL ES 2 context bound to a given SurfaceTexture,
 * sharing objects with the context that CRGLEnv provides. The factory runs the setup chain in
 * order: get the display, initialize it, choose a config, create the context, create the window
 * surface, then make them current. The display, context and surface handles are the shared state
 * that makeCurrent, swapBuffers and release all work on. release resets every handle to its EGL
 * "no" value.
 */
package com.qualerex.cloudroomvideosdk;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.qualerex.tool.CRGLEnv;
import com.qualerex.tool.CRLog;

public class CRGLESContext {
    /**
     * Attribute key paired with the value 2 in the context attribute list to request an ES 2
     * client.
     */
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    private static final int EGL_OPENGL_ES2_BIT         = 0x0004;
    private static final String TAG                     = "CRGLContext";

    private EGLDisplay mEglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLSurface mEglSurface = EGL14.EGL_NO_SURFACE;
    private EGLContext mEglContext = EGL14.EGL_NO_CONTEXT;

    /**
     * Set only once every setup step, including makeCurrent, has succeeded; the factory returns
     * the instance only when this is true.
     */
    private boolean mBEGLInit = false;

    public static CRGLESContext createGLContext(SurfaceTexture surface) {
        CRGLESContext oRet = new CRGLESContext();
        // Returns null when any setup step fails, after releasing what was made, so callers must
        // check the result before use.
        if (!oRet.initGLESContext(surface)) oRet.release();
        return oRet.mBEGLInit ? oRet : null;
    }

    /**
     * On an early failure the handles created so far stay set, so the factory's release call can
     * destroy them.
     */
    private boolean initGLESContext(SurfaceTexture oSurface) {
        if(mBEGLInit)
            return true;

        mEglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (mEglDisplay == EGL14.EGL_NO_DISPLAY) {
            CRLog.w(TAG + ":eglGetdisplay failed : " +
                    GLUtils.getEGLErrorString(EGL14.eglGetError()));
            return false;
        }
        // eglInitialize writes the major version into index 0 and the minor version into index 1.
        int versions[] = new int[2];
        if (!EGL14.eglInitialize(mEglDisplay, versions, 0, versions, 1)) {
            CRLog.w(TAG + ":eglInitialize failed : " +
                    GLUtils.getEGLErrorString(EGL14.eglGetError()));
            return false;
        }

        // Requests 8 bits each for red, green, blue and alpha (32 in total), ES 2 rendering and
        // window surfaces; the list ends with EGL_NONE.
        int configAttribs[] = {
                EGL14.EGL_BUFFER_SIZE, 32, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE,
                EGL_OPENGL_ES2_BIT, EGL14.EGL_SURFACE_TYPE, EGL14.EGL_WINDOW_BIT,
                EGL14.EGL_NONE
        };
        // With room for one config, only the first match that EGL returns is used.
        EGLConfig[] configs = new EGLConfig[1];
        int numConfigs[] = new int[1];

        if (!EGL14.eglChooseConfig(mEglDisplay, configAttribs, 0, configs, 0, 1, numConfigs, 0)) {
            CRLog.w(TAG + ":eglChooseConfig failed : " +
                    GLUtils.getEGLErrorString(EGL14.eglGetError()));
            return false;
        }

        int contextAttribs[] = { EGL_CONTEXT_CLIENT_VERSION, 2,  EGL14.EGL_NONE };
        // The third argument is the share context from CRGLEnv, so textures and buffers made there
        // can be used in this context.
        mEglContext = EGL14.eglCreateContext(mEglDisplay, configs[0],
                CRGLEnv.getInstance().getEGLContext(), contextAttribs, 0);
        if (mEglContext == EGL14.EGL_NO_CONTEXT) {
            CRLog.w(TAG + ":eglCreateContext failed : " +
                    GLUtils.getEGLErrorString(EGL14.eglGetError()));
            return false;
        }

        int surfaceAttrs[] = {EGL14.EGL_NONE};
        mEglSurface = EGL14.eglCreateWindowSurface(mEglDisplay, configs[0], oSurface, surfaceAttrs, 0);
        if (mEglSurface == EGL14.EGL_NO_SURFACE) {
            int error = EGL14.eglGetError();
            // A bad native window gets its own log message, without the decoded error string.
            if (error == EGL14.EGL_BAD_NATIVE_WINDOW) {
                CRLog.w(TAG + ":eglCreateWindowSurface returned  EGL_BAD_NATIVE_WINDOW. ");
                return false;
            }
            CRLog.w(TAG + ":eglCreateWindowSurface failed : " +
                    GLUtils.getEGLErrorString(error));
            return false;
        }

        if (!makeCurrent("initGLESContext")) {
            return false;
        }

        mBEGLInit = true;
        return true;
    }

    /**
     * The caller label only tags log messages; the method returns false without calling EGL when
     * any handle is unset.
     */
    public boolean makeCurrent(String caller) {
        if (mEglDisplay == EGL14.EGL_NO_DISPLAY || mEglContext == EGL14.EGL_NO_CONTEXT ||
                mEglSurface == EGL14.EGL_NO_SURFACE) {
            return false;
        }
        try {
            if (!EGL14.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext)) {
                int nError = EGL14.eglGetError();
                CRLog.w("%s:%s eglMakeCurrent failed:%d(%s)", TAG, caller, nError,
                        GLUtils.getEGLErrorString(nError));
                return false;
            }
        } catch (Exception e) {
            CRLog.w("%s:%s eglMakeCurrent ex:%s", TAG, caller, e.getMessage());
        }
        return true;
    }

    /**
     * Destroys the surface and then the context before terminating the display. A second call
     * finds EGL_NO_DISPLAY and skips all EGL calls.
     */
    public void release() {
        try {
            if(mEglDisplay != EGL14.EGL_NO_DISPLAY) {
                if (mEglSurface != EGL14.EGL_NO_SURFACE &&
                        !EGL14.eglDestroySurface(mEglDisplay, mEglSurface)) {
                    CRLog.w("%s:eglDestroySurface failed", TAG);
                }
                if (mEglContext != EGL14.EGL_NO_CONTEXT &&
                        !EGL14.eglDestroyContext(mEglDisplay, mEglContext)) {
                    CRLog.w("%s:eglDestroyContext failed", TAG);
                }
                if (!EGL14.eglTerminate(mEglDisplay)) {
                    CRLog.w("%s:eglTerminate failed", TAG);
                }
            }
        }
        catch (Exception e){
            CRLog.w(TAG + ":destoryGLESContext ex:" + e.getMessage());
        }
        // Handles are reset even when a destroy call failed or threw, so a later makeCurrent
        // returns false.
        mEglDisplay = EGL14.EGL_NO_DISPLAY;
        mEglContext = EGL14.EGL_NO_CONTEXT;
        mEglSurface = EGL14.EGL_NO_SURFACE;

        mBEGLInit = false;
    }

    /**
     * Flushes pending GL commands, then presents the back buffer; exceptions are printed, not
     * passed to the caller.
     */
    public void swapBuffers() {
        try {
            GLES20.glFlush();
            EGL14.eglSwapBuffers(mEglDisplay, mEglSurface);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
