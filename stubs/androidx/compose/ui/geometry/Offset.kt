// Stand-in for the host IDE: Compose's geometry (a pointer position). Inert.
package androidx.compose.ui.geometry

data class Offset(val x: Float, val y: Float) {
  companion object {
    val Zero = Offset(0f, 0f)
  }
}
