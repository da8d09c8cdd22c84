/*
 * Holds a conference's recording state and active flag, starting as UNDEFINED and false. clone
 * returns a shallow copy of both fields.
 */
package com.torvitec.infra.xmpp.packetextension.conference

import app.telephony.RecordingState

class ConferenceStateExtension : Cloneable {
    var state: RecordingState =
        RecordingState.UNDEFINED
    var active: Boolean = false

    public override fun clone(): Any = super.clone()

    companion object {
        const val ELEMENT = "conference-state"
    }
}
