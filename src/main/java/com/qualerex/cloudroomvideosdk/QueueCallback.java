/*
 * Relays each queue-service event this class receives to the listeners added through
 * registerCallback. Every overridden QualerexQueueCallback method wraps its arguments in an
 * anonymous CRCallBackMgr.PostHandler and hands it to the single mCallBackMgr. That handler's
 * handle method then repeats the same call, with the same arguments and cookie unchanged, on
 * whatever listener it is given. registerCallback and unregisterCallback only pass their argument
 * to that manager. The class keeps no queue state of its own, and getInstance supplies one shared
 * instance.
 */
package com.qualerex.cloudroomvideosdk;

import com.qualerex.cloudroomvideosdk.QualerexQueue.QualerexQueueCallback;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.QueueStatus;
import com.qualerex.cloudroomvideosdk.model.QueuingInfo;
import com.qualerex.cloudroomvideosdk.model.UserInfo;

//排队服回调句话柄
final class QueueCallback implements QualerexQueue.QualerexQueueCallback {
 	/**************************definition***************************/
	private static final String TAG="QueueCallback";
	/**************************construction***************************/
	private QueueCallback () { //constructor
    }
    /**
     * Lazily created singleton. The constructor is private, so getInstance is the only way in and
     * every caller shares the one listener list held in mCallBackMgr.
     */
    private static QueueCallback mInstance = null;
    public static QueueCallback getInstance() {
		// Locks on the TAG string constant so two threads racing on the first call still build
		// only one instance.
		synchronized (TAG) {
			if (null == mInstance) {
				mInstance = new QueueCallback();
			}
		}
		return mInstance;
	}

    /**
     * 客服随路由同时描述，可以被客户的请求联系到
     * @param usr 客服{@link UserInfo},客户收到此通知表示可以联系这个客服
     */
   @Override
    public void autoAssignUser(final UserInfo usr) {
        // usr is declared final because the anonymous PostHandler reads it inside handle, which
        // Java allows only for final or effectively final locals. The same holds for every
        // parameter of the other relay methods.
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<QualerexQueueCallback>() {
            @Override
            public void handle(QualerexQueueCallback callback) {
                // handle sees one listener at a time; which listeners it is applied to is chosen
                // by mCallBackMgr, not here.
                callback.autoAssignUser(usr);
            }
        });
    }

    /**
     * 在客服不接客户视频请求的情况下，重新将客户放回队列，然后会收到排队信息{@link QueuingInfo}
     * @param queID 排队组ID
     * @param usrID 客户ID
     */
    @Override
    public void cancelAssignUser(final int queID, final String usrID) {
        // queID and usrID pass through as given; nothing here checks that the user was assigned
        // before.
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<QualerexQueueCallback>() {
            @Override
            public void handle(QualerexQueueCallback callback) {
                callback.cancelAssignUser(queID,usrID);
            }
        });
    }

    /**
     * 初始化所有排队组数据结果
     * @param sdkErr 错误码 {@link CRVIDEOSDK_ERR_DEF#CRVIDEOSDK_NOERR}为获取排队组信息成功
     * @param cookie 发起方产生的加标示当前操作的唯一字符串
     */
    @Override
    public void initQueueDatRslt(final CRVIDEOSDK_ERR_DEF sdkErr, final String cookie) {
        // sdkErr is forwarded as is, so listeners compare it with CRVIDEOSDK_NOERR themselves, and
        // cookie lets them tie the result to the request that produced it.
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<QualerexQueueCallback>() {
            @Override
            public void handle(QualerexQueueCallback callback) {
                callback.initQueueDatRslt(sdkErr,cookie);
            }
        });
    }

    /**
     * 排队分组状态变化
     * @param queStatus 排队分组状态
     */
    @Override
    public void queueStatusChanged(final QueueStatus queStatus) {
        // Each listener receives the same QueueStatus reference, so a change one listener makes to
        // that object is visible to listeners handled after it.
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<QualerexQueueCallback>() {
            @Override
            public void handle(QualerexQueueCallback callback) {
                callback.queueStatusChanged(queStatus);
            }
        });
    }

    /**
     * 排队信息变化
     * @param queuingInfo 排队信息
     */
    @Override
    public void queuingInfoChanged(final QueuingInfo queuingInfo) {
        // As with queueStatusChanged, a single QueuingInfo reference is shared by every listener
        // handle is applied to.
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<QualerexQueueCallback>() {
            @Override
            public void handle(QualerexQueueCallback callback) {
                callback.queuingInfoChanged(queuingInfo);
            }
        });
    }

    /**
     * 注册回调
     * @param callback 回调接口{@link QualerexQueueCallback}
     */
    public void registerCallback(QualerexQueueCallback callback) {
         // Registration is fully delegated; how duplicates or null are treated is decided by
         // CRCallBackMgr.
         mCallBackMgr.registerCallback(callback);
    }

    /**
     * 客户发出请求具联系客服的结果
     * @param sdkErr 错误码 {@link CRVIDEOSDK_ERR_DEF#CRVIDEOSDK_NOERR}表示成功
     * @param usr 接待客户的客服详细信息
     * @param cookie 发起方产生的加标示当前操作的唯一字符串
     */
    @Override
    public void reqAssignUserRslt(final CRVIDEOSDK_ERR_DEF sdkErr, final UserInfo usr, final String cookie) {
        // usr travels alongside sdkErr unchanged; nothing here checks whether it is set when
        // sdkErr reports an error.
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<QualerexQueueCallback>() {
            @Override
            public void handle(QualerexQueueCallback callback) {
                callback.reqAssignUserRslt(sdkErr,usr,cookie);
            }
        });
    }

    /**
     * 客服接收（或拒绝）与客户视频通话结果
     * @param sdkErr 错误码 {@link CRVIDEOSDK_ERR_DEF#CRVIDEOSDK_NOERR}表示成功
     * @param cookie 发起方产生的加标示当前操作的唯一字符串
     */
    @Override
    public void responseAssignUserRslt(final CRVIDEOSDK_ERR_DEF sdkErr, final String cookie) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<QualerexQueueCallback>() {
            @Override
            public void handle(QualerexQueueCallback callback) {
                callback.responseAssignUserRslt(sdkErr,cookie);
            }
        });
    }

    /**
     * 批量启动指定排队组的排队功能
     * @param sdkErr 错误码{@link CRVIDEOSDK_ERR_DEF#CRVIDEOSDK_NOERR}表示成功
     * @param cookie 发起方产生的加标示当前操作的唯一字符串
     */
    @Override
    public void startQueuingRslt(final CRVIDEOSDK_ERR_DEF sdkErr, final String cookie) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<QualerexQueueCallback>() {
            @Override
            public void handle(QualerexQueueCallback callback) {
                callback.startQueuingRslt(sdkErr,cookie);
            }
        });
    }

    /**
     * 批量打开某个排队服务
     * @param queID 排队组ID，上层由此可以知道当前结果是那个排队组的
     * @param sdkErr 错误码{@link CRVIDEOSDK_ERR_DEF#CRVIDEOSDK_NOERR}表示成功
     * @param cookie 发起方产生的加标示当前操作的唯一字符串
     */
    @Override
    public void startServiceRslt(final int queID, final CRVIDEOSDK_ERR_DEF sdkErr, final String cookie) {
        // queID goes first so listeners can tell which queue group a batch result belongs to.
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<QualerexQueueCallback>() {
            @Override
            public void handle(QualerexQueueCallback callback) {
                callback.startServiceRslt(queID,sdkErr,cookie);
            }
        });
    }

    /**
     * 批量关闭指定排队组的排队功能
     * @param sdkErr 错误码{@link CRVIDEOSDK_ERR_DEF#CRVIDEOSDK_NOERR}表示成功
     * @param cookie 发起方产生的加标示当前操作的唯一字符串
     */
    @Override
    public void stopQueuingRslt(final CRVIDEOSDK_ERR_DEF sdkErr, final String cookie) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<QualerexQueueCallback>() {
            @Override
            public void handle(QualerexQueueCallback callback) {
                callback.stopQueuingRslt(sdkErr,cookie);
            }
        });
    }

    /**
     * 批量关闭指定排队组关联的客服服务
     * @param queID 排队组ID，上层由此可以知道当前结果是那个排队组的
     * @param sdkErr 错误码{@link CRVIDEOSDK_ERR_DEF#CRVIDEOSDK_NOERR}表示成功
     * @param cookie 发起方产生的加标示当前操作的唯一字符串
     */
    @Override
    public void stopServiceRslt(final int queID, final CRVIDEOSDK_ERR_DEF sdkErr, final String cookie) {
        mCallBackMgr.postCallbackList(new CRCallBackMgr.PostHandler<QualerexQueueCallback>() {
            @Override
            public void handle(QualerexQueueCallback callback) {
                callback.stopServiceRslt(queID,sdkErr,cookie);
            }
        });
    }

    /**
     * 注销回调
     * @param callback 回调接口{@link QualerexQueueCallback}
     */
    public void unregisterCallback(QualerexQueueCallback callback) {
        // After this call the listener is handed to mCallBackMgr for removal, so later events are
        // no longer meant for it.
        mCallBackMgr.unregisterCallback(callback);
    }

    /**********************CallBackManager***************************/
    private CRCallBackMgr<QualerexQueueCallback> mCallBackMgr = new CRCallBackMgr<>(TAG);
}
