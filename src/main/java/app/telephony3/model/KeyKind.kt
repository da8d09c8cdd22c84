/*
 * Distinguishes the two kinds of telephony key that the mapper switches on.
 */
package app.telephony3.model

/**
 * A telephony key either dials a feature code or a speed-dial number.
 */
enum class KeyKind {
    FEATURE_CODE,
    SPEED_DIAL,
}
