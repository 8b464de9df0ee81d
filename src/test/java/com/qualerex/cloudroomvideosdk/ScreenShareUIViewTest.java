/*
 * Drives ScreenShareUIView through screen sharing and marking inside a 320x240 root, using native
 * graphics so that drawn pixels can be read back. The meeting shadow supplies share frames,
 * marking start and stop, remote marks and deletions, while touches go straight to the overlay
 * (the view's second child) and the marks it sends come back from getMarks. The tests cover the
 * fitted overlay geometry, the scaling of touches to snapshot pixels, the byte layout of a sent
 * mark, who may mark, deletion, replacement by a full list, auto-delete, and results that carry an
 * error.
 */
package com.qualerex.cloudroomvideosdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.qualerex.TestSdk;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.ScreenMarkData;
import com.qualerex.cloudroomvideosdk.model.VIDEO_FORMAT;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import stubs.engine.ShadowQualerexVideoMeeting;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenShareUIViewTest {
    private FrameLayout mRoot;
    private ScreenShareUIView mView;
    private View mOverlay;

    @Before
    public void start() {
        TestSdk.start();
        mRoot = TestSdk.newRoot();
        mView = new ScreenShareUIView(mRoot.getContext());
        mRoot.addView(mView, new FrameLayout.LayoutParams(320, 240));
        mView.onSurfaceTextureAvailable(new SurfaceTexture(1), 320, 240);
        TestSdk.drain();
        // Child 1 is taken as the mark overlay; tests touch it and draw it directly.
        mOverlay = mView.getChildAt(1);
    }

    @After
    public void removeViews() {
        // Removing the view and draining lets its teardown run before the next test starts a fresh
        // SDK.
        mRoot.removeAllViews();
        TestSdk.drain();
    }

    /** a w x h ARGB32 frame of one colour, in RGBA bytes */
    private static byte[] argb(int w, int h, int color) {
        // Four bytes per pixel in R, G, B, A order; 64x48 gives 12288 bytes.
        byte[] dat = new byte[w * h * 4];
        for (int i = 0; i < dat.length; i += 4) {
            dat[i] = (byte) Color.red(color);
            dat[i + 1] = (byte) Color.green(color);
            dat[i + 2] = (byte) Color.blue(color);
            dat[i + 3] = (byte) Color.alpha(color);
        }
        return dat;
    }

    /** sharing starts with a w x h blue screen, then marking starts */
    private void shareAndMark(String sharer, int w, int h) {
        // Draining before startMark makes sure the frame has been handled before marking begins.
        ShadowQualerexVideoMeeting.startScreenShare(sharer);
        ShadowQualerexVideoMeeting.screenShareFrame(VIDEO_FORMAT.VFMT_ARGB32, w, h, argb(w, h, Color.BLUE));
        TestSdk.drain();
        ShadowQualerexVideoMeeting.startMark();
        TestSdk.drain();
    }

    /** a stroke by touch, in overlay pixels; true when the overlay took it */
    private boolean stroke(float... xy) {
        // Every event of the stroke shares one timestamp; only the action and position change.
        long now = SystemClock.uptimeMillis();
        boolean taken = true;
        for (int i = 0; i < xy.length; i += 2) {
            // The first pair is DOWN, the last UP and any between MOVE, so two pairs give DOWN
            // then UP.
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // &= keeps false once any event is refused but still dispatches the rest.
            taken &= mOverlay.dispatchTouchEvent(MotionEvent.obtain(now, now, action, xy[i], xy[i + 1], 0));
        }
        return taken;
    }

    /** the overlay's colour at a point */
    private int drawnAt(int x, int y) {
        // Draws only the overlay into a fresh bitmap of its size, so x and y are overlay pixels.
        Bitmap bitmap = Bitmap.createBitmap(mOverlay.getWidth(), mOverlay.getHeight(), Bitmap.Config.ARGB_8888);
        mOverlay.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    /** a pen mark as the server sends it: colour, width, count, points */
    private static ScreenMarkData mark(String id, int type, int color, int... xy) {
        ScreenMarkData markData = new ScreenMarkData();
        markData.markID = id;
        markData.userID = "bob";
        markData.type = type;
        // An 8-byte header (alpha, blue, green, red, then width and point count as big-endian
        // shorts in bytes 4-5 and 6-7, only their low bytes set here), then 2 bytes per
        // coordinate.
        byte[] buf = new byte[8 + xy.length * 2];
        buf[0] = (byte) Color.alpha(color);
        buf[1] = (byte) Color.blue(color);
        buf[2] = (byte) Color.green(color);
        buf[3] = (byte) Color.red(color);
        buf[5] = 2;
        // The count is in points, not coordinates: four ints give 2, and counts above 255 do not
        // fit this low byte.
        buf[7] = (byte) (xy.length / 2);
        for (int i = 0; i < xy.length; i++) {
            // Each coordinate is a big-endian 16-bit value, e.g. 300 gives 0x01 then 0x2C.
            buf[8 + i * 2] = (byte) (xy[i] >> 8);
            buf[9 + i * 2] = (byte) xy[i];
        }
        markData.mousePosSeq = buf;
        return markData;
    }

    @Test
    public void showsTheSharedScreenAndMarksOnIt() {
        ShadowQualerexVideoMeeting.startScreenShare("me");
        ShadowQualerexVideoMeeting.screenShareFrame(VIDEO_FORMAT.VFMT_ARGB32, 64, 48, argb(64, 48, Color.BLUE));
        TestSdk.drain();
        // The picture width follows the shared frame's width.
        assertEquals(64, mView.getPicWidth());
        // The overlay stays hidden until marking starts.
        assertEquals(View.GONE, mOverlay.getVisibility());

        ShadowQualerexVideoMeeting.startMark();
        TestSdk.drain();
        assertEquals(View.VISIBLE, mOverlay.getVisibility());

        // With 2 here, the 2-second idle below is enough for the sent mark to be deleted.
        mView.setMarkAutoDeleteTime(2);
        // Overlay points (50,50), (100,75), (150,100) divided by the scale, 320/64 = 5, become
        // (10,10), (20,15), (30,20).
        assertTrue(stroke(50, 50, 100, 75, 150, 100));
        ScreenMarkData sent = ShadowQualerexVideoMeeting.getMarks().get(0);
        // red, width 2, three points in snapshot pixels (scale 5)
        assertArrayEquals(new byte[]{(byte) 255, 0, 0, (byte) 255, 0, 2, 0, 3, 0, 10, 0, 10, 0, 20, 0, 15, 0, 30, 0, 20, 0, 0},
                sent.mousePosSeq);
        TestSdk.drain();
        // (100,75) lies on the stroke, so it shows the default red after the echo is drawn.
        assertEquals(Color.RED, drawnAt(100, 75));

        // After the auto-delete time has passed, the shadow's list is empty and the drawing is
        // gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestSdk.drain();
        assertTrue(ShadowQualerexVideoMeeting.getMarks().isEmpty());
        // had the echo been added twice, a copy would still be drawn
        assertEquals(Color.BLUE, drawnAt(100, 75));
    }

    @Test
    public void onlyTheSharerOrAllowedOthersMayMark() {
        shareAndMark("me", 64, 48);
        // The sharer may always mark.
        assertTrue(stroke(10, 10, 20, 20));

        shareAndMark("bob", 64, 48);
        // Another user is sharing and marking by others is not enabled, so the touch is refused
        // and nothing is sent.
        assertFalse(stroke(10, 10, 20, 20));
        assertTrue(ShadowQualerexVideoMeeting.getMarks().isEmpty());
        // Once others may mark, the same stroke is taken and one mark is sent.
        ShadowQualerexVideoMeeting.enableOtherMark(true);
        TestSdk.drain();
        assertTrue(stroke(10, 10, 20, 20));
        assertEquals(1, ShadowQualerexVideoMeeting.getMarks().size());
    }

    @Test
    public void packingAndDrawingAgree() {
        shareAndMark("me", 64, 48);
        // 0xff20c040 is packed as ff, 40, c0, 20: alpha, blue, green, red, the same order mark()
        // writes.
        mView.setMarkColor(0xff20c040);
        mView.setMarkWidth((short) 6);
        stroke(50, 50, 100, 75, 150, 100);
        byte[] sent = ShadowQualerexVideoMeeting.getMarks().get(0).mousePosSeq;
        // Bytes 4-7 hold width 6 and point count 3.
        assertArrayEquals(new byte[]{(byte) 0xff, 0x40, (byte) 0xc0, 0x20, 0, 6, 0, 3}, Arrays.copyOf(sent, 8));
        TestSdk.drain();
        assertEquals(0xff20c040, drawnAt(100, 75));

        // After clearing, a one-point type-1 mark at (20,15) and a type-99 mark through the same
        // spot arrive; blue at (100,75) means neither is drawn there.
        ShadowQualerexVideoMeeting.clearAllMarks();
        ShadowQualerexVideoMeeting.remoteMark(mark("one", 1, Color.RED, 20, 15));
        ShadowQualerexVideoMeeting.remoteMark(mark("unknown", 99, Color.RED, 10, 10, 20, 15, 30, 20));
        TestSdk.drain();
        assertEquals(Color.BLUE, drawnAt(100, 75));
    }

    @Test
    public void theSnapshotIsFittedAndTouchesMappedToIt() {
        // 2:1 in 320x240: scale 5, 320x160 at y 40
        shareAndMark("me", 64, 32);
        // The fit uses the smaller ratio: min(320/64, 240/32) = min(5, 7.5) = 5, and the 160 rows
        // left over are split, 40 above and 40 below.
        assertEquals("0,40 320x160", mOverlay.getLeft() + "," + mOverlay.getTop() + " " + mOverlay.getWidth() + "x" + mOverlay.getHeight());
        stroke(50, 25, 100, 50);
        // Touches are relative to the overlay's top-left corner, so (50,25) and (100,50) divided
        // by 5 give (10,5) and (20,10).
        assertArrayEquals(new byte[]{0, 10, 0, 5, 0, 20, 0, 10}, Arrays.copyOfRange(ShadowQualerexVideoMeeting.getMarks().get(0).mousePosSeq, 8, 16));

        // 2:3: scale 5, 160x240 at x 80
        ShadowQualerexVideoMeeting.stopScreenShare();
        // Stops the current share so that the next shareAndMark starts a new one.
        TestSdk.drain();
        shareAndMark("me", 32, 48);
        // min(320/32, 240/48) = min(10, 5) = 5 gives 160 wide, centred at (320 - 160) / 2 = 80.
        assertEquals("80,0 160x240", mOverlay.getLeft() + "," + mOverlay.getTop() + " " + mOverlay.getWidth() + "x" + mOverlay.getHeight());
    }

    @Test
    public void remoteMarksAreAddedDeletedAndReplaced() {
        // Mark a at y 10 and mark b at y 30 map to overlay y 50 and 150, and x 10..20 maps to
        // 50..100, so x 75 hits each line.
        shareAndMark("bob", 64, 48);
        ShadowQualerexVideoMeeting.remoteMark(mark("a", 1, Color.RED, 10, 10, 20, 10));
        ShadowQualerexVideoMeeting.remoteMark(mark("b", 1, Color.GREEN, 10, 30, 20, 30));
        TestSdk.drain();
        assertEquals(Color.RED, drawnAt(75, 50));
        assertEquals(Color.GREEN, drawnAt(75, 150));

        // Deleting a by ID leaves b drawn.
        ShadowQualerexVideoMeeting.delMarks(Collections.singletonList("a"), "bob");
        TestSdk.drain();
        assertEquals(Color.BLUE, drawnAt(75, 50));
        assertEquals(Color.GREEN, drawnAt(75, 150));

        // a full list replaces what is drawn
        ShadowQualerexVideoMeeting.remoteMark(mark("c", 1, Color.RED, 10, 10, 20, 10));
        TestSdk.drain();
        assertEquals(Color.RED, drawnAt(75, 50));
        // A full list holding only b replaces everything drawn, removing c.
        MeetingCallback.getInstance().sendAllMarkData(new ArrayList<>(Collections.singletonList(mark("b", 1, Color.GREEN, 10, 30, 20, 30))));
        TestSdk.drain();
        assertEquals(Color.BLUE, drawnAt(75, 50));
        assertEquals(Color.GREEN, drawnAt(75, 150));
    }

    /**
     * Results carrying STATE_ERR for stopping marking, starting marking and stopping the share all
     * leave mark a drawn; only a NOERR result for stopping marking clears it.
     */
    @Test
    public void resultsWithAnErrorChangeNothing() {
        shareAndMark("bob", 64, 48);
        ShadowQualerexVideoMeeting.remoteMark(mark("a", 1, Color.RED, 10, 10, 20, 10));
        TestSdk.drain();

        MeetingCallback.getInstance().stopScreenMarkRslt(CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_STATE_ERR);
        MeetingCallback.getInstance().startScreenMarkRslt(CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_STATE_ERR);
        MeetingCallback.getInstance().stopScreenShareRslt(CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_STATE_ERR);
        TestSdk.drain();
        assertEquals(Color.RED, drawnAt(75, 50));

        MeetingCallback.getInstance().stopScreenMarkRslt(CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR);
        TestSdk.drain();
        // Blue, the shared frame's colour, shows that no mark covers the point any more.
        assertEquals(Color.BLUE, drawnAt(75, 50));
    }
}
