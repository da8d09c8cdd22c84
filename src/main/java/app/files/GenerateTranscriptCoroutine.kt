/*
 * Requests a transcript for a descriptor's audio by passing a newly constructed GenerateTranscript
 * to TranscriptAudioCoroutine and returning its result.
 */
package app.files

import app.filestorage.GenerateTranscript
import infra.rest.listeners.RainbowResult
import kotlinx.coroutines.coroutineScope

class GenerateTranscriptCoroutine(private val manager: FileServerMgr, private val descriptor: RainbowFileDescriptor) {

	suspend fun invoke(): RainbowResult<*> {
		val transcript = GenerateTranscript()
		return coroutineScope { TranscriptAudioCoroutine(descriptor, transcript).invoke() }
	}
}
