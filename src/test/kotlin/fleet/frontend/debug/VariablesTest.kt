package fleet.frontend.debug

import fleet.common.debug.BoundDebugWatchEntity
import fleet.common.debug.DebugWatchEntity
import fleet.frontend.navigation.Views
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** The active frame's variables (expand, copy, go to definition) and the watches. */
class VariablesTest : DebugHostTest() {
  @Test
  fun `a variable expands to its fields, copies its value and name and goes to its definitions`() {
    debugTo(6)
    cmd("view debug")
    cmd("expand account = Account")
    assertTrue(cmd("view debug").contains("owner = \"Ada\""))
    cmd("focus account = Account")
    cmd("action debug/vars/copy-value")
    // The copied value is the object's text form with its fields; copy-name gives only the
    // variable name.
    assertEquals("Account(owner=Ada, balance=10)", cmd("clipboard"))
    cmd("action debug/vars/copy-name")
    assertEquals("account", cmd("clipboard"))
    cmd("action debug/vars/goto-definition")
    assertEquals(3, Views.fileNavigations.last().line)
    cmd("focus account = Account")
    cmd("action debug/vars/goto-type-definition")
    assertEquals(1, Views.fileNavigations.last().line)
  }

  @Test
  fun `a watch is added, evaluated in the frame, edited and deleted`() {
    debugTo(6)
    cmd("view debug")
    cmd("focus account = Account")
    cmd("action debug/vars/add-watch")
    cmd("type account.owner")
    cmd("enter")
    assertTrue(cmd("view debug").contains("account.owner = \"Ada\""))
    cmd("focus account.owner")
    cmd("action debug/vars/edit-watch")
    // The typed text is appended to the existing expression, giving account.owner.size.
    cmd("type .size")
    cmd("enter")
    assertEquals(listOf("account.owner.size"), DebugWatchEntity.all().map { it.expression })
    // The edited watch is evaluated at once, and its children's sync state records the error.
    assertTrue(BoundDebugWatchEntity.all().single().childrenSyncState.hasError)
    cmd("expand account.owner.size")
    assertTrue(cmd("view debug").contains("'owner' has no field 'size'"))
    cmd("focus account.owner.size")
    cmd("action debug/vars/delete-watch")
    assertEquals(0, DebugWatchEntity.all().size)
  }

  @Test
  fun `a watch left empty is deleted`() {
    debugTo(6)
    cmd("view debug")
    cmd("focus amount")
    cmd("action debug/vars/add-watch")
    // add-watch creates the watch entity before any text is typed.
    assertEquals(1, DebugWatchEntity.all().size)
    cmd("enter")
    // Confirming with no text deletes the watch that add-watch created.
    assertEquals(0, DebugWatchEntity.all().size)
  }
}
