/*
 * Relays meeting, whiteboard, screen-share, media, recording, net-disk and attribute events from
 * the SDK to the listeners held in one shared manager. MeetingCallback is a lazily created
 * singleton. Its constructor points ScreenCaptureService.mCallback at itself, and init(Context)
 * must then be called to register a speaker-type broadcast receiver and the screen-share mark
 * callback. Nearly every event method captures its arguments as final parameters and wraps the
 * matching interface call in an anonymous PostHandler, which it hands to mCallBackMgr;
 * stopMeetingRslt forwards nothing. A few methods update SDKUIHelper directly before forwarding,
 * and listeners join or leave through registerCallback and unregisterCallback.
 */
package com.qualerex.cloudroomvideosdk;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;

import com.qualerex.cloudroomvideosdk.CRCallBackMgr.PostHandler;
import com.qualerex.cloudroomvideosdk.QualerexVideoMeeting.QualerexVideoCallback;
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
import com.qualerex.screencapture.ScreenCaptureService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The annotation only turns off the named Android lint check for this class and has no run-time
 * effect. The class is final and its constructor private, so getInstance is the only way to obtain
 * an instance.
 */
@SuppressLint("HandlerLeak")
final class MeetingCallback implements QualerexVideoCallback,ScreenCaptureService.ScreenCallback {
    /**
     * Used twice: as the name passed to mCallBackMgr, and as the monitor that getInstance locks
     * while it checks and creates the singleton.
     */
    private static final String TAG = "MeetingCallback";
    /**
     * Stays null until the first getInstance call and is written only inside that method while TAG
     * is locked.
     */
    private static MeetingCallback mInstance;
    /**
     * Listener registry shared by every forwarding method. Each event method hands its PostHandler
     * here, so a callback must be registered on this manager to receive anything relayed by this
     * class.
     */
    private CRCallBackMgr<QualerexVideoCallback> mCallBackMgr = new CRCallBackMgr<QualerexVideoCallback>(TAG);
    /**
     * Runs once, on the first getInstance call. It makes this object the static screen-capture
     * callback, replacing whatever ScreenCaptureService.mCallback held before the singleton
     * existed.
     */
    private MeetingCallback() {
        ScreenCaptureService.mCallback = this;
    }
    /**
     * Creates the singleton lazily. Holding the TAG lock around both the null check and the
     * construction stops two concurrent first calls from building two instances and assigning
     * ScreenCaptureService.mCallback twice. Later calls return the stored instance.
     */
    public static MeetingCallback getInstance() {
        synchronized (TAG) {
            if(mInstance == null){
                mInstance = new MeetingCallback();
            }
            return mInstance;
        }
    }

    /**
     * Call after getInstance and before speaker-type broadcasts or mark events are expected,
     * because until then mBroadcastReceiver is not registered and ScreenShareUIView.mMarkCallback
     * is not among the listeners. Each call registers the receiver again with the Context it is
     * given.
     */
    public void init(Context context) {
        // The filter matches only broadcasts whose action is exactly this literal string, so the
        // sender must use the same text.
        IntentFilter filter =new IntentFilter("CRAudioHelper.ACTION_SPEAKERTYPE_CHANGED");
        context.registerReceiver(mBroadcastReceiver, filter);
        /****标注相关回调****/
        registerCallback(ScreenShareUIView.mMarkCallback);
    }

    /**
     * Thin delegate. How a null callback or one registered twice is treated is decided entirely by
     * mCallBackMgr.registerCallback.
     */
    public void registerCallback(QualerexVideoCallback callback){
        mCallBackMgr.registerCallback(callback);
    }

    /**
     * Counterpart of registerCallback that also delegates straight to mCallBackMgr, with no
     * bookkeeping in this class.
     */
    public void unregisterCallback(QualerexVideoCallback callback){
        mCallBackMgr.unregisterCallback(callback);
    }

    /**
     * Deprecated drop notice without a reason. It is still relayed unchanged, and it is
     * independent of the meetingDropped overload that takes a reason; neither one calls the other.
     */
    @Override
    @Deprecated
    public void meetingDropped() {
        // This is the pattern almost every method below follows. An anonymous PostHandler captures
        // the final arguments, and its handle method repeats the same interface call on whichever
        // callback mCallBackMgr supplies.
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.meetingDropped();
            }
        });
    }

    /**
     * Both levels are forwarded as received. This class does no comparison or filtering, so
     * listeners see every update the SDK reports.
     */
    @Override
    public void micEnergyUpdate(final String userID, final int oldLevel, final int newLevel) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.micEnergyUpdate(userID,oldLevel,newLevel);
            }
        });
    }

    /**
     * The level is passed through without any range check; interpreting it is left to the
     * listeners.
     */
    @Override
    public void netStateChanged(final int level) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.netStateChanged(level);
            }
        });
    }

    /**
     * Upload outcomes arrive through two methods: this one carries the file name and its URL,
     * while uploadRecordFileErr carries the name and an int error code.
     */
    @Override
    public void uploadRecordFileSuccess(final String fileName, final String fileUrl) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.uploadRecordFileSuccess(fileName,fileUrl);
            }
        });
    }

    @Override
    public void uploadRecordFileErr(final String fileName, final int err) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.uploadRecordFileErr(fileName,err);
            }
        });
    }

    /**
     * Relayed with only an error code. No file name is passed, so listeners cannot tell from this
     * call alone which upload it concerns.
     */
    @Override
    public void cancelUploadRecordFileErr(final int err) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.cancelUploadRecordFileErr(err);
            }
        });
    }

    /**
     * The SDK error enum is forwarded as is, without mapping or logging.
     */
    @Override
    public void recordErr(final CRVIDEOSDK_ERR_DEF err) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.recordErr(err);
            }
        });
    }

    /**
     * SDKUIHelper is told the result synchronously, before the listener handler is handed to
     * mCallBackMgr, so the helper has already seen the code when the handler is handed over.
     */
    @Override
    public void enterMeetingRslt(final CRVIDEOSDK_ERR_DEF code) {
        SDKUIHelper.getInstance().enterMeetingRslt(code);
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.enterMeetingRslt(code);
            }
        });
    }

    /**
     * Overrides the deprecated stop result with an empty body, so registered listeners never
     * receive stopMeetingRslt through this class.
     */
    @Override
    @Deprecated
    public void stopMeetingRslt(CRVIDEOSDK_ERR_DEF code) {

    }


    /**
     * Paired with userLeftMeeting below. Both pass only the user ID and keep no membership list
     * here.
     */
    @Override
    public void userEnterMeeting(final String userID) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.userEnterMeeting(userID);
            }
        });
    }

    @Override
    public void userLeftMeeting(final String userID) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.userLeftMeeting(userID);
            }
        });
    }


    /**
     * Deprecated message notice, still relayed with sender, text and the int send time exactly as
     * given.
     */
    @Override
    @Deprecated
    public void notifyIMmsg(final String fromUserID, final String text, final int sendTime) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.notifyIMmsg(fromUserID,text,sendTime);
            }
        });
    }

    /**
     * Deprecated send result. The task ID and cookie come back unchanged, so a listener can match
     * the result to the request it made.
     */
    @Override
    @Deprecated
    public void sendIMmsgRlst(final String taskID, final CRVIDEOSDK_ERR_DEF sdkErr, final String cookie) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.sendIMmsgRlst(taskID,sdkErr,cookie);
            }
        });
    }

    /**
     * The flag is relayed as is; this class keeps no record of whether other users may mark.
     */
    @Override
    public void enableOtherMark(final boolean bEnable) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.enableOtherMark(bEnable);
            }
        });
    }

    /**
     * Relays a single mark item. sendAllMarkData below relays a whole list instead.
     */
    @Override
    public void sendMarkData(final ScreenMarkData mkDat) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.sendMarkData(mkDat);
            }
        });
    }

    /**
     * The same ArrayList instance is handed to every listener, so a listener that changes it also
     * changes what later listeners receive.
     */
    @Override
    public void sendAllMarkData(final ArrayList<ScreenMarkData> mkDatList) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.sendAllMarkData(mkDatList);
            }
        });
    }

    /**
     * Relays the deleted mark IDs together with the ID of the user who deleted them. The list
     * instance is shared among listeners.
     */
    @Override
    public void delMarkData(final List<String> markIDList, final String operatorID) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.delMarkData(markIDList, operatorID);
            }
        });
    }

    /**
     * No arguments; it is forwarded every time it arrives, with no state check.
     */
    @Override
    public void clearAllMarks() {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.clearAllMarks();
            }
        });
    }

    /**
     * Started and stopped notices are forwarded independently. This class does not track whether
     * marking is active.
     */
    @Override
    public void notifyScreenMarkStarted() {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.notifyScreenMarkStarted();
            }
        });
    }

    @Override
    public void notifyScreenMarkStopped() {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.notifyScreenMarkStopped();
            }
        });
    }

    /**
     * Result of the local start request. The stop result arrives separately through
     * stopScreenMarkRslt.
     */
    @Override
    public void startScreenMarkRslt(final CRVIDEOSDK_ERR_DEF sdkErr) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.startScreenMarkRslt(sdkErr);
            }
        });
    }

    @Override
    public void stopScreenMarkRslt(final CRVIDEOSDK_ERR_DEF sdkErr) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.stopScreenMarkRslt(sdkErr);
            }
        });
    }

    /**
     * The board element methods (modify, add, delete, init) pass the page, page number and element
     * data strings as received. Nothing is parsed here.
     */
    @Override
    public void notifyModifyBoardElement(final SubPage page,final int pageNo, final String elementData, final String operatorID) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.notifyModifyBoardElement(page,pageNo,elementData,operatorID);
            }
        });
    }

    @Override
    public void notifyAddBoardElement(final SubPage page,final  int pageNo, final String elementData, final String operatorID) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.notifyAddBoardElement(page,pageNo,elementData,operatorID);
            }
        });
    }

    /**
     * The element ID list instance is shared by all listeners, as with the other collection
     * arguments.
     */
    @Override
    public void notifyDelBoardElement(final SubPage page, final int pageNo, final ArrayList<String> elementIDs, final String operatorID) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.notifyDelBoardElement(page,pageNo,elementIDs, operatorID);
            }
        });
    }

    /**
     * Initial page content, including the background image ID and the serialized elements, is
     * forwarded without parsing.
     */
    @Override
    public void notifyInitBoardPageDat(final SubPage page,final int pageNo, final String bkImgID, final String elementDatas, final String operatorID) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.notifyInitBoardPageDat(page, pageNo, bkImgID, elementDatas, operatorID);
            }
        });
    }

    /**
     * Page number and total are both forwarded. Nothing here checks that pageNo lies within
     * totalNo, and the animate int is passed unchanged.
     */
    @Override
    public void notifyBoardCurPageNo(final SubPage page, final int pageNo, final int totalNo, final int animate, final String operatorID) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.notifyBoardCurPageNo(page, pageNo, totalNo, animate, operatorID);
            }
        });
    }

    /**
     * Creation carries a full SubPageInfo, while notifyCloseBoard carries only a SubPage.
     */
    @Override
    public void notifyCreateBoard(final SubPageInfo board, final String operatorID) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.notifyCreateBoard(board,operatorID);
            }
        });
    }

    @Override
    public void notifyCloseBoard(final SubPage board, final String operatorID) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.notifyCloseBoard(board,operatorID);
            }
        });
    }

    /**
     * The full board list is handed over as one shared instance.
     */
    @Override
    public void notifyInitBoards(final ArrayList<SubPageInfo> boards) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.notifyInitBoards(boards);
            }
        });
    }

    /**
     * Coordinates are forwarded unscaled, together with the page they refer to.
     */
    @Override
    public void notifyMouseHotSpot(final SubPage page, final int pageNo, final int x, final int y, final String operatorID) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.notifyMouseHotSpot(page, pageNo, x, y, operatorID);
            }
        });
    }

    /**
     * Give and release control notices both carry the operator ID first and the target ID second.
     */
    @Override
    public void notifyGiveCtrlRight(final String operId, final String targetId) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.notifyGiveCtrlRight(operId, targetId);
            }
        });
    }

    @Override
    public void notifyReleaseCtrlRight(final String operId, final String targetId) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.notifyReleaseCtrlRight(operId, targetId);
            }
        });
    }

    /**
     * Argument-free notice. Listeners must query elsewhere for the new main video.
     */
    @Override
    public void notifyMainVideoChanged() {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.notifyMainVideoChanged();
            }
        });
    }

    /**
     * The same byte array reference goes to every listener. A listener that writes into it changes
     * the data later listeners read.
     */
    @Override
    public void notifyAudioPCMData(final int aSide, final byte[] audioDat) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.notifyAudioPCMData(aSide, audioDat);
            }
        });
    }

    /**
     * Start failure is reported separately from svrMixerStateChanged, which carries an operator
     * ID, a state and an error.
     */
    @Override
    public void startSvrMixerFailed(final CRVIDEOSDK_ERR_DEF err) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.startSvrMixerFailed(err);
            }
        });
    }

    @Override
    public void svrMixerStateChanged(final String operatorID, final MIXER_STATE state, final CRVIDEOSDK_ERR_DEF err) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.svrMixerStateChanged(operatorID, state, err);
            }
        });
    }

    /**
     * The first of two overloads. This one passes a MixerOutputInfo object and the next passes a
     * JSON string; each is forwarded only to its own listener method.
     */
    @Override
    public void svrMixerOutputInfo(final MixerOutputInfo info) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.svrMixerOutputInfo(info);
            }
        });
    }

    @Override
    public void svrMixerOutputInfo(final String jsonInfo) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.svrMixerOutputInfo(jsonInfo);
            }
        });
    }

    /**
     * Argument-free notice that the server mixer configuration changed.
     */
    @Override
    public void svrMixerCfgChanged() {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.svrMixerCfgChanged();
            }
        });
    }

    /**
     * Local mixer events are keyed by mixerID, so one listener can track several local mixers.
     */
    @Override
    public void locMixerStateChanged(final String mixerID, final MIXER_STATE state) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.locMixerStateChanged(mixerID, state);
            }
        });
    }

    /**
     * nameOrUrl and info are forwarded together with the mixer ID, unchanged.
     */
    @Override
    public void locMixerOutputInfo(final String mixerID, final String nameOrUrl, final MixerOutputInfo info) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.locMixerOutputInfo(mixerID, nameOrUrl, info);
            }
        });
    }

    /**
     * Error first, then the affected user ID, in the same order as the interface method.
     */
    @Override
    public void kickoutRslt(final CRVIDEOSDK_ERR_DEF sdkErr, final String userID) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.kickoutRslt(sdkErr,userID);
            }
        });
    }

    /**
     * 锁定会议结果回调
     * @param lock  true 请求锁定  false  请求解锁
     * @param sdkErr
     */
    @Override
    public void lockRoomRslt(final boolean lock,final CRVIDEOSDK_ERR_DEF sdkErr) {
        // Both the lock flag and the error are forwarded unchanged. notifyLockRoomFail and
        // notifyRoomStateChanged further down are separate events.
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.lockRoomRslt(lock,sdkErr);
            }
        });
    }

    /**
     * Start and stop results for the local share. The started and stopped notices below are
     * separate events.
     */
    @Override
    public void startScreenShareRslt(final CRVIDEOSDK_ERR_DEF sdkErr) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.startScreenShareRslt(sdkErr);
            }
        });
    }

    @Override
    public void stopScreenShareRslt(final CRVIDEOSDK_ERR_DEF sdkErr) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.stopScreenShareRslt(sdkErr);
            }
        });
    }

    /**
     * Argument-free notice. This class does not track whether a share is in progress.
     */
    @Override
    public void notifyScreenShareStarted() {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.notifyScreenShareStarted();
            }
        });
    }

    @Override
    public void notifyScreenShareStopped() {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.notifyScreenShareStopped();
            }
        });
    }

    /**
     * The Rect and Size objects are shared by all listeners, so changing them in one handler
     * affects the others.
     */
    @Override
    public void notifyScreenShareData(final String userID, final Rect changedRect, final Size frameSize) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.notifyScreenShareData(userID, changedRect, frameSize);
            }
        });
    }

    /**
     * User attribute changes arrive split into added entries, updated entries and deleted keys for
     * one user ID.
     */
    @Override
    public void notifyUserAttrsChanged(final String uid,final HashMap<String, MeetingAttr> add,final HashMap<String, MeetingAttr> updates,final List<String> delKeys) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.notifyUserAttrsChanged(uid,add,updates,delKeys);
            }
        });
    }

    /**
     * The first of two overloads. It carries one attribute map, while the next splits changes into
     * add, update and delete collections.
     */
    @Override
    public void notifyMeetingAttrsChanged(final HashMap<String, MeetingAttr> attrSeq) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.notifyMeetingAttrsChanged(attrSeq);
            }
        });
    }

    @Override
    public void notifyMeetingAttrsChanged(final HashMap<String, MeetingAttr> add,final HashMap<String, MeetingAttr> updates,final List<String> delKeys) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.notifyMeetingAttrsChanged(add,updates,delKeys);
            }
        });
    }

    /**
     * The attribute result methods from here on share the (error, cookie) shape. The cookie is
     * returned untouched so callers can correlate results.
     */
    @Override
    public void addOrUpdateUserAttrsRslt(final CRVIDEOSDK_ERR_DEF err,final String cookie) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.addOrUpdateUserAttrsRslt(err,cookie);
            }
        });
    }

    /**
     * The nested map is keyed by user ID, then by attribute key. The same map instance reaches
     * every listener.
     */
    @Override
    public void getUserAttrsSuccess(final HashMap<String, HashMap<String, MeetingAttr>> attrMap,final String cookie) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.getUserAttrsSuccess(attrMap,cookie);
            }
        });
    }

    /**
     * Failure counterpart of getUserAttrsSuccess, with the same cookie for correlation.
     */
    @Override
    public void getUserAttrsFail(final CRVIDEOSDK_ERR_DEF err, final String cookie) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.getUserAttrsFail(err, cookie);
            }
        });
    }

    @Override
    public void delUserAttrsRslt(final CRVIDEOSDK_ERR_DEF err,final String cookie) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.delUserAttrsRslt(err,cookie);
            }
        });
    }

    @Override
    public void clearUserAttrsRslt(final CRVIDEOSDK_ERR_DEF err,final String cookie) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.clearUserAttrsRslt(err,cookie);
            }
        });
    }

    @Override
    public void clearAllUserAttrsRslt(final CRVIDEOSDK_ERR_DEF err, final String cookie) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.clearAllUserAttrsRslt(err,cookie);
            }
        });
    }

    @Override
    public void setUserAttrsRslt(final CRVIDEOSDK_ERR_DEF err,final String cookie) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.setUserAttrsRslt(err,cookie);
            }
        });
    }

    /**
     * Meeting-level counterpart of addOrUpdateUserAttrsRslt, forwarded the same way.
     */
    @Override
    public void addOrUpdateMeetingAttrsRslt(final CRVIDEOSDK_ERR_DEF err, final String cookie) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.addOrUpdateMeetingAttrsRslt(err,cookie);
            }
        });
    }

    /**
     * getMeetingAttrs and getMeetingAllAttrs are distinct pairs of success and failure callbacks
     * and are forwarded separately.
     */
    @Override
    public void getMeetingAttrsSuccess(final HashMap<String, MeetingAttr> attrSeq, final String cookie) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.getMeetingAttrsSuccess(attrSeq,cookie);
            }
        });
    }

    @Override
    public void getMeetingAllAttrsFail(final CRVIDEOSDK_ERR_DEF err, final String cookie) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.getMeetingAllAttrsFail(err, cookie);
            }
        });
    }

    @Override
    public void getMeetingAllAttrsSuccess(final HashMap<String, MeetingAttr> attrSeq,final String cookie) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.getMeetingAllAttrsSuccess(attrSeq,cookie);
            }
        });
    }

    @Override
    public void getMeetingAttrsFail(final CRVIDEOSDK_ERR_DEF err, final String cookie) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.getMeetingAttrsFail(err, cookie);
            }
        });
    }

    @Override
    public void delMeetingAttrsRslt(final CRVIDEOSDK_ERR_DEF err,final String cookie) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.delMeetingAttrsRslt(err,cookie);
            }
        });
    }

    @Override
    public void clearMeetingAttrsRslt(final CRVIDEOSDK_ERR_DEF err,final String cookie) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.clearMeetingAttrsRslt(err,cookie);
            }
        });
    }

    /**
     * Reset result for meeting attributes, forwarded like the clear and delete results above.
     */
    @Override
    public void resetMeetingAttrsRslt(final CRVIDEOSDK_ERR_DEF err,final String cookie) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.resetMeetingAttrsRslt(err,cookie);
            }
        });
    }

    /**
     * Progress is a percent value plus a direction flag. No clamping or deduplication happens
     * here.
     */
    @Override
    public void notifyNetDiskTransforProgress(final String fileID, final int percent, final boolean isUpload) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.notifyNetDiskTransforProgress(fileID,percent,isUpload);
            }
        });
    }

    /**
     * Delete outcome is a plain boolean with no error code.
     */
    @Override
    public void notifyNetDiskFileDeleteRslt(final String fileID, final boolean isSucceed) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.notifyNetDiskFileDeleteRslt(fileID,isSucceed);
            }
        });
    }

    /**
     * The file list instance is shared by listeners.
     */
    @Override
    public void getNetDiskFileListRslt(final ArrayList<FileInfo> list) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.getNetDiskFileListRslt(list);
            }
        });
    }

    /**
     * Summary object forwarded as one reference to all listeners.
     */
    @Override
    public void getNetDiskSummaryRslt(final DiskSummary statRs) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.getNetDiskSummaryRslt(statRs);
            }
        });
    }

    /**
     * Directory listing result. The error and the directory object are forwarded together, so
     * listeners should check the error before using docDir.
     */
    @Override
    public void listNetDiskDocFileRslt(final String path, final CRVIDEOSDK_ERR_DEF sdkERR, final NetDiskDocDir docDir) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.listNetDiskDocFileRslt(path,sdkERR,docDir);
            }
        });
    }

    @Override
    public void deleteNetDiskDocFileRslt(final String path, final CRVIDEOSDK_ERR_DEF sdkErr) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.deleteNetDiskDocFileRslt(path,sdkErr);
            }
        });
    }

    /**
     * Transfer progress for document files, keyed by path rather than by file ID.
     */
    @Override
    public void notifyNetDiskDocFileTrsfProgress(final String path, final int percent) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.notifyNetDiskDocFileTrsfProgress(path,percent);
            }
        });
    }

    /**
     * Page-info result; as with the listing, the error and the data travel together.
     */
    @Override
    public void getNetDiskDocFilePageInfoRslt(final String path, final CRVIDEOSDK_ERR_DEF sdkErr, final NetDiskDocFilePageInfo docFilePageInfo) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.getNetDiskDocFilePageInfoRslt(path,sdkErr,docFilePageInfo);
            }
        });
    }

    /**
     * Old and new nicknames are both forwarded, so listeners need not remember the previous name
     * themselves.
     */
    @Override
    public void notifyNickNameChanged(final String userid, final String oldname, final String newname) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.notifyNickNameChanged(userid, oldname,newname);
            }
        });
    }

    /**
     * Result of a rename request, with the error, the user ID and the requested name.
     */
    @Override
    public void setNickNameRsp(final CRVIDEOSDK_ERR_DEF err,final String userid, final String newname) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.setNickNameRsp(err,userid,newname);
            }
        });
    }

    /**
     * Upload progress as a percent for the named record file.
     */
    @Override
    public void notifyRecordFileUploadProgress(final String fileName, final int percent) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.notifyRecordFileUploadProgress(fileName,percent);
            }
        });
    }

    /**
     * The same Notification.Builder reaches every listener, so settings applied by one listener
     * remain visible to those handled after it.
     */
    @Override
    public void configNotification(final Notification.Builder notice) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.configNotification(notice);
            }
        });
    }

    /**
     * Custom message from another user, and the result of sending one, follow the same
     * text-plus-cookie style as the attribute results.
     */
    @Override
    public void notifyMeetingCustomMsg(final String fromUserId, final String text) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.notifyMeetingCustomMsg(fromUserId,text);
            }
        });
    }

    @Override
    public void sendMeetingCustomMsgRslt(final CRVIDEOSDK_ERR_DEF err,final String cookie) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.sendMeetingCustomMsgRslt(err,cookie);
            }
        });
    }

    /**
     * Old and new audio status are forwarded with no side effect here, unlike videoStatusChanged
     * below.
     */
    @Override
    public void audioStatusChanged(final String userID, final ASTATUS oldStatus, final ASTATUS newStatus) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.audioStatusChanged(userID,oldStatus,newStatus);
            }
        });
    }

    @Override
    public void videoStatusChanged(final String userID, final VSTATUS oldStatus, final VSTATUS newStatus) {

        // Clears a user's video view only when the status leaves the open set {VOPEN, VOPENING}.
        // For example, VOPEN to any status outside that set clears it, while VOPENING to VOPEN or
        // VOPEN to VOPENING does not, because the new status is still in the set.
        if((oldStatus == VSTATUS.VOPEN || oldStatus == VSTATUS.VOPENING) && (newStatus != VSTATUS.VOPEN && newStatus != VSTATUS.VOPENING)){
            SDKUIHelper.getInstance().clearVideoUIView(userID);
        }

        // The listener handler is passed on after any view clearing, so clearing happens first.
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.videoStatusChanged(userID,oldStatus,newStatus);
            }
        });
    }

    /**
     * Device ID and success flag are forwarded, with no retry or state here.
     */
    @Override
    public void openVideoRslt(final String deviceID, final boolean bSuccess) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.openVideoRslt(deviceID,bSuccess);
            }
        });
    }

    /**
     * The video ID is a short, passed without widening or validation.
     */
    @Override
    public void defVideoChanged(final String userID, final short videoID) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.defVideoChanged(userID, videoID);
            }
        });
    }

    @Override
    public void notifyVideoData(final UsrVideoId usrVideoID, final long frameTime) {
        // SDKUIHelper receives the frame notice synchronously before the listener handler is
        // passed on.
        SDKUIHelper.getInstance().notifyVideoData(usrVideoID,frameTime);
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.notifyVideoData(usrVideoID, frameTime);
            }
        });
    }

    /**
     * Wall mode enum is forwarded unchanged.
     */
    @Override
    public void notifyVideoWallMode(final VIDEO_WALL_MODE wallMode) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.notifyVideoWallMode(wallMode);
            }
        });
    }

    /**
     * Media playback events from here to notifyMediaVolumeChanged are all plain relays keyed by
     * user ID where one is given.
     */
    @Override
    public void notifyMediaStart(final String userid) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.notifyMediaStart(userid);
            }
        });
    }

    @Override
    public void notifyMediaStop(final String userid,final MEDIA_STOP_REASON reason) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.notifyMediaStop(userid,reason);
            }
        });
    }

    /**
     * Total time and picture size are forwarded. The Size object is shared by all listeners.
     */
    @Override
    public void notifyMediaOpened(final int totalTime, final Size picSZ) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.notifyMediaOpened(totalTime, picSZ);
            }
        });
    }

    /**
     * curPos is forwarded as an int with no bounds check against the total time.
     */
    @Override
    public void notifyMediaData(final String userid,final int curPos) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.notifyMediaData(userid, curPos);
            }
        });
    }

    @Override
    public void notifyMediaPause(final String userid,final boolean bPause) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.notifyMediaPause(userid, bPause);
            }
        });
    }

    @Override
    public void notifyMediaVolumeChanged(final int vol) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.notifyMediaVolumeChanged(vol);
            }
        });
    }

    /**
     * The record state arrives as a raw int, not an enum, and is forwarded without conversion.
     */
    @Override
    public void recordStateChanged(final int state) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.recordStateChanged(state);
            }
        });
    }

    /**
     * Reached both from the SDK and from mBroadcastReceiver, so listeners get speaker changes from
     * either source through this same method.
     */
    @Override
    public void notifySpeakerChanged(final int speakType){
          mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
              @Override
              public void handle(QualerexVideoCallback c) {
                  c.notifySpeakerChanged(speakType);
              }
          });
    }

    /**
     * Argument-free device notice, forwarded every time.
     */
    @Override
    public void audioDevChanged() {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.audioDevChanged();
            }
        });
    }

    /**
     * Video device change carries the affected user ID.
     */
    @Override
    public void videoDevChanged(final String userID) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.videoDevChanged(userID);
            }
        });
    }

    /**
     * The lock flag tells listeners whether the failed attempt was a lock or an unlock.
     */
    @Override
    public void notifyLockRoomFail(final boolean lock) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.notifyLockRoomFail(lock);
            }
        });
    }

    @Override
    public void notifyRoomStateChanged(final boolean lock) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.notifyRoomStateChanged(lock);
            }
        });
    }

    /**
     * Reasoned drop notice. It is independent of the deprecated meetingDropped() above.
     */
    @Override
    public void meetingDropped(final CRVIDEOSDK_MEETING_DROPPED_REASON reason) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.meetingDropped(reason);
            }
        });
    }

    @Override
    public void notifyAllAudioClose(final String userID) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.notifyAllAudioClose(userID);
            }
        });
    }

    /**
     * Main page type and sub page are forwarded together.
     */
    @Override
    public void notifySwitchToPage(final MAIN_PAGE mainPageType, final SubPage subPageType) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.notifySwitchToPage(mainPageType, subPageType);
            }
        });
    }

    /**
     * Argument-free stop notice, forwarded each time with no state kept here.
     */
    @Override
    public void meetingStopped() {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.meetingStopped();
            }
        });
    }

    /**
     * Server record state and its error are forwarded as a pair.
     */
    @Override
    public void svrRecordStateChanged(final RECORD_STATE state, final CRVIDEOSDK_ERR_DEF err) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.svrRecordStateChanged(state, err);
            }
        });
    }

    @Override
    public void svrRecContentsChanged() {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.svrRecContentsChanged();
            }
        });
    }

    /**
     * Per-file record state, keyed by file name.
     */
    @Override
    public void notifyRecordFileStateChanged(final String fileName, final RECORD_FILE_STATE state) {
        mCallBackMgr.postCallbackList(new PostHandler<QualerexVideoCallback>() {
            @Override
            public void handle(QualerexVideoCallback c) {
                c.notifyRecordFileStateChanged(fileName, state);
            }
        });
    }



    /**
     * Registered only by init. On Android, onReceive for a receiver registered this way runs on
     * the main thread.
     */
    private BroadcastReceiver mBroadcastReceiver=new BroadcastReceiver() {
          @Override
          public void onReceive(Context context, Intent intent) {
              // A missing extra yields the default 0.
              int speakerType = intent.getIntExtra("NewSpeakerType",0);
              // Zero or negative values are dropped, so a broadcast without the extra never
              // reaches listeners. For example, an extra of 0 returns here, while 2 calls
              // notifySpeakerChanged(2).
              if (speakerType <= 0){
                  return;
              }
              // Reuses the public relay, so broadcast-driven changes reach listeners exactly as
              // SDK-driven ones do.
              notifySpeakerChanged(speakerType);
          }
    };
}
