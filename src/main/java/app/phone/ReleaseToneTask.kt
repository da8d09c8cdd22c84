package app.phone

import android.media.ToneGenerator
import java.util.TimerTask

/**
 * Task that releases the resources associated with the ToneGenerator.
 * @param toneGenerator The ToneGenerator instance to be released.
 */
class ReleaseToneTask(private val toneGenerator: ToneGenerator) : TimerTask() {

    override fun run() {
        toneGenerator.release()
    }
}
