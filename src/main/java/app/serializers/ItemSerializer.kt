/*
 * Decodes one contact entry, giving null instead of failing when decoding throws.
 */
package app.serializers

import contact.Contact

object ItemSerializer : NullOnErrorSerializer<Contact.Entry>(Contact.Entry.serializer())
