/*
 * Error body shape decoded from failed responses; RainbowCall copies its code, message, detail
 * code, detail data and maxSize into a Failure. Defaults let bodies omit every field except
 * errorCode and errorMsg.
 */
package app.network.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import app.serializers.JsonListSerializer
import app.serializers.StringElementSerializer

@Serializable
@SerialName("com.torvitec.infra.rest.retrofit.GenericApiError")
data class GenericApiError(
    val errorCode: Int,
    val errorMsg: String,
    @Serializable(with = StringElementSerializer::class)
    val errorDetails: String? = null,
    val errorDetailsCode: Int = 0,
    @Serializable(with = JsonListSerializer::class)
    val errorDetailsData: List<JsonObject>? = null,
    val maxSize: Int = 0
)
