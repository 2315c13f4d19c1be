/*
 * Drives both features end to end on Robolectric's Android and prints the outcome instead of
 * asserting it. A plain host activity opens the gallery at the second of two generated photos. The
 * started intent is replayed into a real gallery activity, and a click on the resumed page's image
 * view flips fullscreen. The same host then starts a payment, whose activity opens a Custom Tab.
 * Last, a result deep link carrying Base64 JSON is fed back through the payment manager.
 */
package hu.calrolix

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.util.Base64
import android.view.View
import hu.calrolix.fullscreengallery.GalleryViewPager
import hu.calrolix.fullscreengallery.GalleryViewPagerActivity
import hu.calrolix.fullscreengallery.Photo
import hu.calrolix.fullscreengallery.PhotoFragment
import hu.calrolix.fullscreengallery.R
import hu.calrolix.simplepay.PaymentActivity
import hu.calrolix.simplepay.PaymentManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * Plays the host app (the NativeScript app that calls these classes) on Robolectric's Android and
 * prints what a person would see. Run it with `mvn -q test -Dtest=Example`.
 */
@RunWith(RobolectricTestRunner::class)
class Example {

    @Test
    fun run() {
        val app = Robolectric.buildActivity(Activity::class.java).setup().get()

        // Two small PNGs are written to temp files so the gallery has real file URIs to load, and
        // deleteOnExit removes them when the JVM ends.
        val photos = ArrayList((1..2).map {
            val file = File.createTempFile("photo", ".png").apply { deleteOnExit() }
            file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            Photo(Uri.fromFile(file).toString())
        })
        GalleryViewPagerActivity.openGallery(app, photos, 1)
        // Under Robolectric the host's start request is only recorded, so nextStartedActivity
        // fetches that intent and the gallery is built from it.
        val gallery = Robolectric.buildActivity(GalleryViewPagerActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val pages = gallery.findViewById<GalleryViewPager>(R.id.view_pager).adapter!!.count
        println("Gallery: title \"${gallery.supportActionBar!!.title}\", $pages pages")
        // Only the current page is resumed, so the first resumed PhotoFragment is the one on
        // screen, here the second photo.
        gallery.supportFragmentManager.fragments.filterIsInstance<PhotoFragment>().first { it.isResumed }
            .requireView().findViewById<View>(R.id.gestures_view).performClick()
        println("Gallery after a tap on the photo: fullscreen ${!gallery.supportActionBar!!.isShowing}")

        PaymentActivity.payChromeCustomTabs(app, "https://sandbox.simplepay.example/pay/1")
        val payment = Robolectric.buildActivity(PaymentActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        println("Custom Tab opened with ${shadowOf(payment).nextStartedActivity.data}")

        val manager = PaymentManager.getInstance()
        val result = """{"r":0,"t":"501234","e":"SUCCESS","m":"MERCHANT1","o":"order-7"}"""
        val r = Base64.encodeToString(result.toByteArray(), Base64.NO_WRAP)
        // The link puts the encoded result in r and a fixed s value after the app's own deep link,
        // which is the shape the payment manager parses.
        val link = Uri.parse("${manager.getDeepLink(app)}?r=${Uri.encode(r)}&s=c2lnbmF0dXJl")
        val opened = Robolectric.buildActivity(Activity::class.java, Intent(Intent.ACTION_VIEW, link)).setup().get()
        println("Opened by SimplePay: ${manager.isAppOpenedBySimplepay(opened, opened)}")
        manager.processResult(manager.getDeepLinkUrl(opened, opened))
        println("Payment result: ${manager.paymentResult}")
    }
}
