/*
 * Keeps a stored list of named source URLs, shows it in a vertical list, and lets the user pick
 * one to fetch its lines. The add popup's save callback reloads the list through initData, and a
 * long press on the add button empties it. Clicking a row stores its URL under
 * yykz_multi_api_manager_url and requests it with OkGo. The response's urls array becomes
 * ApiManagerBean entries shown in a bottom list. Picking one writes its url to api_url, which
 * setLineData also reads to preselect the current line.
 */
package com.github.tvbox.osc.ui.activity

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.tvbox.osc.R
import com.github.tvbox.osc.base.BaseActivity
import com.github.tvbox.osc.bean.ApiManagerBean
import com.github.tvbox.osc.ui.adapter.MultiApiManagerAdapter
import com.github.tvbox.osc.ui.dialog.MultiApiManagerAddPopup
import com.github.tvbox.osc.util.ResUtil
import com.github.tvbox.osc.util.toastOnUi
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.lxj.xpopup.XPopup
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.AbsCallback
import com.orhanobut.hawk.Hawk
import okhttp3.Response

class MultiApiManagerActivity : BaseActivity() {

    private lateinit var multiApiManagerAdapter: MultiApiManagerAdapter
    private lateinit var mGridView: RecyclerView
    private lateinit var tvAdd: TextView

    /**
     * initView must run before initData, because initData uses the adapter that initView creates
     * and the lateinit field would throw if read first.
     */
    override fun init() {
        setTopAndNavColor(findViewById(R.id.view))
        initView()
        initData()
    }

    private fun initView() {
        tvAdd = findViewById(R.id.tvAdd)
        mGridView = findViewById<RecyclerView>(R.id.mGridView).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(mContext)
        }
        multiApiManagerAdapter = MultiApiManagerAdapter().also { mGridView.adapter = it }
        tvAdd.setOnClickListener {
            XPopup.Builder(this).isDestroyOnDismiss(true)
                .isViewMode(true)
                .asCustom(
                    MultiApiManagerAddPopup(
                        this,
                        saveClick = {
                            initData()
                        }
                    )
                )
                .show()
        }
        tvAdd.setOnLongClickListener {
            // A long press replaces the stored list with an empty one, and initData shows it.
            Hawk.put("yykz_multi_api_manager_list", ArrayList<Any>())
            initData()
            true
        }
        multiApiManagerAdapter.setOnItemClickListener { _, _, i ->
            Hawk.put("yykz_multi_api_manager_url", multiApiManagerAdapter.getItem(i)!!.url)
            requestData(multiApiManagerAdapter.getItem(i)!!.url)
            multiApiManagerAdapter.notifyDataSetChanged()
        }
        findViewById<View>(R.id.ivBack).setOnClickListener {
            finish()
        }
    }

    private fun requestData(url: String) {
        toastOnUi("正在加载")
        OkGo.get<String>(url)
            .headers("User-Agent", "okhttp/4.10.0")
            .tag("multi").execute(object : AbsCallback<String>() {
                // Runs on a background thread; a response without a body throws here, so the
                // request never reaches onSuccess.
                override fun convertResponse(response: Response): String {
                    val body = response.body ?: throw IllegalStateException("网络请求错误")
                    return body.string()
                }

                override fun onSuccess(response: com.lzy.okgo.model.Response<String>) {
                    try {
                        val json = Gson().fromJson(response.body(), JsonObject::class.java)
                        val data = ArrayList<ApiManagerBean>()
                        // A response without urls gives an empty list, so the picker still opens
                        // with no entries. Each element must be an object with string name and
                        // url; otherwise the cast or asString throws and the catch shows a
                        // parse-error toast instead.
                        if (json.has("urls")) {
                            json.getAsJsonArray("urls").forEach {
                                val obj = it as JsonObject
                                val name = obj.get("name").asString.trim()
                                val url = obj.get("url").asString.trim()
                                data.add(ApiManagerBean(name, url))
                            }
                        }
                        runOnUiThread {
                            setLineData(data)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        runOnUiThread {
                            toastOnUi("解析异常:${e.message}")
                        }
                    }
                }

                override fun onError(response: com.lzy.okgo.model.Response<String>) {
                    super.onError(response)
                }
            })
    }

    private fun setLineData(data: List<ApiManagerBean>) {
        val api_url = Hawk.get("api_url", "")
        // curIndex stays -1 when no entry matches api_url, so nothing is marked as checked; with
        // duplicate urls the last match wins. Example: entries A(u1) and B(u2) with api_url u2
        // give names [A, B] and curIndex 1.
        var curIndex = -1
        val arr: Array<String> = Array(data.size) { "" }.apply {
            for (index in data.indices) {
                this[index] = data.get(index).name
                if (api_url == data.get(index).url) {
                    curIndex = index
                }
            }
        }
        // The list is capped at half the screen height; choosing an entry saves its url as api_url
        // and toasts its name.
        XPopup
            .Builder(this)
            .isDestroyOnDismiss(true)
            .maxHeight(ResUtil.getScreenHeightPx() / 2)
            .asBottomList("请选择线路", arr, null, curIndex) { index, text ->
                Hawk.put("api_url", data.get(index).url)
                toastOnUi(text)
            }
            .show()
    }

    fun initData() {
        // Reads the stored list, defaulting to empty, and writes it back so the key exists before
        // the adapter gets that list.
        val multiApiManagerList = Hawk.get("yykz_multi_api_manager_list", ArrayList<ApiManagerBean>())
        Hawk.put("yykz_multi_api_manager_list", multiApiManagerList)
        multiApiManagerAdapter.setNewData(multiApiManagerList)
    }

    override fun getLayoutResID(): Int = R.layout.activity_multi_api_manager
}
