/*
 * Returns false as the starting value, so the popup begins hidden.
 */
package fleet.frontend.debug

@Suppress("Unused")
internal object DebugViewDebugValueCellRendererPopupIsShownClosure2x1x2x1 : () -> Boolean {
  override fun invoke(): Boolean = false
}
