package fleet.frontend.debug

import fleet.common.debug.suspension
import fleet.common.run.api.isTerminal
import fleet.host.backend.DebugBackend
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** Resume, pause, stop and the steps, sent through the session's channel. */
class SessionCommandsTest : DebugHostTest() {
  private fun suspendedAt(line: Int) = assertTrue(lastEvent.contains("suspended at Account.kt:$line"), lastEvent)

  @Test
  fun `the steps move by frame depth`() {
    // From 19 in main: step into enters deposit at 5, step over goes to 6, step out returns to 20,
    // and force step into lands at 18.
    debugTo(19)
    cmd("action debug/step-into")
    suspendedAt(5)
    cmd("action debug/step-over")
    suspendedAt(6)
    cmd("action debug/step-out")
    suspendedAt(20)
    cmd("action debug/force-step-into")
    suspendedAt(18)
    // Text from "(" on is stripped, so only the command names are compared.
    assertEquals(listOf("StepInto", "StepOver", "StepOut", "ForceStepInto"),
                 DebugBackend.commands.map { it.substringAfter(": ").substringBefore("(") })
  }

  @Test
  fun `resume runs to the next breakpoint, pause suspends a waiting program, stop ends the session`() {
    debugTo(19)
    cmd("action debug/resume")
    suspendedAt(19)
    cmd("action debug/resume")
    // After the second resume the session is no longer suspended; the program waits in readLine,
    // where pause then stops it.
    assertTrue(session.suspension == null)
    cmd("action debug/pause")
    assertEquals("Account.kt: suspended at readLine (paused)", lastEvent)
    cmd("action debug/stop")
    assertTrue(session.parent.status.isTerminal())
  }
}
