package app.files

/**
 * Suspends until another caller sets uploadPaused back to false, which is checked once per second.
 */
suspend fun FileServerMgr.pauseUpload() {
    uploadPaused = true;

    while (uploadPaused) {
        kotlinx.coroutines.delay(1000)
    }
}
