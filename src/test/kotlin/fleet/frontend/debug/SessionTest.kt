/*
 * Checks how sessions are started and shown: debugging the task, rerunning it with Debug in
 * Context, the channel and frame reveal on suspend, and attaching from the process list or by
 * port.
 */
package fleet.frontend.debug

import com.jetbrains.rhizomedb.entity
import fleet.common.debug.v2.AdhocDebugSessionEntity
import fleet.common.debug.v2.LaunchStepEntityWrapper
import fleet.host.backend.DebugBackend
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** Debugging a task, the session's connection and reveal on suspend, attach. */
class SessionTest : DebugHostTest() {
  @Test
  fun `debugging the task stops at the breakpoint and Debug in Context debugs it again`() {
    debugTo(5)
    // A session started from the task has the launch-step wrapper as parent; an attached one has
    // AdhocDebugSessionEntity.
    assertTrue(session.parent is LaunchStepEntityWrapper)
    assertEquals("Account.kt: suspended at Account.kt:5 (breakpoint)", lastEvent)
    cmd("action debug/debug-in-context")
    // Debug in Context adds a second session rather than replacing the first.
    assertEquals(2, fleet.common.debug.DebugSessionEntity.all().size)
  }

  @Test
  fun `a suspended session is connected and its frame is revealed in the Debug tab and the editor`() {
    debugTo(5)
    // The lookup by the session attribute finds the channel only once the session is connected.
    assertNotNull(entity(DebugSessionChannelEntity.sessionEntityAttr, session))
    assertTrue(shown("view debug").contains("deposit (Account.kt:5)"))
    assertTrue(shown("editor").lines().any { it.contains(" 5    val before") && it.contains("debugCurrentFrame") })
    cmd("action debug/step-over")
    assertEquals("Account.kt: StepOver", DebugBackend.commands.last())
  }

  @Test
  fun `attaching to a listed process starts a session shown in the Debug tab`() {
    cmd("action debug/attach-to-process")
    // Typing "second" narrows the list to the second run's process before enter attaches to it.
    assertTrue(shown("goto").contains("Account.kt (second run)"))
    cmd("type second")
    cmd("enter")
    assertTrue(session.parent is AdhocDebugSessionEntity)
    assertTrue(shown("view debug").contains("Account.kt"))
  }

  @Test
  fun `Attach Manually attaches to the process on the port, a port nothing listens on shows a message`() {
    cmd("action debug/attach-to-process")
    cmd("type 5005")
    // Typing a bare port offers a manual attach to localhost on that port, matching
    // resolveAddress("5005").
    cmd("focus Attach Manually: localhost:5005")
    cmd("enter")
    assertEquals("Account.kt (second run)", session.title)
    cmd("action debug/attach-to-process")
    cmd("type 5006")
    cmd("enter")
    // attach rethrows the failed Result, and the message ends up in the goto panel instead of
    // failing the test.
    assertTrue(shown("goto").contains("No debuggee listens on localhost:5006"))
  }
}
