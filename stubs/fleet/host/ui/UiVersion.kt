// Stand-in for the host IDE: the counter of UI-state changes that makes the host render its views again.
package fleet.host.ui

import fleet.host.perHost
import java.util.concurrent.atomic.AtomicLong

object UiVersion {
  private val counter by perHost { AtomicLong() }

  val value: Long get() = counter.get()

  fun bump() {
    counter.incrementAndGet()
  }
}
