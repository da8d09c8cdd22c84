/*
 * Builds a monitoring request IQ whose child element name and namespace come from the caller, with
 * the company id written as an attribute.
 */
package com.torvitec.infra.xmpp.packetextension.monitoring

import org.jivesoftware.smack.packet.IQ

/**
 * Packet extension to request Monitoring resources.
 *
 */
internal class MonitoringRequestIQ(childElementName: String?, childElementNamespace: String?) : IQ(childElementName, childElementNamespace) {

    var companyId: String? = null

    companion object {
        const val NAMESPACE = "urn:xmpp:monitoring:0"
    }

    override fun getIQChildElementBuilder(xml: IQChildElementXmlStringBuilder): IQChildElementXmlStringBuilder {
        // The attribute has to come before rightAngleBracket, which closes the opening child tag.
        xml.attribute("companyid", companyId)
        xml.rightAngleBracket()
        return xml
    }
}
