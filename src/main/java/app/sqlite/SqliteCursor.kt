/*
 * Cursor over a prepared statement that binds parameters, steps through rows, reads columns by
 * index and resets for reuse. getBoolean reads column 0 as a long and returns true when it is
 * nonzero.
 */
package app.sqlite

interface SqliteCursor: AutoCloseable {

    fun getBoolean(): Boolean {
        return getLong(0) != 0L
    }

    fun step(): Boolean

    fun bindText(index: Int, value: String)

    fun getColumnCount(): Int

    fun getColumnName(index: Int): String

    fun getDouble(index: Int): Double

    fun getLong(index: Int): Long

    fun getText(index: Int): String

    fun isNull(index: Int): Boolean

    fun bindDouble(index: Int, value: Double)

    fun bindLong(index: Int, value: Long)

    fun bindNull(index: Int)

    fun reset()
}
