/*
 * Turns on the loudspeaker for a call through LoudspeakerHelper.activateLoudspeaker with the
 * manager's context. Nothing happens if a wired headset is attached, if Bluetooth SCO is on, if
 * the device reports the "com.google.android.tv.installed" system feature, or if the call is an
 * echo test. The loudspeaker is turned on only when all four checks pass.
 */
package app.telephony;

import android.content.Context;
import android.media.AudioManager;

import com.torvitec.infra.manager.webrtc.CallManager;
import com.torvitec.rainbow.smartcallcontrol.MyApplication;
import app.phone.LoudspeakerHelper;
import app.rtc.stats.CallSession;
import app.util.AudioDeviceUtils;

import java.util.HashSet;

public final class AudioRouteCheckTask implements Runnable {
    public final CallManager manager;
    public final CallSession call;

    public AudioRouteCheckTask(CallManager manager, CallSession call) {
        this.manager = manager;
        this.call = call;
    }

    @Override
    public final void run() {
        CallManager dis = this.manager;
        AudioManager audioManager = dis.audioManager;

        if (!AudioDeviceUtils.hasWiredHeadset(audioManager)) {
            if (AudioDeviceUtils.isBluetoothScoOn(audioManager)) {
                return;
            }

            if (!MyApplication.Companion.getAppContext().getPackageManager().hasSystemFeature("com.google.android.tv.installed")) {
                CallSession tmpCall = call;

                if (!tmpCall.isEchoTest()) {
                    HashSet listeners = LoudspeakerHelper.loudspeakerListeners;
                    Context callManagerContext = dis.context;
                    LoudspeakerHelper.activateLoudspeaker(callManagerContext);
                }
            }
        }
    }
}
