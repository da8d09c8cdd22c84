/*
 * Decodes a list through a nullable element serializer and then drops the nulls, so elements that
 * the element serializer turns into null are left out of the result.
 */
package app.serializers

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

open class WrappedListSerializer<T : Any>(serializer: KSerializer<T?>) : KSerializer<List<T>> {
    private val serializer: KSerializer<List<T?>> = ListSerializer(serializer)

    override val descriptor: SerialDescriptor = this.serializer.descriptor

    /**
     * For example, decoded elements [a, null, b] become [a, b], so the result can be shorter than
     * the input.
     */
    override fun deserialize(decoder: Decoder):  List<T> = decoder.decodeSerializableValue(serializer).filterNotNull().toList()

    override fun serialize(encoder: Encoder, value: List<T>) = encoder.encodeSerializableValue(serializer, value)
}
