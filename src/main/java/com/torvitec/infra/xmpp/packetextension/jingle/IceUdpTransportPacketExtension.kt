/*
 * Models the ICE-UDP <transport> element, keeping candidate children in their own thread-safe list
 * apart from every other child. addChildExtension routes each added child to one list or the
 * other, and getChildExtensions merges them back with the other children first and the candidates
 * after.
 */
package com.torvitec.infra.xmpp.packetextension.jingle

import com.torvitec.infra.xmpp.packetextension.AbstractPacketExtension

import java.util.ArrayList
import java.util.concurrent.CopyOnWriteArrayList

import org.jivesoftware.smack.packet.ExtensionElement

//  ----- IceUdpTransportPacketExtension -----<transport>
//
//  (XEP-0176 Jingle ICE-UDP Transport Method)
//
class IceUdpTransportPacketExtension: AbstractPacketExtension(NAMESPACE, ELEMENT) {

    // Candidates list
    @JvmField
    val candidates = CopyOnWriteArrayList<CandidatePacketExtension>()

    override fun addChildExtension(childExtension: ExtensionElement) {
        if (childExtension is CandidatePacketExtension) {
            candidates.add(childExtension)
        } else {
            super.addChildExtension(childExtension)
        }
    }

    override fun getChildExtensions(): ArrayList<ExtensionElement> {
        // Builds a new list on every call, so a caller that adds to the result changes neither
        // stored list.
        val extensions = ArrayList<ExtensionElement>(childExtensionList)

        if (candidates.isNotEmpty()) {
            extensions.addAll(candidates)
        }

        return extensions
    }

    companion object {

        // <transport> NAMESPACE
        const val NAMESPACE = "urn:xmpp:jingle:transports:ice-udp:1"

        // <transport> ELEMENT
        private const val ELEMENT = "transport"
    }
}
