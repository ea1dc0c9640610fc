package fleet.frontend.debug

import fleet.common.debug.DebugSessionEntity

import noria.model.ActionBuilder
import noria.model.Presenter
import noria.model.Requirement

// The session commands are available for the session of the context, or else for the first session there is
internal object DebugActionsDebugActionClosure : (ActionBuilder) -> Presenter {
  override fun invoke(actionBuilder: ActionBuilder): Presenter {
    val sessionRequirement: Requirement<DebugSessionEntity?> = actionBuilder.optional(InternalDebugDataKeys.session)
    return actionBuilder.dynamic {
      // Hidden only when the context carries no session and no session exists at all; otherwise
      // the action stays as the builder left it.
      if (getValue(sessionRequirement) == null && DebugSessionEntity.all().isEmpty()) {
        setHidden(true)
      }
    }
  }
}
