// Stand-in for the host IDE: noria's editor model (data keys, text attributes, the scheme markup uses).
package noria.model.components.editor

import andel.editor.EditorCommandType
import andel.intervals.Interval
import andel.operation.CapturedOffset
import andel.text.TextRange
import andel.text.TextView
import fleet.compose.theme.ThemeKey
import kotlinx.coroutines.Job
import noria.NoriaContext
import noria.model.DataKey
import noria.model.UniqueDataKey

interface ClosedSyntaxHighlighter<S> {
  fun highlightRange(state: S, textView: TextView, range: TextRange): Pair<List<Interval<*, TextAttributesKey>>, S>

  fun init(): S
}

object PlainSyntaxHighlighter : ClosedSyntaxHighlighter<Unit> {
  override fun highlightRange(state: Unit, textView: TextView, range: TextRange): Pair<List<Interval<*, TextAttributesKey>>, Unit> =
    emptyList<Interval<*, TextAttributesKey>>() to Unit

  override fun init() {}
}

object EditorDataKeys {
  val targetOffset: DataKey<CapturedOffset> = UniqueDataKey("editor/target-offset")
}

/** [mutate] runs its block at once and returns a completed job. */
interface EditorModel {
  fun mutate(f: EditorMutation.() -> Unit): Job
}

interface EditorMutation {
  fun command(type: EditorCommandType, body: () -> Unit)

  fun moveCaret(offset: Long)

  fun addHistoryPlace()
}

open class EditorPopup(val content: NoriaContext.() -> Unit)

enum class HoverableKind { Eval }

interface MarkupData

data class TextAttributesKey(val key: ThemeKey<*>, val hyperlinkKind: HoverableKind? = null) : MarkupData {
  override fun toString(): String = if (hyperlinkKind == null) key.id else "${key.id}($hyperlinkKind)"
}

object editorScheme {
  private fun key(id: String) = TextAttributesKey(ThemeKey<Any>(id))

  val text = key("text")
  val string = key("string")
  val number = key("number")
  val boolean = key("boolean")
  val staticField = key("staticField")
  val keyword = key("keyword")
  val comment = key("comment")
  val selection = key("selection")
  val link = key("link")
  val debugCurrentFrame = key("debugCurrentFrame")
  val identifierUnderCaret = key("identifierUnderCaret")
}
