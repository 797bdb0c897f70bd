package app.recording

/**
 * Keeps the squares of the last [seconds] of samples at [sampleRate], oldest first; the recorder
 * averages them into its level.
 */
class LevelMeter(sampleRate: Int, seconds: Double) {
  private val capacity = (sampleRate * seconds).toInt()

  val samples = ArrayDeque<Double>(capacity)

  fun addSample(sample: Double) {
    if (samples.size == capacity) {
      samples.removeFirst()
    }
    samples.addLast(sample * sample)
  }
}
