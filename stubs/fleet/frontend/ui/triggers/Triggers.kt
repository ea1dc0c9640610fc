// Stand-in for the host IDE: the ids of the debugger's and the runner's actions, and the messages they are shown with.
package fleet.frontend.ui.triggers

import noria.model.ActionId

enum class DebugActionIds(idString: String) {
  AttachToProcess("debug/attach-to-process"),
  CancelProvider("debug/cancel-provider"),
  ContextMenu("debug/context-menu"),
  DebugInContext("debug/debug-in-context"),
  DeleteBreakpoint("debug/delete-breakpoint"),
  DropFrame("debug/drop-frame"),
  ForceStepInto("debug/force-step-into"),
  JumpToDebugConsole("debug/jump-to-debug-console"),
  OpenBreakpointSettings("debug/open-breakpoint-settings"),
  Pause("debug/pause"),
  Resume("debug/resume"),
  StepInto("debug/step-into"),
  StepOut("debug/step-out"),
  StepOver("debug/step-over"),
  Stop("debug/stop"),
  ToggleBreakpoint("debug/toggle-breakpoint"),
  ToggleBreakpointEnabled("debug/toggle-breakpoint-enabled"),
  ToggleHiddenFrames("debug/toggle-hidden-frames");

  val id: ActionId = ActionId(idString)
}

enum class DebugVarsActionIds(idString: String) {
  AddWatch("debug/vars/add-watch"),
  CopyVarDef("debug/vars/goto-definition"),
  CopyVarName("debug/vars/copy-name"),
  CopyVarType("debug/vars/goto-type-definition"),
  CopyVarValue("debug/vars/copy-value"),
  DeleteWatch("debug/vars/delete-watch"),
  EditWatch("debug/vars/edit-watch"),
  Open("debug/vars/open"),
  OpenWatchContextMenu("debug/vars/open-watch-context-menu");

  val id: ActionId = ActionId(idString)
}

enum class DebugNotebookActionIds(idString: String) {
  ArrowDown("debug/notebook/arrow-down"),
  ArrowUp("debug/notebook/arrow-up"),
  Confirm("debug/notebook/confirm");

  val id: ActionId = ActionId(idString)
}

enum class RunActionId(idString: String) {
  Rerun("run/rerun");

  val id: ActionId = ActionId(idString)
}

enum class DebugVarsMessages(val text: String) {
  AddWatch("Add Watch"),
  DeleteWatch("Delete Watch"),
  EditWatch("Edit Watch");

  fun use(id: ActionId): String = "$text ($id)"
}
