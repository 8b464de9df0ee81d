/*
 * Relays each callback event of the video manager interface to the listeners held by one shared
 * CRCallBackMgr. A single instance, obtained through getInstance, implements
 * QualerexVideoMgr.QualerexVideoMgrCallback. Each event method wraps its arguments in an anonymous
 * CRCallBackMgr.PostHandler and passes that handler to mCallBackMgr.postCallbackList; the
 * handler's handle method calls the same-named method on the callback it is given, with the
 * arguments unchanged. Listeners join and leave only through registerCallback and
 * unregisterCallback, so callers first obtain the instance, then register, and only then can
 * posted events be handed to them.
 */
package com.qualerex.cloudroomvideosdk;

import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.INVITE_STATUS;
import com.qualerex.cloudroomvideosdk.model.MeetInfo;
import com.qualerex.cloudroomvideosdk.model.UserStatus;

import java.util.ArrayList;

/**
 * Implements the callback interface itself, so this one object can be used wherever a single
 * QualerexVideoMgrCallback is expected while the actual listeners sit inside mCallBackMgr; nothing
 * in the class filters, reorders or transforms event data.
 */
final class MgrCallback implements QualerexVideoMgr.QualerexVideoMgrCallback {
	/**
	 * Serves two roles: the label passed to CRCallBackMgr when mCallBackMgr is built, and the lock
	 * object that getInstance synchronizes on.
	 */
	private static final String TAG = "MgrCallback";
	/**
	 * Set lazily by the first getInstance call and never cleared in this class, so the instance
	 * and its registered listeners are kept from then on.
	 */
	private static MgrCallback mInstance = null;
	/**
	 * Built by the field initialiser, so it already exists when getInstance returns; it receives
	 * every registration, unregistration and posted event from this class.
	 */
	private CRCallBackMgr<QualerexVideoMgr.QualerexVideoMgrCallback> mCallBackMgr = new CRCallBackMgr<QualerexVideoMgr.QualerexVideoMgrCallback>(TAG);

	/**
	 * Private, so getInstance is the only way to obtain an object; it does no work because all
	 * state comes from the field initialisers.
	 */
	private MgrCallback() {

	}

	/**
	 * Returns the single shared instance, creating it on the first call, so every caller registers
	 * into and is posted from the same mCallBackMgr.
	 */
	public static MgrCallback getInstance() {
		// The null check and the creation run under one lock, so two threads making the first call
		// together cannot each build an instance and end up registering listeners on two different
		// managers.
		synchronized (TAG) {
			if (mInstance == null) {
				mInstance = new MgrCallback();
			}

		}
		// Read after the lock is released; once assigned, the field is never changed in this
		// class, so each call returns the same object.
		return mInstance;
	}

	public interface PostHandler {
		public void handle(QualerexVideoMgr.QualerexVideoMgrCallback callback);
	}

    /**
     * SDK离线通知
     * @param err SDK离线原因
     */
    @Override
    public void lineOff(final CRVIDEOSDK_ERR_DEF err) {
        // err is captured by the anonymous handler, so every call of handle forwards the same
        // offline reason to the callback it receives.
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<QualerexVideoMgr.QualerexVideoMgrCallback>() {
            @Override
            public void handle(QualerexVideoMgr.QualerexVideoMgrCallback callback) {
                // Calls the listener's method of the same name; no null check is made on callback
                // here, so that is left to what postCallbackList passes in.
                callback.lineOff(err);
            }
        });
    }

    /**
     * token即将过期通知
     */
    @Override
    public void notifyTokenWillExpire() {
        // Has nothing to capture, so this is the simplest form of the wrap-and-post pattern that
        // every event method here follows.
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<QualerexVideoMgr.QualerexVideoMgrCallback>() {
            @Override
            public void handle(QualerexVideoMgr.QualerexVideoMgrCallback callback) {
                callback.notifyTokenWillExpire();
            }
        });
    }

    /**
     * usrID and cookie are declared final so the anonymous handler can capture them; the cookie is
     * forwarded unchanged so a listener can match this result to the request that supplied it.
     */
    @Override
    public void loginSuccess(final String usrID, final String cookie) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<QualerexVideoMgr.QualerexVideoMgrCallback>() {
            @Override
            public void handle(QualerexVideoMgr.QualerexVideoMgrCallback callback) {
                callback.loginSuccess(usrID, cookie);
            }
        });
    }

    /**
     * Pairs with loginSuccess: both forward the cookie as given, so a listener learns the outcome
     * from which of the two methods is called, not from the cookie.
     */
    @Override
    public void loginFail(final CRVIDEOSDK_ERR_DEF err, final String cookie) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<QualerexVideoMgr.QualerexVideoMgrCallback>() {
            @Override
            public void handle(QualerexVideoMgr.QualerexVideoMgrCallback callback) {
                callback.loginFail(err, cookie);
            }
        });
    }

    /**
     * 邀请成功
     * @param inviteID 此次邀请的唯一标识
     * @param cookie 自定义数据
     */
    @Override
    public void inviteSuccess(final String inviteID, final String cookie) {
        // Forwards inviteID as received; the later invite events in this class also take an
        // inviteID parameter, which a listener can use to key per-invite state.
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<QualerexVideoMgr.QualerexVideoMgrCallback>() {
            @Override
            public void handle(QualerexVideoMgr.QualerexVideoMgrCallback callback) {
                callback.inviteSuccess(inviteID, cookie);
            }
        });
    }

    /**
     * Unlike loginFail, the failure also carries inviteID, so a listener can mark one specific
     * invite as failed rather than only the request named by the cookie.
     */
    @Override
    public void inviteFail(final String inviteID, final CRVIDEOSDK_ERR_DEF err, final String cookie) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<QualerexVideoMgr.QualerexVideoMgrCallback>() {
            @Override
            public void handle(QualerexVideoMgr.QualerexVideoMgrCallback callback) {
                callback.inviteFail(inviteID, err, cookie);
            }
        });
    }

    /**
     * meetInfo is captured by reference, so every handle call receives the same MeetInfo object
     * and a change one listener makes to it is visible to any listener called afterwards.
     */
    @Override
    public void createMeetingSuccess(final MeetInfo meetInfo, final String cookie) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<QualerexVideoMgr.QualerexVideoMgrCallback>() {
            @Override
            public void handle(QualerexVideoMgr.QualerexVideoMgrCallback callback) {
                callback.createMeetingSuccess(meetInfo, cookie);
            }
        });
    }

    /**
     * Same shape as the other failure methods: the error code first, then the cookie passed back
     * as given.
     */
    @Override
    public void createMeetingFail(final CRVIDEOSDK_ERR_DEF err, final String cookie) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<QualerexVideoMgr.QualerexVideoMgrCallback>() {
            @Override
            public void handle(QualerexVideoMgr.QualerexVideoMgrCallback callback) {
                callback.createMeetingFail(err, cookie);
            }
        });
    }

    /**
     * The list is not copied in this method; listeners share the caller's ArrayList, and an empty
     * list is forwarded as it is rather than being turned into a failure.
     */
    @Override
    public void getMeetingSuccess(final ArrayList<MeetInfo> meetings, final String cookie) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<QualerexVideoMgr.QualerexVideoMgrCallback>() {
            @Override
            public void handle(QualerexVideoMgr.QualerexVideoMgrCallback callback) {
                callback.getMeetingSuccess(meetings, cookie);
            }
        });
    }

    @Override
    public void getMeetingFailed(final CRVIDEOSDK_ERR_DEF err, final String cookie) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<QualerexVideoMgr.QualerexVideoMgrCallback>() {
            @Override
            public void handle(QualerexVideoMgr.QualerexVideoMgrCallback callback) {
                callback.getMeetingFailed(err, cookie);
            }
        });
    }

    /**
     * callID is forwarded unchanged; the accept, reject and hangup results all share the shape
     * callID, optional err, cookie.
     */
    @Override
    public void acceptCallSuccess(final String callID, final String cookie) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<QualerexVideoMgr.QualerexVideoMgrCallback>() {
            @Override
            public void handle(QualerexVideoMgr.QualerexVideoMgrCallback callback) {
                callback.acceptCallSuccess(callID, cookie);
            }
        });
    }

    /**
     * Carries callID as well as err, so a listener can tell which call failed to be accepted when
     * several are pending.
     */
    @Override
    public void acceptCallFail(final String callID, final CRVIDEOSDK_ERR_DEF err, final String cookie) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<QualerexVideoMgr.QualerexVideoMgrCallback>() {
            @Override
            public void handle(QualerexVideoMgr.QualerexVideoMgrCallback callback) {
                callback.acceptCallFail(callID, err, cookie);
            }
        });
    }

    /**
     * Forwards the result of a reject request with callID and the cookie, both unchanged.
     */
    @Override
    public void rejectCallSuccess(final String callID, final String cookie) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<QualerexVideoMgr.QualerexVideoMgrCallback>() {
            @Override
            public void handle(QualerexVideoMgr.QualerexVideoMgrCallback callback) {
                callback.rejectCallSuccess(callID, cookie);
            }
        });
    }

    /**
     * Failure counterpart of rejectCallSuccess with the error code between callID and cookie.
     */
    @Override
    public void rejectCallFail(final String callID, final CRVIDEOSDK_ERR_DEF err, final String cookie) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<QualerexVideoMgr.QualerexVideoMgrCallback>() {
            @Override
            public void handle(QualerexVideoMgr.QualerexVideoMgrCallback callback) {
                callback.rejectCallFail(callID, err, cookie);
            }
        });
    }

    /**
     * Forwards the result of a hang-up request; callID is the same parameter type used by the
     * other call results.
     */
    @Override
    public void hangupCallSuccess(final String callID, final String cookie) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<QualerexVideoMgr.QualerexVideoMgrCallback>() {
            @Override
            public void handle(QualerexVideoMgr.QualerexVideoMgrCallback callback) {
                callback.hangupCallSuccess(callID, cookie);
            }
        });
    }

    /**
     * Failure counterpart of hangupCallSuccess; argument order is callID, err, cookie, as in the
     * other call failures.
     */
    @Override
    public void hangupCallFail(final String callID, final CRVIDEOSDK_ERR_DEF err, final String cookie) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<QualerexVideoMgr.QualerexVideoMgrCallback>() {
            @Override
            public void handle(QualerexVideoMgr.QualerexVideoMgrCallback callback) {
                callback.hangupCallFail(callID, err, cookie);
            }
        });
    }

    /**
     * Forwards the result of accepting an invite, keyed by inviteID and the caller's cookie.
     */
    @Override
    public void acceptInviteSuccess(final String inviteID, final String cookie) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<QualerexVideoMgr.QualerexVideoMgrCallback>() {
            @Override
            public void handle(QualerexVideoMgr.QualerexVideoMgrCallback callback) {
                callback.acceptInviteSuccess(inviteID, cookie);
            }
        });
    }

    /**
     * Failure counterpart of acceptInviteSuccess, keeping the inviteID, err, cookie order used by
     * every invite failure here.
     */
    @Override
    public void acceptInviteFail(final String inviteID, final CRVIDEOSDK_ERR_DEF err, final String cookie) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<QualerexVideoMgr.QualerexVideoMgrCallback>() {
            @Override
            public void handle(QualerexVideoMgr.QualerexVideoMgrCallback callback) {
                callback.acceptInviteFail(inviteID, err, cookie);
            }
        });
    }

    /**
     * Forwards the result of rejecting an invite with both arguments unchanged.
     */
    @Override
    public void rejectInviteSuccess(final String inviteID, final String cookie) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<QualerexVideoMgr.QualerexVideoMgrCallback>() {
            @Override
            public void handle(QualerexVideoMgr.QualerexVideoMgrCallback callback) {
                callback.rejectInviteSuccess(inviteID, cookie);
            }
        });
    }

    /**
     * Failure counterpart of rejectInviteSuccess.
     */
    @Override
    public void rejectInviteFail(final String inviteID, final CRVIDEOSDK_ERR_DEF err, final String cookie) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<QualerexVideoMgr.QualerexVideoMgrCallback>() {
            @Override
            public void handle(QualerexVideoMgr.QualerexVideoMgrCallback callback) {
                callback.rejectInviteFail(inviteID, err, cookie);
            }
        });
    }

    /**
     * Forwards the result of cancelling an invite; it takes inviteID like the other invite
     * results.
     */
    @Override
    public void cancelInviteSuccess(final String inviteID, final String cookie) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<QualerexVideoMgr.QualerexVideoMgrCallback>() {
            @Override
            public void handle(QualerexVideoMgr.QualerexVideoMgrCallback callback) {
                callback.cancelInviteSuccess(inviteID, cookie);
            }
        });
    }

    /**
     * Failure counterpart of cancelInviteSuccess, with the error code in the middle position.
     */
    @Override
    public void cancelInviteFail(final String inviteID, final CRVIDEOSDK_ERR_DEF err, final String cookie) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<QualerexVideoMgr.QualerexVideoMgrCallback>() {
            @Override
            public void handle(QualerexVideoMgr.QualerexVideoMgrCallback callback) {
                callback.cancelInviteFail(inviteID, err, cookie);
            }
        });
    }

    /**
     * One method reports both outcomes, so listeners must read err instead of relying on separate
     * Success and Fail methods as with createMeeting.
     */
    @Override
    public void destroyMeetingRslt(final CRVIDEOSDK_ERR_DEF err, final String cookie) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<QualerexVideoMgr.QualerexVideoMgrCallback>() {
            @Override
            public void handle(QualerexVideoMgr.QualerexVideoMgrCallback callback) {
                callback.destroyMeetingRslt(err, cookie);
            }
        });
    }

    /**
     * Like destroyMeetingRslt, the outcome lives only in err; the cookie is passed back unchanged.
     */
    @Override
    public void startStatusPushRslt(final CRVIDEOSDK_ERR_DEF err, final String cookie) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<QualerexVideoMgr.QualerexVideoMgrCallback>() {
            @Override
            public void handle(QualerexVideoMgr.QualerexVideoMgrCallback callback) {
                callback.startStatusPushRslt(err, cookie);
            }
        });
    }

    /**
     * Same single-result shape as startStatusPushRslt, forwarded without inspecting err.
     */
    @Override
    public void stopStatusPushRslt(final CRVIDEOSDK_ERR_DEF err, final String cookie) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<QualerexVideoMgr.QualerexVideoMgrCallback>() {
            @Override
            public void handle(QualerexVideoMgr.QualerexVideoMgrCallback callback) {
                callback.stopStatusPushRslt(err, cookie);
            }
        });
    }

    /**
     * Success carries only the cookie, since there is no further data for this request in the
     * interface's signature.
     */
    @Override
    public void setDNDStatusSuccess(final String cookie) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<QualerexVideoMgr.QualerexVideoMgrCallback>() {
            @Override
            public void handle(QualerexVideoMgr.QualerexVideoMgrCallback callback) {
                callback.setDNDStatusSuccess(cookie);
            }
        });
    }

    /**
     * Failure counterpart of setDNDStatusSuccess with the error code first.
     */
    @Override
    public void setDNDStatusFail(final CRVIDEOSDK_ERR_DEF err, final String cookie) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<QualerexVideoMgr.QualerexVideoMgrCallback>() {
            @Override
            public void handle(QualerexVideoMgr.QualerexVideoMgrCallback callback) {
                callback.setDNDStatusFail(err, cookie);
            }
        });
    }

    /**
     * err and the list are forwarded together without this method looking at err, so listeners
     * receive the list reference whatever err holds and all of them share that one list.
     */
    @Override
    public void getUserStatusRslt(final CRVIDEOSDK_ERR_DEF err, final ArrayList<UserStatus> userStatus, final String cookie) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<QualerexVideoMgr.QualerexVideoMgrCallback>() {
            @Override
            public void handle(QualerexVideoMgr.QualerexVideoMgrCallback callback) {
                callback.getUserStatusRslt(err, userStatus, cookie);
            }
        });
    }

    /**
     * fileName is forwarded alongside sendId, so a listener can report which file a result belongs
     * to without keeping its own sendId lookup.
     */
    @Override
    public void sendFileRlst(final String sendId, final String fileName, final CRVIDEOSDK_ERR_DEF rslt, final String cookie) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<QualerexVideoMgr.QualerexVideoMgrCallback>() {
            @Override
            public void handle(QualerexVideoMgr.QualerexVideoMgrCallback callback) {
                callback.sendFileRlst(sendId, fileName, rslt, cookie);
            }
        });
    }

    /**
     * Result of a buffer send; shape matches sendCmdRlst, with sendId, result and cookie.
     */
    @Override
    public void sendBufferRlst(final String sendId, final CRVIDEOSDK_ERR_DEF rslt, final String cookie) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<QualerexVideoMgr.QualerexVideoMgrCallback>() {
            @Override
            public void handle(QualerexVideoMgr.QualerexVideoMgrCallback callback) {
                callback.sendBufferRlst(sendId, rslt, cookie);
            }
        });
    }

    /**
     * Result of a command send, forwarded with sendId and cookie unchanged.
     */
    @Override
    public void sendCmdRlst(final String sendId, final CRVIDEOSDK_ERR_DEF rslt, final String cookie) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<QualerexVideoMgr.QualerexVideoMgrCallback>() {
            @Override
            public void handle(QualerexVideoMgr.QualerexVideoMgrCallback callback) {
                callback.sendCmdRlst(sendId, rslt, cookie);
            }
        });
    }

    /**
     * Passes the raw counts and computes no ratio; for sendedLen 512 and totalLen 2048 a listener
     * would derive 512 * 100 / 2048 = 25 percent, and since nothing here divides, a totalLen of 0
     * reaches listeners as it is.
     */
    @Override
    public void sendProgress(final String sendId, final int sendedLen, final int totalLen, final String cookie) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<QualerexVideoMgr.QualerexVideoMgrCallback>() {
            @Override
            public void handle(QualerexVideoMgr.QualerexVideoMgrCallback callback) {
                callback.sendProgress(sendId, sendedLen, totalLen, cookie);
            }
        });
    }

    /**
     * Carries no cookie, unlike the result methods; useExtDat is forwarded unchanged in the last
     * position.
     */
    @Override
    public void notifyInviteIn(final String inviteID, final String inviterUsrID, final String useExtDat) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<QualerexVideoMgr.QualerexVideoMgrCallback>() {
            @Override
            public void handle(QualerexVideoMgr.QualerexVideoMgrCallback callback) {
                callback.notifyInviteIn(inviteID, inviterUsrID, useExtDat);
            }
        });
    }

    /**
     * reason is an error code rather than a string, so listeners can compare it with
     * CRVIDEOSDK_ERR_DEF values.
     */
    @Override
    public void notifyInviteRejected(final String inviteID, final CRVIDEOSDK_ERR_DEF reason, final String useExtDat) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<QualerexVideoMgr.QualerexVideoMgrCallback>() {
            @Override
            public void handle(QualerexVideoMgr.QualerexVideoMgrCallback callback) {
                callback.notifyInviteRejected(inviteID, reason, useExtDat);
            }
        });
    }

    /**
     * Takes only inviteID and usrExtDat; no error code is involved in an acceptance.
     */
    @Override
    public void notifyInviteAccepted(final String inviteID, final String usrExtDat) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<QualerexVideoMgr.QualerexVideoMgrCallback>() {
            @Override
            public void handle(QualerexVideoMgr.QualerexVideoMgrCallback callback) {
                callback.notifyInviteAccepted(inviteID, usrExtDat);
            }
        });
    }

    /**
     * Same shape as notifyInviteRejected: inviteID, an error-code reason and the extra data
     * string.
     */
    @Override
    public void notifyInviteCanceled(final String inviteID, final CRVIDEOSDK_ERR_DEF reason, final String usrExtDat) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<QualerexVideoMgr.QualerexVideoMgrCallback>() {
            @Override
            public void handle(QualerexVideoMgr.QualerexVideoMgrCallback callback) {
                callback.notifyInviteCanceled(inviteID, reason, usrExtDat);
            }
        });
    }

    /**
     * Four arguments are captured, including the MeetInfo reference, which every handle call
     * shares.
     */
    @Override
    public void notifyCallIn(final String callID, final MeetInfo meetInfo, final String callerID, final String useExtDat) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<QualerexVideoMgr.QualerexVideoMgrCallback>() {
            @Override
            public void handle(QualerexVideoMgr.QualerexVideoMgrCallback callback) {
                callback.notifyCallIn(callID, meetInfo, callerID, useExtDat);
            }
        });
    }

    /**
     * Forwards the MeetInfo with the acceptance, so a listener has the meeting details from this
     * event alone.
     */
    @Override
    public void notifyCallAccepted(final String callID, final MeetInfo meetInfo, final String useExtDat) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<QualerexVideoMgr.QualerexVideoMgrCallback>() {
            @Override
            public void handle(QualerexVideoMgr.QualerexVideoMgrCallback callback) {
                callback.notifyCallAccepted(callID, meetInfo, useExtDat);
            }
        });
    }

    /**
     * reason is passed as an error code, matching notifyInviteRejected.
     */
    @Override
    public void notifyCallRejected(final String callID, final CRVIDEOSDK_ERR_DEF reason, final String useExtDat) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<QualerexVideoMgr.QualerexVideoMgrCallback>() {
            @Override
            public void handle(QualerexVideoMgr.QualerexVideoMgrCallback callback) {
                callback.notifyCallRejected(callID, reason, useExtDat);
            }
        });
    }

    /**
     * Only callID and the extra data string; no reason code is carried for a hang-up.
     */
    @Override
    public void notifyCallHungup(final String callID, final String useExtDat) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<QualerexVideoMgr.QualerexVideoMgrCallback>() {
            @Override
            public void handle(QualerexVideoMgr.QualerexVideoMgrCallback callback) {
                callback.notifyCallHungup(callID, useExtDat);
            }
        });
    }

    /**
     * Single captured argument; the UserStatus object is shared by every handle call.
     */
    @Override
    public void notifyUserStatus(final UserStatus uStatus) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<QualerexVideoMgr.QualerexVideoMgrCallback>() {
            @Override
            public void handle(QualerexVideoMgr.QualerexVideoMgrCallback callback) {
                callback.notifyUserStatus(uStatus);
            }
        });
    }

    /**
     * Both the source user and the payload are Strings and are forwarded untouched.
     */
    @Override
    public void notifyBufferData(final String sourceUserId, final String data) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<QualerexVideoMgr.QualerexVideoMgrCallback>() {
            @Override
            public void handle(QualerexVideoMgr.QualerexVideoMgrCallback callback) {
                callback.notifyBufferData(sourceUserId, data);
            }
        });
    }

    /**
     * Same shape as notifyBufferData, kept as a separate method so listeners can treat command
     * data apart from buffer data.
     */
    @Override
    public void notifyCmdData(final String sourceUserId, final String data) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<QualerexVideoMgr.QualerexVideoMgrCallback>() {
            @Override
            public void handle(QualerexVideoMgr.QualerexVideoMgrCallback callback) {
                callback.notifyCmdData(sourceUserId, data);
            }
        });
    }

    /**
     * Forwards the temporary file path and the original file name separately; this method neither
     * reads nor moves the file.
     */
    @Override
    public void notifyFileData(final String sourceUserId, final String tmpFile, final String orgFileName) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<QualerexVideoMgr.QualerexVideoMgrCallback>() {
            @Override
            public void handle(QualerexVideoMgr.QualerexVideoMgrCallback callback) {
                callback.notifyFileData(sourceUserId, tmpFile, orgFileName);
            }
        });
    }

    /**
     * Result of placing a call, forwarded with callID and cookie unchanged.
     */
    @Override
    public void callSuccess(final String callID, final String cookie) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<QualerexVideoMgr.QualerexVideoMgrCallback>() {
            @Override
            public void handle(QualerexVideoMgr.QualerexVideoMgrCallback callback) {
                callback.callSuccess(callID, cookie);
            }
        });
    }

    /**
     * Failure counterpart of callSuccess, following the callID, err, cookie order.
     */
    @Override
    public void callFail(final String callID, final CRVIDEOSDK_ERR_DEF err, final String cookie) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<QualerexVideoMgr.QualerexVideoMgrCallback>() {
            @Override
            public void handle(QualerexVideoMgr.QualerexVideoMgrCallback callback) {
                callback.callFail(callID, err, cookie);
            }
        });
    }

    /**
     * Takes only sendId, with no cookie or error code.
     */
    @Override
    public void notifyCancelSend(final String sendId) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<QualerexVideoMgr.QualerexVideoMgrCallback>() {
            @Override
            public void handle(QualerexVideoMgr.QualerexVideoMgrCallback callback) {
                callback.notifyCancelSend(sendId);
            }
        });
    }

    /**
     * Result of a cancel-send request; err carries the outcome, as in the other Rlst methods.
     */
    @Override
    public void cancelSendRlst(final String sendId, final CRVIDEOSDK_ERR_DEF err, final String cookie) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<QualerexVideoMgr.QualerexVideoMgrCallback>() {
            @Override
            public void handle(QualerexVideoMgr.QualerexVideoMgrCallback callback) {
                callback.cancelSendRlst(sendId, err, cookie);
            }
        });
    }

    /**
     * status is an INVITE_STATUS rather than an error code and is passed through unchanged.
     */
    @Override
    public void notifyCallMorePartyStatus(final String inviteID, final INVITE_STATUS status) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<QualerexVideoMgr.QualerexVideoMgrCallback>() {
            @Override
            public void handle(QualerexVideoMgr.QualerexVideoMgrCallback callback) {
                callback.notifyCallMorePartyStatus(inviteID, status);
            }
        });
    }

    /**
     * Single result method; the outcome is in err, with inviteID and cookie forwarded unchanged.
     */
    @Override
    public void callMorePartyRslt(final String inviteID, final CRVIDEOSDK_ERR_DEF err, final String cookie) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<QualerexVideoMgr.QualerexVideoMgrCallback>() {
            @Override
            public void handle(QualerexVideoMgr.QualerexVideoMgrCallback callback) {
                callback.callMorePartyRslt(inviteID, err, cookie);
            }
        });
    }

    /**
     * Mirrors callMorePartyRslt for the cancel request, with the same argument order.
     */
    @Override
    public void cancelCallMorePartyRslt(final String inviteID, final CRVIDEOSDK_ERR_DEF err, final String cookie) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<QualerexVideoMgr.QualerexVideoMgrCallback>() {
            @Override
            public void handle(QualerexVideoMgr.QualerexVideoMgrCallback callback) {
                callback.cancelCallMorePartyRslt(inviteID, err, cookie);
            }
        });
    }

	/**
	 * register listener to current callback
	 */
	public void registerCallback(QualerexVideoMgr.QualerexVideoMgrCallback listener) {
		// Delegates straight to mCallBackMgr; this and unregisterCallback are the only members
		// that change the set of listeners, since the field is private.
		mCallBackMgr.registerCallback(listener);
	}

	/**
	 * unregister listener 从当前的mCallBackMgr中反注册该监听器。
	 */
	public void unregisterCallback(QualerexVideoMgr.QualerexVideoMgrCallback listener) {
		// Delegates removal to mCallBackMgr; what happens for a listener that was never registered
		// is decided there, not in this class.
		mCallBackMgr.unregisterCallback(listener);
	}
}
