/*
 * Lists how a feature-code key is sent, each constant carrying the lowercase string the server
 * uses.
 */
package app.telephony3.model

/**
 * How a feature-code key is sent: dialled as a call or played as DTMF in a call.
 */
enum class KeyCategory(val value: String) {
    /**
     * DIAL is also the fallback that fromValue returns.
     */
    DIAL("dial"),
    DTMF("dtmf");

    companion object {
        /** Matches the server's featureCodeSubType, ignoring case; an unknown or missing value is DIAL. */
        @JvmStatic
        fun fromValue(value: String?): KeyCategory = entries.firstOrNull { it.value.equals(value, ignoreCase = true) } ?: DIAL
    }
}
