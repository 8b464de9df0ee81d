/*
 * Captures camera frames through the camera2 API into an ImageReader that a consumer polls, and
 * can also mirror them to a preview surface from the base class. openDevice must come first: it
 * tears down earlier state, stores the camera ID and lets the base create the handler thread and
 * previewer. startCap then creates the reader and opens the camera asynchronously. The device
 * callback builds a record-template request and creates a session, and the session callback starts
 * the repeating request. Frame arrivals bump a counter that acquireLatestImage turns into a logged
 * rate every five seconds; stopCap closes everything and resets that counter.
 */
package com.qualerex.tool;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.SystemClock;
import android.util.Range;
import android.util.Size;
import android.view.Surface;

import androidx.core.content.ContextCompat;

import java.util.Arrays;
import java.util.HashMap;

@SuppressLint({"NewApi", "DefaultLocale"})
public class Camera2Catch extends CameraBase {
    public static final String PARAM_ZOOM = "zoom";
    /**
     * The constant LENS_FACING_FRONT represents camera can facing toward the front.
     */
    public static final int LENS_FACING_FRONT_ID = 0;
    /**
     * The constant LENS_FACING_BACK represents camera can facing toward the back.
     */
    public static final int LENS_FACING_BACK_ID = 1;


    private static final String TAG = "Camera2Catch";

    // Pixel formats probed in this order by GetDeviceCapabilities; a format for which the device
    // reports no output sizes adds no entries.
    private static int[] FORMATS = {ImageFormat.YUV_420_888, ImageFormat.YV12, ImageFormat.YUY2, ImageFormat.NV21};

    private HashMap<String, String> preParams = new HashMap<String, String>();

    // These camera objects are set by onCameraOpened and onCameraConfigured on the capture handler
    // thread, and stopCap nulls them together.
    private CameraDevice mCameraDevice = null;
    private CameraCaptureSession mSession = null;
    private CaptureRequest.Builder mPreviewBuilder = null;
    private ImageReader mImageReader = null;
    private CameraCharacteristics mCameraCharacteristics = null;
    private CameraManager cameraManager = null;

    // Preview is marked idle until startCap runs. Both this constructor and the base one need
    // initVideoCatch to have set the application context first.
    public Camera2Catch(long nativePtr) {
        super(nativePtr, true);

        mBPreview = false;
        cameraManager = (CameraManager) appContext().getSystemService(Context.CAMERA_SERVICE);
    }

    /**
     * 枚举视频采集设备ID和名称
     */
    public static String EnumerateDeviceNames() {
        // Builds id:name; entries with nothing between them, so two cameras might give
        // 0:CAMERA_FACING_BACK;1:CAMERA_FACING_FRONT;. Any exception is swallowed, and whatever
        // was appended so far is returned.
        StringBuffer str = new StringBuffer("");
        try {
            CameraManager cameraManager = (CameraManager) appContext().getSystemService(Context.CAMERA_SERVICE);
            String[] ids = cameraManager.getCameraIdList();
            // On the T632 model with at least three camera IDs, only the second ID is reported,
            // and it carries the label HDMI-IN instead of a facing name.
            if(Build.MODEL.equals("T632") && ids.length >= 3){
                str.append(ids[1]);
                str.append(":");
                str.append("HDMI-IN");
                str.append(";");
            }else {
                for (String itemID : ids) {
                    CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(itemID);
                    String devName = getDevName(characteristics.get(CameraCharacteristics.LENS_FACING));
                    str.append(itemID);
                    str.append(":");
                    str.append(devName);
                    str.append(";");
                }
            }
        } catch (Exception ex) {
        }
        return str.toString();
    }

    // Each entry is width:height:format:maxFps; for every format that has sizes, every size and
    // every AE target FPS range. A 1280x720 YUV_420_888 size with ranges [15,15] and [30,30]
    // yields 1280:720:35:15;1280:720:35:30;, and ranges that share an upper bound repeat an entry.
    // Exceptions are printed and the partial string is returned.
    public static String GetDeviceCapabilities(String devID) {
        StringBuffer str = new StringBuffer("");
        try {
            CameraManager cameraManager = (CameraManager) appContext().getSystemService(Context.CAMERA_SERVICE);
            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(devID);
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            Range<Integer>[] fpsRanges = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
            for (int format : FORMATS) {
                Size[] sizes = map.getOutputSizes(format);
                if ((sizes != null) && (sizes.length > 0)) {
                    for (Size size : sizes) {
                        for (Range<Integer> item : fpsRanges) {
                            str.append(size.getWidth());
                            str.append(":");
                            str.append(size.getHeight());
                            str.append(":");
                            str.append(format);
                            str.append(":");
                            str.append(item.getUpper());
                            str.append(";");
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return str.toString();
    }

    private synchronized void clearCountFps() {
        mFpsCount = 0;
        mLastCountTime = SystemClock.elapsedRealtime();
    }

    // Logs the average rate over the window since the last reset, then starts a new window. For
    // example, 150 frames over 5000 ms give 150*1000/5000 = 30 fps. Nothing is logged while no
    // window start is recorded.
    private synchronized void countFps() {
        long nowTime = SystemClock.elapsedRealtime();
        if (mLastCountTime > 0) {
            float fps = mFpsCount * 1000f / (nowTime - mLastCountTime);
            CRLog.d("onPreviewFrame countFps:" + fps);
        }
        mFpsCount = 0;
        mLastCountTime = nowTime;
    }

    // These callbacks run on mCaptureHandler as passed to openCamera. On disconnect or error the
    // device is closed, but the fields keep their references until stopCap.
    private CameraDevice.StateCallback mDevStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onDisconnected(CameraDevice cameraDevice) {
            CRLog.i( "Camera2Catch:mDevStateCallback onDisconnected");
            cameraDevice.close();
        }

        @Override
        public void onError(CameraDevice cameraDevice, int i) {
            CRLog.i( "Camera2Catch:mDevStateCallback onError:"+i);
            if (cameraDevice != null)
                cameraDevice.close();
        }

        @Override
        public void onOpened(CameraDevice cameraDevice) {
            onCameraOpened(cameraDevice);
        }
    };

    // Targets the request at the reader and, when OES preview is enabled, at the preview surface
    // too. The session gets the same surface list because a repeating request may only target
    // surfaces configured in its session. Failures are only logged, which leaves capture stopped
    // while mBPreview stays true.
    private synchronized void onCameraOpened(CameraDevice cameraDevice) {
        mCameraDevice = cameraDevice;
        try {
            mPreviewBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            Surface readerSurface = mImageReader.getSurface();
            Surface preSurface = getPreSurface();
            mPreviewBuilder.addTarget(readerSurface);
            if (preSurface != null) {
                mPreviewBuilder.addTarget(preSurface);
            }
            CRLog.i("Camera2Catch:mDevStateCallback onOpened preSurface:" + preSurface);
            if (preSurface != null) {
                mCameraDevice.createCaptureSession(Arrays.asList(new Surface[]{readerSurface, preSurface}), mStateCallBack, mCaptureHandler);
            } else {
                mCameraDevice.createCaptureSession(Arrays.asList(new Surface[]{readerSurface}), mStateCallBack, mCaptureHandler);
            }
        } catch (Exception ex) {
            CRLog.i("Camera2Catch:mDevStateCallback onOpened ex:" + ex.getMessage());
        }
    }

    private CameraCaptureSession.StateCallback mStateCallBack = new CameraCaptureSession.StateCallback() {

        @Override
        public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
            CRLog.w("Camera2Catch:mStateCallBack onConfigureFailed");
        }

        @Override
        public void onConfigured(CameraCaptureSession cameraCaptureSession) {
            onCameraConfigured(cameraCaptureSession);
        }
    };

    // Starting the repeating request here is what makes frames flow into the reader. No capture
    // callback is attached, so per-frame results are not observed.
    private synchronized void onCameraConfigured(CameraCaptureSession cameraCaptureSession) {
        CRLog.i("Camera2Catch:mStateCallBack onConfigured");
        try {
            mSession = cameraCaptureSession;
            CaptureRequest request = mPreviewBuilder.build();
            mSession.setRepeatingRequest(request, null, mCaptureHandler);
        } catch (Exception ex) {
            CRLog.i("Camera2Catch:mStateCallBack onConfigured ex:" + ex.getMessage());
        }
    }

    // Maps the LENS_FACING value to the label used by EnumerateDeviceNames; any facing other than
    // back or front gets the unknown label.
    private static String getDevName(int lensFacing) {
        if (lensFacing == CameraCharacteristics.LENS_FACING_BACK) {
            return "CAMERA_FACING_BACK";
        } else if (lensFacing == CameraCharacteristics.LENS_FACING_FRONT) {
            return "CAMERA_FACING_FRONT";
        } else {
            return "CAMERA_FACING_UNKNOW";
        }
    }

    public static boolean supportCamera2() {
        // 判断Android版本是否兼容camera2
        int sysVersion = Build.VERSION.SDK_INT;
        // camera2 counts as supported only on Lollipop or newer and only on the T632 model; every
        // other device gets false.
        if (sysVersion < Build.VERSION_CODES.LOLLIPOP)
            return false;
        return "T632".equals(Build.MODEL);
    }

    private String mDevID = null;


    public boolean checkSession() {
        return true;
    }

    private int mFpsCount = 0;
    private long mLastCountTime = 0;


    // Polls the newest frame, and the caller must call releaseImage after using it because the
    // reader holds at most three images. A frame whose timestamp equals the previous one is closed
    // and null is returned, so the same frame is not handed out twice. Exceptions are swallowed
    // and mImage is returned as it stands.
    public Image acquireLatestImage() {
        // Once five seconds have elapsed since the window start, the counted frames are turned
        // into a logged rate.
        if (mLastCountTime > 0 && SystemClock.elapsedRealtime() - mLastCountTime >= 5 * 1000)
            countFps();
        try {
            mImage = mImageReader.acquireLatestImage();
            if (mImage != null) {
                if (mLastImageTimestamp == mImage.getTimestamp()) {
                    releaseImage();
                } else {
                    mLastImageTimestamp = mImage.getTimestamp();
                }
            }
        } catch (Exception ex) {
        }
        return mImage;
    }

    public String getLocalVideoParams() {
        return "";
    }

    public boolean setLocalVideoParam(String key, String value) {
        return false;
    }


    // Only counts arrivals; each frame stays in the reader until acquireLatestImage takes it.
    private ImageReader.OnImageAvailableListener mOnImageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        //当有数据时会回调这个监听
        public void onImageAvailable(ImageReader imageReader) {
            countPreFps();
        }
    };

    private synchronized void countPreFps() {
        mFpsCount++;
    }

    // stopCap runs only if a device was opened. The base then releases the previewer and handler
    // thread, so openDevice is needed again before another startCap.
    @Override
    public synchronized void destroy() {
        if (mCameraDevice != null)
            stopCap();
        preParams.clear();
        super.destroy();

    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        try {
            destroy();
        } catch (Exception ex) {
        }
        if (mCaptureHandler != null)
            mCaptureHandler.destroy();
    }

    // Compares the LENS_FACING value for the stored ID with 0, the camera2 front-facing value. Any
    // lookup failure yields false.
    public boolean isFacingFront() {
        boolean ret = false;
        try {

            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(mDevID);
            int lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
            if (lensFacing == LENS_FACING_FRONT_ID)
                ret = true;
        } catch (Exception ex) {

        }
        return ret;
    }

    public boolean isRunning() {
        return mBPreview;
    }

    // destroy runs first, so any earlier camera, previewer and handler thread are released before
    // the base creates a new handler named after devID. A failed characteristics lookup keeps the
    // previous mCameraCharacteristics, and the method still returns true.
    @Override
    public boolean openDevice(String devID) {
        destroy();
        mDevID = devID;
        CameraManager cameraManager = (CameraManager) appContext().getSystemService(Context.CAMERA_SERVICE);
        try {
            mCameraCharacteristics = cameraManager.getCameraCharacteristics(mDevID);
        } catch (Exception ex) {
        }
        return super.openDevice(devID);
    }

    private Image mImage = null;
    private long mLastImageTimestamp = 0;

    // Closing returns the buffer to the reader's pool of three; mImage is cleared so a later call
    // does nothing.
    public void releaseImage() {
        try {
            if (mImage != null) {
                mImage.close();
                mImage = null;
            }
        } catch (Exception ex) {

        }
    }

    // Returns the sensor orientation from the stored characteristics and caches it in
    // mRotateDegree. If that lookup throws, the display rotation index times 90 is used, so
    // ROTATION_270 (index 3) gives 270. With no display it returns 0.
    public int rotateDegree() {
        if (mDisplay == null)
            return 0;
        int rotation = mDisplay.getRotation() * 90;
        int orientation = rotation;
        try {
            orientation = mCameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        } catch (Exception ex) {
        }
        if (mRotateDegree != orientation) {
            CRLog.i("%s:rotateDegree mRotateDegree:%d displayOrientation:%d rotation:%d", TAG, mRotateDegree, rotation, orientation);
        }
        mRotateDegree = orientation;
        return orientation;
    }

    // Restarts capture from scratch: stop, record the parameters and frame size in the base,
    // create a three-buffer reader of the requested size and format, then request the camera open.
    // A true result means only that the open was issued; frames start after both the device and
    // session callbacks succeed.
    @Override
    public synchronized boolean startCap(int rate, int format, int width, int height) {
        stopCap();
        try {
            super.startCap(rate, format, width, height);
            mImageReader = ImageReader.newInstance(width, height, format, 3);
            mImageReader.setOnImageAvailableListener(mOnImageAvailableListener, mCaptureHandler);

            ContextCompat.checkSelfPermission(appContext(), Manifest.permission.CAMERA);
            cameraManager.openCamera(mDevID, mDevStateCallback, mCaptureHandler);
            mBPreview = true;
            clearCountFps();
            CRLog.i("Camera2Catch:startCap success");
            return true;
        } catch (Exception ex) {
            CRLog.i("Camera2Catch:startCap ex:" + ex.getMessage());
            return false;
        }
    }

    // Each close has its own try, so a failure in one still lets the others run. The references
    // are then nulled and the frame window reset regardless.
    public synchronized void stopCap() {
        try {
            if (mCameraDevice != null) {
                mCameraDevice.close();
            }
        } catch (Exception ex) {
            CRLog.w("%s:stopCap ex:%s", TAG, ex.getMessage());
        }
        try {
            if (mSession != null) {
                mSession.close();
            }
        } catch (Exception ex) {
            CRLog.w("%s:stopCap ex:%s", TAG, ex.getMessage());
        }
        try {
            if (mImageReader != null) {
                mImageReader.close();
            }
        } catch (Exception ex) {
            CRLog.w("%s:stopCap ex:%s", TAG, ex.getMessage());
        }
        mSession = null;
        mCameraDevice = null;
        mImageReader = null;
        mBPreview = false;
        clearCountFps();
    }

    // Capabilities for the camera whose ID openDevice stored.
    public String GetDeviceCapabilities() {
        return GetDeviceCapabilities(mDevID);
    }
}
