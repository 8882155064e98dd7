/*
 * Shows the saved live source list and lets the user pick or add entries, all kept in Hawk. init
 * wires the views first, then initData loads the list under "yykz_live_manager_list", adds a
 * built-in empty-url entry at the front if there is none, saves the list back and passes it to the
 * adapter. Tapping a row writes its url to "yykz_custom_live_url"; the add popup's callback reruns
 * initData so new entries appear.
 */
package com.github.tvbox.osc.ui.activity

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.tvbox.osc.R
import com.github.tvbox.osc.base.BaseActivity
import com.github.tvbox.osc.bean.ApiManagerBean
import com.github.tvbox.osc.ui.adapter.LiveManagerAdapter
import com.github.tvbox.osc.ui.dialog.LiveManagerAddPopup
import com.lxj.xpopup.XPopup
import com.orhanobut.hawk.Hawk

class LiveManagerActivity : BaseActivity() {

    private lateinit var mGridView: RecyclerView
    private lateinit var tvAdd: TextView

    private lateinit var liveManagerAdapter: LiveManagerAdapter

    override fun getLayoutResID(): Int = R.layout.activity_live_manager

    override fun init() {
        setTopAndNavColor(findViewById<View>(R.id.view))
        // initView has to run before initData, since initData uses the lateinit
        // liveManagerAdapter.
        initView()
        initData()
    }

    private fun initView() {
        tvAdd = findViewById(R.id.tvAdd)
        mGridView = findViewById(R.id.mGridView)
        mGridView.setHasFixedSize(true)
        mGridView.layoutManager = LinearLayoutManager(mContext)
        liveManagerAdapter = LiveManagerAdapter()
        mGridView.adapter = liveManagerAdapter

        tvAdd.setOnClickListener {
            XPopup.Builder(this)
                .isDestroyOnDismiss(true)
                .isViewMode(true)
                .asCustom(
                    LiveManagerAddPopup(this) { initData() })
                .show()
        }

        liveManagerAdapter.setOnItemClickListener { _, _, position ->
            val liveBeanInfo = liveManagerAdapter.getItem(position)!!
            Hawk.put("yykz_custom_live_url", liveBeanInfo.url)
            // All rows are rebound once the chosen url is stored.
            liveManagerAdapter.notifyDataSetChanged()
        }

        findViewById<View>(R.id.ivBack).setOnClickListener { finish() }
    }

    fun initData() {
        val livelist = Hawk.get("yykz_live_manager_list", ArrayList<ApiManagerBean>())
        // Insert the built-in entry (empty url) when the stored list has none
        var isEmpty = true
        livelist.forEach {
            if (it.url == "") {
                // The flag is cleared by any entry with an empty url. For example, [A, B] becomes
                // [built-in, A, B], while a list that already has such an entry is not changed.
                isEmpty = false
            }
        }
        if (isEmpty) livelist.add(0, ApiManagerBean("默认内置直播源", ""))
        // The list is written back even when it is unchanged, so the built-in entry persists for
        // later loads.
        Hawk.put("yykz_live_manager_list", livelist)
        liveManagerAdapter.setNewData(livelist)
    }
}
