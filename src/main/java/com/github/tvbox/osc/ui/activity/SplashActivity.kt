/*
 * Shows a splash screen that either opens HomeActivity after a short delay or first loads a splash
 * ad into the container. The ad is fetched only when ad_show_count is above 10, ad_splash is not
 * "4", and ad_close_current_day falls on a different day from now; every other path goes straight
 * on. The dismiss, no-ad and click callbacks all lead to the same delayed jump, and back or home
 * key presses are consumed while the splash is up.
 */
package com.github.tvbox.osc.ui.activity

import android.os.Bundle
import android.view.KeyEvent
import android.widget.FrameLayout
import com.github.tvbox.osc.R
import com.github.tvbox.osc.base.BaseActivity
import com.github.tvbox.osc.util.DefaultConfig
import com.orhanobut.hawk.Hawk
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.util.AdError

open class SplashActivity : BaseActivity(), SplashADListener {

    private lateinit var splashContainer: FrameLayout

    override fun getLayoutResID(): Int = R.layout.activity_splash

    override fun init() {
        setTopAndNavColor(findViewById(R.id.view))
        initView()
    }

    private fun initView() {
        splashContainer = findViewById(R.id.splash_container)
        val ad_show_count = Hawk.get("ad_show_count", 0)
        // Example: a count of 11, ad_splash "0" and a close time from an earlier day load the ad;
        // a count of 10 skips it.
        if (ad_show_count > 10) {
            if (Hawk.get("ad_splash", "0") == "4") {
                startMainActivity()
            } else {
                //判断当前时间-是否是同一天-直接进行首页 不需要加载广告
                val now = System.currentTimeMillis()
                if (DefaultConfig.isSameData(
                        now, Hawk.get("ad_close_current_day", 0L)
                    )
                ) {
                    startMainActivity()
                } else {
                    val splashAD = SplashAD(
                        this, "YOUR_SPLASH_POS_ID", this
                    )
                    splashAD.fetchAndShowIn(splashContainer)
                }
            }
        } else {
            startMainActivity()
        }
    }

    private fun startMainActivity() {
        // Posting on the container delays the jump by 300 ms, and finish takes the splash off the
        // back stack so back does not return to it.
        splashContainer.postDelayed({
            jumpActivity(HomeActivity::class.java)
            finish()
        }, 300)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onADDismissed() {
        startMainActivity()
    }

    override fun onNoAD(adError: AdError?) {
        startMainActivity()
    }

    override fun onADPresent() = Unit
    override fun onADClicked() {
        startMainActivity()
    }

    override fun onADTick(l: Long) = Unit
    override fun onADExposure() = Unit
    override fun onADLoaded(l: Long) = Unit
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) return true
        return super.onKeyDown(keyCode, event)
    }
}
