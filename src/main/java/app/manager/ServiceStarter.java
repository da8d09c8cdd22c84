/*
 * Runnable that asks the shared Infrastructure instance to create the connection and load the
 * databases.
 */
package app.manager;

import infrastructure.Infrastructure;

public final class ServiceStarter implements Runnable {

    @Override
    public final void run() {
        Infrastructure.InstanceHolder.getInstance().createConnectionAndLoadDatabases();
    }
}
