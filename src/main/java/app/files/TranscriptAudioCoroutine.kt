/*
 * Asks the server to transcribe a voicemail descriptor's audio and returns the server result
 * unchanged, whether it is a success or a failure.
 */
package app.files

import app.network.api.RetrofitBuilder
import app.filestorage.GenerateTranscript
import infra.rest.listeners.Failure
import infra.rest.listeners.RainbowResult
import logging.Logger

class TranscriptAudioCoroutine(private val descriptor: RainbowFileDescriptor?, private val transcript: GenerateTranscript) {

	suspend fun invoke() : RainbowResult<*> {

		// A null descriptor passes this check and is then rejected by the null id test below.
		if (descriptor != null && !descriptor.isVoicemail()) {
			Logger.warn("FileServerMgr", "RainbowFileDescriptor does not contain an audio file")
			return RainbowResult.failure<Any>(Failure("RainbowFileDescriptor does not contain an audio file"))
		}

		descriptor?.id.let {
			audioFileId ->
			if (audioFileId == null) {
				Logger.warn("FileServerMgr", "Audio file id is null")
				return RainbowResult.failure<Any>(Failure("Audio file id is null"))
			}

			val result = RetrofitBuilder.settingsService.transcribe(audioFileId, transcript)

			result.error?.let {
				error ->

				when (error.detailsCode) {
					// For this detail code the descriptor's transcription status becomes ABORT and
					// listeners are notified; the failure is still returned.
					403638 -> {
					descriptor?.transcriptionStatus = TranscriptionStatus.ABORT
						descriptor?.notifyListeners()
					}
				}
			}

			return result
		}
	}
}
