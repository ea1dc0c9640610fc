// Stand-in for the host IDE: the scope of a segmented button row.
package fleet.compose.theme.components.segmented

import noria.NoriaContext

interface SingleChoiceSegmentedButtonRowScope : NoriaContext
