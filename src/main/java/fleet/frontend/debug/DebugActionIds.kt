/*
 * Registers three watch actions for the debugger variables view as key-boundable, then reports
 * each one with the action locations and labels it is grouped under.
 */
package fleet.frontend.debug

import fleet.frontend.actions.ActionGroup
import fleet.frontend.actions.ActionLocation
import fleet.frontend.actions.reportedActions
import fleet.frontend.actions.registerKeyBoundableAction
import fleet.frontend.ui.triggers.DebugVarsActionIds
import fleet.frontend.ui.triggers.DebugVarsMessages
import fleet.kernel.plugins.ContributionScope

internal fun ContributionScope.registerDebugActionIds() {
  registerKeyBoundableAction(DebugVarsActionIds.AddWatch.id)
  registerKeyBoundableAction(DebugVarsActionIds.DeleteWatch.id)
  registerKeyBoundableAction(DebugVarsActionIds.EditWatch.id)

  // AddWatch gets two groups, one per location; the local-selection group passes Int.MIN_VALUE as
  // its third argument where every other group passes 255.
  reportedActions {
    DebugVarsActionIds.AddWatch.id {
      ActionGroup(
        ActionLocation.VAR_SECTION_WATCH_SELECTION,
        DebugVarsMessages.AddWatch.use(DebugVarsActionIds.AddWatch.id),
        255
      )
      ActionGroup(
        ActionLocation.VAR_SECTION_LOCAL_SELECTION,
        DebugVarsMessages.AddWatch.use(DebugVarsActionIds.AddWatch.id),
        -2147483648
      )
    }
  }
  // DeleteWatch and EditWatch are each reported under the watch-selection location only.
  reportedActions {
    DebugVarsActionIds.DeleteWatch.id {
      ActionGroup(
        ActionLocation.VAR_SECTION_WATCH_SELECTION,
        DebugVarsMessages.DeleteWatch.use(DebugVarsActionIds.DeleteWatch.id),
        255
      )
    }
  }
  reportedActions {
    DebugVarsActionIds.EditWatch.id {
      ActionGroup(
        ActionLocation.VAR_SECTION_WATCH_SELECTION,
        DebugVarsMessages.EditWatch.use(DebugVarsActionIds.EditWatch.id),
        255
      )
    }
  }
}
