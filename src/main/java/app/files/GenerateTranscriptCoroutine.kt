package app.files

import app.filestorage.GenerateTranscript
import infra.rest.listeners.RainbowResult
import kotlinx.coroutines.coroutineScope

class GenerateTranscriptCoroutine(private val manager: FileServerMgr, private val descriptor: RainbowFileDescriptor) {

	suspend fun invoke(): RainbowResult<*> {
		// The transcript request is built with 0 as its argument.
		val transcript = GenerateTranscript(0)
		return coroutineScope { TranscriptAudioCoroutine(descriptor, transcript).invoke() }
	}
}
