/*
 * Pairs a JID with a mutable registered flag. Equality and hashing use both the JID and the flag,
 * so changing isRegistered changes both results.
 */
package app.routing

/**
 * Registration status of a JID.
 */
class JidRegistration(
    val jid: String
) {
    var isRegistered: Boolean = false

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is JidRegistration) return false
        return jid == other.jid && isRegistered == other.isRegistered
    }

    override fun hashCode(): Int {
        var result = jid.hashCode()
        result = 31 * result + isRegistered.hashCode()
        return result
    }

    /**
     * Prints under the label MediaPillar, not the class name.
     */
    override fun toString(): String = "MediaPillar(jid=$jid, isRegistered=$isRegistered)"
}
