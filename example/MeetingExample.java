/*
 * Runs an app's use of the SDK under Robolectric. It builds an activity, calls
 * QualerexVideoSDK.init, lays out a VideoUIView and a ScreenShareUIView with hand-made surfaces,
 * and registers a meeting listener. It then drives the meeting from the server side through
 * ShadowQualerexVideoMeeting's static methods: meeting entry, a user joining, three YUV frames, a
 * screen share and one ARGB frame. It calls TestSdk.drain between batches, before reading any
 * results. Finally it prints what each view shows and saves the video view's picture as a PNG in a
 * temp file.
 */
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.widget.LinearLayout;

import com.qualerex.TestSdk;
import com.qualerex.cloudroomvideosdk.CRMeetingCallback;
import com.qualerex.cloudroomvideosdk.QualerexVideoMeeting;
import com.qualerex.cloudroomvideosdk.QualerexVideoSDK;
import com.qualerex.cloudroomvideosdk.ScreenShareUIView;
import com.qualerex.cloudroomvideosdk.VideoUIView;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.Size;
import com.qualerex.cloudroomvideosdk.model.UsrVideoId;
import com.qualerex.cloudroomvideosdk.model.VIDEO_FORMAT;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import stubs.engine.ShadowQualerexVideoMeeting;

/**
 * What an app does with the SDK, run under Robolectric while the engine stand-in plays the server.
 * Run with: mvn -B -q -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingExample {

    @Test
    public void run() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // init must come before any meeting call, because it loads the native library and hands
        // MeetingCallback to the engine.
        QualerexVideoSDK.getInstance().init(activity);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(layout);
        final VideoUIView videoView = new VideoUIView(activity);
        // The 320x240 size matches the surface handed to this view below, and 320x180 likewise
        // matches the share view's surface.
        layout.addView(videoView, new LinearLayout.LayoutParams(320, 240));
        ScreenShareUIView shareView = new ScreenShareUIView(activity);
        layout.addView(shareView, new LinearLayout.LayoutParams(320, 180));
        // Robolectric gives a TextureView no surface: hand one over as the framework would
        videoView.onSurfaceTextureAvailable(new SurfaceTexture(1), 320, 240);
        shareView.onSurfaceTextureAvailable(new SurfaceTexture(2), 320, 180);

        QualerexVideoMeeting.getInstance().registerCallback(new CRMeetingCallback() {
            @Override
            public void enterMeetingRslt(CRVIDEOSDK_ERR_DEF result) {
                System.out.println("listener: enterMeetingRslt " + result);
            }

            @Override
            public void userEnterMeeting(String userId) {
                System.out.println("listener: userEnterMeeting " + userId);
                // The view is bound to the joining user's video 1 inside the callback. The watch
                // list is printed only after the first drain, so this binding has run by then.
                videoView.setUsrVideoId(new UsrVideoId(userId, (short) 1), 1);
            }

            @Override
            public void notifyVideoData(UsrVideoId videoID, long frameTime) {
                System.out.println("listener: notifyVideoData " + videoID + " frame " + frameTime);
            }

            @Override
            public void notifyScreenShareStarted() {
                System.out.println("listener: notifyScreenShareStarted by " + QualerexVideoMeeting.getInstance().getScreenSharer());
            }

            @Override
            public void notifyScreenShareData(String userID, Rect changed, Size size) {
                System.out.println("listener: notifyScreenShareData " + userID + " " + size.width + "x" + size.height);
            }
        });

        // the server's side
        ShadowQualerexVideoMeeting.enterMeeting(CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR);
        ShadowQualerexVideoMeeting.userEnterMeeting("bob");
        TestSdk.drain();
        System.out.println("videos asked for: " + ShadowQualerexVideoMeeting.getWatchedVideos());
        for (int i = 0; i < 3; i++) {
            // Each YUV420P frame is 160*120 = 19200 luma bytes plus two 4800-byte chroma planes,
            // 28800 bytes in all. This is the same split that getFrameBuffer makes.
            byte[] yuv = new byte[160 * 120 * 3 / 2];
            // Luma is 60, 100 and then 140 over the three passes, so each frame is a different
            // flat gray. Chroma 128 carries no color.
            Arrays.fill(yuv, 0, 160 * 120, (byte) (60 + 40 * i));
            Arrays.fill(yuv, 160 * 120, yuv.length, (byte) 128);
            ShadowQualerexVideoMeeting.videoFrame(new UsrVideoId("bob", (short) 1), VIDEO_FORMAT.VFMT_YUV420P, 160, 120, yuv);
            TestSdk.drain();
        }
        ShadowQualerexVideoMeeting.startScreenShare("bob");
        // ARGB32 at 64x36 takes four bytes a pixel, here 9216 zero bytes.
        ShadowQualerexVideoMeeting.screenShareFrame(VIDEO_FORMAT.VFMT_ARGB32, 64, 36, new byte[64 * 36 * 4]);
        TestSdk.drain();

        // Both picture sizes are read only after the final drain.
        System.out.println("video view shows: " + videoView.getPicWidth() + "x" + videoView.getPicHeight());
        System.out.println("share view shows: " + shareView.getPicWidth() + "x" + shareView.getPicHeight());
        File file = File.createTempFile("bob", ".png");
        // ret is printed as returned, next to the written file's length, which shows whether any
        // bytes reached the file.
        int ret = videoView.savePicToFile(file.getPath(), Bitmap.CompressFormat.PNG);
        System.out.println("savePicToFile: " + ret + ", wrote " + file + " (" + file.length() + " bytes)");
    }
}
