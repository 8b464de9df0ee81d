/*
 * Robolectric tests of Camera2Catch capture and of the CROESPreviewerMgr registry of preview
 * receivers, with cameras added to the shadow CameraManager and ShadowCROESPreviewer recording
 * what reaches the engine. A frame is simulated by calling SurfaceTexture's static
 * postEventFromNative through reflection, which runs the texture's frame-available path. The main
 * test runs a whole camera life: enumerate, query capabilities, open, start, receive a frame, stop
 * and destroy. Other tests cover the registry, a GL context's release and a facing name.
 */
package com.qualerex.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Range;
import android.util.Size;
import android.view.Surface;

import com.qualerex.TestSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.ref.WeakReference;

import stubs.engine.ShadowCROESPreviewer;

@RunWith(RobolectricTestRunner.class)
public class Camera2CatchTest {
    private CameraManager mCameraManager;

    @Before
    public void start() {
        Context app = TestSdk.start();
        mCameraManager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        TestSdk.drain();
    }

    /**
     * Each camera has one YUV_420_888 output of 640x480, sensor orientation 270 and an fps range
     * of 15 to 30.
     */
    private void addCamera(String id, int facing) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing);
        shadowOf(characteristics).set(CameraCharacteristics.SENSOR_ORIENTATION, 270);
        shadowOf(characteristics).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(ImageFormat.YUV_420_888, new Size(640, 480)).build());
        shadowOf(characteristics).set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES,
                new Range[]{new Range<>(15, 30)});
        shadowOf(mCameraManager).addCamera(id, characteristics);
    }

    /** a new frame on the texture, as the native side announces it */
    private static void frameArrives(SurfaceTexture surfaceTexture) {
        // postEventFromNative takes a WeakReference to the texture, not the texture itself.
        ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                ClassParameter.from(WeakReference.class, new WeakReference<>(surfaceTexture)));
        TestSdk.drain();
    }

    @Test
    public void capturesTheCameraAndHandsPreviewFramesToTheEngine() {
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK);
        addCamera("1", CameraCharacteristics.LENS_FACING_FRONT);
        // Names come as "id:facing;" in the order the cameras were added.
        assertEquals("0:CAMERA_FACING_BACK;1:CAMERA_FACING_FRONT;", Camera2Catch.EnumerateDeviceNames());
        // The listed rate is the range's upper bound of 30, not its lower bound of 15.
        assertEquals("640:480:" + ImageFormat.YUV_420_888 + ":30;", Camera2Catch.GetDeviceCapabilities("1"));

        // 42 is handed on as the handler pointer and comes back as lastHandlerPtr.
        Camera2Catch camera = new Camera2Catch(42);
        assertTrue(camera.openDevice("1"));
        assertTrue(camera.startCap(15, ImageFormat.YUV_420_888, 640, 480));
        TestSdk.drain();
        assertTrue(camera.isRunning());
        assertTrue(camera.isFacingFront());
        assertEquals(270, camera.rotateDegree());

        // The surface is kept so the test can check that destroy releases it.
        Surface surface = camera.getPreSurface();
        frameArrives(camera.getPreSurfaceTexture());
        assertEquals("camera2", ShadowCROESPreviewer.lastSource);
        assertEquals(42, ShadowCROESPreviewer.lastHandlerPtr);
        assertEquals("640x480", ShadowCROESPreviewer.lastWidth + "x" + ShadowCROESPreviewer.lastHeight);
        // Float 0 of the parameters holds the texture id, which keys the previewer in
        // CROESPreviewerMgr; 17 floats are that id plus a 4x4 matrix.
        int textureID = (int) ShadowCROESPreviewer.lastParam[0];
        assertEquals(17, ShadowCROESPreviewer.lastParam.length);
        assertNotNull(CROESPreviewerMgr.getInstance().getPreviewer(textureID));

        camera.stopCap();
        assertFalse(camera.isRunning());
        camera.destroy();
        TestSdk.drain();
        // After destroy the previewer is no longer registered under that texture id.
        assertNull(CROESPreviewerMgr.getInstance().getPreviewer(textureID));
        assertFalse(surface.isValid());
    }

    @Test
    public void previewersAreRegisteredByTextureID() {
        CROESPreviewerMgr mgr = CROESPreviewerMgr.getInstance();
        CROESPreviewer first = mgr.createMediaPreviewer(1);
        CROESPreviewer second = mgr.createVideoPreviewer(2);
        TestSdk.drain();
        // addPreviewer returns the registry's size after adding.
        int size = mgr.addPreviewer(1001, first);
        // Adding under an id already present replaces the previewer, so the size is unchanged.
        assertEquals(size, mgr.addPreviewer(1001, second));
        assertSame(second, mgr.getPreviewer(1001));
        // Removing an id that is not registered leaves the size as it was.
        assertEquals(size, mgr.removePreviewer(9999));
        assertEquals(size - 1, mgr.removePreviewer(1001));
        // Releasing null is expected to return without throwing.
        mgr.releasePreviewer(null);

        // a released previewer drops its frames
        SurfaceTexture surfaceTexture = first.getSurfaceTexture();
        mgr.releasePreviewer(first);
        frameArrives(surfaceTexture);
        // No frame reaches the engine from the released previewer, so lastSource stays null.
        assertNull(ShadowCROESPreviewer.lastSource);
        frameArrives(second.getSurfaceTexture());
        assertEquals("video", ShadowCROESPreviewer.lastSource);

        CROESPreviewer third = mgr.createMediaPreviewer(3);
        TestSdk.drain();
        mgr.removeAllPreviewer();
        TestSdk.drain();
        // The texture id the engine saw last must be gone after removeAllPreviewer, and the
        // surfaces of both remaining previewers must be released.
        assertNull(mgr.getPreviewer((int) ShadowCROESPreviewer.lastParam[0]));
        assertFalse(second.mSurface.isValid());
        assertFalse(third.mSurface.isValid());
    }

    @Test
    public void aReleasedContextCannotBeMadeCurrent() {
        CRGLESContext context = CRGLESContext.createGLContext(CRGLEnv.getInstance().getEGLContext());
        assertTrue(context.makeCurrent("test"));
        context.release();
        assertFalse(context.makeCurrent("test"));
        // A second release is expected to be harmless and to leave the context unusable.
        context.release();
        assertFalse(context.makeCurrent("test"));
    }

    @Test
    public void eachLensFacingHasADisplayName() {
        addCamera("5", CameraCharacteristics.LENS_FACING_EXTERNAL);
        // An external lens has no name of its own and is listed with the facing text
        // CAMERA_FACING_UNKNOW.
        assertEquals("5:CAMERA_FACING_UNKNOW;", Camera2Catch.EnumerateDeviceNames());
    }
}
