package app.routing

import kotlinx.coroutines.coroutineScope

/**
 * Utility class to fetch the routine information of a process message from the backend
 */
internal class ProcessMessageFetch(
    private val routingMgr: RoutingManager,
    private val payload: String
) {

    /**
     * The payload is passed as the routine id; coroutineScope waits for the fetch before
     * returning.
     */
    suspend fun run() {
        coroutineScope {
            RoutineByIdFetch(routingMgr, payload).run()
        }
    }
}
