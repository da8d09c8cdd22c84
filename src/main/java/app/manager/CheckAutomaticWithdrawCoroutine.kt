/*
 * Decides, on each call to check, whether to toggle the ACD withdraw state of the owning
 * AcdManager. It uses two call flags fixed at construction together with the owner's live call
 * count and scheduling flag. At most one branch runs, and when neither condition holds nothing
 * happens.
 */
package app.manager

import logging.Logger
import infra.rest.listeners.RainbowResult
import kotlinx.coroutines.coroutineScope

class CheckAutomaticWithdrawCoroutine(
    private val hasStartAcdCall: Boolean,
    private val isStopAcdCall: Boolean,
    private val owner: AcdManager
) {
    suspend fun check() {
        when {
            (hasStartAcdCall || isStopAcdCall) && !owner.hasActiveCalls() && !owner.automaticWithdrawScheduled -> {
                Logger.debug(TAG, ">checkCallsForAutomaticWithdraw - Withdraw")
                val withdrawCallsList = owner.withdrawCallsList
                // Picks the entry at callsCount minus one and falls back to the first entry. For
                // example, callsCount 3 with two entries gives index 2, and callsCount 0 gives
                // index -1; both are out of range, so the first entry is used.
                var withdrawElem = withdrawCallsList.getOrNull(owner.callsCount-1)
                if(withdrawElem == null) {
                    withdrawElem = withdrawCallsList.firstOrNull()
                }
                val result: RainbowResult<*> =
                    coroutineScope { AcdToggleWithdrawCoroutine(owner, withdrawElem?.id).toggle() }
                if (result.isSuccess) {
                    // The flag is set only on success, so a failed withdraw is attempted again on
                    // a later check.
                    owner.automaticWithdrawScheduled = true
                }
                result.error?.run {
                    androidx.datastore.preferences.protobuf.v0_2.c(
                        ">checkCallsForAutomaticWithdraw - Withdraw failed: ",
                        this,
                        TAG
                    )
                }
            }
            !hasStartAcdCall && !isStopAcdCall && owner.hasActiveCalls() && owner.automaticWithdrawScheduled -> {
                Logger.debug(TAG, ">checkCallsForAutomaticWithdraw - Cancel withdraw")
                owner.automaticWithdrawScheduled = false
                coroutineScope { AcdToggleWithdrawCoroutine(owner, null).toggle() }
            }
        }
    }

    private companion object {
        const val TAG = "AcdMgr"
    }
}
