/*
 * Exercises QualerexQueue against the queue shadow. A client queues, an agent starts service and
 * is assigned the client, and accepting that assignment gives the agent a session whose peer is
 * the client. Other tests show that setQueueCallback holds a single callback, that an unregistered
 * listener hears nothing more, and which defaults the short call forms pass. Queue 7 ("sales") is
 * added before each test, and both recorder listeners and the single queue callback are cleared
 * after it.
 */
package com.qualerex.cloudroomvideosdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qualerex.Recorder;
import com.qualerex.TestSdk;
import com.qualerex.cloudroomvideosdk.QualerexQueue.QualerexQueueCallback;
import com.qualerex.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.qualerex.cloudroomvideosdk.model.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.engine.ShadowQualerexQueue;
import stubs.engine.ShadowQualerexVideoMeeting;

@RunWith(RobolectricTestRunner.class)
public class QualerexQueueTest {
    /**
     * Built per test instance, so each test gets fresh recorders and proxies.
     */
    private final QualerexQueue mQueue = QualerexQueue.getInstance();
    private final Recorder mClient = new Recorder();
    private final Recorder mAgent = new Recorder();
    private final QualerexQueueCallback mClientListener = Recorder.listen(QualerexQueueCallback.class, mClient);
    private final QualerexQueueCallback mAgentListener = Recorder.listen(QualerexQueueCallback.class, mAgent);

    @Before
    public void start() {
        TestSdk.start();
        ShadowQualerexQueue.addQueue(7, "sales");
    }

    @After
    public void unregister() {
        mQueue.unregisterCallback(mClientListener);
        mQueue.unregisterCallback(mAgentListener);
        mQueue.setQueueCallback(null);
    }

    @Test
    public void aClientQueuesAndAnAgentIsAssignedIt() {
        mQueue.registerCallback(mClientListener);
        mQueue.registerCallback(mAgentListener);

        // setMyUserID picks the user the following queue calls act as: the client here, the agent
        // below.
        ShadowQualerexVideoMeeting.setMyUserID("client");
        mQueue.startQueuing(7);
        TestSdk.drain();
        // The only waiting user is at position 1, as positions start at 1.
        assertEquals(1, mQueue.getQueuingInfo().position);

        ShadowQualerexVideoMeeting.setMyUserID("agent");
        mQueue.startService(7, "");
        mQueue.reqAssignUser("please");
        TestSdk.drain();
        // After assignment the queue has one agent serving it and nobody left waiting.
        assertEquals(1, mQueue.getQueueStatus(7).agentNum);
        assertEquals(0, mQueue.getQueueStatus(7).waitingNum);

        assertTrue(mClient.calls.contains("startQueuingRslt[CRVIDEOSDK_NOERR, client]"));
        assertTrue(mAgent.calls.contains("startServiceRslt[7, CRVIDEOSDK_NOERR, ]"));
        // find returns the first reqAssignUserRslt call string; its index in calls is also its
        // index in args, since Recorder adds to both lists together.
        Object[] assigned = mAgent.args.get(mAgent.calls.indexOf(find(mAgent, "reqAssignUserRslt")));
        assertEquals(CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR, assigned[0]);
        // The second argument is the UserInfo of the user handed over, here the client.
        assertEquals("client", ((UserInfo) assigned[1]).usrID);

        mQueue.acceptAssignUser(7, "ok", "");
        TestSdk.drain();
        // Accepting the assignment makes the client the agent's session peer.
        assertEquals("client", mQueue.getSessionInfo().peerID);
    }

    /**
     * Returns the first recorded call named exactly name, or null if there is none; matching on
     * name plus "[" keeps a longer name with the same prefix from counting.
     */
    private static String find(Recorder recorder, String name) {
        for (String call : recorder.calls) {
            if (call.startsWith(name + "[")) {
                return call;
            }
        }
        return null;
    }

    /**
     * The second set replaces the first and null clears it, so mClient hears nothing and mAgent
     * hears only the result for "a".
     */
    @Test
    public void setQueueCallbackKeepsOneCallback() {
        mQueue.setQueueCallback(mClientListener);
        mQueue.setQueueCallback(mAgentListener);
        mQueue.initQueue("a");
        TestSdk.drain();
        mQueue.setQueueCallback(null);
        mQueue.initQueue("b");
        TestSdk.drain();
        assertTrue(mClient.calls.isEmpty());
        assertEquals("[initQueueDatRslt[CRVIDEOSDK_NOERR, a]]", mAgent.calls.toString());
    }

    @Test
    public void anUnregisteredListenerGetsNothingMore() {
        mQueue.registerCallback(mClientListener);
        mQueue.initQueue("a");
        TestSdk.drain();
        mQueue.unregisterCallback(mClientListener);
        mQueue.initQueue("b");
        TestSdk.drain();
        assertEquals("[initQueueDatRslt[CRVIDEOSDK_NOERR, a]]", mClient.calls.toString());
    }

    /**
     * queuedWith and roleOf report what the queue shadow received for user "me".
     */
    @Test
    public void shortFormsPassTheirDefaults() {
        mQueue.startQueuing(7);
        // startQueuing(7) without the extra arguments passes two empty strings.
        assertArrayEquals(new String[]{"", ""}, ShadowQualerexQueue.queuedWith("me"));
        mQueue.stopQueuing("");
        mQueue.startQueuing(7, "vip");
        assertArrayEquals(new String[]{"vip", ""}, ShadowQualerexQueue.queuedWith("me"));
        mQueue.startService(7, "x");
        assertEquals(Integer.valueOf(2), ShadowQualerexQueue.roleOf("me"));
    }
}
