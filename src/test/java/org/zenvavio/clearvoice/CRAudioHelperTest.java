/*
 * Robolectric tests of the CRAudioHelper singleton, which routes call audio from broadcasts (wired
 * headset, Bluetooth headset and adapter, SCO state), audio focus changes and the phone's call
 * state. Each routing change is seen as a notifySpeakerChanged call on mListener and read back
 * through notified. Because the helper is shared across tests, start resets it to speakerphone off
 * with the Bluetooth headset enabled, and stop stops it and unregisters the listener. Nothing
 * routes until startAudioMgr.
 */
package org.zenvavio.clearvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.qualerex.Recorder;
import com.qualerex.TestSdk;
import com.qualerex.cloudroomvideosdk.QualerexVideoMeeting;
import com.qualerex.cloudroomvideosdk.QualerexVideoMeeting.QualerexVideoCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CRAudioHelperTest {
    private final CRAudioHelper mHelper = CRAudioHelper.getInstance();
    private final Recorder mRecorder = new Recorder();
    /**
     * Calls on this callback are recorded in mRecorder.calls, which notified reads.
     */
    private final QualerexVideoCallback mListener = Recorder.listen(QualerexVideoCallback.class, mRecorder);
    private Application mApp;
    private AudioManager mAudioManager;

    @Before
    public void start() {
        mApp = TestSdk.start();
        mAudioManager = (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);
        QualerexVideoMeeting.getInstance().registerCallback(mListener);
        mHelper.setSpeakerphoneOn(false);
        mHelper.setEnableBTHeadset(true);
    }

    @After
    public void stop() {
        mHelper.stopAudioMgr();
        QualerexVideoMeeting.getInstance().unregisterCallback(mListener);
    }

    /** the speaker types notified so far, as ordinal + 1 */
    private String notified() {
        TestSdk.drain();
        // Each entry is one call's argument list, so "[[2], [3]]" means two notices, with 2 and
        // then 3.
        return mRecorder.calls.toString().replace("notifySpeakerChanged", "");
    }

    private void wiredHeadset(int state) {
        mApp.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
    }

    @Test
    public void routesCallAudio() {
        mHelper.startAudioMgr();
        // Start notifies 2 and turns the speakerphone on, although setup turned it off.
        assertEquals("[[2]]", notified());
        assertTrue(mAudioManager.isSpeakerphoneOn());

        mHelper.setSpeakerphoneOn(true);
        assertTrue(mHelper.getSpeakerphoneOn());
        wiredHeadset(1);
        // A plugged wired headset notifies 3 and turns the speakerphone off; unplugging gives 2
        // again and turns it back on.
        assertEquals("[[2], [3]]", notified());
        assertFalse(mAudioManager.isSpeakerphoneOn());
        wiredHeadset(0);
        assertEquals("[[2], [3], [2]]", notified());
        assertTrue(mAudioManager.isSpeakerphoneOn());

        mHelper.stopAudioMgr();
        assertFalse(mHelper.getSpeakerOut());
        assertFalse(mAudioManager.isSpeakerphoneOn());
        // Stopping leaves the speaker off and the audio mode at MODE_NORMAL.
        assertEquals(AudioManager.MODE_NORMAL, mAudioManager.getMode());
    }

    @Test
    public void resetCodesDecideTheNotice() {
        mHelper.startAudioMgr();
        mHelper.setSpeakerType(CRAudioHelper.SPEAKER_TYPE.SPEAKER_OUT, 1);
        mHelper.setSpeakerType(CRAudioHelper.SPEAKER_TYPE.SPEAKER_OUT, 2);
        mHelper.setSpeakerType(CRAudioHelper.SPEAKER_TYPE.SPEAKER_HEADPHONE, 0);
        mHelper.setSpeakerType(CRAudioHelper.SPEAKER_TYPE.SPEAKER_OUT, 1);
        // Only the start notice and two of the three speaker-out calls notify; the headphone call
        // with code 0 notifies nothing.
        assertEquals("[[2], [2], [2]]", notified());
    }

    @Test
    public void aBluetoothHeadsetWinsOnlyWhileBluetoothIsOn() {
        mHelper.startAudioMgr();
        wiredHeadset(1);
        mApp.sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED));
        // With a wired headset in, a Bluetooth headset's connection takes the route to 4.
        assertEquals("[[2], [3], [4]]", notified());

        mApp.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        // Turning the Bluetooth adapter off returns the route to the wired headset, 3.
        assertEquals("[[2], [3], [4], [3]]", notified());

        mHelper.setEnableBTHeadset(false);
        mApp.sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED));
        // With the Bluetooth headset disabled, its connection changes nothing.
        assertEquals("[[2], [3], [4], [3]]", notified());
    }

    @Test
    public void aConnectedScoEndsTheRetries() {
        mHelper.startAudioMgr();
        mApp.sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED));
        // The retries run on the main looper, so one second of idling lets SCO come on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(mAudioManager.isBluetoothScoOn());

        mApp.sendBroadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
                .putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_CONNECTED));
        TestSdk.drain();
        // Once SCO reports connected, no task is left on the main looper.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void aRefusedFocusIsAskedForAgain() {
        shadowOf(mAudioManager).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        mHelper.startAudioMgr();
        // With focus refused, start notifies nothing.
        assertEquals("[]", notified());

        shadowOf(mAudioManager).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        // Coming to the foreground asks for focus again; granted this time, it notifies 2.
        mHelper.appEnterForground();
        assertEquals("[[2]]", notified());
    }

    @Test
    public void anOffHookCallMutesUntilItEnds() {
        mHelper.startAudioMgr();
        TelephonyManager telephony = (TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        // An off-hook call mutes both playout and recording until the state goes back to idle.
        assertTrue(WebRtcAudioTrack.isSpeakerMute());
        assertTrue(WebRtcAudioRecord.isMicrophoneMute());

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(WebRtcAudioTrack.isSpeakerMute());
        assertFalse(WebRtcAudioRecord.isMicrophoneMute());
    }

    @Test
    public void aTransientLossResetsOnRegainAndAFullLossReleases() {
        mHelper.startAudioMgr();
        ShadowAudioManager.AudioFocusRequest request = shadowOf(mAudioManager).getLastAudioFocusRequest();
        request.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        mAudioManager.setSpeakerphoneOn(false);
        request.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        // Regaining focus after a transient loss notifies again and turns the speakerphone back
        // on, even though it was switched off in between.
        assertEquals("[[2], [2]]", notified());
        assertTrue(mAudioManager.isSpeakerphoneOn());

        request.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        // A full loss abandons the focus request.
        assertNotNull(shadowOf(mAudioManager).getLastAbandonedAudioFocusRequest());
    }

    @Test
    public void nothingRoutesBeforeTheStart() {
        mHelper.setSpeakerphoneOn(true);
        wiredHeadset(1);
        assertEquals("[]", notified());
        // Before startAudioMgr, neither the speaker setting nor a plugged headset changes the
        // route.
        assertFalse(mAudioManager.isSpeakerphoneOn());
    }
}
