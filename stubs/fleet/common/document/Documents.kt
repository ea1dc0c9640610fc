// Stand-in for the host IDE: fleet.common.document. Documents (text entities), files, scratches, editors with their
// carets, anchors and range markers that follow edits, and the one function that edits a document's text.
package fleet.common.document

import andel.editor.Caret
import andel.editor.CaretId
import andel.editor.CaretPosition
import andel.editor.MultiCaretData
import andel.intervals.AnchorStorage
import andel.operation.*
import andel.text.Line
import andel.text.Text
import andel.text.TextRange
import com.jetbrains.rhizomedb.*
import fleet.api.FileAddress
import fleet.api.workspace.DocumentLocation
import fleet.common.debug.syncBreakpointLines
import fleet.common.readOr
import fleet.host.perHost
import fleet.kernel.SharedChangeScope
import fleet.kernel.deprecatedUid
import fleet.util.UID
import kotlinx.serialization.builtins.serializer

/** A text document. Its uid is stable for the entity (see [documentByUid]). */
data class DocumentEntity(override val eid: EID) : Entity {
  val text: Text by textAttr
  val uid: UID get() = deprecatedUid()
  val writable: Boolean get() = readOr(writableAttr, true)
  val editLog: EditLog get() = readOr(editLogAttr, EditLog())

  companion object : EntityType<DocumentEntity>(DocumentEntity::class, ::DocumentEntity) {
    val textAttr = requiredValue("text", Text.serializer())
    val writableAttr = optionalValue("writable", Boolean.serializer())
    val editLogAttr = optionalTransient<EditLog>("editLog")
    val sharedAnchorStorageAttr = optionalTransient<AnchorStorage>("sharedAnchorStorage")
  }
}

interface DocumentComponentEntity : Entity {
  val document: DocumentEntity get() = Db.read(this, documentAttr) as DocumentEntity

  companion object : Mixin<DocumentComponentEntity>() {
    val documentAttr = requiredRef<DocumentEntity>("document")
  }
}

/** The document of a workspace file (one per file). */
data class DocumentFileEntity(override val eid: EID) : Entity {
  val fileAddress: FileAddress by fileAddressAttr
  val document: DocumentEntity by documentAttr

  companion object : EntityType<DocumentFileEntity>(DocumentFileEntity::class, ::DocumentFileEntity) {
    val fileAddressAttr = requiredValue("fileAddress", FileAddress.serializer(), Indexing.UNIQUE)
    val documentAttr = requiredRef<DocumentEntity>("document", RefFlags.CASCADE_DELETE)
  }
}

data class ScratchDocumentEntity(override val eid: EID) : Entity {
  val document: DocumentEntity by documentAttr
  val mode: String by modeAttr

  companion object : EntityType<ScratchDocumentEntity>(ScratchDocumentEntity::class, ::ScratchDocumentEntity) {
    val documentAttr = requiredRef<DocumentEntity>("document", RefFlags.CASCADE_DELETE)
    val modeAttr = requiredValue("mode", String.serializer())
  }
}

data class MediaType(val id: String)

/** Gives an imaginary document a location (the file it is a code fragment of) and a media type. */
data class CodeProfileEntity(override val eid: EID) : Entity {
  val document: DocumentEntity by documentAttr
  val location: DocumentLocation by locationAttr
  val mediaType: MediaType? by mediaTypeAttr

  companion object : EntityType<CodeProfileEntity>(CodeProfileEntity::class, ::CodeProfileEntity) {
    val documentAttr = requiredRef<DocumentEntity>("document")
    val locationAttr = requiredTransient<DocumentLocation>("location")
    val mediaTypeAttr = optionalTransient<MediaType>("mediaType")
  }
}

data class EditorEntity(override val eid: EID) : Entity {
  val document: DocumentEntity by documentAttr
  val user: Entity? by userAttr

  companion object : EntityType<EditorEntity>(EditorEntity::class, ::EditorEntity) {
    val documentAttr = requiredRef<DocumentEntity>("document")
    val userAttr = optionalRef<Entity>("user")
  }
}

/** The carets of one editor; they follow the edits of the document. */
data class MultiCaretEntity(override val eid: EID) : Entity {
  val editor: EditorEntity by editorAttr
  val multiCaretData: MultiCaretData by multiCaretDataAttr
  val primaryCaretId: CaretId by primaryCaretIdAttr

  val carets: List<Caret> get() = multiCaretData.carets
  val primaryCaret: Caret get() = multiCaretData.caret(primaryCaretId) ?: multiCaretData.carets.first()

  companion object : EntityType<MultiCaretEntity>(MultiCaretEntity::class, ::MultiCaretEntity) {
    val editorAttr = requiredRef<EditorEntity>("editor", RefFlags.UNIQUE)
    val multiCaretDataAttr = requiredTransient<MultiCaretData>("multiCaretData")
    val primaryCaretIdAttr = requiredTransient<CaretId>("primaryCaretId")
  }
}

/** An offset in a document that follows its edits. Also what [createAnchor] gives. */
data class SharedAnchor(override val eid: EID) : Entity {
  val document: DocumentEntity by documentAttr
  val offset: Long by offsetAttr
  val sticky: Sticky get() = readOr(stickyAttr, Sticky.LEFT)

  companion object : EntityType<SharedAnchor>(SharedAnchor::class, ::SharedAnchor) {
    val documentAttr = requiredRef<DocumentEntity>("document")
    val offsetAttr = requiredValue("offset", Long.serializer())
    val stickyAttr = optionalTransient<Sticky>("sticky")
  }
}

typealias Anchor = SharedAnchor

/** A range of a document that follows its edits (text inserted at its ends stays outside). */
data class RangeMarker(override val eid: EID) : Entity {
  val document: DocumentEntity by documentAttr
  val start: Long by startAttr
  val end: Long by endAttr

  val range: TextRange get() = TextRange(start, end)
  val substring: String get() = document.text.substring(start, end)

  companion object : EntityType<RangeMarker>(RangeMarker::class, ::RangeMarker) {
    val documentAttr = requiredRef<DocumentEntity>("document")
    val startAttr = requiredValue("start", Long.serializer())
    val endAttr = requiredValue("end", Long.serializer())
  }
}

fun ChangeScope.createDocument(text: String, writable: Boolean = true): DocumentEntity = new(DocumentEntity) {
  it[DocumentEntity.textAttr] = Text.fromString(text)
  it[DocumentEntity.writableAttr] = writable
  it[DocumentEntity.editLogAttr] = createEmptyEditLog()
  it[DocumentEntity.sharedAnchorStorageAttr] = AnchorStorage.empty()
}

fun ChangeScope.createScratch(content: String, mode: String): ScratchDocumentEntity {
  val document = createDocument(content)
  return new(ScratchDocumentEntity) {
    it[ScratchDocumentEntity.documentAttr] = document
    it[ScratchDocumentEntity.modeAttr] = mode
  }
}

fun createEmptyEditLog(): EditLog = EditLog()

/** Keeps [document] open while the entity that refers to it lives (documents stay open here: the document itself). */
fun DocumentRetainer(document: DocumentEntity): DocumentEntity = document

fun SharedChangeScope.createCodeProfileEntity(document: DocumentEntity, location: DocumentLocation,
                                              mediaType: MediaType? = null): CodeProfileEntity =
  new(CodeProfileEntity) {
    it[CodeProfileEntity.documentAttr] = document
    it[CodeProfileEntity.locationAttr] = location
    it[CodeProfileEntity.mediaTypeAttr] = mediaType
  }

fun ChangeScope.createSharedAnchor(document: DocumentEntity, offset: Long, sticky: Sticky = Sticky.LEFT): SharedAnchor =
  new(SharedAnchor) {
    it[SharedAnchor.documentAttr] = document
    it[SharedAnchor.offsetAttr] = offset.coerceIn(0, document.text.charCount)
    it[SharedAnchor.stickyAttr] = sticky
  }

fun ChangeScope.createAnchor(document: DocumentEntity, offset: Long, sticky: Sticky = Sticky.LEFT): Anchor =
  createSharedAnchor(document, offset, sticky)

fun ChangeScope.createRangeMarker(document: DocumentEntity, start: Long, end: Long): RangeMarker = new(RangeMarker) {
  val count = document.text.charCount
  it[RangeMarker.documentAttr] = document
  it[RangeMarker.startAttr] = minOf(start, end).coerceIn(0, count)
  it[RangeMarker.endAttr] = maxOf(start, end).coerceIn(0, count)
}

/** Creates an editor of [document] for [user] with [carets] (at least one; the first is the primary caret). */
fun ChangeScope.createEditorEntity(document: DocumentEntity, user: Entity?, carets: List<CaretPosition>): EditorEntity {
  val editor = new(EditorEntity) {
    it[EditorEntity.documentAttr] = document
    it[EditorEntity.userAttr] = user
  }
  new(MultiCaretEntity) { it[MultiCaretEntity.editorAttr] = editor }
  setCarets(editor, carets)
  return editor
}

/** Replaces the carets of [editor]; [primary] is the index of the primary caret. */
fun ChangeScope.setCarets(editor: EditorEntity, carets: List<CaretPosition>, primary: Int = 0) {
  val multiCaret = getMultiCaretEntity(editor)
  val count = editor.document.text.charCount
  val list = carets.ifEmpty { listOf(CaretPosition(0)) }.mapIndexed { i, p ->
    Caret(CaretPosition(p.offset.coerceIn(0, count), p.selectionStart.coerceIn(0, count), p.selectionEnd.coerceIn(0, count)),
          CaretId(i.toLong()))
  }
  set(multiCaret, MultiCaretEntity.multiCaretDataAttr, MultiCaretData(list))
  set(multiCaret, MultiCaretEntity.primaryCaretIdAttr, list[primary.coerceIn(0, list.size - 1)].caretId)
}

/**
 * Replaces [from, to) of [document]'s text with [replacement]; every text change goes through here. Anchors, range
 * markers, the carets of the document's editors and the lines of breakpoints set in it follow the edit, and the edit
 * is appended to the document's edit log (so captured offsets can be rebased).
 */
fun ChangeScope.editDocument(document: DocumentEntity, from: Long, to: Long, replacement: String) {
  val count = document.text.charCount
  val op = Operation(minOf(from, to).coerceIn(0, count), maxOf(from, to).coerceIn(0, count), replacement.replace("\r\n", "\n"))
  set(document, DocumentEntity.textAttr, document.text.apply(op))
  set(document, DocumentEntity.editLogAttr, document.editLog + op)
  for (anchor in entities(SharedAnchor.documentAttr, document)) {
    set(anchor, SharedAnchor.offsetAttr, op.transform(anchor.offset, anchor.sticky)!!)
  }
  for (marker in entities(RangeMarker.documentAttr, document)) {
    val start = op.transform(marker.start, Sticky.RIGHT)!!
    set(marker, RangeMarker.startAttr, start)
    set(marker, RangeMarker.endAttr, maxOf(start, op.transform(marker.end, Sticky.LEFT)!!))
  }
  for (editor in document.editors) {
    val multiCaret = entity(MultiCaretEntity.editorAttr, editor) ?: continue
    val moved = multiCaret.multiCaretData.carets.map { caret ->
      val p = caret.position
      caret.copy(position = CaretPosition(op.transform(p.offset, Sticky.RIGHT)!!, op.transform(p.selectionStart, Sticky.RIGHT)!!,
                                          op.transform(p.selectionEnd, Sticky.RIGHT)!!))
    }
    set(multiCaret, MultiCaretEntity.multiCaretDataAttr, MultiCaretData(moved))
  }
  syncBreakpointLines(document)
}

fun ChangeScope.insertText(document: DocumentEntity, offset: Long, text: String) = editDocument(document, offset, offset, text)

fun ChangeScope.replaceText(document: DocumentEntity, text: String) = editDocument(document, 0, document.text.charCount, text)

fun documentByUid(uid: UID): DocumentEntity? = DocumentEntity.all().firstOrNull { it.uid == uid }

fun DocumentEntity.asDocument(): Document = Document(text, editLog)

val DocumentEntity.documentFileEntity: DocumentFileEntity? get() = entity(DocumentFileEntity.documentAttr, this)

@JvmName("getDocumentFileEntityFn")
fun DocumentEntity.getDocumentFileEntity(): DocumentFileEntity? = documentFileEntity

val DocumentEntity.editors: List<EditorEntity> get() = entities(EditorEntity.documentAttr, this).toList()

val SharedAnchor.line: Line get() = document.text.lineAt(offset.toInt())

@JvmName("getLineFn")
fun SharedAnchor.getLine(): Int = line

/** Where the document comes from: its file, or the location given to its code profile. */
val DocumentEntity.location: DocumentLocation?
  get() = entity(CodeProfileEntity.documentAttr, this)?.location
          ?: documentFileEntity?.let { DocumentLocation(it.fileAddress) }

@JvmName("getLocationFn")
fun DocumentEntity.getLocation(): DocumentLocation? = location

fun getMultiCaretEntity(editor: EditorEntity): MultiCaretEntity =
  entity(MultiCaretEntity.editorAttr, editor) ?: error("$editor has no carets (create editors with createEditorEntity)")

/** How the host reads workspace files (the start or a test may replace [read]). */
class DocumentFiles {
  var read: (FileAddress) -> String? = { file -> java.io.File(file.path).takeIf { it.isFile }?.readText() }
}

val documentFiles: DocumentFiles by perHost { DocumentFiles() }

/** The document of [file]: the open one, or one loaded now through [documentFiles]. */
fun ChangeScope.openFileDocument(file: FileAddress): DocumentEntity {
  entity(DocumentFileEntity.fileAddressAttr, file)?.let { return it.document }
  val content = documentFiles.read(file) ?: throw java.io.FileNotFoundException("cannot read ${file.path}")
  val document = createDocument(content.replace("\r\n", "\n"))
  new(DocumentFileEntity) {
    it[DocumentFileEntity.fileAddressAttr] = file
    it[DocumentFileEntity.documentAttr] = document
  }
  return document
}

class WorkspaceDocumentService internal constructor()

internal val workspaceDocumentService = WorkspaceDocumentService()

suspend fun <T> WorkspaceDocumentService.openTextDocument(file: FileAddress, body: suspend (DocumentEntity) -> T): T =
  body(Db.transact { openFileDocument(file) })
