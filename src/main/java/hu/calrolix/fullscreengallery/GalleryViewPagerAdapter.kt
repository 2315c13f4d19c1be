/*
 * Turns the photo list into pager pages, one fragment per photo, and forwards a fullscreen change
 * to each page fragment the fragment manager currently holds. The base adapter is told to resume
 * only the current page.
 */
package hu.calrolix.fullscreengallery

import android.app.Activity
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * One PhotoFragment a photo.
 */
class GalleryViewPagerAdapter(
    activity: Activity,
    private val fragmentManager: FragmentManager,
    private val photos: List<Photo>
) : FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int = photos.size

    /**
     * The photo travels in the arguments bundle, which the fragment framework restores when it
     * recreates a page.
     */
    override fun getItem(position: Int): Fragment =
        PhotoFragment().apply { arguments = Bundle().apply { putParcelable(PhotoFragment.PHOTO_KEY, photos[position]) } }

    /**
     * Tells every live page the new mode.
     */
    fun toggleFullscreen(isFullscreen: Boolean) {
        fragmentManager.fragments.filterIsInstance<ViewPagerFragment>().forEach { it.fullscreenToggled(isFullscreen) }
    }
}
