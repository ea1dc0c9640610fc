package fleet.frontend.debug

import fleet.util.openmap.Key

// The history step shown in the prompt; absent while the prompt holds its own text
internal object CurrentHistoryStepIndex : Key<Int, PromptHistoryDomain>
