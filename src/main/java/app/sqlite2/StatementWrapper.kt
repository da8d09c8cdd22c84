/*
 * Adds the Statement execution calls on top of ProgramWrapper for an Android SQLiteStatement.
 * Binding and closing come from the parent, and the execute methods forward to the same delegate.
 */
package app.sqlite2

import android.database.sqlite.SQLiteStatement
import app.sqlite.Statement

internal class StatementWrapper(
    delegate: SQLiteStatement
) : ProgramWrapper(
    delegate = delegate
), Statement {

    /**
     * This holds the same object as program, but typed as SQLiteStatement so the execute methods
     * need no cast.
     */
    @Suppress("PrivatePropertyName")
    val statement = delegate

    //////////////////////////////////////////////////////////////////////////////////////////////// Statement:

    final override fun executeUpdateDelete(): Int {
        return statement.executeUpdateDelete()
    }

    final override fun executeInsert(): Long {
        // Returns the new row ID, or -1 if the insert failed.
        return statement.executeInsert()
    }

    final override fun execute() {
        statement.execute()
    }
}
