package app.handlers

import androidx.datastore.preferences.protobuf.v0_2
import infrastructure.Infrastructure
import file.ServerFileDescriptor
import file.TranscriptionRequestTask
import kotlinx.coroutines.coroutineScope

/**
 * Asks the file server to transcribe one file; a failure is only logged, and the descriptor's
 * state is left to the task.
 */
class RequestTranscriptCoroutine(private val descriptor: ServerFileDescriptor) {
    suspend fun run() {
        val fileServerManager = Infrastructure.InstanceHolder.getInstance().fileServerMgr
        val result = coroutineScope(TranscriptionRequestTask(null, fileServerManager, descriptor))
        val error = result.error
        if (error != null) {
            v0_2.c("request voicemail transcription failed: ", error, _TAG)
        }
    }
}
