/*
 * Handles coroutine failures during contact loading by logging, resetting the database through
 * DatabaseMgr, and then counting down the infrastructure ready latch. The countdown releases
 * whatever waits on that latch even when loading fails.
 */
package app.chat

import logging.Logger
import infrastructure.Infrastructure
import infrastructure.InfrastructureErrorHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * It is registered under CoroutineExceptionHandler.Key, so putting it in a coroutine context makes
 * it the handler for uncaught exceptions there.
 */
class ContactsLoadErrorHandler(
    private val manager: DatabaseMgr,
    private val loadHolder: InfrastructureErrorHandler
) : AbstractCoroutineContextElement(CoroutineExceptionHandler.Key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Logger.error("DatabaseMgr", "IMPOSSIBLE to load contacts => reset database")
        manager.reset()
        (loadHolder.infrastructure as Infrastructure).readyLatch.countDown()
    }
}
