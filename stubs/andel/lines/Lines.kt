// Stand-in for the host IDE: andel.lines, gutter widgets and interlines.
package andel.lines

/** Something drawn in the editor's gutter. */
interface GutterWidget

/** A block shown between two lines of an editor. */
interface Interline {
  enum class Binding { AboveLine, BelowLine }
}

data class LineBasedHeight(val lines: Long)
