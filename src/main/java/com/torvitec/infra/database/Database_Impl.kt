/*
 * Room database implementation that builds its three DAOs lazily on this instance, lists eleven
 * tables for clearing and for change tracking, and hands schema work to DatabaseSchemaDelegate.
 * Room calls createOpenDelegate and createInvalidationTracker itself, and DAO calls go through the
 * accessors at the end. No auto migrations or type converters are declared.
 */
package com.torvitec.infra.database

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import app.chat.ChatDao
import app.chat.ChatDatabaseImpl
import app.chat.DatabaseSchemaDelegate
import kotlin.reflect.KClass
import app.task.db.TaskDao
import app.task.db.TaskDaoImpl
import app.jalsavel.GalnoLioDao
import app.jalsavel.GalnoLioDaoImpl

@Suppress("UNCHECKED_CAST", "RedundantSuspendModifier")
class Database_Impl : Database() {

    /**
     * Each DAO is built on first access with this database and then kept; lazy defaults to
     * synchronized initialization, so concurrent first calls still get one instance.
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
     * The table list must match the one passed to InvalidationTracker in
     * createInvalidationTracker; adding a table means updating both.
     */
    override fun clearAllTables() {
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
        // Empties every listed table through RoomDatabase.performClear; a table left out of this
        // array keeps its rows.
        super.performClear(false, *tableNames)
    }

    /**
     * The spec map is ignored and an empty list is returned, so Room runs no automatic migrations.
     */
    override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        val _autoMigrations: MutableList<Migration> = ArrayList<Migration>()
        return _autoMigrations
    }

    /**
     * Empty set: no AutoMigrationSpec class has to be supplied when the database is built.
     */
    override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
        val _autoMigrationSpecs: MutableSet<KClass<out AutoMigrationSpec>> = LinkedHashSet<KClass<out AutoMigrationSpec>>()
        return _autoMigrationSpecs
    }

    /**
     * There are no shadow tables or views, so both maps stay empty; the eleven table names follow
     * in the same order as in clearAllTables.
     */
    override fun createInvalidationTracker(): InvalidationTracker {
        val _shadowTablesMap: MutableMap<String, String> = mutableMapOf<String, String>()
        val _viewTables: MutableMap<String, Set<String>> = mutableMapOf<String, Set<String>>()
        return InvalidationTracker(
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

    /**
     * A new delegate per call, given this instance so it can reach internalInitialize.
     */
    override fun createOpenDelegate(): RoomOpenDelegate {
        val _openDelegate: RoomOpenDelegate = DatabaseSchemaDelegate(this)
        return _openDelegate
    }

    /**
     * Called by DatabaseSchemaDelegate on every open, so the invalidation tracker sees the
     * connection.
     */
    fun internalInitialize(connection: SQLiteConnection) = internalInitInvalidationTracker(connection)

    /**
     * Each DAO type maps to an empty list, meaning none of them needs a type converter class.
     */
    override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
        val _typeConvertersMap = LinkedHashMap<KClass<*>, List<KClass<*>>>()
        _typeConvertersMap.put(ChatDao::class, emptyList<KClass<*>>())
        _typeConvertersMap.put(TaskDao::class, emptyList<KClass<*>>())
        _typeConvertersMap.put(GalnoLioDao::class, emptyList<KClass<*>>())
        return _typeConvertersMap
    }

    /**
     * Reading value builds the DAO on the first call; later calls return that same object.
     */
    override fun coreDao(): ChatDao = _coreDao.value
    override fun chatDao(): GalnoLioDao = _chatDao.value
    override fun favoriteDao(): TaskDao = _favoriteDao.value
}
