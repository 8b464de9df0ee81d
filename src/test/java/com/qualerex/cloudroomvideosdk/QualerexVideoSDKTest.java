/*
 * Checks that init through TestSdk.start reports success and wires both engine callback paths: a
 * meeting event and a manager call-in each reach a registered listener. Only the main looper is
 * idled here, not the SDK's handler threads.
 */
package com.qualerex.cloudroomvideosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;


import com.qualerex.Recorder;
import com.qualerex.TestSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.engine.ShadowQualerexVideoMeeting;
import stubs.engine.ShadowQualerexVideoMgr;

@RunWith(RobolectricTestRunner.class)
public class QualerexVideoSDKTest {

    @Test
    public void startHandsTheEngineEveryCallback() {
        TestSdk.start();
        assertTrue(QualerexVideoSDK.getInstance().isInitSuccess());

        Recorder meeting = new Recorder();
        QualerexVideoMeeting.QualerexVideoCallback meetingListener =
                Recorder.listen(QualerexVideoMeeting.QualerexVideoCallback.class, meeting);
        QualerexVideoMeeting.getInstance().registerCallback(meetingListener);
        Recorder mgr = new Recorder();
        QualerexVideoMgr.QualerexVideoMgrCallback mgrListener =
                Recorder.listen(QualerexVideoMgr.QualerexVideoMgrCallback.class, mgr);
        QualerexVideoMgr.getInstance().registerCallback(mgrListener);

        ShadowQualerexVideoMeeting.userEnterMeeting("bob");
        ShadowQualerexVideoMgr.callIn("call1", "carol", "hi");
        // Idling the main looper alone must deliver both events.
        shadowOf(Looper.getMainLooper()).idle();

        // Unregistered before asserting, so a failed assert leaves no listener behind.
        QualerexVideoMeeting.getInstance().unregisterCallback(meetingListener);
        QualerexVideoMgr.getInstance().unregisterCallback(mgrListener);
        assertEquals("[userEnterMeeting[bob]]", meeting.calls.toString());
        // In the first manager callback, args[0] and args[2] carry "call1" and "carol"; the other
        // arguments are not checked.
        assertEquals("call1", mgr.args.get(0)[0]);
        assertEquals("carol", mgr.args.get(0)[2]);
    }
}
