/*
 * Renders YUV420P video frames with OpenGL ES 2.0 by keeping the Y, U and V planes in three
 * single-channel luminance textures and converting them to RGB per pixel in the fragment shader.
 * initProgram builds the program through the parent's createProgram, checks that the attribute and
 * sampler names resolve, generates the three texture names and turns on alpha blending.
 * updateFrame then uploads one frame's planes, and drawFrame draws them as a textured quad using
 * the parent's vertex and coordinate buffers. updateFrame indexes mTextureIds without a null
 * check, so it needs a successful initProgram first. Every call needs a current GL context on the
 * calling thread.
 */
package com.qualerex.cloudroomvideosdk;

import android.annotation.SuppressLint;
import android.opengl.GLES20;

import com.qualerex.cloudroomvideosdk.model.RawFrame;
import com.qualerex.cloudroomvideosdk.model.VIDEO_FORMAT;

import java.nio.ByteBuffer;

/**
 * YUV420P 视频帧的 OpenGL 渲染程序
 *
 */
@SuppressLint("DefaultLocale")
final class CRGLYUVProgram extends CRGLProgram {
    /**
     * 纹理个数
     */
    private final static int TEXTURE_NUM = 3;

    /**
     * Passes the vertex position through unchanged and hands the texture coordinate on to the
     * fragment stage as a varying.
     */
    private static final String VERTEX_SHADER = ""
            + "attribute vec4 aPosition;\n"
            + "attribute vec2 aTextureCoord;\n"
            + "varying vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "  gl_Position = aPosition;\n"
            + "  vTextureCoord = aTextureCoord;\n" + "}\n";
    /**
     * Reads .r from each luminance texture and expands limited-range luma, for example y = 235/255
     * ≈ 0.9216 gives 1.1643 × (0.9216 − 0.0625) ≈ 1.0. Chroma is centred on zero, so u = v = 0.5
     * gives r = g = b = y (grey). Alpha is fixed at 1.0.
     */
    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "uniform sampler2D Ytex,Utex,Vtex;\n"
            + "varying vec2 vTextureCoord;\n"
            + "void main(void) {\n"
            + "  float r,g,b,y,u,v;\n"
            + "  float nx=vTextureCoord[0];\n"
            + "  float ny=vTextureCoord[1];\n"
            + "  y=texture2D(Ytex,vec2(nx,ny)).r;\n"
            + "  u=texture2D(Utex,vec2(nx,ny)).r;\n"
            + "  v=texture2D(Vtex,vec2(nx,ny)).r;\n"
            + "  y=1.1643*(y-0.0625);\n"
            + "  u=u-0.5;\n"
            + "  v=v-0.5;\n"
            + "  r=y+1.5958*v;\n"
            + "  g=y-0.39173*u-0.81290*v;\n"
            + "  b=y+2.017*u;\n"
            + "  gl_FragColor=vec4(r,g,b,1.0);\n" + "}\n";

    /**
     * Counts this instance's program. It goes up on each initProgram call that gets past program
     * creation. release() lowers it and deletes the program only when it reaches zero.
     */
    private int mProgramCount = 0;

    /**
     * GL program name, where 0 means none exists. initProgram creates it only when it is 0, and
     * release resets it to 0 after deleting it.
     */
    public int mProgram = 0;

    /**
     * Does no GL work; every GL object is created later in initProgram.
     */
    public CRGLYUVProgram() {
    }

    @Override
    public VIDEO_FORMAT getFormat() {
        // Three planes with chroma at half width and half height, which matches the texture sizes
        // uploaded in updateFrame.
        return VIDEO_FORMAT.VFMT_YUV420P;
    }

    @Override
    public boolean initProgram() {
        try {
            // A second call reuses the existing program and only raises mProgramCount.
            if (mProgram == 0) {
                mProgram = createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
                if (mProgram == 0) {
                    // createProgram yields 0 when it cannot build the program, and the count is
                    // then not raised.
                    return mHasInit;
                }
            }

            // 程序个数计算
            mProgramCount++;

            GLES20.glUseProgram(mProgram);
            if (checkGlError("glUseProgram:" + mProgram)) {
                return mHasInit;
            }

            mPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
            // -1 means the name is not an active attribute of the linked program.
            if (mPositionHandle == -1) {
                return mHasInit;
            }
            if (checkGlError("glGetAttribLocation aPosition")) {
                return mHasInit;
            }

            mCoordHandle = GLES20.glGetAttribLocation(mProgram, "aTextureCoord");
            if (mCoordHandle == -1) {
                return mHasInit;
            }
            if (checkGlError("glGetAttribLocation aTextureCoord")) {
                return mHasInit;
            }

            mTextureIds = new int[TEXTURE_NUM];
            // One texture per plane: indexes 0, 1 and 2 line up with texture units 0 to 2 in
            // updateFrame and with the sampler values set in drawFrame.
            GLES20.glGenTextures(TEXTURE_NUM, mTextureIds, 0);
            if (checkGlError("glGenTextures")) {
                return mHasInit;
            }

            // These sampler lookups only confirm that the names exist. drawFrame looks the
            // locations up again before setting them.
            int ytex = GLES20.glGetUniformLocation(mProgram, "Ytex");
            if (ytex == -1) {
                return mHasInit;
            }
            if (checkGlError("glGetUniformLocation Ytex")) {
                return mHasInit;
            }

            int utex = GLES20.glGetUniformLocation(mProgram, "Utex");
            if (utex == -1) {
                return mHasInit;
            }
            if (checkGlError("glGetUniformLocation Utex")) {
                return mHasInit;
            }

            int vtex = GLES20.glGetUniformLocation(mProgram, "Vtex");
            if (vtex == -1) {
                return mHasInit;
            }
            if (checkGlError("glGetUniformLocation Vtex")) {
                return mHasInit;
            }

            // GL_BLEND is context-wide state and stays on after this method returns. Because the
            // shader writes alpha 1.0, the blend result here equals the source colour.
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

            GLES20.glUseProgram(0);

            // Reached only when every lookup and allocation above has passed. Any exception thrown
            // earlier is swallowed, and mHasInit keeps its previous value.
            mHasInit = true;
        } catch (Exception e) {
        }

        return mHasInit;
    }

    @Override
    public void uninitProgram() {
        // Does nothing unless an initProgram call has succeeded.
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
            // Releases are reference-counted. After two initProgram calls the count is 2, the
            // first release leaves 1 and keeps the program, and the second deletes it.
            mProgramCount--;

            if (mProgramCount <= 0) {
                GLES20.glDeleteProgram(mProgram);
                // Zeroing both fields makes the next initProgram create a fresh program.
                mProgramCount = 0;
                mProgram = 0;
            }
        }
    }

    @Override
    public void updateFrame(RawFrame frame) {
        // With no frame or no data, nothing is uploaded and the textures keep the previous frame.
        if (frame == null || frame.dat == null) {
            return;
        }

        // The array is read at indexes 0, 1 and 2 as the Y, U and V planes.
        ByteBuffer[] bufs = QualerexVideoMeeting.getInstance().getFrameBuffer(frame);

        ByteBuffer yb = bufs[0];
        ByteBuffer ub = bufs[1];
        ByteBuffer vb = bufs[2];

        GLES20.glUseProgram(mProgram);
        if (checkGlError("glUseProgram:" + mProgram)) {
            return;
        }

        updateTexture(GLES20.GL_TEXTURE0, mTextureIds[0], yb, GLES20.GL_LUMINANCE, frame.frameWidth, frame.frameHeight);
        // Chroma planes are half size with integer division: a 640×480 frame gives 320×240, and a
        // width of 641 also gives 320.
        updateTexture(GLES20.GL_TEXTURE1, mTextureIds[1], ub, GLES20.GL_LUMINANCE, frame.frameWidth / 2, frame.frameHeight / 2);
        updateTexture(GLES20.GL_TEXTURE2, mTextureIds[2], vb, GLES20.GL_LUMINANCE, frame.frameWidth / 2, frame.frameHeight / 2);

        GLES20.glUseProgram(0);
    }

    @Override
    public void drawFrame() {
        // Nothing is drawn until initProgram has produced a program and texture names.
        if (mProgram == 0 || mTextureIds == null) {
            return;
        }

        GLES20.glUseProgram(mProgram);
        if (checkGlError("glUseProgram:" + mProgram)) {
            return;
        }

        mVerticeBuffer.position(0);
        // Two floats per vertex, so the stride is 2 × 4 = 8 bytes.
        GLES20.glVertexAttribPointer(mPositionHandle, 2, GLES20.GL_FLOAT, false, 8, mVerticeBuffer);
        if (checkGlError("glVertexAttribPointer mPositionHandle")) {
            return;
        }
        GLES20.glEnableVertexAttribArray(mPositionHandle);

        mCoordBuffer.position(0);
        GLES20.glVertexAttribPointer(mCoordHandle, 2, GLES20.GL_FLOAT, false, 8, mCoordBuffer);
        if (checkGlError("glVertexAttribPointer maTextureHandle")) {
            return;
        }
        GLES20.glEnableVertexAttribArray(mCoordHandle);

        // Each sampler gets the unit its plane was uploaded to: Ytex 0, Utex 1, Vtex 2.
        // glUniform1i affects the program in use, so it follows glUseProgram.
        int ytex = GLES20.glGetUniformLocation(mProgram, "Ytex");
        if (checkGlError("glGetUniformLocation Ytex")) {
            return;
        }

        GLES20.glUniform1i(ytex, 0);

        int utex = GLES20.glGetUniformLocation(mProgram, "Utex");
        if (checkGlError("glGetUniformLocation Utex")) {
            return;
        }

        GLES20.glUniform1i(utex, 1);

        int vtex = GLES20.glGetUniformLocation(mProgram, "Vtex");
        if (checkGlError("glGetUniformLocation Vtex")) {
            return;
        }

        GLES20.glUniform1i(vtex, 2);

        // Four vertices as a triangle strip form two triangles covering the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glUseProgram(0);

        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glDisableVertexAttribArray(mCoordHandle);
    }
}
