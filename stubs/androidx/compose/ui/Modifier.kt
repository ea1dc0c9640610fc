// Stand-in for the host IDE: Compose's Modifier. It keeps its elements in order so that focus data, context actions
// and collectors can be found on a node; layout and visual modifiers add nothing.
package androidx.compose.ui

import fleet.host.ui.CombinedModifier
import fleet.host.ui.modifierElements

interface Modifier {
  infix fun then(other: Modifier): Modifier {
    val all = modifierElements(this) + modifierElements(other)
    return if (all.isEmpty()) Modifier else CombinedModifier(all)
  }

  /** A modifier that carries behaviour the stand-in keeps (focus data, context actions, …). */
  interface Element : Modifier

  companion object : Modifier
}
