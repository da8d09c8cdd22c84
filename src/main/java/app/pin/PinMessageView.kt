/*
 * Declares the pin data that display code reads and the calls that attach a looked-up room or
 * contact or mark it unavailable; PinMessage implements it.
 */
package app.pin

import app.files.RainbowFileDescriptor
import app.room2.Room
import contact.Contact
import contact.Contact2

interface PinMessageView {

    val fileInfo: TaskFileDescriptorInfo?
    val messageTimestamp: Long?
    val conversationJid: String?
    val peerJid: String?
    val roomId: String?
    val messageId: String?

    var fileDescriptor: RainbowFileDescriptor?
    val contact: Contact2?

    var messageDeleted: Boolean
    var markdownText: Boolean
    var text: String?

    fun setContact(contact: Contact?)
    fun markContactNotAvailable()

    fun setRoom(room: Room?)
    fun markRoomNotAvailable()

}
