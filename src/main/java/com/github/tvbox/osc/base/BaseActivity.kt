package com.github.tvbox.osc.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity

/**
 * Sets the layout from getLayoutResID(), then calls init().
 */
abstract class BaseActivity : AppCompatActivity() {

    protected lateinit var mContext: Context

    abstract fun getLayoutResID(): Int

    abstract fun init()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before setContentView and init(), so subclasses can use it and jumpActivity() from
        // init().
        mContext = this
        setContentView(getLayoutResID())
        init()
    }

    /**
     * The status and navigation bars take the colour of the given top view.
     */
    fun setTopAndNavColor(view: View) {
        // Only a plain colour background is copied. Any other drawable, or none, leaves both bars
        // as they were.
        val color = (view.background as? ColorDrawable)?.color ?: return
        window.statusBarColor = color
        window.navigationBarColor = color
    }

    fun jumpActivity(clazz: Class<out Activity>) {
        startActivity(Intent(mContext, clazz))
    }
}
