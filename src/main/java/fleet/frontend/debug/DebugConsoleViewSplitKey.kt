package fleet.frontend.debug

import fleet.frontend.ui.db.SharedInitialValuesDomain
import fleet.util.openmap.Key
import noria.ui.components.split.SplitState

// Shared initial value of the console's split between the notebooks list and the notebook
internal object DebugConsoleViewSplitKey : Key<SplitState, SharedInitialValuesDomain>
