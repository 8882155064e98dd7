package com.github.tvbox.osc.ui.activity

import android.view.View
import com.github.tvbox.osc.R
import com.github.tvbox.osc.base.BaseActivity
import com.github.tvbox.osc.ui.fragment.DlnaFragment

/**
 * The home screen: opens the EPG list, the live source list, the multi-API list and the DLNA cast
 * screen, which is shown below the entries.
 */
class HomeActivity : BaseActivity() {

    override fun getLayoutResID(): Int = R.layout.activity_home

    override fun init() {
        // If R.id.view has a plain colour background, that colour goes to the status and
        // navigation bars.
        setTopAndNavColor(findViewById<View>(R.id.view))
        findViewById<View>(R.id.tvEpg).setOnClickListener { jumpActivity(EpgManagerActivity::class.java) }
        findViewById<View>(R.id.tvLive).setOnClickListener { jumpActivity(LiveManagerActivity::class.java) }
        findViewById<View>(R.id.tvMultiApi).setOnClickListener { jumpActivity(MultiApiManagerActivity::class.java) }
        findViewById<View>(R.id.tvDlna).setOnClickListener {
            // replace, not add: a second tap swaps in a fresh DlnaFragment instead of stacking
            // one. It is not on the back stack.
            supportFragmentManager.beginTransaction().replace(R.id.container, DlnaFragment()).commit()
        }
    }
}
