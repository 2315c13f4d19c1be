package hu.calrolix.fullscreengallery

import android.content.Context
import android.util.Size

object ScreenMetricsCompat {
    /**
     * The screen's width and height in pixels.
     */
    fun getScreenSize(context: Context): Size =
        context.resources.displayMetrics.let { Size(it.widthPixels, it.heightPixels) }
}
