package app.telephony3

import app.telephony.mapper.GalnoLioMapper
import app.telephony.model.ShareableGalnoLio
import app.telephony2.GalnoLioEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class KeysFlow(private val source: Flow<List<GalnoLioEntity>>) : Flow<List<ShareableGalnoLio>> {
    override suspend fun collect(collector: FlowCollector<List<ShareableGalnoLio>>) = source.collect(KeysCollector(collector))

    class KeysCollector(private val collector: FlowCollector<List<ShareableGalnoLio>>) : FlowCollector<List<GalnoLioEntity>> {
        // The cast throws if the mapper returns anything that is not a ShareableGalnoLio.
        override suspend fun emit(value: List<GalnoLioEntity>) = collector.emit(value.map { GalnoLioMapper.map(it) as ShareableGalnoLio })
    }
}
