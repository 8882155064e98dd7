/*
 * Calls AppUpdate.update with a MockWebServer download URL, a file name, a size label, a version
 * and notes. With version 2 a dialog appears; confirming it downloads the body into cacheDir as
 * osc.apk, starts an activity whose data is that file's Uri, and writes dialogUpdate to Hawk. With
 * version 1 no dialog appears.
 */
package com.github.tvbox.osc.util

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.net.Uri
import android.os.Looper
import com.orhanobut.hawk.Hawk
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppUpdateTest {
    private val server = MockWebServer()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun update(version: Int) = AppUpdate.update(activity, server.url("/tv.apk").toString(), "osc", "2MB", version, "fixes")

    @Test
    fun newerVersionDownloadsAndOpensInstaller() {
        // 100,000 bytes of a repeating 0–255 pattern (`toByte` wraps), so the byte comparison
        // catches truncation or reordering.
        val apk = ByteArray(100_000) { it.toByte() }
        server.enqueue(MockResponse().setBody(Buffer().write(apk)))
        update(2)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The download runs off the main thread; the loop idles the looper and polls for the
        // started activity for up to 10 s.
        val deadline = System.currentTimeMillis() + 10_000
        while (shadowOf(activity).peekNextStartedActivity() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val file = File(activity.cacheDir, "osc.apk")
        assertEquals(Uri.fromFile(file), shadowOf(activity).nextStartedActivity.data)
        assertArrayEquals(apk, file.readBytes())
        // Hawk gives null for an absent key, so this checks the key was written.
        assertNotNull(Hawk.get<Long>("dialogUpdate"))
    }

    @Test
    fun sameVersionOffersNothing() {
        update(1)
        assertNull(ShadowDialog.getLatestDialog())
    }
}
