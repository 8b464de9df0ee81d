/*
 * Singleton front end to the meeting half of the native engine. Most methods are native, and
 * callback registration goes through MeetingCallback, which QualerexVideoSDK.init passes to the
 * engine with setCallback. The native methods work only once init has loaded the library; before
 * that the JVM throws UnsatisfiedLinkError. exitMeeting clears the UI helper's state before the
 * native exit, and getFrameBuffer splits a YUV420P RawFrame into plane views without copying.
 * QualerexVideoCallback lists every event, and app listeners receive them by way of
 * MeetingCallback.
 */
package com.qualerex.cloudroomvideosdk;

import android.app.Notification;
import android.graphics.Rect;

import com.qualerex.cloudroomvideosdk.model.ASTATUS;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_MEETING_DROPPED_REASON;
import com.qualerex.cloudroomvideosdk.model.DiskSummary;
import com.qualerex.cloudroomvideosdk.model.FileInfo;
import com.qualerex.cloudroomvideosdk.model.MAIN_PAGE;
import com.qualerex.cloudroomvideosdk.model.MEDIA_STOP_REASON;
import com.qualerex.cloudroomvideosdk.model.MIXER_STATE;
import com.qualerex.cloudroomvideosdk.model.MeetingAttr;
import com.qualerex.cloudroomvideosdk.model.MixerOutputInfo;
import com.qualerex.cloudroomvideosdk.model.NetDiskDocDir;
import com.qualerex.cloudroomvideosdk.model.NetDiskDocFilePageInfo;
import com.qualerex.cloudroomvideosdk.model.RECORD_FILE_STATE;
import com.qualerex.cloudroomvideosdk.model.RECORD_STATE;
import com.qualerex.cloudroomvideosdk.model.RawFrame;
import com.qualerex.cloudroomvideosdk.model.ScreenMarkData;
import com.qualerex.cloudroomvideosdk.model.Size;
import com.qualerex.cloudroomvideosdk.model.SubPage;
import com.qualerex.cloudroomvideosdk.model.SubPageInfo;
import com.qualerex.cloudroomvideosdk.model.UsrVideoId;
import com.qualerex.cloudroomvideosdk.model.VIDEO_WALL_MODE;
import com.qualerex.cloudroomvideosdk.model.VSTATUS;
import com.qualerex.cloudroomvideosdk.model.VideoFrame;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 会议类, 负责会议中视频观看、屏幕共享和标注相关接口的调用。
 */
@SuppressWarnings("unused")
public final class QualerexVideoMeeting {
    private static final String TAG = "QualerexVideoMeeting";
    /**
     * Created lazily by getInstance and never reset by this class.
     */
    private static QualerexVideoMeeting mInstance;

    public static QualerexVideoMeeting getInstance() {
        // The lock is the interned TAG literal, so any code that synchronizes on the same string
        // literal shares it.
        synchronized (TAG) {
            if (mInstance == null) {
                mInstance = new QualerexVideoMeeting();
            }
        }
        return mInstance;
    }

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private QualerexVideoMeeting() {
    }

    /**
     * 注册会议回调, 回调对象由{@link MeetingCallback}保存
     */
    public void registerCallback(QualerexVideoCallback callback) {
        // The engine only ever calls MeetingCallback, so registering here does not reach native
        // code.
        MeetingCallback.getInstance().registerCallback(callback);
    }

    public void unregisterCallback(QualerexVideoCallback callback) {
        MeetingCallback.getInstance().unregisterCallback(callback);
    }

    /**
     * 退出会议: 清掉观看列表和未发出的观看请求, 再通知引擎
     */
    public void exitMeeting() {
        SDKUIHelper.getInstance().exitMeeting();
        exitMeetingNative();
    }

    /**
     * YUV420P帧的Y、U、V三个平面, 大小依次为w*h, w*h/4, w*h/4
     */
    public ByteBuffer[] getFrameBuffer(RawFrame frame) {
        // For 160x120, ySize is 19200 and uvSize 4800, so Y covers bytes 0 to 19199, U 19200 to
        // 23999 and V 24000 to 28799. slice gives each plane its own buffer starting at position 0
        // but sharing frame.dat, so later writes to the array show through. A dat shorter than
        // ySize*3/2 makes wrap throw IndexOutOfBoundsException. Odd sizes round uvSize down.
        int ySize = frame.frameWidth * frame.frameHeight;
        int uvSize = ySize / 4;
        return new ByteBuffer[]{
                ByteBuffer.wrap(frame.dat, 0, ySize).slice(),
                ByteBuffer.wrap(frame.dat, ySize, uvSize).slice(),
                ByteBuffer.wrap(frame.dat, ySize + uvSize, uvSize).slice()};
    }

    /**
     * QualerexVideoSDK.init passes MeetingCallback here.
     */
    public native void setCallback(QualerexVideoCallback callback);

    /**
     * Reached only through exitMeeting, after the UI helper has been cleared.
     */
    private native void exitMeetingNative();

    /**
     * 设置观看的视频列表, 视频ID中包含大小流标识
     */
    public native void watchVideos(ArrayList<UsrVideoId> videoIDs);

    /**
     * 取指定视频的最新一帧, 没有时返回false
     */
    public native boolean getVideoImg(UsrVideoId videoID, VideoFrame frame);

    public native String getMyUserID();

    /**
     * The example reads getScreenSharer inside notifyScreenShareStarted to name who is sharing.
     */
    public native boolean isScreenShareStarted();

    /**
     * 共享者的用户ID, 没有共享时为空串
     */
    public native String getScreenSharer();

    public native boolean isMarkedState();

    public native boolean isEnableOtherMark();

    /**
     * Returns the decoded share picture as a RawFrame, the type that getFrameBuffer and
     * CRGLProgram.updateFrame take.
     */
    public native RawFrame getShareScreenDecodeImg();

    /**
     * 发送标注, 引擎为它分配markID
     */
    public native void sendMarkData(ScreenMarkData markData);

    /**
     * Takes the mark IDs that the engine gave the marks sent through sendMarkData.
     */
    public native void delMarkData(ArrayList<String> markIDs);

    /**
     * 会议事件回调接口
     */
    public interface QualerexVideoCallback {
        void enterMeetingRslt(CRVIDEOSDK_ERR_DEF result);
        void userEnterMeeting(String userId);
        void userLeftMeeting(String userId);
        @Deprecated
        void meetingDropped();
        /**
         * Sits beside the deprecated no-argument form above; both remain abstract.
         */
        void meetingDropped(CRVIDEOSDK_MEETING_DROPPED_REASON reason);
        void audioStatusChanged(String userId, ASTATUS oldStatus, ASTATUS newStatus);
        void videoStatusChanged(String userId, VSTATUS oldStatus, VSTATUS newStatus);
        void notifyAllAudioClose(String userId);
        void notifyLockRoomFail(boolean lock);
        void startSvrMixerFailed(CRVIDEOSDK_ERR_DEF reason);
        void micEnergyUpdate(String userId, int micLevel, int energyLevel);
        /**
         * Signals new data for vidID; the latest frame can then be read with getVideoImg.
         */
        void notifyVideoData(UsrVideoId vidID, long videoFlags);
        void notifyAudioPCMData(int peerID, byte[] data);
        void notifyCloseBoard(SubPage boardId, String userId);
        void notifyCreateBoard(SubPageInfo board, String userId);
        void notifyInitBoards(ArrayList<SubPageInfo> boards);
        void notifyAddBoardElement(SubPage boardId, int PageNo, String Elem, String userId);
        void notifyBoardCurPageNo(SubPage id, int No, int totalNo, int animate, String userId);
        void notifyMouseHotSpot(SubPage boardId, int No, int x, int y, String userId);
        void notifyInitBoardPageDat(SubPage boardId, int No, String bufFile, String id, String userId);
        void notifyDelBoardElement(SubPage boardId, int No, ArrayList<String> id, String userId);
        void recordStateChanged(int state);
        void recordErr(CRVIDEOSDK_ERR_DEF errCode);
        void notifyMainVideoChanged();
        void videoDevChanged(String userId);
        void audioDevChanged();
        void notifySpeakerChanged(int audioMode);
        void defVideoChanged(String userId, short video_id);
        void startScreenShareRslt(CRVIDEOSDK_ERR_DEF errCode);
        /**
         * region marks the changed area within a picture of imgSize; the example prints only
         * imgSize.
         */
        void notifyScreenShareData(String userId, Rect region, Size imgSize);
        void notifyScreenShareStopped();
        void notifyScreenShareStarted();
        void stopScreenShareRslt(CRVIDEOSDK_ERR_DEF errCode);
        void notifyGiveCtrlRight(String fromId, String toId);
        void notifyReleaseCtrlRight(String fromId, String toId);
        void notifyNickNameChanged(String userId, String oldName, String newName);
        void netStateChanged(int state);
        /**
         * Shares its name with the meeting's native sendMarkData but reports a single mark here.
         * sendAllMarkData delivers a whole list.
         */
        void sendMarkData(ScreenMarkData pData);
        void sendAllMarkData(ArrayList<ScreenMarkData> pData);
        void startScreenMarkRslt(CRVIDEOSDK_ERR_DEF errCode);
        void stopScreenMarkRslt(CRVIDEOSDK_ERR_DEF errCode);
        void clearAllMarks();
        void enableOtherMark(boolean enable);
        void notifyScreenMarkStarted();
        void notifyScreenMarkStopped();
        void notifyModifyBoardElement(SubPage boardId, int No, String id, String userId);
        /**
         * Hands the app a Notification.Builder to fill in.
         */
        void configNotification(Notification.Builder builder);
        void uploadRecordFileSuccess(String recID, String fileID);
        void uploadRecordFileErr(String recID, int errCode);
        void notifyMediaStart(String UserId);
        void cancelUploadRecordFileErr(int errCode);
        void notifyMediaStop(String mediaId, MEDIA_STOP_REASON reason);
        void notifyMediaPause(String UserId, boolean paused);
        void notifyMediaOpened(int action, Size imgSize);
        void notifyMediaData(String userId, int action);
        void notifyMeetingCustomMsg(String senderId, String msg);
        void sendMeetingCustomMsgRslt(CRVIDEOSDK_ERR_DEF errCode, String msg);
        /**
         * Deprecated, but kept abstract next to meetingStopped.
         */
        @Deprecated
        void stopMeetingRslt(CRVIDEOSDK_ERR_DEF errCode);
        void meetingStopped();
        void getNetDiskSummaryRslt(DiskSummary summary);
        void notifyRecordFileStateChanged(String fileId, RECORD_FILE_STATE state);
        void notifyRecordFileUploadProgress(String fileId, int percent);
        void deleteNetDiskDocFileRslt(String fileId, CRVIDEOSDK_ERR_DEF errCode);
        void getNetDiskFileListRslt(ArrayList<FileInfo> fileInfos);
        void notifyMediaVolumeChanged(int volume);
        void kickoutRslt(CRVIDEOSDK_ERR_DEF errCode, String userId);
        void notifyNetDiskFileDeleteRslt(String fileId, boolean success);
        void lockRoomRslt(boolean lock, CRVIDEOSDK_ERR_DEF errCode);
        void notifySwitchToPage(MAIN_PAGE page, SubPage boardId);
        void openVideoRslt(String userId, boolean openVideo);
        void notifyNetDiskDocFileTrsfProgress(String fileId, int percent);
        void listNetDiskDocFileRslt(String fileId, CRVIDEOSDK_ERR_DEF errCode, NetDiskDocDir netDiskDocDir);
        void getNetDiskDocFilePageInfoRslt(String fileId, CRVIDEOSDK_ERR_DEF errCode, NetDiskDocFilePageInfo fileInfo);
        void notifyVideoWallMode(VIDEO_WALL_MODE mode);
        void getMeetingAllAttrsFail(CRVIDEOSDK_ERR_DEF errCode, String msg);
        void svrRecordStateChanged(RECORD_STATE recordState, CRVIDEOSDK_ERR_DEF result);
        void svrRecContentsChanged();
        /**
         * Overloaded near the end of the interface by a one-map form; each form needs its own
         * implementation.
         */
        void notifyMeetingAttrsChanged(HashMap<String, MeetingAttr> notifyAttrs, HashMap<String, MeetingAttr> originAttrs, List<String> delAttrs);
        void notifyIMmsg(String sender, String imMsg, int timestamp);
        void addOrUpdateMeetingAttrsRslt(CRVIDEOSDK_ERR_DEF errCode, String msg);
        void delMeetingAttrsRslt(CRVIDEOSDK_ERR_DEF errCode, String msg);
        void clearMeetingAttrsRslt(CRVIDEOSDK_ERR_DEF errCode, String msg);
        void resetMeetingAttrsRslt(CRVIDEOSDK_ERR_DEF errCode, String msg);
        void sendIMmsgRlst(String msgId, CRVIDEOSDK_ERR_DEF errCode, String msg);
        void notifyUserAttrsChanged(String userId, HashMap<String, MeetingAttr> notifyAttrs, HashMap<String, MeetingAttr> originAttrs, List<String> delAttrs);
        void addOrUpdateUserAttrsRslt(CRVIDEOSDK_ERR_DEF errCode, String msg);
        void getMeetingAttrsFail(CRVIDEOSDK_ERR_DEF errCode, String msg);
        void setNickNameRsp(CRVIDEOSDK_ERR_DEF errCode, String msg, String nickName);
        void clearUserAttrsRslt(CRVIDEOSDK_ERR_DEF errCode, String msg);
        void clearAllUserAttrsRslt(CRVIDEOSDK_ERR_DEF errCode, String msg);
        void getUserAttrsFail(CRVIDEOSDK_ERR_DEF errCode, String msg);
        void delUserAttrsRslt(CRVIDEOSDK_ERR_DEF errCode, String msg);
        void getMeetingAttrsSuccess(HashMap<String, MeetingAttr> attrs, String msg);
        void setUserAttrsRslt(CRVIDEOSDK_ERR_DEF errCode, String msg);
        void svrMixerStateChanged(String mixerId, MIXER_STATE state, CRVIDEOSDK_ERR_DEF reason);
        void svrMixerCfgChanged();
        void locMixerStateChanged(String mixerId, MIXER_STATE state);
        void locMixerOutputInfo(String mixerId, String userId, MixerOutputInfo info);
        /**
         * svrMixerOutputInfo is likewise overloaded, taking a String here and a MixerOutputInfo
         * below.
         */
        void svrMixerOutputInfo(String mixerId);
        void getUserAttrsSuccess(HashMap<String, HashMap<String, MeetingAttr>> usersAttrMap, String result);
        void getMeetingAllAttrsSuccess(HashMap<String, MeetingAttr> attrs, String result);
        void svrMixerOutputInfo(MixerOutputInfo info);
        void notifyMeetingAttrsChanged(HashMap<String, MeetingAttr> attrs);
        /**
         * Takes a List, where the meeting's delMarkData takes an ArrayList, plus the user whose
         * marks were removed.
         */
        void delMarkData(List<String> idList, String markUserId);
        void notifyRoomStateChanged(boolean isRoomEnable);
        void notifyNetDiskTransforProgress(String fileId, int transforProgress, boolean isUpload);
    }
}
