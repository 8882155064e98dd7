/*
 * A popup form for a subscription name and URL, filled in from itemData when editing. Save trims
 * both fields and rejects empty ones. When adding, it also rejects a URL that is already in the
 * stored list. Otherwise it writes the list back, calls saveClick and closes.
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

/**
 * Adds an API entry to "yykz_api_manager_list", or, given itemData, replaces it at position.
 */
class ApiManagerAddPopup(
    context: Context,
    val itemData: ApiManagerBean? = null,
    val position: Int = 0,
    val saveClick: () -> Unit = {}) :
    CenterPopupView(context) {

    override fun getImplLayoutId(): Int = R.layout.dialog_api_manager_add

    override fun onCreate() {
        val etName = findViewById<EditText>(R.id.etName)
        val etUrl = findViewById<EditText>(R.id.etUrl)
        etName.setText(itemData?.name)
        etUrl.setText(itemData?.url)

        findViewById<TextView>(R.id.tvSave).setOnClickListener {
            val bean = ApiManagerBean(etName.text.toString().trim(), etUrl.text.toString().trim())
            val data = Hawk.get("yykz_api_manager_list", ArrayList<ApiManagerBean>())
            when {
                bean.name == "" || bean.url == "" -> context.toastOnUi("订阅源名称或者订阅地址为空")
                // Duplicates are checked only when adding, so an edit may set a URL that another
                // entry already has.
                itemData == null && data.any { it.url == bean.url } -> context.toastOnUi("已存在")
                else -> {
                    if (itemData == null) {
                        data.add(bean)
                    } else {
                        data.remove(itemData)
                        // The new entry goes back in at the edited entry's position, so editing
                        // keeps the list order.
                        data.add(position, bean)
                    }
                    Hawk.put("yykz_api_manager_list", data)
                    // saveClick runs after the list is stored, so a caller that reloads from Hawk
                    // sees the change.
                    saveClick()
                    dismiss()
                }
            }
        }
    }
}
