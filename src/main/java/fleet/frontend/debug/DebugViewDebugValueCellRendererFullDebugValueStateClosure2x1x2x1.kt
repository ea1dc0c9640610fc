/*
 * Returns null as the starting value of the full debug value state.
 */
package fleet.frontend.debug

@Suppress("Unused")
internal object DebugViewDebugValueCellRendererFullDebugValueStateClosure2x1x2x1 : () -> String? {
  override fun invoke(): String? = null
}
