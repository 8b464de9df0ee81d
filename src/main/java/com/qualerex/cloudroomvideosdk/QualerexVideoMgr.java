/*
 * Singleton front end for the engine's manager events: login, calls, invites, meetings, status
 * pushes, and sends of files, buffers and commands. Only setCallback is native.
 * QualerexVideoSDK.init passes MgrCallback to it, and app listeners are registered on MgrCallback
 * rather than on the engine. QualerexVideoMgrCallback gives most requests either a success and a
 * fail method or a single result method with an error code, each ending in a cookie string. The
 * notify methods report peer-initiated events and carry extension data strings instead.
 */
package com.qualerex.cloudroomvideosdk;

import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.INVITE_STATUS;
import com.qualerex.cloudroomvideosdk.model.MeetInfo;
import com.qualerex.cloudroomvideosdk.model.UserStatus;

import java.util.ArrayList;

/**
 * 管理类, 登录、呼叫、邀请和消息相关事件经{@link MgrCallback}分发给注册的回调
 */
@SuppressWarnings("unused")
public final class QualerexVideoMgr {
    private static final String TAG = "QualerexVideoMgr";
    /**
     * Created lazily by getInstance, under a lock on the interned TAG literal.
     */
    private static QualerexVideoMgr mInstance;

    public static QualerexVideoMgr getInstance() {
        synchronized (TAG) {
            if (mInstance == null) {
                mInstance = new QualerexVideoMgr();
            }
        }
        return mInstance;
    }

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private QualerexVideoMgr() {
    }

    /**
     * Needs the native library loaded first, which QualerexVideoSDK.init does before calling this.
     */
    public native void setCallback(QualerexVideoMgrCallback callback);

    public void registerCallback(QualerexVideoMgrCallback callback) {
        // Stores the listener in MgrCallback; the engine itself only knows MgrCallback.
        MgrCallback.getInstance().registerCallback(callback);
    }

    public void unregisterCallback(QualerexVideoMgrCallback callback) {
        MgrCallback.getInstance().unregisterCallback(callback);
    }

    /**
     * 管理事件回调接口
     */
    public interface QualerexVideoMgrCallback {
        /**
         * Sent without a cookie, unlike the result methods.
         */
        void lineOff(CRVIDEOSDK_ERR_DEF err);
        void notifyTokenWillExpire();
        /**
         * Gives the logged-in usrID with the cookie; loginFail gives the error instead.
         */
        void loginSuccess(String usrID, String cookie);
        void loginFail(CRVIDEOSDK_ERR_DEF err, String cookie);
        void inviteSuccess(String inviteID, String cookie);
        void inviteFail(String inviteID, CRVIDEOSDK_ERR_DEF err, String cookie);
        void createMeetingSuccess(MeetInfo meetInfo, String cookie);
        void createMeetingFail(CRVIDEOSDK_ERR_DEF err, String cookie);
        void getMeetingSuccess(ArrayList<MeetInfo> meetings, String cookie);
        void getMeetingFailed(CRVIDEOSDK_ERR_DEF err, String cookie);
        void acceptCallSuccess(String callID, String cookie);
        void acceptCallFail(String callID, CRVIDEOSDK_ERR_DEF err, String cookie);
        void rejectCallSuccess(String callID, String cookie);
        void rejectCallFail(String callID, CRVIDEOSDK_ERR_DEF err, String cookie);
        void hangupCallSuccess(String callID, String cookie);
        void hangupCallFail(String callID, CRVIDEOSDK_ERR_DEF err, String cookie);
        void acceptInviteSuccess(String inviteID, String cookie);
        void acceptInviteFail(String inviteID, CRVIDEOSDK_ERR_DEF err, String cookie);
        void rejectInviteSuccess(String inviteID, String cookie);
        void rejectInviteFail(String inviteID, CRVIDEOSDK_ERR_DEF err, String cookie);
        void cancelInviteSuccess(String inviteID, String cookie);
        void cancelInviteFail(String inviteID, CRVIDEOSDK_ERR_DEF err, String cookie);
        void destroyMeetingRslt(CRVIDEOSDK_ERR_DEF err, String cookie);
        void startStatusPushRslt(CRVIDEOSDK_ERR_DEF err, String cookie);
        void stopStatusPushRslt(CRVIDEOSDK_ERR_DEF err, String cookie);
        void setDNDStatusSuccess(String cookie);
        void setDNDStatusFail(CRVIDEOSDK_ERR_DEF err, String cookie);
        /**
         * Reports the error and the status list in one call, rather than as a success and fail
         * pair.
         */
        void getUserStatusRslt(CRVIDEOSDK_ERR_DEF err, ArrayList<UserStatus> userStatus, String cookie);
        void sendFileRlst(String sendId, String fileName, CRVIDEOSDK_ERR_DEF rslt, String cookie);
        void sendBufferRlst(String sendId, CRVIDEOSDK_ERR_DEF rslt, String cookie);
        void sendCmdRlst(String sendId, CRVIDEOSDK_ERR_DEF rslt, String cookie);
        /**
         * Progress is sendedLen of totalLen, so 512 of 2048 is a quarter done.
         */
        void sendProgress(String sendId, int sendedLen, int totalLen, String cookie);
        void notifyInviteIn(String inviteID, String inviterUsrID, String useExtDat);
        void notifyInviteRejected(String inviteID, CRVIDEOSDK_ERR_DEF reason, String useExtDat);
        void notifyInviteAccepted(String inviteID, String usrExtDat);
        void notifyInviteCanceled(String inviteID, CRVIDEOSDK_ERR_DEF reason, String usrExtDat);
        /**
         * An incoming call comes with its MeetInfo and the caller's ID.
         */
        void notifyCallIn(String callID, MeetInfo meetInfo, String callerID, String useExtDat);
        void notifyCallAccepted(String callID, MeetInfo meetInfo, String useExtDat);
        void notifyCallRejected(String callID, CRVIDEOSDK_ERR_DEF reason, String useExtDat);
        void notifyCallHungup(String callID, String useExtDat);
        void notifyUserStatus(UserStatus uStatus);
        void notifyBufferData(String sourceUserId, String data);
        void notifyCmdData(String sourceUserId, String data);
        void notifyFileData(String sourceUserId, String tmpFile, String orgFileName);
        /**
         * callSuccess and callFail sit apart from the other call results but follow the same
         * success and fail pattern.
         */
        void callSuccess(String callID, String cookie);
        void callFail(String callID, CRVIDEOSDK_ERR_DEF err, String cookie);
        void notifyCancelSend(String sendId);
        void cancelSendRlst(String sendId, CRVIDEOSDK_ERR_DEF err, String cookie);
        /**
         * Reports an INVITE_STATUS for the invite, with no cookie, unlike the two result methods
         * below.
         */
        void notifyCallMorePartyStatus(String inviteID, INVITE_STATUS status);
        void callMorePartyRslt(String inviteID, CRVIDEOSDK_ERR_DEF err, String cookie);
        void cancelCallMorePartyRslt(String inviteID, CRVIDEOSDK_ERR_DEF err, String cookie);
    }
}
