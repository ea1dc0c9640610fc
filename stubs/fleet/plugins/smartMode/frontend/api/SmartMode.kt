// Stand-in for the host IDE: smart-mode aware presenters. Smart mode is always on in the stand-in.
package fleet.plugins.smartMode.frontend.api

import noria.model.ActionBuilder
import noria.model.Presenter
import noria.model.PresenterScope

fun ActionBuilder.smartModeDynamic(body: PresenterScope.() -> Unit): Presenter = dynamic(body)
