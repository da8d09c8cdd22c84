/*
 * Lists a telephony key's origin along with the exact server strings that fromValue maps back to
 * constants.
 */
package app.telephony3.model

/**
 * Where a telephony key comes from, as the server's "origin" names it.
 */
enum class KeyType(val value: String) {
    PERSONAL("personal"),
    SHARED("shared"),
    /**
     * Example: "restrictedshare" also yields RESTRICTED_SHARE, because the comparison ignores
     * case.
     */
    RESTRICTED_SHARE("restrictedShare");

    companion object {
        /** Matches the server value, ignoring case; an unknown or missing value is PERSONAL. */
        @JvmStatic
        fun fromValue(value: String?): KeyType = entries.firstOrNull { it.value.equals(value, ignoreCase = true) } ?: PERSONAL
    }
}
