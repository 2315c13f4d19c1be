/*
 * Extension helpers on Context that return the status bar height and the theme's action bar height
 * in pixels, and the color the gallery screen uses as its window background.
 */
package hu.calrolix.fullscreengallery

import android.content.Context
import androidx.core.content.ContextCompat

fun Context.getStatusBarHeight(): Int {
    val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
    // getIdentifier returns 0 when no such resource exists, so a missing status bar dimension
    // yields 0 instead of failing.
    return if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
}

fun Context.getActionBarHeight(): Int {
    val resourceId = resources.getIdentifier("actionBarSize", "attr", "android")
    val styledAttributes = theme.obtainStyledAttributes(intArrayOf(resourceId))
    val actionbarSize = styledAttributes.getDimension(0, 0f)
    styledAttributes.recycle()
    // The dimension is read before recycle because the TypedArray can't be used afterward; toInt
    // truncates, so 56.5f becomes 56.
    return actionbarSize.toInt()
}

fun Context.getBackgroundColor(): Int {
    return ContextCompat.getColor(this, R.color.black)
}
