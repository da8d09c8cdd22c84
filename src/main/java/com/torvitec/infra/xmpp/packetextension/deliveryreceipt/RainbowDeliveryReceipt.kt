/*
 * Represents a delivery receipt that carries event, entity and mask-read values, and converts it
 * to and from XML. The class builds on the standard receipt and adds its own attributes when
 * written. Its nested Provider walks the incoming parser events, collects the attributes of the
 * received element and builds a new instance from them. Parsed instances always have muc set to
 * false.
 */
package com.torvitec.infra.xmpp.packetextension.deliveryreceipt

import app.prefs.LogUtils
import java.io.IOException
import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.jivesoftware.smack.util.XmlStringBuilder
import org.jivesoftware.smack.xml.XmlPullParser
import org.jivesoftware.smack.xml.XmlPullParser.Event.END_DOCUMENT
import org.jivesoftware.smack.xml.XmlPullParser.Event.END_ELEMENT
import org.jivesoftware.smack.xml.XmlPullParserException
import org.jivesoftware.smackx.receipts.DeliveryReceipt

class RainbowDeliveryReceipt(id: String?, val event: String?, val entity: String?, val maskRead: Boolean?, val muc: Boolean) : DeliveryReceipt(id) {

    companion object

    /**
     * True only when entity is exactly "client" and event is exactly "read"; a null in either
     * field gives false.
     */
    fun isClientRead(): Boolean {
        return entity == "client" && event== "read"
    }
    override fun toXML(enclosingNamespace: XmlEnvironment): XmlStringBuilder {
        val xml = XmlStringBuilder(this, enclosingNamespace)
            .attribute("id", this.id)
            .attribute("event", event)
            .attribute("entity", entity)
        // maskread is written only when the flag is non-null, so a receipt parsed without
        // maskread="true" leaves it out.
        maskRead?.apply {
            xml.attribute("maskread", this)
        }
        // The type attribute is always written, as "muc" when the flag is set and "im" otherwise.
        if (muc) xml.attribute("type", "muc")
        else  xml.attribute("type", "im")

        xml.closeEmptyElement()
        return xml
    }

    class Provider : ExtensionElementProvider<ExtensionElement>() {
        /**
         * Reads events until the closing received tag or the end of the document. If a second
         * received start tag appears, its attributes replace the earlier ones. Parse and I/O
         * errors are logged, and the values gathered up to that point are still returned.
         */
        override fun parse(parser: XmlPullParser, initialDepth: Int, xmlEnvironment: XmlEnvironment): ExtensionElement {
            var event: String? = null
            var receiptId: String? = null
            var maskReadString: String? = null
            var entity: String? = null
            var maskRead: Boolean? = null
            try {
                var eltName = parser.getName()
                var eventType = parser.getEventType()
                while (eventType != END_DOCUMENT) {
                    if ((eltName == null) || (eltName.length == 0)) {
                        // elements without a name are skipped
                    } else if (eventType != END_ELEMENT) {

                        if (eltName.equals("received")) {
                            receiptId = parser.getAttributeValue(null, "id")
                            entity = parser.getAttributeValue(null, "entity")
                            event = parser.getAttributeValue(null, "event")
                            maskReadString = parser.getAttributeValue(null, "maskread")
                        }
                    }
                    eventType = parser.next()
                    eltName = parser.getName()
                    eventType = parser.getEventType()
                    if ((eltName == null) || (eltName.length == 0)) {
                        // elements without a name are skipped
                    } else {
                        if (eltName.equals("received") && (eventType === END_ELEMENT)) {
                            break
                        }
                    }
                }
            } catch (e: XmlPullParserException) {
                LogUtils.logWithTag("parseMamStanza; XmlPullParserException ", e.message, "RainbowDeliveryReceivedReceiptExtension")
            } catch (ioe: IOException) {
                LogUtils.logWithTag("parseMamStanza; IOException ", ioe.message, "RainbowDeliveryReceivedReceiptExtension")
            }
            // Only the exact string "true" sets the flag; "false", "TRUE" or a missing attribute
            // all leave it null rather than false.
            if ("true".equals(maskReadString)) {
                maskRead = true
            }
            // muc is passed as false because no type attribute is read from the input.
            return RainbowDeliveryReceipt(receiptId, event, entity, maskRead, false)
        }
    }
}
