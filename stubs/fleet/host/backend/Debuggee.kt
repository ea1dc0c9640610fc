// Stand-in for the host IDE: the debugger backend — the debuggee it runs, read from a JSON file that describes the
// program's run step by step. Format (lines 1-based, paths relative to the JSON file; "?" marks an optional key):
// { "debugger": "kotlin-jvm", "task"?: "Account.kt", "thread"?: "main",   debugger id, task name, thread title
//   "files": ["Account.kt"],                                              the program's source files
//   "steps": [ { "stack": [                                               steps in order; frames top first
//       { "function": "deposit", "at"?: "Account.kt:5",                   no "at": a frame without source
//         "library"?: false,                                              a library frame: hidden until shown
//         "variables": [ { "name": "account", "type"?: "Account", "value": "Account(…)", "declared"?: "Account.kt:4",
//           "typeDeclared"?: "Account.kt:2", "fullValue"?: "…", "children"?: [ …variables… ] } ] } ],
//       "output"?: ["a line"],            printed when the program goes on from this step
//       "throws"?: "java.lang.IllegalStateException", "waits"?: true }  ],   waits: running here until paused/stopped
//   "processes"?: [ { "pid": 4242, "title": "…", "debuggee"?: "account.debuggee.json",     offered for attach,
//                     "port"?: 5005 } ] }                                 the debug port it listens on (localhost)
package fleet.host.backend

import kotlinx.serialization.json.*
import java.nio.file.Files
import java.nio.file.Path

/** A place in a source file; [line] is 0-based. */
data class SourcePlace(val file: Path, val line: Int) {
  override fun toString(): String = "${file.fileName}:${line + 1}"
}

class DebuggeeVariable(
  val name: String,
  val type: String?,
  val value: String,
  val children: List<DebuggeeVariable>,
  val declared: SourcePlace?,
  val typeDeclared: SourcePlace?,
  val fullValue: String?,
)

class DebuggeeFrame(val function: String, val place: SourcePlace?, val library: Boolean, val variables: List<DebuggeeVariable>)

class DebuggeeStep(val index: Int, val frames: List<DebuggeeFrame>, val output: List<String>, val throws: String?,
                   val waits: Boolean) {
  val depth: Int get() = frames.size
  val place: SourcePlace? get() = frames.first().place
}

class DebuggeeProcess(val pid: Int, val title: String, val debuggee: Path, val port: Int?)

class Debuggee(
  val path: Path,
  val debuggerId: String,
  val task: String,
  val thread: String,
  val files: List<Path>,
  val steps: List<DebuggeeStep>,
  val processes: List<DebuggeeProcess>,
) {
  companion object {
    fun load(path: Path): Debuggee {
      val file = path.toAbsolutePath().normalize()
      val root = Json.parseToJsonElement(Files.readString(file)).obj("the debuggee file")
      val dir = file.parent
      val reader = Reader(dir)
      return Debuggee(
        path = file,
        debuggerId = root.string("debugger", "the debuggee file"),
        task = root.stringOrNull("task") ?: file.fileName.toString(),
        thread = root.stringOrNull("thread") ?: "main",
        files = root.list("files").mapIndexed { i, f -> dir.resolve(f.string("files[$i]")).normalize() },
        steps = root.list("steps").mapIndexed { i, s -> reader.step(i, s.obj("steps[$i]")) }
          .also { require(it.isNotEmpty()) { "$file: 'steps' is empty" } },
        processes = root.list("processes").mapIndexed { i, p ->
          val o = p.obj("processes[$i]")
          DebuggeeProcess(o.int("pid", "processes[$i]"), o.string("title", "processes[$i]"),
                          dir.resolve(o.stringOrNull("debuggee") ?: file.fileName.toString()).normalize(),
                          (o["port"] as? JsonPrimitive)?.intOrNull)
        },
      )
    }
  }

  private class Reader(val dir: Path) {
    fun step(index: Int, o: JsonObject): DebuggeeStep {
      val where = "steps[$index]"
      val frames = o.list("stack").mapIndexed { i, f -> frame(f.obj("$where.stack[$i]"), "$where.stack[$i]") }
      require(frames.isNotEmpty()) { "$where: 'stack' is empty" }
      return DebuggeeStep(index, frames, o.list("output").mapIndexed { i, l -> l.string("$where.output[$i]") },
                          o.stringOrNull("throws"), o.boolean("waits"))
    }

    fun frame(o: JsonObject, where: String): DebuggeeFrame =
      DebuggeeFrame(o.string("function", where), place(o.stringOrNull("at"), "$where.at"), o.boolean("library"),
                    o.list("variables").mapIndexed { i, v -> variable(v.obj("$where.variables[$i]"), "$where.variables[$i]") })

    fun variable(o: JsonObject, where: String): DebuggeeVariable =
      DebuggeeVariable(
        name = o.string("name", where),
        type = o.stringOrNull("type"),
        value = o.string("value", where),
        children = o.list("children").mapIndexed { i, v -> variable(v.obj("$where.children[$i]"), "$where.children[$i]") },
        declared = place(o.stringOrNull("declared"), "$where.declared"),
        typeDeclared = place(o.stringOrNull("typeDeclared"), "$where.typeDeclared"),
        fullValue = o.stringOrNull("fullValue"),
      )

    fun place(text: String?, where: String): SourcePlace? {
      if (text == null) return null
      val colon = text.lastIndexOf(':')
      val line = text.substring(colon + 1).toIntOrNull()
      require(colon > 0 && line != null && line >= 1) { "$where: expected \"File:line\", found \"$text\"" }
      return SourcePlace(dir.resolve(text.substring(0, colon)).normalize(), line - 1)
    }
  }
}

private fun JsonElement.obj(where: String): JsonObject = this as? JsonObject ?: error("$where: expected an object")

private fun JsonElement.string(where: String): String =
  (this as? JsonPrimitive)?.takeIf { it.isString }?.content ?: error("$where: expected a string")

private fun JsonObject.string(key: String, where: String): String =
  stringOrNull(key) ?: error("$where: missing the string '$key'")

private fun JsonObject.stringOrNull(key: String): String? = (get(key) as? JsonPrimitive)?.takeIf { it.isString }?.content

private fun JsonObject.int(key: String, where: String): Int =
  (get(key) as? JsonPrimitive)?.intOrNull ?: error("$where: missing the number '$key'")

private fun JsonObject.boolean(key: String): Boolean = (get(key) as? JsonPrimitive)?.booleanOrNull ?: false

private fun JsonObject.list(key: String): List<JsonElement> = when (val v = get(key)) {
  null -> emptyList()
  is JsonArray -> v
  else -> error("'$key': expected an array")
}
