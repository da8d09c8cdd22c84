/*
 * Holds one conference participant's details and fills them in place through parse, which the
 * conference-info parser calls on the participant start tag. parse walks the parser's events until
 * the participant end tag, dispatching each child by name and reading its text. Fields with no
 * matching element keep their defaults: microphoneOn true, muted and delegateCapability false,
 * talkingTime 0, talking null.
 */
package com.torvitec.infra.xmpp.packetextension.conference

import org.jivesoftware.smack.xml.XmlPullParser

class ConferenceParticipantExtension  {


    /**
     * Written by both user-id and associated-user-id, so whichever appears later in the element
     * wins.
     */
    var userId : String? = null

    var jid: String? = null

    var phoneNumber: String? = null
    var talkingTime: Int = 0

    var muted: Boolean = false
    var delegateCapability: Boolean = false
    /**
     * Stays null until a talking element appears, which tells an absent value apart from false.
     */
    var talking: Boolean? = null
    var associatedGroupName: String? = null
    var resourceId: String? = null
    var microphoneOn : Boolean = true

    constructor()

    /**
     * Must start on or inside the participant element. It stops on the first participant
     * END_ELEMENT or at END_DOCUMENT and leaves the parser there; unknown children are stepped
     * over.
     */
    fun parse(parser: XmlPullParser) {

        var tag = parser.name
        var eventType = parser.eventType
        while (eventType != XmlPullParser.Event.END_DOCUMENT) {
            if (tag != null && tag.isNotEmpty()) {

                when (tag) {
                    "phone-number" -> phoneNumber = parser.nextText()
                    "talking" -> {
                        val type = parser.nextText()
                        talking = (!type.isNullOrEmpty() && type == "true")
                    }
                    "jid-im" -> jid = parser.nextText()
                    "delegate-capability" -> {
                        val type = parser.nextText()
                        delegateCapability = (type != null && type.isNotEmpty() && type == "true")
                    }
                    "user-id" -> userId = parser.nextText()

                    "talking-time" -> {
                        val tagValue = parser.nextText()
                        try {
                            // "30" gives 30; non-numeric text is logged and talkingTime keeps its
                            // previous value.
                            talkingTime = tagValue!!.toInt()
                        } catch (ex: NumberFormatException) {
                            app.prefs.LogUtils.logWithTag(
                                ">parse: talking time is not a number : ",
                                tagValue,
                                "ConferenceParticipantExtension"
                            )
                        }

                    }

                    "mute" -> {
                        val type = parser.nextText()
                        // Both "on" and "true" mean muted; "off", "false" or empty give false.
                        muted = (type != null && type.isNotEmpty() && ("on" == type || "true" == type))
                    }
                    "associated-user-id" -> userId = parser.nextText()
                    "associated-group-name" -> associatedGroupName =
                        parser.nextText()
                    "resource-id" -> resourceId = parser.nextText()
                    "microphone" ->{
                        val type = parser.nextText()
                        // Only "true" keeps the microphone on, so a microphone element with any
                        // other text turns the default true into false.
                        microphoneOn = (type != null && type.isNotEmpty() && ("true" == type))
                    }
                    else -> {
                    }
                }
            }

            parser.next()
            tag = parser.name
            eventType = parser.eventType
            if (tag != null && tag.isNotEmpty()) {
                // Stops on the participant end tag, so the caller's next() moves past this
                // element.
                if (tag == ELEMENT && eventType == XmlPullParser.Event.END_ELEMENT) break
            }
        }

    }

    companion object {
        const val ELEMENT = "participant"
    }

}
