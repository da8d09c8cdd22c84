/*
 * Prepares device audio for a call using the CallManager's AudioManager. For a call with muted set
 * while a video source exists, it turns the loudspeaker on unless a wired headset or Bluetooth SCO
 * is in use. It then switches the audio mode when this is the only call.
 */
package app.telephony;

import android.media.AudioManager;

import app.rtc.stats.CallSession;
import app.phone.LoudspeakerHelper;
import app.util.AudioDeviceUtils;
import com.torvitec.infra.manager.webrtc.CallManager;
import com.torvitec.rainbow.smartcallcontrol.MyApplication;

import java.util.HashSet;

public final class CallAudioSetupTask implements Runnable {
    public final CallSession call;
    public final CallManager manager;

    public CallAudioSetupTask(CallManager callManager, CallSession callSession) {
        this.call = callSession;
        this.manager = callManager;
    }

    @Override // java.lang.Runnable
    public void run() {
        CallManager callManager = this.manager;
        AudioManager audioManager = callManager.audioManager;
        CallSession callSession = this.call;
        // muted is the flag TakeCallTask fills from its withVideo argument; a wired headset or
        // Bluetooth SCO keeps audio off the loudspeaker.
        if (callSession.muted && callManager.videoSource != null && !AudioDeviceUtils.hasWiredHeadset(audioManager) && !AudioDeviceUtils.isBluetoothScoOn(audioManager)) {
            // Route audio to the loudspeaker unless running on a TV device or in an echo test
            if (!MyApplication.Companion.getAppContext().getPackageManager().hasSystemFeature("com.google.android.tv.installed") && !callSession.isEchoTest()) {
                HashSet activeDevices = LoudspeakerHelper.loudspeakerListeners;
                LoudspeakerHelper.activateLoudspeaker(callManager.context);
            }
        }
        if (callManager.calls.size() <= 1 && callSession.mediaStats == null) {
            // Mode 3 is AudioManager.MODE_IN_COMMUNICATION; this and setAudioState(2) are skipped
            // when another call exists or mediaStats is already set.
            audioManager.setMode(3);
            callManager.setAudioState(2);
        }
    }
}
