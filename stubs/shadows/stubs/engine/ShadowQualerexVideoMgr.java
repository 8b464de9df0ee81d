/*
 * Part of the engine stand-in: QualerexVideoMgr's natives, and the server's manager events
 * (a call comes in, the line goes off), posted to the main looper to the callback the SDK handed
 * over, as a network would deliver them.
 */
package stubs.engine;

import android.os.Handler;
import android.os.Looper;

import com.qualerex.cloudroomvideosdk.QualerexVideoMgr;
import com.qualerex.cloudroomvideosdk.QualerexVideoMgr.QualerexVideoMgrCallback;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.MeetInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(QualerexVideoMgr.class)
public class ShadowQualerexVideoMgr {
    private static volatile QualerexVideoMgrCallback sCallback;

    public static void reset() {
        sCallback = null;
    }

    @Implementation
    protected void setCallback(QualerexVideoMgrCallback callback) {
        sCallback = callback;
    }

    public static void callIn(final String callID, final String callerID, final String extData) {
        post(new Runnable() {
            @Override
            public void run() {
                sCallback.notifyCallIn(callID, new MeetInfo(), callerID, extData);
            }
        });
    }

    public static void lineOff(final CRVIDEOSDK_ERR_DEF err) {
        post(new Runnable() {
            @Override
            public void run() {
                sCallback.lineOff(err);
            }
        });
    }

    private static void post(Runnable event) {
        new Handler(Looper.getMainLooper()).post(event);
    }
}
