/*
 * Stand-in for the recording side of the WebRTC audio device that the native engine ships with.
 * Only what CRAudioHelper calls: the microphone mute state.
 */
package org.zenvavio.clearvoice;

public class WebRtcAudioRecord {
    private static volatile boolean microphoneMute = false;

    public static void setMicrophoneMute(boolean mute) {
        microphoneMute = mute;
    }

    public static boolean isMicrophoneMute() {
        return microphoneMute;
    }
}
