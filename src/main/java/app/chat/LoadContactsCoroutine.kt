package app.chat

import logging.Logger
import infrastructure.Infrastructure
import infrastructure.LoadHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun loadContacts(manager: DatabaseMgr, loadHolder: LoadHolder) {

    val database = manager.database

    Logger.info("DatabaseMgr", "loadContacts START:")

    val provider = Infrastructure.instance.contactCacheMgr

    var list = database.getCoreDao().fetchAllContacts()

    provider.contacts.addAll(list.map { it.toContact() })

    // Fetched again only for the count logged below; the cache keeps the first list.
    list = database.getCoreDao().fetchAllContacts()

    Logger.info("DatabaseMgr", "loadContacts END: ${list.size}")

    // Tell the contact cache listeners that the stored contacts are loaded
    manager.scope.launch(Dispatchers.IO) {
        // Runs on IO without being awaited, so readyLatch can be released before listeners are
        // notified.
        Infrastructure.instance.contactCacheMgr.notifyContactsChanged()
    }

    (loadHolder.infrastructure as Infrastructure).readyLatch.countDown()
}
