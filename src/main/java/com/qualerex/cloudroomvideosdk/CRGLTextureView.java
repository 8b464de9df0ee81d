/*
 * Displays decoded video frames in a layout that holds one inner TextureView, drawing each frame
 * with a GL renderer picked by the frame's format. Callers pass frames to notifyFrameReady, which
 * hands them through one reused FrameRunnable to a render thread shared by every instance; there
 * onFrameReady converts them with the subclass's getFrame, creates the renderer on demand and
 * draws into the published SurfaceTexture. The TextureView's surface callbacks run on the main
 * thread and publish or withdraw the surface by posting to the render thread, where the renderer
 * is also created and destroyed. Frame sizes are posted back to the main thread, which sizes and
 * centers the inner view by the scale type. A format change, or the view becoming hidden or
 * detached, replaces the inner TextureView with a new one.
 */
package com.qualerex.cloudroomvideosdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;

import com.qualerex.cloudroomvideosdk.model.RawFrame;
import com.qualerex.cloudroomvideosdk.model.VIDEO_FORMAT;
import com.qualerex.tool.CRLog;
import com.qualerex.tool.ThreadHandler;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import static android.os.Process.THREAD_PRIORITY_DISPLAY;

/**
 * Listens to the inner view's surface and serves as the callback of mMainHandler; since this class
 * is abstract and defines no handleMessage, a concrete subclass supplies it.
 */
public abstract class CRGLTextureView extends RelativeLayout implements TextureView.SurfaceTextureListener, Handler.Callback {
    private static final String CLASS_NAME = "CRGLTextureView";
    /**
     * Replaced by updateLogTag and passed to each renderer when it is created, so renderer logs
     * carry the same prefix.
     */
    public String          TAG                = CLASS_NAME;

    /**
     * AUTO is resolved at layout time in updateTextureViewSize to CENTERINSIDE or CENTERCROP by
     * comparing aspect ratios.
     */
    public static final  int   SCALE_TYPE_AUTO = -1;  //根据宽高比例自动
    public static final  int   SCALE_TYPE_CENTERINSIDE = 0;  //原图大小适应视频视窗
    public static final  int   SCALE_TYPE_CENTERCROP   = 1;  //铺满视频显窗窗
    public static final  int   SCALE_TYPE_FITXY        = 2;  //拉伸适应视频显窗窗

    private CRGLBaseRender    mGLFrameRender      = null;  //帧渲染
    /**
     * Written only by runnables posted to the render thread, or inside onFrameReady on that
     * thread; while it is null onFrameReady drops every frame.
     */
    private SurfaceTexture    mRenderSurfaceTexture = null;  //渲染线程使用的SurfaceTexture
    private SurfaceTexture    mSurfaceTexture     = null;  //TextureView监听回调中保存的mSurfaceTexture
    /**
     * 0 is SCALE_TYPE_CENTERINSIDE, so the picture fits inside the view until setScaleType changes
     * it.
     */
    private int               mScaleType          = 0;
    private int               mPicFrameWidth      = 0;  //图片宽
    private int               mPicFrameHeight     = 0;  //图片高
    private long              mPicFrameTime       = 0;  //图片帧时间戳
    /**
     * Incremented per onSurfaceTextureUpdated call and reset by countUpdateFps.
     */
    private int               mTextureUpdateCount = 0;
    public  CRTextureView     mTextureView        = null;  //最底层TextureView
    private boolean           attachedToWindow    = false;
    /**
     * Starts as GONE, so the first attach to a window while visible counts as a change and
     * notifies the subclass.
     */
    private int               mTextureVisibility  = View.GONE;
    private int               mBGColor            = Color.BLACK;

    /**
     * Number of constructed instances; it decides when the shared render thread is created and
     * destroyed.
     */
    private static int mTextureViewCount;
    private static ThreadHandler  mRenderHandler;  //渲染线程,所有实例共享
    public  Handler               mMainHandler          = new Handler(Looper.getMainLooper(), this);  //主线程Handler
    private FrameSizeListener     mFrameSizeListener    = null;
    private long                  lastCountTime         = 0;  //上次统计时间

    /**
     * Index 0 puts the TextureView beneath any other children; MATCH_PARENT only holds until
     * updateTextureViewSize lays it out explicitly.
     */
    private void addTextureView(){
        mTextureView = new CRTextureView(getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mTextureView.setSurfaceTextureListener(this);
        addView(mTextureView,0,lp);
    }

    /**
     * On API 26 and later a SurfaceTexture that has been released also counts as unavailable.
     */
    public boolean isTextureAvailable(){
        boolean isAvailable = mRenderSurfaceTexture != null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) isAvailable = isAvailable && !mRenderSurfaceTexture.isReleased();
        return isAvailable;
    }

    //创建FrameRender
    private void createFrameRender(Object frame, VIDEO_FORMAT fmt){
        // Any existing renderer is destroyed first, so each call yields a renderer for the given
        // format; with no render surface or an unsupported format the renderer stays null.
        destroyFrameRender();

        if(mGLFrameRender == null && mRenderSurfaceTexture != null) {
            switch (fmt) {
                case VFMT_OESTEXTURE:
                    mGLFrameRender = new CRGLFrameRender(new CRGLOESProgram(), mBGColor);
                    break;
                case VFMT_ARGB32:
                    mGLFrameRender = new CRGLFrameRender(new CRGLRGBProgram(), mBGColor);
                    break;
                case VFMT_YUV420P:
                    mGLFrameRender = new CRGLFrameRender(new CRGLYUVProgram(), mBGColor);
                    break;
                default:
                    return;
            }

            mGLFrameRender.updateLogTag(TAG);
            mGLFrameRender.mFormat = fmt;

            CRLog.i(TAG + ":createFrameRender format:" + fmt);

            // Sets the initial viewport from the inner view's current size; later size changes
            // arrive through onSurfaceTextureSizeChanged.
            mGLFrameRender.onSurfaceChanged(mTextureView.getWidth(), mTextureView.getHeight());

            //重建需要重新刷新
            mLastFrameTime = 0;
        }
    }

    //销毁FrameRender
    private void destroyFrameRender(){
        if(mGLFrameRender != null)
            mGLFrameRender.destroyRender();

        mGLFrameRender = null;

        //重建需要重新刷新
        mLastFrameTime = 0;
    }

    public abstract RawFrame getFrame(Object obj);
    public abstract void onLayoutTureView(int l, int t, int r, int b);
    public abstract void onTextureLayoutChanged(int texture_w, int texture_h, int view_l, int view_t);
    public abstract void onTextureVisibilityChanged(int visibility);


    /**
     * The first instance, when the count is zero or below, starts the shared render thread at
     * display priority; every instance then adds one to the count.
     */
    private void init(){
        if(mTextureViewCount <= 0) {
            mTextureViewCount = 0;
            mRenderHandler = ThreadHandler.createHandler("TextureRender", THREAD_PRIORITY_DISPLAY);
            CRLog.i("%s:create render handler", CLASS_NAME);
        }

        ++mTextureViewCount;

        setBackgroundResource(android.R.color.black);
        setGravity(Gravity.CENTER);
        addTextureView();
    }

    public CRGLTextureView(Context context) {
        super(context);
        init();
    }

    public CRGLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CRGLTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @SuppressLint("NewApi")
    public CRGLTextureView(Context context, AttributeSet attrs, int defStyle, int styleRes) {
        super(context, attrs, defStyle, styleRes);
        init();
    }

    /**
     * Runs when the instance is garbage collected; the instance that brings the count to zero
     * stops the shared render thread.
     */
    @Override
    public void finalize() throws Throwable {
        --mTextureViewCount;
        if(mTextureViewCount <= 0) {
            if (mRenderHandler != null) {
                mRenderHandler.destroy();
            }
            mRenderHandler = null;
            mTextureViewCount = 0;

            CRLog.i("%s:destroy render handler", CLASS_NAME);
        }
    }

    private void updateTextureViewSize(){
        int parent_w = getWidth();
        int parent_h = getHeight();

        // Without a known picture size or before the layout has a size, the inner view simply
        // takes the full parent size.
        if(mPicFrameWidth > 0 && mPicFrameHeight > 0 && parent_w > 0 && parent_h > 0) {
            int scale_type = mScaleType;

            // In a 1080x1920 parent, a 640x480 picture gives 0.5625 against 1.333, a gap of 0.77,
            // so it fits inside; a 480x640 picture gives 0.75, a gap of 0.19, so it crops.
            if(scale_type == SCALE_TYPE_AUTO){
                float view_scale = (float)parent_w/(float)parent_h;
                float video_scale = (float)mPicFrameWidth/(float)mPicFrameHeight;

                scale_type = (Math.abs(view_scale - video_scale) >= 0.3)?SCALE_TYPE_CENTERINSIDE:SCALE_TYPE_CENTERCROP;
            }

            int texture_w = parent_w;
            // Fits the width first and switches to height-fit when needed. Parent 1080x1920 with a
            // 640x480 picture gives h=810. INSIDE keeps 1080x810; CROP switches to 2560x1920; FITXY
            // fills the parent.
            int texture_h = (scale_type == SCALE_TYPE_FITXY)? parent_h : (int) ((float)parent_w / mPicFrameWidth * mPicFrameHeight);

            if((texture_h > parent_h && scale_type == SCALE_TYPE_CENTERINSIDE) || (texture_h < parent_h && scale_type == SCALE_TYPE_CENTERCROP)){
                texture_w = (int) ((float)parent_h / mPicFrameHeight * mPicFrameWidth);
                texture_h = parent_h;
            }

            //与布局尺寸相差很小时,强制TextureView充满布局
            if(parent_w > 0 && parent_h > 0 && (Math.abs(1.0f - (float)texture_w/(float)parent_w) <= 0.05)) texture_w = parent_w;
            // Snaps to the parent size within 5%: a computed height of 1860 in a 1920 parent
            // differs by 3.1% and becomes 1920.
            if(parent_w > 0 && parent_h > 0 && (Math.abs(1.0f - (float)texture_h/(float)parent_h) <= 0.05)) texture_h = parent_h;

            updateTextureViewSize(texture_w, texture_h);
            return;
        }

        updateTextureViewSize(parent_w, parent_h);
    }

    /**
     * Centers the inner view, so it gets negative offsets when larger than the parent: a 2560-wide
     * view in a 1080 parent gets left -740 and right 1820.
     */
    private void updateTextureViewSize(int texture_w, int texture_h){
        //屏蔽重复布局操作
        if(texture_w != mTextureView.getWidth() || texture_h != mTextureView.getHeight()
                || (getWidth() - texture_w) / 2 != mTextureView.getLeft() || (getHeight() - texture_h) / 2 != mTextureView.getTop()) {
            int parent_w = getWidth();
            int parent_h = getHeight();

            int view_l = (parent_w - texture_w) / 2;
            int view_t = (parent_h - texture_h) / 2;

            // crlayout is the only call that lets the inner view's layout take effect; the
            // subclass then receives the same bounds.
            mTextureView.crlayout(view_l, view_t, parent_w - view_l, parent_h - view_t);

            onLayoutTureView(view_l, view_t, parent_w - view_l, parent_h - view_t);
        }
    }

    /**
     * Frames are accepted only while this is true.
     */
    public boolean showTextureView(){
        return (getVisibility() == VISIBLE && attachedToWindow);
    }

    /**
     * The subclass is notified only on a real change; going GONE rebuilds the inner view, which
     * resetTextureView skips when no renderer exists.
     */
    private void updateTextureVisibility(){
        int new_visibility = showTextureView()?VISIBLE:GONE;

        if(mTextureVisibility != new_visibility){
            mTextureVisibility = new_visibility;

            if(mTextureVisibility == GONE){
                resetTextureView();
            }

            onTextureVisibilityChanged(mTextureVisibility);
        }
    }

    //获取当前显示图片
    public Bitmap getDrawingBitmap(){
        // TextureView.getBitmap returns null while its surface is unavailable, so the two save
        // methods then fail inside their try blocks.
        return this.mTextureView.getBitmap();
    }

    /**
     * Returns null on any failure; Base64.DEFAULT inserts line breaks into the text, and quality
     * 100 only matters for lossy formats.
     */
    public String savePicToBase64(Bitmap.CompressFormat format){
        String str = null;
        Bitmap bitmap = null;
        ByteArrayOutputStream baos = null;
        try {
            bitmap = getDrawingBitmap();
            baos = new ByteArrayOutputStream();

            // The bitmap is a fresh copy and is recycled in the finally block, so repeated calls
            // do not pile up bitmaps.
            bitmap.compress(format, 100, baos);
            str = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        finally {
            try {
                if(bitmap != null) bitmap.recycle();
                if(baos != null) baos.close();
            } catch (Exception e) { }
        }

        return str;
    }

    //截图
    public int savePicToFile(String path, Bitmap.CompressFormat format){
        int ret = 0;
        Bitmap bitmap = null;
        BufferedOutputStream out = null;
        try {
            bitmap = getDrawingBitmap();

            File f = new File(path);
            out = new BufferedOutputStream(new FileOutputStream(f));

            bitmap.compress(format, 100, out);
            out.flush();
        }
        catch (Exception e){
            e.printStackTrace();
            ret = -1;
        }
        finally {
            try {
                if(bitmap!= null) bitmap.recycle();
                if(out != null) out.close();
            } catch (Exception e) { }
        }

        return ret;
    }

    //帧回调通知,gl渲染输出
    public void notifyFrameReady(Object obj){
        // Frames are dropped when no render thread exists or the view is hidden or detached.
        if(mRenderHandler == null) return;

        if(!showTextureView()) return;

        FrameRunnable frameRunnable;

        // Locks the same object that FrameRunnable.run locks, so the render thread always reads a
        // completely stored reference; a newer frame overwrites an older one still queued.
        synchronized (mFrameRunnable){
            frameRunnable = mFrameRunnable;
            frameRunnable.obj = obj;
        }

        mRenderHandler.post(frameRunnable);
    }

    /**
     * Runs on the render thread through FrameRunnable.
     */
    public void onFrameReady(Object frame){
        if(mRenderSurfaceTexture == null || mRenderHandler == null || frame == null) return;

        RawFrame     rawFrame = getFrame(frame);
        if(rawFrame == null) return;

        //格式不一致,重建TextureView
        if(mGLFrameRender != null && mGLFrameRender.mFormat != rawFrame.fmt){
            CRLog.i(TAG + ":onFrameReady resetTextureView mFormat:" + mGLFrameRender.mFormat + " fmt:" + rawFrame.fmt);

            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    resetTextureView();
                }
            });

            mRenderSurfaceTexture = null;
            return;
        }

        //相同帧不渲染
        if(mLastFrameTime == rawFrame.frameTime) return;

        mLastFrameTime = rawFrame.frameTime;
        // Removes further queued posts of the shared runnable, since the frame just taken is the
        // latest one.
        mRenderHandler.removeCallbacks(mFrameRunnable);

        final int w = rawFrame.frameWidth;
        final int h = rawFrame.frameHeight;

        // Rotation -1 makes onFrameSize skip the transform; it relayouts only if the size differs.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                onFrameSize(w, h, -1);
            }
        });

        // The renderer is created lazily from the first frame, which fixes its format.
        if(mGLFrameRender == null){
            createFrameRender(frame, rawFrame.fmt);
        }

        //视图可能已销毁
        if(mGLFrameRender == null){
            CRLog.w(TAG + ":onFrameReady mGLFrameRender is mSurfaceTexture, " + this);
            return;
        }

        //gl渲染输出frame
        mGLFrameRender.onFrame(rawFrame, mRenderSurfaceTexture);
        //立即渲染
        mGLFrameRender.requestRender();
    }

    public void setZOrderMediaOverlay(boolean isMediaOverlay){
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateTextureVisibility();
    }

    @Override
    public void onAttachedToWindow(){
        // Set before the call to updateTextureVisibility so that it sees the new attach state;
        // detaching likewise makes the inner view GONE.
        attachedToWindow =true;
        super.onAttachedToWindow();
        updateTextureVisibility();
    }

    @Override
    public void onDetachedFromWindow(){
        attachedToWindow = false;
        super.onDetachedFromWindow();
        updateTextureVisibility();
    }

    @Override
    public void onLayout (boolean changed, int l, int t, int r, int b){
        // The parent's layout pass cannot move the inner view because CRTextureView blocks plain
        // layout calls, so its bounds are recomputed here.
        super.onLayout(changed, l, t, r, b);
        updateTextureViewSize();
    }

    @Override
    public void onSizeChanged (int w, int h, int oldw, int oldh){
        super.onSizeChanged(w, h, oldw, oldh);
        updateTextureViewSize();
    }

    /**
     * Not an override; it sends the current picture size to the listener again so it can react
     * after a configuration change.
     */
    public void onConfigurationChanged(){
        if(mPicFrameWidth > 0 && mPicFrameHeight > 0){
            if(mFrameSizeListener != null) mFrameSizeListener.onFrameSizeChanged(mPicFrameWidth, mPicFrameHeight);
        }
    }

    //***TextureView回调***
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, final int width, final int height) {
        CRLog.i(TAG + ":onSurfaceTextureAvailable size:" + width + "x" + height);
        // The main thread keeps its own copy, while the render thread's copy is set by a posted
        // runnable so that only that thread writes it.
        mSurfaceTexture = surface;

        final SurfaceTexture surf_f = surface;
        mRenderHandler.post(new Runnable() {
            @Override
            public void run() {
                mRenderSurfaceTexture  = surf_f;
            }
        });
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, final int width, final int height) {
        mSurfaceTexture = surface;

        final SurfaceTexture surf_f = surface;
        mRenderHandler.post(new Runnable() {
            @Override
            public void run() {
                mRenderSurfaceTexture  = surf_f;
                if(mGLFrameRender != null)
                    mGLFrameRender.onSurfaceChanged(width, height);
            }
        });
    }

    //返回true时由系统释放SurfaceTexture
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        CRLog.i(TAG + ":onSurfaceTextureDestroyed");
        mSurfaceTexture = null;

        // Teardown is posted, so the renderer is destroyed on the render thread after this method
        // has returned.
        mRenderHandler.post(new Runnable() {
            @Override
            public void run() {
                destroyFrameRender();

                mRenderSurfaceTexture = null;
            }
        });

        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // Runs each time a new image reaches the inner view, which is what countUpdateFps
        // measures.
        ++mTextureUpdateCount;
    }

    //重建TextureView
    public void resetTextureView(){
        // Without a renderer there is nothing to rebuild; otherwise the old view is removed, which
        // ends its surface, and a new view is laid out at the old size.
        if(mGLFrameRender == null) return;

        int w = mTextureView.getWidth();
        int h = mTextureView.getHeight();

        mSurfaceTexture = null;

        //remove TextureView
        removeView(mTextureView);

        //add new TextureView
        addTextureView();

        updateTextureViewSize(w, h);
    }

    /**
     * 45 updates over 1500 ms give 30 fps; the first call measures from 0, and two calls in the
     * same millisecond give Infinity, or NaN with no updates.
     */
    public float countUpdateFps(){
        long now_time = SystemClock.elapsedRealtime();
        long diff_time = now_time - lastCountTime;
        float fps = (float)1000 * (float)mTextureUpdateCount /((float)diff_time);

        lastCountTime = now_time;  //上次统计时间
        mTextureUpdateCount = 0;

        return fps;
    }

    /**
     * Zeroing the size makes the next frame count as a size change, so the listener and the layout
     * are updated again.
     */
    public void clear(){
        mPicFrameWidth   = 0;
        mPicFrameHeight  = 0;
        mPicFrameTime    = 0;

        //避免clear后遗留帧继续渲染
        if(mRenderHandler != null) mRenderHandler.removeCallbacks(mFrameRunnable);

        resetTextureView();
    }

    public int getPicWidth() {
        return mPicFrameWidth;
    }

    public int getPicHeight() {
        return mPicFrameHeight;
    }

    public void setFrameSizeListener(FrameSizeListener l) {
        mFrameSizeListener = l;

        //已有尺寸时立即通知
        if(l != null && mPicFrameWidth > 0 && mPicFrameHeight > 0) l.onFrameSizeChanged(mPicFrameWidth, mPicFrameHeight);
    }

    /**
     * True for every scale type except FITXY, including AUTO and CENTERCROP.
     */
    public boolean isKeepAspectRatio() {
        return (mScaleType != SCALE_TYPE_FITXY);
    }

    public void setKeepAspectRatio(boolean enable){
        setScaleType(enable?SCALE_TYPE_CENTERINSIDE:SCALE_TYPE_FITXY);
    }

    public void setScaleType(int scaleType) {
        // Only relayouts when the type actually changes.
        if(mScaleType == scaleType) return;
        mScaleType = scaleType;
        updateTextureViewSize();
    }

    public int getScaleType() {
        return mScaleType;
    }

    public long getPicFrameTime() {
        return mPicFrameTime;
    }

    public int getTextureVisibility() {
        return mTextureVisibility;
    }

    public int getPicViewWidth() {
        return mTextureView.getWidth();
    }

    public int getPicViewHeight() {
        return mTextureView.getHeight();
    }

    /**
     * Returns the render thread's copy, which may be null while no surface is published.
     */
    public SurfaceTexture getSurfaceTexture() {
        return mRenderSurfaceTexture;
    }

    public boolean isPicEmpty() {
        return (mPicFrameWidth <= 0 || mPicFrameHeight <= 0);
    }

    @Override
    public void setBackgroundColor (int color) {
        super.setBackgroundColor (color);

        // Stored for renderers created later, and posted to the current renderer on the render
        // thread.
        mBGColor = color;

        if(mRenderHandler == null) return;

        final int color_f = color;
        mRenderHandler.post(new Runnable() {
            @Override
            public void run() {
                if(mGLFrameRender == null) return;
                mGLFrameRender.setBGColor(color_f);
            }
        });
    }

    public static interface FrameSizeListener {
        void onFrameSizeChanged(int width, int height);
    }

    public void updateLogTag(String extraInfo) {
        // Renderers created later read TAG directly; the current one is updated on the render
        // thread.
        TAG = extraInfo;
        if(mRenderHandler == null) return;

        final String tag = extraInfo;
        mRenderHandler.post(new Runnable() {
            @Override
            public void run() {
                if(mGLFrameRender != null) mGLFrameRender.updateLogTag(tag);
            }
        });
    }

    /**
     * Ignores layout calls except those made through crlayout, so the parent's layout pass cannot
     * undo the computed size; layouts before the first crlayout still pass through because the
     * flag starts true.
     */
    public class CRTextureView extends TextureView {

        private boolean mCanLayout = true;

        public CRTextureView(Context context) {
            super(context);
        }

        public void crlayout(int l, int t, int r, int b){
            mCanLayout = true;
            layout(l, t, r, b);
            mCanLayout = false;
        }

        //只允许通过crlayout布局
        @Override
        public void layout(int l, int t, int r, int b) {
            if(mCanLayout) super.layout(l, t, r, b);
        }
    }

    //frame数据缓存runnable封装
    private FrameRunnable mFrameRunnable = new FrameRunnable();
    /**
     * One instance per view serves as the only queued task and as the lock guarding obj.
     */
    public class FrameRunnable implements Runnable{
        public Object obj = null;

        private FrameRunnable() {}

        /**
         * Reads the latest stored frame under the lock, then renders it on the render thread.
         */
        public void run(){
            Object frame = null;
            synchronized (this){
                frame = obj;
            }

            onFrameReady(frame);
        }
    }

    /**
     * Frame time of the last drawn frame, read and written on the render thread.
     */
    private long mLastFrameTime = 0;

    /**
     * Runs on the main thread; a negative rotation leaves the current transform unchanged.
     */
    public void onFrameSize(int width, int height, int rotation){
        boolean frame_size_changed = (mPicFrameWidth != width || mPicFrameHeight != height);
        mPicFrameWidth = width;
        mPicFrameHeight = height;

        if(frame_size_changed){
            if(mFrameSizeListener != null) mFrameSizeListener.onFrameSizeChanged(width, height);

            updateTextureViewSize();
        }

        if(rotation >= 0) {
            final int w = width;
            final int h = height;
            final int degree = rotation;

            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    int parent_w = getWidth();
                    int parent_h = getHeight();

                    Matrix matrix = new Matrix();
                    RectF viewRect = new RectF(0, 0, parent_w, parent_h);
                    // Uses the frame size with width and height swapped, as the picture appears
                    // after a quarter turn.
                    RectF texRect = new RectF(0, 0, h, w);

                    float centerX = viewRect.centerX();
                    float centerY = viewRect.centerY();

                    if (1 == degree || 3 == degree) {
                        // 横屏状态，再竖过来算
                        texRect.offset(centerX - texRect.centerX(), centerY - texRect.centerY());
                        matrix.setRectToRect(viewRect, texRect, Matrix.ScaleToFit.FILL);
                        // For a 640x480 frame in a 1080x1920 view this is max(4.0, 1.69) = 4.0.
                        float scale = Math.max((float) parent_h / h, (float) parent_w / w);
                        matrix.postScale(scale, scale, centerX, centerY);
                        // Rotation 1 turns by -90 degrees and 3 by +90; rotation 0 keeps an
                        // identity matrix, removing any earlier transform.
                        matrix.postRotate((degree - 2) * 90, centerX, centerY);
                    } else if (2 == degree) {
                        matrix.postRotate(180, centerX, centerY);
                    }

                    mTextureView.setTransform(matrix);
                }
            });
        }
    }

}
