/*
 * Reacts to audio focus changes for the calls held by a CallManager. Each change is logged, and
 * then the code walks the manager's active calls. For gain codes it submits one CallUnholdTask per
 * call to the manager's executor; for loss codes it calls onAudioFocusLost per call. In both
 * cases, a call whose session already has a Connection in mediaStats is skipped and only logged.
 */
package app.telephony;

import android.media.AudioManager;
import android.telecom.Connection;

import com.torvitec.infra.manager.webrtc.CallManager;
import logging.Logger;
import app.rtc.stats.CallSession;

import java.util.ArrayList;

public final class AudioFocusHandler implements AudioManager.OnAudioFocusChangeListener {
    public final CallManager manager;

    public AudioFocusHandler(CallManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        StringBuilder msg = new StringBuilder("onAudioFocusChange: ");
        msg.append(focusChange);

        Logger.info("TelephonyMgr", msg.toString());
        int index = 0;
        // -3 and 1 to 4 take the gain path, and -2 and -1 take the loss path; any other code is
        // only logged, since the loss case falls into an empty default.
        switch(focusChange) {
        case -3:
        case 1:
        case 2:
        case 3:
        case 4:
            Logger.info("TelephonyMgr", "onAudioFocusChange: AUDIOFOCUS_GAIN");
            CallManager dis = this.manager;
            ArrayList calls = dis.getActiveCalls();

            while (index < calls.size()) {
                CallSession session = (CallSession) calls.get(index);
                Connection checkConnection = session.mediaStats;
                if (checkConnection == null) {
                    // Unholding runs on the executor, so this callback returns without waiting for
                    // any call to resume.
                    dis.executor.submit(new CallUnholdTask(0, session, dis));
                } else {
                    Logger.warn("TelephonyMgr", "CallConnection is available => ignore AUDIOFOCUS_GAIN");
                }
                index++;
            }

            break;
        case -2:
        case -1:
            Logger.info("TelephonyMgr", "onAudioFocusChange: AUDIOFOCUS_LOSS");
            CallManager dis2 = this.manager;
            ArrayList releaseCalls = dis2.getActiveCalls();

            while (index < releaseCalls.size()) {
                CallSession releaseSession = (CallSession) releaseCalls.get(index);
                Connection checkConnection2 = releaseSession.mediaStats;
                if (checkConnection2 == null) {
                    dis2.onAudioFocusLost(releaseSession);
                } else {
                    Logger.warn("TelephonyMgr", "CallConnection is available => ignore AUDIOFOCUS_LOSS");
                }
                index++;
            }

        default:
        }

    }
}
