/*
 * Stand-in for the playout side of the WebRTC audio device that the native engine ships with.
 * Only what CRAudioHelper calls: the speaker mute state.
 */
package org.zenvavio.clearvoice;

public class WebRtcAudioTrack {
    private static volatile boolean speakerMute = false;

    public static void setSpeakerMute(boolean mute) {
        speakerMute = mute;
    }

    public static boolean isSpeakerMute() {
        return speakerMute;
    }
}
