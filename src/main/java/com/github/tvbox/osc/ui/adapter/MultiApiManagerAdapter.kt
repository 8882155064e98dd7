/*
 * Binds each subscription row. The name and URL go into text views, and the switch is checked when
 * the row's URL equals the URL saved under the selection key. A menu button offers delete, edit
 * and copy. Delete writes the whole list back to Hawk under the list key. Edit opens a popup with
 * a callback that reloads the adapter from that key.
 */
package com.github.tvbox.osc.ui.adapter

import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.github.tvbox.osc.R
import com.github.tvbox.osc.bean.ApiManagerBean
import com.github.tvbox.osc.ui.dialog.MultiApiManagerAddPopup
import com.github.tvbox.osc.util.TKLUtils
import com.github.tvbox.osc.util.toastOnUi
import com.lxj.xpopup.XPopup
import com.orhanobut.hawk.Hawk

/**
 * The multi-API subscriptions; the switch marks the one last tapped ("yykz_multi_api_manager_url").
 */
class MultiApiManagerAdapter :
    BaseQuickAdapter<ApiManagerBean, BaseViewHolder>(R.layout.item_api_manager, ArrayList()) {

    override fun convert(helper: BaseViewHolder, item: ApiManagerBean) {
        helper.setText(R.id.tvName, item.name).setText(R.id.tvUrl, item.url)
        helper.getView<SwitchCompat>(R.id.open).isChecked =
            item.url == Hawk.get("yykz_multi_api_manager_url", "")
        val tvMore = helper.getView<TextView>(R.id.tvDelete)
        tvMore.setOnClickListener {
            XPopup.Builder(mContext).atView(tvMore).asAttachList(arrayOf("删除", "编辑", "复制"), null) { i, _ ->
                val position = helper.absoluteAdapterPosition
                when (i) {
                    0 -> XPopup.Builder(mContext).asConfirm("删除", "是否确定删除：${item.name}", {
                        remove(position)
                        // The list is saved right after the removal, so the stored list matches
                        // the rows shown.
                        Hawk.put("yykz_multi_api_manager_list", data)
                        toastOnUi(mContext, "已删除")
                    }, {}).show()
                    1 -> XPopup.Builder(mContext).isDestroyOnDismiss(true).isViewMode(true)
                        .asCustom(MultiApiManagerAddPopup(mContext, item, position) {
                            // The adapter is refilled from storage rather than changed in place,
                            // so it shows exactly what the popup saved.
                            setNewData(Hawk.get("yykz_multi_api_manager_list", ArrayList<ApiManagerBean>()))
                        }).show()
                    else -> {
                        // Copy puts the URL, not the name, on the clipboard.
                        TKLUtils.sendToClip(item.url, mContext)
                        toastOnUi(mContext, "链接已复制")
                    }
                }
            }.show()
        }
    }
}
