/*
 * Turns a flow of entity lists into a flow of feature code lists: collecting it wraps the
 * downstream collector, which maps each incoming list element by element through the shared mapper
 * before passing it on.
 */
package app.telephony3

import featurecode.FeatureCode
import app.telephony.mapper.GalnoLioMapper
import app.telephony2.GalnoLioEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class KeysFlow(private val source: Flow<List<GalnoLioEntity>>) : Flow<List<FeatureCode>> {
    override suspend fun collect(collector: FlowCollector<List<FeatureCode>>) = source.collect(KeysCollector(collector))

    class KeysCollector(private val collector: FlowCollector<List<FeatureCode>>) : FlowCollector<List<GalnoLioEntity>> {
        // The cast throws if the mapper returns anything that is not a FeatureCode.
        override suspend fun emit(value: List<GalnoLioEntity>) = collector.emit(value.map { GalnoLioMapper.map(it) as FeatureCode })
    }
}
