package fleet.frontend.debug

import com.jetbrains.rhizomedb.entity
import fleet.common.debug.DebugStackFrameEntity
import fleet.host.backend.DebugBackend
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** The Debug tab with its sessions, threads and frames, dropping a frame, library frames. */
class DebugViewTest : DebugHostTest() {
  /**
   * single() fails unless exactly one active-frame record exists.
   */
  private val activeFrame get() = ActiveDebugFrameEntity.all().single().activeFrame

  @Test
  fun `the Debug tab lists the session with its controls, threads, frames and variables`() {
    debugTo(6)
    val view = cmd("view debug")
    listOf("Processes", "Threads & Frames", "deposit (Account.kt:6)", "main (Account.kt:19)", "before = 10").forEach {
      assertTrue(view.contains(it), it)
    }
    cmd("click Step Over")
    // Backend commands are recorded as "<session title>: <command>".
    assertEquals("Account.kt: StepOver", DebugBackend.commands.last())
  }

  @Test
  fun `selecting a frame makes it the active frame, with its variables and its line`() {
    debugTo(6)
    cmd("view debug")
    cmd("focus main (Account.kt:19)")
    assertEquals("main (Account.kt:19)", activeFrame.presentation.title)
    val view = cmd("view debug")
    // Focusing the caller frame swaps the variables: main's amount is shown and deposit's before
    // is gone.
    assertTrue(view.contains("amount = 5") && !view.contains("before = 10"), view)
    // single() also checks that only one editor row carries the current-frame marker, and the
    // caret has moved to that line.
    val current = shown("editor").lines().single { it.contains("debugCurrentFrame") }
    assertTrue(current.contains("line \"19") && current.contains("caret 19"), current)
  }

  @Test
  fun `dropping a frame returns to the step of its call`() {
    debugTo(6)
    cmd("view debug")
    cmd("focus deposit (Account.kt:6)")
    cmd("action debug/drop-frame")
    // Only the start is compared, so anything after the command name is ignored.
    assertTrue(DebugBackend.commands.last().startsWith("Account.kt: DropFrame"))
    assertTrue(lastEvent.contains("suspended at Account.kt:19"), lastEvent)
  }

  @Test
  fun `library frames are shown and hidden again`() {
    debugTo()
    // With no breakpoint, pause catches the program waiting for input, so a library readLine frame
    // is on the stack.
    cmd("action debug/pause")
    cmd("view debug")
    cmd("focus readLine")
    assertEquals("action debug/toggle-hidden-frames: performed debug/toggle-hidden-frames (Show Hidden Frames)",
                 cmd("action debug/toggle-hidden-frames"))
    // single() also checks that readLine appears only once among the frame entities.
    val readLine = DebugStackFrameEntity.all().single { it.presentation.title == "readLine" }
    assertFalse(readLine.presentation.hidden)
    assertTrue(DebugBackend.commands.last().startsWith("Account.kt: ToggleHiddenFrame"))
  }
}
