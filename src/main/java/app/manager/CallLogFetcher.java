/*
 * Runnable that logs the missed-call fetch and submits a FetchRequestTask, built from the call log
 * manager and the value 1, to that manager's executor.
 */
package app.manager;

import app.handlers.FetchRequestTask;
import logging.Logger;

public final class CallLogFetcher implements Runnable {

    public final CallLogMgr callLogMgr;

    public CallLogFetcher(CallLogMgr callLogMgr) {
        this.callLogMgr = callLogMgr;
    }

    @Override
    public final void run() {
        Logger.log("CallLogMgr", ">fetchMissedCallCounter");

        this.callLogMgr.executor.submit(new FetchRequestTask(callLogMgr, 1));
    }
}
