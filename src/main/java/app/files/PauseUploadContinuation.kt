package app.files

/**
 * Suspends until another caller sets authPending back to false, which is checked once per second.
 */
suspend fun FileServerMgr.pauseUpload() {
    authPending = true

    while (authPending) {
        kotlinx.coroutines.delay(1000)
    }
}
