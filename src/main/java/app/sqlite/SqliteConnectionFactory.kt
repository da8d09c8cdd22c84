/*
 * Opens the database at a path and returns a handle that prepares SQL.
 */
package app.sqlite

interface SqliteConnectionFactory {
    fun open(path: String): SqliteStatement
}
