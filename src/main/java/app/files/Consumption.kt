/*
 * Serializable record of one feature's usage against its limit, with an optional breakdown of
 * values per detail.
 */
package app.files

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.torvitec.infra.manager.files.Consumption")
data class Consumption(
    val feature: String,
    val maxValue: Long,
    val currentValue: Long,
    val unit: String,
    val details: HashMap<ConsumptionDetail?, Long>? = null,
)
