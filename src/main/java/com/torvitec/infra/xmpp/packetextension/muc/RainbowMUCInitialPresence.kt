/*
 * Joins a multi-user chat room with a presence child that adds the options element after the
 * password and history entries.
 */
package com.torvitec.infra.xmpp.packetextension.muc

import org.jivesoftware.smack.util.XmlStringBuilder
import org.jivesoftware.smackx.muc.packet.MUCInitialPresence

/**
 * Initial presence extension.
 *
 */
class RainbowMUCInitialPresence : MUCInitialPresence(null , 0, - 1, -1, null) {

    val options = Options()

    /**
     * optElement skips the null password and any null history; options has no namespace of its
     * own, so it falls under the parent's namespace.
     */
    override fun toXML(enclosingNamespace: org.jivesoftware.smack.packet.XmlEnvironment?): XmlStringBuilder? {
        val builder = XmlStringBuilder(this)
        builder.rightAngleBracket()
        builder.optElement("password", password)
        builder.optElement(history)
        builder.optElement(options)
        builder.closeElement(this)
        return builder
    }
}
