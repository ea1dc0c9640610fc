// Stand-in for the host IDE: Compose's pointer input: a press and the keyboard modifiers held with it.
package androidx.compose.ui.input.pointer

import androidx.compose.ui.geometry.Offset

/**
 * Holds only a position, whereas Compose's class also carries an id, uptime, pressed state and
 * consumption.
 */
class PointerInputChange(val position: Offset)

data class PointerKeyboardModifiers(
  val alt: Boolean = false,
  val altGraph: Boolean = false,
  val ctrl: Boolean = false,
  val shift: Boolean = false,
  val meta: Boolean = false,
  val sym: Boolean = false,
  val function: Boolean = false,
)

val PointerKeyboardModifiers.isAltPressed: Boolean get() = alt
val PointerKeyboardModifiers.isAltGraphPressed: Boolean get() = altGraph
val PointerKeyboardModifiers.isCtrlPressed: Boolean get() = ctrl
val PointerKeyboardModifiers.isShiftPressed: Boolean get() = shift
val PointerKeyboardModifiers.isMetaPressed: Boolean get() = meta
val PointerKeyboardModifiers.isSymPressed: Boolean get() = sym
val PointerKeyboardModifiers.isFunctionPressed: Boolean get() = function
