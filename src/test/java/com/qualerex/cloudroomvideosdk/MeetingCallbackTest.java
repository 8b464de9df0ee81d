/*
 * Checks, under Robolectric, how engine events reach registered listeners. Events are fired
 * through the engine shadows, TestSdk.drain runs whatever delivery they queued, and Recorder
 * proxies capture what each listener heard. Beyond meeting and manager events, the tests cover
 * speaker reports from CRAudioHelper, the app's hook on the screen-capture notification,
 * CRCallBackMgr's rules on duplicates, null, removal during a pass and the calling thread, direct
 * calls on MeetingCallback, and a video view that clears when its video closes. Each test starts a
 * fresh SDK, and listeners added to mListeners are unregistered afterwards.
 */
package com.qualerex.cloudroomvideosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.widget.FrameLayout;

import com.qualerex.Recorder;
import com.qualerex.TestSdk;
import com.qualerex.cloudroomvideosdk.QualerexVideoMeeting.QualerexVideoCallback;
import com.qualerex.cloudroomvideosdk.QualerexVideoMgr.QualerexVideoMgrCallback;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.UsrVideoId;
import com.qualerex.cloudroomvideosdk.model.VIDEO_FORMAT;
import com.qualerex.cloudroomvideosdk.model.VSTATUS;
import com.qualerex.screencapture.ScreenCaptureService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.zenvavio.clearvoice.CRAudioHelper;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import stubs.engine.ShadowQualerexVideoMeeting;
import stubs.engine.ShadowQualerexVideoMgr;

@RunWith(RobolectricTestRunner.class)
public class MeetingCallbackTest {
    private Application mApp;
    /**
     * Each meeting listener a test registers, so unregister() can remove all of them once the test
     * ends.
     */
    private final ArrayList<QualerexVideoCallback> mListeners = new ArrayList<>();

    @Before
    public void start() {
        mApp = TestSdk.start();
    }

    @After
    public void unregister() {
        for (QualerexVideoCallback listener : mListeners) {
            QualerexVideoMeeting.getInstance().unregisterCallback(listener);
        }
        // Runs after every test, including tests that never started the audio manager.
        CRAudioHelper.getInstance().stopAudioMgr();
    }

    /**
     * Registers a fresh Recorder proxy as a meeting callback and tracks it in mListeners; the
     * returned Recorder shows what that listener was called with.
     */
    private Recorder listen() {
        Recorder recorder = new Recorder();
        QualerexVideoCallback listener = Recorder.listen(QualerexVideoCallback.class, recorder);
        mListeners.add(listener);
        QualerexVideoMeeting.getInstance().registerCallback(listener);
        return recorder;
    }

    @Test
    public void meetingListenersHearTheEngine() {
        Recorder first = listen();
        Recorder second = listen();
        // Fired on the meeting shadow; drain then runs whatever delivery this queued before the
        // check.
        ShadowQualerexVideoMeeting.videoStatusChanged("bob", VSTATUS.VOPENING, VSTATUS.VOPEN);
        TestSdk.drain();
        // Exactly one call carrying user, old status and new status in that order, and the second
        // listener must have heard the same list.
        assertEquals("[videoStatusChanged[bob, VOPENING, VOPEN]]", first.calls.toString());
        assertEquals(first.calls, second.calls);
    }

    @Test
    public void managerListenersHearTheEngine() {
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        // Manager listeners are not tracked by unregister(), so this test removes them itself,
        // before its asserts, and a failed assert cannot leave them registered.
        QualerexVideoMgrCallback one = Recorder.listen(QualerexVideoMgrCallback.class, first);
        QualerexVideoMgrCallback two = Recorder.listen(QualerexVideoMgrCallback.class, second);
        QualerexVideoMgr.getInstance().registerCallback(one);
        QualerexVideoMgr.getInstance().registerCallback(two);
        ShadowQualerexVideoMgr.lineOff(CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_STATE_ERR);
        TestSdk.drain();
        QualerexVideoMgr.getInstance().unregisterCallback(one);
        QualerexVideoMgr.getInstance().unregisterCallback(two);
        assertEquals("[lineOff[CRVIDEOSDK_STATE_ERR]]", first.calls.toString());
        assertEquals(first.calls, second.calls);
    }

    @Test
    public void aSpeakerChangeReachesListeners() {
        Recorder recorder = listen();
        // Starting the audio manager alone produces the first speaker report; no broadcast is sent
        // here.
        CRAudioHelper.getInstance().startAudioMgr();
        TestSdk.drain();
        // no headset: the speaker, SPEAKER_OUT's ordinal + 1
        assertEquals("[notifySpeakerChanged[2]]", recorder.calls.toString());
    }

    @Test
    public void aBroadcastWithoutAPositiveTypeIsDropped() {
        Recorder recorder = listen();
        // The action string must match the one CRAudioHelper listens for, or the test would pass
        // without reaching the receiver. Type 0 is not positive, so it must be dropped.
        mApp.sendBroadcast(new Intent("CRAudioHelper.ACTION_SPEAKERTYPE_CHANGED").putExtra("NewSpeakerType", 0));
        // With no NewSpeakerType extra at all, the broadcast must be dropped too.
        mApp.sendBroadcast(new Intent("CRAudioHelper.ACTION_SPEAKERTYPE_CHANGED"));
        TestSdk.drain();
        assertTrue(recorder.calls.isEmpty());
    }

    @Test
    public void theAppShapesTheScreenCaptureNotification() {
        // An app callback that overrides only configNotification; the title reaching the service's
        // notification shows that the meeting passed the builder on.
        CRMeetingCallback app = new CRMeetingCallback() {
            @Override
            public void configNotification(Notification.Builder builder) {
                builder.setContentTitle("Sharing your screen");
            }
        };
        QualerexVideoMeeting.getInstance().registerCallback(app);
        // Tracked so unregister() removes it after the test.
        mListeners.add(app);
        // create() then startCommand(0, 1) runs onStartCommand, which builds the notification,
        // offers it to the callback and calls startForeground.
        ScreenCaptureService service = Robolectric.buildService(ScreenCaptureService.class).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Sharing your screen", notification.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void callbackListsIgnoreDuplicatesAndNullAndSurviveRemovalDuringAPass() {
        CRCallBackMgr<Runnable> mgr = new CRCallBackMgr<>("test");
        final ArrayList<String> ran = new ArrayList<>();
        // second's body reaches first through this reference in order to unregister it in the
        // middle of a pass.
        final AtomicReference<Runnable> first = new AtomicReference<>();
        first.set(new Runnable() {
            @Override
            public void run() {
                ran.add("first");
            }
        });
        Runnable second = new Runnable() {
            @Override
            public void run() {
                ran.add("second");
                mgr.unregisterCallback(first.get());
            }
        };
        Runnable third = new Runnable() {
            @Override
            public void run() {
                ran.add("third");
            }
        };
        // first is registered twice and null once; both must be ignored, or the first pass would
        // run first twice or fail on null.
        mgr.registerCallback(first.get());
        mgr.registerCallback(first.get());
        mgr.registerCallback(null);
        mgr.registerCallback(second);
        mgr.registerCallback(third);
        CRCallBackMgr.PostHandler<Runnable> run = new CRCallBackMgr.PostHandler<Runnable>() {
            @Override
            public void handle(Runnable item) {
                item.run();
            }
        };
        // First pass: first, second and third all run in registration order, even though second
        // removes first during the pass.
        mgr.postCallbackList(run);
        assertEquals("[first, second, third]", ran.toString());
        ran.clear();
        // Second pass: first is gone, leaving only second and third.
        mgr.postCallbackList(run);
        assertEquals("[second, third]", ran.toString());
    }

    /**
     * A registration from a plain worker thread must throw a RuntimeException; the worker catches
     * it and the test checks it only after join.
     */
    @Test
    public void registrationOffTheMainThreadIsRefused() throws Exception {
        final CRCallBackMgr<Runnable> mgr = new CRCallBackMgr<>("test");
        final AtomicReference<Throwable> thrown = new AtomicReference<>();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A Thread is a Runnable, so it fits the manager's type parameter.
                    mgr.registerCallback(new Thread());
                } catch (RuntimeException e) {
                    thrown.set(e);
                }
            }
        });
        thread.start();
        // join() also makes the worker's write to thrown visible on this thread before it is read.
        thread.join();
        if (thrown.get() == null) {
            fail("registered off the main thread");
        }
    }

    /**
     * bob's entry is heard; once the listener is unregistered, carol's entry must not be.
     */
    @Test
    public void anUnregisteredListenerGetsNothingMore() {
        Recorder recorder = listen();
        ShadowQualerexVideoMeeting.userEnterMeeting("bob");
        TestSdk.drain();
        // The proxy that listen() registered for this recorder, at index 0 because it is the only
        // one.
        QualerexVideoMeeting.getInstance().unregisterCallback(mListeners.get(0));
        ShadowQualerexVideoMeeting.userEnterMeeting("carol");
        TestSdk.drain();
        assertEquals("[userEnterMeeting[bob]]", recorder.calls.toString());
    }

    /**
     * Calls MeetingCallback directly, without draining, and expects the recorder to stay empty.
     */
    @Test
    public void stopMeetingResultIsNotForwarded() {
        Recorder recorder = listen();
        MeetingCallback.getInstance().stopMeetingRslt(CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR);
        assertTrue(recorder.calls.isEmpty());
    }

    /**
     * A VideoUIView bound to bob's video 0 receives an 8x6 frame; once bob's video is reported
     * closed, the view's picture width drops to 0.
     */
    @Test
    public void aVideoClosingClearsItsViews() {
        FrameLayout root = TestSdk.newRoot();
        VideoUIView view = new VideoUIView(root.getContext());
        root.addView(view, new FrameLayout.LayoutParams(320, 240));
        // Hands the view a surface directly through its TextureView listener method instead of
        // waiting for one.
        view.onSurfaceTextureAvailable(new SurfaceTexture(1), 320, 240);
        UsrVideoId bob = new UsrVideoId("bob", (short) 0);
        view.setUsrVideoId(bob, 1);
        // An 8x6 ARGB32 frame needs 8 * 6 * 4 = 192 bytes, four per pixel.
        ShadowQualerexVideoMeeting.videoFrame(bob, VIDEO_FORMAT.VFMT_ARGB32, 8, 6, new byte[8 * 6 * 4]);
        TestSdk.drain();

        ShadowQualerexVideoMeeting.videoStatusChanged("bob", VSTATUS.VOPENING, VSTATUS.VOPEN);
        TestSdk.drain();
        // Width 8 comes from the frame delivered above, so the open event left the picture in
        // place.
        assertEquals(8, view.getPicWidth());
        ShadowQualerexVideoMeeting.videoStatusChanged("bob", VSTATUS.VOPEN, VSTATUS.VCLOSE);
        TestSdk.drain();
        assertEquals(0, view.getPicWidth());
        // Removing the view and draining again lets anything its removal queues run before the
        // next test.
        root.removeAllViews();
        TestSdk.drain();
    }
}
