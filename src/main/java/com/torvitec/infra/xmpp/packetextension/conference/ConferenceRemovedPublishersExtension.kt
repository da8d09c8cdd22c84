/*
 * Holds the publisher entries under a removed-publishers element, kept in the order they are
 * added.
 */
package com.torvitec.infra.xmpp.packetextension.conference

class ConferenceRemovedPublishersExtension {
    val removedPublishers = arrayListOf<ConferencePublisherExtension>()

    companion object {
        const val ELEMENT = "removed-publishers"
    }
}
