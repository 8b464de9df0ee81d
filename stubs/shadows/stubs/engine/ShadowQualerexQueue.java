/*
 * Part of the engine stand-in: QualerexQueue's natives and the queue server behind them, a plain
 * stand-in of a server that commands the queues. It answers from the calls made: which queues
 * exist (addQueue, the server's setup), who queues in which, which services each agent has
 * started and who is assigned to whom. Calls act as the user the meeting stand-in is logged in as.
 * Every answer is posted to the main looper to the callback the SDK handed over.
 */
package stubs.engine;

import android.os.Handler;
import android.os.Looper;

import com.qualerex.cloudroomvideosdk.QualerexQueue;
import com.qualerex.cloudroomvideosdk.QualerexQueue.QualerexQueueCallback;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.QueueInfo;
import com.qualerex.cloudroomvideosdk.model.QueueStatus;
import com.qualerex.cloudroomvideosdk.model.QueuingInfo;
import com.qualerex.cloudroomvideosdk.model.UserInfo;
import com.qualerex.cloudroomvideosdk.model.VideoSessionInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;

@Implements(QualerexQueue.class)
public class ShadowQualerexQueue {
    private static QualerexQueueCallback sCallback;
    /** queue id -> name */
    private static LinkedHashMap<Integer, String> sQueues = new LinkedHashMap<>();
    /** queue id -> waiting users, first in line first */
    private static HashMap<Integer, LinkedList<String>> sWaiting = new HashMap<>();
    /** queuing user -> {routing contexts, the agent it is assigned to or ""} */
    private static HashMap<String, String[]> sQueuedWith = new HashMap<>();
    /** agent -> role it serves in */
    private static HashMap<String, Integer> sRoles = new HashMap<>();
    /** agent -> queues served */
    private static HashMap<String, LinkedHashSet<Integer>> sServices = new HashMap<>();
    /** agent -> user assigned, not yet answered */
    private static HashMap<String, UserInfo> sAssigned = new HashMap<>();
    /** user -> peer of the accepted session */
    private static HashMap<String, String> sSessions = new HashMap<>();

    public static synchronized void reset() {
        sCallback = null;
        sQueues = new LinkedHashMap<>();
        sWaiting = new HashMap<>();
        sQueuedWith = new HashMap<>();
        sRoles = new HashMap<>();
        sServices = new HashMap<>();
        sAssigned = new HashMap<>();
        sSessions = new HashMap<>();
    }

    // ---------------------------------------------------------------- server setup

    public static synchronized void addQueue(int queID, String name) {
        sQueues.put(queID, name);
        sWaiting.put(queID, new LinkedList<String>());
    }

    /** what the user queued with: {routing contexts, assigned to} */
    public static synchronized String[] queuedWith(String userID) {
        return sQueuedWith.get(userID);
    }

    public static synchronized Integer roleOf(String agent) {
        return sRoles.get(agent);
    }

    // ---------------------------------------------------------------- natives

    @Implementation
    protected void setCallback(QualerexQueueCallback callback) {
        sCallback = callback;
    }

    @Implementation
    protected void initQueue(final String shortID) {
        post(new Event() {
            @Override
            public void deliver(QualerexQueueCallback callback) {
                callback.initQueueDatRslt(CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR, shortID);
            }
        });
    }

    @Implementation
    protected void startQueuing(final int queID, String routingContexts, String assignedTo) {
        final String me = me();
        CRVIDEOSDK_ERR_DEF err = CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR;
        synchronized (ShadowQualerexQueue.class) {
            if (!sQueues.containsKey(queID)) {
                err = CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_PARAM_ERR;
            } else if (queueOf(me) != 0) {
                err = CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_STATE_ERR;
            } else {
                sWaiting.get(queID).add(me);
                sQueuedWith.put(me, new String[]{routingContexts, assignedTo});
            }
        }
        final CRVIDEOSDK_ERR_DEF result = err;
        post(new Event() {
            @Override
            public void deliver(QualerexQueueCallback callback) {
                callback.startQueuingRslt(result, me);
            }
        });
        if (result == CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR) {
            postQueuingInfo(getQueuingInfo());
            postStatus(queID);
        }
    }

    @Implementation
    protected void stopQueuing(final String where) {
        String me = me();
        final int queID;
        synchronized (ShadowQualerexQueue.class) {
            queID = queueOf(me);
            if (queID != 0) {
                sWaiting.get(queID).remove(me);
            }
        }
        post(new Event() {
            @Override
            public void deliver(QualerexQueueCallback callback) {
                callback.stopQueuingRslt(queID != 0 ? CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR
                        : CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_STATE_ERR, where);
            }
        });
        if (queID != 0) {
            postStatus(queID);
        }
    }

    @Implementation
    protected void startService(final int queID, int roleType, final String data) {
        final boolean exists;
        synchronized (ShadowQualerexQueue.class) {
            exists = sQueues.containsKey(queID);
            if (exists) {
                servicesOf(me()).add(queID);
                sRoles.put(me(), roleType);
            }
        }
        post(new Event() {
            @Override
            public void deliver(QualerexQueueCallback callback) {
                callback.startServiceRslt(queID, exists ? CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR
                        : CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_PARAM_ERR, data);
            }
        });
        if (exists) {
            postStatus(queID);
        }
    }

    @Implementation
    protected void stopService(final int queID, final String where) {
        final boolean served;
        synchronized (ShadowQualerexQueue.class) {
            served = servicesOf(me()).remove(queID);
        }
        post(new Event() {
            @Override
            public void deliver(QualerexQueueCallback callback) {
                callback.stopServiceRslt(queID, served ? CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR
                        : CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_STATE_ERR, where);
            }
        });
    }

    /**
     * Assigns the first user waiting in the agent's queues, in the order they were started, that
     * is not assigned to another agent.
     */
    @Implementation
    protected void reqAssignUser(final String userData) {
        String me = me();
        UserInfo user = null;
        synchronized (ShadowQualerexQueue.class) {
            for (int queID : servicesOf(me)) {
                for (String waiting : sWaiting.get(queID)) {
                    String assignedTo = sQueuedWith.get(waiting)[1];
                    if (assignedTo.isEmpty() || assignedTo.equals(me)) {
                        user = new UserInfo();
                        user.queID = queID;
                        user.usrID = waiting;
                        break;
                    }
                }
                if (user != null) {
                    sWaiting.get(queID).remove(user.usrID);
                    sAssigned.put(me, user);
                    break;
                }
            }
        }
        final UserInfo assigned = user;
        post(new Event() {
            @Override
            public void deliver(QualerexQueueCallback callback) {
                callback.reqAssignUserRslt(assigned != null ? CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR
                        : CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_QUE_NOUSER, assigned, userData);
            }
        });
        if (assigned != null) {
            postStatus(assigned.queID);
        }
    }

    @Implementation
    protected void acceptAssignUser(int queID, final String userData, String broadcastId) {
        String me = me();
        final UserInfo user;
        synchronized (ShadowQualerexQueue.class) {
            user = takeAssigned(me, queID);
            if (user != null) {
                sSessions.put(me, user.usrID);
                sSessions.put(user.usrID, me);
            }
        }
        postResponse(user != null, userData);
    }

    /**
     * The user goes back to the head of the queue.
     */
    @Implementation
    protected void rejectAssignUser(final int queID, String refusedReason, String broadcastId) {
        final UserInfo user;
        synchronized (ShadowQualerexQueue.class) {
            user = takeAssigned(me(), queID);
            if (user != null) {
                sWaiting.get(queID).addFirst(user.usrID);
            }
        }
        postResponse(user != null, refusedReason);
        if (user != null) {
            post(new Event() {
                @Override
                public void deliver(QualerexQueueCallback callback) {
                    callback.cancelAssignUser(queID, user.usrID);
                }
            });
            postStatus(queID);
        }
    }

    @Implementation
    protected ArrayList<QueueInfo> getAllQueueInfo() {
        ArrayList<QueueInfo> list = new ArrayList<>();
        synchronized (ShadowQualerexQueue.class) {
            for (int queID : sQueues.keySet()) {
                QueueInfo info = new QueueInfo();
                info.queID = queID;
                info.name = sQueues.get(queID);
                list.add(info);
            }
        }
        return list;
    }

    @Implementation
    protected QueueStatus getQueueStatus(int queID) {
        return status(queID);
    }

    @Implementation
    protected QueuingInfo getQueuingInfo() {
        String me = me();
        QueuingInfo info = new QueuingInfo();
        synchronized (ShadowQualerexQueue.class) {
            info.queID = queueOf(me);
            if (info.queID != 0) {
                info.position = sWaiting.get(info.queID).indexOf(me) + 1;
            }
        }
        return info;
    }

    @Implementation
    protected ArrayList<Integer> getServiceQueues() {
        synchronized (ShadowQualerexQueue.class) {
            return new ArrayList<>(servicesOf(me()));
        }
    }

    @Implementation
    protected VideoSessionInfo getSessionInfo() {
        VideoSessionInfo info = new VideoSessionInfo();
        synchronized (ShadowQualerexQueue.class) {
            info.peerID = sSessions.get(me());
        }
        return info;
    }

    @Implementation
    protected void refreshAllQueueStatus() {
        ArrayList<Integer> ids;
        synchronized (ShadowQualerexQueue.class) {
            ids = new ArrayList<>(sQueues.keySet());
        }
        for (int queID : ids) {
            postStatus(queID);
        }
    }

    // ---------------------------------------------------------------- helpers

    private static String me() {
        return ShadowQualerexVideoMeeting.myUserID();
    }

    /** 0 when the user queues nowhere */
    private static int queueOf(String userID) {
        for (int queID : sWaiting.keySet()) {
            if (sWaiting.get(queID).contains(userID)) {
                return queID;
            }
        }
        return 0;
    }

    private static LinkedHashSet<Integer> servicesOf(String agent) {
        LinkedHashSet<Integer> services = sServices.get(agent);
        if (services == null) {
            services = new LinkedHashSet<>();
            sServices.put(agent, services);
        }
        return services;
    }

    private static UserInfo takeAssigned(String agent, int queID) {
        UserInfo user = sAssigned.get(agent);
        if (user == null || user.queID != queID) {
            return null;
        }
        return sAssigned.remove(agent);
    }

    private static synchronized QueueStatus status(int queID) {
        if (!sQueues.containsKey(queID)) {
            return null;
        }
        QueueStatus status = new QueueStatus();
        status.queID = queID;
        status.waitingNum = sWaiting.get(queID).size();
        for (LinkedHashSet<Integer> services : sServices.values()) {
            if (services.contains(queID)) {
                status.agentNum++;
            }
        }
        return status;
    }

    private interface Event {
        void deliver(QualerexQueueCallback callback);
    }

    private static void post(final Event event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                QualerexQueueCallback callback = sCallback;
                if (callback != null) {
                    event.deliver(callback);
                }
            }
        });
    }

    private static void postStatus(int queID) {
        final QueueStatus status = status(queID);
        post(new Event() {
            @Override
            public void deliver(QualerexQueueCallback callback) {
                callback.queueStatusChanged(status);
            }
        });
    }

    private static void postQueuingInfo(final QueuingInfo info) {
        post(new Event() {
            @Override
            public void deliver(QualerexQueueCallback callback) {
                callback.queuingInfoChanged(info);
            }
        });
    }

    private static void postResponse(final boolean ok, final String cookie) {
        post(new Event() {
            @Override
            public void deliver(QualerexQueueCallback callback) {
                callback.responseAssignUserRslt(ok ? CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR
                        : CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_STATE_ERR, cookie);
            }
        });
    }
}
