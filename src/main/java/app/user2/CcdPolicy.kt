/*
 * Serializable policy with three boolean flags and an integer withdrawReason; absent fields decode
 * to true, false, true and 0 respectively.
 */
package app.user2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torvitec.infra.rest.user.CcdPolicy")
class CcdPolicy(
    val onBusyCcdWithdraw: Boolean = true,
    val onDndCcdWithdraw: Boolean = false,
    val ignoreVoipCalls: Boolean = true,
    val withdrawReason: Int = 0,
)
