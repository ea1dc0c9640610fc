/*
 * Chooses the hoverable kind, or none, for the keyboard modifiers held during a pointer hover by
 * delegating to evalHoverSelector.
 */
package fleet.frontend.debug

import androidx.compose.ui.input.pointer.PointerKeyboardModifiers

import noria.model.components.editor.HoverableKind

internal object DebugActionsInstallDebugActionsClosure2 : (PointerKeyboardModifiers) -> HoverableKind? {
  override fun invoke(pointerKeyboardModifiers: PointerKeyboardModifiers): HoverableKind? =
    evalHoverSelector(pointerKeyboardModifiers)
}
