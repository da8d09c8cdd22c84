package app.chat

/**
 * Row of the amplitude table: the waveform text of one audio file descriptor.
 */
data class Amplitude(val fileDescriptorId: String, val amplitude: String)
