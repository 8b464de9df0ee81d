/*
 * Stand-in for the native meeting engine and the meeting server behind it (the engine is not part
 * of this project). A Robolectric shadow of QualerexVideoMeeting's natives: it keeps what the
 * engine would hold and does its work from its input. The static methods under "server side" make
 * the server's events happen; each is delivered, as a network would, by a post to the main looper
 * that calls the callback the SDK handed over with setCallback.
 */
package stubs.engine;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.qualerex.cloudroomvideosdk.QualerexVideoMeeting;
import com.qualerex.cloudroomvideosdk.QualerexVideoMeeting.QualerexVideoCallback;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.RawFrame;
import com.qualerex.cloudroomvideosdk.model.ScreenMarkData;
import com.qualerex.cloudroomvideosdk.model.Size;
import com.qualerex.cloudroomvideosdk.model.UsrVideoId;
import com.qualerex.cloudroomvideosdk.model.VIDEO_FORMAT;
import com.qualerex.cloudroomvideosdk.model.VSTATUS;
import com.qualerex.cloudroomvideosdk.model.VideoFrame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@Implements(QualerexVideoMeeting.class)
public class ShadowQualerexVideoMeeting {
    private static final Object LOCK = new Object();

    private static QualerexVideoCallback sCallback;
    private static String sMyUserID = "me";
    private static ArrayList<UsrVideoId> sWatched = new ArrayList<>();
    private static int sWatchCount = 0;
    private static HashMap<UsrVideoId, RawFrame> sFrames = new HashMap<>();
    private static long sFrameTime = 0;
    private static String sSharer = "";
    private static RawFrame sShareFrame = null;
    private static boolean sMarked = false;
    private static boolean sEnableOtherMark = false;
    private static ArrayList<ScreenMarkData> sMarks = new ArrayList<>();
    private static int sMarkSeq = 0;

    public static void reset() {
        synchronized (LOCK) {
            sCallback = null;
            sMyUserID = "me";
            sWatched = new ArrayList<>();
            sWatchCount = 0;
            sFrames = new HashMap<>();
            sSharer = "";
            sShareFrame = null;
            sMarked = false;
            sEnableOtherMark = false;
            sMarks = new ArrayList<>();
        }
    }

    // ---------------------------------------------------------------- the engine (natives)

    @Implementation
    protected void setCallback(QualerexVideoCallback callback) {
        sCallback = callback;
    }

    @Implementation
    protected void exitMeetingNative() {
        synchronized (LOCK) {
            sWatched = new ArrayList<>();
        }
    }

    @Implementation
    protected void watchVideos(ArrayList<UsrVideoId> videoIDs) {
        synchronized (LOCK) {
            sWatched = new ArrayList<>(videoIDs);
            sWatchCount++;
        }
    }

    @Implementation
    protected boolean getVideoImg(UsrVideoId videoID, VideoFrame frame) {
        synchronized (LOCK) {
            RawFrame latest = sFrames.get(videoID);
            if (latest == null) {
                return false;
            }
            copyFrame(latest, frame);
            return true;
        }
    }

    @Implementation
    protected String getMyUserID() {
        return myUserID();
    }

    @Implementation
    protected boolean isScreenShareStarted() {
        synchronized (LOCK) {
            return !sSharer.isEmpty();
        }
    }

    @Implementation
    protected String getScreenSharer() {
        synchronized (LOCK) {
            return sSharer;
        }
    }

    @Implementation
    protected boolean isMarkedState() {
        synchronized (LOCK) {
            return sMarked;
        }
    }

    @Implementation
    protected boolean isEnableOtherMark() {
        synchronized (LOCK) {
            return sEnableOtherMark;
        }
    }

    @Implementation
    protected RawFrame getShareScreenDecodeImg() {
        synchronized (LOCK) {
            if (sShareFrame == null) {
                return null;
            }
            RawFrame frame = new RawFrame();
            copyFrame(sShareFrame, frame);
            return frame;
        }
    }

    /**
     * Gives the mark its id, keeps it, and sends it back to the meeting as the server broadcasts it.
     */
    @Implementation
    protected void sendMarkData(ScreenMarkData markData) {
        synchronized (LOCK) {
            markData.markID = "mark" + (++sMarkSeq);
        }
        remoteMark(markData);
    }

    @Implementation
    protected void delMarkData(ArrayList<String> markIDs) {
        delMarks(new ArrayList<>(markIDs), myUserID());
    }

    // ---------------------------------------------------------------- server side

    public static String myUserID() {
        synchronized (LOCK) {
            return sMyUserID;
        }
    }

    /**
     * The user this device is logged in as.
     */
    public static void setMyUserID(String userID) {
        synchronized (LOCK) {
            sMyUserID = userID;
        }
    }

    public static ArrayList<UsrVideoId> getWatchedVideos() {
        synchronized (LOCK) {
            return new ArrayList<>(sWatched);
        }
    }

    public static int getWatchCount() {
        synchronized (LOCK) {
            return sWatchCount;
        }
    }

    public static ArrayList<ScreenMarkData> getMarks() {
        synchronized (LOCK) {
            return new ArrayList<>(sMarks);
        }
    }

    public static void enterMeeting(final CRVIDEOSDK_ERR_DEF result) {
        post(new Event() {
            @Override
            public void deliver(QualerexVideoCallback callback) {
                callback.enterMeetingRslt(result);
            }
        });
    }

    public static void userEnterMeeting(final String userID) {
        post(new Event() {
            @Override
            public void deliver(QualerexVideoCallback callback) {
                callback.userEnterMeeting(userID);
            }
        });
    }

    public static void videoStatusChanged(final String userID, final VSTATUS oldStatus, final VSTATUS newStatus) {
        post(new Event() {
            @Override
            public void deliver(QualerexVideoCallback callback) {
                callback.videoStatusChanged(userID, oldStatus, newStatus);
            }
        });
    }

    /**
     * A frame of the given video arrives; it becomes that video's latest frame.
     */
    public static void videoFrame(final UsrVideoId videoID, VIDEO_FORMAT fmt, int width, int height, byte[] dat) {
        final long frameTime;
        synchronized (LOCK) {
            RawFrame frame = makeFrame(fmt, width, height, dat);
            sFrames.put(videoID, frame);
            frameTime = frame.frameTime;
        }
        post(new Event() {
            @Override
            public void deliver(QualerexVideoCallback callback) {
                callback.notifyVideoData(videoID, frameTime);
            }
        });
    }

    public static void startScreenShare(String sharerID) {
        synchronized (LOCK) {
            sSharer = sharerID;
            sShareFrame = null;
        }
        post(new Event() {
            @Override
            public void deliver(QualerexVideoCallback callback) {
                callback.notifyScreenShareStarted();
            }
        });
    }

    public static void screenShareFrame(VIDEO_FORMAT fmt, final int width, final int height, byte[] dat) {
        final String sharer;
        synchronized (LOCK) {
            sShareFrame = makeFrame(fmt, width, height, dat);
            sharer = sSharer;
        }
        final Size size = new Size();
        size.width = width;
        size.height = height;
        post(new Event() {
            @Override
            public void deliver(QualerexVideoCallback callback) {
                callback.notifyScreenShareData(sharer, new Rect(0, 0, width, height), size);
            }
        });
    }

    /**
     * Ends the share, and with it any marking.
     */
    public static void stopScreenShare() {
        synchronized (LOCK) {
            sSharer = "";
            sShareFrame = null;
            sMarked = false;
            sMarks.clear();
        }
        post(new Event() {
            @Override
            public void deliver(QualerexVideoCallback callback) {
                callback.notifyScreenShareStopped();
            }
        });
    }

    public static void startMark() {
        setMarked(true);
        post(new Event() {
            @Override
            public void deliver(QualerexVideoCallback callback) {
                callback.notifyScreenMarkStarted();
            }
        });
    }

    public static void stopMark() {
        setMarked(false);
        post(new Event() {
            @Override
            public void deliver(QualerexVideoCallback callback) {
                callback.notifyScreenMarkStopped();
            }
        });
    }

    private static void setMarked(boolean marked) {
        synchronized (LOCK) {
            sMarked = marked;
            sMarks.clear();
        }
    }

    public static void enableOtherMark(final boolean enable) {
        synchronized (LOCK) {
            sEnableOtherMark = enable;
        }
        post(new Event() {
            @Override
            public void deliver(QualerexVideoCallback callback) {
                callback.enableOtherMark(enable);
            }
        });
    }

    /**
     * A mark arrives from the server; each member gets its own copy, as over a network.
     */
    public static void remoteMark(ScreenMarkData markData) {
        final ScreenMarkData copy = copyMark(markData);
        synchronized (LOCK) {
            sMarks.add(copyMark(copy));
        }
        post(new Event() {
            @Override
            public void deliver(QualerexVideoCallback callback) {
                callback.sendMarkData(copy);
            }
        });
    }

    public static void delMarks(final List<String> markIDs, final String operatorID) {
        synchronized (LOCK) {
            for (int i = sMarks.size() - 1; i >= 0; i--) {
                if (markIDs.contains(sMarks.get(i).markID)) {
                    sMarks.remove(i);
                }
            }
        }
        post(new Event() {
            @Override
            public void deliver(QualerexVideoCallback callback) {
                callback.delMarkData(markIDs, operatorID);
            }
        });
    }

    public static void clearAllMarks() {
        synchronized (LOCK) {
            sMarks.clear();
        }
        post(new Event() {
            @Override
            public void deliver(QualerexVideoCallback callback) {
                callback.clearAllMarks();
            }
        });
    }

    // ---------------------------------------------------------------- helpers

    private interface Event {
        void deliver(QualerexVideoCallback callback);
    }

    private static void post(final Event event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                QualerexVideoCallback callback = sCallback;
                if (callback != null) {
                    event.deliver(callback);
                }
            }
        });
    }

    private static RawFrame makeFrame(VIDEO_FORMAT fmt, int width, int height, byte[] dat) {
        RawFrame frame = new RawFrame();
        frame.fmt = fmt;
        frame.frameWidth = width;
        frame.frameHeight = height;
        frame.dat = dat.clone();
        frame.frameTime = ++sFrameTime;
        return frame;
    }

    private static void copyFrame(RawFrame from, RawFrame to) {
        if (to.dat == null || to.dat.length != from.dat.length) {
            to.dat = new byte[from.dat.length];
        }
        System.arraycopy(from.dat, 0, to.dat, 0, from.dat.length);
        to.fmt = from.fmt;
        to.frameWidth = from.frameWidth;
        to.frameHeight = from.frameHeight;
        to.frameTime = from.frameTime;
    }

    private static ScreenMarkData copyMark(ScreenMarkData markData) {
        ScreenMarkData copy = new ScreenMarkData();
        copy.markID = markData.markID;
        copy.userID = markData.userID;
        copy.type = markData.type;
        copy.mousePosSeq = markData.mousePosSeq == null ? null : markData.mousePosSeq.clone();
        return copy;
    }

    static Bitmap latestVideoBitmap(UsrVideoId videoID) {
        synchronized (LOCK) {
            return toBitmap(sFrames.get(videoID));
        }
    }

    static Bitmap shareScreenBitmap() {
        synchronized (LOCK) {
            return toBitmap(sShareFrame);
        }
    }

    /**
     * ARGB32 (RGBA bytes) is copied; YUV420P is converted as CRGLYUVProgram's shader does.
     */
    private static Bitmap toBitmap(RawFrame frame) {
        if (frame == null || frame.frameWidth <= 0 || frame.frameHeight <= 0) {
            return null;
        }
        int w = frame.frameWidth;
        int h = frame.frameHeight;
        int[] pixels = new int[w * h];
        if (frame.fmt == VIDEO_FORMAT.VFMT_ARGB32) {
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = ((frame.dat[i * 4 + 3] & 0xff) << 24) | ((frame.dat[i * 4] & 0xff) << 16)
                        | ((frame.dat[i * 4 + 1] & 0xff) << 8) | (frame.dat[i * 4 + 2] & 0xff);
            }
        } else if (frame.fmt == VIDEO_FORMAT.VFMT_YUV420P) {
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int uv = (y / 2) * (w / 2) + x / 2;
                    float lum = 1.1643f * ((frame.dat[y * w + x] & 0xff) - 16);
                    float u = (frame.dat[w * h + uv] & 0xff) - 128;
                    float v = (frame.dat[w * h + w * h / 4 + uv] & 0xff) - 128;
                    pixels[y * w + x] = 0xff000000 | (clamp(lum + 1.5958f * v) << 16)
                            | (clamp(lum - 0.39173f * u - 0.81290f * v) << 8) | clamp(lum + 2.017f * u);
                }
            }
        } else {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
