/*
 * Serialized by kotlinx as the lower-case names "others" and "recordings", under a fixed serial
 * name.
 */
package app.files

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Kinds of storage counted in a quota consumption's details.
 */
@Serializable
@SerialName("com.torvitec.infra.manager.files.ConsumptionDetail")
enum class ConsumptionDetail {
    @SerialName("others") OTHERS,
    @SerialName("recordings") RECORDINGS,
}
