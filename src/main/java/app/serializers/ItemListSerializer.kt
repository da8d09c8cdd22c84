/*
 * Decodes a list of contact entries and leaves out each entry that fails to decode.
 */
package app.serializers

import contact.Contact

object ItemListSerializer : WrappedListSerializer<Contact.Entry>(ItemSerializer)
