/*
 * Routes the audio of every current call to the built-in speaker, then tells registered listeners.
 * Calls without mediaStats go through AudioManager: on API 34 and above it selects the speaker as
 * communication device, and below that it turns speakerphone on. Calls with mediaStats ask it for
 * the speaker endpoint or audio route.
 */
package app.phone

import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import android.telecom.CallAudioState
import android.telecom.CallEndpoint
import app.telephony.VoidResultReceiver
import infrastructure.Infrastructure
import logging.Logger

object LoudspeakerHelper {

    fun interface LoudspeakerListener {
        fun onLoudspeakerActivated()
    }

    @JvmField
    val loudspeakerListeners = HashSet<LoudspeakerListener>()

    @JvmStatic
    fun activateLoudspeaker(baseContext: Context) {
        Logger.info("LoudspeakerHelper", "activate loudspeaker")

        // Calls come from the shared Infrastructure instance. With no calls nothing is rerouted
        // and no listener is notified.
        val callSessionManager = Infrastructure.InstanceHolder.getInstance().telephonyMgr


        val ccs = callSessionManager.getCalls()

        for (cs in ccs) {
                val spichCall = cs.mediaStats

                if (spichCall == null) {
                    val audioManager = baseContext.applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager?

                    val deviceInfoSpeaker = if (Build.VERSION.SDK_INT >= 34) {
                        if (audioManager != null) {
                            val audioDevices = audioManager.availableCommunicationDevices
                            if (audioDevices != null) {
                                audioDevices.find { device -> device.type == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER }
                            } else {
                                null
                            }
                        } else {
                            null
                        }
                    } else {
                        audioManager?.setSpeakerphoneOn(true)
                        null
                    }

                    if (deviceInfoSpeaker != null) {
                        audioManager?.setCommunicationDevice(deviceInfoSpeaker)
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= 34) {
                        // If no speaker endpoint is offered, no change is requested and nothing is
                        // logged.
                        val endPoint = spichCall.availableEndpoints.find { endpoint -> endpoint.endpointType == CallEndpoint.TYPE_SPEAKER }

                        endPoint?.let {
                            spichCall.requestCallEndpointChange(it, spichCall.mainExecutor, VoidResultReceiver())
                        }
                    } else {
                        @Suppress("DEPRECATION")
                        spichCall.setAudioRoute(CallAudioState.ROUTE_SPEAKER)
                    }
                }

                // Listeners are notified once per call inside the loop, even when no speaker
                // device or endpoint was found.
                notifyLoudspeakerListeners()
        }
    }

    @JvmStatic
    fun notifyLoudspeakerListeners() {
        // loudspeakerListeners is a plain HashSet, so adding or removing listeners during this
        // loop would throw ConcurrentModificationException.
        loudspeakerListeners.forEach {
            it.onLoudspeakerActivated()
        }
    }
}
