package fleet.frontend.debug

import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.exists

internal class EvaluateExpressionViewPerformQuickEvaluateExpressionClosure4x1(private val popup: EvaluateExpressionPopupEntity) : (ChangeScope) -> Unit {
  override fun invoke(change: ChangeScope) {
    // after the initial delay the popup may show its loading pane
    if (popup.exists()) {
      change.set(popup, EvaluateExpressionPopupEntity.initialPopupDelayPassedAttr, true)
    }
  }
}
