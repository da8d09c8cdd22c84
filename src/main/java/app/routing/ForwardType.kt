/*
 * Enum of call-forward type values whose toString returns the stored wire string, for example
 * NO_ANSWER prints as noreply and BUSY_OR_NO_ANSWER as busy_or_noreply.
 */
package app.routing

/**
 * Available forward type values.
 */
enum class ForwardType(private val type: String) {
    IMMEDIATE("immediate"),
    BUSY("busy"),
    NO_ANSWER("noreply"),
    BUSY_OR_NO_ANSWER("busy_or_noreply"),
    OVERFLOW_TO_ASSOCIATED("overflow_to_associated"),
    BUSY_RAINBOW("busy_rainbow");

    override fun toString(): String = type

    companion object
}
