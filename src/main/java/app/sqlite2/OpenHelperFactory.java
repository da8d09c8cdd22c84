/*
 * Builds a ManagedOpenHelper from the settings held in a DatabaseDao and applies its write-ahead
 * logging flag. a() chooses the database path: a named database with useNoBackupDir set gets an
 * absolute path in the context's no-backup files directory, and otherwise the stored name is
 * passed through unchanged. Each call creates a new helper with a fresh HelperCallback.
 */
package app.sqlite2;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

import nd.a_2;
import runtime.l_2;

public final class OpenHelperFactory implements a_2 {
    public final DatabaseDao config;

    public OpenHelperFactory(DatabaseDao config) {
        this.config = config;
    }

    @Override // nd.a_2
    public final Object a() {
        SQLiteOpenHelper helper;
         DatabaseDao configuration = config;
         String databaseName = configuration.databaseName;
        // A null name always takes the else branch even when useNoBackupDir is set, so the
        // no-backup directory applies only to named databases.
        if (databaseName != null && configuration.useNoBackupDir) {
             Context context = configuration.context;
            l_2.e(context, "context");
            File noBackupFilesDir = context.getNoBackupFilesDir();
            l_2.d(noBackupFilesDir, "getNoBackupFilesDir(...)");
             File databaseFile = new File(noBackupFilesDir, databaseName);
            helper = new DatabaseDao.ManagedOpenHelper(
                    configuration.context,
                    databaseFile.getAbsolutePath(),
                    new DatabaseDao.HelperCallback(),
                    configuration.connectionConfig,
                    configuration.strict);
        } else {
            helper = new DatabaseDao.ManagedOpenHelper(
                    configuration.context,
                    configuration.databaseName,
                    new DatabaseDao.HelperCallback(),
                    configuration.connectionConfig,
                    configuration.strict);
        }
        helper.setWriteAheadLoggingEnabled(configuration.writeAheadLogging);
        return helper;
    }
}
