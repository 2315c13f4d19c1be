/*
 * One gallery page: it takes a Photo from its arguments and loads its URL with Glide into a
 * zoomable GestureImageView. Taps are forwarded to the listener so the activity can toggle full
 * screen. A state listener records the current zoom, and the touch listener passes events to
 * handleEvent only while the zoom is exactly 1. Screen size is measured once per instance, and the
 * Glide request on the view is cleared on destroy.
 */
package hu.calrolix.fullscreengallery

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alexvasilkov.gestures.GestureController
import com.alexvasilkov.gestures.State
import com.alexvasilkov.gestures.views.GestureImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class PhotoFragment : ViewPagerFragment() {

    private var photo: Photo? = null
    private lateinit var gesturesView: GestureImageView
    private lateinit var rootView: ViewGroup
    private var screenWidth: Int = 0
    private var screenHeight: Int = 0
    private var isFullScreen = false
    private var wasInit = false
    /**
     * Last zoom reported by the gesture controller; 1 is the unzoomed level.
     */
    private var currentGestureViewZoom = 1f

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.pager_photo_item, container, false) as ViewGroup
        // requireArguments throws when no arguments were set; a missing key leaves photo null.
        photo = requireArguments().getParcelable<Photo>(PHOTO_KEY)
        gesturesView = rootView.findViewById(R.id.gestures_view)
        gesturesView.setOnClickListener { photoClicked() }
        gesturesView.controller.addOnStateChangeListener(object : GestureController.OnStateChangeListener {
            override fun onStateChanged(state: State) {
                currentGestureViewZoom = state.zoom
            }

            override fun onStateReset(oldState: State?, newState: State?) {}
        })
        gesturesView.setOnTouchListener { _, event ->
            if (currentGestureViewZoom == 1f) {
                handleEvent(event)
            }
            // Returning false leaves the event unconsumed, so the gesture view still handles zoom,
            // pan and click itself.
            false
        }
        checkScreenDimensions()
        // True only when the FULLSCREEN bit is set, which hideSystemUI sets and showSystemUI does
        // not.
        isFullScreen =
            requireActivity().window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN == View.SYSTEM_UI_FLAG_FULLSCREEN
        loadImage()
        wasInit = true
        return rootView
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (!wasInit) return
    }

    private fun checkScreenDimensions() {
        // Zero in either dimension means the screen has not been measured yet.
        if (screenWidth == 0 || screenHeight == 0) measureScreen()
    }

    private fun measureScreen() {
        screenWidth = ScreenMetricsCompat.getScreenSize(requireContext()).width
        screenHeight = ScreenMetricsCompat.getScreenSize(requireContext()).height
    }

    private fun loadImage() {
        checkScreenDimensions()
        loadBitmap()
    }

    private fun loadBitmap() {
        // Nothing is loaded when detached or when the url is null or empty, leaving the view
        // blank.
        if (context != null && !photo?.url.isNullOrEmpty()) {
            loadWithGlide()
        }
    }

    private fun loadWithGlide() {
        // fitCenter scales the whole image to fit inside the view while keeping its aspect ratio.
        val options = RequestOptions().fitCenter()
        Glide.with(requireContext())
            .load(photo?.url)
            .apply(options)
            .into(gesturesView)
    }

    private fun photoClicked() {
        getListener()?.fragmentClicked()
    }

    override fun fullscreenToggled(isFullscreen: Boolean) {
        this.isFullScreen = isFullscreen
    }

    override fun onDestroy() {
        super.onDestroy()
        activity?.let { activity ->
            if (activity.isDestroyed) return

            try {
                // Cancels the view's Glide request and releases its resources; any exception here
                // is ignored.
                if (context != null) Glide.with(requireContext()).clear(gesturesView)
            } catch (e : Exception) {}
        }
    }

    companion object {
        const val PHOTO_KEY = "PHOTO_KEY"
    }
}
