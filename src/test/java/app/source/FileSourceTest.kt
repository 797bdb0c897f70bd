package app.source

import java.io.File
import java.io.FileNotFoundException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class FileSourceTest {
  @get:Rule
  val folder = TemporaryFolder()

  @Test
  fun readsAndMeasuresTheFile() {
    val file = folder.newFile("data.bin").apply { writeBytes(byteArrayOf(1, 2, 3)) }
    val source: Source = FileSource.create(file)
    assertEquals(listOf<Byte>(1, 2, 3), source.openStream().use { it.readBytes() }.toList())
    assertEquals(3L, source.size())
  }

  @Test
  fun aMissingFileHasSizeZeroButCannotBeOpened() {
    val source = FileSource.create(File(folder.root, "missing"))
    assertEquals(0L, source.size())
    assertThrows(FileNotFoundException::class.java) { source.openStream() }
  }

  @Test
  fun createOrNullAndEqualityByThePathAsWritten() {
    assertNull(FileSource.createOrNull(null))
    val file = File(folder.root, "data.bin")
    assertEquals(FileSource.create(file), FileSource.createOrNull(File(file.path)))
    assertEquals(FileSource.create(file).hashCode(), FileSource.create(File(file.path)).hashCode())
    assertNotEquals(FileSource.create(file), FileSource.create(File(folder.root, "./data.bin")))
    assertNotEquals(FileSource.create(file), file)
  }
}
