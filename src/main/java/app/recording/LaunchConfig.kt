package app.recording

/** How the launcher activity starts; the app has only the default. */
enum class LaunchConfig {
  DEFAULT
}
