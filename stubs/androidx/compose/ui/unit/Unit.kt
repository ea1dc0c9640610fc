// Stand-in for the host IDE: Compose's units (dp, sizes, offsets, layout direction, density). Inert values.
package androidx.compose.ui.unit

import androidx.compose.ui.geometry.Offset

@JvmInline
value class Dp(val value: Float) : Comparable<Dp> {
  operator fun plus(other: Dp): Dp = Dp(value + other.value)

  override fun compareTo(other: Dp): Int = value.compareTo(other.value)

  override fun toString(): String = "${value}dp"
}

val Int.dp: Dp get() = Dp(toFloat())

val Float.dp: Dp get() = Dp(this)

data class DpOffset(val x: Dp, val y: Dp)

data class IntSize(val width: Int, val height: Int)

enum class LayoutDirection { Ltr }

interface Density {
  /**
   * No density scaling, unlike Compose.
   */
  fun Offset.toDpOffset(): DpOffset = DpOffset(x.dp, y.dp)
}
