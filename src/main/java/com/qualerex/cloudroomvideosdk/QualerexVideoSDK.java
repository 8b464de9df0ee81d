/*
 * Singleton entry point. init loads the native library and hands the queue, manager and meeting
 * callback singletons to the engine. It then starts the audio helper, video capture and the GL
 * context, and finally marks itself initialized.
 */
package com.qualerex.cloudroomvideosdk;

import android.content.Context;
import android.content.Intent;

import com.qualerex.tool.CRGLEnv;
import com.qualerex.tool.CRLog;
import com.qualerex.tool.CameraBase;

import org.zenvavio.clearvoice.CRAudioHelper;

/**
 * SDK入口: 加载引擎, 把各回调交给引擎, 并启动音频、视频采集和GL环境
 */
public final class QualerexVideoSDK {
    private static final String TAG = "QualerexVideoSDK";
    private static QualerexVideoSDK mInstance;
    /**
     * Set only at the very end of init, so it stays false if any step of init throws.
     */
    private boolean mInitSuccess = false;

    public static QualerexVideoSDK getInstance() {
        synchronized (TAG) {
            if (mInstance == null) {
                mInstance = new QualerexVideoSDK();
            }
        }
        return mInstance;
    }

    private QualerexVideoSDK() {
    }

    /**
     * 在主线程调用, 之后{@link #isInitSuccess()}为true
     */
    public void init(Context context) {
        // The application context is kept, so the listener below holds no activity.
        final Context appContext = context.getApplicationContext();
        System.loadLibrary("QualerexVideoSDK");
        CRLog.CAN_LOG = true;

        QualerexQueue.getInstance().setCallback(QueueCallback.getInstance());
        QualerexVideoMgr.getInstance().setCallback(MgrCallback.getInstance());
        QualerexVideoMeeting.getInstance().setCallback(MeetingCallback.getInstance());
        MeetingCallback.getInstance().init(appContext);

        // 扬声器类型变化以广播通知MeetingCallback
        CRAudioHelper.getInstance().init(appContext);
        CRAudioHelper.getInstance().setSpeakerCallback(new CRAudioHelper.SpeakerCallback() {
            @Override
            public void notifySpeakerChanged(int speakerType) {
                // Receivers must match this action string and the NewSpeakerType extra exactly.
                Intent intent = new Intent("CRAudioHelper.ACTION_SPEAKERTYPE_CHANGED");
                intent.putExtra("NewSpeakerType", speakerType);
                appContext.sendBroadcast(intent);
            }
        });

        CameraBase.initVideoCatch(appContext, true, true);
        CRGLEnv.getInstance().initGLESContext();
        mInitSuccess = true;
        CRLog.i("%s init success", TAG);
    }

    public boolean isInitSuccess() {
        return mInitSuccess;
    }
}
