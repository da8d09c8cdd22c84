/*
 * Contract for reaching a MainExecutor and an s_2, with defaults that route work through the s_2.
 */
package app.executor;

import b4.s_2;

import od.c_2;

import yd.d0_2;

public interface TaskExecutor {
    // Get Reference to a MainExecutor
    MainExecutor getMainExecutor();

    s_2 getIoExecutor();

    /**
     * Calls c_2.a anew on each use unless an implementation overrides it.
     */
    default d0_2 getScope() {
        d0_2 contract = c_2.a(getIoExecutor());
        return contract;
    }

    default void execute(Runnable runnable) {
        s_2 executor = getIoExecutor();
        executor.execute(runnable);
    }
}
