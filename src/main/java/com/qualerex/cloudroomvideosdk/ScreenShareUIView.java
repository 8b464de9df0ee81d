/*
 * Shows a shared screen and lets users draw pen marks over a still copy of it. When sharing, the
 * frame comes from getFrame through the GL texture parent. When marking, a child
 * ScreenShareMarkView shows a bitmap from the native layer, scaled to fit, with every mark painted
 * on top. Marks live in one static list that mMarkCallback keeps in step with meeting events,
 * while each view's mCallback only relayouts and redraws. A finished stroke is packed into a byte
 * buffer, sent to the meeting, stored locally, and may be scheduled for auto-deletion through the
 * main handler.
 */
package com.qualerex.cloudroomvideosdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.RawFrame;
import com.qualerex.cloudroomvideosdk.model.ScreenMarkData;
import com.qualerex.cloudroomvideosdk.model.Size;
import com.qualerex.tool.AndroidTool;
import com.qualerex.tool.CRLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Suppresses lint warnings for the touch listener, which has no click handling, and for the Rect
 * and Path objects created inside onDraw.
 */
@SuppressLint({"ClickableViewAccessibility", "DrawAllocation"})
public class ScreenShareUIView extends CRGLTextureView {

    // Each constructor passes its arguments on to the GL texture view, then adds the hidden mark
    // overlay through initScreenShareView.
    public ScreenShareUIView(Context context) {
        super(context);
        initScreenShareView();
    }

    public ScreenShareUIView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScreenShareView();
    }

    public ScreenShareUIView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScreenShareView();
    }

    @SuppressLint("NewApi")
    public ScreenShareUIView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initScreenShareView();
    }

    /**
     * 标记（标注）方式枚举
     */
    public enum JobType
    {
        JS_NULL, /* 空 */
        JS_PEN, /* 画笔 */
        JS_BOLDPEN, /* 粗笔 */
        JS_LINE, /* 直线 */
        JS_ARROWLINE, /* 箭头线 */
        JS_RECT, /* 空心矩形 */

        JobType_BUTT
    }

    // Created once in initScreenShareView, so every callback may dereference it without a null
    // check.
    private ScreenShareMarkView mScreenShareMarkView = null;
    // Applied to strokes drawn locally; its alpha, blue, green and red bytes are copied into the
    // first four bytes of each outgoing mark packet.
    private int mMarkColor = Color.RED;
    // Stroke width in pixels, used both for the live path and as the big-endian short at bytes 4
    // and 5 of a mark packet.
    private short mMarkWidthPixel = 2;

    private static final int MSG_DELETE_MARK = 1000;

    // Runs on the thread whose Looper was current when the view was created, and handles only
    // MSG_DELETE_MARK; any other message returns false so it passes on to other handling.
    private Handler mMainHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_DELETE_MARK) {
                // The message carries the mark ID set by the touch-up handler; deleting through
                // the meeting lets the delMarkData callbacks remove it from the local list and
                // trigger a redraw.
                String delMarkID = (String) msg.obj;
                ArrayList<String> markIDs = new ArrayList<>();
                markIDs.add(delMarkID);
                QualerexVideoMeeting.getInstance().delMarkData(markIDs);
                return true;
            }
            return false;
        }
    });
    // Static, so every instance of this view reads and draws the same marks; it is changed by
    // mMarkCallback and by the local touch-up handler.
    private static ArrayList<ScreenMarkData> mAllMarkDatas = new ArrayList<>(); //存储所有标注数据包的数组
    // Points are stored in bitmap coordinates (touch position divided by mShowScale), so the same
    // stroke redraws correctly after the overlay is rescaled.
    private ArrayList<PointF> mMarkingPath = new ArrayList<>(); //正在标注时的标注位置数组
    private boolean mMarkEnable = false;          //true表示持有标注权限
    private Bitmap mScreenMarkBGBitMap = null;      //标注目标参考图片
    // Ratio of overlay pixels to bitmap pixels, set by updateShowScale; touch input is divided by
    // it and drawing multiplies by it.
    private float mShowScale = 1.0f;                //接收端的图片显示比例
    private Paint mPaint = null;
    private boolean mBRedrawMarking = false;          //为true时只重绘正在标注的路径

    // Static, so its handlers can touch only the static mark list; it starts, stops or entering a
    // meeting by emptying the list, and on a full resend it replaces the list's contents.
    public static CRMeetingCallback mMarkCallback = new CRMeetingCallback() {
        @Override
        public void notifyScreenMarkStarted() {
            mAllMarkDatas.clear();
        }

        @Override
        public void notifyScreenMarkStopped() {
            mAllMarkDatas.clear();
        }

        @Override
        public void startScreenMarkRslt(CRVIDEOSDK_ERR_DEF resultCode) {
            if (resultCode == CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR) {
                // A successful start result is handled the same way as a started notification, so
                // the list is cleared either way.
                notifyScreenMarkStarted();
            }
        }

        @Override
        public void stopScreenMarkRslt(CRVIDEOSDK_ERR_DEF resultCode) {
            if (resultCode == CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR) {
                notifyScreenMarkStopped();
            }
        }

        @Override
        public void enterMeetingRslt(CRVIDEOSDK_ERR_DEF resultcode) {
            mAllMarkDatas.clear();
        }

        @Override
        public void sendMarkData(ScreenMarkData markData) {
            // Ignores duplicates by equals, so a mark this device already added on touch-up is not
            // stored twice if the meeting echoes it back.
            if (mAllMarkDatas.contains(markData)) {
                return;
            }

            mAllMarkDatas.add(markData);
            CRLog.d("sendMarkData:" + mAllMarkDatas.size());
        }

        @Override
        public void delMarkData(List<String> markIDs, String userID) {
            CRLog.d("delMarkData " + markIDs + " " + mAllMarkDatas.size());
            for (String mkID : markIDs) {
                // The inner loop removes only the first match for each ID and then breaks, which
                // stops it before the cached iLen can run past the list's shrunken size.
                for (int i = 0,iLen = mAllMarkDatas.size(); i < iLen; i++) {
                    ScreenMarkData delMarkData = mAllMarkDatas.get(i);
                    if (mkID.equals(delMarkData.markID)) {
                        mAllMarkDatas.remove(delMarkData);
                        break;
                    }
                }
            }
        }

        @Override
        public void clearAllMarks() {
            mAllMarkDatas.clear();
        }

        @Override
        public void sendAllMarkData(ArrayList<ScreenMarkData> allMarkData) {
            // Replaces rather than merges, so any local mark absent from allMarkData is dropped.
            mAllMarkDatas.clear();
            mAllMarkDatas.addAll(allMarkData);
            CRLog.d("sendMarkData:" + mAllMarkDatas.size());
        }
    };

    // Per-view handler that reacts to the same meeting events as mMarkCallback but only refreshes
    // layout, permissions and drawing; it is registered while the mark view is attached to a
    // window.
    private CRMeetingCallback mCallback = new CRMeetingCallback() {
        @Override
        public void notifyScreenShareStarted() {
            // Marking permission is taken from the meeting's other-mark setting, and updateView
            // then widens it for the sharer.
            clear();
            mScreenShareMarkView.setMarkEnable(QualerexVideoMeeting.getInstance().isEnableOtherMark());
            mScreenShareMarkView.updateScreenMark();
            updateView();
        }

        @Override
        public void notifyScreenShareStopped() {
            clear();
            mScreenShareMarkView.updateScreenMark();
            // Invokes this handler's own marked-stopped method, so the overlay is refreshed and
            // hidden if marking has ended.
            notifyScreenMarkStopped();
        }

        @Override
        public void notifyScreenShareData(String userID, Rect roi,	Size size) {
            // In marked state the live frame is not rendered; updateScreenMark returns at once if
            // a background bitmap is already held, so the marked image stays frozen.
            if (QualerexVideoMeeting.getInstance().isMarkedState()) {
                mScreenShareMarkView.updateScreenMark();
            } else {
                notifyFrameReady(userID);
            }
        }

        @Override
        public void notifyScreenMarkStarted() {
            mScreenShareMarkView.updateScreenMark();    //标注后需要重新计算布局
            updateView();
        }

        @Override
        public void notifyScreenMarkStopped() {
            mScreenShareMarkView.updateScreenMark();
            updateView();
        }

        @Override
        public void startScreenShareRslt(CRVIDEOSDK_ERR_DEF resultCode) {
            if (resultCode == CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR) {
                notifyScreenShareStarted();
            }
        }

        @Override
        public void sendMarkData(ScreenMarkData markData) {
            // Each mark change only requests a redraw here; the static list itself is updated by
            // mMarkCallback.
            mScreenShareMarkView.postInvalidate();
        }

        @Override
        public void sendAllMarkData(ArrayList<ScreenMarkData> allMarkData) {
            mScreenShareMarkView.postInvalidate();
        }

        @Override
        public void delMarkData(List<String> markIDs, String userID) {
            mScreenShareMarkView.postInvalidate();
        }

        @Override
        public void clearAllMarks() {
            mScreenShareMarkView.postInvalidate();
        }

        @Override
        public void enableOtherMark(boolean enable) {
            mScreenShareMarkView.setMarkEnable(enable);
        }

        @Override
        public void startScreenMarkRslt(CRVIDEOSDK_ERR_DEF resultCode) {
            if (resultCode == CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR) {
                notifyScreenMarkStarted();
            }
        }

        @Override
        public void stopScreenShareRslt(CRVIDEOSDK_ERR_DEF resultCode) {
            if (resultCode == CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR) {
                notifyScreenShareStopped();
            }
        }

        @Override
        public void stopScreenMarkRslt(CRVIDEOSDK_ERR_DEF resultCode) {
            if (resultCode == CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR) {
                notifyScreenMarkStopped();
            }
        }

        @Override
        public void enterMeetingRslt(CRVIDEOSDK_ERR_DEF resultcode) {
            if (resultcode == CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR) {
                updateView();
                mScreenShareMarkView.updateScreenMark();
                // Logs the current permission flag after entering a meeting so that the touch
                // state can be checked in logs.
                CRLog.d("enableOtherMark " + mMarkEnable);
            }
        }
    };

    // The overlay fills the parent but starts hidden; updateView shows it only in marked state,
    // and updateShowScale later shrinks it to the bitmap's shown area.
    private void initScreenShareView() {
        TAG = "ScreenShareUIView";

        RelativeLayout.LayoutParams vLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        mScreenShareMarkView = new ScreenShareMarkView(getContext());
        addView(mScreenShareMarkView, vLayoutParams);
        mScreenShareMarkView.setVisibility(View.GONE);
    }

    @Override
    public void onLayoutTureView(int left, int top, int right, int bottom) {

    }

    // Reads the meeting state each time rather than caching it: the sharer can always mark, and
    // others only when the meeting allows it, and the overlay shows only while marking is active.
    // getScreenSharer must not return null here, because equals is called on it.
    private void updateView() {
        boolean isStarted = QualerexVideoMeeting.getInstance().isScreenShareStarted();
        boolean isMarked = QualerexVideoMeeting.getInstance().isMarkedState();
        String sharerID = QualerexVideoMeeting.getInstance().getScreenSharer();
        String myUserID = QualerexVideoMeeting.getInstance().getMyUserID();

        boolean enableOtherMark = QualerexVideoMeeting.getInstance().isEnableOtherMark();
        mScreenShareMarkView.setMarkEnable(enableOtherMark || sharerID.equals(myUserID));
        mScreenShareMarkView.setVisibility((isMarked)?View.VISIBLE:View.GONE);

        CRLog.d("%s updateView isScreenShareStarted:%s isMarkedState:%s mScreenShareMarkView:%d-%dX%d ViewSize:%dX%d",
            TAG,(isStarted)?"true":"false",(!isMarked)?"false":"true",
                mScreenShareMarkView.getVisibility(),mScreenShareMarkView.getWidth(),mScreenShareMarkView.getHeight(),
                getWidth(),getHeight()
                );
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        return false;
    }

    // Gives the GL renderer no frame while the view is hidden or the decoded image is missing or
    // empty, so only a frame with pixel data is passed on.
    @Override
    public RawFrame getFrame(Object o) {
        if (getVisibility() != VISIBLE) {
            return null;
        }

        RawFrame img = QualerexVideoMeeting.getInstance().getShareScreenDecodeImg();
        if (img == null) {
            return null;
        }

        boolean isValid = img.dat != null && img.dat.length > 0;
        if (!isValid) {
            return null;
        }

        return img;
    }

    // Returns null when no share is running; otherwise asks the native layer for the current
    // shared image, saying whether this user is the sharer.
    @Override
    public Bitmap getDrawingBitmap() {
        if (!QualerexVideoMeeting.getInstance().isScreenShareStarted()) {
            return null;
        }

        boolean isMasterShare = QualerexVideoMeeting.getInstance().getScreenSharer().equals(QualerexVideoMeeting.getInstance().getMyUserID());
        return getShareScreenBitmap(isMasterShare);
    }

    private native Bitmap getShareScreenBitmap(boolean isMasterShare);

    @Override
    public void onTextureLayoutChanged(int left, int top, int right, int bottom) {
        CRLog.d(TAG + ":onTextureLayoutChanged " + left + ":" + top + ":" + right + ":" + bottom);
    }

    @Override
    public void onTextureVisibilityChanged(int visibility) {

    }

    // When the view becomes visible during a share, both the permissions and the background bitmap
    // are refreshed, since events may have arrived while it was hidden.
    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        boolean isVisibility = (visibility == VISIBLE);
        if (isVisibility && QualerexVideoMeeting.getInstance().isScreenShareStarted()) {
            updateView();
            mScreenShareMarkView.updateScreenMark();
        }
    }

    /**
     * 本地标注画图View
     */
    public class ScreenShareMarkView extends View{

        /**
         * Byte offset of the point count in a mark packet; bytes 0 to 3 hold the colour and bytes
         * 4 and 5 the width.
         */
        private static final int POINT_POS = 6;    //点数在标注数据中的位置

        public ScreenShareMarkView(Context context) {
            super(context);
            init();
        }
        public ScreenShareMarkView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }
        public ScreenShareMarkView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init();
        }
        /**
         * Sets up the Paint held by the outer view, which this overlay shares for both the live
         * path and the stored marks; the 1dp width is replaced before each stroke.
         */
        private void init() {
            mPaint = new Paint();
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setAntiAlias(true);
            mPaint.setStrokeWidth(AndroidTool.dip2px(getContext(), 1));
        }

        @Override
        public void onAttachedToWindow() {
            super.onAttachedToWindow();
            QualerexVideoMeeting.getInstance().registerCallback(mCallback);
        }

        @Override
        public void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            QualerexVideoMeeting.getInstance().unregisterCallback(mCallback);
        }

        /**
         * Attached only while marking is allowed (see setMarkEnable). The down event starts a
         * fresh path, move events add points and redraw, and the up event closes the stroke into a
         * packet. Returning true claims the whole gesture, so move and up events keep arriving.
         */
        private View.OnTouchListener mOnTouchListener = new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!mMarkEnable) {
                    return false;
                }

                // 获取到手指处的横坐标和纵坐标
                float x = event.getX();
                float y = event.getY();

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mMarkingPath.clear();    //必须clear()，翻新对象不用new，降低GC影响
                    // Dividing by mShowScale turns view pixels into bitmap pixels; for example a
                    // touch at x=540 with a scale of 0.5 is stored as x=1080.
                    mMarkingPath.add(new PointF(x/mShowScale, y/mShowScale));
                } else if(event.getAction() == MotionEvent.ACTION_MOVE) {
                    mMarkingPath.add(new PointF(x/mShowScale, y/mShowScale));
                    mBRedrawMarking = true;
                    invalidate();
                    mBRedrawMarking = false;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mMarkingPath.add(new PointF(x/mShowScale, y/mShowScale));
                    //发送标注坐标到服务器
                    ScreenMarkData markData = createScreenMarkData(JobType.JS_PEN, mMarkingPath);
                    QualerexVideoMeeting.getInstance().sendMarkData(markData);
                    // Added locally at once, so the new mark is drawn without waiting for the
                    // meeting to echo it back.
                    mAllMarkDatas.add(markData);

                    if (mAutoDeleteMarkTime > 0) {
                        Message delMsg = mMainHandler.obtainMessage(MSG_DELETE_MARK);
                        delMsg.obj = markData.markID;
                        // The delay is in seconds, so 5 becomes 5000 ms before the mark is deleted
                        // through the meeting; a value of 0 or less disables auto-deletion.
                        mMainHandler.sendMessageDelayed(delMsg, mAutoDeleteMarkTime*1000);
                    }

                    mMarkingPath.clear();
                    mScreenShareMarkView.postInvalidate();
                }
                return true;
            }
        };

        @Override
        public void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            CRLog.d(TAG + ":onSizeChanged " + w + ":" + h + " from " + oldw + ":" + oldh);
            // The scale depends on the parent's size, so it is recomputed whenever this view's
            // size changes.
            updateShowScale();
        }

        private PaintFlagsDrawFilter mPaintFlagsDrawFilter =  new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG); 

        /**
         * Draws in layers: a black fill, then the background bitmap stretched over the whole
         * overlay, then all stored marks and the stroke in progress, but only in marked state.
         * mBRedrawMarking skips the first layers so that just the live path is drawn.
         */
        @Override
        public void onDraw(Canvas canvas) {
            if (!mBRedrawMarking) {
                canvas.drawColor(Color.BLACK); //铺黑色背景
            }
            canvas.setDrawFilter(mPaintFlagsDrawFilter);
            if (mScreenMarkBGBitMap != null) {
                if (!mBRedrawMarking) {
                    // The overlay has already been laid out with the bitmap's aspect ratio by
                    // updateShowScale, so stretching the source rect over it does not distort the
                    // image.
                    Rect dstSrcRect = new Rect(0, 0, mScreenMarkBGBitMap.getWidth(), mScreenMarkBGBitMap.getHeight());
                    Rect dstRect = new Rect(0, 0, getWidth(), getHeight());
                    canvas.drawBitmap(mScreenMarkBGBitMap, dstSrcRect, dstRect, null); //铺共享桌面
                }

                if (QualerexVideoMeeting.getInstance().isMarkedState()) {
                    if (!mBRedrawMarking) {
                        drawAllMark(canvas);
                    }
                    drawMarkingPath(canvas);
                }
            }
            super.onDraw(canvas);
        }

        private void drawAllMark(Canvas canvas) {
            for (ScreenMarkData markData : mAllMarkDatas) {
                drawMark(canvas, markData);
            }
            CRLog.d("drawAllMark:" + mAllMarkDatas.size());
        }

        /**
         * Smooths the live stroke by using each recorded point as a control point and the midpoint
         * to the next one as the end point; with fewer than two points nothing is drawn, and the
         * curve ends at the midpoint of the last two points.
         */
        private void drawMarkingPath(Canvas canvas) {
            if (canvas == null ||  mMarkingPath.size() <= 1) {
                return;
            }

            mPaint.setColor(mMarkColor);
            mPaint.setStrokeWidth(mMarkWidthPixel);

            Path path = new Path();     //对于曲线有精度误差，需要单独分配
            PointF lastMarkPos = null;
            for (PointF markPos : mMarkingPath) {
                float x = markPos.x * mShowScale;
                float y = markPos.y * mShowScale;
                if (lastMarkPos == null) {
                    path.moveTo(x, y);
                } else {
                    float lx = lastMarkPos.x * mShowScale;
                    float ly = lastMarkPos.y * mShowScale;
                    float midX = (x + lx) / 2; 	//中心点
                    float midY = (y + ly) / 2;
                    path.quadTo(lx, ly, midX, midY);
                }
                lastMarkPos = markPos;
            }

            canvas.drawPath(path, mPaint);
        }

        /**
         * Packs a stroke as 4 colour bytes (alpha, blue, green, red), a short width, a short point
         * count, then x and y shorts for each point, all big-endian. For 3 points the buffer is
         * 2*2+6+3*4 = 22 bytes and the points fill offsets 8 to 19. Coordinates are cast to short,
         * so fractions are dropped.
         */
        private ScreenMarkData createScreenMarkData(JobType jobType, ArrayList<PointF> markPosArray) {
            ScreenMarkData markData = new ScreenMarkData();
            markData.userID = QualerexVideoMeeting.getInstance().getMyUserID();

            short pointCount = (short) markPosArray.size();
            byte[] buffer = new byte[2*2 + POINT_POS + pointCount*2*2];
            markData.type = jobType.ordinal();
            buffer[0] = (byte) Color.alpha(mMarkColor);
            buffer[1] = (byte) Color.blue(mMarkColor);
            buffer[2] = (byte) Color.green(mMarkColor);
            buffer[3] = (byte) Color.red(mMarkColor);
            short2ByteArray(buffer,4, mMarkWidthPixel);
            short2ByteArray(buffer,POINT_POS, pointCount);
            int nPos = 8;
            for (int i=0; i <pointCount; ++i) {
                PointF pos = markPosArray.get(i);
                short x = (short) pos.x;
                short y = (short) pos.y;
                short2ByteArray(buffer, nPos, x);
                nPos += 2;
                short2ByteArray(buffer, nPos, y);
                nPos += 2;
            }
            markData.mousePosSeq = buffer;
            return markData;
        }

        /**
         * Writes the high byte first; for example 300 is stored as 0x01, 0x2C.
         */
        private void short2ByteArray(byte[] buf, int pos, short s) {
            buf[pos] = (byte)(s >> 8);
            buf[pos+1] = (byte) s;
        }

        /**
         * Masking with 0xff stops sign extension of each byte; 0x01, 0x2C gives 256|44 = 300, and
         * 0xFF, 0xFE gives -2.
         */
        private short byteArray2Short(byte[] buf,int pos) {
            short s0 = (short) (buf[pos] & 0xff);
            short s1 = (short) (buf[pos+1] & 0xff);
            s0 <<= 8;
            return (short) (s0 | s1);
        }

        /**
         * 绘制某条标注
         *
         * @param canvas
         * @param markData
         */
        private void drawMark(Canvas canvas, ScreenMarkData markData) {
            if (canvas == null) {
                return;
            }

            // A type outside the enum's range is skipped rather than failing on the array lookup,
            // and known types other than JS_PEN draw nothing.
            JobType[] jobTypes = JobType.values();
            if (markData.type < 0 || markData.type >= jobTypes.length) {
                return;
            }
            JobType jobType = jobTypes[markData.type];
            switch (jobType) {
                case JS_PEN:
                    drawPenMark(canvas, mPaint, markData);
                    break;
                default:
                    break;
            }
        }

        /**
         * Reads the header written by createScreenMarkData and redraws the points with the same
         * midpoint curve as the live path. The loop stops when fewer than 4 bytes remain, not at
         * pointCount, and pointCount is used only to add the final tail segment.
         */
        private void drawPenMark(Canvas canvas, Paint paint, ScreenMarkData markData) {
            if (markData.mousePosSeq == null || markData.mousePosSeq.length < 8) {
                return;
            }
            short pointCount = byteArray2Short(markData.mousePosSeq, POINT_POS);
            if (pointCount <= 1) {
                return;
            }

            // The argb arguments take bytes 3, 2 and 1 as red, green and blue, which matches the
            // alpha, blue, green, red order used when packing.
            int color = Color.argb(markData.mousePosSeq[0] & 0xff, markData.mousePosSeq[3] & 0xff,
                    markData.mousePosSeq[2] & 0xff, markData.mousePosSeq[1] & 0xff);
            int sizePixel = byteArray2Short(markData.mousePosSeq, 4);

            mPaint.setColor(color);
            mPaint.setStrokeWidth(sizePixel);
            Path path = new Path();     //对于曲线有精度误差，需要单独分配

            int nPos = 8;
            int bufferLen = markData.mousePosSeq.length;
            float lastX = -1;
            float lastY = -1;
            for (int pos=0; nPos + 4 <= bufferLen; pos ++) {
                short sx = byteArray2Short(markData.mousePosSeq, nPos);
                nPos += 2;
                short sy = byteArray2Short(markData.mousePosSeq, nPos);
                nPos += 2;

                float x = sx * mShowScale;
                float y = sy * mShowScale;
                if (pos <= 0) {
                    path.moveTo(x, y);
                } else {
                    float midX = (x + lastX) / 2; 	//中心点
                    float midY = (y + lastY) / 2;
                    path.quadTo(lastX, lastY, midX, midY);
                    //解决尾部没画到最后一个点问题
                    if (pos >= pointCount-1) {
                        path.quadTo(midX, midY, x, y);
                    }
                }

                lastX = x;
                lastY = y;
            }

            canvas.drawPath(path, paint);
        }

        /**
         * In marked state, keeps an existing background bitmap and fetches one only when none is
         * held. Outside marked state, or when the fetch gives null, the old bitmap is recycled and
         * the overlay fills the parent. The scale is recomputed only when the bitmap's dimensions
         * change.
         */
        public void updateScreenMark() {
            Bitmap markBitmap = null;
            if (QualerexVideoMeeting.getInstance().isMarkedState()) {
                if (mScreenMarkBGBitMap != null) {
                    return;
                }

                markBitmap = getDrawingBitmap();
                if (markBitmap != null) {
                    CRLog.i("updateScreenMark bitmap:%dX%d", markBitmap.getWidth(), markBitmap.getHeight());
                } else {
                    CRLog.w("updateScreenMark bitmap is null");
                }
            }

            // Assumes the overlay has already been added to its parent; a null parent would fail
            // at the full-size layout call below.
            View parent = (View) getParent();
            int curWidth = 0;
            int curHeight = 0;
            if (mScreenMarkBGBitMap != null) {
                curWidth = mScreenMarkBGBitMap.getWidth();
                curHeight = mScreenMarkBGBitMap.getHeight();
            }
            int newWidth = 0;
            int newHeight = 0;
            if (markBitmap != null) {
                newWidth = markBitmap.getWidth();
                newHeight = markBitmap.getHeight();
            }

            if (markBitmap == null) {
                if (mScreenMarkBGBitMap != null) {
                    mScreenMarkBGBitMap.recycle();
                    mScreenMarkBGBitMap = null;
                }
                mScreenShareMarkView.layout(0, 0, parent.getWidth(), parent.getHeight());
            }
            mScreenMarkBGBitMap = markBitmap;

            if (curWidth != newWidth || curHeight != newHeight) {
                updateShowScale(); //存在旋转等计算上层显示问题
            }
            mScreenShareMarkView.postInvalidate();
        }

        /**
         * Fits the bitmap inside the parent, keeping its aspect ratio, and centres the overlay on
         * the shown area. For a 1080x1920 parent and a 1920x1080 bitmap, wScale=0.5625 and hScale
         * is about 1.78, so the width limits it: the height becomes 607 and y=(1920-607)/2=656,
         * giving bounds 0,656 to 1080,1263.
         */
        public void updateShowScale() {
            if (mScreenMarkBGBitMap == null) {
                return;
            }
            if (mScreenMarkBGBitMap.getWidth() <= 0) {
                return;
            }
            View parent = (View)getParent();
            float wScale = (float)parent.getWidth() / mScreenMarkBGBitMap.getWidth();
            float hScale = (float)parent.getHeight() / mScreenMarkBGBitMap.getHeight();
            int showWidth = parent.getWidth();
            int showHeight = parent.getHeight();
            if (wScale > hScale) {
                showWidth = (int) (mScreenMarkBGBitMap.getWidth() * hScale);
                mShowScale = hScale;
            } else {
                showHeight = (int) (mScreenMarkBGBitMap.getHeight() * wScale);
                mShowScale = wScale;
            }
            int x = (parent.getWidth() - showWidth) / 2;    //实际显示图片位置
            int y = (parent.getHeight() - showHeight) / 2;
            mScreenShareMarkView.layout(x, y, x+showWidth, y+showHeight);
        }

        /**
         * Without a listener, touches on the overlay are not consumed and go on to the views
         * below.
         */
        public void setMarkEnable(boolean markEnable) {
            mMarkEnable = markEnable;
            //没有标注权限的，直接不响应从层触摸事件
            setOnTouchListener((mMarkEnable)?mOnTouchListener:null);
        }
    }

    public int getMarkColor() {
        return mMarkColor;
    }
    public void setMarkColor(int color) {
        this.mMarkColor = color;
    }

    public short getMarkWidth() {
        return mMarkWidthPixel;
    }
    public void setMarkWidth(short width) {
        this.mMarkWidthPixel = width;
    }

    // Auto-delete delay in seconds, read when a stroke is finished; it applies only to marks drawn
    // after it is set.
    private int mAutoDeleteMarkTime = 0; //单位秒
    public void setMarkAutoDeleteTime(int time) {
        mAutoDeleteMarkTime = time;
    }
}
