package fleet.frontend.debug

import fleet.common.debug.DebugSessionEntity
import fleet.host.HostRuntime
import fleet.host.backend.DebugBackend
import fleet.host.runCommand
import fleet.host.startHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeEach
import kotlin.io.path.Path

/** Loads DebugPlugin into the stand-in host on the example debuggee and drives it with the start's commands. */
abstract class DebugHostTest {
  @BeforeEach
  fun start() = startHost(Path("examples/account.debuggee.json"))

  @AfterEach
  fun noFailures() = assertEquals(emptyList<String>(), HostRuntime.log.filter { it.startsWith("ERROR") })

  /**
   * Throws when a command produces no output.
   */
  fun cmd(line: String): String = runCommand(line)!!

  /** Opens the example with breakpoints on [lines] and debugs it to the first one. */
  fun debugTo(vararg lines: Int) {
    cmd("open examples/Account.kt")
    // Gutter clicks take the editor's one-based line numbers.
    lines.forEach { cmd("gutter $it") }
    cmd("run debug")
  }

  /**
   * The last session listed, which the tests use as the current one.
   */
  val session: DebugSessionEntity get() = DebugSessionEntity.all().last()

  /** The backend's last event, e.g. "Account.kt: suspended at Account.kt:5 (breakpoint)". */
  val lastEvent: String get() = DebugBackend.events.last()

  /** The outline of the open editor, view or panel whose title contains [name]. */
  fun shown(name: String): String = cmd("show").split("== ").first { it.startsWith(name) || it.contains(name) }
}
