/*
 * Draws ARGB32 frames, whose bytes arrive in RGBA order, using a pass-through vertex shader and a
 * fragment shader that samples one RGBA texture on unit 0. initProgram builds the program, handles
 * and texture. updateFrame uploads a frame into the texture, and drawFrame paints it over the base
 * class's quad. uninitProgram or release frees the texture and the program.
 */
package com.qualerex.cloudroomvideosdk;

import android.opengl.GLES20;

import com.qualerex.cloudroomvideosdk.model.RawFrame;
import com.qualerex.cloudroomvideosdk.model.VIDEO_FORMAT;

import java.nio.ByteBuffer;

/**
 * ARGB32 视频帧的 OpenGL 渲染程序, 帧数据按RGBA字节顺序存放
 */
final class CRGLRGBProgram extends CRGLProgram {
    private static final String VERTEX_SHADER = ""
            + "attribute vec4 aPosition;\n"
            + "attribute vec2 aTextureCoord;\n"
            + "varying vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "  gl_Position = aPosition;\n"
            + "  vTextureCoord = aTextureCoord;\n" + "}\n";
    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "uniform sampler2D RGBtex;\n"
            + "varying vec2 vTextureCoord;\n"
            + "void main(void) {\n"
            + "  gl_FragColor=texture2D(RGBtex,vTextureCoord);\n" + "}\n";

    /**
     * 0 means no program exists; initProgram keeps a nonzero one rather than building it again.
     */
    public int mProgram = 0;

    public CRGLRGBProgram() {
    }

    @Override
    public VIDEO_FORMAT getFormat() {
        return VIDEO_FORMAT.VFMT_ARGB32;
    }

    @Override
    public boolean initProgram() {
        // Each failed step returns mHasInit, which is false on a first call. Whatever was already
        // made is kept, so release can still free it.
        if (mProgram == 0) {
            mProgram = createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
            if (mProgram == 0) {
                return mHasInit;
            }
        }

        mPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
        mCoordHandle = GLES20.glGetAttribLocation(mProgram, "aTextureCoord");
        // Both attributes must be found, or init stops here.
        if (mPositionHandle == -1 || mCoordHandle == -1 || checkGlError("glGetAttribLocation")) {
            return mHasInit;
        }

        mTextureIds = new int[1];
        GLES20.glGenTextures(1, mTextureIds, 0);
        if (checkGlError("glGenTextures")) {
            return mHasInit;
        }

        mHasInit = true;
        return mHasInit;
    }

    @Override
    public void uninitProgram() {
        // Does nothing unless init has finished.
        if (!mHasInit) {
            return;
        }
        release();
        mHasInit = false;
    }

    @Override
    public void release() {
        super.release();
        if (mProgram != 0) {
            GLES20.glDeleteProgram(mProgram);
            mProgram = 0;
        }
    }

    @Override
    public void updateFrame(RawFrame frame) {
        // Frames without data, or frames that arrive before initProgram has made the texture, are
        // dropped.
        if (frame == null || frame.dat == null || mTextureIds == null) {
            return;
        }
        GLES20.glUseProgram(mProgram);
        // frame.dat must hold frameWidth*frameHeight*4 bytes, for example 9216 for 64x36.
        updateTexture(GLES20.GL_TEXTURE0, mTextureIds[0], ByteBuffer.wrap(frame.dat), GLES20.GL_RGBA,
                frame.frameWidth, frame.frameHeight);
        GLES20.glUseProgram(0);
    }

    @Override
    public void drawFrame() {
        if (mProgram == 0 || mTextureIds == null) {
            return;
        }

        GLES20.glUseProgram(mProgram);
        mVerticeBuffer.position(0);
        // A stride of 8 is two 4-byte floats per vertex.
        GLES20.glVertexAttribPointer(mPositionHandle, 2, GLES20.GL_FLOAT, false, 8, mVerticeBuffer);
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        mCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(mCoordHandle, 2, GLES20.GL_FLOAT, false, 8, mCoordBuffer);
        GLES20.glEnableVertexAttribArray(mCoordHandle);

        // Unit 0 matches the GL_TEXTURE0 that updateFrame uploads to. The uniform location is
        // looked up on every draw.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "RGBtex"), 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glUseProgram(0);
        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glDisableVertexAttribArray(mCoordHandle);
    }
}
