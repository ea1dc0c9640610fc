// Stand-in for the host IDE: the editors the user has open. Each is a surface that prints the document's lines with
// carets, breakpoints, markup, renderers' gutter widgets, interlines and popups, hover links and the debug toolbar.
package fleet.host.editor

import andel.editor.CaretPosition
import andel.editor.EditorFocusPlace
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerKeyboardModifiers
import com.jetbrains.rhizomedb.*
import fleet.api.*
import fleet.common.debug.DebugBreakpointAnchorEntity
import fleet.common.document.*
import fleet.frontend.*
import fleet.frontend.actions.DebugDataKeys
import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.document.DocumentMarkupEntity
import fleet.frontend.editor.*
import fleet.frontend.editor.components.*
import fleet.frontend.navigation.Views
import fleet.frontend.ui.editor.EditorBreakpointSupportEntity
import fleet.frontend.ui.editor.FloatingDebugPanelRenderer
import fleet.frontend.user.currentUser
import fleet.host.*
import fleet.host.backend.DebugBackend
import fleet.host.ui.*
import fleet.util.openmap.MutableBoundedOpenMap
import kotlinx.coroutines.launch
import noria.NoriaContext
import noria.model.*
import noria.model.components.editor.*
import noria.ui.components.editor.EditorHoverData
import noria.ui.core.focusData
import java.nio.file.Path

class EditorSurface(val editor: EditorEntity) : Surface("editor ${Editors.title(editor)}") {
  override val isOpen: Boolean get() = editor.exists()

  override val locals: Map<ProvidableCompositionLocal<*>, Any?> get() = emptyMap()

  override fun NoriaContext.content() = ui.renderEditor(editor)
}

data class EditorHover(val offset: Long, val modifiers: PointerKeyboardModifiers, val kind: HoverableKind?)

object Editors {
  private val surfaces: MutableMap<EditorEntity, EditorSurface> by perHost { LinkedHashMap() }
  private val hovers: MutableMap<EditorEntity, EditorHover> by perHost { HashMap() }
  private var focusedEditor: EditorEntity? by perHostVar { null }
  private var editorFocus: (() -> ActionContext)? by perHostVar { null }

  /** The editor the editor commands work in: the last one opened or worked in. */
  val focused: EditorEntity? get() = focusedEditor?.takeIf { it.exists() }

  /** Whether [focused] has the focus now (no view took it since). */
  val hasFocus: Boolean get() = focused != null && Host.focusContext === editorFocus

  fun install() {
    Views.fileOpener = { nav ->
      logged { open(nav.file, nav.line, nav.column ?: 0, nav.offset, focus = nav.opts.focusRequested || focused == null) }
    }
  }

  fun title(editor: EditorEntity): String =
    editor.document.documentFileEntity?.fileAddress?.name ?: "untitled-${editor.document.eid}"

  /** Opens [file] (reusing the user's editor of it), with the caret at [line]/[column] (0-based) or [offset]. */
  fun open(file: FileAddress, line: Int? = null, column: Int = 0, offset: Long? = null, focus: Boolean = true): EditorEntity {
    install()
    val editor = Db.transact {
      val document = openFileDocument(file)
      val user = currentUser()
      val editor = document.editors.firstOrNull { it.user == user && it.getLayout() != null }
                   ?: createEditor(document, listOf(CaretPosition(0)))
      val text = document.text
      val target = offset ?: line?.let { minOf(text.lineStartOffset(it) + column, text.lineEndOffset(it)) }
      if (target != null) setCarets(editor, listOf(CaretPosition(target.coerceIn(0, text.charCount))))
      editor
    }
    val shown = surfaces[editor]
    if (shown == null || shown !in Host.surfaces) surfaces[editor] = EditorSurface(editor).also { Host.open(it) }
    if (focus) focus(editor)
    return editor
  }

  /** Gives [editor] the focus: actions then run in its context, with [line] (0-based) after a gutter click. */
  fun focus(editor: EditorEntity, line: Int? = null) {
    focusedEditor = editor
    editorFocus = { if (editor.exists()) contextOf(editor, line) else ActionContext() }
    Host.focusContext = editorFocus!!
    UiVersion.bump()
  }

  fun contextOf(editor: EditorEntity, line: Int? = null): ActionContext {
    val caret = editor.multiCaret.primaryCaret.offset
    var ctx = ActionContext()
      .put(FleetDataKeys.editorEntity, editor)
      .put(FleetDataKeys.lastEditorEntity, editor)
      .put(EditorDataKeys.targetOffset, andel.operation.captureOffset(editor.document.asDocument(), caret))
    if (line != null) ctx = ctx.put(DebugDataKeys.lineNumber, line)
    return ctx
  }

  private fun requireFocused(): EditorEntity = focused ?: error("no editor is open")

  /** The offset of [spec] in the focused editor: `LINE:COL` (1-based) or a plain offset. */
  fun offsetOf(spec: String): Long {
    val text = requireFocused().document.text
    if (':' !in spec) return spec.trim().toLong().coerceIn(0, text.charCount)
    val (l, c) = spec.split(':').map { it.trim().toInt() }
    val line = (l - 1).coerceIn(0, text.lineCount - 1)
    return minOf(text.lineStartOffset(line) + (c - 1).coerceAtLeast(0), text.lineEndOffset(line))
  }

  fun select(from: Long, to: Long) {
    val editor = requireFocused()
    Db.transact { setCarets(editor, listOf(CaretPosition(to, from, to))) }
    focus(editor)
  }

  /** Clicks the gutter at [line] (1-based). */
  fun gutter(line: Int) {
    val editor = requireFocused()
    focus(editor, line - 1)
    val support = EditorBreakpointSupportEntity.all().lastOrNull()?.editorBreakpointSupport
    if (support == null) {
      HostRuntime.log.add("WARN the gutter has no breakpoint support")
      return
    }
    HostRuntime.scope.launch { logged { support.toggleLineBreakpoint(editor, line - 1) } }
  }

  fun type(text: String) {
    val editor = requireFocused()
    // while an interline has the editor's focus, typed text goes to its input
    val interline = surfaces[editor]?.tree?.walk()?.firstOrNull { it.kind == "interline" && "focused" in it.flags }
    if (interline?.walk()?.any { it.perform("type", text) } != true) EditorModelImpl(editor).typeText(text)
    focus(editor)
  }

  /** Rests the mouse at [offset]: every hover handler runs, the selectors say what is clickable. */
  fun hover(offset: Long, alt: Boolean) {
    val editor = requireFocused()
    focus(editor)
    val modifiers = PointerKeyboardModifiers(alt = alt)
    val kind = EditorHovers.selectors.firstNotNullOfOrNull { runCatching { it(modifiers) }.getOrNull() }
    hovers[editor] = EditorHover(offset, modifiers, kind)
    UiVersion.bump()
    val data = EditorHoverData(modifiers, offset)
    for (handler in EditorHovers.handlers.toList()) {
      HostRuntime.scope.launch { logged { handler(editor, data) { UiVersion.bump() } } }
    }
  }

  fun hoverOf(editor: EditorEntity): EditorHover? = hovers[editor]

  fun clickLink(editor: EditorEntity, offset: Long): Boolean {
    val ctx = contextOf(editor)
      .put(CommonDataKeys.keyboardModifiers, hovers[editor]?.modifiers ?: PointerKeyboardModifiers())
      .put(EditorDataKeys.targetOffset, andel.operation.captureOffset(editor.document.asDocument(), offset))
    return performAction(ctx, CommonTrigger.FollowHyperLink)
  }

  /** Runs `open FILE`, `caret LINE[:COL]`, `select FROM TO`, `gutter LINE` or `hover OFFSET [alt]`; false for others. */
  fun command(command: String): Boolean {
    val words = command.trim().split(Regex("\\s+"))
    when (words.firstOrNull()) {
      "open" -> open(DebugBackend.fileAddress(Path.of(command.trim().substringAfter(' ').trim())))
      "caret" -> offsetOf(if (':' in words[1]) words[1] else "${words[1]}:1").let { select(it, it) }
      "select" -> select(offsetOf(words[1]), offsetOf(words[2]))
      "gutter" -> gutter(words[1].toInt())
      "hover" -> hover(offsetOf(words[1]), words.getOrNull(2) == "alt")
      else -> return false
    }
    return true
  }
}

private fun Ui.renderEditor(editor: EditorEntity) {
  val document = editor.document
  val text = document.text
  val caret = editor.multiCaret.primaryCaret.position
  val perLine = HashMap<Int, MutableList<Ui.() -> Unit>>()
  val lineFlags = HashMap<Int, LinkedHashSet<String>>()
  fun lineOf(offset: Long) = text.lineAt(offset.toInt())
  fun flag(line: Int, f: String) = lineFlags.getOrPut(line) { LinkedHashSet() }.add(f)
  fun under(line: Int, f: Ui.() -> Unit) = perLine.getOrPut(line) { ArrayList() }.add(f)
  fun position(offset: Long) = lineOf(offset).let { "${it + 1}:${offset - text.lineStartOffset(it) + 1}" }
  val editorData = MutableBoundedOpenMap.empty<andel.editor.Editor, Any>()

  flag(lineOf(caret.offset), "caret ${position(caret.offset)}")
  for (anchor in DebugBreakpointAnchorEntity.byDocument(document)) {
    val bp = anchor.debugBreakpointEntity
    flag(anchor.offsetAnchor.line, if (bp.debugBreakpoint.enabled) "breakpoint" else "breakpoint disabled")
  }
  val markup = entities(DocumentComponentEntity.documentAttr, document).filterIsInstance<DocumentMarkupEntity>()
  for (entity in markup) {
    Db.read(entity, DocumentMarkupEntity.intervalsAttr)?.let { intervals ->
      @Suppress("UNCHECKED_CAST")
      for (i in (intervals as andel.intervals.Intervals<Long, TextAttributesKey>).intervals) {
        for (l in lineOf(i.start)..lineOf(maxOf(i.start, i.end - 1))) flag(l, i.data.toString())
      }
    }
    Db.read(entity, DocumentMarkupEntity.gutterWidgetsAttr)?.let { widgets ->
      @Suppress("UNCHECKED_CAST")
      for (i in (widgets as andel.intervals.Intervals<Long, andel.lines.GutterWidget>).intervals) {
        val renderer = EditorRenderers.gutterWidgets.lastOrNull { it.kClass.isInstance(i.data) } ?: continue
        under(lineOf(i.start)) { child("gutter") { renderer.render(this, i.data, i.start, editorData) } }
      }
    }
  }
  val layout = editor.getLayout()
  val hover = Editors.hoverOf(editor)
  for (i in layout?.editorMarkup?.intervals?.intervals.orEmpty()) {
    val kind = (i.data as? TextAttributesKey)?.hyperlinkKind
    val label = text.substring(i.start.coerceIn(0, text.charCount), i.end.coerceIn(0, text.charCount))
    under(lineOf(i.start)) {
      child("link", label).apply {
        kind?.let { flags.add(it.name) }
        on("click") { Editors.clickLink(editor, hover?.offset ?: i.start) }
      }
    }
  }
  val focusedInterline = (layout?.editorFocusPlace as? EditorFocusPlace.Interline)?.data
  val components = entities(EditorComponentEntity.editorAttr, editor)
  for (interline in components.filterIsInstance<EditorInterlineEntity>()) {
    val renderer = EditorRenderers.interlines.lastOrNull { it.kClass.isInstance(interline) } ?: continue
    under(interline.anchor.line) {
      child("interline").apply { if (focusedInterline == interline) flags.add("focused") }
        .let { n -> inside(n) { renderer.render(this, EntityBasedInterline(interline), editorData) } }
    }
  }
  for (popup in components.filterIsInstance<EditorPopupEntity>()) {
    @Suppress("UNCHECKED_CAST")
    val renderer = EditorRenderers.popups.lastOrNull { it.type === Db.typeOf(popup) } as PopupRenderer<Entity>? ?: continue
    under(popup.anchor.line) {
      val n = child("popup").on("cancel") { Db.transact { if (popup.exists()) delete(popup) } }
      inside(n, locals = locals + (LocalPluginScope to renderer.scope)) {
        renderer.render(renderer.scope, popup).content(this)
      }
    }
  }

  val editorNode = child("editor", Editors.title(editor), Modifier.focusData {
    put(FleetDataKeys.editorEntity, editor)
    put(FleetDataKeys.lastEditorEntity, editor)
  }) {
    for (panel in FloatingDebugPanelRenderer.all()) child("group") { panel.renderFn(this) }
    val width = text.lineCount.toString().length
    val last = text.lineCount - (if (text.charCount > 0 && text.string().endsWith('\n') && lineOf(caret.offset) < text.lineCount - 1) 2 else 1)
    for (line in 0..last) {
      val content = text.substring(text.lineStartOffset(line), text.lineEndOffset(line))
      val n = child("line", "${(line + 1).toString().padStart(width)}  $content", Modifier.focusData {
        put(DebugDataKeys.lineNumber, line)
      }) { perLine[line]?.forEach { it(this) } }
      lineFlags[line]?.let { n.flags.addAll(it) }
    }
  }
  if (Editors.hasFocus && Editors.focused == editor) editorNode.flags.add("focused")
  if (caret.hasSelection) caret.selection.let { (from, to) -> editorNode.flags.add("selection ${position(from)}-${position(to)}") }
  hover?.let { editorNode.flags.add("hover ${position(it.offset)}" + (if (it.modifiers.alt) " alt" else "") + (it.kind?.let { k -> " $k" } ?: "")) }
}
