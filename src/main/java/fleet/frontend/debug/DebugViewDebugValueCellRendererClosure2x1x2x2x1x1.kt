package fleet.frontend.debug

import fleet.common.debug.DebugVariableEntityAction

/**
 * Reads the value a variable action carries, which may be null.
 */
internal class DebugViewDebugValueCellRendererClosure2x1x2x2x1x1(private val action: DebugVariableEntityAction) : () -> String? {
  override fun invoke(): String? = action.value
}
