// Stand-in for the host IDE: fleet.protocol.run.v2, task types and task modifiers.
package fleet.protocol.run.v2

import kotlinx.serialization.KSerializer

data class TaskModifierKind(val id: String)

class TaskModifier<T>(val kind: TaskModifierKind, serializer: KSerializer<T>)

interface TaskType<T> {
  val id: String
}
