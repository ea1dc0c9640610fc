/*
 * Rhizome entity type for the quick-evaluate popup, also registered as an editor popup, an editor
 * component and a document component; the companion declares the attributes and the properties
 * below read them.
 */
package fleet.frontend.debug

import com.jetbrains.rhizomedb.EID
import com.jetbrains.rhizomedb.EntityType
import fleet.common.debug.DebugVariableEntity
import fleet.common.document.DocumentComponentEntity
import fleet.common.document.RangeMarker
import fleet.frontend.editor.EditorComponentEntity
import fleet.frontend.editor.components.EditorPopupEntity
import kotlinx.serialization.builtins.serializer

/**
 * The quick-evaluate popup of an editor: "Loading…" once the initial delay has passed, then the evaluation's result tree
 * or its error.
 */
data class EvaluateExpressionPopupEntity(override val eid: EID) : EditorPopupEntity, EditorComponentEntity, DocumentComponentEntity {
  companion object : EntityType<EvaluateExpressionPopupEntity>(
    EvaluateExpressionPopupEntity::class,
    { EvaluateExpressionPopupEntity(it) },
    EditorPopupEntity,
    EditorComponentEntity,
    DocumentComponentEntity,
  ) {
    // Transient, so the range marker is kept in memory only and is not serialized like the value
    // attributes.
    val rangeAttr = requiredTransient<RangeMarker>("range")
    val completeAttr = requiredValue("complete", Boolean.serializer())
    // Set to true by EvaluateExpressionViewPerformQuickEvaluateExpressionClosure4x1 when the delay
    // ends, if the popup still exists.
    val initialPopupDelayPassedAttr = requiredValue("initialPopupDelayPassed", Boolean.serializer())
    val cursorIndexAttr = requiredValue("cursorIndex", Int.serializer())
    val evaluationFailedAttr = requiredValue("evaluationFailed", Boolean.serializer())
    // Optional reference that stays absent while no result variable is attached.
    val debugVariableEntityAttr = optionalRef<DebugVariableEntity>("debugVariableEntity")
  }

  val range by rangeAttr
  val complete by completeAttr
  val initialPopupDelayPassed by initialPopupDelayPassedAttr
  val cursorIndex by cursorIndexAttr
  val evaluationFailed by evaluationFailedAttr
  val debugVariableEntity by debugVariableEntityAttr
}
