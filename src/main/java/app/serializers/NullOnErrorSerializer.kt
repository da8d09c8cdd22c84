/*
 * Wraps another serializer so that any exception thrown while decoding yields null, while encoding
 * passes straight through to the wrapped serializer.
 */
package app.serializers

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

open class NullOnErrorSerializer<T : Any>(private val serializer: KSerializer<T>) : KSerializer<T?> {
    override val descriptor = serializer.descriptor

    override fun deserialize(decoder: Decoder): T? {
        return try {
            decoder.decodeSerializableValue(serializer)
        } catch (x: Exception) {
            // ok we return null!
            null
        }
    }

    override fun serialize(encoder: Encoder, value: T?) {
        // Encoding needs a non-null value, and null throws a NullPointerException here.
        encoder.encodeSerializableValue(serializer, value!!)
    }
}
