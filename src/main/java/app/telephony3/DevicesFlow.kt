/*
 * Turns a flow of entity lists into a flow of speed dial lists by wrapping the downstream
 * collector, so each list from the source is mapped element by element through the shared mapper
 * as it is emitted.
 */
package app.telephony3

import featurecode.SpeedDial
import app.telephony.mapper.GalnoLioMapper
import app.telephony2.GalnoLioEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DevicesFlow(private val source: Flow<List<GalnoLioEntity>>) : Flow<List<SpeedDial>> {
    override suspend fun collect(collector: FlowCollector<List<SpeedDial>>) = source.collect(DevicesCollector(collector))

    class DevicesCollector(private val collector: FlowCollector<List<SpeedDial>>) : FlowCollector<List<GalnoLioEntity>> {
        // The cast throws if the mapper returns anything that is not a SpeedDial.
        override suspend fun emit(value: List<GalnoLioEntity>) = collector.emit(value.map { GalnoLioMapper.map(it) as SpeedDial })
    }
}
