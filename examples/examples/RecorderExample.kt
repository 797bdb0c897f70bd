package examples

import android.Manifest
import app.recording.AppPackage
import com.facebook.soloader.SoLoader
import device.Device
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import jp.co.galtarel.global_innovation_center.chonote.MainApplication
import jp.co.galtarel.global_innovation_center.chonote.Recorder
import js.JsSide
import js.ShadowArguments
import js.promise
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Does the JS side's part with the Recorder module: records what the microphone hears from the
 * 16-bit mono PCM or WAV file named by -Dinput, fetches the recording as Base64, plays it back, and
 * prints every event the module sends.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowArguments::class])
class RecorderExample {
  companion object {
    @BeforeClass
    @JvmStatic
    fun soLoaderInTestMode() = SoLoader.setInTestMode()
  }

  @Test
  fun record() {
    val input = File(System.getProperty("input") ?: error("Name the microphone's input with -Dinput=FILE"))
    val samples = readPcm(input)
    val application = RuntimeEnvironment.getApplication() as MainApplication
    shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO)
    Device.microphoneHears(samples)
    Device.hasAacEncoder()

    val js = JsSide(application) { name, params -> println("event: $name ${params ?: ""}") }
    val recorder = application.reactNativeHost.reactInstanceManager.packages
      .filterIsInstance<AppPackage>().single()
      .createNativeModules(js).single() as Recorder
    println("module: ${recorder.name}")

    // The module reads these as mode, maximum duration in seconds, path in the cache folder and
    // update interval in seconds.
    recorder.startRecording(0, 60, "recording.m4a", 0.1)
    Device.letPass(samples.size * 1000L / Device.SAMPLE_RATE + 500)
    recorder.stopRecording()
    Device.letPass(200)

    val base64 = CompletableFuture<Any?>()
    recorder.getDataAsBase64(promise(base64))
    val data = base64.get(30, TimeUnit.SECONDS) as String
    println("getDataAsBase64: ${data.length} characters, ${data.take(40)}...")

    val recording = File(application.cacheDir, "recording.m4a")
    Device.playerKnows(recording.absolutePath, File(application.cacheDir, "temp.pcm"))
    recorder.play()
    repeat(600) {
      if (js.named("onPlayingEnd").isEmpty()) Device.letPass(100)
    }
  }

  /** The samples of a 16-bit mono PCM file, or of a WAV file's data chunk. */
  private fun readPcm(file: File): ShortArray {
    val bytes = ByteBuffer.wrap(file.readBytes()).order(ByteOrder.LITTLE_ENDIAN)
    if (bytes.remaining() > 12 && String(bytes.array(), 0, 4) == "RIFF") {
      bytes.position(12)
      while (String(bytes.array(), bytes.position(), 4) != "data") {
        bytes.position(bytes.position() + 8 + bytes.getInt(bytes.position() + 4))
      }
      bytes.position(bytes.position() + 8)
    }
    return ShortArray(bytes.remaining() / 2) { bytes.short }
  }
}
