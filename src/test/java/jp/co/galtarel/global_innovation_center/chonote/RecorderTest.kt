package jp.co.galtarel.global_innovation_center.chonote

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioManager
import android.os.Looper
import android.util.Base64
import app.recording.AppPackage
import app.recording.AudioRecorderModule
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.shell.MainReactPackage
import com.facebook.soloader.SoLoader
import device.Device
import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import js.JsSide
import js.ShadowArguments
import js.promise
import kotlin.math.log10
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowArguments::class])
class RecorderTest {
  companion object {
    @BeforeClass
    @JvmStatic
    fun soLoaderInTestMode() = SoLoader.setInTestMode()

    // Samples of 16384 are 0.5 of full scale, whose square is 0.25.
    private val HALF_SCALE = ShortArray(Device.SAMPLE_RATE * 10) { 16384 }
    private val HALF_SCALE_LEVEL = 20 * log10(0.25)
  }

  private lateinit var application: MainApplication
  private lateinit var js: JsSide
  private lateinit var recorder: Recorder

  @Before
  fun setUp() {
    application = RuntimeEnvironment.getApplication() as MainApplication
    js = JsSide(application)
    recorder = application.reactNativeHost.reactInstanceManager.packages
      .filterIsInstance<AppPackage>().single()
      .createNativeModules(js).single() as Recorder
    Device.microphoneHears(HALF_SCALE)
  }

  @After
  fun tearDown() {
    recorder.stopRecording()
  }

  private fun module() =
    Recorder::class.java.getDeclaredField("audioRecorder").apply { isAccessible = true }.get(recorder) as AudioRecorderModule

  private fun record(millis: Long, maxDuration: Int = 60) {
    shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO)
    recorder.startRecording(0, maxDuration, "recording.m4a", 0.1)
    Device.letPass(millis)
  }

  private fun levels() = js.named("onRecording").map { it.second!!["dBFS"] as Double }

  @Test
  fun appPackageMakesTheRecorderModule() {
    val packages = application.reactNativeHost.reactInstanceManager.packages
    assertTrue(packages.any { it is MainReactPackage })
    val appPackage = packages.filterIsInstance<AppPackage>().single()
    assertEquals(listOf("Recorder"), appPackage.createNativeModules(js).map { it.name })
    assertTrue(appPackage.createViewManagers(js).isEmpty())
  }

  @Test
  fun recordsTheMicrophoneAndIgnoresASecondStart() {
    record(700)
    recorder.startRecording(0, 60, "other.m4a", 0.1)
    Device.letPass(1000)
    recorder.stopRecording()

    val positions = js.named("onRecording").map { it.second!!["position"] as Double }
    assertTrue(positions.size >= 10)
    assertEquals(positions.sorted(), positions)
    assertEquals(HALF_SCALE_LEVEL, levels().last(), 1e-9)
    val pcm = File(application.cacheDir, "temp.pcm").readBytes()
    assertTrue(pcm.size >= Device.SAMPLE_RATE * 2)
    // 16384 is written low byte first.
    assertTrue(pcm.toList().chunked(2).all { it == listOf<Byte>(0x00, 0x40) })
    assertFalse(File(application.cacheDir, "other.m4a").exists())
  }

  @Test
  fun recordingEndsByItselfAtMaxDuration() {
    record(1800, maxDuration = 1)

    assertEquals(1, js.named("onRecordingEnd").size)
    assertTrue(js.named("onRecording").all { it.second!!["position"] as Double <= 1.0 })
    assertFalse(module().isRecording())
  }

  @Test
  fun recordingWithoutPermissionFailsAndAsksForIt() {
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    val activity = controller.get()
    js.onHostResume(activity)
    recorder.startRecording(0, 60, "recording.m4a", 0.1)

    assertEquals(listOf("onRecordingFailed" to null), js.events)
    val request = shadowOf(activity).lastRequestedPermission
    assertEquals(200, request.requestCode)
    assertArrayEquals(arrayOf(Manifest.permission.RECORD_AUDIO), request.requestedPermissions)

    // The activity's delegate holds the module until the module accepts the result, on resume.
    val delegate = ReactActivity::class.java.getDeclaredField("mDelegate").apply { isAccessible = true }.get(activity)
    val listener = ReactActivityDelegate::class.java.getDeclaredField("mPermissionListener").apply { isAccessible = true }
    assertSame(module(), listener.get(delegate))
    activity.onRequestPermissionsResult(200, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
    controller.pause().resume()
    assertNull(listener.get(delegate))
  }

  @Test
  fun onlyAGrantedRequest200IsTheRecordPermission() {
    val permissions = arrayOf(Manifest.permission.RECORD_AUDIO)
    val granted = intArrayOf(PackageManager.PERMISSION_GRANTED)
    assertTrue(module().onRequestPermissionsResult(200, permissions, granted))
    assertFalse(module().onRequestPermissionsResult(201, permissions, granted))
    assertFalse(module().onRequestPermissionsResult(200, permissions, intArrayOf(PackageManager.PERMISSION_DENIED)))
    assertFalse(module().onRequestPermissionsResult(200, permissions, intArrayOf()))
  }

  @Test
  fun stopAndSuspendEndTheRecording() {
    record(300)
    recorder.stopRecording()
    recorder.suspendRecording()
    val count = js.events.size
    Device.letPass(300)
    assertEquals(count, js.events.size)
    assertTrue(js.named("onSuspendedRecording").isEmpty())

    record(300)
    recorder.suspendRecording()
    recorder.suspendRecording()
    assertEquals(1, js.named("onSuspendedRecording").size)

    record(300)
    js.onHostPause()
    assertEquals(2, js.named("onSuspendedRecording").size)
    assertFalse(module().isRecording())
  }

  @Test
  fun headsetBroadcastsSwitchTheMonitor() {
    fun receive(intent: Intent): Boolean {
      application.sendBroadcast(intent)
      shadowOf(Looper.getMainLooper()).idle()
      return module().isHeadsetConnected
    }
    assertTrue(receive(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1)))
    assertFalse(receive(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0)))
    assertTrue(receive(Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
      .putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_CONNECTED)))
    assertFalse(receive(Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY)))
  }

  @Test
  fun getDataAsBase64ResolvesTheAacFile() {
    Device.hasAacEncoder()
    record(1200)
    recorder.stopRecording()
    Device.letPass(200)

    val result = CompletableFuture<Any?>()
    recorder.getDataAsBase64(promise(result))
    val bytes = Base64.decode(result.get(30, TimeUnit.SECONDS) as String, Base64.NO_WRAP)
    assertTrue(bytes.isNotEmpty())
    assertArrayEquals(File(application.cacheDir, "recording.m4a").readBytes(), bytes)
  }

  @Test
  fun getDataAsBase64RejectsWithoutARecording() {
    val result = CompletableFuture<Any?>()
    recorder.getDataAsBase64(promise(result))
    val error = assertThrows(ExecutionException::class.java) { result.get(5, TimeUnit.SECONDS) }
    assertEquals("No uriAudio", error.cause!!.message)
  }

  private fun recordForPlayback(encoded: Boolean = true) {
    record(1500)
    recorder.stopRecording()
    Device.letPass(200)
    if (encoded) Device.playerKnows(File(application.cacheDir, "recording.m4a").absolutePath, File(application.cacheDir, "temp.pcm"))
  }

  @Test
  fun playsTheRecordingWithItsLevelsToTheEnd() {
    recordForPlayback(encoded = false)
    // Before it is encoded the recording can't be opened; that leaves no player behind.
    recorder.play()
    assertNull(recorder.mediaPlayer)
    Device.playerKnows(File(application.cacheDir, "recording.m4a").absolutePath, File(application.cacheDir, "temp.pcm"))
    val levels = levels()
    recorder.play()
    Device.letPass(300)
    // A second play while playing keeps one polling thread.
    recorder.play()
    Device.letPass(1700)

    val playing = js.named("onPlaying").map { it.second!! }
    assertTrue(playing.size >= 10)
    for (event in playing) {
      val position = (event["position"] as Number).toInt()
      assertEquals(levels.getOrElse(position) { levels.last() }, event["dBFS"] as Double, 0.0)
    }
    assertEquals(1, js.named("onPlayingEnd").size)
    assertNull(recorder.mediaPlayer)
    assertTrue(Thread.getAllStackTraces().keys.none { it.name == "MediaPlayerHandlerThread" })
  }

  @Test
  fun pauseResumesWhereItStoppedAndStopEnds() {
    recordForPlayback()
    recorder.play()
    Device.letPass(500)
    recorder.pause()
    val paused = recorder.mediaPlayer!!.currentPosition
    Device.letPass(300)
    val count = js.named("onPlaying").size
    Device.letPass(300)
    assertEquals(count, js.named("onPlaying").size)

    recorder.play()
    Device.letPass(200)
    assertTrue(js.named("onPlaying").drop(count).all { (it.second!!["position"] as Number).toInt() >= paused / 100 })
    recorder.stop()
    assertEquals(1, js.named("onPlayingEnd").size)
    assertNull(recorder.mediaPlayer)
  }

  @Test
  fun playOrStopWithNothingRecordedPlaysNothing() {
    recorder.play()
    Device.letPass(200)
    assertNull(recorder.mediaPlayer)
    assertTrue(js.events.isEmpty())
    recorder.stop()
    assertEquals(listOf("onPlayingEnd" to null), js.events)
  }
}
