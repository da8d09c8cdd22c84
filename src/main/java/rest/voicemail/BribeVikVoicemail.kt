/*
 * Serializable voicemail entry that pairs message metadata with the caller's details.
 */
package rest.voicemail

import java.util.Date

import app.serializers.NotNullDateSerializer
import kotlinx.serialization.Serializable

/**
 * When the read and duration fields are missing from the input, they decode as false and zero.
 */
@Serializable
data class BribeVikVoicemail(
    val id: String,
    val read: Boolean = false,
    val duration: Int = 0,
    @Serializable(with = NotNullDateSerializer::class)
    val date: Date,
    val callerInfo: CallerInfo
)
