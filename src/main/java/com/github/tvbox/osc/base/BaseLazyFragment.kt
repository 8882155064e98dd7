/*
 * A fragment base class that inflates the layout from getLayoutResID() and keeps the host Activity
 * from onAttach. It runs its setup in onResume instead of at view creation.
 */
package com.github.tvbox.osc.base

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * init() runs once, when the fragment is first shown.
 */
abstract class BaseLazyFragment : Fragment() {

    protected lateinit var mActivity: Activity
    private var isInit = false

    abstract fun getLayoutResID(): Int

    abstract fun init()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = context as Activity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(getLayoutResID(), container, false)

    override fun onResume() {
        super.onResume()
        // isInit is set before init() runs, so a later resume never repeats it, even if init()
        // throws.
        if (!isInit) {
            isInit = true
            init()
        }
    }

    /**
     * This only works while the view exists: requireView() throws before onCreateView and after
     * the view is destroyed.
     */
    fun <T : View> findViewById(id: Int): T = requireView().findViewById(id)
}
