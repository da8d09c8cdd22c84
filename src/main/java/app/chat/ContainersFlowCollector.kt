/*
 * Converts each emitted batch of ContainerDataSource rows into Container objects and passes the
 * new list on to the wrapped collector.
 */
package app.chat

import app.room.container.Container
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

internal class ContainersFlowCollector(
    private val collector: FlowCollector<List<Container>>
): FlowCollector<List<ContainerDataSource>> {
    override suspend fun emit(value: List<ContainerDataSource>) {
        val list = ArrayList<Container>(value.size)
        value.forEach {
            // rooms is stored as a JSON array of strings, so ["a","b"] becomes a mutable list of
            // two entries; malformed JSON throws, and no list is emitted for that batch.
            list.add(
                Container(
                    id = it.id,
                    name = it.name,
                    description = it.description,
                    rooms = Json.decodeFromString(
                        ListSerializer(String.serializer()),
                        it.rooms
                    ).toMutableList()
                )
            )
        }
        collector.emit(list)
    }
}
