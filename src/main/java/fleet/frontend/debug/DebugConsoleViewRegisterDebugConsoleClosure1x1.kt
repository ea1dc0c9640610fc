/*
 * A no-argument callback that does nothing when invoked.
 */
package fleet.frontend.debug

internal object DebugConsoleViewRegisterDebugConsoleClosure1x1 : () -> Unit {
  override fun invoke() {}
}
