package fleet.frontend.debug

import noria.model.Trigger

// An extra row of a goto list that performs an action
data class ActionData(val title: String, val action: Trigger)
