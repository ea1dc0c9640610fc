/*
 * Turns a JSON element back into a tree path by decoding a UID with the given serializer and
 * looking it up with byUidOrNull. A found entity is cast to DebugEntity and converted, and an
 * unknown UID yields null.
 */
package fleet.frontend.debug

import fleet.common.debug.DebugEntity
import fleet.kernel.byUidOrNull
import fleet.util.UID

import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

import noria.model.components.TreePath

class DebugVariablesViewVariablesViewInvokeInlinedFollowTreeClosure1x3(private val kserializer: KSerializer<UID>) : (JsonElement) -> TreePath? {
  override fun invoke(element: JsonElement): TreePath? {
    return Json.decodeFromJsonElement(kserializer, element).let { uid ->
      (byUidOrNull(uid) as DebugEntity?)?.toTreePath()
    }
  }
}
