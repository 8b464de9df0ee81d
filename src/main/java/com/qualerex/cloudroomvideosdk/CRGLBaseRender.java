/*
 * Holds the state shared by GL renderers: the surface size, a background clear colour as 0–1
 * floats, the frame format and a log tag, while subclasses supply frame upload, drawing and
 * teardown. A new surface size triggers a redraw only once a non-zero size has been recorded
 * before.
 */
package com.qualerex.cloudroomvideosdk;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.SurfaceTexture;

import com.qualerex.cloudroomvideosdk.model.RawFrame;
import com.qualerex.cloudroomvideosdk.model.VIDEO_FORMAT;

@SuppressLint("DefaultLocale")
abstract class CRGLBaseRender {
    private static final String CLASS_NAME = "CRGLBaseRender";
    public String TAG = CLASS_NAME;

    public static final int NULL_VALUE = -1;
    public VIDEO_FORMAT mFormat = VIDEO_FORMAT.VFMT_UNKNOW;

    public int mSurfaceWidth = 0;
    public int mSurfaceHeight = 0;

    public float mBGColorRed = 0;
    public float mBGColorGreen = 0;
    public float mBGColorBlue = 0;
    public float mBGColorAlpha = 1.0f;

    public abstract void onFrame(RawFrame rawFrame, SurfaceTexture surfaceTexture);
    public abstract void destroyRender();
    public abstract void requestRender();

    public CRGLBaseRender() {
    }

    /**
     * The first call, made while width or height is still 0, only stores the size; later calls
     * store the new size and redraw.
     */
    public void onSurfaceChanged(int width, int height) {
        boolean sizeChanged = false;
        if (this.mSurfaceHeight > 0 && mSurfaceWidth > 0) {
            sizeChanged = true;
        }

        this.mSurfaceWidth = width;
        this.mSurfaceHeight = height;

        if (sizeChanged) {
            this.requestRender();
            this.requestRender();
        }
    }

    /**
     * Splits an ARGB int into channels scaled to 0–1 for glClearColor; for example 0xFF808080
     * gives 128/255 ≈ 0.502 for red, green and blue, and 1.0 for alpha.
     */
    public void setBGColor(int color) {
        this.mBGColorRed = ((float) Color.red(color) / 255);
        this.mBGColorGreen = ((float) Color.green(color) / 255);
        this.mBGColorBlue = ((float) Color.blue(color) / 255);
        this.mBGColorAlpha = ((float) Color.alpha(color) / 255);
    }

    /**
     * Produces tags of the form "<tag>-Render", which subclasses can pass on to their programs.
     */
    public void updateLogTag(String tag) {
        this.TAG = String.format("%s-Render", tag);
    }
}
