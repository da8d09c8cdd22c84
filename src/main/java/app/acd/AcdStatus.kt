/*
 * Wraps the connected-ACD state enum; AcdManager starts its connectedACDIState at UNKNOWN, so a
 * group call is not deflected until a diverted state is set.
 */
package app.acd

/**
 * Connected-ACD state of the user's line, read by the telephony connection before it deflects a
 * group call of a titled routine: only the diverted states allow the deflection.
 */
class AcdStatus {
    enum class State {
        /** No diverted state known (nothing in this version reports one). */
        UNKNOWN,
        CONNECTEDACDI_DIVERTED,
        CONNECTEDACDI_DIVERTED_GROUP_CALL_FORWARDING,
    }
}
