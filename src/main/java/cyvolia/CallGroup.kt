/*
 * A decoded call group whose member list and two transient lists are copy-on-write, so they can be
 * read while another thread changes them. blockedNumbers and listeners are not serialized and
 * start empty on each decoded instance. getMember looks a member up in the live members list.
 */
package cyvolia

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A call group the user belongs to (hunting group, supervision group, mutual aid ...), as the voice
 * and supervision REST calls return it.
 */
@Serializable
data class CallGroup(
    @JvmField
    val id: String = "",
    val name: String? = null,
    val type: String? = null,
    val enabled: Boolean = false,
    @JvmField
    val members: MutableList<CallGroupMember> = CopyOnWriteArrayList(),
    val settings: Settings = Settings(),
) {
    /** The user's own settings in the group. */
    @Serializable
    data class Settings(val roles: List<String> = emptyList())

    /** Told when the group's blocked numbers change. */
    interface Listener {
        fun onBlockedNumbersChanged()
    }

    /**
     * This is declared in the body rather than the constructor, so it stays out of equals,
     * hashCode and copy. A copied group therefore starts with an empty list.
     */
    @Transient
    val blockedNumbers: MutableList<String> = CopyOnWriteArrayList()

    /**
     * Listeners are likewise left out of equals and copy, and are never serialized.
     */
    @Transient
    val listeners: MutableList<Listener> = CopyOnWriteArrayList()

    /**
     * Returns the first member whose memberId equals the argument, or null when none does.
     */
    fun getMember(memberId: String?): CallGroupMember? = members.firstOrNull { it.memberId == memberId }

    fun isEnabledGroup(): Boolean = enabled
}
