/*
 * Draws video frames onto a SurfaceTexture through an EGL context that it creates on the first
 * frame and owns. onFrame sets up the context and program if needed, makes the context current and
 * passes the frame to the program. requestRender then clears to the background colour, has the
 * program draw and swaps buffers. destroyRender releases the context and uninitialises the
 * program, after which the next onFrame builds both again.
 */
package com.qualerex.cloudroomvideosdk;

import android.annotation.SuppressLint;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.qualerex.cloudroomvideosdk.model.RawFrame;
import com.qualerex.tool.CRGLESContext;
import com.qualerex.tool.CRLog;

@SuppressLint("DefaultLocale")
class CRGLFrameRender  extends CRGLBaseRender {
    private static final String TAG = "CRGLFrameRender";

    private CRGLProgram mGLProgram = null;
    private CRGLESContext mGLESContext = null;

    public CRGLFrameRender(CRGLProgram program, int bgColor) {
        this.mGLProgram = program;
        this.setBGColor(bgColor);

    }

    private void destroyGLESContext() {
        CRGLESContext glesCtx = mGLESContext;
        if (glesCtx != null) {
            glesCtx.release();
        }
        mGLESContext = null;

        CRGLProgram program = mGLProgram;
        if (program != null) {
            program.uninitProgram();
        }
    }

    /**
     * Returns true at once if a context already exists, so initProgram runs only when a fresh
     * context is created; a failed creation leaves the field null.
     */
    private boolean initGLESContext(SurfaceTexture surfaceTexture) {
        CRGLESContext glesCtx = mGLESContext;
        if (glesCtx != null) {
            return true;
        }
        glesCtx = CRGLESContext.createGLContext(surfaceTexture);
        mGLESContext = glesCtx;
        if (glesCtx == null) {
            CRLog.w("initGLESContext fail");
            return false;
        }

        mGLProgram.initProgram();
        return true;
    }

    @Override
    public void destroyRender() {
        this.destroyGLESContext();
    }

    @Override
    public void onFrame(RawFrame frame, SurfaceTexture surfaceTexture) {
        // Teardown also runs when creation fails, so a program left from an earlier context is
        // uninitialised.
        if (!initGLESContext(surfaceTexture)) {
            this.destroyGLESContext();
            return;
        }
        if (mGLProgram == null) {
            return;
        }

        if (mGLESContext == null) {
            return;
        }

        try {
            // A failed make-current here tears everything down instead of retrying, so the next
            // frame starts over with a new context and program.
            if (!mGLESContext.makeCurrent("onFrame")) {
                this.destroyGLESContext();
                return;
            }

            mGLProgram.updateFrame(frame);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public final void requestRender() {

        try {
            CRGLESContext glesCtx = mGLESContext;
            if (glesCtx == null) {
                return;
            }
            // Unlike onFrame, a failed make-current here only skips this draw and keeps the
            // context.
            if (!glesCtx.makeCurrent("requestRender")) {
                return;
            }
            // Set the view port. This doesn't allocate anything, it just tells GL the dimensions of the surface
            // we are drawing into.
            GLES20.glViewport(0, 0, this.mSurfaceWidth, this.mSurfaceHeight);

            // Clear the frame.
            GLES20.glClearColor(this.mBGColorRed, this.mBGColorGreen, mBGColorBlue, mBGColorAlpha);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

            // Draw the frame, and publish it.
            CRGLProgram glProgram = this.mGLProgram;
            if (glProgram != null) {
                glProgram.drawFrame();
            }
            // Buffers are swapped even without a program, so the surface then shows just the
            // background colour.
            mGLESContext.swapBuffers();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void updateLogTag(String tag) {
        super.updateLogTag(tag);
        CRGLProgram glProgram = this.mGLProgram;
        if (glProgram != null) {
            glProgram.updateLogTag(tag);
        }
    }
}
