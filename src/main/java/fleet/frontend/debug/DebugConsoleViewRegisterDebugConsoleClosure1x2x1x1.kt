package fleet.frontend.debug

// The console has a single location: navigating to it only brings the view forward
internal object DebugConsoleViewRegisterDebugConsoleClosure1x2x1x1 : suspend (Unit) -> Unit {
  /**
   * Returns at once, with no state to restore.
   */
  override suspend fun invoke(location: Unit) {}
}
