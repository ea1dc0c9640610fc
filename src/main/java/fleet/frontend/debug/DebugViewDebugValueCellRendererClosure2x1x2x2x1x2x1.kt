package fleet.frontend.debug

/**
 * State update that replaces any previous value with the full value.
 */
internal class DebugViewDebugValueCellRendererClosure2x1x2x2x1x2x1(private val fullValue: String) : (String?) -> String? {
  override fun invoke(previous: String?): String? = fullValue
}
