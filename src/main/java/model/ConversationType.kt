/*
 * Maps constants to and from the server's lowercase strings. toString returns value, so templates
 * and logs show "room" rather than ROOM.
 */
package model

/** Kind of peer a conversation or favorite is held with, as the server names it. */
enum class ConversationType(val value: String) {
    USER("user"),
    ROOM("room"),
    BOT("bot"),
    DIRECTORY("directory"),
    OFFICE365("office365"),
    UNKNOWN("unknown");

    override fun toString(): String = value

    /**
     * fromValue compares exactly, so "Room" gives UNKNOWN there, while fromString lowercases first
     * and gives ROOM. A null gives UNKNOWN from both.
     */
    companion object {
        /** Matches the server value; null or unknown give UNKNOWN. */
        @JvmStatic
        fun fromValue(value: String?): ConversationType = entries.firstOrNull { it.value == value } ?: UNKNOWN

        /** Same as fromValue, ignoring case. */
        @JvmStatic
        fun fromString(value: String?): ConversationType = fromValue(value?.lowercase())
    }
}
