/*
 * Manages live-source entries with the same row-0 rule as the EPG list: the first row is the
 * built-in source, its more view is hidden, and a tap on it gives only a toast. The switch is
 * checked when the row's URL equals the Hawk value "yykz_custom_live_url". Other rows open a menu
 * to delete, edit or copy. Edit reloads the Hawk list "yykz_live_manager_list" into a new list.
 * Delete removes the row and saves the adapter's remaining data under the same key.
 */
package com.github.tvbox.osc.ui.adapter

import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.github.tvbox.osc.R
import com.github.tvbox.osc.bean.ApiManagerBean
import com.github.tvbox.osc.ui.dialog.LiveManagerAddPopup
import com.github.tvbox.osc.util.TKLUtils
import com.github.tvbox.osc.util.toastOnUi
import com.lxj.xpopup.XPopup
import com.orhanobut.hawk.Hawk

class LiveManagerAdapter : BaseQuickAdapter<ApiManagerBean, BaseViewHolder>(R.layout.item_live_manager, ArrayList()) {

    override fun convert(helper: BaseViewHolder, item: ApiManagerBean) {
        helper.setText(R.id.tvName, item.name)
        helper.setText(R.id.tvUrl, item.url)
        // The switch reflects the stored selection only when the row is bound. Changing that Hawk
        // value later does not update rows already on screen.
        helper.getView<SwitchCompat>(R.id.open).isChecked = item.url == Hawk.get("yykz_custom_live_url", "")
        val tvMore = helper.getView<TextView>(R.id.tvDelete)
        // Visibility is set in both cases so a recycled view never carries row 0's hidden state to
        // another row, or a visible state onto row 0.
        if(helper.absoluteAdapterPosition == 0){
            tvMore.visibility = View.INVISIBLE
        }else{
            tvMore.visibility = View.VISIBLE
        }
        tvMore.setOnClickListener {
            // This is rechecked at click time with the current position, not the one from binding.
            if(helper.absoluteAdapterPosition == 0){
                toastOnUi(mContext, "接口内置直播源无法删除")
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
            .asCustom(LiveManagerAddPopup(mContext, item, position, saveClick = {
                //刷新数据
                val list = ArrayList<ApiManagerBean>()
                val data = Hawk.get("yykz_live_manager_list", ArrayList<ApiManagerBean>())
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
                // A full refresh follows removal so every row's position-based more view is
                // recomputed. The row that becomes position 0 is one example.
                remove(position)
                notifyDataSetChanged()
                // This saves the adapter's list after removal, so the deletion persists under the
                // key that editItem reads back.
                Hawk.put("yykz_live_manager_list", data)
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
