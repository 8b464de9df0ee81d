/*
 * Robolectric tests that drive VideoUIView through ShadowQualerexVideoMeeting. Each test adds
 * views to a fresh root with addView, binds them to a user video with setUsrVideoId, and feeds
 * frames through redFrame or videoFrame. It then checks the watch list the shadow receives, the
 * picture size, the texture layout or a saved snapshot. TestSdk.drain runs after each step whose
 * effect is asserted next, and removeViews empties and drains the root so each test starts with no
 * views.
 */
package com.qualerex.cloudroomvideosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.util.Base64;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.qualerex.TestSdk;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.UsrVideoId;
import com.qualerex.cloudroomvideosdk.model.VIDEO_FORMAT;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import stubs.engine.ShadowQualerexVideoMeeting;

@RunWith(RobolectricTestRunner.class)
public class VideoUIViewTest {
    /**
     * JUnit deletes the files made here (snapshot.png, none.png) after each test.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private FrameLayout mRoot;

    @Before
    public void start() {
        TestSdk.start();
        mRoot = TestSdk.newRoot();
    }

    @After
    public void removeViews() {
        mRoot.removeAllViews();
        TestSdk.drain();
    }

    /**
     * The view gets a fixed layout size, and onSurfaceTextureAvailable is called here with a fresh
     * SurfaceTexture of the same size, as the framework would once the texture is ready.
     */
    private VideoUIView addView(int width, int height) {
        VideoUIView view = new VideoUIView(mRoot.getContext());
        mRoot.addView(view, new FrameLayout.LayoutParams(width, height));
        view.onSurfaceTextureAvailable(new SurfaceTexture(1), width, height);
        TestSdk.drain();
        return view;
    }

    /** a w x h red YUV420P frame of the video arrives: Y=81, U=90, V=240 */
    private static void redFrame(UsrVideoId videoID, int w, int h) {
        // The Y plane is w*h bytes and U and V are w*h/4 each, so 16x12 gives 288 bytes: Y 0..191,
        // U 192..239, V 240..287. Sizes where w*h divides by 4 keep the planes aligned, as 192 and
        // 160 do.
        byte[] dat = new byte[w * h * 3 / 2];
        Arrays.fill(dat, 0, w * h, (byte) 81);
        Arrays.fill(dat, w * h, w * h * 5 / 4, (byte) 90);
        Arrays.fill(dat, w * h * 5 / 4, dat.length, (byte) 240);
        ShadowQualerexVideoMeeting.videoFrame(videoID, VIDEO_FORMAT.VFMT_YUV420P, w, h, dat);
        TestSdk.drain();
    }

    @Test
    public void showsAMembersVideo() throws Exception {
        VideoUIView view = addView(320, 240);
        final ArrayList<String> sizes = new ArrayList<>();
        view.setFrameSizeListener(new CRGLTextureView.FrameSizeListener() {
            @Override
            public void onFrameSizeChanged(int width, int height) {
                sizes.add(width + "x" + height);
            }
        });

        // Level 2 turns video id 1 into stream id 101, and that id, not 1, is what gets watched.
        view.setUsrVideoId(new UsrVideoId("bob", (short) 1), 2);
        TestSdk.drain();
        assertEquals("[bob.101]", ShadowQualerexVideoMeeting.getWatchedVideos().toString());

        // The frame has to carry the watched id 101; a frame for id 1 is ignored (see
        // framesOfOtherStreamsAreIgnored).
        redFrame(new UsrVideoId("bob", (short) 101), 16, 12);
        assertEquals(16, view.getPicWidth());
        assertEquals(12, view.getPicHeight());
        // The size listener fires once, with the first frame's size.
        assertEquals("[16x12]", sizes.toString());

        File file = mFolder.newFile("snapshot.png");
        // 0 means the snapshot was written; without a frame the result is -1 (see
        // aSnapshotWithoutAFrameFails).
        assertEquals(0, view.savePicToFile(file.getPath(), Bitmap.CompressFormat.PNG));
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        assertEquals(16, saved.getWidth());
        int pixel = saved.getPixel(3, 4);
        // Y=81, U=90, V=240 encodes red, and the bounds allow a few units of conversion rounding
        // either way. The hex pixel is the failure message.
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 240 && Color.green(pixel) < 10 && Color.blue(pixel) < 10);
        // The Base64 text decodes back to a PNG of the frame's 12-pixel height.
        byte[] png = Base64.decode(view.savePicToBase64(Bitmap.CompressFormat.PNG), Base64.DEFAULT);
        assertEquals(12, BitmapFactory.decodeByteArray(png, 0, png.length).getHeight());
    }

    @Test
    public void theWatchedIdCarriesTheStreamFlag() {
        VideoUIView view = addView(320, 240);
        // Each row is {video id, level, expected camID}. Level 2 adds 100 and level 3 adds 200 (2
        // gives 102 and 202), levels 1 and 4 keep the id, and id -5 at level 2 is expected to give
        // -101.
        int[][] cases = {{2, 1, 2}, {2, 2, 102}, {2, 3, 202}, {2, 4, 2}, {-5, 2, -101}};
        for (int[] c : cases) {
            view.setUsrVideoId(new UsrVideoId("bob", (short) c[0]), c[1]);
            assertEquals("id " + c[0] + " level " + c[1], c[2], view.getCamID());
        }
        // my own video has only the main stream
        view.setUsrVideoId(new UsrVideoId("me", (short) 2), 3);
        assertEquals(2, view.getCamID());
    }

    @Test
    public void onlyVisibleBoundViewsAreWatchedAndOnlyChangesSent() {
        VideoUIView bob = addView(160, 120);
        VideoUIView carol = addView(160, 120);
        VideoUIView unbound = addView(160, 120);
        // The count is taken after the three views exist, so only watch lists sent from here on
        // are counted.
        int before = ShadowQualerexVideoMeeting.getWatchCount();
        bob.setUsrVideoId(new UsrVideoId("bob", (short) 1), 2);
        // Level 1 keeps carol's id 0, and the view that is never bound adds nothing to the list.
        carol.setUsrVideoId(new UsrVideoId("carol", (short) 0), 1);
        TestSdk.drain();
        // two requests within 10 ms: one watch list
        assertEquals(before + 1, ShadowQualerexVideoMeeting.getWatchCount());
        assertEquals("[bob.101, carol.0]", ShadowQualerexVideoMeeting.getWatchedVideos().toString());

        // Asking again with an unchanged list sends nothing, so the count stays at before + 1.
        SDKUIHelper.getInstance().updateWatchVideos();
        TestSdk.drain();
        assertEquals(before + 1, ShadowQualerexVideoMeeting.getWatchCount());

        carol.setVisibility(View.INVISIBLE);
        TestSdk.drain();
        assertEquals("[bob.101]", ShadowQualerexVideoMeeting.getWatchedVideos().toString());

        // entering a meeting sends the list again
        ShadowQualerexVideoMeeting.enterMeeting(CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR);
        TestSdk.drain();
        // One list for hiding carol plus one for entering the meeting gives before + 3.
        assertEquals(before + 3, ShadowQualerexVideoMeeting.getWatchCount());
    }

    @Test
    public void framesOfOtherStreamsAreIgnoredAndOnlyAnotherUserClears() {
        VideoUIView view = addView(320, 240);
        view.setUsrVideoId(new UsrVideoId("bob", (short) 1), 2);
        redFrame(new UsrVideoId("bob", (short) 1), 16, 12);
        // The watched id is 101, so this id-1 frame leaves the picture width at 0.
        assertEquals(0, view.getPicWidth());

        redFrame(new UsrVideoId("bob", (short) 101), 16, 12);
        assertEquals(16, view.getPicWidth());

        view.setUsrVideoId(new UsrVideoId("bob", (short) 2), 2);
        // Another video of the same user keeps the last picture.
        assertEquals(16, view.getPicWidth());
        view.setUsrVideoId(new UsrVideoId("carol", (short) 2), 2);
        assertEquals(0, view.getPicWidth());
    }

    @Test
    public void aFrameOfAnotherFormatRebuildsTheRenderer() {
        VideoUIView view = addView(320, 240);
        UsrVideoId bob = new UsrVideoId("bob", (short) 1);
        view.setUsrVideoId(bob, 1);
        redFrame(bob, 16, 12);
        TextureView first = view.mTextureView;

        // An ARGB32 frame of 8x6 needs 8*6*4 bytes.
        ShadowQualerexVideoMeeting.videoFrame(bob, VIDEO_FORMAT.VFMT_ARGB32, 8, 6, new byte[8 * 6 * 4]);
        TestSdk.drain();
        assertNotSame(first, view.mTextureView);
        // The new TextureView has no surface yet, so the old 16x12 picture size still holds.
        assertEquals(16, view.getPicWidth());

        // the framework's calls for the old TextureView and the new one
        view.onSurfaceTextureDestroyed(first.getSurfaceTexture());
        view.onSurfaceTextureAvailable(new SurfaceTexture(2), 320, 240);
        ShadowQualerexVideoMeeting.videoFrame(bob, VIDEO_FORMAT.VFMT_ARGB32, 8, 6, new byte[8 * 6 * 4]);
        TestSdk.drain();
        // Only once the new surface is available does the ARGB frame set the picture size to 8.
        assertEquals(8, view.getPicWidth());
    }

    @Test
    public void theTextureIsLaidOutByScaleType() {
        VideoUIView view = addView(320, 180);
        UsrVideoId bob = new UsrVideoId("bob", (short) 1);
        view.setUsrVideoId(bob, 1);
        redFrame(bob, 16, 12);
        // A 320x180 view and a 4:3 picture are fitted inside by default, so the height of 180 sets
        // the width: 180*4/3 = 240.
        assertEquals("240x180", view.getPicViewWidth() + "x" + view.getPicViewHeight());

        view.setScaleType(CRGLTextureView.SCALE_TYPE_CENTERCROP);
        // Center crop fills the width instead: 320*3/4 = 240 high.
        assertEquals("320x240", view.getPicViewWidth() + "x" + view.getPicViewHeight());

        // 16:9 view, 4:3 picture: far apart, so inside
        view.setScaleType(CRGLTextureView.SCALE_TYPE_AUTO);
        assertEquals("240x180", view.getPicViewWidth() + "x" + view.getPicViewHeight());

        // 16:10 picture: close, so crop
        redFrame(bob, 16, 10);
        // 320*10/16 = 200, so the picture covers the 320x180 view.
        assertEquals("320x200", view.getPicViewWidth() + "x" + view.getPicViewHeight());

        view.setKeepAspectRatio(false);
        // Without aspect ratio the picture is stretched to the view's own 320x180.
        assertEquals("320x180", view.getPicViewWidth() + "x" + view.getPicViewHeight());

        // crop fitted to the height: a new width keeps the same size but centres it again
        view.setScaleType(CRGLTextureView.SCALE_TYPE_CENTERCROP);
        view.setLayoutParams(new FrameLayout.LayoutParams(160, 180));
        TestSdk.drain();
        view.setLayoutParams(new FrameLayout.LayoutParams(200, 180));
        TestSdk.drain();
        // At 160x180, covering a 16:10 picture needs the height to fit: 180*16/10 = 288 wide. At
        // 200 wide the size stays 288 and the left edge is (200-288)/2 = -44.
        assertEquals("288x180 at -44", view.getPicViewWidth() + "x" + view.getPicViewHeight() + " at " + view.mTextureView.getLeft());
    }

    @Test
    public void aReleasedProgramIsBuiltAgain() {
        CRGLYUVProgram program = new CRGLYUVProgram();
        assertTrue(program.initProgram());
        program.uninitProgram();
        assertTrue(program.initProgram());
        // The rebuilt program must get a new handle above 0, not keep the released one.
        assertTrue("program " + program.mProgram, program.mProgram > 0);
    }

    @Test
    public void aSnapshotWithoutAFrameFails() throws Exception {
        VideoUIView view = addView(320, 240);
        // The view is bound and drained but no frame arrives, so there is no picture to save.
        view.setUsrVideoId(new UsrVideoId("bob", (short) 1), 1);
        TestSdk.drain();
        assertEquals(-1, view.savePicToFile(mFolder.newFile("none.png").getPath(), Bitmap.CompressFormat.PNG));
        assertNull(view.savePicToBase64(Bitmap.CompressFormat.PNG));
    }
}
