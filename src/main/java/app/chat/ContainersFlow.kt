/*
 * Wraps a flow of ContainerDataSource lists so that each collector receives them as Container
 * lists, mapped by ContainersFlowCollector.
 */
package app.chat

import app.room.container.Container
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ContainersFlow(
    private val dataSource: Flow<List<ContainerDataSource>>
): Flow<List<Container>> {
    override suspend fun collect(collector: FlowCollector<List<Container>>) {
        dataSource.collect(ContainersFlowCollector(collector))
    }
}
