/*
 * Jingle content element, with typed readers for its name, creator and senders attributes on top
 * of the generic attribute map.
 */
package com.torvitec.infra.xmpp.packetextension.jingle

import com.torvitec.infra.xmpp.packetextension.AbstractPacketExtension

//  ----- ContentPacketExtension -----<content>
//
//  (XEP-0166 Jingle)
//
class ContentPacketExtension : AbstractPacketExtension(NAMESPACE, ELEMENT) {

    /**
     * Constant names are the exact attribute values, so readers match by name and writers store
     * name.
     */
    enum class CreatorEnum { initiator, responder }

    enum class SendersEnum { both, initiator, none, responder }

    fun getName(): String? = getAttributeAsString("name")

    /**
     * An absent creator value, or one that matches no constant, gives null.
     */
    fun getCreator(): CreatorEnum? = getAttributeAsString("creator")?.let { value -> CreatorEnum.entries.find { it.name == value } }

    /**
     * An absent "senders" attribute means both (XEP-0166 §7.1).
     */
    fun getSenders(): SendersEnum = getAttributeAsString("senders")?.let { value -> SendersEnum.entries.find { it.name == value } } ?: SendersEnum.both

    companion object {
        const val NAMESPACE = "urn:xmpp:jingle:1"
        const val ELEMENT = "content"
    }
}
