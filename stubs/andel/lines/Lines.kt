// Stand-in for the host IDE: andel.lines, gutter widgets and interlines.
package andel.lines

interface GutterWidget

interface Interline {
  enum class Binding { BelowLine }
}

data class LineBasedHeight(val lines: Long)
