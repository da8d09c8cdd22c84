/*
 * Java-serializable value holding a forward's message id, from and to JIDs, forward type and
 * identity flag; equality, hashing and text form use all five fields.
 */
package app.manager

import java.io.Serializable

class ForwardInformation(fromJid: String = "") : Serializable {

    var forwardMessageId: String = ""
    var fromJid: String = fromJid
    var toJid: String = ""
    val forwardType: String = ""

    /**
     * If true, forwarder name is displayed.
     */
    var showIdentity: Boolean = false

    /**
     * Two instances are equal when all five fields match; identity short-cuts the check.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ForwardInformation) return false

        if (forwardMessageId != other.forwardMessageId) return false
        if (fromJid != other.fromJid) return false
        if (toJid != other.toJid) return false
        if (forwardType != other.forwardType) return false
        if (showIdentity != other.showIdentity) return false

        return true
    }

    /**
     * Combines the same five fields as equals, so changing any of them while the object sits in a
     * hash-based collection strands it under its old hash.
     */
    override fun hashCode(): Int {
        var result = forwardMessageId.hashCode()
        result = 31 * result + fromJid.hashCode()
        result = 31 * result + toJid.hashCode()
        result = 31 * result + forwardType.hashCode()
        result = 31 * result + showIdentity.hashCode()
        return result
    }

    override fun toString(): String {
        return "IMForwardInformation(forwardMessageId=$forwardMessageId, fromJid=$fromJid, toJid=$toJid, forwardType=$forwardType, showIdentity=$showIdentity)"
    }

}
