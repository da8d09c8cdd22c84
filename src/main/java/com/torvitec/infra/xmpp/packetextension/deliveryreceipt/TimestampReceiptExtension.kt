/*
 * Holds the time from a timestamp element in the urn:xmpp:receipts namespace, both as a Date and
 * as a millisecond value. Its Provider scans the parser events for the timestamp start tag. It
 * passes that tag's value attribute to both DateTimeUtil parsers and wraps the two results in a
 * new instance.
 */
package com.torvitec.infra.xmpp.packetextension.deliveryreceipt

import app.prefs.LogUtils
import app.util.DateTimeUtil
import java.io.IOException
import java.util.Date
import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.jivesoftware.smack.xml.XmlPullParser
import org.jivesoftware.smack.xml.XmlPullParser.Event.END_DOCUMENT
import org.jivesoftware.smack.xml.XmlPullParser.Event.END_ELEMENT
import org.jivesoftware.smack.xml.XmlPullParserException

/**
 * date stays null and millis stays 0 when no timestamp element is found, or when parsing fails
 * before one is reached.
 */
class TimestampReceiptExtension(val date: Date?, val millis: Long) : ExtensionElement {


    override fun getElementName(): String? {
        return ELEMENT
    }

    override fun getNamespace(): String? {
        return NAMESPACE
    }

    override fun toXML(xmlEnvironment: XmlEnvironment): CharSequence? {
        return ""
    }

    companion object {
        const val ELEMENT = "timestamp"
        const val NAMESPACE = "urn:xmpp:receipts"
    }

    class Provider : ExtensionElementProvider<ExtensionElement>() {
        override fun parse(parser: XmlPullParser, initialDepth: Int, xmlEnvironment: XmlEnvironment): ExtensionElement {
            var date: Date? = null
            // 0 is the value returned when no timestamp element is read.
            var millis:Long=0
            try {
                var eltName = parser.getName()
                var eventType = parser.getEventType()
                // Stops at the closing timestamp tag or at the end of the document; a repeated
                // timestamp start tag replaces earlier values.
                while (eventType != END_DOCUMENT) {
                    if ((eltName == null) || (eltName.length == 0)) {
                        // elements without a name are skipped
                    } else if (eventType != END_ELEMENT) {

                        if (ELEMENT.equals(eltName)) {
                            // Both parsers receive the same raw attribute value, which is null if
                            // the attribute is missing.
                            val timeValue = parser.getAttributeValue(null, "value")
                            millis = DateTimeUtil.parseTimestampMillis(timeValue)
                            date= DateTimeUtil.parseDateTime(timeValue)
                        }
                    }
                    eventType = parser.next()
                    eltName = parser.name
                    eventType = parser.getEventType()
                    if ((eltName == null) || (eltName.length == 0)) {
                        // elements without a name are skipped
                    } else {
                        if (eltName.equals(ELEMENT) && (eventType === END_ELEMENT)) {
                            break
                        }
                    }
                }
            } catch (e: XmlPullParserException) {
                // Errors are logged rather than thrown, so the caller still gets an extension
                // holding whatever was parsed before the failure.
                LogUtils.logWithTag("parseTimeStampStanza; XmlPullParserException ", e.message, "TimestampReceiptExtension")
            } catch (ioe: IOException) {
                LogUtils.logWithTag("parseTimeStampStanza; IOException ", ioe.message, "TimestampReceiptExtension")
            }
            return TimestampReceiptExtension(date=date, millis = millis)
        }
    }
}
