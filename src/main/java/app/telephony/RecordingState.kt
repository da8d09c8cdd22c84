/*
 * Recording states, each with a label that toString returns. fromLabel matches a label ignoring
 * case and returns UNDEFINED for null or unknown text.
 */
package app.telephony

enum class RecordingState(private val value: String) {
    RECORDING_START("start"),
    RECORDING_ON("on"),
    RECORDING_ENDING("recordingEnding"),
    RECORDING_OFF("off"),
    RECORDING_PAUSE("pause"),
    RECORDING_RESUME("resume"),
    RECORDING_STOP("stop"),
    UNDEFINED("undefined");

    override fun toString(): String {
        return value
    }

    companion object {
        fun fromLabel(
            value: String?
        ): RecordingState {
            for (i in entries) {
                if (value.equals(i.value, ignoreCase = true)) return i; }
            return UNDEFINED
        }
    }
}
