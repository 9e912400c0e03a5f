package app.stats

import app.ui.animation.ArcAnimation

/**
 * The doughnut's three rings: the outer one for the peak rates, the middle one for the current
 * rates, the inner one for the totals.
 */
class DoughnutRings {
    var firstArc = ArcAnimation()
    var secondArc = ArcAnimation()
    var thirdArc = ArcAnimation()

    val outer get() = firstArc
    val middle get() = secondArc
    val inner get() = thirdArc
    val max get() = firstArc
    val current get() = secondArc
    val total get() = thirdArc
}
