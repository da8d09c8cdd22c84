/*
 * Carries a channel's server description, serialized with kotlinx under a fixed serial name, plus
 * a live item list kept out of serialization. A decoded channel starts with an empty items list,
 * filled later by pushes; notifyChanged reuses the item list's notification to tell its listeners
 * of changes to the channel itself.
 */
package app.channel

import app.serializers.DateSerializer
import java.util.Date
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import list.ArrayItemList

/**
 * A channel as the server describes it, with the items received for it.
 */
@Serializable
@SerialName("com.torvitec.infra.manager.channel.Channel")
class Channel {
    var id: String = ""
    var name: String = ""
    var topic: String = ""
    var category: String? = null
    var visibility: String? = null
    var creatorId: String? = null
    @Serializable(with = DateSerializer::class)
    var creationDate: Date? = null
    var usersCount: Int = 0
    var subscribersCount: Int = 0
    var mode: String? = null
    var maxItems: Int = 0
    var userRole: ChannelRole = ChannelRole.NONE
    var invited: Boolean = false
    var subscribed: Boolean = false
    var muted: Boolean = false
    var avatarId: String? = null
    /** Local tags ("user" ...) telling why the channel is kept. */
    var categories: MutableSet<String> = LinkedHashSet()
    var users: MutableList<ChannelUser> = ArrayList()

    /** Not serialized: the items received by push. */
    @Transient
    val items: ArrayItemList<ChannelItem2> = ArrayItemList()

    /** The item with this id (an item keeps its id in name). */
    fun getItem(id: String?): ChannelItem2? = items.items.firstOrNull { it.name == id }

    /** Tells the listeners of the items that the channel changed. */
    fun notifyChanged() {
        items.notifyChanged()
    }
}
