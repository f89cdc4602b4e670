package indicator.factory

import com.tamsiree.rxui.view.loadingview.Style
import indicator.LoadingIndicator
import indicator.style.ChasingDots
import indicator.style.Circle
import indicator.style.CubeGrid
import indicator.style.DoubleBounce
import indicator.style.FadingCircle
import indicator.style.MultiplePulse
import indicator.style.MultiplePulseRing
import indicator.style.Pulse
import indicator.style.PulseRing
import indicator.style.RotatingCircle
import indicator.style.RotatingPlane
import indicator.style.ThreeBounce
import indicator.style.WanderingCubes
import indicator.style.Wave

object LoadingIndicatorFactory {
    /**
     * Lets Java callers use createIndicator without going through INSTANCE.
     */
    @JvmStatic
    fun createIndicator(name: Style?): LoadingIndicator? {
        // Every call builds a new indicator. A null style, or any style not listed here, yields
        // null.
        return when (name) {
            Style.ROTATING_PLANE -> RotatingPlane()
            Style.DOUBLE_BOUNCE -> DoubleBounce()
            Style.WAVE -> Wave()
            Style.WANDERING_CUBES -> WanderingCubes()
            Style.PULSE -> Pulse()
            Style.CHASING_DOTS -> ChasingDots()
            Style.THREE_BOUNCE -> ThreeBounce()
            Style.CIRCLE -> Circle()
            Style.CUBE_GRID -> CubeGrid()
            Style.FADING_CIRCLE -> FadingCircle()
            Style.FOLDING_CUBE -> indicator.style.FoldingCube()
            Style.ROTATING_CIRCLE -> RotatingCircle()
            Style.MULTIPLE_PULSE -> MultiplePulse()
            Style.PULSE_RING -> PulseRing()
            Style.MULTIPLE_PULSE_RING -> MultiplePulseRing()
            else -> null
        }
    }
}
