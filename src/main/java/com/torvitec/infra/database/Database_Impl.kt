package com.torvitec.infra.database

import b3.x_2
import chat.ChatDao
import app.chat.ChatDatabaseImpl
import app.chat.DatabaseSchemaDelegate
import kotlin.reflect.KClass
import app.task.db.TaskDao
import app.task.db.TaskDaoImpl
import app.jalsavel.GalnoLioDao
import app.jalsavel.GalnoLioDaoImpl
import z2.c0_2
import z2.k_2
import z2.y_2

@Suppress("UNCHECKED_CAST", "RedundantSuspendModifier")
class Database_Impl : Database() {

    /**
     * Each DAO is built once, on first access, and then reused for the life of this database
     * instance.
     */
    private val _coreDao: Lazy<ChatDao> = lazy {
        ChatDatabaseImpl(this)
    }

    private val _chatDao: Lazy<GalnoLioDao> = lazy {
        GalnoLioDaoImpl(this)
    }

    private val _favoriteDao: Lazy<TaskDao> = lazy {
        TaskDaoImpl(this)
    }

    /**
     * The table list must match the one passed to k_2 in f; adding a table means updating both.
     */
    override fun d() {
        val tableNames = arrayOf<kotlin.String>(
            "contact",
            "roomContact",
            "room",
            "conversation",
            "chat",
            "favorite",
            "container",
            "recent_research",
            "task",
            "amplitude",
            "telephony_keys"
        )
        // The base-class calls a and b run before x_2 receives the table list, so their order is
        // kept as is.
        super.a()
        super.b()
        x_2.a(y_2(this, tableNames, null))
    }

    /**
     * No automatic migrations are declared, so an empty list is always returned.
     */
    override fun e(autoMigrationSpecs: LinkedHashMap<*, *>): List<Any> {
        val _autoMigrations: MutableList<Any> = ArrayList<Any>()
        return _autoMigrations
    }

    /**
     * No auto-migration spec classes exist, so this set is always empty.
     */
    override fun m(): MutableSet<KClass<Any>> {
        val _autoMigrationSpecs: MutableSet<KClass<Any>> = LinkedHashSet<KClass<Any>>()
        return _autoMigrationSpecs
    }

    /**
     * There are no shadow tables or views, so both maps stay empty; the eleven table names follow
     * in the same order as in d.
     */
    override fun f(): k_2 {
        val _shadowTablesMap: MutableMap<Any, Any> = mutableMapOf<Any, Any>()
        val _viewTables: MutableMap<Any, Any> = mutableMapOf<Any, Any>()
        return k_2(
            this,
            _shadowTablesMap,
            _viewTables,
            "contact",
            "roomContact",
            "room",
            "conversation",
            "chat",
            "favorite",
            "container",
            "recent_research",
            "task",
            "amplitude",
            "telephony_keys"
        )
    }

    override fun g(): c0_2 {
        val _openDelegate: c0_2 = DatabaseSchemaDelegate(this)
        return _openDelegate
    }

    /**
     * Each DAO type maps to an empty list, meaning none of them needs a type converter.
     */
    override fun o(): LinkedHashMap<KClass<*>, Any> {
        val _typeConvertersMap = LinkedHashMap<KClass<*>, Any>()
        _typeConvertersMap.put(ChatDao::class, emptyList<Any>())
        _typeConvertersMap.put(TaskDao::class, emptyList<Any>())
        _typeConvertersMap.put(GalnoLioDao::class, emptyList<Any>())
        return _typeConvertersMap
    }

    override fun coreDao(): ChatDao = _coreDao.value
    override fun chatDao(): GalnoLioDao = _chatDao.value
    override fun favoriteDao(): TaskDao = _favoriteDao.value
}
