// Stand-in for the host IDE: fleet.util's unique id.
package fleet.util

import kotlinx.serialization.Serializable
import java.util.concurrent.atomic.AtomicLong

@Serializable
data class UID(val id: String) {
  override fun toString(): String = id

  companion object {
    private val counter = AtomicLong()

    fun random(): UID = UID("uid-${counter.incrementAndGet()}")
  }
}
