/*
 * Describes one container edit: id, new name and description, and room JIDs added and removed.
 */
package app.room.container

data class ContainerChange(
    val containerId: String,
    val name: String,
    val description: String?,
    val roomsAdded: ArrayList<String>,
    val roomsRemoved: ArrayList<String>
)
