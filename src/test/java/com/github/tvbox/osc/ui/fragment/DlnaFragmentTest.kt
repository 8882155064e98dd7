/*
 * Two RendererStandIn devices answer SSDP on their own ports; their addresses are written under
 * DLNACastManager.SSDP_ADDRESS before the DLNA screen is opened from HomeActivity, so discovery
 * finds them. A cast stores a URL and title in Hawk, then clicks that renderer's row. The renderer
 * records each action it receives: SetAVTransportURI with the URI and a DIDL title, then Play. A
 * counter bumped by a device listener lets the refresh test wait for rediscovery.
 */
package com.github.tvbox.osc.ui.fragment

import android.os.Looper.getMainLooper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.github.tvbox.osc.R
import com.github.tvbox.osc.ui.activity.HomeActivity
import com.github.tvbox.osc.util.dlna.dmc.DLNACastManager
import com.orhanobut.hawk.Hawk
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import renderer.RendererStandIn
import java.io.File
import java.io.IOException
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class DlnaFragmentTest {

    /**
     * JUnit builds a new instance per test, so each test gets fresh renderers, and `close` shuts
     * them down.
     */
    private val room = RendererStandIn("Living room")
    private val bed = RendererStandIn("Bedroom")
    /**
     * The controller is kept, not the activity, so `close` can drive the lifecycle to destroy.
     */
    private val home = Robolectric.buildActivity(HomeActivity::class.java)
    private val found = AtomicInteger()

    /**
     * Fails once 10 s pass; each round sleeps 10 ms and advances the looper 20 ms so discovery and
     * cast callbacks posted to the main thread run.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.nanoTime() + 10_000_000_000
        while (!done()) {
            assertTrue(System.nanoTime() < end)
            Thread.sleep(10)
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }

    private fun rv() = home.get().findViewById<RecyclerView>(R.id.rv_dlna_activity_device)

    /**
     * Reads adapter data rather than views; a device without details gives "null".
     */
    private fun names() = (rv().adapter as DlnaFragment.ListAdapter).data.map { "${it.details?.friendlyName}" }

    private fun cast(url: String, to: RendererStandIn) {
        Hawk.put("dlna_url", url)
        Hawk.put("dlna_name", "电影")
        // The row is found by matching the renderer's name in the adapter data; an unknown name
        // gives -1 and a null holder.
        rv().findViewHolderForAdapterPosition(names().indexOf(to.name))!!.itemView.performClick()
    }

    @Before
    fun open() {
        // Both ports go into one comma-separated list.
        Hawk.put(DLNACastManager.SSDP_ADDRESS, "127.0.0.1:${room.ssdpPort}, 127.0.0.1:${bed.ssdpPort}")
        home.setup().get().findViewById<View>(R.id.tvDlna).performClick()
        shadowOf(getMainLooper()).idle()
        // The listener is registered after the screen opens, so it counts only later discoveries.
        DLNACastManager.getInstance().registerDeviceListener { found.incrementAndGet() }
        waitFor { names().size == 2 }
    }

    @After
    fun close() {
        home.pause().stop().destroy()
        room.close()
        bed.close()
    }

    @Test
    fun listsEachRendererOnceAndCastsRemoteUrl() {
        val before = found.get()
        home.get().findViewById<View>(R.id.ivRefresh).performClick()
        // The refresh must report both devices again, yet the list stays at two names; they are
        // sorted because discovery order varies.
        waitFor { found.get() >= before + 2 }
        shadowOf(getMainLooper()).idle()
        assertEquals(listOf("Bedroom", "Living room"), names().sorted())

        // A remote URL is expected to reach the renderer unchanged.
        cast("http://localhost/movie.mp4", room)
        waitFor { room.actions.size == 2 }
        val (set, play) = room.actions
        assertEquals("SetAVTransportURI", set.name)
        assertEquals("http://localhost/movie.mp4", set.args["CurrentURI"])
        assertTrue(set.args["CurrentURIMetaData"]!!.contains("<dc:title>电影</dc:title>"))
        assertEquals("Play", play.name)
        assertTrue(bed.actions.isEmpty())
    }

    @Test
    fun castsLocalFileThroughMediaServerAndTellsOfRefusal() {
        val file = File.createTempFile("dlna", ".mp4").apply { writeText("video bytes") }
        // A local path is served over HTTP, and the URI sent must return the file's bytes.
        cast(file.absolutePath, bed)
        waitFor { bed.actions.size == 2 }
        val served = bed.actions[0].args["CurrentURI"]!!
        fun body(url: String) = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().body!!.string()
        assertEquals("video bytes", body(served))
        // Casting the same file again gives a new URL that works, while the earlier one now fails
        // with IOException.
        cast(file.absolutePath, bed)
        waitFor { bed.actions.size == 4 }
        assertEquals("video bytes", body(bed.actions[2].args["CurrentURI"]!!))
        assertThrows(IOException::class.java) { body(served) }

        // A refusing renderer gets only SetAVTransportURI, no Play, and the app toasts a message
        // starting 投屏失败.
        room.refuse = true
        cast("http://localhost/movie.mp4", room)
        waitFor { ShadowToast.getTextOfLatestToast()?.startsWith("投屏失败") == true }
        assertEquals(listOf("SetAVTransportURI"), room.actions.map { it.name })
    }
}
