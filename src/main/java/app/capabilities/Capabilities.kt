/*
 * Declares a set of read-only boolean state flags plus an integer count and status, along with
 * reset and two presence methods that take a Listener. Implementers must also satisfy
 * CallbackListener and ShutdownAware.
 */
package app.capabilities

import app.manager.CallbackListener
import app.telephony3.GalnoLioManager
import lifecycle.ShutdownAware

interface Capabilities : CallbackListener, ShutdownAware {
	val isDisabled: Boolean

	val isOnline: Boolean

	val isAway: Boolean

	val isBusy: Boolean

	val isHidden: Boolean

	val isVisible: Boolean

	val isEnabled: Boolean

	val isActive: Boolean

	val isLocked: Boolean

	val isPending: Boolean

	val isMuted: Boolean

	val isSupported: Boolean

	val isConnected: Boolean

	val isRecording: Boolean

	val count: Int

	val status: Int

	val isReady: Boolean

	fun reset()

	fun applyPresence(listener: Listener)

	fun setPresence(listener: Listener)

	/**
	 * onChanged takes no arguments, so a receiver must read the new values from the Capabilities
	 * properties itself.
	 */
	interface Listener {
		fun onChanged()
	}
}
