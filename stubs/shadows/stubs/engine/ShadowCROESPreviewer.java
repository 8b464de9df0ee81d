/*
 * Part of the engine stand-in: the engine's receivers of OES preview frames. Each keeps what it
 * was given: the source, the handler pointer, the size, and the texture id and 4x4 matrix.
 */
package stubs.engine;

import com.qualerex.tool.CROESPreviewer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

@Implements(CROESPreviewer.class)
public class ShadowCROESPreviewer {
    public static volatile String lastSource = null;
    public static volatile long lastHandlerPtr = 0;
    public static volatile int lastWidth = 0;
    public static volatile int lastHeight = 0;
    /**
     * Float 0 is the texture id, floats 1..16 the matrix.
     */
    public static volatile float[] lastParam = null;

    public static void reset() {
        lastSource = null;
        lastParam = null;
    }

    private static void keep(String source, long handlerPtr, int width, int height, ByteBuffer param) {
        FloatBuffer floats = param.asFloatBuffer();
        float[] values = new float[floats.capacity()];
        floats.get(values);
        lastHandlerPtr = handlerPtr;
        lastWidth = width;
        lastHeight = height;
        lastParam = values;
        lastSource = source;
    }

    @Implementation
    protected void onCamera1FrameAvailable(long handlerPtr, int width, int height, ByteBuffer param) {
        keep("camera1", handlerPtr, width, height, param);
    }

    @Implementation
    protected void onCamera2FrameAvailable(long handlerPtr, int width, int height, ByteBuffer param) {
        keep("camera2", handlerPtr, width, height, param);
    }

    @Implementation
    protected void onMediaFrameAvailable(long handlerPtr, int width, int height, ByteBuffer param) {
        keep("media", handlerPtr, width, height, param);
    }

    @Implementation
    protected void onScreenShareFrameAvailable(long handlerPtr, int width, int height, ByteBuffer param) {
        keep("screenshare", handlerPtr, width, height, param);
    }

    @Implementation
    protected void onVideoFrameAvailable(long handlerPtr, int width, int height, ByteBuffer param) {
        keep("video", handlerPtr, width, height, param);
    }
}
