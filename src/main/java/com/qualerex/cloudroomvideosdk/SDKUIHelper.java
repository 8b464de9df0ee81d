/*
 * Keeps the list of VideoUIView controls on screen and turns it into the list of videos the
 * meeting should deliver. Views join on attach and leave on detach; any change calls
 * updateWatchVideos, which posts one delayed message so that a burst of changes collapses into a
 * single watchVideos pass. watchVideos gathers the quality-tagged IDs of visible, bound views and
 * calls QualerexVideoMeeting.watchVideos only when that list differs from the last one sent.
 * mWatchedVideoIDs remembers that last list, and meeting entry and exit reset it.
 */
package com.qualerex.cloudroomvideosdk;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.UsrVideoId;

import java.util.ArrayList;
import java.util.LinkedList;

@SuppressLint("HandlerLeak")
//界面接口相关类
final class SDKUIHelper {
    private static final String TAG = "VideoWatchHelper";
    private static final int MSG_WATCH_VIDEOS = 10000;
    private static SDKUIHelper mInstance;

    private SDKUIHelper() {
    }

    public static SDKUIHelper getInstance() {
        synchronized (TAG) {
            if (null == mInstance) {
                mInstance = new SDKUIHelper();
            }
        }
        return mInstance;
    }

    private LinkedList<VideoUIView> mVideoUIViews = new LinkedList<VideoUIView>();
    /**
     * Last list passed to QualerexVideoMeeting.watchVideos; emptying it makes the next non-empty
     * pass send again.
     */
    private ArrayList<UsrVideoId> mWatchedVideoIDs = new ArrayList<UsrVideoId>();

    /**
     * Built with no Looper argument, so it posts to the Looper of the thread that first calls
     * getInstance, and watchVideos runs there.
     */
    private Handler mMainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_WATCH_VIDEOS) {
                watchVideos();
            }
            super.handleMessage(msg);
        }
    };

    private void watchVideos() {
        if (!QualerexVideoSDK.getInstance().isInitSuccess()) {//SDK没有初始化成功
            return;
        }
        ArrayList<UsrVideoId> visibleVideoIDs = new ArrayList<UsrVideoId>();
        synchronized (TAG) {
            // Example: two visible views both bound to user "A" with camera ID 102 yield one
            // entry, while a hidden or unbound view yields none.
            for (VideoUIView videoView : mVideoUIViews) {
                if (null == videoView) {
                    continue;
                }
                if (videoView.getVisibility() != View.VISIBLE) {//视频界面不可见
                    continue;
                }
                UsrVideoId videoID = videoView.getUsrVideoId();
                if (null == videoID) {//还没有和视频界面绑定
                    continue;
                }
                //用包含大小流标识的设备ID生成观看ID
                videoID = new UsrVideoId(videoID.userId, videoView.getCamID());
                // contains relies on UsrVideoId.equals; because the ID was rebuilt with getCamID,
                // the same camera at two quality levels counts as two entries.
                if (visibleVideoIDs.contains(videoID)) {//已经加入列表
                    continue;
                }
                //还不在列表中,加入列表
                visibleVideoIDs.add(videoID);
            }
        }
        // ArrayList.equals compares element by element in order, so the same videos in a different
        // order still cause a resend.
        if (mWatchedVideoIDs.equals(visibleVideoIDs)) {//观看设备列表没有改变
            return;
        }
        QualerexVideoMeeting.getInstance().watchVideos(visibleVideoIDs);//设置观看设备列表

        //记录观看列表
        mWatchedVideoIDs.clear();
        mWatchedVideoIDs.addAll(visibleVideoIDs);
    }

    /**
     * 可视视频控件{@link VideoUIView}调用该接口添加
     */
    public void addVideoUIView(VideoUIView videoView) {
        if (null == videoView) {
            return;
        }
        synchronized (TAG) {
            if (mVideoUIViews.contains(videoView)) {
                return;
            }
            mVideoUIViews.add(videoView);
        }
        // An unbound view adds nothing to the watch list, so no update is scheduled for it.
        if (null == videoView.getUsrVideoId()) {//还没有和视频界面绑定
            return;
        }
        updateWatchVideos();
    }

    public void clearMessage() {
        // Dropping the pending message stops an already scheduled pass from requesting videos
        // after exit.
        mMainHandler.removeMessages(MSG_WATCH_VIDEOS);//删除消息,防止消息干扰

        //清空所有视频
        for (VideoUIView videoView : mVideoUIViews) {
            if (null == videoView) {
                continue;
            }
            videoView.resetTextureView();
        }
    }

    /**
     * 清空指定用户的视频窗口
     * @param userId 要清空用户的id
     */
    public void clearVideoUIView(String userId){
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        for (VideoUIView view:mVideoUIViews){
            if (null == view){
                continue;
            }
            UsrVideoId videoId =view.getUsrVideoId();
            if (videoId == null){
                continue;
            }
            if (userId.equals(videoId.userId)){
                view.clear();
            }
        }
    }

    /**
     * SDK进入会议结果通知
     *
     * @param error 进入会议错误码,CRVIDEOSDK_NOERR表示进入会议成功,其它失败
     */
    public void enterMeetingRslt(CRVIDEOSDK_ERR_DEF error) {
        if (error != CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR) {
            return;
        }
        // A failed entry leaves everything untouched; on success the cleared memory means a
        // non-empty current list is sent even if it equals the one from before.
        mWatchedVideoIDs.clear();//清掉已经观看的视频列表,重新设置观看
        // Called directly rather than through updateWatchVideos, so it runs at once on the
        // caller's thread.
        watchVideos();
    }

    /**
     * SDK退出会议时调用
     */
    public void exitMeeting() {
        mWatchedVideoIDs.clear();//清掉已经观看的视频列表
        clearMessage();//清理消息
    }

    public void notifyVideoData(UsrVideoId vid, long frameTime) {
        //通知可见的视频控件有新视频数据
        for (VideoUIView videoView : mVideoUIViews) {
            if (null == videoView) {
                continue;
            }
            if (videoView.getVisibility() != View.VISIBLE) {//视频界面不可见
                continue;
            }
            videoView.notifyVideoData(vid, frameTime);
        }
    }

    /**
     * 可视视频控件{@link VideoUIView}调用该接口删除
     */
    public void removeVideoUIView(VideoUIView videoView) {
        if (null == videoView) {
            return;
        }
        synchronized (TAG) {
            if (!mVideoUIViews.contains(videoView)) {
                return;
            }
            mVideoUIViews.remove(videoView);
        }
        if (null == videoView.getUsrVideoId()) {//还没有和视频界面绑定
            return;
        }
        updateWatchVideos();
    }

    /**
     * 安排观看可见视频;可视视频变化的对窗口切换等,最后要调用此接口进行观看设置
     */
    public void updateWatchVideos() {
        if (mMainHandler.hasMessages(MSG_WATCH_VIDEOS)) {//已经安排了设置观看任务
            return;
        }
        //安排设置观看任务
        mMainHandler.sendEmptyMessageDelayed(MSG_WATCH_VIDEOS, 10);
    }
}
