/*
 * Each case seeds three ad-related Hawk keys, launches SplashActivity and presses back, then
 * expects HomeActivity to be started and the splash to be finishing. The cases vary the show count
 * (10 or 11), ad_splash "4", and an ad_close_current_day set to now.
 */
package com.github.tvbox.osc.ui.activity

import android.os.Looper
import android.view.KeyEvent
import com.orhanobut.hawk.Hawk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    private fun assertGoesHome(showCount: Int, adSplash: String = "0", closedAt: Long = 0L) {
        Hawk.put("ad_show_count", showCount)
        Hawk.put("ad_splash", adSplash)
        Hawk.put("ad_close_current_day", closedAt)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // `onKeyDown` must report the back key as handled.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        // 300 ms of looper time lets a delayed navigation post run before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(HomeActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun fewShowsGoHome() = assertGoesHome(10)

    @Test
    fun splashSetToFourGoesHome() = assertGoesHome(11, adSplash = "4")

    @Test
    fun adClosedTodayGoesHome() = assertGoesHome(11, closedAt = System.currentTimeMillis())

    @Test
    fun adWithoutAdGoesHome() = assertGoesHome(11)
}
