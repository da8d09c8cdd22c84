package contact

import kotlinx.serialization.Serializable

/** A group of contacts that the user made. */
@Serializable
class ContactGroup(
    val id: String,
    val name: String = "",
    val comment: String = "",
    val users: List<Contact> = emptyList()
)
