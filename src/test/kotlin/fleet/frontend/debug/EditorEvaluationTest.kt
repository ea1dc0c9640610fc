/*
 * Checks evaluation from the editor: Quick Evaluate on a caret or selection, Alt+hover links, and
 * the floating toolbar's buttons. The toolbar test clicks tree nodes directly, then settles the
 * host before reading results.
 */
package fleet.frontend.debug

import fleet.host.Host
import fleet.host.backend.DebugBackend
import fleet.host.editor.EditorSurface
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** Quick evaluation in the editor, Alt+hover links, the floating debug toolbar. */
class EditorEvaluationTest : DebugHostTest() {
  /**
   * single() requires exactly one open editor surface.
   */
  private val editor get() = Host.surfaces.filterIsInstance<EditorSurface>().single().tree

  @Test
  fun `Quick Evaluate Expression shows the selection's value in a popup, and none on blank space`() {
    debugTo(5)
    cmd("caret 5:1")
    cmd("action debug/quick-evaluate-expression")
    assertFalse(shown("editor").contains("popup"))
    // Columns 16 to 31 span the 15 characters of account.balance.
    cmd("select 5:16 5:31")
    cmd("action debug/quick-evaluate-expression")
    assertTrue(shown("editor").contains("popup") && shown("editor").contains("account.balance = 10"))
  }

  @Test
  fun `Alt+hover links the expression under the mouse and a click evaluates it`() {
    debugTo(5)
    cmd("hover 5:25 alt")
    assertTrue(shown("editor").contains("link \"account.balance\" [Eval]"))
    cmd("click account.balance")
    assertTrue(shown("editor").contains("account.balance = 10"))
  }

  @Test
  fun `the floating toolbar controls the session from the editor and goes to its console`() {
    debugTo(5)
    // The node is clicked directly rather than through a command, and !! fails the test if the
    // button is missing.
    editor.find("Step Over", "click")!!.perform("click")
    // settle lets the click's effects finish before the backend log is read.
    Host.settle()
    assertEquals("Account.kt: StepOver", DebugBackend.commands.last())
    editor.find("Go to Debugger Console", "click")!!.perform("click")
    Host.settle()
    assertTrue(shown("view debugger-console").contains("Opening balance: 10"))
  }
}
