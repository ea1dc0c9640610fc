// Stand-in for the host IDE: fleet.common.document. Documents, files, editors, carets, anchors and range markers.
package fleet.common.document

import andel.editor.*
import andel.intervals.AnchorStorage
import andel.operation.*
import andel.text.*
import com.jetbrains.rhizomedb.*
import fleet.api.FileAddress
import fleet.api.workspace.DocumentLocation
import fleet.common.debug.syncBreakpointLines
import fleet.common.readOr
import fleet.kernel.SharedChangeScope
import fleet.kernel.deprecatedUid
import fleet.util.UID
import kotlinx.serialization.builtins.serializer

data class DocumentEntity(override val eid: EID) : Entity {
  val text: Text by textAttr
  val uid: UID get() = deprecatedUid()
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

  companion object : EntityType<ScratchDocumentEntity>(ScratchDocumentEntity::class, ::ScratchDocumentEntity) {
    val documentAttr = requiredRef<DocumentEntity>("document", RefFlags.CASCADE_DELETE)
  }
}

data class MediaType(val id: String)

/** Gives an imaginary document a location (the file it is a code fragment of). */
data class CodeProfileEntity(override val eid: EID) : Entity {
  val document: DocumentEntity by documentAttr
  val location: DocumentLocation by locationAttr

  companion object : EntityType<CodeProfileEntity>(CodeProfileEntity::class, ::CodeProfileEntity) {
    val documentAttr = requiredRef<DocumentEntity>("document")
    val locationAttr = requiredTransient<DocumentLocation>("location")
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

data class MultiCaretEntity(override val eid: EID) : Entity {
  val editor: EditorEntity by editorAttr
  val multiCaretData: MultiCaretData by multiCaretDataAttr
  val primaryCaretId: CaretId by primaryCaretIdAttr

  val primaryCaret: Caret get() = multiCaretData.caret(primaryCaretId) ?: multiCaretData.carets.first()

  companion object : EntityType<MultiCaretEntity>(MultiCaretEntity::class, ::MultiCaretEntity) {
    val editorAttr = requiredRef<EditorEntity>("editor", RefFlags.UNIQUE)
    val multiCaretDataAttr = requiredTransient<MultiCaretData>("multiCaretData")
    val primaryCaretIdAttr = requiredTransient<CaretId>("primaryCaretId")
  }
}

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

/** Text inserted at its ends stays outside. */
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

fun ChangeScope.createDocument(text: String): DocumentEntity = new(DocumentEntity) {
  it[DocumentEntity.textAttr] = Text.fromString(text)
  it[DocumentEntity.editLogAttr] = createEmptyEditLog()
  it[DocumentEntity.sharedAnchorStorageAttr] = AnchorStorage.empty()
}

fun ChangeScope.createScratch(content: String, mode: String): ScratchDocumentEntity {
  val document = createDocument(content)
  return new(ScratchDocumentEntity) { it[ScratchDocumentEntity.documentAttr] = document }
}

fun createEmptyEditLog(): EditLog = EditLog()

/** Documents stay open here: the document itself. */
fun DocumentRetainer(document: DocumentEntity): DocumentEntity = document

fun SharedChangeScope.createCodeProfileEntity(document: DocumentEntity, location: DocumentLocation,
                                              mediaType: MediaType? = null): CodeProfileEntity =
  new(CodeProfileEntity) {
    it[CodeProfileEntity.documentAttr] = document
    it[CodeProfileEntity.locationAttr] = location
  }

fun ChangeScope.createSharedAnchor(document: DocumentEntity, offset: Long, sticky: Sticky): SharedAnchor =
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

fun ChangeScope.createEditorEntity(document: DocumentEntity, user: Entity?, carets: List<CaretPosition>): EditorEntity {
  val editor = new(EditorEntity) {
    it[EditorEntity.documentAttr] = document
    it[EditorEntity.userAttr] = user
  }
  new(MultiCaretEntity) { it[MultiCaretEntity.editorAttr] = editor }
  setCarets(editor, carets)
  return editor
}

fun ChangeScope.setCarets(editor: EditorEntity, carets: List<CaretPosition>) {
  val multiCaret = getMultiCaretEntity(editor)
  val count = editor.document.text.charCount
  val list = carets.ifEmpty { listOf(CaretPosition(0)) }.mapIndexed { i, p ->
    Caret(CaretPosition(p.offset.coerceIn(0, count), p.selectionStart.coerceIn(0, count), p.selectionEnd.coerceIn(0, count)),
          CaretId(i.toLong()))
  }
  set(multiCaret, MultiCaretEntity.multiCaretDataAttr, MultiCaretData(list))
  set(multiCaret, MultiCaretEntity.primaryCaretIdAttr, list[0].caretId)
}

/** Every text change goes through here: anchors, markers, carets and breakpoint lines follow the edit. */
fun ChangeScope.editDocument(document: DocumentEntity, from: Long, to: Long, replacement: String) {
  val count = document.text.charCount
  val op = Operation(minOf(from, to).coerceIn(0, count), maxOf(from, to).coerceIn(0, count), replacement.replace("\r\n", "\n"))
  set(document, DocumentEntity.textAttr, document.text.apply(op))
  set(document, DocumentEntity.editLogAttr, document.editLog + op)
  fun followRight(offset: Long): Long = op.transform(offset, Sticky.RIGHT)!!
  for (anchor in entities(SharedAnchor.documentAttr, document)) {
    set(anchor, SharedAnchor.offsetAttr, op.transform(anchor.offset, anchor.sticky)!!)
  }
  for (marker in entities(RangeMarker.documentAttr, document)) {
    val start = followRight(marker.start)
    set(marker, RangeMarker.startAttr, start)
    set(marker, RangeMarker.endAttr, maxOf(start, op.transform(marker.end, Sticky.LEFT)!!))
  }
  for (editor in document.editors) {
    val multiCaret = entity(MultiCaretEntity.editorAttr, editor) ?: continue
    val moved = multiCaret.multiCaretData.carets.map { caret ->
      val p = caret.position
      caret.copy(position = CaretPosition(followRight(p.offset), followRight(p.selectionStart), followRight(p.selectionEnd)))
    }
    set(multiCaret, MultiCaretEntity.multiCaretDataAttr, MultiCaretData(moved))
  }
  syncBreakpointLines(document)
}

fun documentByUid(uid: UID): DocumentEntity? = DocumentEntity.all().firstOrNull { it.uid == uid }

fun DocumentEntity.asDocument(): Document = Document(text, editLog)

val DocumentEntity.documentFileEntity: DocumentFileEntity? get() = entity(DocumentFileEntity.documentAttr, this)

@JvmName("getDocumentFileEntityFn")
fun DocumentEntity.getDocumentFileEntity(): DocumentFileEntity? = documentFileEntity

val DocumentEntity.editors: List<EditorEntity> get() = entities(EditorEntity.documentAttr, this).toList()

val SharedAnchor.line: Line get() = document.text.lineAt(offset.toInt())

@JvmName("getLineFn")
fun SharedAnchor.getLine(): Int = line

val DocumentEntity.location: DocumentLocation?
  get() = entity(CodeProfileEntity.documentAttr, this)?.location
          ?: documentFileEntity?.let { DocumentLocation(it.fileAddress) }

@JvmName("getLocationFn")
fun DocumentEntity.getLocation(): DocumentLocation? = location

fun getMultiCaretEntity(editor: EditorEntity): MultiCaretEntity =
  entity(MultiCaretEntity.editorAttr, editor) ?: error("$editor has no carets (create editors with createEditorEntity)")

class DocumentFiles {
  fun read(file: FileAddress): String? = java.io.File(file.path).takeIf { it.isFile }?.readText()
}

val documentFiles: DocumentFiles = DocumentFiles()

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
