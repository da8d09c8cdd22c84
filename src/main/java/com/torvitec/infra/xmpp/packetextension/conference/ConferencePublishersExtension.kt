/*
 * Holds the publisher entries, each a ConferencePublisherExtension, under a publishers element.
 */
package com.torvitec.infra.xmpp.packetextension.conference

class ConferencePublishersExtension {
    val publishers = arrayListOf<ConferencePublisherExtension>()

    companion object {
        const val ELEMENT = "publishers"
    }
}
