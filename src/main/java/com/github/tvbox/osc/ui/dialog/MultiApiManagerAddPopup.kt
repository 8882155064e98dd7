/*
 * Shows a centred popup for entries of the multi-repository list stored in Hawk. Editing replaces
 * the chosen entry at position in the same way as a plain list. Adding first fetches the typed
 * URL. A "storeHouse" reply adds each listed http source not yet stored. A "urls" reply adds the
 * typed entry itself. After a save, the list is written back, saveClick runs and the popup closes.
 */
package com.github.tvbox.osc.ui.dialog

import android.content.Context
import android.widget.EditText
import android.widget.TextView
import com.github.tvbox.osc.R
import com.github.tvbox.osc.bean.ApiManagerBean
import com.github.tvbox.osc.util.toastOnUi
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.lxj.xpopup.core.CenterPopupView
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.AbsCallback
import com.lzy.okgo.model.Response
import com.lzy.okgo.utils.HttpUtils
import com.orhanobut.hawk.Hawk

class MultiApiManagerAddPopup(
    context: Context,
    val itemData: ApiManagerBean? = null,
    val position: Int = 0,
    val saveClick: () -> Unit = {}) :
    CenterPopupView(context) {
    // List loaded once at construction, or empty if absent. Both the add check and the network
    // callback append to this same instance.
    val data: ArrayList<ApiManagerBean> =
        Hawk.get("yykz_multi_api_manager_list", ArrayList())

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_multi_api_manager_add
    }

    override fun onCreate() {
        val etName = findViewById<EditText>(R.id.etName)
        val etUrl = findViewById<EditText>(R.id.etUrl)
        itemData?.let {
            etName.setText(it.name)
            etUrl.setText(it.url)
        }

        findViewById<TextView>(R.id.tvSave).setOnClickListener {
            val sourceName = etName.text.toString().trim()
            val sourceUrl = etUrl.text.toString().trim()

            if (sourceName == "" || sourceUrl == "") {
                context.toastOnUi("订阅源名称或者订阅地址为空")
            } else {
                if (itemData == null) {
                    var isAvailable = true
                    data.forEach {
                        if (sourceUrl == it.url) {
                            isAvailable = false
                        }
                    }
                    // Nothing is saved at this point; saving waits for the fetched reply.
                    if (isAvailable) {
                        requestData(sourceName, sourceUrl)
                    } else {
                        context.toastOnUi("已存在")
                    }
                } else {
                    // An edit saves at once without fetching the URL and without a duplicate
                    // check. It removes the old entry, then inserts the new one at position.
                    val data =
                        Hawk.get("yykz_multi_api_manager_list", ArrayList<ApiManagerBean>())
                    data.remove(itemData)
                    data.add(position, ApiManagerBean(sourceName, sourceUrl))
                    Hawk.put("yykz_multi_api_manager_list", data)
                    saveClick()
                    dismiss()
                }
            }
        }
    }

    // Issues a GET with a fixed User-Agent and the tag "multi". The body text from convertResponse
    // is parsed in onSuccess.
    private fun requestData(sourceName: String, sourceUrl: String) {
        OkGo.get<String>(sourceUrl)
            .headers("User-Agent", "okhttp/4.10.0")
            .tag("multi")
            .execute(object : AbsCallback<String>() {
                override fun onSuccess(response: Response<String>) {
                    try {
                        // 执行多仓接口方法
                        val jsonObject = Gson().fromJson(response.body(), JsonObject::class.java)
                        // For a repository index, the typed name and URL are not stored. Only the
                        // listed entries are stored.
                        if (jsonObject.has("storeHouse")) {
                            val dataArray = jsonObject.getAsJsonArray("storeHouse")
                            // An element that is not an object, or that lacks sourceName or
                            // sourceUrl, throws; the catch below reports it, and nothing is saved.
                            dataArray.forEach { item ->
                                item as JsonObject
                                val sourceName = item.get("sourceName").asString.trim()
                                val sourceUrl = item.get("sourceUrl").asString.trim()
                                if (sourceUrl.startsWith("http")) {
                                    var isAvailable = true
                                    data.forEach {
                                        if (it.url == sourceUrl) {
                                            isAvailable = false
                                        }
                                    }
                                    if (isAvailable) {
                                        data.add(ApiManagerBean(sourceName, sourceUrl))
                                    }
                                }
                            }
                            // The list is written and the popup closed from a block posted to the
                            // UI thread.
                            HttpUtils.runOnUiThread {
                                Hawk.put("yykz_multi_api_manager_list", data)
                                saveClick()
                                dismiss()
                            }
                        } else if (jsonObject.has("urls")) {
                            // 说明是单接口站点
                            // A single-site response keeps the name and URL as typed; this branch
                            // saves and dismisses on the calling thread without posting.
                            data.add(ApiManagerBean(sourceName, sourceUrl))
                            Hawk.put("yykz_multi_api_manager_list", data)
                            saveClick()
                            dismiss()
                        } else {
                            context.toastOnUi("多仓接口格式错误")
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // 输入的地址数据有误,保存不进本地
                        HttpUtils.runOnUiThread {
                            context.toastOnUi("解析异常:${e.message}")
                        }
                    }
                }

                // Network errors only reach the default handling, so no toast is shown here.
                override fun onError(response: Response<String>) {
                    super.onError(response)
                }

                // The body is read as one string; a missing body raises IllegalStateException
                // instead of returning an empty string.
                override fun convertResponse(response: okhttp3.Response): String {
                    return if (response.body != null) {
                        response.body!!.string()
                    } else {
                        throw IllegalStateException("网络请求错误")
                    }
                }
            })
    }


}
