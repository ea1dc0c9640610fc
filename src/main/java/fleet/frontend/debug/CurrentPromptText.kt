package fleet.frontend.debug

import andel.text.Text
import fleet.util.openmap.Key

// The unsent prompt text, saved when ArrowUp leaves the prompt and put back by ArrowDown
internal object CurrentPromptText : Key<Text, PromptHistoryDomain>
