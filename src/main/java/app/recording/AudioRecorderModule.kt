/*
 * Captures mono 16-bit PCM from the microphone on a background thread, writes it to a cache file,
 * and passes the same chunks to an AudioTrack for live monitoring and to a level meter for a
 * decibel reading. startRecording builds the recorder and track, then starts three things: a
 * HandlerThread tick loop that reports level and elapsed time and enforces maxDuration, a playback
 * thread, and the read loop. All of these loops run only while the volatile state is RECORDING, so
 * stopRecording ends them by changing that state. A broadcast receiver follows headset changes and
 * mutes or unmutes monitoring. encodeRecording later hands the PCM file to AacEncoder and resolves
 * a promise with the Base64 of the encoded file.
 */
package app.recording

import android.Manifest
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.media.AudioDeviceInfo
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioRecord
import android.media.AudioTrack
import android.media.MediaRecorder
import android.os.Handler
import android.os.HandlerThread
import android.preference.PreferenceManager
import android.util.Base64
import android.util.Log
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.modules.core.PermissionAwareActivity
import com.facebook.react.modules.core.PermissionListener
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.Collections
import kotlin.concurrent.thread
import kotlin.math.log10
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking

/**
 * Implements PermissionListener so the RECORD_AUDIO request made by startRecording reports back
 * through onRequestPermissionsResult.
 */
class AudioRecorderModule(private val reactContext: ReactApplicationContext) : PermissionListener {
  init {
    // The stored gain setting is read, but the fixed gain below is what gets applied.
    PreferenceManager.getDefaultSharedPreferences(reactContext).getString("microphone_gain", "1.0")!!
  }

  private val sampleRate = 44100
  /**
   * Replaced on each start with twice the minimum AudioRecord size in bytes. The read loop also
   * uses it as a ShortArray length, and AacEncoder receives it.
   */
  private var bufferSize = 4096
  /**
   * One fixed path, so each recording overwrites the last one, and encodeRecording encodes
   * whichever recording was written most recently.
   */
  private val tempFilePath: String = reactContext.cacheDir.absolutePath + "/temp.pcm"

  var isHeadsetConnected = false

  var recordThread: HandlerThread? = null
  var tickHandler: Handler? = null
  private var tickRunnable: Runnable? = null

  private var recordJob: Thread? = null
  private var playbackJob: Thread? = null

  private var audioRecord: AudioRecord? = null
  var audioTrack: AudioTrack? = null

  /**
   * Synchronized because the record thread appends to the tail while the playback thread removes
   * from the head.
   */
  private var playbackBuffer = Collections.synchronizedList(mutableListOf<ShortArray>())

  private val gainMultiplier = 1.0f
  private val audioSourceType = "DEFAULT"

  /**
   * Plays chunks in arrival order, polling every 10 ms when the list is empty, until state leaves
   * RECORDING. It then stops and releases the track. Chunks still queued at stop are not played,
   * and the next start clears them.
   */
  private fun startPlayback() {
    playbackJob = thread(start = true) {
      audioTrack?.play()

      while (state == RecordingState.RECORDING) {
        try {
          if (playbackBuffer.isNotEmpty()) {
            val audioData = playbackBuffer.removeAt(0)
            audioTrack?.write(audioData, 0, audioData.size)
          } else {
            Thread.sleep(10)
          }
        } catch (e: IOException) {
          e.printStackTrace()
        }
      }

      try {
        audioTrack?.stop()
        audioTrack?.release()
        audioTrack = null
      } catch (e: IOException) {
        e.printStackTrace()
      }
    }
  }

  private var levelMeter: LevelMeter? = null

  /**
   * Divides each sample by 32768 into the range [-1, 1), so 16384 becomes 0.5. It then averages
   * levelMeter.samples and takes 20·log10 of that mean, so a mean of 0.01 gives -40. The result is
   * 0.0 when there is no meter, the list is empty, or the mean is not positive.
   */
  private fun calculateDecibels(audioData: ShortArray): Double {
    for (sample in audioData) {
      val normalizedSample = sample / 32768.0
      levelMeter?.addSample(normalizedSample)
    }

    val squaredSamples = levelMeter?.samples ?: mutableListOf()
    return if (squaredSamples.isNotEmpty()) {
      val meanOfSquares = squaredSamples.sum() / squaredSamples.size
      if (meanOfSquares > 0) 20 * log10(meanOfSquares) else 0.0
    } else {
      0.0
    }
  }

  /**
   * Reset to 0.0 at each start, overwritten after every chunk read, and reported by the tick loop.
   */
  var level = 0.0

  init {
    updateHeadsetState()
  }

  // Only ever switches the flag on; unplug events are handled by the receiver.
  private fun updateHeadsetState() {
    val audioManager = reactContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    val devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
    if (devices.any {
        it.type == AudioDeviceInfo.TYPE_WIRED_HEADSET ||
          it.type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES ||
          it.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP ||
          it.type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO
      }
    ) {
      isHeadsetConnected = true
    }
  }

  /**
   * A wired plug event sets the flag from its "state" extra (1 means plugged). A SCO update sets
   * it true only for CONNECTED, and a becoming-noisy event clears it. The new volume is applied to
   * any live track at once.
   */
  private val headsetReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
      if (intent?.action == Intent.ACTION_HEADSET_PLUG) {
        val state = intent.getIntExtra("state", 0)
        isHeadsetConnected = state == 1
      }
      if (intent?.action == AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED) {
        val state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1)
        isHeadsetConnected = state == AudioManager.SCO_AUDIO_STATE_CONNECTED
      }

      if (intent?.action == AudioManager.ACTION_AUDIO_BECOMING_NOISY) {
        isHeadsetConnected = false
      }

      // Monitoring playback is muted unless a headset is connected.
      audioTrack?.setVolume(if (isHeadsetConnected) 1.0f else 0.0f)

    }
  }

  private val intentFilter = IntentFilter().apply {
    addAction(Intent.ACTION_HEADSET_PLUG)
    addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
    addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
  }

  /**
   * Must stay below headsetReceiver and intentFilter, because Kotlin runs initializers in text
   * order and those fields would otherwise not be set yet.
   */
  init {
    reactContext.registerReceiver(headsetReceiver, intentFilter)
  }

  private var outputUri: String? = null

  /**
   * Passes the current sampleRate and bufferSize, so the encoder gets the buffer size chosen by
   * the most recent start.
   */
  private fun convertToAac(
    outputUri: String,
    callback: () -> Unit
  ) {
    Log.d("AudioRecorder", "convertPCMToAAC->uriAudio: $outputUri")

    AacEncoder(
      sampleRate,
      bufferSize,
      tempFilePath,
      outputUri,
      callback
    ).start()
  }

  /**
   * Volatile because the caller's thread, the record thread, the playback thread and the tick
   * thread all read or write it.
   */
  @Volatile var state: RecordingState = RecordingState.STOPPED

  /**
   * Returns silently when the activity is not a PermissionAwareActivity. Request code 200 must
   * match the code checked in onRequestPermissionsResult.
   */
  private fun requestRecordPermission() {
    val activity = reactContext.currentActivity as? PermissionAwareActivity ?: return
    activity.requestPermissions(
      arrayOf(Manifest.permission.RECORD_AUDIO),
      200,
      this
    )
  }

  @SuppressLint("MissingPermission")
  fun startRecording(
    mode: Int,
    maxDuration: Int,
    outputUri: String?,
    updateInterval: Double,
    updateHandler: (Double, Double) -> Unit,
    updateRecordingStatus: (state: RecordingState) -> Unit,
    finishRecordingHandler: () -> Unit,
  ) {
    this.outputUri = outputUri
    level = 0.0
    updateHeadsetState()

    if (reactContext.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
      requestRecordPermission()
      state = RecordingState.FAILED
      updateRecordingStatus(state)
      Log.d("AudioRecorder", "Recording Failed: No permission")
      return
    }

    recordJob = thread(start = true) {
      try {
        val source = when (audioSourceType) {
          "DEFAULT" -> MediaRecorder.AudioSource.DEFAULT
          "MIC" -> MediaRecorder.AudioSource.MIC
          "UNPROCESSED" -> MediaRecorder.AudioSource.UNPROCESSED
          else -> MediaRecorder.AudioSource.UNPROCESSED
        }

        Log.d("AudioRecorder", "gain $gainMultiplier, type $audioSourceType")

        // For example, a minimum of 3584 bytes gives 7168. Each read then asks for 7168 shorts.
        bufferSize = AudioRecord.getMinBufferSize(
          sampleRate,
          AudioFormat.CHANNEL_IN_MONO,
          AudioFormat.ENCODING_PCM_16BIT
        ) * 2

        audioRecord = AudioRecord(
          source,
          sampleRate,
          AudioFormat.CHANNEL_IN_MONO,
          AudioFormat.ENCODING_PCM_16BIT,
          bufferSize
        )

        val audioAttributes = AudioAttributes.Builder()
          .setUsage(AudioAttributes.USAGE_MEDIA)
          .setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN)
          .build()

        val audioFormat = AudioFormat.Builder()
          .setSampleRate(sampleRate)
          .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
          .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
          .build()

        // Uses the same rate and mono 16-bit format as the recorder, so recorded chunks can be
        // written to the track unchanged.
        audioTrack = AudioTrack(
          audioAttributes,
          audioFormat,
          bufferSize,
          AudioTrack.MODE_STREAM,
          AudioManager.AUDIO_SESSION_ID_GENERATE
        ).apply {
          setVolume(if (isHeadsetConnected) 1.0f else 0.0f)
        }

        levelMeter = LevelMeter(sampleRate, 0.400)
        playbackBuffer.clear()
        audioRecord?.startRecording()
        // Set after the recorder starts but before the tick and playback loops begin, so those
        // loops do not exit on their first check.
        state = RecordingState.RECORDING

        updateRecordingStatus(state)

        val startAt = System.currentTimeMillis()

        recordThread = HandlerThread("AudioRecorderHandlerThread")
        recordThread!!.start()
        tickHandler = Handler(recordThread!!.looper)

        // Reposts itself every updateInterval seconds, so 0.25 gives a 250 ms delay. When state is
        // no longer RECORDING, it quits its own thread.
        tickRunnable = object : Runnable {
          override fun run() {
            if (state != RecordingState.RECORDING) {
              tickHandler?.removeCallbacks(this)
              recordThread?.quitSafely()
              return
            }

            val duration = (System.currentTimeMillis() - startAt) / 1000.0

            // With maxDuration 60, a tick at 60.3 s stops recording, reports STOPPED and calls
            // finishRecordingHandler. Returning here keeps the runnable from posting itself again.
            if (duration > maxDuration) {
              this@AudioRecorderModule.stopRecording()
              updateRecordingStatus(RecordingState.STOPPED)
              finishRecordingHandler()
              return
            }

            updateHandler(level, duration)

            tickHandler?.postDelayed(this, (updateInterval * 1000).toLong())
          }
        }

        tickHandler?.postDelayed(tickRunnable!!, (updateInterval * 1000).toLong())

        startPlayback()

        val deferreds = mutableListOf<Job>()

        // Opened before the loop and closed only after every write job has been joined.
        val out = DataOutputStream(FileOutputStream(tempFilePath))

        // Reads until recording stops, writing gain-adjusted 16-bit little-endian PCM to the temp file.
        out.use { runBlocking {
          while (state == RecordingState.RECORDING) {
            try {
              var audioData = ShortArray(bufferSize)
              val readSize = audioRecord?.read(audioData, 0, audioData.size) ?: 0

              if (readSize > 0) {
                // Only the samples read are kept, so a short read near stop adds no stale zeros.
                audioData = audioData.copyOf(readSize)
                // Each job writes after the one before it, so the chunks reach the file in order.
                val previous = deferreds.lastOrNull()
                // Sample conversion runs in parallel on Dispatchers.Default, but each write waits
                // on the previous job.
                val deferred = async(Dispatchers.Default) {
                  try {
                    val byteBuffer = ByteArray(audioData.size * 2)
                    for (i in audioData.indices) {
                      // Clamping keeps the scaled value within 16 bits; with a gain of 2, a sample
                      // of 20000 would become 32767. The low byte is stored first, so -2 (0xFFFE)
                      // becomes FE FF.
                      val adjustedSample = (audioData[i] * gainMultiplier).coerceIn(-32768f, 32767f).toInt()
                      byteBuffer[i * 2] = (adjustedSample and 0xFF).toByte()
                      byteBuffer[i * 2 + 1] = (adjustedSample shr 8 and 0xFF).toByte()
                    }
                    previous?.join()
                    out.write(byteBuffer)
                  } catch (e: IOException) {
                    e.printStackTrace()
                  }
                }
                deferreds.add(deferred)
                // The same array goes to playback and to the meter, while the conversion job only
                // reads it.
                playbackBuffer.add(audioData)
                level = calculateDecibels(audioData)
              }
            } catch (e: IOException) {
              e.printStackTrace()
            }
          }

          // Waits for every pending write before the stream is closed.
          deferreds.forEach { it.join() }

          try {
            out.flush()
            out.close()
          } catch (e: IOException) {
            e.printStackTrace()
          }
        } }
      } catch (e: Exception) {
        // Any exception during setup or reading marks the recording FAILED, releases the recorder
        // and reports the failure.
        state = RecordingState.FAILED
        audioRecord?.release()
        audioRecord = null
        updateRecordingStatus(state)
        e.printStackTrace()
      }
    }
  }

  /**
   * Does nothing unless the state is RECORDING. Setting STOPPED is what ends the read, playback
   * and tick loops. Once audioRecord is null, any later read in the loop returns 0 and writes
   * nothing.
   */
  fun stopRecording() {
    Log.d("AudioRecorder", "Stop recording called (state: $state)")
    if (state == RecordingState.RECORDING) {
      if (tickRunnable != null && tickHandler != null) {
        tickHandler!!.removeCallbacks(tickRunnable!!)
      }

      recordThread?.quitSafely()

      tickHandler = null
      tickRunnable = null
      recordThread = null

      state = RecordingState.STOPPED

      audioRecord?.stop()
      audioRecord?.release()
      audioRecord = null
    }
  }

  fun isRecording(): Boolean {
    return state == RecordingState.RECORDING
  }

  /**
   * Returns true only for request 200 when the first result is granted. Recording is not restarted
   * here.
   */
  override fun onRequestPermissionsResult(
    requestCode: Int,
    permissions: Array<out String>,
    grantResults: IntArray
  ): Boolean {
    when (requestCode) {
      200 -> {
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          return true
        }
      }
    }
    return false
  }

  /**
   * Rejects a null uri. Otherwise it encodes the PCM file into uriAudio, and when the encoder's
   * callback runs, it reads the whole output file into memory. The promise resolves with
   * single-line Base64 (NO_WRAP), or rejects if the file is missing or cannot be read.
   */
  fun encodeRecording(uriAudio: String?, promise: Promise) {
    if (uriAudio == null) {
      promise.reject(Exception("No uriAudio"))
      return
    }

    convertToAac(
      uriAudio,
      callback = {
        try {
          val file = File(uriAudio)

          if (!file.exists()) {
            Log.d("AudioRecorder", "File \"$uriAudio\" does not exist")
            throw Exception("No file")
          }

          // The file length is cast to Int, and readFully must fill exactly that many bytes or it
          // throws.
          val bytes = ByteArray(file.length().toInt())

          DataInputStream(FileInputStream(file)).use { it.readFully(bytes) }

          promise.resolve(Base64.encodeToString(bytes, Base64.NO_WRAP))
        } catch (e: Exception) {
          promise.reject(e)
        }
      }
    )
  }
}
