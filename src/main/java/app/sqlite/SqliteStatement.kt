/*
 * Closable handle that turns SQL text into a cursor for binding and stepping.
 */
package app.sqlite

interface SqliteStatement: AutoCloseable {
    fun prepare(sql: String): SqliteCursor
}
