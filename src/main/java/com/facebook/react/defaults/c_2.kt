package com.facebook.react.defaults

/** Whether Fabric is on: only once the new architecture's entry point has been loaded. */
object c_2 {
    fun a(): Boolean = DefaultNewArchitectureEntryPoint.fabricEnabled
}
