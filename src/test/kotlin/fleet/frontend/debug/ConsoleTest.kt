/*
 * Checks the debugger console: one notebook per session, titled after the debugged file, the
 * program's output once it runs on, and expressions typed and entered in the console.
 */
package fleet.frontend.debug

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** The debugger console's notebooks, the program's output and expressions evaluated in the console. */
class ConsoleTest : DebugHostTest() {
  @Test
  fun `each session gets a notebook that shows the program's output`() {
    debugTo(5)
    cmd("view debugger-console")
    // Exactly one notebook exists, and it is bound to the current session.
    assertEquals(listOf(session), DebugConsoleNotebookEntity.all().map { it.notebook.sessionEntity })
    assertEquals("Account.kt", DebugConsoleNotebookEntity.all().single().notebookId.title)
    cmd("action debug/resume")
    val console = cmd("view debugger-console")
    assertTrue(console.contains("Opening balance: 10") && console.contains("Balance after deposit: 15"), console)
  }

  @Test
  fun `an expression typed in the console is evaluated in the active frame, a wrong one shows its error`() {
    debugTo(5)
    cmd("view debugger-console")
    cmd("type account.balance")
    cmd("enter")
    cmd("type nosuch")
    cmd("enter")
    val console = cmd("view debugger-console")
    assertTrue(console.contains("account.balance = 10"), console)
    assertTrue(console.contains("nosuch = Unresolved reference: nosuch"), console)
    // Typed expressions are stored as notes with visible input, in the order they were entered;
    // notes with hidden input are excluded.
    assertEquals(listOf("account.balance", "nosuch"), NoteEntity.all().filter { !it.isInputHidden }.mapNotNull { it.document?.text?.toString() })
  }
}
