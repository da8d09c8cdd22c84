package app.network.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import oe.b0_2
import app.serializers.JsonListSerializer
import app.serializers.StringElementSerializer

/**
 * Error envelope of a failed call; only errorCode and errorMsg are required, the rest default to
 * null or zero when absent.
 */
@Serializable
@SerialName("com.torvitec.infra.rest.retrofit.GenericApiError")
data class GenericApiError(
    val errorCode: Int,
    val errorMsg: String,
    @Serializable(with = StringElementSerializer::class)
    val errorDetails: String? = null,
    val errorDetailsCode: Int = 0,
    @Serializable(with = JsonListSerializer::class)
    val errorDetailsData: List<b0_2>? = null,
    val maxSize: Int = 0
)
