package com.torvitec.app.tv

import kotlinx.serialization.Serializable

/**
 * A TV device associated with the user's account; contactId names the contact that stands for it.
 */
@Serializable
class TvDevice(
    @JvmField var id: String? = null,
    @JvmField var name: String = "",
    @JvmField var model: String? = null,
    @JvmField var location: String? = null,
    @JvmField var locationDetail: String? = null,
    @JvmField var room: String? = null,
    @JvmField var status: String? = null,
    @JvmField var state: String? = null,
    @JvmField var contactId: String? = null,
)
