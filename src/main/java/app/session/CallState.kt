/*
 * Enumerates the call states shared by WebRTC and PBX calls.
 */
package app.session

/**
 * State of a call, WebRTC or PBX.
 */
enum class CallState {
    UNKNOWN,
    IDLE,
    DIALING,
    RINGING_INCOMING,
    RINGING_OUTGOING,
    ACTIVE,
    HELD,
    RELEASING
}
