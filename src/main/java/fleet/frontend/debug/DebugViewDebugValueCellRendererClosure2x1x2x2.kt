/*
 * Handles a click on a debug value cell. It records a shared DebugVariableEntityAction for the
 * variable, waits for a result on it, then either navigates or fills the full-value state and
 * opens the popup. The action entity is deleted afterwards.
 */
package fleet.frontend.debug

import fleet.common.debug.DebugEntity
import fleet.common.debug.DebugVariableEntityAction
import fleet.frontend.layout.ShowOpts
import fleet.frontend.layout.lastFocusedWindow
import fleet.frontend.navigation.navigate
import fleet.kernel.change
import fleet.kernel.plugins.PluginScope
import fleet.kernel.saga
import fleet.kernel.shared
import fleet.kernel.waitForNotNullWithTimeoutOrNull
import fleet.protocol.debug.DebugVariableAction
import noria.StateCell
import noria.ui.events.HandlerScope

internal class DebugViewDebugValueCellRendererClosure2x1x2x2(private val pluginScope: PluginScope,
                                                             private val entity: DebugEntity,
                                                             private val runAction: DebugVariableAction.RunDebugVariableAction,
                                                             private val fullDebugValueState: StateCell<String?>,
                                                             private val popupIsShown: StateCell<Boolean>) : (HandlerScope) -> Unit {
  override fun invoke(handlerScope: HandlerScope) {
    pluginScope.saga(entity) {
      val action = change {
        shared {
          // The variable attribute links the new action to this debug entity, which is the same
          // entity the saga is scoped to.
          new(DebugVariableEntityAction) { actionEntity ->
            actionEntity.set(DebugVariableEntityAction.variableAttr, entity)
          }
        }
      }
      // Either navigate to the value's location or show the full value in a popup
      if (!runAction.showValuePopup) {
        // A null from the wait skips navigation, but the action is still deleted below.
        waitForNotNullWithTimeoutOrNull { action.location }?.let { location ->
          navigate(location, ShowOpts(requestFocus = true, activate = true, window = lastFocusedWindow()))
        }
      }
      else {
        waitForNotNullWithTimeoutOrNull(f = DebugViewDebugValueCellRendererClosure2x1x2x2x1x1(action))?.let { fullValue ->
          fullDebugValueState.update(DebugViewDebugValueCellRendererClosure2x1x2x2x1x2x1(fullValue))
          // The flag is raised only after the full value is stored, so the popup opens with it
          // present.
          popupIsShown.update { true }
        }
      }
      // Deletion runs after either branch, even when the wait returned null.
      change {
        shared {
          delete(action)
        }
      }
    }
  }
}
