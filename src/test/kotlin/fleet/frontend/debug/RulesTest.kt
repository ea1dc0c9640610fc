/*
 * Checks helpers directly rather than through the UI: the toggle action's name and flag, address
 * parsing, and the unavailability of session actions without a session.
 */
package fleet.frontend.debug

import com.jetbrains.rhizomedb.Db
import fleet.common.debug.DebugBreakpointEntity
import fleet.kernel.shared
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

/** The rules the jobs rest on: breakpoint action names, addresses for a manual attach, commands without a session. */
class RulesTest : DebugHostTest() {
  @Test
  fun `Toggle Breakpoint Enabled is named after what it will do to the breakpoints`() {
    cmd("open examples/Account.kt")
    cmd("gutter 5")
    cmd("gutter 11")
    val all = DebugBreakpointEntity.all().toList()
    assertEquals("Disable Breakpoints" to false, toggleBreakpointsActionName(all))
    // Disabling only the first breakpoint makes the set mixed, and the name then offers Enable
    // with the flag true.
    Db.transact { shared { all.first().setEnabled(false) } }
    assertEquals("Enable Breakpoints" to true, toggleBreakpointsActionName(all))
    // With one breakpoint the name is singular.
    assertEquals("Disable Breakpoint" to false, toggleBreakpointsActionName(all.drop(1)))
  }

  @Test
  fun `an address is host and port, or a port on localhost, and anything else has no port`() {
    assertEquals(HostPort("example.org", 5005), resolveAddress("example.org:5005"))
    assertEquals(HostPort("localhost", 5005), resolveAddress("5005"))
    // A non-numeric port keeps the host but gives no port.
    assertEquals(HostPort("example.org", null), resolveAddress("example.org:port"))
    // With two colons the text is not split at all, so neither host nor port is set.
    assertEquals(HostPort(null, null), resolveAddress("a:b:5005"))
  }

  @Test
  fun `session commands are not available without a session`() {
    cmd("open examples/Account.kt")
    assertEquals("action debug/resume: not available", cmd("action debug/resume"))
    assertEquals("action debug/step-over: not available", cmd("action debug/step-over"))
  }
}
