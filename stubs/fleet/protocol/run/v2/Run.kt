// Stand-in for the host IDE: fleet.protocol.run.v2, task types and task modifiers.
package fleet.protocol.run.v2

import kotlinx.serialization.KSerializer

data class TaskModifierKind(val id: String)

/** A modifier of tasks (e.g. "debug") with the serializer of its value. */
class TaskModifier<T>(val kind: TaskModifierKind, val serializer: KSerializer<T>) {
  override fun toString(): String = "TaskModifier(${kind.id})"
}

/** A kind of task that a language plug-in declares; [T] is its parameters. */
interface TaskType<T> {
  val id: String
}
