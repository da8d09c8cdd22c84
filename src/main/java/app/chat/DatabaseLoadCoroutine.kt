package app.chat

import infrastructure.InfrastructureErrorHandler
import kotlinx.coroutines.CoroutineScope

/**
 * The root's start-up load of the database: the stored contacts, then the ready latch.
 */
@Suppress("FunctionName")
fun DatabaseLoadCoroutine(manager: DatabaseMgr, loadHolder: InfrastructureErrorHandler): suspend CoroutineScope.() -> Unit = {
    loadContacts(manager, loadHolder)
}
