/*
 * Wraps a File as a Source whose equality and hash follow the file, built only through the
 * companion factories.
 */
package app.source

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.InputStream

class FileSource private constructor(val file: File) : Source {
    @Throws(FileNotFoundException::class)
    override fun openStream(): InputStream {
        // Opens a new stream on each call, which the caller must close.
        return FileInputStream(file)
    }

    override fun equals(other: Any?): Boolean {
        return if (other != null && other is FileSource) {
            file == other.file
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        return file.hashCode()
    }

    override fun size(): Long {
        // File.length() returns 0 for a missing file rather than throwing.
        return file.length()
    }

    companion object {
        @JvmStatic
        fun create(file: File): FileSource {
            return FileSource(file)
        }

        @JvmStatic
        fun createOrNull(file: File?): FileSource? {
            // A null file yields null instead of a FileSource.
            return if (file != null) FileSource(file) else null
        }
    }
}
