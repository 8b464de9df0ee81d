package com.qualerex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.FrameLayout;

import com.qualerex.cloudroomvideosdk.QualerexVideoSDK;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import stubs.engine.ShadowCROESPreviewer;
import stubs.engine.ShadowQualerexQueue;
import stubs.engine.ShadowQualerexVideoMeeting;
import stubs.engine.ShadowQualerexVideoMgr;

/**
 * A fresh engine stand-in and the SDK started on it; and a way to run what is queued.
 */
public final class TestSdk {

    public static Application start() {
        ShadowQualerexVideoMeeting.reset();
        ShadowQualerexVideoMgr.reset();
        ShadowQualerexQueue.reset();
        ShadowCROESPreviewer.reset();
        Application app = RuntimeEnvironment.getApplication();
        QualerexVideoSDK.getInstance().init(app);
        return app;
    }

    /**
     * The content of a new activity's window, for views under test.
     */
    public static FrameLayout newRoot() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        return root;
    }

    /**
     * Runs what the main looper and the SDK's handler threads have queued, until nothing is left.
     */
    public static void drain() {
        for (int round = 0; round < 5; round++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
