// Stand-in for the host IDE: the scope the goto panel renders its results in.
package noria.ui.components

import noria.NoriaContext

interface FocusTargetScope : NoriaContext
