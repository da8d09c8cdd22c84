package app.migration

import i3.b_2

/**
 * Covers the step from startVersion to endVersion. Subclasses must override migrate, because the
 * default always throws.
 */
abstract class Migration(
    @JvmField public val startVersion: Int,
    @JvmField public val endVersion: Int
) {
    /**
     * Runs this migration on [db]; the default implementation throws.
     *
     * @param db The SQLite database.
     */
    public open fun migrate(db: b_2): Unit =
        throw yc.l_2(
            "Migration functionality with a SupportSQLiteDatabase (without a provided " +
                "SQLiteDriver) requires overriding the migrate(SupportSQLiteDatabase) function."
        )
}
