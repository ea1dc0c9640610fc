/*
 * Builds the presenter for a debug action triggered by the follow-hyperlink shortcut. It declares
 * the data keys it reads, then inside a smart-mode dynamic block registers a callback only when
 * every check below passes. Otherwise no callback is set.
 */
package fleet.frontend.debug

import fleet.common.debug.getSuspension
import fleet.common.document.getLocation
import fleet.frontend.actions.FleetDataKeys
import fleet.kernel.plugins.ContributionScope
import fleet.plugins.smartMode.frontend.api.smartModeDynamic
import noria.model.ActionBuilder
import noria.model.CommonDataKeys
import noria.model.CommonTrigger
import noria.model.Presenter
import noria.model.components.editor.EditorDataKeys

internal class DebugActionsInstallDebugActionsClosure3x2(
  private val installScope: ContributionScope
) : (ActionBuilder) -> Presenter {
  override fun invoke(actionBuilder: ActionBuilder): Presenter {
    return with(actionBuilder) {
      shortcut(CommonTrigger.FollowHyperLink)
      // Only the editor entity is required. The session, target offset and keyboard modifiers are
      // optional and may read as null.
      val editorEntityRequirement = required(FleetDataKeys.editorEntity)
      val debugSessionRequirement = optional(InternalDebugDataKeys.session)
      val targetOffset = optional(EditorDataKeys.targetOffset)
      val keyboardModifiers = optional(CommonDataKeys.keyboardModifiers)
      smartModeDynamic {
        // only available while Alt alone is held and the debug session is suspended
        if (getValue(keyboardModifiers)?.isOnlyAltPressed() == true) {
          // When the data context carries no session, falls back to the selected debug session,
          // taken as the second element of the returned pair.
          val session = getValue(debugSessionRequirement)
                        ?: findSelectedDebugSession()?.second
          val suspension = session?.getSuspension()
          if (suspension != null) {
            val editorEntity = getValue(editorEntityRequirement)
            // A document without a location gets no callback, even if the session is suspended.
            editorEntity.document.getLocation()?.let {
              // The callback receives the requirement handles and install scope rather than the
              // values read here.
              callback(DebugActionsInstallDebugActionsClosure3x2x1x1x1(editorEntityRequirement, targetOffset, installScope, debugSessionRequirement))
            }
          }
        }
      }
    }
  }
}
