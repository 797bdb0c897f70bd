package app.colors

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class NamedColorsTest {
  private val colors = NamedColors.getColors()

  private fun channels(name: String) = colors.getValue(name).toList()

  @Test
  fun everyNameHasItsFourChannelsScaledToOne() {
    assertEquals(149, colors.size)
    assertTrue(colors.values.all { it.size == 4 && it.all { channel -> channel in 0f..1f } })
    assertEquals(listOf(1f, 127 / 255f, 80 / 255f, 1f), channels("coral"))
    assertEquals(listOf(0f, 0f, 0f, 0f), channels("transparent"))
    assertEquals(channels("aqua"), channels("cyan"))
    assertEquals(channels("darkgray"), channels("darkgrey"))
    assertEquals("aliceblue", colors.keys.first())
  }
}
