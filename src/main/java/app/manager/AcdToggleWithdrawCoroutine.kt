/*
 * Sends a request that flips the agent's withdrawal from the ACD group. The action is "on" when
 * the agent is not withdrawn and "off" when it is, and a yes/no flag tells whether a non-empty
 * password goes with it.
 */
package app.manager

import app.network.api.RetrofitBuilder
import infra.rest.listeners.RainbowResult
import rest.telephony.hybrid.AcdRequest

class AcdToggleWithdrawCoroutine(
    private val acdMgr: AcdManager,
    private val password: String?
) {

    suspend fun execute(): RainbowResult<*> {
        val action = if (!acdMgr.isWithdrawn()) "on" else "off"
        val acdRequest = AcdRequest(
            acdMgr.agentId,
            acdMgr.groupId,
            action,
            password,
            null
        )
        // An empty password counts the same as null and gives "no".
        val passwordFlag = if (password.isNullOrEmpty()) "no" else "yes"
        return RetrofitBuilder.profileService.withdrawFromAcd(acdRequest, action, passwordFlag)
    }
}
