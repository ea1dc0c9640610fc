/*
 * Turns an evaluate-expression popup entity into an editor popup bound to the plugin scope, closed
 * when it loses focus, with its content drawn by evaluateExpressionPopup.
 */
package fleet.frontend.debug

import fleet.frontend.editor.components.toEditorPopup
import fleet.kernel.plugins.PluginScope

import noria.model.PopupFocusPolicy
import noria.model.components.editor.EditorPopup

internal object DebugActionsInstallDebugActionsClosure12 : (PluginScope, EvaluateExpressionPopupEntity) -> EditorPopup {
  override fun invoke(pluginScope: PluginScope, popupEntity: EvaluateExpressionPopupEntity): EditorPopup =
    popupEntity.toEditorPopup(
      pluginScope,
      focusPolicy = PopupFocusPolicy.CloseOnUnfocus,
      performableContent = {
        evaluateExpressionPopup(it)
      }
    )
}
