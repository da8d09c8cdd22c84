/*
 * Builds each OpenHelper as a DatabaseDao, passing the context, name, callback,
 * no-backup-directory flag and data-loss flag straight from the configuration.
 */
package app.sqlite2

import app.sqlite.OpenHelper

internal class OpenHelperFactory2 : OpenHelper.OpenHelperFactory {
    override fun create(configuration: OpenHelper.Configuration): OpenHelper {
        return DatabaseDao(
            context = configuration.context,
            name = configuration.name,
            callback = configuration.callback,
            useNoBackupDirectory = configuration.useNoBackupDirectory,
            allowDataLoss = configuration.allowDataLoss,
        )
    }
}
