/*
 * Draws an external OES texture, such as camera or decoder output, as a quad that fills the
 * viewport. updateFrame decodes a frame packed as floats into a texture ID and a 4×4 texture
 * transform, then looks up the matching previewer. drawFrame binds the texture, maps the quad's
 * texture coordinates through that transform on the CPU and issues the draw inside the previewer's
 * texture lock. initProgram must run with a current GL context before drawFrame, and uninitProgram
 * deletes the GL program and drops the previewer.
 */
package com.qualerex.cloudroomvideosdk;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.qualerex.cloudroomvideosdk.model.RawFrame;
import com.qualerex.cloudroomvideosdk.model.VIDEO_FORMAT;
import com.qualerex.tool.CRLog;
import com.qualerex.tool.CROESPreviewer;
import com.qualerex.tool.CROESPreviewerMgr;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

final class CRGLOESProgram extends CRGLProgram {
    /**
     * Each vertex is an (x, y) pair, so the stride is 2 floats × 4 bytes = 8 bytes.
     */
    private static final int COORDS_PER_VERTEX = 2;
    private static final int VERTEX_STRIDE = COORDS_PER_VERTEX * 4;
    /**
     * Corners of the quad in clip space, counter-clockwise from bottom-left, covering the whole
     * viewport.
     */
    public static float[] squareCoords = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            1.0f, 1.0f,
            -1.0f, 1.0f };

    /**
     * Texture coordinates that match squareCoords corner for corner; before drawing they are
     * passed through the frame's transform matrix.
     */
    public static float[] textureVertices = {
                    0.f, 0.f,
                    1.f, 0.f,
                    1.f, 1.f,
                    0.f, 1.f };

    //顶点坐标缓存（FloatBuffer）和顶点法坐标绘制顺序缓存（ShortBuffer）
    private FloatBuffer vertexBuffer;
    private ShortBuffer drawListBuffer;
    private FloatBuffer textureVerticesBuffer;

    //程序ID
    private int mProgram;
    private int mPositionHandle;
    private int mTextureCoordHandle;

    /**
     * Column-major 4×4 matrix that updateFrame fills from floats 1–16 of each frame.
     */
    private float[] videoTextureTransform = new float[16];
    private final String vertexShaderCode =
            "attribute vec4 vPosition;" +
                    "attribute vec2 inputTextureCoordinate;" +
                    "varying vec2 textureCoordinate;" +
                    "void main()" +
                    "{"+
                    "gl_Position = vPosition;"+
                    "textureCoordinate = inputTextureCoordinate;" +
                    "}";
    //片元着色器（采样外部OES纹理）
    private final String fragmentShaderCode =
            "#extension GL_OES_EGL_image_external : require\n" +
                    "precision mediump float;" +
                    "varying vec2 textureCoordinate;\n" +
                    "uniform samplerExternalOES s_texture;\n" +
                    "void main() {" +
                    "  gl_FragColor = texture2D( s_texture, textureCoordinate );\n" +
                    "}";

    /**
     * Kept as a Runnable so the draw call can run while the previewer holds its texture lock.
     */
    private Runnable mDrawRun = new Runnable() {
        @Override
        public void run() {
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, drawOrder.length,
                    GLES20.GL_UNSIGNED_SHORT, drawListBuffer);
        }
    };

    /**
     * The two triangles (0,1,2) and (0,2,3) share the diagonal from bottom-left to top-right and
     * together cover the quad.
     */
    private short drawOrder[] = {0, 1, 2, 0, 2, 3};
    private int oesTextureID = 0;

    private CROESPreviewer oesPreviewer = null;

    /**
     * Treats each (s, t) pair as the point (s, t, 0, 1), multiplies it by the column-major matrix
     * with Matrix.multiplyMV and keeps x and y. Example: a matrix that maps t to 1 − t turns (0,
     * 0) into (0, 1), which flips the image vertically; the identity matrix returns the
     * coordinates unchanged.
     */
    private static float[] transformTextureCoordinates(float[] coords, float[] matrix)
    {
        float[] result = new float[coords.length];
        float[] vt = new float[4];

        for (int i = 0; i < coords.length; i += 2)
        {
            float[] v = { coords[i], coords[i + 1], 0 ,1 };
            Matrix.multiplyMV(vt, 0, matrix, 0, v, 0);
            result[i] = vt[0];
            result[i + 1] = vt[1];
        }

        return result;
    }

    // 从缓存读取视频纹理矩阵，变换纹理坐标后设置顶点属性
    public static boolean vertexTextureCoord(int vertexTextureCoordLoc, ByteBuffer textureBufcache)
    {
        // Reads 16 matrix floats from textureBufcache's current position in that buffer's byte
        // order. If fewer than 16 are available, the read throws, the attribute is left unset and
        // false is returned.
        ByteBuffer textureBuffer = ByteBuffer.allocateDirect(textureVertices.length * 4);
        textureBuffer.order(ByteOrder.nativeOrder());

        FloatBuffer videoTextureVerticesBuffer = textureBuffer.asFloatBuffer();
        videoTextureVerticesBuffer.put(textureVertices);
        ((Buffer) videoTextureVerticesBuffer).position(0);


        float[] videoTextureTransform = new float[16];
        try {
            // transform coordinate space according video matrix
            FloatBuffer newtextureBufcache = textureBufcache.asFloatBuffer();
            ((Buffer) newtextureBufcache).position(0);
            newtextureBufcache.get(videoTextureTransform);

            ((Buffer) videoTextureVerticesBuffer).clear();
            videoTextureVerticesBuffer.put(transformTextureCoordinates(CRGLOESProgram.textureVertices, videoTextureTransform));
            ((Buffer) videoTextureVerticesBuffer).position(0);

            // Android's client-array glVertexAttribPointer needs a direct buffer, which is why
            // these coordinates go into allocateDirect memory; a stride of 8 bytes is one (s, t)
            // pair.
            GLES20.glVertexAttribPointer(vertexTextureCoordLoc, 2, GLES20.GL_FLOAT, false, 8, videoTextureVerticesBuffer);
        }catch(Exception ex){
            ex.printStackTrace();
            return false;
        }

        return true;
    }

    // 用视频纹理矩阵变换纹理坐标后设置顶点属性
    public static boolean vertexTextureCoord(int vertexTextureCoordLoc, float[] videoTextureTransform)
    {
        // Same steps as the ByteBuffer overload, but the matrix is passed in directly; drawFrame
        // uses this one with the matrix from the last updateFrame.
        ByteBuffer textureBuffer = ByteBuffer.allocateDirect(textureVertices.length * 4);
        textureBuffer.order(ByteOrder.nativeOrder());

        FloatBuffer videoTextureVerticesBuffer = textureBuffer.asFloatBuffer();
        videoTextureVerticesBuffer.put(textureVertices);
        ((Buffer) videoTextureVerticesBuffer).position(0);

        try {
            ((Buffer) videoTextureVerticesBuffer).clear();
            videoTextureVerticesBuffer.put(transformTextureCoordinates(CRGLOESProgram.textureVertices, videoTextureTransform));
            ((Buffer) videoTextureVerticesBuffer).position(0);

            GLES20.glVertexAttribPointer(vertexTextureCoordLoc, 2, GLES20.GL_FLOAT, false, 8, videoTextureVerticesBuffer);
        }catch(Exception ex){
            ex.printStackTrace();
            return false;
        }

        return true;
    }

    public CRGLOESProgram() {
    }

    @Override
    public void drawFrame() {
        // The texture ID starts at 0, so until a frame supplies a positive ID there is nothing to
        // draw.
        if (oesTextureID <= 0) {
            return;
        }

        // Add program to OpenGL ES environment
        GLES20.glUseProgram(mProgram);
        // Binds to GL_TEXTURE_EXTERNAL_OES, the target that the fragment shader's
        // samplerExternalOES reads from.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTextureID);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        int videoTexLoc =  GLES20.glGetUniformLocation(mProgram, "samplerExternalOES");

        // get handle to vertex shader's vPosition member
        mPositionHandle = GLES20.glGetAttribLocation(mProgram, "vPosition");

        // Enable a handle to the triangle vertices
        GLES20.glEnableVertexAttribArray(mPositionHandle);

        // Prepare the <insert shape here> coordinate data
        GLES20.glVertexAttribPointer(mPositionHandle, COORDS_PER_VERTEX, GLES20.GL_FLOAT, false,
                VERTEX_STRIDE, vertexBuffer);

        // get handle to vertex shader's inputTextureCoordinate member
        mTextureCoordHandle = GLES20.glGetAttribLocation(mProgram, "inputTextureCoordinate");

        // Enable a handle to the texture coordinates
        GLES20.glEnableVertexAttribArray(mTextureCoordHandle);

        if (videoTextureTransform != null) {
            vertexTextureCoord(mTextureCoordHandle, videoTextureTransform);
        } else {
            GLES20.glVertexAttribPointer(mTextureCoordHandle, 2, GLES20.GL_FLOAT, false, 8, textureVerticesBuffer);
        }

        GLES20.glUniformMatrix4fv(videoTexLoc, 1, false, videoTextureTransform, 0);

        // Without a previewer the attributes are still set, but nothing is drawn for this frame.
        if (oesPreviewer != null) {
            oesPreviewer.runInTextureLock(mDrawRun);
        }

        // Disable vertex array
        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glDisableVertexAttribArray(mTextureCoordHandle);

        GLES20.glUseProgram(0);
    }

    @Override
    public VIDEO_FORMAT getFormat() {
        return VIDEO_FORMAT.VFMT_OESTEXTURE;
    }

    @Override
    public boolean initProgram() {
        //初始化顶点坐标缓存
        //Buffer使用的是从操作系统分配的本地数据
        ByteBuffer bb = ByteBuffer.allocateDirect(
                squareCoords.length * 4);
        //ByteBuffer默认使用的是高位优先
        bb.order(ByteOrder.nativeOrder());
        vertexBuffer = bb.asFloatBuffer();
        vertexBuffer.put(squareCoords);
        ((Buffer) vertexBuffer).position(0);

        // The index buffer takes 2 bytes per short, so the 6 indices need 12 bytes.
        ByteBuffer dlb = ByteBuffer.allocateDirect(
                drawOrder.length * 2);
        dlb.order(ByteOrder.nativeOrder());
        drawListBuffer = dlb.asShortBuffer();
        drawListBuffer.put(drawOrder);
        ((Buffer) drawListBuffer).position(0);

        ByteBuffer textureDLB = ByteBuffer.allocateDirect(
                textureVertices.length * 4);
        textureDLB.order(ByteOrder.nativeOrder());
        textureVerticesBuffer = textureDLB.asFloatBuffer();
        textureVerticesBuffer.put(textureVertices);
        ((Buffer) textureVerticesBuffer).position(0);

        //创建顶点着色器
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER,
                vertexShaderCode);
        //创建片元着色器
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER,
                fragmentShaderCode);
        //创建程序
        mProgram = GLES20.glCreateProgram();
        //将顶点着色器加入到程序
        GLES20.glAttachShader(mProgram, vertexShader);
        //将片元着色器加入到程序中
        GLES20.glAttachShader(mProgram, fragmentShader);
        //连接到着色器程序
        GLES20.glLinkProgram(mProgram);
        // The program keeps the shaders; they go with it.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);

        // This flag lets uninitProgram skip teardown when the program was never built.
        mHasInit = true;
        return true;
    }

    @Override
    public void release() {
        super.release();
        // An ID of 0 means no program was created, so there is nothing to delete.
        if (mProgram == 0) {
            return;
        }
        GLES20.glDeleteProgram(mProgram);
        CRLog.i("glDeleteProgram:" + mProgram);
        mProgram = -1;

        oesPreviewer = null;
    }

    @Override
    public void uninitProgram() {
        if (!mHasInit) {
            return;
        }
        this.release();

        mHasInit = false;
    }

    @Override
    public void updateFrame(RawFrame frame) {
        // frame.dat must hold at least 17 floats, read big-endian (the default order of
        // ByteBuffer.wrap): float 0 is the texture ID and floats 1–16 are the transform. Example:
        // a 68-byte array holds exactly that. A shorter array throws inside the try, and because
        // the bulk get copies nothing on underflow, the previous ID and matrix stay in use.
        if (frame == null || frame.dat == null) {
            return;
        }
        try {
            ByteBuffer byteBuffer = ByteBuffer.wrap(frame.dat);
            FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();

            int oesTextureID = (int)floatBuffer.get(0);

            ((Buffer) floatBuffer).position(1);
            floatBuffer.get(videoTextureTransform);

            // The previewer is looked up again when the ID changes, or when it is still null, for
            // example after release has cleared it.
            if (this.oesTextureID != oesTextureID || oesPreviewer == null) {
                this.oesTextureID = oesTextureID;
                oesPreviewer = CROESPreviewerMgr.getInstance().getPreviewer(this.oesTextureID);

                CRLog.d(TAG +  " updateFrame oesTextureID:" + this.oesTextureID);
            }

        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
}
