/*
 * ChannelItem2 holds one pushed channel item: its owner, name, topic and dates, plus two lists of
 * attached file and image descriptors. The lists fill in asynchronously. Each add method skips ids
 * already present, then launches a fetch on the infrastructure's services scope, and the fetch
 * callback appends the resolved descriptor. The lists are copy-on-write, so a callback can append
 * from a coroutine while another thread iterates a snapshot. The isSubscribed setter reaches into
 * the channel manager's deletionListeners and sends them onSubscribe events.
 */
package app.channel

import app.files.FetchDescriptorCoroutine
import app.files.RainbowFileDescriptor
import contact.Contact
import infrastructure.ChannelEventListener
import infrastructure.Infrastructure
import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.launch

class ChannelItem2 {
    var channelId: String? = null
    var owner: Contact? = null
    var ownerId: String? = null
    var name: String = ""
    var topic: String = ""
    var createdDate: Date? = null
    var expiryDate: Date? = null
    /** False once the item's last change date is known to equal its creation date. */
    var isEdited: Boolean = true

    val attachedFileDescriptors: CopyOnWriteArrayList<RainbowFileDescriptor> =
        CopyOnWriteArrayList()
    val attachedImageDescriptors: CopyOnWriteArrayList<RainbowFileDescriptor> =
        CopyOnWriteArrayList()

    /**
     * The setter acts only on a real change. Turning true notifies each listener with onSubscribe,
     * but only when both topic and name are non-empty. Turning false just stores the value and
     * notifies no one.
     */
    var isSubscribed: Boolean = true
        get() = field
        set(newValue) {
            if (newValue != field) {
                field = newValue
                if (topic.length > 0 && name.length > 0) if (field) {
                    val instance: Infrastructure = Infrastructure.InstanceHolder.getInstance()
                    val iterator: Iterator<ChannelEventListener> =
                        instance.channelMgr.deletionListeners.iterator()
                    while (iterator.hasNext()) {
                        val listener: ChannelEventListener = iterator.next()
                        listener.onSubscribe(
                            this
                        )
                    }
                }
            }
        }

    /**
     * A duplicate id returns at once. For example, if a descriptor with id "a" is already
     * attached, a call with "a" does nothing. A call with "b" launches a fetch for "b".
     */
    fun addAttachedFileDescriptorId(id: String) {
        // The lock guards only the read of the list reference. The iteration below runs on the
        // copy-on-write snapshot, so it needs no lock and cannot fail on concurrent appends.
        val descriptors: CopyOnWriteArrayList<RainbowFileDescriptor> = synchronized(this) {
            this.attachedFileDescriptors
        }
        if (!descriptors.isEmpty()) {
            val iterator: Iterator<RainbowFileDescriptor> = descriptors.iterator()
            while (iterator.hasNext()) {
                val descriptor: RainbowFileDescriptor = iterator.next()
                if (descriptor.id == id) {
                    return
                }
            }
        }

        // The fetch runs asynchronously and this method does not add the result. That is left to
        // the callback, so a repeated call before it completes fetches again.
        Infrastructure.InstanceHolder.getInstance().services.launch {
            val instance: Infrastructure = Infrastructure.InstanceHolder.getInstance()
            FetchDescriptorCoroutine(id, instance.fileServerMgr) { attachedFileDescriptors.add(it) }.invoke()
        }
    }

    /**
     * This mirrors addAttachedFileDescriptorId but checks and fills the separate image list. An id
     * attached as a file is therefore not treated as a duplicate here.
     */
    fun addAttachedImageDescriptorId(id: String) {
        val descriptors: CopyOnWriteArrayList<RainbowFileDescriptor> = synchronized(this) {
            this.attachedImageDescriptors
        }
        if (!descriptors.isEmpty()) {
            val iterator: Iterator<RainbowFileDescriptor> = descriptors.iterator()
            while (iterator.hasNext()) {
                val descriptor: RainbowFileDescriptor = iterator.next()
                if (descriptor.id == id) {
                    return
                }
            }
        }

        // As with files, the image is attached later by the callback, not here.
        Infrastructure.InstanceHolder.getInstance().services.launch {
            val instance: Infrastructure = Infrastructure.InstanceHolder.getInstance()
            FetchDescriptorCoroutine(id, instance.fileServerMgr) { attachedImageDescriptors.add(it) }.invoke()
        }
    }
}
