/*
 * Decodes a pubsub event about channel items into one extension object, and the parsing happens
 * inside the constructor. parseEvents walks the parser up to the closing event tag, and
 * handleElement dispatches on each tag name, filling a ChannelItem2 plus the update, retract, node
 * and appreciation fields. Nested video, attachments and images elements are handed to their own
 * providers, which read the id and leave the parser on that element's end tag. An item tag must
 * come before any tag that touches the channel item, because channelItem is lateinit.
 */
package com.torvitec.infra.xmpp.packetextension.channel

import app.channel.ChannelItem2
import app.channel.Appreciation
import app.channel.ChannelItemType
import app.prefs.LogUtils
import logging.Logger
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.EnumMap
import java.util.Locale
import java.util.TimeZone
import org.jivesoftware.smack.packet.Element
import org.jivesoftware.smack.packet.ExtensionElement
import org.jivesoftware.smack.packet.XmlEnvironment
import org.jivesoftware.smack.provider.ExtensionElementProvider
import org.jivesoftware.smack.xml.XmlPullParser
import org.jivesoftware.smack.xml.XmlPullParser.Event.END_DOCUMENT
import org.jivesoftware.smack.xml.XmlPullParser.Event.END_ELEMENT
import org.jivesoftware.smack.xml.XmlPullParserException

class ChannelItemEventExtension(parser : XmlPullParser) : ExtensionElement {

    companion object {
        const val ELEMENT = "event"
        const val NAMESPACE = "http://jabber.org/protocol/pubsub#event"
        private const val TAG = "ChannelItemEventExtension"
    }
    override fun getElementName() = ELEMENT
    override fun getNamespace() = NAMESPACE
    override fun toXML(xmlEnvironment: XmlEnvironment): CharSequence = ""

    /**
     * Set only by an update tag, together with channelId and itemId.
     */
    var isUpdate = false
    /**
     * Starts empty and is replaced by the id attribute of a retract tag, which may be null.
     */
    var retractId: String? = ""
    var nodeName = ""

    var appreciation = Appreciation.NONE
    var channelId: String? = ""
    var itemId: String? = ""

    /**
     * Filled only from an appreciations tag. A key whose count is missing or not an integer is
     * left out of the map.
     */
    @JvmField
    val appreciationCounts = EnumMap<Appreciation, Int>(Appreciation::class.java)
    /**
     * The pattern expects milliseconds and a literal Z, and the text is read as GMT. It is used
     * for the entry timestamp and creation attributes.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault()).apply {
        timeZone = TimeZone.getTimeZone("GMT")
    }
    /**
     * Each item tag replaces this, so after parsing it holds the last item seen.
     */
    private lateinit var channelItem: ChannelItem2

    init {
        Logger.info(TAG, ">ChannelItemEventExtension")
        parseEvents(parser)
    }
    private fun parseEvents(parser: XmlPullParser) {
        try {
            var name: String? = parser.name
            var eventType = parser.eventType
            while (eventType != END_DOCUMENT) {
                // Text, end tags and nameless events are skipped, so only named events other than
                // END_ELEMENT reach handleElement.
                if (name != null && eventType != END_ELEMENT) {
                    handleElement(name, parser)
                }
                parser.next()
                name = parser.name
                eventType = parser.eventType
                if (name != null && name.isNotEmpty() && name == ELEMENT && eventType == END_ELEMENT) {
                    return
                }
            }
        } catch (error: XmlPullParserException) {
            // Parser errors are only logged. The object then keeps whatever fields were set before
            // the failure.
            LogUtils.logWithTag("parseMamStanza; XmlPullParserException ", error.message, TAG)
        } catch (error: IOException) {
            LogUtils.logWithTag("parseMamStanza; IOException ", error.message, TAG)
        }
    }

    private fun handleElement(name: String, parser: XmlPullParser) {
        when (name) {
            "entry" -> {
                // This tag needs an earlier item tag. Both dates are then read from attributes of
                // the same entry start tag.
                getChannelItem().topic = parser.getAttributeValue("", "channelId")
                getChannelItem().channelId = parser.getAttributeValue("", "from")
                parseEntryDates(parser)
            }
            "title" -> {
                getChannelItem()
                parser.nextText()
            }
            "message" -> {
                getChannelItem()
                parser.nextText()
            }
            "url" -> {
                getChannelItem()
                parser.nextText()
            }
            "type" -> {
                getChannelItem()
                ChannelItemType.fromValue(parser.nextText())
            }
            "items" -> {
                val str: String = parser.getAttributeValue("", "node")
                // Keeps the node text before its first colon, so "news:42" gives "news". A colon
                // is required, because indexOf returns -1 without one and substring then throws.
                nodeName = str.substring(0, str.indexOf(":"))
            }
            "item" -> {
                channelItem = ChannelItem2()
                getChannelItem().name = parser.getAttributeValue("", "id")
            }
            "video" -> parseVideo(parser)
            "attachments" -> parseAttachment(parser)
            "images" -> parseImage(parser)
            "my_appreciation" -> {
                // The attribute must match an Appreciation constant name after upper-casing,
                // otherwise valueOf throws and parsing stops with no catch here.
                val appreciationToUpper = parser.getAttributeValue("", "appreciation").uppercase(Locale.getDefault())
                appreciation = Appreciation.valueOf(appreciationToUpper)
            }
            "appreciations" -> {
                // Each of the five keys is tried on its own, so one bad count does not stop the
                // others from being stored.
                for (key in listOf("doubt", "happy", "fantastic", "applause", "like")) {
                    try {
                        val appreciationToUpper2 = key.uppercase(Locale.getDefault())
                        appreciationCounts[Appreciation.valueOf(appreciationToUpper2)] = parser.getAttributeValue("", key).toInt()
                    } catch (e2: Exception) {
                        Logger.warnWithException(TAG, "fail to parse int:", e2)
                    }
                }
            }
            "update" -> {
                // Update and retract set separate fields, so one event can report both.
                isUpdate = true
                channelId = parser.getAttributeValue("", "channel_id")
                itemId = parser.getAttributeValue("", "id")
            }
            "retract" -> {
                retractId = parser.getAttributeValue("", "id")
            }

        }
    }

    private fun parseImage(parser: XmlPullParser) {
        try {
            // The nested provider leaves the parser on the closing images tag, so parseEvents
            // continues after the element. Any exception, including a missing channel item, is
            // logged and the image id is dropped.
            val id = (ImageMessageExtension.Provider().parse(parser) as ImageMessageExtension?)?.id

            if(id != null) {
                getChannelItem().addAttachedImageDescriptorId(id)
            }
        } catch (e: Exception) {
            //Catch exceptions
            Logger.warn(TAG, e.message)
        }

    }

    private fun parseAttachment(parser: XmlPullParser) {
        try {
            // Follows the same pattern as parseImage, but the id is recorded as an attached file
            // descriptor.
            val id = (AttachmentMessageExtension.Provider().parse(parser) as AttachmentMessageExtension?)?.id
            if(id != null) {
                getChannelItem().addAttachedFileDescriptorId(id)
            }
        } catch (e: Exception) {
            //Catch exceptions
            Logger.warn(TAG, e.message)
        }

    }

    private fun parseVideo(parser: XmlPullParser) {
        try {
            val id = (VideoMessageExtension.Provider().parse(parser) as VideoMessageExtension?)?.id
            if(id != null){
                // The parsed video id is stored as the item's ownerId.
                getChannelItem().ownerId = id
            }
        } catch (e: Exception) {
            //Catch exceptions
            Logger.warn(TAG, e.message)
        }
    }

    /**
     * Each date is parsed in its own try, so a bad timestamp does not prevent reading creation. A
     * field that fails to parse is simply not assigned.
     */
    private fun parseEntryDates(parser: XmlPullParser) {
        try {
            getChannelItem().expiryDate = dateFormat.parse(parser.getAttributeValue("", "timestamp"))
        } catch (e: Exception) {
            Logger.error(TAG, ">ChannelItemEventExtension " + e.message)
        }
        try {
            getChannelItem().createdDate = dateFormat.parse(parser.getAttributeValue("", "creation"))
        } catch (e: Exception) {
            Logger.error(TAG, ">ChannelItemEventExtension " + e.message)
        }
    }

    /**
     * Throws UninitializedPropertyAccessException until an item tag has created channelItem.
     */
    fun getChannelItem(): ChannelItem2 {
        return channelItem
    }


    class Provider : ExtensionElementProvider<ExtensionElement>() {
        public override fun parse(parser: XmlPullParser, initialDepth: Int, xmlEnvironment: XmlEnvironment) : ExtensionElement {
            // The constructor consumes the parser up to the closing event tag before this returns.
            return ChannelItemEventExtension(parser)
        }
    }
}
