/*
 * Shows the saved EPG source list and lets the user pick or add entries, all kept in Hawk. init
 * runs initView to wire the views and listeners, then initData to load the list stored under
 * "yykz_epg_manager", ensure it holds a built-in entry, save it back and hand it to the adapter.
 * Tapping a row saves that row's url under "yykz_custom_epg_url"; the add popup's callback reruns
 * initData to reload.
 */
package com.github.tvbox.osc.ui.activity

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.tvbox.osc.R
import com.github.tvbox.osc.base.BaseActivity
import com.github.tvbox.osc.bean.ApiManagerBean
import com.github.tvbox.osc.ui.adapter.EpgManagerAdapter
import com.github.tvbox.osc.ui.dialog.EpgManagerAddPopup
import com.lxj.xpopup.XPopup
import com.orhanobut.hawk.Hawk

class EpgManagerActivity : BaseActivity() {

    private lateinit var mGridView: RecyclerView
    private lateinit var tvAdd: TextView

    private lateinit var epgManagerAdapter: EpgManagerAdapter

    override fun getLayoutResID(): Int = R.layout.activity_epg_manager

    override fun init() {
        setTopAndNavColor(findViewById<View>(R.id.view))
        // initView must come first, because initData reads the lateinit epgManagerAdapter that
        // initView assigns.
        initView()
        initData()
    }

    private fun initView() {
        tvAdd = findViewById(R.id.tvAdd)
        mGridView = findViewById(R.id.mGridView)
        mGridView.setHasFixedSize(true)
        mGridView.layoutManager = LinearLayoutManager(mContext)
        epgManagerAdapter = EpgManagerAdapter()
        mGridView.adapter = epgManagerAdapter

        tvAdd.setOnClickListener {
            XPopup.Builder(this)
                .isDestroyOnDismiss(true)
                .isViewMode(true)
                .asCustom(
                    EpgManagerAddPopup(this) { initData() })
                .show()
        }

        epgManagerAdapter.setOnItemClickListener { _, _, position ->
            val epgBeanInfo = epgManagerAdapter.getItem(position)!!
            Hawk.put("yykz_custom_epg_url", epgBeanInfo.url)
            // Every row is rebound after the stored url changes.
            epgManagerAdapter.notifyDataSetChanged()
        }

        findViewById<View>(R.id.ivBack).setOnClickListener { finish() }
    }

    fun initData() {
        val epgList = Hawk.get("yykz_epg_manager", ArrayList<ApiManagerBean>())
        // Insert the built-in entry (empty url) when the stored list has none
        var isEmpty = true
        epgList.forEach {
            if (it.url == "") {
                // The flag stays true only when no entry has an empty url. For example, stored [A]
                // becomes [built-in, A], while stored [built-in, A] is left as it is.
                isEmpty = false
            }
        }
        if (isEmpty) epgList.add(0, ApiManagerBean("默认内置EPG地址", ""))
        // Saving the list back keeps the inserted entry, so later calls find it and do not add it
        // again.
        Hawk.put("yykz_epg_manager", epgList)
        epgManagerAdapter.setNewData(epgList)
    }
}
