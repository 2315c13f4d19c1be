/*
 * Full-screen photo gallery screen. It reads a list of Photo objects and a start index from its
 * launching Intent, shows them in a GalleryViewPager and keeps the action bar title as "position /
 * total". A tap on a page reaches fragmentClicked, which flips isFullScreen, switches the system
 * UI flags between the layout-only and immersive sets, passes the new state to the adapter and
 * fades the top shadow. Page selection updates currentPosition and the title. openGallery packs
 * the extras under the same keys that onCreate reads back.
 */
package hu.calrolix.fullscreengallery

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager.OnPageChangeListener

class GalleryViewPagerActivity : AppCompatActivity(), OnPageChangeListener, ViewPagerFragment.FragmentListener {

    /**
     * Filled in onCreate before any other method reads it; an absent extra leaves it as an empty
     * list.
     */
    private lateinit var photos: ArrayList<Photo>
    private var startIndex: Int = 0
    /**
     * Zero-based index of the shown page, set from startIndex and then by onPageSelected; the
     * title is built from it.
     */
    private var currentPosition: Int = 0
    /**
     * Starts false, matching the non-immersive flags applied at the end of onCreate; only
     * fragmentClicked changes it.
     */
    private var isFullScreen = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery_view_pager)

        photos = intent.getParcelableArrayListExtra(PHOTO_INTENT_EXTRA_KEY) ?: arrayListOf()
        startIndex = intent.getIntExtra(START_INDEX_INTENT_EXTRA_KEY, 0)
        currentPosition = startIndex

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        val topShadow = findViewById<ImageView>(R.id.top_shadow)
        window.decorView.setBackgroundColor(getBackgroundColor())
        // The shadow spans status bar plus action bar, e.g. 24 px + 56 px gives an 80 px tall
        // shadow.
        val shadowHeight = getStatusBarHeight() + getActionBarHeight()
        topShadow.layoutParams.height = shadowHeight

        checkNotchSupport()

        // Clearing the light-status-bar bit keeps the status bar icons light over the dark
        // background; the API exists from Android 11.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.insetsController?.setSystemBarsAppearance(
                0,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
            )
        }

        initViewPager()
        // Starts in the visible state: content is laid out behind the bars, but the bars and
        // action bar stay shown.
        showSystemUI(true)
    }

    override fun onResume() {
        super.onResume()
        setTranslucentNavigation()
        supportActionBar?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        updateActionbarTitle()
        window.statusBarColor = Color.TRANSPARENT
    }

    private fun initViewPager() {
        val adapter = GalleryViewPagerAdapter(this, supportFragmentManager, photos)

        // Skips pager setup if the activity is already destroyed.
        if (!isDestroyed) {
            findViewById<GalleryViewPager>(R.id.view_pager).let { viewPager ->
                viewPager.adapter = adapter
                viewPager.setCurrentItem(startIndex)
                // Removing first prevents the listener from being registered twice; it is added
                // after setCurrentItem, so the initial page fires no onPageSelected.
                viewPager.removeOnPageChangeListener(this)
                viewPager.addOnPageChangeListener(this)
            }
        }
    }

    private fun fullscreenToggled() {
        val viewPager = findViewById<GalleryViewPager>(R.id.view_pager)
        val adapter = viewPager.adapter

        if (adapter != null) {
            // The cast holds because initViewPager always installs a GalleryViewPagerAdapter.
            with(adapter as GalleryViewPagerAdapter) {
                toggleFullscreen(isFullScreen)
            }

            // The shadow fades out on entering full screen and fades back in on leaving it.
            val alpha = if (isFullScreen) 0f else 1f
            findViewById<ImageView>(R.id.top_shadow).animate().alpha(alpha).start()
        }
    }

    private fun setTranslucentNavigation() {
        window.navigationBarColor = ContextCompat.getColor(this, R.color.navigation_translucent)
    }

    private fun checkSystemUI() {
        if (isFullScreen) {
            hideSystemUI(true)
        } else {
            showSystemUI(true)
        }
    }

    fun showSystemUI(toggleActionBarVisibility: Boolean) {
        if (toggleActionBarVisibility) supportActionBar?.show()
        // Layout flags only: content extends under the status and navigation bars while both bars
        // remain visible.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }

    fun hideSystemUI(toggleActionBarVisibility: Boolean) {
        if (toggleActionBarVisibility) supportActionBar?.hide()
        // Hides both bars; with IMMERSIVE, an edge swipe shows them again and clears the hide
        // flags.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LOW_PROFILE
    }

    private fun updateActionbarTitle() {
        runOnUiThread {
            // Guards against an empty list or an out-of-range start index; e.g. position 2 with 5
            // photos shows "3 / 5".
            if (currentPosition < photos.size) {
                supportActionBar?.title = "${currentPosition + 1} / ${photos.size}"
            }
        }
    }

    override fun fragmentClicked() {
        // The flag is flipped first so checkSystemUI and fullscreenToggled both act on the new
        // state.
        isFullScreen = !isFullScreen
        checkSystemUI()
        fullscreenToggled()
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageSelected(position: Int) {
        // Ignores notifications for the page already recorded.
        if (currentPosition != position) {
            currentPosition = position
            updateActionbarTitle()
        }
    }

    override fun onPageScrollStateChanged(state: Int) {}

    fun checkNotchSupport() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val params = window.attributes
            // From Android 9 the window may extend into the display cutout on short edges; the
            // added flag lets it draw the transparent bar backgrounds itself.
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // The Up arrow acts like Back, closing this screen.
        onBackPressed()
        return true
    }

    companion object {
        private const val PHOTO_INTENT_EXTRA_KEY = "PHOTO_INTENT_EXTRA_KEY"
        private const val START_INDEX_INTENT_EXTRA_KEY = "START_INDEX_INTENT_EXTRA_KEY"

        @JvmStatic
        fun openGallery(context: Context, photos: ArrayList<Photo>, startIndex: Int = 0) {
            val intent = Intent(context, GalleryViewPagerActivity::class.java)
                .apply {
                    putParcelableArrayListExtra(PHOTO_INTENT_EXTRA_KEY, photos)
                    putExtra(START_INDEX_INTENT_EXTRA_KEY, startIndex)
                }
            context.startActivity(intent)
        }
    }
}
