/*
 * Asks the file server to generate a transcript for one voicemail file descriptor and only logs
 * the error if the request fails; nothing is returned or retried.
 */
package app.handlers

import app.files.GenerateTranscriptCoroutine
import app.files.RainbowFileDescriptor
import logging.Logger

import infrastructure.Infrastructure
import kotlinx.coroutines.coroutineScope

class RequestTranscriptCoroutine(private val descriptor: RainbowFileDescriptor) {
    suspend fun run() {
        val fileServerManager = Infrastructure.InstanceHolder.getInstance().fileServerMgr
        val result = GenerateTranscriptCoroutine(fileServerManager, descriptor).invoke()
        val error = result.error
        if (error != null) {
            Logger.error("request voicemail transcription failed: ", error, _TAG)
        }
    }
}
