/*
 * Puts HomeBannerAdapter in a Banner over three slides whose image URLs point at a MockWebServer
 * that returns the same 8×8 PNG for every path. The test moves to each slide in turn, waits for
 * its image to load, and records the name and description texts, with "-" for a hidden view. It
 * expects an empty field to hide its view and exactly one image request per slide.
 */
package com.github.tvbox.osc.ui.adapter

import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.github.tvbox.osc.bean.HomeDialog
import com.youth.banner.Banner
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.Duration
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class HomeBannerAdapterTest {

    @Test
    fun slidesShowWhatTheyHave() {
        // `ImageIO` encodes a real PNG so the image loader gets decodable bytes.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", it) }
        val server = MockWebServer()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody(Buffer().write(png.toByteArray()))
        }
        val slides = listOf(HomeDialog.DataList("A", server.url("/1.png").toString(), "a"),
            HomeDialog.DataList("", server.url("/2.png").toString(), "b"),
            HomeDialog.DataList("C", server.url("/3.png").toString(), ""))
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val banner = Banner<HomeDialog.DataList, HomeBannerAdapter>(activity)
        activity.setContentView(banner)
        // The `false` argument turns off infinite looping so adapter positions match slide indexes
        // 0 to 2; `isAutoLoop(false)` stops automatic paging during the waits.
        banner.isAutoLoop(false).setAdapter(HomeBannerAdapter(slides), false)
        // ViewPager2 keeps its pages in an internal RecyclerView as its first child.
        val rv = banner.viewPager2.getChildAt(0) as RecyclerView
        val shown = (0..2).map { i ->
            banner.setCurrentItem(i, false)
            // A lambda re-reads the holder on each check because it is null until the page is laid
            // out.
            val holder = { rv.findViewHolderForAdapterPosition(i) as HomeBannerAdapter.HomeBannerHolder? }
            val deadline = System.currentTimeMillis() + 10_000
            // The image arrives from another thread and is delivered on the main looper, so each
            // round idles the looper and sleeps real time, for up to 10 s.
            while (holder()?.ivImg?.drawable == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
                Thread.sleep(20)
            }
            val h = holder()!!
            assertNotNull(h.ivImg.drawable)
            // `joinToString` uses ", " as separator: slide 2 has an empty name and gives "-, b".
            listOf(h.tvName, h.tvDesc).joinToString { if (it.visibility == View.VISIBLE) it.text else "-" }
        }
        assertEquals(listOf("A, a", "-, b", "C, -"), shown)
        assertEquals(3, server.requestCount)
        server.shutdown()
    }
}
