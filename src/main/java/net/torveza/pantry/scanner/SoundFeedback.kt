package net.torveza.pantry.scanner

import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Handler

/**
 * Plays the short beep of a successful scan. Each beep gets its own ToneGenerator, released on the
 * main looper once the tone is over, so nothing is left open when the screen goes away.
 */
class SoundFeedback(context: Context) {

    private val handler = Handler(context.mainLooper)

    fun triggerSuccess() {
        val tone = ToneGenerator(AudioManager.STREAM_NOTIFICATION, VOLUME)
        tone.startTone(ToneGenerator.TONE_PROP_BEEP, TONE_MS)
        handler.postDelayed({ tone.release() }, TONE_MS + 50L)
    }

    private companion object {
        const val VOLUME = 80
        const val TONE_MS = 150
    }
}
