/*
 * Keeps one process-wide audio routing state for a voice session. startAudioMgr registers a
 * headset and Bluetooth broadcast receiver and a call-state listener, then asks for transient
 * exclusive audio focus; stopAudioMgr undoes these steps. Once focus is granted, a route is picked
 * from the wired and Bluetooth headset flags and the user's speaker choice, and setSpeakerType
 * applies it through the AudioManager mode, the speakerphone and Bluetooth SCO calls. Bluetooth
 * SCO is opened by a retry loop posted on the main-thread handler, which the SCO-connected
 * broadcast ends. init must run before startAudioMgr, because every path uses the AudioManager
 * that init obtains.
 */
package org.zenvavio.clearvoice;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.qualerex.tool.CRLog;

/* This class is used to monitor audio focus, headset and phone call state,
 * and to route audio to earpiece, speaker or headset.
 */
@SuppressLint("NewApi")
public class CRAudioHelper {
	
	/**
	 * SpeakerCallback reports these routes as ordinal + 1, so reordering the constants changes the
	 * reported numbers; for example, SPEAKER_OUT is reported as 2.
	 */
	public enum SPEAKER_TYPE	{
		SPEAKER_HEADPHONE,		//phone earpiece
		SPEAKER_OUT,			//phone speaker
		SPEAKER_HEADSET_WIRED,	//wired earphone
		SPEAKER_HEADSET_BT,		//BT earphone
	};
	
	public interface SpeakerCallback	{
		/**
		 * @param speakerType	SPEAKER_TYPE ordinal + 1
		 */
		void notifySpeakerChanged(int speakerType);
	}
	
	private static final String TAG = "CRAudioHelper";
	
	/**
	 * This mode is used for the earpiece, headset and SCO routes, while the speaker route uses
	 * MODE_NORMAL. It is static, so a change affects only later setMode calls.
	 */
	private static int AUDIO_MANAGER_MODE = AudioManager.MODE_IN_COMMUNICATION;
	
	private SpeakerCallback		mSpeakerCallback = null;
	/**
	 * Set when a transient focus loss or an off-hook call hits running audio; resetSpeaker clears
	 * it after the route has been applied again.
	 */
	private boolean		mAudioNeedReset = false;
	private boolean		mAudioStarted  = false;
	private Context     mContext = null;
	private AudioManager   	mAudioManager = null;
	
	@SuppressLint("HandlerLeak") 
	private Handler 	mMainHandler = new Handler(Looper.getMainLooper());  
	private int		mSavedAudioMode = AudioManager.MODE_NORMAL;

	private PhoneCallStateListener	mPhoneCallStateListener = null;
	
	/**
	 * Holds the last state from PhoneCallStateListener. requestAudioFocus does nothing unless this
	 * is idle, so stopAudioMgr sets it back to idle to keep a later start from being blocked.
	 */
	private int		mPhoneCallState = TelephonyManager.CALL_STATE_IDLE;

	private boolean		mAudioMute = false;
	
	private boolean		mAppForground = true;

	/* watch headset */
	private boolean		mHasWiredHeadset = false;
	private boolean		mHasBTHeadset = false;
	/**
	 * Holds the elapsedRealtime of the last Bluetooth headset connection. openBTSCO does not start
	 * SCO until 1000 ms have passed since this time.
	 */
	private long 		mBTHeadsetConnectTime = 0;
	
	private HeadsetReceiver	mHeadsetReceiver = null;
	
	private boolean		mEnableBTHeadset = true;			//is enable BT-SCO
	
	private SPEAKER_TYPE		mSpeakType = SPEAKER_TYPE.SPEAKER_HEADPHONE; 
	
	/**
	 * Set by setSpeakerphoneOn. setSpeakerOut uses it only to turn an earpiece route into the
	 * speaker, never to override a headset.
	 */
	public boolean		mSpeakerOut = false;				//user set speaker out/not out 
	
	/**
	 * Stays true from a startBluetoothSco attempt until the SCO-connected broadcast arrives or the
	 * route leaves Bluetooth; onBTSCOStateChanged ignores broadcasts while it is false.
	 */
	private boolean		mOpeningBTSCO = false;				//is open BT-SCO [need connect it]
	private int			mOpenBTSCOCount = 0;				//open BT-SCO count
	/**
	 * The delays below are in milliseconds: the minimum age of a Bluetooth connection before SCO
	 * starts, the wait while SCO reports connecting, and the pause between retries.
	 */
	private static final int OPEN_BTSCO_INVAL_CONNECTED = 1000;
	private static final int CONNECT_BTSCO_TIMEOUT = 5000;
	private static final int OPEN_BTSCO_TIMEOUT = 2000;

	/**
	 * Every post of this runnable is preceded by removeCallbacks, so at most one SCO retry is
	 * pending at a time.
	 */
	private Runnable	mOpenBTSCO = new Runnable() {
		@Override
		public void run() {
			openBTSCO();
		}
	};

	/* request audio focus */
	private int 		mAudioFocusState = -1;
	private AudioFocusRequest	mFocusRequest = null;
	private AudioManager.OnAudioFocusChangeListener mAFChangeListener = null;
	
	/* audio focus change listener */
	public class CRAudioFocusChangeListener implements AudioManager.OnAudioFocusChangeListener  {

		private CRAudioFocusChangeListener() {
		}

		@Override
		public void onAudioFocusChange(int focusChange) {
			CRLog.d(TAG + " onAudioFocusChange focusChange:" + focusChange);
			mAudioFocusState  = focusChange;
			if (focusChange ==  AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
				if (mAudioStarted)	{
					mAudioNeedReset = true;
				}
			}
			else if ( focusChange ==  AudioManager.AUDIOFOCUS_GAIN)	{
				resetSpeaker();
			}
			else if ( focusChange == AudioManager.AUDIOFOCUS_LOSS)	{
				releaseAudioFocus();
			}
		}
	};
	
	public class PhoneCallStateListener extends PhoneStateListener	{

		private PhoneCallStateListener() {
		}

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// On idle, focus is requested again, which also unmutes audio. On off-hook, both
			// directions are muted and the route is marked to be applied again.
			mPhoneCallState = state;
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				CRLog.d(TAG + " onCallStateChanged idle, mAppForground:" + mAppForground + " mAudioStarted:" + mAudioStarted);
				requestAudioFocus();
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				CRLog.d(TAG + " onCallStateChanged:" + state + " incomingNumber:" + incomingNumber);
				if (mAudioStarted)
					mAudioNeedReset = true;
				
				//mute audio during a call
				setAudioMute(true);
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				CRLog.d(TAG + " onCallStateChanged:" + state + " incomingNumber:" + incomingNumber);
				break;
			default:
				CRLog.d(TAG + " onCallStateChanged:" + state + " incomingNumber:" + incomingNumber);
				break;
			}
		}
		
	}
	
	public class HeadsetReceiver extends BroadcastReceiver	{

		private HeadsetReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// A null action throws on the first equals call; the catch block below logs that
			// exception.
			String action = intent.getAction();
			try	{
				if ( action.equals(Intent.ACTION_HEADSET_PLUG))  {
					if (!intent.hasExtra("state")) {
			            return;
			        }

					int state = intent.getIntExtra("state", 0);
			        // Any value other than 1 or 0 is ignored. Each headset event updates only its
			        // own flag and keeps the other flag.
			        if (state == 1) {    //Headset is Plug
			        	headsetStateChanged(true, mHasBTHeadset);
			        } 
			        else if (state == 0) {
			        	headsetStateChanged(false, mHasBTHeadset);
			        }
				}
				else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action))	{
			        if (!intent.hasExtra(BluetoothHeadset.EXTRA_STATE)) {
			            return;
			        }
			        
					int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
			        if (state == BluetoothProfile.STATE_CONNECTED) {
			        	// Records the connection time so that openBTSCO delays SCO until the
			        	// headset has been connected for 1000 ms.
			        	mBTHeadsetConnectTime = SystemClock.elapsedRealtime();
			        	headsetStateChanged(mHasWiredHeadset, true);
			        } 
			        else if (state == BluetoothProfile.STATE_DISCONNECTED) {
			        	headsetStateChanged(mHasWiredHeadset, false);
			        }
				}
				else if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
			        if (!intent.hasExtra(BluetoothAdapter.EXTRA_STATE)) {
			            return;
			        }
			        
					int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
			        CRLog.d(TAG + ":BluetoothAdapter state:" + state);
					if (state == BluetoothAdapter.STATE_OFF || state == BluetoothAdapter.STATE_TURNING_OFF) {
						headsetStateChanged(mHasWiredHeadset, false);
					}
				}
				else if(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(action)) {
					int newState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
					int preState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_PREVIOUS_STATE, -1);
					onBTSCOStateChanged(newState, preState);
				}
				else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
					CRLog.d(TAG + " AudioManager ACTION_ACL_DISCONNECTED");
				}
				else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
					CRLog.d(TAG + " AudioManager ACTION_ACL_CONNECTED");
				}		
			}
			catch (Exception e)	{
				CRLog.w(TAG + " HeadsetReceiver ex:" + e.getMessage());
			}
		}
	}
	
	/**
	 * Stops SCO and removes any pending retry. The retry flag and count are kept only while
	 * Bluetooth is still the selected route.
	 */
	private void closeBTSCO()	{
		try	{	
			CRLog.d("%s closeBTSCO isBluetoothScoOn:%d AudioMode:%d", TAG, mAudioManager.isBluetoothScoOn() ? 1 : 0, mAudioManager.getMode());
			mAudioManager.setMode(AUDIO_MANAGER_MODE);
			mAudioManager.stopBluetoothSco();
			mAudioManager.setBluetoothScoOn(false);
		}
		catch (Exception e)	{
			CRLog.d(TAG + ":closeBTSCO ex:" + e.getMessage());
		}
		
		if (mSpeakType != SPEAKER_TYPE.SPEAKER_HEADSET_BT) {
			mOpeningBTSCO = false;
			mOpenBTSCOCount = 0;
		}
		
		mMainHandler.removeCallbacks(mOpenBTSCO);
	}
	
	/* get CRAudioHelper class instance. */
	public static synchronized CRAudioHelper getInstance()	{
		if (mInstance == null) {
			mInstance = new CRAudioHelper();
		}
		return mInstance;
	}
	
	/**
	 * Updates both headset flags and then, while audio runs, routes again with reset 1, so the
	 * callback fires only if the chosen route changes.
	 */
	private void headsetStateChanged(boolean bWiredHeadset, boolean bBTHeadset)	{
		if ( (mHasBTHeadset == bBTHeadset) && (mHasWiredHeadset == bWiredHeadset)) //no change
			return;   
		
		if (mHasBTHeadset != bBTHeadset) {
			CRLog.d("%s BluetoothHeadset %s", TAG, bBTHeadset ? "connected" : "disconnect");
		}
		if (mHasWiredHeadset != bWiredHeadset) {
			CRLog.d("%s WiredHeadset %s", TAG, bWiredHeadset ? "connected" : "disconnect");
		}
		
		// This is true only while the speaker is the route and a headset that was present has just
		// gone away; for example, unplugging a wired headset during SPEAKER_OUT.
		boolean bForceReset = false;
		if (mSpeakType == SPEAKER_TYPE.SPEAKER_OUT) {
			bForceReset = ((mHasBTHeadset && !bBTHeadset) || (mHasWiredHeadset && !bWiredHeadset));
		}

		mHasWiredHeadset = bWiredHeadset;
		mHasBTHeadset = bBTHeadset;
		
		if (bForceReset || !mAudioStarted)	
			return;
		
		//re-route audio for the new headset state
		setSpeakerOut(false, 1);
	}

	/**
	 * Handles SCO broadcasts only while audio runs, Bluetooth is the route and an SCO open is
	 * pending. Connected ends the retry loop, connecting pushes the retry out to 5000 ms, and any
	 * other state retries. For example, a disconnect after the first attempt (count 1) retries at
	 * once, while after the second attempt (count 2) it waits 2000 ms.
	 */
	private void onBTSCOStateChanged(int newState, int preState)	{
		if (mSpeakType != SPEAKER_TYPE.SPEAKER_HEADSET_BT || !mAudioStarted)	{
			return;
		}
		
		if (!mOpeningBTSCO)
			return;
		
		if (newState == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
			CRLog.d("%s BTSCO Connected mSpeakType:%s", TAG, mSpeakType);
			
			mMainHandler.removeCallbacks(mOpenBTSCO);
			mOpeningBTSCO = false;
			try	{
				mAudioManager.setMode(AUDIO_MANAGER_MODE);
				mAudioManager.setSpeakerphoneOn(false);
				mAudioManager.setBluetoothScoOn(true);
			}
			catch (Exception e)	{
				CRLog.w(TAG + " setBluetoothScoOn ex: " + e.getMessage());
			}
		}
		else if (newState == AudioManager.SCO_AUDIO_STATE_CONNECTING)	{
			CRLog.d("%s BTSCO Connecting mSpeakType:%s", TAG, mSpeakType);
			mMainHandler.removeCallbacks(mOpenBTSCO);
			mMainHandler.postDelayed(mOpenBTSCO, CONNECT_BTSCO_TIMEOUT);					

		}
		else {
			CRLog.d("%s BTSCO State Changed newState:%d mSpeakType:%s", TAG, newState, mSpeakType);
			mMainHandler.removeCallbacks(mOpenBTSCO);
			if (mOpenBTSCOCount > 1) {
				mMainHandler.postDelayed(mOpenBTSCO, OPEN_BTSCO_TIMEOUT);					
			}
			else {
				openBTSCO();					
			}
		}
	}
	
	/**
	 * Needs focus first. If the headset connected only recently, the call is deferred; for
	 * example, a connection made 300 ms ago reposts the call 700 ms later.
	 */
	private void openBTSCO()	{
		if (mAudioFocusState != AudioManager.AUDIOFOCUS_GAIN)
			return ;

		//wait until the BT headset has been connected for a while
		int btHeadsetConnectTime = (int)(SystemClock.elapsedRealtime() - mBTHeadsetConnectTime);
		if (btHeadsetConnectTime >= 0 && btHeadsetConnectTime < OPEN_BTSCO_INVAL_CONNECTED) {
			mMainHandler.removeCallbacks(mOpenBTSCO);
			mMainHandler.postDelayed(mOpenBTSCO, OPEN_BTSCO_INVAL_CONNECTED - btHeadsetConnectTime);					
			return ;
		}

		//if is not bt sco mode, not handle
		if (mSpeakType != SPEAKER_TYPE.SPEAKER_HEADSET_BT)	{
			mOpeningBTSCO = false;
			mMainHandler.removeCallbacks(mOpenBTSCO);
			return ;
		}
		
		try	{
			CRLog.d("%s openBTSCO btHeadsetConnectTime:%d isBluetoothScoOn:%d AudioMode:%d", TAG, btHeadsetConnectTime, mAudioManager.isBluetoothScoOn() ? 1 : 0, mAudioManager.getMode());
			mAudioManager.setSpeakerphoneOn(false);
			mAudioManager.setMode(AUDIO_MANAGER_MODE);
			mAudioManager.setBluetoothScoOn(true); 
			mAudioManager.startBluetoothSco();
			
			// The count starts again at each new opening sequence, so the second attempt within
			// one sequence sees a count of 2.
			if (!mOpeningBTSCO)	{
				mOpenBTSCOCount = 0;
			}
			
			mOpenBTSCOCount++;
			mOpeningBTSCO = true;
		}
		catch (Exception e)	{
			CRLog.d(TAG + " openBTSCO ex:" + e.getMessage());
		}

		//retry until BT-SCO is connected
		mMainHandler.removeCallbacks(mOpenBTSCO);
		mMainHandler.postDelayed(mOpenBTSCO, OPEN_BTSCO_TIMEOUT);					
	}
	
	/**
	 * Picks the speaker only if there is no wired headset and no usable Bluetooth headset. Reset 2
	 * makes setSpeakerType notify the callback even if the route is unchanged.
	 */
	private void requestAudioFocusSuccess() {
		CRLog.w(TAG + " request audioFocus success");
		
		mAudioFocusState = AudioManager.AUDIOFOCUS_GAIN;
		//set default speaker audio mode
		boolean bSpeakerOut = (!mHasWiredHeadset && (!mEnableBTHeadset || !mHasBTHeadset));
		setSpeakerOut(bSpeakerOut, 2);
	}
	
	/**
	 * Runs only when a reset is pending, audio is started and focus is held. The first call, with
	 * reset 0, sends no notification, and the second, with reset 2, notifies once with the final
	 * route. Note that passing false may select a headset rather than the earpiece.
	 */
	private void resetSpeaker() {
		if (!mAudioNeedReset)
			return ;
		
		if (!mAudioStarted || (mAudioFocusState != AudioManager.AUDIOFOCUS_GAIN))
			return ;
		
		CRLog.w(TAG + " resetSpeaker");
		boolean bSpeakerOut = getSpeakerOut();  //get audio speaker on/off

		//toggle once to force the route to be applied again
		setSpeakerOut(!bSpeakerOut, 0);
		setSpeakerOut(bSpeakerOut, 2);
		
		mAudioNeedReset = false;
	}
	
	//set audio manager mode
	public static synchronized void setAudioManagetMode(int audioMode)	{
		AUDIO_MANAGER_MODE = audioMode;
	}
	
	/**
	 * Repeated calls with the same value do nothing. Otherwise the value goes to the
	 * WebRtcAudioTrack speaker mute and the WebRtcAudioRecord microphone mute.
	 */
	private void setAudioMute(boolean bMuted)	{
		if (mAudioMute == bMuted)
			return ;
		
		mAudioMute = bMuted;

        WebRtcAudioTrack.setSpeakerMute(bMuted);
        WebRtcAudioRecord.setMicrophoneMute(bMuted);
	}
	
	//unwatch headset state
	private void unwatchHeadset() {
		try {
			mContext.unregisterReceiver(mHeadsetReceiver);
		} catch (Exception e) {
			
		}
		mHeadsetReceiver = null;
		
		mHasWiredHeadset = false;
		mHasBTHeadset = false;
		mBTHeadsetConnectTime = 0;
	}

	private void unwatchPhoneCallState()	{
		if (mPhoneCallStateListener == null)
			return ;

		TelephonyManager telephonyManager = (TelephonyManager)mContext.getSystemService(Service.TELEPHONY_SERVICE);
		telephonyManager.listen(mPhoneCallStateListener,PhoneStateListener.LISTEN_NONE);
		mPhoneCallStateListener = null;
	}
	
	//watch headset state
	@SuppressLint("MissingPermission") 
	private void watchHeadset() {
		if (mHeadsetReceiver != null)		
			return ;
		
		try {
			mHeadsetReceiver = new HeadsetReceiver();
		    IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		    filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
		    filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
			filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		    mContext.registerReceiver(mHeadsetReceiver, filter);
		} catch (Exception e) {
			
		}

		try {
			AudioManager audioManager = (AudioManager)mContext.getSystemService(Service.AUDIO_SERVICE);
			mHasWiredHeadset =  audioManager.isWiredHeadsetOn();
		} catch (Exception e) {
			
		}

		try {
			BluetoothAdapter bluetoothAdapter = null;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
				bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			else	{
				BluetoothManager	bluetoothManager = (BluetoothManager)mContext.getSystemService(Service.BLUETOOTH_SERVICE);
				bluetoothAdapter = bluetoothManager.getAdapter();
			}
	
			if (bluetoothAdapter == null)
				mHasBTHeadset = false;
			else {
				if (bluetoothAdapter.isEnabled()) {
					int headsetState = bluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET);
					mHasBTHeadset = (headsetState == BluetoothProfile.STATE_CONNECTED);
				}
			}
		} catch (Exception e) {
			
		}
		// A headset already connected at start is treated as just connected, so the first SCO open
		// waits the full 1000 ms.
		if (mHasBTHeadset)
			mBTHeadsetConnectTime = SystemClock.elapsedRealtime();
		
		CRLog.d(TAG + " watchHeadset hasWiredHeadset:" + mHasWiredHeadset + " hasBTHeadset:" + mHasBTHeadset);
	}
	
	//watch phone call state
	private void watchPhoneCallState()	{
		if (mPhoneCallStateListener != null)
			return ;

		TelephonyManager telephonyManager = (TelephonyManager)mContext.getSystemService(Service.TELEPHONY_SERVICE);
		mPhoneCallStateListener = new PhoneCallStateListener();
		telephonyManager.listen(mPhoneCallStateListener,PhoneStateListener.LISTEN_CALL_STATE);
	}
	
	/**
	 * Going to the background only clears the flag, so later focus requests are refused until the
	 * app returns to the foreground.
	 */
	public void appEnterBackground() {
		mAppForground = false;
	}
	
	public void appEnterForground() {
		mAppForground = true;
		if (mAudioStarted)	
			requestAudioFocus();
	}

	/* is audio routed to the speaker */
	public boolean getSpeakerOut()	{
		return (mSpeakType == SPEAKER_TYPE.SPEAKER_OUT);
	}
	
	//is speaker on <=> get speaker on/off
	public boolean getSpeakerphoneOn()	{
		return (mSpeakType == SPEAKER_TYPE.SPEAKER_OUT);
	}

	/* init with the application context */
	public void init(Context context) {
		mContext = context.getApplicationContext();
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
	}
	
	/* release audio focus */
	public void releaseAudioFocus() {
		if (mAFChangeListener == null)
			return ;
		
		CRLog.d(TAG + " releaseAudioFocus");
		
		int audioFocusResult = AudioManager.AUDIOFOCUS_REQUEST_FAILED;
		try {
			mAudioManager.setMode(AUDIO_MANAGER_MODE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				audioFocusResult = mAudioManager.abandonAudioFocusRequest(mFocusRequest);
	        } else {
	        	audioFocusResult = mAudioManager.abandonAudioFocus(mAFChangeListener);
	        }
		}
		catch (Exception e)	{
			CRLog.d(TAG + " releaseAudioFocus Exception:" + e.getMessage());
		}

	    mFocusRequest = null;
		mAFChangeListener = null;
		mAudioFocusState = -1;  
		if (audioFocusResult == AudioManager.AUDIOFOCUS_REQUEST_FAILED)
			CRLog.d(TAG + " releaseAudioFocus fail");
	}

	/* request Audio Focus */
	public void requestAudioFocus() {
		// Does nothing in the background, before start or during a call. If focus is already held,
		// this only applies the route again and unmutes.
		if (!mAppForground || !mAudioStarted)
			return ;
		
		//not while a phone call is active
		if (mPhoneCallState != TelephonyManager.CALL_STATE_IDLE)
			return ;
		
		if (mAFChangeListener != null) {
			resetSpeaker();
			setAudioMute(false);
			return ;
		}
		
		setAudioMute(false);
		 
 		CRLog.d(TAG + " request audioFocus");
		
        int audioFocusResult = AudioManager.AUDIOFOCUS_REQUEST_FAILED;
        try {
			mAudioManager.setMode(AUDIO_MANAGER_MODE);
			mAFChangeListener = new CRAudioFocusChangeListener();
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
	        	AudioAttributes	  audioAttr = new AudioAttributes.Builder()
	        			.setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
	        			.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
	        			.build();
	        	// Asks for transient exclusive focus with voice-communication attributes. Because
	        	// of setWillPauseWhenDucked, duck losses are sent to the listener instead of being
	        	// handled by the system.
	        	mFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE)
	        			.setAudioAttributes(audioAttr) 
	        			.setWillPauseWhenDucked(true)
	        			.setOnAudioFocusChangeListener(mAFChangeListener)
	        			.build();
	        	
	        	audioFocusResult = mAudioManager.requestAudioFocus(mFocusRequest);
	        } else {
	        	audioFocusResult = mAudioManager.requestAudioFocus(mAFChangeListener,
	        	                AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE);
	        }
	        // Any result other than AUDIOFOCUS_REQUEST_FAILED is handled as granted.
	        if (audioFocusResult == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
	    		CRLog.d(TAG + ":requestAudioFocus fail");
	    		mAFChangeListener = null;
	        }
	        else  {
	        	requestAudioFocusSuccess();
	        }
		}
        catch (Exception e)	{
        	CRLog.w(TAG + " requestAudioFocus ex:" + e.getMessage());
        	mAFChangeListener = null;
		}
	}

	public void setEnableBTHeadset(boolean enable)	{
		mEnableBTHeadset = enable;
	}
	
	public void setSpeakerCallback(SpeakerCallback speakerCallback)	{
		mSpeakerCallback = speakerCallback;
	}
	
	/**
	 * Before start, this returns true without changing anything. The Bluetooth check comes after
	 * the wired check, so it wins when both are present. For example, with off, a wired headset
	 * and Bluetooth present and enabled, the route is SPEAKER_HEADSET_BT; with Bluetooth disabled,
	 * it is SPEAKER_HEADSET_WIRED.
	 */
	public boolean setSpeakerOut(boolean on, int reset) {
		if (!mAudioStarted)
			return true;

		SPEAKER_TYPE speakType = (on ? SPEAKER_TYPE.SPEAKER_OUT : SPEAKER_TYPE.SPEAKER_HEADPHONE);
		if (!on) {
			if (mHasWiredHeadset) 
				speakType = SPEAKER_TYPE.SPEAKER_HEADSET_WIRED;
			
			if (mEnableBTHeadset && mHasBTHeadset) //BT-SCO + setMode (in call)
				speakType = SPEAKER_TYPE.SPEAKER_HEADSET_BT;
		}
			
		if (speakType == SPEAKER_TYPE.SPEAKER_HEADPHONE && mSpeakerOut) {
			speakType = SPEAKER_TYPE.SPEAKER_OUT;
		}
		
		return setSpeakerType(speakType, reset);
	}

	/**
	 * The new type is stored even without focus, so openBTSCO and resetSpeaker can act on it
	 * later. Reset 0 never notifies, 1 notifies only on a change, and 2 always notifies. The
	 * method always returns true.
	 */
	public boolean setSpeakerType(SPEAKER_TYPE speakType, int reset) {
		long curTime = SystemClock.elapsedRealtime();
		boolean bSpeakerChanged = (mSpeakType != speakType);
		SPEAKER_TYPE oldSpeakType = mSpeakType;
		
		mSpeakType = speakType;
		try {
			if (mAudioFocusState == AudioManager.AUDIOFOCUS_GAIN) {
				boolean bSpeakerOn = (this.mSpeakType == SPEAKER_TYPE.SPEAKER_OUT);
				if (speakType == SPEAKER_TYPE.SPEAKER_HEADSET_BT) {
					openBTSCO();
				}
				else {
					closeBTSCO();
					if (bSpeakerOn)
						mAudioManager.setMode(AudioManager.MODE_NORMAL);
					else
						mAudioManager.setMode(AUDIO_MANAGER_MODE);
					mAudioManager.setSpeakerphoneOn(bSpeakerOn);
				}
			}
		}
		catch (Exception e)	{
			CRLog.w(TAG + " setSpeakerType ex:" + e.getMessage());
		}
			
		boolean bNotify = ((reset == 2) || bSpeakerChanged && (reset == 1));
		if (bSpeakerChanged || bNotify) {
			CRLog.d(TAG + " setSpeakerType:" + speakType + " oldType:" + oldSpeakType + " mSpeakerOut:" + mSpeakerOut + " mHasWiredHeadset:" + mHasWiredHeadset + " mHasBTHeadset:" + mHasBTHeadset + " mEnableBTHeadset:" + mEnableBTHeadset + " needNotify:" + bNotify + " notifyType:" + reset + " mAudioFocusState:" + mAudioFocusState + " audioMode:" + mAudioManager.getMode() + " interValTime:" + (SystemClock.elapsedRealtime() - curTime));
		}
			
		if (bNotify && mSpeakerCallback != null) {
			// For example, SPEAKER_HEADSET_WIRED is reported as 3.
			mSpeakerCallback.notifySpeakerChanged(speakType.ordinal()+1);
		}
		
		return true;
	}

	/**
	 * Stores the user's choice before routing, because setSpeakerOut reads mSpeakerOut.
	 */
	public void setSpeakerphoneOn(boolean on)	{
		mSpeakerOut = on;
		setSpeakerOut(on, 1);
	}

	/* start the audio Manager.*/
	public void startAudioMgr() {  
		if (mAudioStarted)
			return ;
		
		mAudioNeedReset = false;
		mAudioStarted = true;
		mSavedAudioMode =  mAudioManager.getMode();
		CRLog.i("%s startAudioMgr mSavedAudioMode:%d AUDIO_MANAGER_MODE:%d", TAG, mSavedAudioMode, AUDIO_MANAGER_MODE);

		//===watch headset====
		watchHeadset();
		
		//===set phone call listener===
		watchPhoneCallState();

		//===request audio focus
		requestAudioFocus();
		
		CRLog.i("%s startAudioMgr end", TAG);
	}

	/* stop the audio manager. */
	public void stopAudioMgr() {
		if (!mAudioStarted)
			return ;
		
		mAudioNeedReset = false;
		
		//reset phone call state
		mPhoneCallState = TelephonyManager.CALL_STATE_IDLE;
		
		//route back to earpiece
		setSpeakerType(SPEAKER_TYPE.SPEAKER_HEADPHONE,0);
		
		//===release audio focus==
		releaseAudioFocus();
			
		//reset audio manager mode
		mAudioManager.setMode(AudioManager.MODE_NORMAL); 
		
		//unwatch headset
		unwatchHeadset();
		
		//unwatch phone call state
		unwatchPhoneCallState();
		
		mAudioStarted = false;
		
		CRLog.i("%s stopAudioMgr mSavedAudioMode:%d", TAG, mSavedAudioMode);
	}
    
	//instance of itself
	private static CRAudioHelper mInstance;
	
    private CRAudioHelper() {
    	
    }
}
