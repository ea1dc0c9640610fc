package fleet.frontend.debug

import fleet.common.debug.DebugBreakpointEntity
import fleet.frontend.navigation.Views
import fleet.protocol.debug.ExceptionBreakpoint
import fleet.protocol.debug.LineBreakpoint
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** Line breakpoints from the editor and the Breakpoints tab, their settings, exception breakpoints. */
class BreakpointsTest : DebugHostTest() {
  /**
   * Only line breakpoints pass the type filter; exception breakpoints are left out.
   */
  private val lines get() = DebugBreakpointEntity.all().map { it.debugBreakpoint.unwrap() }.filterIsInstance<LineBreakpoint>()
  /**
   * Enabled flags of every breakpoint, in DebugBreakpointEntity.all() order, exception ones
   * included.
   */
  private val enabled get() = DebugBreakpointEntity.all().map { it.debugBreakpoint.enabled }

  private fun editorLine(n: Int) = shown("editor").lines().first { it.contains("line \"${n.toString().padStart(2)}  ") }

  @Test
  fun `Toggle Breakpoint at the caret and a gutter click add and remove a line breakpoint`() {
    cmd("open examples/Account.kt")
    cmd("caret 6")
    cmd("action debug/toggle-breakpoint")
    assertEquals(listOf(5), lines.map { it.line })
    cmd("gutter 11")
    assertTrue(editorLine(11).contains("breakpoint"))
    // Gutter clicks toggle, so clicking 6 removes the breakpoint the caret action set, and
    // clicking 11 removes the earlier one, leaving none.
    cmd("gutter 6")
    cmd("gutter 11")
    assertEquals(emptyList<LineBreakpoint>(), lines)
  }

  @Test
  fun `a line's breakpoint is disabled and removed from the editor`() {
    cmd("open examples/Account.kt")
    cmd("gutter 5")
    cmd("action debug/toggle-breakpoint-enabled")
    assertEquals(listOf(false), enabled)
    // A disabled breakpoint keeps its editor marker, shown as "breakpoint disabled".
    assertTrue(editorLine(5).contains("breakpoint disabled"))
    cmd("action debug/delete-breakpoint")
    assertEquals(0, DebugBreakpointEntity.all().size)
  }

  @Test
  fun `the Breakpoints tab lists breakpoints, toggles and removes the selected one and opens its line`() {
    cmd("open examples/Account.kt")
    cmd("gutter 5")
    cmd("gutter 11")
    assertTrue(cmd("view breakpoints").contains("Account.kt:11"))
    cmd("focus Account.kt:11")
    assertEquals(10, Views.fileNavigations.last().line)
    cmd("action debug/toggle-breakpoint-enabled")
    assertEquals(listOf(true, false), enabled)
    cmd("action debug/delete-breakpoint")
    assertEquals(listOf(4), lines.map { it.line })
  }

  @Test
  fun `the settings of a breakpoint open under its line`() {
    cmd("open examples/Account.kt")
    cmd("gutter 5")
    cmd("action debug/open-breakpoint-settings")
    cmd("type amount > 5")
    val editor = shown("editor")
    assertTrue(editor.contains("Condition") && editor.contains("Log"), editor)
    assertTrue(editor.contains("input \"amount > 5\"") && editorLine(1).contains("line \" 1  // A small"), editor)
  }

  @Test
  fun `an exception breakpoint added in the Breakpoints tab stops where the exception is thrown`() {
    cmd("view breakpoints")
    cmd("click icon/add")
    cmd("type IllegalStateException")
    cmd("enter")
    // The cast throws if any breakpoint is not an exception breakpoint; here the only one is.
    assertEquals(listOf("IllegalStateException"),
                 DebugBreakpointEntity.all().map { (it.debugBreakpoint.unwrap() as ExceptionBreakpoint).exceptionClassName })
    assertTrue(cmd("view breakpoints").contains("Exception Breakpoints"))
    debugTo()
    // debugTo with no lines sets no line breakpoint, so only the exception breakpoint can stop the
    // run after resume.
    cmd("action debug/pause") // the program waits for input at line 22
    cmd("action debug/resume")
    assertTrue(lastEvent.contains("suspended at Account.kt:11"), lastEvent)
    // The stop at 11 comes from the exception breakpoint, so that line has no line-breakpoint
    // marker.
    assertFalse(editorLine(11).contains("breakpoint"))
    assertTrue(shown("editor").contains("exception"))
  }
}
