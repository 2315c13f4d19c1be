/*
 * ViewPager subclass that wraps both touch entry points in try/catch. An exception thrown by the
 * base pager while handling a touch is swallowed and treated as unhandled, so it does not
 * propagate out of the view.
 */
package hu.calrolix.fullscreengallery

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class GalleryViewPager : ViewPager {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return try {
            super.onInterceptTouchEvent(ev)
        } catch (ex: Exception) {
            // Exceptions thrown during touch handling are swallowed and the event is treated as not intercepted
            false
        }
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return try {
            super.onTouchEvent(ev)
        } catch (ex: Exception) {
            // As with interception, a failed touch is reported as not consumed.
            false
        }
    }
}
