/*
 * Builds the debug notebook's Compose UI and the prompt that feeds it. debugNotebook stacks a
 * weighted history area above either a banner, shown when the session's parent status is terminal,
 * or a fixed-height prompt. Note inputs are tied to the current user's editor of a document and
 * draw a chevron beside a weighted editor area. The prompt keeps history-navigation state across
 * arrow-key handlers, which rewrite the prompt editor asynchronously through the debug plugin's
 * scope. Helpers patch the editor theme for text-input colors, style hint popups and clear
 * brace-highlighter intervals.
 */
package fleet.frontend.debug

import andel.intervals.Intervals
import andel.text.Text
import andel.text.textLineAtOffset
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.entities
import fleet.common.debug.DebugSessionEntity
import fleet.common.document.DocumentEntity
import fleet.common.document.EditorEntity
import fleet.common.document.editors
import fleet.common.run.api.isTerminal
import fleet.compose.theme.Theme
import fleet.compose.theme.ThemeKey
import fleet.compose.theme.surface
import fleet.compose.theme.theme
import fleet.compose.theme.components.Icon
import fleet.compose.theme.components.Thickness
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.keys.ThemeKeys
import fleet.compose.theme.keys.textAttrs
import fleet.compose.theme.ui.smallShadow
import fleet.frontend.localPluginScope
import fleet.frontend.document.DocumentMarkupEntity
import fleet.frontend.editor.EditorComponentEntity
import fleet.frontend.editor.edit
import fleet.frontend.editor.multiCaret
import fleet.frontend.lang.EditorBraceHighlighterEntity
import fleet.frontend.ui.editor.subscribeToDaemon
import fleet.frontend.user.currentUser
import fleet.kernel.plugins.findPluginScope
import kotlinx.coroutines.CoroutineScope
import noria.NoriaContext
import noria.StateCell
import noria.readNonReactive
import noria.state
import noria.model.ActionContext
import noria.model.Propagate
import noria.model.components.editor.editorScheme
import noria.ui.withModifier
import noria.ui.components.TextInputColors
import noria.ui.components.TextInputStateColors
import noria.ui.components.TextInputTextStyle
import noria.ui.core.ScrollState
import noria.ui.core.focusState
import noria.ui.events.HandlerScope

@Composable
fun NoriaContext.debugNotebook(
  model: NotebookModel,
  sessionEntity: DebugSessionEntity?,
  scrollStateCell: MutableState<ScrollState>,
) {
  // Fixed height of the prompt area; it sits under the weighted history area, which takes the
  // remaining space.
  val defaultMinPromptHeight = 100.dp
  Column(Modifier.fillMaxWidth().fillMaxHeight(), isolated = true) {
    withModifier(Modifier.weight(1f), DebugNotebookDebugNotebookClosure1x1(model, scrollStateCell))

    // isTerminal() is read through safe calls, so a missing session, parent or status yields null
    // and falls to the else branch, which shows the prompt rather than the banner.
    when (sessionEntity?.parent?.status?.isTerminal()) {
      true -> Row(
        Modifier.fillMaxWidth()
          .padding(start = 24.dp, top = 9.dp)
          .background(theme[ThemeKeys.popupBackground], RoundedCornerShape(4.dp)),
        content = DebugNotebookDebugNotebookClosure1x2(sessionEntity)
      )

      else -> {
        withModifier(Modifier.height(defaultMinPromptHeight), DebugNotebookDebugNotebookClosure1x3(model))
      }
    }
  }
}

@Composable
fun NoriaContext.documentNoteInputModel(
  document: DocumentEntity,
  noteInputStateCell: StateCell<NoteInputState>,
  isHidden: Boolean = false,
  onConfirm: HandlerScope.(String) -> Unit,
): NoteInputModel? {
  val currentUser = currentUser()
  // No editor belongs to the current user in this document, so there is no model to build and the
  // caller receives null.
  val dbEditor = document.editors.firstOrNull { it.user == currentUser } ?: return null

  // The daemon subscription is made only once a matching editor exists, and it uses the same
  // editor the model wraps.
  subscribeToDaemon(dbEditor)

  return NoteInputModel(dbEditor, noteInputStateCell, isHidden, onConfirm)
}

@Composable
private fun NoriaContext.input(
  input: NoteInputModel,
  onConfirm: HandlerScope.(String) -> Unit = input.onConfirm,
  arrowUpPerform: CoroutineScope.(ActionContext) -> Propagate = DebugNotebookInputClosure,
  arrowDownPerform: CoroutineScope.(ActionContext) -> Propagate = DebugNotebookInputClosure2,
) {
  // A hidden input draws nothing at all, not even the chevron.
  if (input.isHidden)
    return
  // The plugin scope is read from the composition local here and passed into the closure, so the
  // closure uses the value current at composition time.
  val pluginScope = localPluginScope.current
  Row(Modifier.background(theme[ThemeKeys.popupBackground], RoundedCornerShape(4.dp))) {
    chevron()
    withModifier(
      Modifier.weight(1f),
      DebugNotebookInputClosure3x1(input, arrowUpPerform, arrowDownPerform, pluginScope, onConfirm)
    )
  }
}

@Composable
internal fun NoriaContext.note(note: NotebookStepModel) {
  Column {
    // The input is placed above the note's rendered output within the column.
    input(note.inputModel)
    note.renderOutputFn(this)
  }
}

@Composable
private fun NoriaContext.chevron() {
  Icon(
    ThemeKeys.chevronRightIcon,
    iconAttrs = mapOf("icon" to theme[ThemeKeys.textDisabled]),
    modifier = Modifier.padding(start = 8.dp, top = 9.dp, end = 0.dp)
  )
}

@Composable
internal fun NoriaContext.prepareEditorTheme(
  colors: TextInputColors,
  textStyle: TextInputTextStyle,
  enabled: Boolean,
): Theme {
  // A disabled input takes the disabled colors whatever its focus, and focus is consulted only
  // when the input is enabled.
  val stateColors = getStateColors(colors, enabled)

  // Collects theme-key overrides: text foreground from the state colors, then selection colors,
  // then transparent island and current-line backgrounds and the caret color, all applied in one
  // theme.patch call.
  val patchedTheme = editorScheme.text.key.let { key ->
    mutableListOf<Pair<ThemeKey<*>, Any?>>(
      key to theme.textAttrs(editorScheme.text)
        .copy(foreground = stateColors.text)
    )
  }.apply {
    val key = editorScheme.selection.key
    add(
      key to theme.textAttrs(editorScheme.selection).copy(foreground = stateColors.text, background = colors.selection)
    )
    add(ThemeKeys.islandBackground to Color.Transparent)
    add(ThemeKeys.editorCurrentLineBackgroundDefault to Color.Transparent)
    add(ThemeKeys.editorCurrentLineBackgroundFocused to Color.Transparent)
    add(ThemeKeys.editorCaretBackground to colors.caret)

    // With the default text style, the code text spec is replaced by the default spec, so the
    // editor shows plain text styling instead of code styling.
    if (textStyle == TextInputTextStyle.Default) {
      add(TextStyleKeys.code to theme.textSpec(TextStyleKeys.default))
    }
  }.toTypedArray().let { theme.patch(*it) }

  return patchedTheme
}

@Composable
private fun NoriaContext.getStateColors(
  colors: TextInputColors,
  enabled: Boolean,
): TextInputStateColors = when {
  !enabled -> colors.disabled
  focusState().read() -> colors.focused
  else -> colors.default
}


@Composable
internal fun NoriaContext.promptInput(
  model: NotebookModel,
) {
  // Holds history-navigation state (CurrentHistoryStepIndex, CurrentPromptText) shared by the
  // confirm and both arrow handlers.
  val promptState = state(DebugNotebookPromptInputPromptStateClosure)
  input(
    model.promptInputModel,
    { text ->
      promptState.update(DebugNotebookPromptInputClosure1x1)
      model.promptInputModel.onConfirm(this, text)
    },
    // Arrow up on the first prompt line steps back through the history
    { actionContext ->
      val (text, offset) = getPromptTextAndOffset(model)
      // The primary caret offset is a Long and is narrowed to Int to find its line in the prompt
      // text.
      val line = text.view().textLineAtOffset(offset.toInt())
      if (line.isFirstLine) {
        // With no index stored, navigation starts past the end; for a history of size 3
        // currentIndex is 3, so the step at index 2 is loaded first. readNonReactive reads the
        // state without subscribing to it.
        val currentIndex = promptState.readNonReactive()[CurrentHistoryStepIndex] ?: model.history.size
        // At index 0 there is no earlier step, so the prompt is left unchanged.
        if (currentIndex == 0)
          return@input Propagate.CONTINUE

        val previousStep = model.history.getOrNull(currentIndex - 1)
        if (previousStep != null) {
          promptState.update(DebugNotebookPromptInputClosure2x1(currentIndex, model, text))
          updatePromptFromStep(actionContext, model, previousStep)
        }
      }
      // Every path of this handler returns Propagate.CONTINUE.
      Propagate.CONTINUE
    },
    // Arrow down on the last prompt line steps forward, back to the saved prompt text after the last step
    { actionContext ->
      val (text, offset) = getPromptTextAndOffset(model)
      val line = text.view().textLineAtOffset(offset.toInt())
      if (line.isLastLine) {
        val state = promptState.readNonReactive()
        // With no stored index the user is not navigating history, so arrow down does nothing.
        val currentIndex = state[CurrentHistoryStepIndex] ?: return@input Propagate.CONTINUE
        val nextStep = model.history.getOrNull(currentIndex + 1)
        if (nextStep != null) {
          promptState.update(DebugNotebookPromptInputClosure3x1(currentIndex))
          updatePromptFromStep(actionContext, model, nextStep)
        }
        else if (currentIndex == model.history.lastIndex)  {
          promptState.update(DebugNotebookPromptInputClosure3x2)
          val promptText = state[CurrentPromptText] ?: return@input Propagate.CONTINUE
          updatePromptFromText(actionContext, model, promptText)
        }
      }
      Propagate.CONTINUE
    }
  )
}

private fun updatePromptFromStep(actionContext: ActionContext, model: NotebookModel, step: NotebookStepModel) {
  // The edit runs through changeAsync on the debug plugin's scope, so it is applied after the
  // handler has already returned CONTINUE.
  findPluginScope(DebugPlugin).changeAsync {
    model.promptInputModel.editor.edit(this, body = DebugNotebookUpdatePromptFromStepClosure1x1(step))
  }
}

private fun updatePromptFromText(actionContext: ActionContext, model: NotebookModel, text: Text) {
  findPluginScope(DebugPlugin).changeAsync {
    model.promptInputModel.editor.edit(this, body = DebugNotebookUpdatePromptFromTextClosure1x1(text))
  }
}

/**
 * Only the primary caret is considered, so any other carets do not affect which line counts as
 * first or last.
 */
private fun getPromptTextAndOffset(model: NotebookModel): Pair<Text, Long> {
  val editor = model.promptInputModel.editor
  val text = editor.document.text
  val offset = editor.multiCaret.primaryCaret.offset
  return text to offset
}

/**
 * Modifier order matters: outer padding and shadow sit outside the bordered surface, the width is
 * capped at 400 dp, and the inner padding spaces the content from the border.
 */
@Composable
internal fun NoriaContext.noteHintPopupModifier(): Modifier = Modifier
  .padding(top = 4.dp, end = 4.dp, bottom = 4.dp)
  .smallShadow(RoundedCornerShape(4.dp))
  .surface(
    color = theme[ThemeKeys.backgroundPrimary],
    borderThickness = Thickness.regular,
    borderColor = theme[ThemeKeys.popupBorder],
    shape = RoundedCornerShape(4.dp)
  )
  .widthIn(max = 400.dp)
  .padding(horizontal = 8.dp, vertical = 6.dp)

/**
 * Each brace-highlighter component attached to the editor gets empty intervals, removing its
 * highlights; toSet drops duplicate entities before the writes.
 */
internal fun ChangeScope.removeBraceHighlighterIntervals(editor: EditorEntity) {
  for (highlighter in EditorComponentEntity.editorAttr.entities(editor)
    .filterIsInstance<EditorBraceHighlighterEntity>().toSet()) {
    set(highlighter, DocumentMarkupEntity.intervalsAttr, Intervals.empty())
  }
}
