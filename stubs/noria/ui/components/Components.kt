// Stand-in for the host IDE: noria's components.
package noria.ui.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import fleet.compose.theme.ThemeKey
import fleet.compose.theme.components.ButtonStyle
import fleet.host.ui.TextEditing
import fleet.host.ui.Ui
import fleet.host.ui.UiNode
import fleet.host.ui.modifierElements
import fleet.host.ui.ui
import fleet.util.UID
import noria.NoriaContext
import noria.StateCell
import noria.model.PopupDirection
import noria.model.PopupPlace
import noria.model.Trigger
import noria.model.components.editor.EditorModel
import noria.state
import noria.ui.components.editor.EditorData
import noria.ui.core.ScrollDirection
import noria.ui.core.ScrollState
import noria.ui.events.HandlerScope

/** Keyed by [id], not by position, so its state follows the id. */
fun Ui.keyedChild(kind: String, id: Any?, text: String? = null, content: Ui.() -> Unit): UiNode {
  val base = "$slotPrefix/$kind[$id]"
  val taken = node.children.mapTo(HashSet()) { it.key }
  val key = generateSequence(0) { it + 1 }.map { if (it == 0) base else "$base#$it" }.first { it !in taken }
  val node = node.add(UiNode(kind, text, key))
  inside(node, key) { content() }
  return node
}

fun Ui.popupIfOpen(isOpen: StateCell<Boolean>, popup: NoriaContext.() -> Unit) {
  val key = nextKey("popup")
  if (!isOpen.read()) return
  val node = node.add(UiNode("popup", null, key))
  val close = { isOpen.update { false } }
  node.data[CLOSE_POPUP] = close
  node.on("cancel") { close() }
  inside(node, key) { popup() }
}

private const val CLOSE_POPUP = "closePopup"

fun UiNode.closeEnclosingPopup() {
  @Suppress("UNCHECKED_CAST")
  path.asReversed().firstNotNullOfOrNull { it.data[CLOSE_POPUP] as? () -> Unit }?.invoke()
}

fun NoriaContext.Link(text: String, modifier: Modifier = Modifier, onClick: HandlerScope.() -> Unit) {
  ui.child("link", text, modifier) {
    node.on("click") { onClick() }
    modifierElements(modifier).filterIsInstance<CloseablePopupElement>().forEach { popupIfOpen(it.popupIsShown, it.expanded) }
  }
}

@JvmName("LinkOf")
fun Link(ctx: NoriaContext, text: String, modifier: Modifier = Modifier, onClick: HandlerScope.() -> Unit) = ctx.Link(text, modifier, onClick)

fun <T> NoriaContext.Dropdown(items: List<T>, selectedItem: StateCell<T>, makeText: (T?) -> String) {
  val selected = selectedItem.read()
  ui.child("dropdown", makeText(selected)) {
    for (item in items) {
      val option = child("option", makeText(item))
      if (item == selected) option.flags.add("selected")
      option.on("click") { selectedItem.update { item } }
    }
  }
}

data class PopupPosition(val place: PopupPlace, val direction: PopupDirection)

fun NoriaContext.withCloseablePopup(
  isOpen: StateCell<Boolean>, popup: NoriaContext.() -> Unit, position: PopupPosition,
  popupContent: (NoriaContext.() -> Unit)? = null, content: (NoriaContext.() -> Unit)? = null,
) {
  val ui = ui
  (popupContent ?: content)?.invoke(ui)
  ui.popupIfOpen(isOpen, popup)
}

class CloseablePopupElement(val popupIsShown: StateCell<Boolean>, val expanded: NoriaContext.() -> Unit) : Modifier.Element

fun Modifier.closeablePopup(popupIsShown: StateCell<Boolean>, expanded: NoriaContext.() -> Unit): Modifier =
  this then CloseablePopupElement(popupIsShown, expanded)

fun NoriaContext.iconPopupButton(icon: ThemeKey<String>, style: ButtonStyle, content: NoriaContext.() -> Unit) {
  val open = state { false }
  ui.child("button", icon.id) {
    node.on("click") { open.update { !it } }
    popupIfOpen(open, content)
  }
}

fun NoriaContext.scroll(direction: ScrollDirection, content: NoriaContext.() -> Unit) = content()

fun NoriaContext.triggerToShortcut(trigger: Trigger): String? = null

class NotebookCellState<T>(val key: UID, val state: T)

fun <T> notebook(ctx: NoriaContext, cells: List<NotebookCellState<T>>, scrollState: MutableState<ScrollState>, render: NoriaContext.(UID, T) -> Unit) {
  ctx.ui.child("notebook") {
    for (cell in cells) keyedChild("cell", cell.key) { render(cell.key, cell.state) }
  }
}

typealias OnCellConfirm<T> = (T?, Any?) -> Unit

typealias OnCellCancel<T> = (T?, Any?) -> Unit

enum class TextInputTextStyle { Default, Code }

data class TextInputStateColors(val text: Color)

data class TextInputColors(
  val disabled: TextInputStateColors, val focused: TextInputStateColors, val default: TextInputStateColors,
  val selection: Color, val caret: Color,
)

data class TextInputStyle(val padding: PaddingValues, val textStyle: TextInputTextStyle, val colors: TextInputColors)

private val plainInputColors = TextInputStateColors(Color.Black).let {
  TextInputColors(TextInputStateColors(Color(0xFFA0A0A0L)), it, it, Color(0xFFB0C4DEL), Color.Black)
}

private val plainInputStyle = TextInputStyle(PaddingValues(4.dp, 2.dp, 4.dp, 2.dp), TextInputTextStyle.Default, plainInputColors)

fun TreeCellInnerTextInputStyle(): TextInputStyle = plainInputStyle

fun NoriaContext.innerTextInputStyle(): TextInputStyle = plainInputStyle

fun NoriaContext.borderlessTextInputStyle(): TextInputStyle = plainInputStyle

fun NoriaContext.TextInput(
  model: EditorModel, data: EditorData, enabled: Boolean, modifier: Modifier = Modifier,
  style: TextInputStyle = plainInputStyle, onCancel: OnCellCancel<Any?>? = null,
  onConfirm: OnCellConfirm<Any?>? = null, onSubmit: HandlerScope.(String) -> Unit = {},
) {
  val editing = model as? TextEditing
  val node = ui.child("input", editing?.currentText ?: "", modifier)
  if (!enabled) {
    node.flags.add("disabled")
    return
  }
  if (editing != null) node.on("type") { editing.typeText(it) }
  node.on("confirm") {
    val text = editing?.currentText ?: ""
    onConfirm?.invoke(text, null)
    onSubmit(text)
  }
  node.on("cancel") { onCancel?.invoke(editing?.currentText, null) }
}

@JvmName("TextInputOf")
fun TextInput(
  ctx: NoriaContext, model: EditorModel, data: EditorData, enabled: Boolean, modifier: Modifier = Modifier,
  style: TextInputStyle = plainInputStyle, maxLines: Int = 1, onSubmit: HandlerScope.(String) -> Unit = {},
) = ctx.TextInput(model, data, enabled, modifier, style, onSubmit = onSubmit)
