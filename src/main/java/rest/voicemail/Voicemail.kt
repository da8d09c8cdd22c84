package rest.voicemail

import app.files.RainbowFileDescriptor
import contact.Contact
import rest.telephony.hybrid.Identity
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import app.serializers.NotNullDateSerializer
import java.util.Date

/**
 * Unread defaults to true and length to zero when absent.
 */
@Serializable
@SerialName("com.torvitec.infra.rest.voicemail.Voicemail")
data class Voicemail(
    var id: String,
    var jid: String?,
    var unread: Boolean = true,
    var length: Int = 0,
    @Serializable(with = NotNullDateSerializer::class)
    var date: Date,
    var from: String,
    var identity: Identity?
) {

    interface Listener {
        fun onChanged()
    }

    // Runtime-only state, not part of the serialized form
    @Transient
    val listeners = ArrayList<Listener>()

    @Transient
    @JvmField
    var state: RainbowFileDescriptor? = null
    @Transient
    var contact: Contact? = null

    fun notifyListeners() {
        // Iteration holds the list lock, so a listener adding or removing itself inside onChanged
        // runs on the same thread and would break the forEach.
        synchronized(listeners) {
            listeners.forEach { it.onChanged() }
        }
    }

    /**
     * Copies every serialized field but leaves listeners and state untouched, so registered
     * observers survive a refresh; callers must call notifyListeners themselves.
     */
    @Synchronized
    fun updateFrom(other: Voicemail) {
        id = other.id
        jid = other.jid
        unread = other.unread
        length = other.length
        date = other.date
        from = other.from
        identity = other.identity
    }
}
