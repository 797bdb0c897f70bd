/*
 * React Native module "Recorder" that records audio through AudioRecorderModule into the app's
 * cache directory and plays the last recording back with a MediaPlayer, reporting both to
 * JavaScript as device events. While recording, each power sample is sent as "onRecording" and
 * also kept in powers. During playback, a runnable on its own HandlerThread polls the player every
 * 100 ms and sends "onPlaying" with the stored sample for the current position. The JS-called
 * methods and that thread share uriAudio, powers, mediaPlayer and the polling thread, and stop()
 * and the runnable lock on the module instance. startRecording must set uriAudio before play() or
 * getDataAsBase64 can use it.
 */
package jp.co.galtarel.global_innovation_center.chonote

import android.media.MediaPlayer
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import app.recording.AudioRecorderModule
import app.recording.RecordingState
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule

class Recorder(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    private val audioRecorder: AudioRecorderModule
    private var uriAudio: String? = null
    var mediaPlayer: MediaPlayer? = null
    var isAudioPaused: Boolean = false
    /**
     * Holds one dBFS value per recording callback; sendPlayingEvent indexes it by playback
     * position in 100 ms steps.
     */
    private var powers = mutableListOf<Double>()
    lateinit var playerHandler: Handler
    lateinit var playerThread: HandlerThread
    private lateinit var playerRunnable: Runnable

    // Handle the activity's lifecycle events
    private val lifecycleEventListener: LifecycleEventListener =
        object : LifecycleEventListener {
            override fun onHostResume() {
            }

            // Only a pause acts: leaving the activity ends a recording in progress.
            override fun onHostPause() {
                suspendRecording()
            }

            override fun onHostDestroy() {
            }
        }

    init {
        audioRecorder = AudioRecorderModule(reactContext)
        reactContext.addLifecycleEventListener(lifecycleEventListener)
    }

    private fun sendEvent(eventName: String, params: WritableMap?) {
        reactContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit(eventName, params)
    }

    @ReactMethod
    fun getDataAsBase64(promise: Promise) {
        Log.d("Recorder", "getDataAsBase64")
        audioRecorder.encodeRecording(uriAudio, promise)
    }

    fun sendPlayingEvent() {
        try {
            // Example: a currentPosition of 2,350 ms gives index 23; with no player the index is
            // 0.
            val position = (mediaPlayer?.currentPosition ?: 0) / 100
        
            // When playback runs past the stored samples, the last sample is repeated, and with no
            // samples at all 0.0 is sent.
            val dBFS = if (powers.size > position) {
                powers[position]
            } else {
                powers.lastOrNull() ?: 0.0
            }

            val params = Arguments.createMap()
            params.putDouble("dBFS", dBFS)
            params.putInt("position", position)
            sendEvent("onPlaying", params)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getName(): String {
        return "Recorder"
    }

    @ReactMethod
    @Synchronized
    fun pause() {
        Log.d("Recorder", "Pause")
        if (mediaPlayer != null) {
            // The flag tells the polling runnable that playback stopped because of a pause, so it
            // ends its thread without releasing the player.
            isAudioPaused = true
            if (mediaPlayer != null) mediaPlayer!!.pause()
        }
    }

    @ReactMethod
    fun play() {
        Log.d("Recorder", "Play")
        try {
            if (uriAudio == null) {
                throw Exception("uriAudio is null")
            }
            isAudioPaused = false
            // An existing player, such as one left paused, is started again from its position
            // instead of being reopened.
            if (mediaPlayer == null) {
                mediaPlayer = MediaPlayer()
                mediaPlayer!!.setDataSource(uriAudio)
                mediaPlayer!!.prepare()
            }
            // Each play() starts a new polling thread and quits the previous one, which has
            // already quit by itself unless playback was still running.
            if (::playerThread.isInitialized) playerThread.quitSafely()
            playerThread = HandlerThread("MediaPlayerHandlerThread")
            playerThread.start()
            playerHandler = Handler(playerThread.looper)
            
            playerRunnable = object : Runnable {
                // Runs under the same lock as stop(), so a stop from JS can't release the player
                // in the middle of this check.
                override fun run(): Unit = synchronized(this@Recorder) {
                    if(mediaPlayer != null && mediaPlayer!!.isPlaying) {
                        sendPlayingEvent();
                        playerHandler.postDelayed(this, 100);
                    } else {
                        playerHandler.removeCallbacks(this)
                        playerThread.quitSafely()
                        // When playback ended by itself, stop() releases the player and sends
                        // onPlayingEnd; after a pause the player is kept.
                        if (!isAudioPaused) {
                            stop();
                        }
                    }
                }
            }

            mediaPlayer?.start();
            playerHandler.post(playerRunnable);
        } catch (e: Exception) {
            // A player that could not be opened is dropped, so the next play() opens it again.
            mediaPlayer?.release()
            mediaPlayer = null
            println(e)
        }
    }

    @ReactMethod
    fun startRecording(mode: Int, maxDuration: Int, filePath: String?, updateInterval: Double) {
        // A call during a recording is ignored, which keeps the current file and powers.
        if (audioRecorder.isRecording()) {
            return;
        }
        powers = mutableListOf()

        // filePath is relative to the cache directory; a null path leaves uriAudio null, and
        // play() then rejects it.
        uriAudio = if (filePath != null) reactContext.cacheDir.absolutePath + "/" + filePath else null
        audioRecorder.startRecording(mode, maxDuration, uriAudio, updateInterval, { power, position ->
            val params = Arguments.createMap()
            params.putDouble("dBFS", power)
            params.putDouble("position", position)
            sendEvent("onRecording", params)
            powers.add(power)   
        }, { state ->
            if (state == RecordingState.FAILED) {
                sendEvent("onRecordingFailed", null)
            }
        }, {
            sendEvent("onRecordingEnd", null)
        })

    }

    @ReactMethod
    @Synchronized
    fun stop() {
        Log.d("Recorder", "Stop")
        this.isAudioPaused = false
        // Before the first play() there is no polling thread to stop.
        if (::playerRunnable.isInitialized) {
            // Drops a pending poll before the thread quits, so the runnable doesn't touch the
            // player being released below.
            playerHandler.removeCallbacks(playerRunnable)
            playerThread.quitSafely()
        }
        if (mediaPlayer != null) {
            mediaPlayer!!.stop()
            mediaPlayer!!.release()
            mediaPlayer = null
        }
        // Sent even when no player was open.
        sendEvent("onPlayingEnd", null)
    }

    @ReactMethod
    fun stopRecording() {
        Log.d("Recorder", "Stop Recording")
        audioRecorder.stopRecording()
    }

    @ReactMethod
    fun suspendRecording() {
        Log.d("Recorder", "Suspend Recording")
        // The state check means a host pause with nothing recording sends no event.
        if (audioRecorder.state == RecordingState.RECORDING) {
            audioRecorder.stopRecording();
            sendEvent("onSuspendedRecording", null)
        }
    }
}
