/*
 * Shows a centred popup that creates or edits one name and URL entry of the live list that Hawk
 * keeps under its own key. A new entry is appended only if no stored entry has the same URL. An
 * edited entry is put back at position. The list is then written back whole, saveClick runs and
 * the popup closes.
 */
package com.github.tvbox.osc.ui.dialog

import android.content.Context
import android.widget.EditText
import android.widget.TextView
import com.github.tvbox.osc.R
import com.github.tvbox.osc.bean.ApiManagerBean
import com.github.tvbox.osc.util.toastOnUi
import com.lxj.xpopup.core.CenterPopupView
import com.orhanobut.hawk.Hawk

class LiveManagerAddPopup(
    context: Context,
    val itemData: ApiManagerBean? = null,
    val position: Int = 0,
    val saveClick: () -> Unit = {}) :
    CenterPopupView(context) {
    // Read once when the popup is constructed, with an empty list when nothing is stored yet. The
    // add branch appends to this copy before writing it back.
    val data: ArrayList<ApiManagerBean> =
        Hawk.get("yykz_live_manager_list", ArrayList())

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_live_manager_add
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

            // Trimming before the check means whitespace-only input is treated as missing.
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
                    if (isAvailable) {
                        data.add(ApiManagerBean(sourceName, sourceUrl))
                        Hawk.put("yykz_live_manager_list", data)
                        saveClick()
                        dismiss()
                    } else {
                        context.toastOnUi("已存在")
                    }
                } else {
                    // A fresh copy is loaded here, and an edit is not checked for duplicates. The
                    // position must lie within 0..size after the removal, or ArrayList.add throws.
                    val data =
                        Hawk.get("yykz_live_manager_list", ArrayList<ApiManagerBean>())
                    data.remove(itemData)
                    data.add(position, ApiManagerBean(sourceName, sourceUrl))
                    Hawk.put("yykz_live_manager_list", data)
                    saveClick()
                    dismiss()
                }
            }
        }
    }
}
