/*
 * Stand-in for the launcher's quickstep service (the launcher is another program): it answers
 * showOverview and onDisplayChanged by keeping what each display was last asked to show.
 */
package quickstep

import overview.OverviewProxy

class QuickstepService : OverviewProxy.Stub() {

    /** Display id to what it shows: the overview of a package, or a package. */
    val displays = LinkedHashMap<Int, String>()

    override fun showOverview(displayId: Int, packageName: String) {
        displays[displayId] = "overview from $packageName"
    }

    override fun onDisplayChanged(displayId: Int, packageName: String) {
        displays[displayId] = packageName
    }
}
