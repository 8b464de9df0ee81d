package com.qualerex.cloudroomvideosdk;

import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.QueueInfo;
import com.qualerex.cloudroomvideosdk.model.QueueStatus;
import com.qualerex.cloudroomvideosdk.model.QueuingInfo;
import com.qualerex.cloudroomvideosdk.model.UserInfo;
import com.qualerex.cloudroomvideosdk.model.VideoSessionInfo;

import java.util.ArrayList;

/**
 * Cloudroom排队类，负责排队功能相关操作接口的调用。
 *
 */
@SuppressWarnings("unused")
public final class QualerexQueue {

    /**
     * 类名，同时作为创建单例时的同步锁。
     */
    private static String TAG = "QualerexQueue";
    /**
     * 排队事件回调接口对象。
     */
    private QualerexQueueCallback mCallback = null;
    /**
     * 静态CloudroomQueue对象，用于保持单例。
     */
    private static QualerexQueue mInstance;

    /**
     * 取唯一的CloudroomQueue实例
     */
    public static QualerexQueue getInstance() {
        // The check and the creation are inside one lock, so concurrent first calls create only
        // one instance.
        synchronized (TAG) {
            if (mInstance == null) {
                mInstance = new QualerexQueue();
            }
        }
        return mInstance;
    }

    /**
     * 构造函数，不对外开放
     */
    private QualerexQueue() {
    }

    /**
     * 取排队信息
     */
    public native QueuingInfo getQueuingInfo();

    /**
     * 取排队状态
     */
    public native QueueStatus getQueueStatus(int queueId);

    /**
     * 刷新所有排队信息
     */
    public native void refreshAllQueueStatus();

    /**
     * 取排队会话信息
     */
    public native VideoSessionInfo getSessionInfo();

    /**
     * 取所有排队信息
     */
    public native ArrayList<QueueInfo> getAllQueueInfo();

    /**
     * 初始化排队服务
     *
     * @param ShortID 短号
     */
    public native void initQueue(String ShortID);

    /**
     * 设置回调接口
     *
     * @param callback 排队事件回调接口对象
     */
    public native void setCallback(QualerexQueueCallback callback);

    /**
     * 注册排队相关回调接口对象。在SDK回调相关消息时，会同步调用该回调对象的对应函数。
     *
     * @param callback 回调接口对象。
     */
    public void registerCallback(QualerexQueueCallback callback) {
        // Callbacks are kept by QueueCallback, not by this class. This method does not touch
        // mCallback.
        QueueCallback.getInstance().registerCallback(callback);
    }

    /**
     * 设置回调接口
     *
     * @param callback 排队事件回调接口对象
     */
    @Deprecated
    public void setQueueCallback(QualerexQueueCallback callback) {
        // This old path keeps at most one callback of its own. The previous one is unregistered
        // before the new one is added.
        if (mCallback != null) {
            unregisterCallback(mCallback);
        }
        // A null argument only removes the previous callback.
        if (callback != null) {
            registerCallback(callback);
        }
        // Stored even when null, so the next call has nothing to remove.
        mCallback = callback;
    }

    /**
     * 反注册回调函数对象，之后该回调对象不再接收回调信息。
     *
     * @param callback 回调接口对象。
     */
    public void unregisterCallback(QualerexQueueCallback callback) {
        // Does not clear mCallback. A later setQueueCallback call will still pass the stored
        // object here again.
        QueueCallback.getInstance().unregisterCallback(callback);
    }


    /**
     * 排队事件回调接口
     */
    public static interface QualerexQueueCallback {

        /**
         * 用户开始排队结果回调
         *
         * @param error  错误信息
         * @param userId 用户id
         */
        void startQueuingRslt(CRVIDEOSDK_ERR_DEF error, String userId);

        /**
         * 用户停止排队结果回调
         *
         * @param error  错误信息
         * @param userId 用户id
         */
        void stopQueuingRslt(CRVIDEOSDK_ERR_DEF error, String userId);

        /**
         * 排队队列信息改变通知回调
         *
         * @param queueInfo 队列信息
         */
        void queuingInfoChanged(QueuingInfo queueInfo);

        /**
         * 排队状态改变回调通知
         *
         * @param status 队列状态
         */
        void queueStatusChanged(QueueStatus status);

        /**
         * 启动服务结果回调
         *
         * @param serviceType 服务类型
         * @param error       错误信息
         * @param userId      用户id
         */
        void startServiceRslt(int serviceType, CRVIDEOSDK_ERR_DEF error, String userId);

        /**
         * 自动分配用户通知回调
         *
         * @param user 用户信息
         */
        void autoAssignUser(UserInfo user);

        /**
         * 请求分配用户结果回调
         *
         * @param error  错误信息
         * @param user   用户信息
         * @param userId 用户id
         */
        void reqAssignUserRslt(CRVIDEOSDK_ERR_DEF error, UserInfo user, String userId);

        /**
         * 对分配用户请求的回复结果回调
         *
         * @param error  错误信息
         * @param userId 用户id
         */
        void responseAssignUserRslt(CRVIDEOSDK_ERR_DEF error, String userId);

        /**
         * 停止排队服务回调
         *
         * @param serviceType 队列类型
         * @param error       错误信息
         * @param userId      用户id
         */
        void stopServiceRslt(int serviceType, CRVIDEOSDK_ERR_DEF error, String userId);

        /**
         * 取消分配服务通知回调
         *
         * @param serviceType 服务类型
         * @param broadcaster 广播
         */
        void cancelAssignUser(int serviceType, String broadcaster);

        /**
         * 初始化排队数据结果回调
         *
         * @param error    错误信息
         * @param userData 自定义数据
         */
        void initQueueDatRslt(CRVIDEOSDK_ERR_DEF error, String userData);

    }

    /**
     * 开始排队
     *
     * @param queueId 队列Id
     */
    public void startQueuing(int queueId) {
        // Defaults both routingContexts and assignedTo to empty strings.
        startQueuing(queueId, "", "");
    }

    /**
     * 开始排队
     *
     * @param queueId         队列Id
     * @param routingContexts 用户自定义数据
     */
    public void startQueuing(int queueId, String routingContexts) {
        // Defaults assignedTo to an empty string.
        startQueuing(queueId, routingContexts, "");
    }

    /**
     * 开始排队
     *
     * @param queueId         队列Id
     * @param routingContexts 用户自定义数据
     * @param assignedTo      指定接通者
     */
    public native void startQueuing(int queueId, String routingContexts, String assignedTo);

    /**
     * 停止排队
     */
    public native void stopQueuing(String where);

    /**
     * 开始接受某种排队服务，结束时需要调用{@link #stopService(int, String)}。
     *
     * @param serviceType 服务类型
     * @param roleType    角色类型
     * @param data        自定义数据
     */
    public native void startService(int serviceType, int roleType, String data);

    /**
     * 开始接受某种排队服务（角色类型为2），结束时需要调用{@link #stopService(int, String)}。
     *
     * @param serviceType 服务类型
     * @param data        自定义数据
     */
    public void startService(int serviceType, String data) {
        // The role type is fixed at 2, as the Javadoc states. Use the three-argument form to pass
        // any other role.
        startService(serviceType, 2, data);
    }

    /**
     * 停止接受某种排队服务
     *
     * @param serviceType 服务类型
     */
    public native void stopService(int serviceType, String where);

    /**
     * 接受坐席指定分配的排队
     *
     * @param serviceType 服务类型
     * @param userData    广播坐席下发的自定义数据
     * @param broadcastId 广播坐席id
     */
    public native void acceptAssignUser(int serviceType, String userData, String broadcastId);

    /**
     * 拒绝坐席指定分配的排队
     *
     * @param serviceType   服务类型
     * @param refusedReason 坐席回复给管理端的数据
     * @param broadcastId   广播坐席id
     */
    public native void rejectAssignUser(int serviceType, String refusedReason, String broadcastId);

    /**
     * 期望服务端主动分配一个排队
     *
     * @param userData 下发给服务端的数据
     */
    public native void reqAssignUser(String userData);

    /**
     * 获取当前提供的排队类型，即{@link #startService(int, int, String)}中serviceType
     *
     * @return 当前提供的排队类型
     */
    public native ArrayList<Integer> getServiceQueues();

}
