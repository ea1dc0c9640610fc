// Stand-in for the host IDE: Compose's alignments (inert).
package androidx.compose.ui

interface Alignment {
  interface Vertical

  companion object {
    val Top: Vertical = object : Vertical {}
    val CenterVertically: Vertical = object : Vertical {}
    val TopStart: Alignment = object : Alignment {}
    val CenterStart: Alignment = object : Alignment {}
    val TopEnd: Alignment = object : Alignment {}
  }
}
