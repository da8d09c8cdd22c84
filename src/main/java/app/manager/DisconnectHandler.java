package app.manager;

import infrastructure.ConnectionState;

import java.util.concurrent.CancellationException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;

/**
 * Completion callback for a coroutine job that sets the connection manager to DISCONNECTED only
 * when the job ended by cancellation and the scope's own job is no longer active; normal or failed
 * completions leave the state alone, and Unit is always returned.
 */
public final class DisconnectHandler implements Function1<Throwable, Unit> {
    public final CoroutineScope scope;
    public final ConnectionMgr connectionMgr;

    public DisconnectHandler(CoroutineScope scope, ConnectionMgr connectionMgr) {
        this.scope = scope;
        this.connectionMgr = connectionMgr;
    }

    @Override
    public final Unit invoke(Throwable th) {
        if (th instanceof CancellationException) {
            // A scope with no Job in its context counts as active, so nothing changes in that
            // case.
            Job job = this.scope.getCoroutineContext().get(Job.Key);
            // Only when the scope's own job is no longer active
            boolean inactive = job != null ? !job.isActive() : false;
            if (inactive) {
                this.connectionMgr.setState(ConnectionState.DISCONNECTED);
            }
        }
        return Unit.INSTANCE;
    }
}
