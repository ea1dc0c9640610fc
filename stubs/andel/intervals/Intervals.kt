// Stand-in for the host IDE: andel.intervals, markup ranges over a text.
package andel.intervals

import andel.text.TextRange

data class Interval<K, out T>(val key: K, val start: Long, val end: Long, val separation: Boolean, val pop: Boolean, val data: T) {
  constructor(key: K, range: TextRange, separation: Boolean, pop: Boolean, data: T) :
    this(key, range.start, range.end, separation, pop, data)
}

class Intervals<K, out T>(val intervals: List<Interval<K, T>>) {
  override fun equals(other: Any?): Boolean = other is Intervals<*, *> && other.intervals == intervals
  override fun hashCode(): Int = intervals.hashCode()

  class Factory {
    fun <K, T> fromIntervals(intervals: List<Interval<K, T>>): Intervals<K, T> = Intervals.fromIntervals(intervals)
  }

  companion object {
    fun <K, T> empty(): Intervals<K, T> = Intervals(emptyList())
    fun <K, T> fromIntervals(intervals: List<Interval<K, T>>): Intervals<K, T> = Intervals(intervals.sortedBy { it.start })
    fun keepingCollapsed(): Factory = Factory()
  }
}

/** A marker value: anchors are entities of fleet.common.document. */
class AnchorStorage private constructor() {
  companion object {
    private val EMPTY = AnchorStorage()
    fun empty(): AnchorStorage = EMPTY
  }
}
