/*
 * Holds the publishers found under an added-publishers element, which the conference-info parser
 * appends in document order.
 */
package com.torvitec.infra.xmpp.packetextension.conference

class ConferenceAddedPublishersExtension {

    val publishers = ArrayList<com.torvitec.infra.xmpp.packetextension.conference.ConferencePublisherExtension>()

    companion object {
        const val ELEMENT = "added-publishers"
    }
}
