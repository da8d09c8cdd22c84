/*
 * Builds the executors that task code shares: a Handler on the main looper, a MainExecutor given
 * this object, and an s_2 wrapping the passed ExecutorService. The getters return these same
 * instances on every call.
 */
package app.executor;

import android.os.Handler;
import android.os.Looper;

import b4.s_2;

import java.util.concurrent.ExecutorService;

import od.c_2;

import yd.d0_2;

public final class DefaultTaskExecutor implements TaskExecutor {
    public final Handler mainHandler;
    public final MainExecutor mainExecutor;
    public final s_2 ioExecutor;
    public final d0_2 scope;

    public DefaultTaskExecutor(ExecutorService ioExecutor) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        this.mainHandler = mainHandler;
        this.mainExecutor = new MainExecutor(this);
        s_2 serialExecutor = new s_2(ioExecutor);
        this.ioExecutor = serialExecutor;
        // Built once here, so every getScope call returns one shared object instead of the fresh
        // one the interface default would build.
        scope = c_2.a(this.ioExecutor);
    }

    @Override
    public final d0_2 getScope() {
        return scope;
    }

    @Override
    public final MainExecutor getMainExecutor() {
        return mainExecutor;
    }

    @Override
    public final s_2 getIoExecutor() {
        return ioExecutor;
    }
}
