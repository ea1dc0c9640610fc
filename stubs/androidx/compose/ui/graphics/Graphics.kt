// Stand-in for the host IDE: Compose's colours and shapes. Inert values: nothing is drawn.
package androidx.compose.ui.graphics

data class Color(val argb: Long) {
  companion object {
    val Transparent = Color(0x00000000L)
    val Black = Color(0xFF000000L)
    val White = Color(0xFFFFFFFFL)
  }
}

interface Shape

object RectangleShape : Shape
