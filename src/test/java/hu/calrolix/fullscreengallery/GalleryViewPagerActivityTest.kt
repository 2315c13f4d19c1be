package hu.calrolix.fullscreengallery

import android.app.Activity
import android.graphics.Bitmap
import android.os.Looper
import com.alexvasilkov.gestures.views.GestureImageView
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class GalleryViewPagerActivityTest {

    @get:Rule
    val folder = TemporaryFolder()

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

    private fun page(activity: GalleryViewPagerActivity, photo: Photo) = activity.supportFragmentManager.fragments
        .filterIsInstance<PhotoFragment>()
        .first { it.requireArguments().getParcelable<Photo>(PhotoFragment.PHOTO_KEY) == photo }
        .requireView().findViewById<GestureImageView>(R.id.gestures_view)

    @Test
    fun opensAtStartIndexAndLoadsThePhoto() {
        val photos = photos(3)
        val activity = open(photos, 1)

        assertEquals("2 / 3", activity.supportActionBar!!.title)
        val pager = activity.findViewById<GalleryViewPager>(R.id.view_pager)
        assertEquals(3, pager.adapter!!.count)
        assertEquals(1, pager.currentItem)
        val view = page(activity, photos[1])
        val deadline = System.currentTimeMillis() + 10_000
        while (view.drawable == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Glide fits the 8x6 photo into the view.
        assertEquals(8 * view.drawable.intrinsicHeight, 6 * view.drawable.intrinsicWidth)
    }
}
