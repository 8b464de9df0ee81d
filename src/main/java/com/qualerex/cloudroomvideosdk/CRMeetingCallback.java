/*
 * Provides an empty body for each QualerexVideoMeeting.QualerexVideoCallback method listed here,
 * so every meeting, media, board, screen-share, recording, net-disk, attribute and mixer event it
 * receives is dropped. None of the methods keeps state or returns a value. A subclass overrides
 * only the events it handles. Overloads and deprecated variants are separate methods, so
 * overriding one leaves its sibling empty. A subclass must therefore cover each variant it expects
 * to receive.
 */
package com.qualerex.cloudroomvideosdk;

import android.annotation.SuppressLint;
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
import com.qualerex.cloudroomvideosdk.model.ScreenMarkData;
import com.qualerex.cloudroomvideosdk.model.Size;
import com.qualerex.cloudroomvideosdk.model.SubPage;
import com.qualerex.cloudroomvideosdk.model.SubPageInfo;
import com.qualerex.cloudroomvideosdk.model.UsrVideoId;
import com.qualerex.cloudroomvideosdk.model.VIDEO_WALL_MODE;
import com.qualerex.cloudroomvideosdk.model.VSTATUS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The class is public and not abstract, so it can be instantiated directly as a no-op listener as
 * well as extended.
 */
@SuppressLint("HandlerLeak")
public class CRMeetingCallback implements QualerexVideoMeeting.QualerexVideoCallback {

    /**
     * The result code arrives here and is ignored. Both success and failure of entering a meeting
     * go unhandled unless this method is overridden.
     */
    @Override
    public void enterMeetingRslt(CRVIDEOSDK_ERR_DEF result) {

    }

    @Override
    public void userEnterMeeting(String userId) {

    }

    @Override
    public void userLeftMeeting(String userId) {

    }

    /**
     * This deprecated no-argument variant and the reason-taking overload below are distinct
     * methods. Overriding only one of them leaves the other a no-op.
     */
    @Deprecated
    @Override
    public void meetingDropped() {

    }

    @Override
    public void meetingDropped(CRVIDEOSDK_MEETING_DROPPED_REASON reason) {

    }

    /**
     * Receives both the previous and the new status, so an override can compare the two. This body
     * reads neither.
     */
    @Override
    public void audioStatusChanged(String userId, ASTATUS oldStatus, ASTATUS newStatus) {

    }

    @Override
    public void videoStatusChanged(String userId, VSTATUS oldStatus, VSTATUS newStatus) {

    }

    @Override
    public void notifyAllAudioClose(String userId) {

    }

    @Override
    public void notifyLockRoomFail(boolean lock) {

    }

    @Override
    public void startSvrMixerFailed(CRVIDEOSDK_ERR_DEF reason) {

    }

    /**
     * Per-user mic and energy levels are discarded, so no level meter updates from this base
     * class.
     */
    @Override
    public void micEnergyUpdate(String userId, int micLevel, int energyLevel) {

    }

    /**
     * The video id and flags are dropped. Nothing here fetches any frame for that id.
     */
    @Override
    public void notifyVideoData(UsrVideoId vidID, long videoFlags) {

    }

    /**
     * The PCM byte array is neither read nor kept.
     */
    @Override
    public void notifyAudioPCMData(int peerID, byte[] data) {

    }

    @Override
    public void notifyCloseBoard(SubPage boardId, String userId) {

    }

    @Override
    public void notifyCreateBoard(SubPageInfo board, String userId) {

    }

    /**
     * Receives the full board list, but nothing is cached. The later board element and page
     * callbacks therefore have no stored state to apply to here.
     */
    @Override
    public void notifyInitBoards(ArrayList<SubPageInfo> boards) {

    }

    /**
     * Element additions, deletions and modifications each arrive through separate methods, and all
     * three are empty, so board contents are not tracked.
     */
    @Override
    public void notifyAddBoardElement(SubPage boardId, int PageNo, String Elem, String userId) {

    }

    @Override
    public void notifyBoardCurPageNo(SubPage id, int No, int totalNo, int animate, String userId) {

    }

    @Override
    public void notifyMouseHotSpot(SubPage boardId, int No, int x, int y, String userId) {

    }

    @Override
    public void notifyInitBoardPageDat(SubPage boardId, int No, String bufFile, String id,
            String userId) {

    }

    @Override
    public void notifyDelBoardElement(SubPage boardId, int No, ArrayList<String> id,
            String userId) {

    }

    /**
     * The record state comes as a raw int here, unlike svrRecordStateChanged, which takes the
     * RECORD_STATE enum.
     */
    @Override
    public void recordStateChanged(int state) {

    }

    @Override
    public void recordErr(CRVIDEOSDK_ERR_DEF errCode) {

    }

    @Override
    public void notifyMainVideoChanged() {

    }

    @Override
    public void videoDevChanged(String userId) {

    }

    @Override
    public void audioDevChanged() {

    }

    @Override
    public void notifySpeakerChanged(int audioMode) {

    }

    @Override
    public void defVideoChanged(String userId, short video_id) {

    }

    @Override
    public void startScreenShareRslt(CRVIDEOSDK_ERR_DEF errCode) {

    }

    /**
     * The changed region and the image size are ignored. An override must fetch the shared image
     * itself if it wants to show it.
     */
    @Override
    public void notifyScreenShareData(String userId, Rect region, Size imgSize) {

    }

    @Override
    public void notifyScreenShareStopped() {

    }

    @Override
    public void notifyScreenShareStarted() {

    }

    @Override
    public void stopScreenShareRslt(CRVIDEOSDK_ERR_DEF errCode) {

    }

    @Override
    public void notifyGiveCtrlRight(String fromId, String toId) {

    }

    @Override
    public void notifyReleaseCtrlRight(String fromId, String toId) {

    }

    @Override
    public void notifyNickNameChanged(String userId, String oldName, String newName) {

    }

    @Override
    public void netStateChanged(int state) {

    }

    /**
     * Single-mark and all-marks deliveries are separate methods. An override that tracks marks
     * needs both, plus delMarkData and clearAllMarks.
     */
    @Override
    public void sendMarkData(ScreenMarkData pData) {

    }

    @Override
    public void sendAllMarkData(ArrayList<ScreenMarkData> pData) {

    }

    @Override
    public void startScreenMarkRslt(CRVIDEOSDK_ERR_DEF errCode) {

    }

    @Override
    public void stopScreenMarkRslt(CRVIDEOSDK_ERR_DEF errCode) {

    }

    @Override
    public void clearAllMarks() {

    }

    @Override
    public void enableOtherMark(boolean enable) {

    }

    @Override
    public void notifyScreenMarkStarted() {

    }

    @Override
    public void notifyScreenMarkStopped() {

    }

    @Override
    public void notifyModifyBoardElement(SubPage boardId, int No, String id,
            String userId) {

    }

    /**
     * Leaves the passed Notification.Builder unchanged. Any customising has to happen in an
     * override.
     */
    @Override
    public void configNotification(Notification.Builder builder) {

    }

    @Override
    public void uploadRecordFileSuccess(String recID, String fileID) {

    }

    @Override
    public void uploadRecordFileErr(String recID, int errCode) {

    }

    @Override
    public void notifyMediaStart(String UserId) {

    }

    @Override
    public void cancelUploadRecordFileErr(int errCode) {

    }

    @Override
    public void notifyMediaStop(String mediaId, MEDIA_STOP_REASON reason) {

    }

    @Override
    public void notifyMediaPause(String UserId, boolean paused) {

    }

    @Override
    public void notifyMediaOpened(int action, Size imgSize) {

    }

    @Override
    public void notifyMediaData(String userId, int action) {

    }

    @Override
    public void notifyMeetingCustomMsg(String senderId, String msg) {

    }

    @Override
    public void sendMeetingCustomMsgRslt(CRVIDEOSDK_ERR_DEF errCode, String msg) {

    }

    /**
     * Deprecated alongside meetingStopped below. They are independent methods, so overriding one
     * does not cover the other.
     */
    @Deprecated
    @Override
    public void stopMeetingRslt(CRVIDEOSDK_ERR_DEF errCode) {

    }

    @Override
    public void meetingStopped() {

    }

    @Override
    public void getNetDiskSummaryRslt(DiskSummary summary) {

    }

    @Override
    public void notifyRecordFileStateChanged(String fileId, RECORD_FILE_STATE state) {

    }

    @Override
    public void notifyRecordFileUploadProgress(String fileId, int percent) {

    }

    @Override
    public void deleteNetDiskDocFileRslt(String fileId, CRVIDEOSDK_ERR_DEF errCode) {

    }

    /**
     * The file list is not copied or kept, so nothing retains it after this call returns.
     */
    @Override
    public void getNetDiskFileListRslt(ArrayList<FileInfo> fileInfos) {

    }

    @Override
    public void notifyMediaVolumeChanged(int volume) {

    }

    @Override
    public void kickoutRslt(CRVIDEOSDK_ERR_DEF errCode, String userId) {

    }

    @Override
    public void notifyNetDiskFileDeleteRslt(String fileId, boolean success) {

    }

    @Override
    public void lockRoomRslt(boolean lock, CRVIDEOSDK_ERR_DEF errCode) {

    }

    @Override
    public void notifySwitchToPage(MAIN_PAGE page, SubPage boardId) {

    }

    @Override
    public void openVideoRslt(String userId, boolean openVideo) {

    }

    @Override
    public void notifyNetDiskDocFileTrsfProgress(String fileId, int percent) {

    }

    /**
     * Reports success or failure together with the directory listing, and both are ignored.
     */
    @Override
    public void listNetDiskDocFileRslt(String fileId, CRVIDEOSDK_ERR_DEF errCode,
            NetDiskDocDir netDiskDocDir) {

    }

    @Override
    public void getNetDiskDocFilePageInfoRslt(String fileId, CRVIDEOSDK_ERR_DEF errCode,
            NetDiskDocFilePageInfo fileInfo) {

    }

    @Override
    public void notifyVideoWallMode(VIDEO_WALL_MODE mode) {

    }

    /**
     * Attribute queries report success and failure through separate methods, for example this one
     * and getMeetingAllAttrsSuccess. An override handling one outcome should also handle the
     * other, or failures pass silently.
     */
    @Override
    public void getMeetingAllAttrsFail(CRVIDEOSDK_ERR_DEF errCode, String msg) {

    }

    @Override
    public void svrRecordStateChanged(RECORD_STATE recordState, CRVIDEOSDK_ERR_DEF result) {

    }

    @Override
    public void svrRecContentsChanged() {

    }

    /**
     * This overload takes new, original and deleted attributes. The single-map overload further
     * down is a separate method with its own empty body.
     */
    @Override
    public void notifyMeetingAttrsChanged(HashMap<String, MeetingAttr> notifyAttrs,
            HashMap<String, MeetingAttr> originAttrs, List<String> delAttrs) {

    }

    /**
     * The message timestamp arrives as an int and, like the sender and text, is not read.
     */
    @Override
    public void notifyIMmsg(String sender, String imMsg, int timestamp) {

    }

    @Override
    public void addOrUpdateMeetingAttrsRslt(CRVIDEOSDK_ERR_DEF errCode, String msg) {

    }

    @Override
    public void delMeetingAttrsRslt(CRVIDEOSDK_ERR_DEF errCode, String msg) {

    }

    @Override
    public void clearMeetingAttrsRslt(CRVIDEOSDK_ERR_DEF errCode, String msg) {

    }

    @Override
    public void resetMeetingAttrsRslt(CRVIDEOSDK_ERR_DEF errCode, String msg) {

    }

    @Override
    public void sendIMmsgRlst(String msgId, CRVIDEOSDK_ERR_DEF errCode, String msg) {

    }

    /**
     * Same three-part shape as the meeting-level change notice, but scoped to one user id.
     */
    @Override
    public void notifyUserAttrsChanged(String userId,
            HashMap<String, MeetingAttr> notifyAttrs,
            HashMap<String, MeetingAttr> originAttrs, List<String> delAttrs) {

    }

    @Override
    public void addOrUpdateUserAttrsRslt(CRVIDEOSDK_ERR_DEF errCode, String msg) {

    }

    @Override
    public void getMeetingAttrsFail(CRVIDEOSDK_ERR_DEF errCode, String msg) {

    }

    @Override
    public void setNickNameRsp(CRVIDEOSDK_ERR_DEF errCode, String msg, String nickName) {

    }

    @Override
    public void clearUserAttrsRslt(CRVIDEOSDK_ERR_DEF errCode, String msg) {

    }

    @Override
    public void clearAllUserAttrsRslt(CRVIDEOSDK_ERR_DEF errCode, String msg) {

    }

    @Override
    public void getUserAttrsFail(CRVIDEOSDK_ERR_DEF errCode, String msg) {

    }

    @Override
    public void delUserAttrsRslt(CRVIDEOSDK_ERR_DEF errCode, String msg) {

    }

    @Override
    public void getMeetingAttrsSuccess(HashMap<String, MeetingAttr> attrs, String msg) {

    }

    @Override
    public void setUserAttrsRslt(CRVIDEOSDK_ERR_DEF errCode, String msg) {

    }

    /**
     * Mixer state changes come with a reason code for the server mixer but without one for the
     * local mixer, and both are ignored.
     */
    @Override
    public void svrMixerStateChanged(String mixerId, MIXER_STATE state, CRVIDEOSDK_ERR_DEF reason) {
    }

    @Override
    public void svrMixerCfgChanged() {
    }

    @Override
    public void locMixerStateChanged(String mixerId, MIXER_STATE state) {
    }

    @Override
    public void locMixerOutputInfo(String mixerId, String userId, MixerOutputInfo info) {
    }

    /**
     * This overload takes only a mixer id, while the one below takes a MixerOutputInfo. They are
     * distinct methods, and both are empty.
     */
    @Override
    public void svrMixerOutputInfo(String mixerId) {
    }

    @Override
    public void getUserAttrsSuccess(HashMap<String, HashMap<String, MeetingAttr>> usersAttrMap, String result) {
    }

    @Override
    public void getMeetingAllAttrsSuccess(HashMap<String, MeetingAttr> attrs, String result) {
    }

    @Override
    public void svrMixerOutputInfo(MixerOutputInfo info) {
    }

    @Override
    public void notifyMeetingAttrsChanged(HashMap<String, MeetingAttr> attrs) {
    }

    @Override
    public void delMarkData(List<String> idList, String markUserId) {
    }

    /**
     * The room enabled flag is not stored, so nothing in this class reflects the room state
     * afterwards.
     */
    @Override
    public void notifyRoomStateChanged(boolean isRoomEnable) {
    }

    /**
     * One method covers both directions of transfer: isUpload tells upload from download, and the
     * progress value goes unused.
     */
    @Override
    public void notifyNetDiskTransforProgress(String fileId, int transforProgress, boolean isUpload) {
    }
}
