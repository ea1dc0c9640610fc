package fleet.frontend.debug

// Domain of the keys that record where the prompt is in the notebook's history
internal interface PromptHistoryDomain
