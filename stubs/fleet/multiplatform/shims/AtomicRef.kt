// Stand-in for the host IDE: fleet.multiplatform.shims, an atomic reference.
package fleet.multiplatform.shims

import java.util.concurrent.atomic.AtomicReference

class AtomicRef<T>(initial: T) {
  private val ref = AtomicReference(initial)

  fun get(): T = ref.get()
  fun set(value: T) = ref.set(value)
  fun updateAndGet(f: (T) -> T): T = ref.updateAndGet(f)
}
