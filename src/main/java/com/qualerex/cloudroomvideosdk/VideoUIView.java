/*
 * Shows one user's video stream and tells SDKUIHelper what it must watch. setUsrVideoId binds a
 * UsrVideoId and a quality level, derives mBatVideoID through makeBatVideoID, clears the picture
 * when the user changes, and asks the helper to refresh the watch list. notifyVideoData forwards
 * only reports matching that tagged ID to notifyFrameReady. getFrame fetches pixels through
 * QualerexVideoMeeting.getVideoImg and returns null for a frame already seen. Attach, detach and
 * visibility callbacks keep this view's entry in SDKUIHelper current.
 */
package com.qualerex.cloudroomvideosdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import com.qualerex.cloudroomvideosdk.model.RawFrame;
import com.qualerex.cloudroomvideosdk.model.UsrVideoId;
import com.qualerex.cloudroomvideosdk.model.VIDEO_FORMAT;
import com.qualerex.cloudroomvideosdk.model.VideoFrame;

/**
 * 视频控件
 * <p>功能：显示指定UserVideoID的视频</p>
 */
public class VideoUIView extends CRGLTextureView {
    /**************************definition***************************/
    private static final String CLASS_NAME = "VideoUIView";
    private UsrVideoId mUsrVideoId = null;//视频ID
    private int mQualityLevel = 1;//大流还是小流, 1表示大流, 2/3表示小流
    /**
     * Kept in step with mUsrVideoId and mQualityLevel by setUsrVideoId; (short) 0xffff is -1.
     */
    private short mBatVideoID = (short) 0xffff;//设置观看时，包含了大小流标识的设备ID
    private VideoFrame mVideoFrame= null;//当前点播视频信息
    /**
     * Remembered so clear can tell whether the last frame returned by getFrame was H264.
     */
    private VIDEO_FORMAT lastFramefmt = null;//当前点播视频格式

    private void initVideoView() {
        TAG = CLASS_NAME;
    }

    /**
     * 生成存在大小流标识的设备ID
     */
    private short makeBatVideoID() {
        short videoID = (short) 0xffff;
        if (mUsrVideoId != null) {
            videoID = mUsrVideoId.videoID;
        }
        int level = getQualityLevel();
        // Levels outside 2..3, including the main-stream level 1, leave the camera ID unchanged.
        if (level <= 1 || level > 3) {
            return videoID;
        }
        // Example: camera 2 gives 102 at level 2 and 202 at level 3.
        if (videoID >= 0) {
            videoID += 100 * (level - 1);
        } else {
            // A negative ID ignores its own value: level 2 gives -101 and level 3 gives -201, so
            // an unbound view (-1) is tagged the same way.
            videoID = (short) (-1 - 100 * (level - 1));
        }
        return videoID;
    }

    @Override
    public void clear() {
        super.clear();
        if(lastFramefmt==VIDEO_FORMAT.VFMT_H264){
            if(getVisibility()==View.VISIBLE){//H264需要重写创建显示端
                resetTextureView();
            }
            // Reset so a later clear with no new H264 frame in between does not rebuild the
            // texture again.
            lastFramefmt=null;
        }
    }

    /**
     * 获取观看时使用的包含大小流标识的设备ID
     */
    public short getCamID() {
        return mBatVideoID;
    }

    @Override
    public Bitmap getDrawingBitmap() {
        if (mUsrVideoId == null) {//没有初始化好摄像头,返回空位图
            return null;
        }
        if ((getPicWidth() <= 0) || (getPicHeight() <= 0)) {//当前还没有设备数据,返回空位图
            return null;
        }
        return getVideoBitmap(mUsrVideoId);
    }


    private native Bitmap getVideoBitmap(UsrVideoId videoID);



    @Override
    public RawFrame getFrame(Object source) {
        // The previous frame's dat is carried into the new VideoFrame before the getVideoImg call.
        VideoFrame vframe=new VideoFrame();
        if(mVideoFrame != null){
            vframe.dat = mVideoFrame.dat;
        }
        // source must be a UsrVideoId or the cast throws ClassCastException; a failed fetch
        // returns null without touching mVideoFrame.
        if (!QualerexVideoMeeting.getInstance().getVideoImg((UsrVideoId)source, vframe)) {
            return null;
        }
        // A frame with the same frameTime as the last one is treated as already shown, so null is
        // returned and the stored frame is kept.
        if ((null != mVideoFrame) && (vframe.frameTime == mVideoFrame.frameTime)) {//不是新的视频,返回空
            return null;
        }
        mVideoFrame = vframe;//记录当前帧
        lastFramefmt = vframe.fmt;
        return vframe;//获取更新的视频数据
    }

    /**
     * 获取观看的视频质量是主流还是小流(如果观看的是大小流的话)
     */
    public int getQualityLevel() {
        return mQualityLevel;
    }


    /**
     * 本控件绑定的视频ID,只绑定一个视频ID
     */
    public UsrVideoId getUsrVideoId() {
        return mUsrVideoId;
    }


    public void notifyVideoData(UsrVideoId vid, long frameTime) {
        // Matches on userId and the quality-tagged ID, so a view at level 2 on camera 2 reacts
        // only to reports for videoID 102.
        if ((mUsrVideoId != null) && (vid != null) && vid.userId.equals(mUsrVideoId.userId) && (vid.videoID == mBatVideoID)) {//找到了对应ID
            notifyFrameReady(vid);
            return;
        }
    }

    /**
     * 系统回调，当视频窗口被onAttachedToindow时调用
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Joining SDKUIHelper makes the view count toward the watch list; onDetachedFromWindow
        // takes it out again.
        SDKUIHelper.getInstance().addVideoUIView(this);
    }

    /**
     * 当视频窗口从屏幕上移掉调时调用
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SDKUIHelper.getInstance().removeVideoUIView(this);
    }

    /**
     * 系统回调，当视频窗口visibility变化时调用
     */
    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Becoming visible requests the current picture again with the tagged ID, and any
        // visibility change reschedules the watch list because hidden views are left out of it.
        if (visibility == View.VISIBLE && mUsrVideoId != null) {
            notifyFrameReady(new UsrVideoId(mUsrVideoId.userId, mBatVideoID));
        }
        SDKUIHelper.getInstance().updateWatchVideos();
    }



    @Override
    public void onLayoutTureView(int left, int top, int right, int bottom) {

    }

    @Override
    public void onTextureLayoutChanged(int left, int top, int right, int bottom) {

    }

    @Override
    public void onTextureVisibilityChanged(int visibility) {

    }

    /**
     * 设置需要显示哪个流
     *
     * @param quality 1表示主流(大流)  >1并且<=3表示子流(小流)
     */
    public void setQualityLevel(int quality){
        setUsrVideoId(mUsrVideoId, quality) ;
    }

    /**
     * 设置需要显示的视频及主流/子流
     *
     * @param vid   视频ID
     * @param quality 1表示主流(大流),  >1并且<=3表示子流(小流)
     */
    public void setUsrVideoId(UsrVideoId vid, int quality) {
        // Nothing happens when both the quality and the binding are unchanged, including null to
        // null.
        if (mQualityLevel == quality && (((mUsrVideoId == null && vid == null) || (mUsrVideoId != null && mUsrVideoId.equals(vid))))) {
            return;
        }

        if (vid == null) {
            clear();//清空界面
        } else {
            // The local user's own video always uses level 1, whatever quality was asked for.
            if (vid.userId.equals(QualerexVideoMeeting.getInstance().getMyUserID())) {//切换自己的视频没有小流,只有主流
                quality = 1;
            }
            // The picture is cleared only when no user was bound or the user changes; switching
            // camera or quality for the same user keeps the old picture in place.
            if (!vid.equals(mUsrVideoId)
                    && (mUsrVideoId == null || !vid.userId
                    .equals(mUsrVideoId.userId))) {// 换了用户,无论是否大小流切换,都需重置
                clear();//清空界面
            }
        }

        mUsrVideoId = vid;
        mQualityLevel = quality;
        // Must follow the two assignments above, since makeBatVideoID reads both fields.
        mBatVideoID = makeBatVideoID();//生成存在大小流标识的设备ID

        if (mUsrVideoId != null) {
            UsrVideoId usrVideoId = new UsrVideoId(mUsrVideoId.userId, mBatVideoID);//包含大小流标识的视频ID
            TAG = CLASS_NAME + ":" + usrVideoId.toString();
            notifyFrameReady(usrVideoId);
        } else {
            TAG = CLASS_NAME;
        }

        SDKUIHelper.getInstance().updateWatchVideos();
    }

    public VideoUIView(Context context) {
        super(context);
    }

    public VideoUIView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVideoView();
    }

    public VideoUIView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initVideoView();
    }

    @SuppressLint("NewApi")
    public VideoUIView(Context context, AttributeSet attrs,
                       int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initVideoView();
    }


    /**
     * 设置需要显示的主流
     *
     * @param vid
     */
    public void setUsrVideoId(UsrVideoId vid) {
        // Keeps the current quality level, just as setQualityLevel keeps the current ID.
        setUsrVideoId(vid, mQualityLevel);
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        return false;
    }

}
