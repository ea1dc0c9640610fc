// Stand-in for the host IDE: andel.text, the editor's immutable text with its line and offset maths.
package andel.text

import andel.operation.Operation
import kotlinx.serialization.*
import kotlinx.serialization.descriptors.*
import kotlinx.serialization.encoding.*

typealias Line = Int

data class TextRange(val start: Long, val end: Long) {
  fun isEmpty(): Boolean = start >= end
}

data class TextLine(val toCharIncludingSeparator: Long, val isFirstLine: Boolean, val isLastLine: Boolean)

interface TextView {
  val charCount: Long
  val lineCount: Int

  fun lineAt(offset: Int): Line
  fun lineStartOffset(line: Int): Long
  fun lineEndOffset(line: Int, includeSeparator: Boolean = false): Long
  fun string(): String
  fun substring(from: Long, to: Long): String = string().substring(from.toInt(), to.toInt())
}

@Serializable(with = TextSerializer::class)
class Text private constructor(private val string: String) : TextView {
  private val lineStarts: IntArray by lazy {
    val starts = ArrayList<Int>()
    starts.add(0)
    string.forEachIndexed { i, c -> if (c == '\n') starts.add(i + 1) }
    starts.toIntArray()
  }

  override val charCount: Long get() = string.length.toLong()
  override val lineCount: Int get() = lineStarts.size

  fun view(): TextView = this
  fun mutableView(): MutableTextView = MutableTextView(this)

  override fun lineAt(offset: Int): Line {
    val o = offset.coerceIn(0, string.length)
    val i = lineStarts.binarySearch(o)
    return if (i >= 0) i else -i - 2
  }

  override fun lineStartOffset(line: Int): Long = lineStarts[line.coerceIn(0, lineStarts.size - 1)].toLong()

  override fun lineEndOffset(line: Int, includeSeparator: Boolean): Long {
    val l = line.coerceIn(0, lineStarts.size - 1)
    if (l == lineStarts.size - 1) return string.length.toLong()
    val next = lineStarts[l + 1].toLong()
    return if (includeSeparator) next else next - 1
  }

  override fun string(): String = string

  fun apply(op: Operation): Text =
    Text(string.substring(0, op.from.toInt()) + op.inserted + string.substring(op.to.toInt()))

  override fun toString(): String = string
  override fun equals(other: Any?): Boolean = other is Text && other.string == string
  override fun hashCode(): Int = string.hashCode()

  companion object {
    fun fromString(s: String): Text = Text(s)
  }
}

object TextSerializer : KSerializer<Text> {
  override val descriptor = PrimitiveSerialDescriptor("andel.text.Text", PrimitiveKind.STRING)
  override fun serialize(encoder: Encoder, value: Text) = encoder.encodeString(value.toString())
  override fun deserialize(decoder: Decoder): Text = Text.fromString(decoder.decodeString())
}

class MutableTextView(private var current: Text) {
  fun edit(op: Operation) {
    current = current.apply(op)
  }

  fun text(): Text = current
}

val Int.line: Line get() = this

fun TextView.textLineAtOffset(offset: Int): TextLine {
  val line = lineAt(offset)
  return TextLine(lineEndOffset(line, true), line == 0, line == lineCount - 1)
}

class TextFragment(private val chars: String) : CharSequence by chars {
  val toChar: Int get() = chars.length
  fun text(from: Int, to: Int): String = chars.substring(from, to)
  override fun toString(): String = chars
}

fun TextView.charSequence(): TextFragment = TextFragment(string())

fun TextView.insertOperation(offset: Int, text: String): Operation = Operation(offset.toLong(), offset.toLong(), text)
