/*
 * Adapts an Android SQLiteProgram to the app's Program interface, and every bind and close call
 * goes unchanged to the wrapped program. The class is open so that StatementWrapper can extend it,
 * but its overrides are final.
 */
package app.sqlite2

import android.database.sqlite.SQLiteProgram
import app.sqlite.Program

internal open class ProgramWrapper(
    delegate: SQLiteProgram
) : Program {

    val program = delegate

    //////////////////////////////////////////////////////////////////////////////////////////////// Program:

    final override fun bindText(index: Int, value: String) {
        // bindText maps to bindString. Indexes follow SQLite's 1-based parameter numbering, so the
        // first placeholder is index 1.
        program.bindString(index, value)
    }

    final override fun bindBlob(index: Int, value: ByteArray) {
        program.bindBlob(index, value)
    }

    final override fun close() {
        program.close()
    }

    final override fun bindDouble(index: Int, value: Double) {
        program.bindDouble(index, value)
    }

    final override fun bindLong(index: Int, value: Long) {
        program.bindLong(index, value)
    }

    final override fun bindNull(index: Int) {
        program.bindNull(index)
    }
}
