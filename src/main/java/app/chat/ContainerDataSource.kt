/*
 * Holds one stored container row with its name, description, rooms text and update time; hashCode
 * and toString put id before lastUpdate and cover the same five fields as the generated equals.
 */
package app.chat

data class ContainerDataSource(
    val lastUpdate: Long,
    val id: String,
    val name: String,
    val description: String?,
    val rooms: String
)
{
    // Hash and text list id before lastUpdate
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = result * 31 + lastUpdate.hashCode()
        result = result * 31 + name.hashCode()
        result = result * 31 + (description?.hashCode() ?: 0)
        return result * 31 + rooms.hashCode()
    }

    override fun toString(): String =
        "ContainerDataSource(id=$id, lastUpdate=$lastUpdate, name=$name, description=$description, rooms=$rooms)"
}
