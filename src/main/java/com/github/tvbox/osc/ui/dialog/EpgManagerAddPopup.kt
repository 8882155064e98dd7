/*
 * Shows a centred popup that adds or edits one name and URL entry in the list Hawk stores under
 * the EPG key. With no itemData it appends a new entry whose URL is not already stored. With
 * itemData it replaces that entry at position. Either way it writes the whole list back, calls
 * saveClick and dismisses.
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

class EpgManagerAddPopup(
    context: Context,
    val itemData: ApiManagerBean? = null,
    val position: Int = 0,
    val saveClick: () -> Unit = {}) :
    CenterPopupView(context) {
    // Snapshot of the stored list, taken once when the popup is built; a missing key gives an
    // empty list. Only the add path uses it.
    val data: ArrayList<ApiManagerBean> =
        Hawk.get("yykz_epg_manager", ArrayList())

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_epg_manager_add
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

            // Both fields are trimmed first, so input made only of spaces counts as empty.
            if (sourceName == "" || sourceUrl == "") {
                context.toastOnUi("订阅源名称或者订阅地址为空")
            } else {
                if (itemData == null) {
                    var isAvailable = true
                    // Duplicates are matched on the exact trimmed URL alone, so a repeated name
                    // with a new URL is accepted.
                    data.forEach {
                        if (sourceUrl == it.url) {
                            isAvailable = false
                        }
                    }
                    if (isAvailable) {
                        data.add(ApiManagerBean(sourceName, sourceUrl))
                        Hawk.put("yykz_epg_manager", data)
                        saveClick()
                        dismiss()
                    } else {
                        context.toastOnUi("已存在")
                    }
                } else {
                    // The edit path re-reads the list and skips the duplicate check. For example,
                    // [A, B, C] editing B at position 1 becomes [A, C], then [A, B', C].
                    val data =
                        Hawk.get("yykz_epg_manager", ArrayList<ApiManagerBean>())
                    data.remove(itemData)
                    data.add(position, ApiManagerBean(sourceName, sourceUrl))
                    Hawk.put("yykz_epg_manager", data)
                    saveClick()
                    dismiss()
                }
            }
        }
    }
}
