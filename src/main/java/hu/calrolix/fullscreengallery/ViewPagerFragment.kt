package hu.calrolix.fullscreengallery

import android.view.MotionEvent
import androidx.fragment.app.Fragment
import kotlin.math.abs

/**
 * A gallery page: reports taps to the gallery it belongs to and closes it on a vertical swipe.
 */
abstract class ViewPagerFragment : Fragment() {

    interface FragmentListener {
        fun fragmentClicked()
    }

    private var swipeStartX = 0f
    private var swipeStartY = 0f
    private var isSwiping = false

    fun getListener(): FragmentListener? = activity as? FragmentListener

    abstract fun fullscreenToggled(isFullscreen: Boolean)

    /**
     * A finger lifted well above or below where it went down, more vertically than sideways,
     * closes the gallery as the up arrow does. A second finger (zoom) cancels the swipe.
     */
    fun handleEvent(event: MotionEvent) {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                swipeStartX = event.rawX
                swipeStartY = event.rawY
                isSwiping = true
            }
            MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_CANCEL -> isSwiping = false
            MotionEvent.ACTION_UP -> {
                val dx = abs(event.rawX - swipeStartX)
                val dy = abs(event.rawY - swipeStartY)
                if (isSwiping && dy > dx && dy > SWIPE_DISTANCE_DP * resources.displayMetrics.density) {
                    activity?.onBackPressed()
                }
                isSwiping = false
            }
        }
    }

    companion object {
        private const val SWIPE_DISTANCE_DP = 100
    }
}
