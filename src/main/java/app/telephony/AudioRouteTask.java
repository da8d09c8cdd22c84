/*
 * Moves audio off its current route for every tracked call when run with task id 0, and notifies
 * loudspeaker listeners after each call is handled. Each CallSession comes from the telephony
 * manager. A call with a CallConnection is rerouted through that connection: on API level 34 and
 * above by requesting an available CallEndpoint, and below that by setting an audio route from the
 * supported route mask. A call without a connection falls back to the system AudioManager. Any
 * other task id makes run return without doing anything.
 */
package app.telephony;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.telecom.CallEndpoint;

import com.torvitec.infra.manager.webrtc.CallManager;

import logging.Logger;
import app.phone.LoudspeakerHelper;
import app.rtc.stats.CallSession;
import infrastructure.Infrastructure;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Executor;

/**
 * Runnable used to embed the audio route routine.
 */
public final class AudioRouteTask implements Runnable {
    /**
     * The CallManager of task 0.
     */
    public final Object target;
    /**
     * Selects the routine that run performs; only 0 has a body, and any other value returns at
     * once.
     */
    public final int taskId;

    @Override
    public void run() {
        switch (taskId) {
            case 0: {
                // The cast throws ClassCastException if target is not a CallManager, and nothing
                // in run catches it.
                CallManager manager = (CallManager) target;
                Context context = manager.context;
                Logger.info("LoudspeakerHelper", "deactivate loudspeaker");
                // An empty call list means no route change and no listener notification.
                ArrayList calls = Infrastructure.InstanceHolder.getInstance().getTelephonyMgr().getCalls();
                Iterator iter = calls.iterator();


                while(iter.hasNext()) {
                    CallSession call = (CallSession)iter.next();
                    CallConnection connection = call.mediaStats;

                    if (connection != null) {
                        Executor executor = connection.getMainExecutor();
                        // Endpoints are tried by type value in the order 3, then 2, then 1. Each
                        // pass rescans the whole list and takes the first match. If no endpoint
                        // has any of these types, no request is made, but listeners are still
                        // notified below.
                        if (Build.VERSION.SDK_INT >= 34) {
                            CallEndpoint selected = null;
                            Iterator<CallEndpoint> iter2 = connection.getAvailableEndpoints().iterator();

                            while (iter2.hasNext()) {
                                CallEndpoint endpoint = iter2.next();
                                if (endpoint.getEndpointType() == 3) {
                                    selected = endpoint;
                                    break;
                                }
                            }

                            if (selected != null) {
                                // The change is asynchronous: the request is handed to the
                                // connection with its executor, and the outcome goes to the
                                // VoidResultReceiver.
                                connection.requestCallEndpointChange(selected, executor, new VoidResultReceiver());
                            } else {
                                iter2 = connection.getAvailableEndpoints().iterator();

                                while(iter2.hasNext()) {
                                    CallEndpoint endpoint = iter2.next();
                                    if (endpoint.getEndpointType() == 2) {
                                        selected = endpoint;
                                        break;
                                    }
                                }

                                if (selected != null) {
                                    connection.requestCallEndpointChange(selected, executor, new VoidResultReceiver());
                                } else {
                                    iter2 = connection.getAvailableEndpoints().iterator();

                                    while(iter2.hasNext()) {
                                        CallEndpoint endpoint = iter2.next();
                                        if (endpoint.getEndpointType() == 1) {
                                            selected = endpoint;
                                            break;
                                        }
                                    }

                                    if (selected != null) {
                                        connection.requestCallEndpointChange(selected, executor, new VoidResultReceiver());
                                    }
                                }
                            }
                        } else if (connection.getCallAudioState() != null && (connection.getCallAudioState().getSupportedRouteMask() & 4) == 4) {
                            // Below API 34 the supported route mask picks the route: bit 4 wins,
                            // then bit 2, else route 1 without checking the mask. For a mask of 3,
                            // 3 & 4 is 0 and 3 & 2 is 2, so route 2 is set; a null audio state
                            // also ends at route 1.
                            connection.setAudioRoute(4);
                        } else if (connection.getCallAudioState() != null && (connection.getCallAudioState().getSupportedRouteMask() & 2) == 2) {
                            connection.setAudioRoute(2);
                        } else {
                            connection.setAudioRoute(1);
                        }

                        // Called once per call, so listeners can be notified several times in one
                        // run.
                        LoudspeakerHelper.notifyLoudspeakerListeners();
                    } else {
                        // Without a telecom connection the route is reset on the application-wide
                        // AudioManager: API 34 and above clears the communication device, and
                        // older levels switch the speakerphone off.
                        AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService("audio");
                        if (Build.VERSION.SDK_INT >= 34) {
                            if (audioManager != null) {
                                audioManager.clearCommunicationDevice();
                            }
                        } else if (audioManager != null) {
                            audioManager.setSpeakerphoneOn(false);
                        }

                        LoudspeakerHelper.notifyLoudspeakerListeners();
                    }
                }
                return;
            }
            default:
                // Only id 0 is built (TerminateCallTask); the other ids belonged to a library
                // runnable that the build merged into this class.
                return;
        }
    }

    public AudioRouteTask(Object target, int taskId) {
        this.taskId = taskId;
        this.target = target;
    }
}
