/*
 * Declares a database entity type that links one debugger id to a function building an exception
 * breakpoint from a string.
 */
package fleet.frontend.debug

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.Indexing
import fleet.protocol.debug.DebuggerId
import fleet.protocol.debug.ExceptionBreakpoint

data class ExceptionBreakpointFactoryEntity(override val eid: Int) : Entity {
  companion object : EntityType<ExceptionBreakpointFactoryEntity>(ExceptionBreakpointFactoryEntity::class, ExceptionBreakpointFactoryEntityCompanionClosure) {
    /**
     * Indexed as unique, so no two factory entities share a debugger id.
     */
    val DebuggerIdAttr = requiredValue("debuggerId", DebuggerId.serializer(), Indexing.UNIQUE)
    /**
     * Kept as a transient attribute, unlike the serialized debugger id above.
     */
    val FactoryAttr = requiredTransient<(String) -> ExceptionBreakpoint>("factory")
  }

  val debuggerId by DebuggerIdAttr
  val factory by FactoryAttr
}
