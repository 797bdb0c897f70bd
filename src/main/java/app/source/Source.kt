package app.source

import java.io.IOException
import java.io.InputStream

/** Data that can be read from the start as often as needed. */
interface Source {
    @Throws(IOException::class)
    fun openStream(): InputStream

    fun size(): Long
}
