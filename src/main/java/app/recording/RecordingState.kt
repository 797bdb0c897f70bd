package app.recording

enum class RecordingState {
  RECORDING,
  STOPPED,
  FAILED
}
