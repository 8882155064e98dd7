/*
 * Keeps the running Application in a static field and initialises Hawk storage before any screen
 * reads its settings.
 */
package com.github.tvbox.osc.base

import android.app.Application
import com.orhanobut.hawk.Hawk

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        Hawk.init(this).build()
    }

    companion object {
        private lateinit var instance: App

        @JvmStatic
        fun getInstance(): App = instance
    }
}
