/*
 * Sets up Robolectric's shadows, which stand in for the phone, as the phone would be: a microphone
 * that hears given samples in real time, an AAC encoder (a stand-in that passes the PCM through
 * unchanged), a media player that knows how long a recording lasts, and time that passes.
 */
package device

import android.media.MediaFormat
import android.os.Looper
import java.io.File
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

object Device {
  const val SAMPLE_RATE = 44100

  /** The microphone hears [samples], 16-bit mono, each read taking as long as its audio; then silence. */
  fun microphoneHears(samples: ShortArray) {
    var position = 0
    ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
      override fun readInShortArray(audioData: ShortArray, offsetInShorts: Int, sizeInShorts: Int, isBlocking: Boolean): Int {
        Thread.sleep(sizeInShorts * 1000L / SAMPLE_RATE)
        for (i in 0 until sizeInShorts) {
          audioData[offsetInShorts + i] = if (position < samples.size) samples[position++] else 0
        }
        return sizeInShorts
      }
    })
  }

  fun hasAacEncoder() {
    ShadowMediaCodec.addEncoder(
      MediaFormat.MIMETYPE_AUDIO_AAC,
      ShadowMediaCodec.CodecConfig(8192, 8192) { input, output -> output.put(input) })
  }

  /** The media player can play [path], 16-bit mono PCM of [pcm] once encoded. */
  fun playerKnows(path: String, pcm: File) {
    val durationMs = (pcm.length() / 2 * 1000 / SAMPLE_RATE).toInt()
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(durationMs, 0))
  }

  /** Lets [millis] pass in real time and on the device's clock, running what falls due on the main thread. */
  fun letPass(millis: Long) {
    repeat((millis / 10).toInt()) {
      Thread.sleep(10)
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
    }
  }
}
