/*
 * Manages EPG entries like the API list, except that row 0 stands for the built-in address: its
 * more view is hidden, and a tap on it only shows a toast. The switch is checked when the row's
 * URL equals the Hawk value "yykz_custom_epg_url". Other rows offer delete, edit and copy. Edit
 * reloads a fresh copy of the Hawk list "yykz_epg_manager". Delete removes the row through the
 * base adapter and saves the remaining data under the same key.
 */
package com.github.tvbox.osc.ui.adapter

import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.github.tvbox.osc.R
import com.github.tvbox.osc.bean.ApiManagerBean
import com.github.tvbox.osc.ui.dialog.EpgManagerAddPopup
import com.github.tvbox.osc.util.TKLUtils
import com.github.tvbox.osc.util.toastOnUi
import com.lxj.xpopup.XPopup
import com.orhanobut.hawk.Hawk

class EpgManagerAdapter : BaseQuickAdapter<ApiManagerBean, BaseViewHolder>(R.layout.item_epg_manager, ArrayList()) {

    override fun convert(helper: BaseViewHolder, item: ApiManagerBean) {
        helper.setText(R.id.tvName, item.name)
        helper.setText(R.id.tvUrl, item.url)
        helper.getView<SwitchCompat>(R.id.open).isChecked = item.url == Hawk.get("yykz_custom_epg_url", "")
        val tvMore = helper.getView<TextView>(R.id.tvDelete)
        // Both branches set visibility because views are recycled. A reused view could otherwise
        // keep row 0's INVISIBLE state on a deletable row, or the reverse.
        if(helper.absoluteAdapterPosition == 0){
            tvMore.visibility = View.INVISIBLE
        }else{
            tvMore.visibility = View.VISIBLE
        }
        tvMore.setOnClickListener {
            // The position is checked again at click time because rows can shift after binding,
            // which would make the bind-time check stale.
            if(helper.absoluteAdapterPosition == 0){
                toastOnUi(mContext, "接口内置epg地址无法删除")
            }else{
                XPopup.Builder(mContext)
                    .atView(tvMore)
                    .asAttachList(arrayOf("删除", "编辑", "复制"), null) { position, text ->
                        when (position) {
                            0 -> deleteItem(item.name, helper.absoluteAdapterPosition)//删除
                            1 -> editItem(item, helper.absoluteAdapterPosition)//编辑
                            2 -> copyItem(item.url)//复制
                        }
                    }
                    .show()
            }
        }

    }

    /**
     * 编辑项目
     */
    private fun editItem(item: ApiManagerBean, position: Int) {
        XPopup.Builder(mContext).isDestroyOnDismiss(true).isViewMode(true)
            .asCustom(EpgManagerAddPopup(mContext, item, position, saveClick = {
                //刷新数据
                val list = ArrayList<ApiManagerBean>()
                val data = Hawk.get("yykz_epg_manager", ArrayList<ApiManagerBean>())
                list.addAll(data)
                setNewData(list)
                notifyDataSetChanged()
            }))
            .show()
    }

    /**
     * 删除项目
     */
    private fun deleteItem(name: String, position: Int) {
        XPopup.Builder(mContext)
            .asConfirm("删除", "是否确定删除：$name", {
                // The full refresh after removal rebinds every row, so the row-0 rule and the
                // switch states are worked out again for the new positions.
                remove(position)
                notifyDataSetChanged()
                // By this point data is the adapter's list after removal, so the saved list no
                // longer holds the deleted entry.
                Hawk.put("yykz_epg_manager", data)
                toastOnUi(mContext, "已删除")
            }, {})
            .show()
    }

    /**
     * 复制项目
     */
    private fun copyItem(url: String) {
        TKLUtils.sendToClip(url, mContext)
        toastOnUi(mContext, "链接已复制")
    }

}
