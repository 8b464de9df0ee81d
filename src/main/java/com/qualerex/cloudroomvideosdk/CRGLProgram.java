/*
 * Shared base for the OpenGL ES 2.0 programs that draw a video frame as a quad covering the whole
 * viewport. It owns per-instance direct buffers for the quad's positions and texture coordinates,
 * along with the attribute handles and texture IDs. Its helpers compile shaders, link a program,
 * read GL errors and upload one byte plane to a texture. Subclasses do the per-format work in
 * initProgram, updateFrame and drawFrame, and name their format in getFormat. Every GLES20 call
 * here needs a GL context current on the calling thread.
 */
package com.qualerex.cloudroomvideosdk;

import android.opengl.GLES20;

import com.qualerex.cloudroomvideosdk.model.RawFrame;
import com.qualerex.cloudroomvideosdk.model.VIDEO_FORMAT;
import com.qualerex.tool.CRLog;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Base of the GL programs that draw one frame format as a full-view quad.
 */
abstract class CRGLProgram {
    private static final String CLASS_NAME = "CRGLProgram";
    /**
     * Public and replaced by updateLogTag; checkGlError puts it in each warning.
     */
    public String TAG = CLASS_NAME;

    /**
     * The quad as a GL_TRIANGLE_STRIP: bottom-left, bottom-right, top-left, top-right.
     */
    private static final float[] VERTICES = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};
    /**
     * Texture rows start at the top of the picture, so t runs downwards.
     */
    private static final float[] COORDS = {0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f};

    public boolean mHasInit = false;
    /**
     * glGetAttribLocation returns -1 for an attribute it cannot find, so -1 also marks a handle
     * not yet looked up.
     */
    public int mPositionHandle = -1;
    public int mCoordHandle = -1;
    public int[] mTextureIds = null;
    public FloatBuffer mVerticeBuffer = makeFloatBuffer(VERTICES);
    public FloatBuffer mCoordBuffer = makeFloatBuffer(COORDS);

    public abstract boolean initProgram();
    public abstract void uninitProgram();
    public abstract void updateFrame(RawFrame frame);
    public abstract void drawFrame();
    public abstract VIDEO_FORMAT getFormat();

    /**
     * GL reads client-side vertex arrays from native memory, so the values go into a direct buffer
     * in native byte order. 8 floats take 32 bytes. The position is reset to 0 so GL reads from
     * the first value.
     */
    private static FloatBuffer makeFloatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values);
        ((Buffer) buffer).position(0);
        return buffer;
    }

    /**
     * Returns 0 when GL can make no shader.
     */
    public int loadShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        if (shader == 0) {
            return 0;
        }
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    /**
     * Returns 0 when a shader or the program cannot be made, or GL reports an error.
     */
    public int createProgram(String vertexSource, String fragmentSource) {
        // Both shaders and the program are created before anything is checked. If any of the three
        // handles is 0, the method returns 0 at once.
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();
        if (vertexShader == 0 || fragmentShader == 0 || program == 0) {
            return 0;
        }
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        // Deleting the shaders right after linking only marks them; GL frees them once the program
        // holding them is deleted.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        if (checkGlError("glLinkProgram")) {
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    /**
     * True when GL reports an error.
     */
    public boolean checkGlError(String op) {
        // glGetError returns and clears one error flag per call, so only the first pending error
        // is logged.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            CRLog.w("%s:%s glError 0x%x", TAG, op, error);
            return true;
        }
        return false;
    }

    /**
     * Uploads one plane to the texture on the given unit.
     */
    public void updateTexture(int textureUnit, int textureId, ByteBuffer buffer, int format, int width, int height) {
        GLES20.glActiveTexture(textureUnit);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // Alignment 1 lets rows of any byte width upload packed. With the default of 4, a one-byte
        // plane 161 pixels wide would be read with 3 padding bytes per row.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        // glTexImage2D reallocates the texture on each call, so the frame size may change from one
        // upload to the next.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, width, height, 0, format, GLES20.GL_UNSIGNED_BYTE, buffer);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // OpenGL ES 2.0 requires clamp-to-edge wrapping, linear filtering and no mipmaps for
        // textures whose sides are not powers of two, such as 160x120.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    public void release() {
        // Nulling the array makes a second release do nothing. CRGLRGBProgram's override calls
        // this first.
        if (mTextureIds != null) {
            GLES20.glDeleteTextures(mTextureIds.length, mTextureIds, 0);
            mTextureIds = null;
        }
    }

    public void updateLogTag(String tag) {
        // A tag of "Video" gives "Video-Program".
        this.TAG = String.format("%s-Program", tag);
    }
}
