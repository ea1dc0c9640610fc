/*
 * Builds the action's presenter by passing a one-element set holding DebugTaskModifierKind to
 * runInContext on the builder.
 */
package fleet.frontend.debug

import fleet.frontend.debug.v2.DebugTaskModifierKind
import fleet.frontend.run.api.v2.internal.runInContext

import noria.model.ActionBuilder
import noria.model.Presenter

internal object DebugActionsInstallDebugActionsClosure11: (ActionBuilder) -> Presenter {
  override fun invoke(builder: ActionBuilder): Presenter =
    builder.runInContext(setOf(DebugTaskModifierKind))
}
