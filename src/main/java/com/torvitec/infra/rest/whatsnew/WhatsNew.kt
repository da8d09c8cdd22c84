/*
 * Serializable record where every field has a default, so absent keys still decode; isRead
 * defaults to true and stays mutable.
 */
package com.torvitec.infra.rest.whatsnew

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class WhatsNew(
    val id: String = "",
    val name: String = "",
    var isRead: Boolean = true,
    val body: String = "",
    val sectionName: String = "",
    val macrofeatures: List<String> = emptyList(),
    val devices: List<String> = emptyList(),
)
