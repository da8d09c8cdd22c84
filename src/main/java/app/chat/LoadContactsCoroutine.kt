/*
 * Copies stored contacts from the database into the contact cache by merging each row, then
 * notifies cache listeners on the IO dispatcher and counts down the infrastructure ready latch. An
 * exception before the last step skips that countdown. ContactsLoadErrorHandler performs the
 * countdown instead when it handles the failure.
 */
package app.chat

import logging.Logger
import infrastructure.Infrastructure
import infrastructure.InfrastructureErrorHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun loadContacts(manager: DatabaseMgr, loadHolder: InfrastructureErrorHandler) {

    val database = manager.database

    Logger.info("DatabaseMgr", "loadContacts START:")

    val provider = Infrastructure.InstanceHolder.getInstance().contactCacheMgr

    var list = database.coreDao().insertRecentResearch()

    list.forEach { provider.addOrMergeContact(it.toContact(), true) }

    // The query runs a second time, and its result is only used for the logged size.
    list = database.coreDao().insertRecentResearch()

    Logger.info("DatabaseMgr", "loadContacts END: ${list.size}")

    // Tell the contact cache listeners that the stored contacts are loaded
    manager.scope.launch(Dispatchers.IO) {
        Infrastructure.InstanceHolder.getInstance().contactCacheMgr.notifyContactsChanged()
    }

    (loadHolder.infrastructure as Infrastructure).readyLatch.countDown()
}
