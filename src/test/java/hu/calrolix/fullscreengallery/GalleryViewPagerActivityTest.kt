/*
 * Robolectric tests of the fullscreen gallery. Each test writes tiny PNGs into a temporary folder
 * and opens the gallery through the same static entry point a host uses. The tests check the
 * title, paging, fullscreen toggling, swipe-to-close, the up arrow, an empty start and Photo
 * parceling. Helpers find a page's image view by matching the Photo stored in each fragment's
 * arguments, then replay synthetic touch sequences on it.
 */
package hu.calrolix.fullscreengallery

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.os.Parcel
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import com.alexvasilkov.gestures.views.GestureImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GalleryViewPagerActivityTest {

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Each photo is an 8x6 PNG, and its 4:3 ratio is what the load assertion later checks.
     */
    private fun photos(count: Int) = ArrayList((1..count).map { index ->
        val file = File(folder.root, "photo$index.png")
        file.outputStream().use {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        Photo("file://${file.absolutePath}")
    })

    /** Opens the gallery as the host app does and runs it until resumed. */
    private fun open(photos: ArrayList<Photo>, startIndex: Int): GalleryViewPagerActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        GalleryViewPagerActivity.openGallery(host, photos, startIndex)
        val intent = shadowOf(host).nextStartedActivity
        val activity = Robolectric.buildActivity(GalleryViewPagerActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /**
     * Returns the image view of the first page fragment whose stored Photo equals the given one;
     * requireView fails if that page has no view yet.
     */
    private fun page(activity: GalleryViewPagerActivity, photo: Photo) = activity.supportFragmentManager.fragments
        .filterIsInstance<PhotoFragment>()
        .first { it.requireArguments().getParcelable<Photo>(PhotoFragment.PHOTO_KEY) == photo }
        .requireView().findViewById<GestureImageView>(R.id.gestures_view)

    @Test
    fun opensAtStartIndexAndLoadsThePhoto() {
        val photos = photos(3)
        val activity = open(photos, 1)

        // The title is the one-based position over the count, so start index 1 of 3 photos shows 2
        // / 3.
        assertEquals("2 / 3", activity.supportActionBar!!.title)
        val pager = activity.findViewById<GalleryViewPager>(R.id.view_pager)
        assertEquals(3, pager.adapter!!.count)
        assertEquals(1, pager.currentItem)
        assertEquals(Color.BLACK, (activity.window.decorView.background as ColorDrawable).color)
        val shadowHeight = activity.findViewById<ImageView>(R.id.top_shadow).layoutParams.height
        assertTrue(shadowHeight > 0)
        // The top shadow is sized to cover both the status bar and the action bar.
        assertEquals(activity.getStatusBarHeight() + activity.getActionBarHeight(), shadowHeight)
        val view = page(activity, photos[1])
        // The image loads asynchronously, so the loop polls for up to ten seconds and idles the
        // main looper so the result can be delivered.
        val deadline = System.currentTimeMillis() + 10_000
        while (view.drawable == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Glide fits the 8x6 photo into the view.
        assertEquals(8 * view.drawable.intrinsicHeight, 6 * view.drawable.intrinsicWidth)
    }

    @Test
    fun selectingAPageSetsItsTitle() {
        val activity = open(photos(3), 0)
        activity.findViewById<GalleryViewPager>(R.id.view_pager).currentItem = 2
        assertEquals("3 / 3", activity.supportActionBar!!.title)

        // Calling onPageSelected for the page already shown must not overwrite a title set by
        // hand.
        activity.supportActionBar!!.title = "kept"
        activity.onPageSelected(2)
        assertEquals("kept", activity.supportActionBar!!.title)
    }

    @Test
    fun tappingThePhotoTogglesFullscreen() {
        val photos = photos(3)
        val activity = open(photos, 1)
        val shadow = activity.findViewById<ImageView>(R.id.top_shadow)
        // isFullScreen is private, so reflection reads it on every page fragment, not only the
        // shown one.
        val isFullScreen = PhotoFragment::class.java.getDeclaredField("isFullScreen").apply { isAccessible = true }
        val pages = activity.supportFragmentManager.fragments.filterIsInstance<PhotoFragment>()

        page(activity, photos[1]).performClick()
        // Idling for a second lets posted and delayed work run before visibility and alpha are
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(activity.supportActionBar!!.isShowing)
        assertTrue(activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN != 0)
        assertEquals(0f, shadow.alpha)
        // With 3 photos and start index 1, all three pages exist, and each one must have received
        // the mode.
        assertEquals(3, pages.size)
        assertTrue(pages.all { isFullScreen.getBoolean(it) })

        page(activity, photos[1]).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(activity.supportActionBar!!.isShowing)
        assertEquals(0, activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN)
        assertEquals(1f, shadow.alpha)
        assertFalse(pages.any { isFullScreen.getBoolean(it) })
    }

    /**
     * The first pair becomes ACTION_DOWN, the last ACTION_UP and any between ACTION_MOVE, spaced
     * 50 ms apart. With only two pairs there is no move.
     */
    private fun touch(activity: GalleryViewPagerActivity, photo: Photo, vararg moves: Pair<Float, Float>) {
        val view = page(activity, photo)
        val time = SystemClock.uptimeMillis()
        moves.forEachIndexed { index, (x, y) ->
            val action = when (index) {
                0 -> MotionEvent.ACTION_DOWN
                moves.lastIndex -> MotionEvent.ACTION_UP
                else -> MotionEvent.ACTION_MOVE
            }
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + index * 50L, action, x, y, 0))
        }
    }

    @Test
    fun onlyAVerticalSwipeClosesTheGallery() {
        val photos = photos(2)
        val activity = open(photos, 0)
        // A tap, and then a mostly sideways drag of 60 by 10 pixels, must both leave the gallery
        // open.
        touch(activity, photos[0], 100f to 100f, 100f to 100f)
        touch(activity, photos[0], 100f to 100f, 140f to 105f, 160f to 110f)
        assertFalse(activity.isFinishing)

        // A drag of 10 by 300 pixels is vertical and long, so the activity finishes.
        touch(activity, photos[0], 100f to 100f, 105f to 250f, 110f to 400f)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun upArrowClosesTheGallery() {
        val activity = open(photos(1), 0)
        assertTrue(activity.onSupportNavigateUp())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun startsEmptyWithoutPhotos() {
        // The activity is built without the openGallery intent, so there are no photos and no
        // position title.
        val activity = Robolectric.buildActivity(GalleryViewPagerActivity::class.java).setup().get()
        assertEquals(0, activity.findViewById<GalleryViewPager>(R.id.view_pager).adapter!!.count)
        assertFalse(activity.supportActionBar!!.title.toString().matches(Regex("\\d+ / \\d+")))
    }

    @Test
    fun photosSurviveAParcel() {
        // A null URI is covered as well as a file URI, so the parcel round trip must keep null.
        listOf(Photo(null), Photo("file:///photo.png")).forEach { photo ->
            val parcel = Parcel.obtain()
            parcel.writeParcelable(photo, 0)
            // The parcel must be rewound to position 0 before reading back what was just written.
            parcel.setDataPosition(0)
            assertEquals(photo, parcel.readParcelable<Photo>(Photo::class.java.classLoader))
        }
    }
}
