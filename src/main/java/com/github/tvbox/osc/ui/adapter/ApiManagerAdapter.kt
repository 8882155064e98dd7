/*
 * Shows saved API entries, each with its name and URL, and checks its switch when the entry's URL
 * equals the value stored in Hawk under "api_url". Tapping a row's more view opens an attached
 * menu whose three positions lead to delete, edit or copy. Edit and delete keep the adapter and
 * the Hawk list "yykz_api_manager_list" in step. Edit reloads the whole list from Hawk once the
 * popup saves. Delete removes the entry from the in-memory data first and then writes that data
 * back.
 */
package com.github.tvbox.osc.ui.adapter

import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.github.tvbox.osc.R
import com.github.tvbox.osc.bean.ApiManagerBean
import com.github.tvbox.osc.ui.dialog.ApiManagerAddPopup
import com.github.tvbox.osc.util.TKLUtils
import com.github.tvbox.osc.util.toastOnUi
import com.lxj.xpopup.XPopup
import com.orhanobut.hawk.Hawk

class ApiManagerAdapter : BaseQuickAdapter<ApiManagerBean, BaseViewHolder>(R.layout.item_api_manager, ArrayList()) {

    override fun convert(helper: BaseViewHolder, item: ApiManagerBean) {
        helper.setText(R.id.tvName, item.name)
        helper.setText(R.id.tvUrl, item.url)
        // No listener is set on the switch here, so it only mirrors the stored selection and
        // changes only when the row is rebound.
        helper.getView<SwitchCompat>(R.id.open).isChecked = item.url == Hawk.get("api_url", "")
        val tvMore = helper.getView<TextView>(R.id.tvDelete)
        tvMore.setOnClickListener {
            XPopup.Builder(mContext)
                .atView(tvMore)
                .asAttachList(arrayOf("删除", "编辑", "复制"), null) { position, text ->
                    when (position) {
                        // The position is read when a menu item is chosen, not at bind time, so it
                        // follows any shift in rows since binding.
                        0 -> deleteItem(item.name, helper.absoluteAdapterPosition)//删除
                        1 -> editItem(item, helper.absoluteAdapterPosition)//编辑
                        2 -> copyItem(item.url)//复制
                    }
                }
                .show()
        }

    }

    /**
     * 编辑项目
     */
    private fun editItem(item: ApiManagerBean, position: Int) {
        // After the popup's save callback the list is reread from Hawk instead of being patched in
        // place, so the rows match what is stored.
        XPopup.Builder(mContext).isDestroyOnDismiss(true).isViewMode(true)
            .asCustom(ApiManagerAddPopup(mContext, item, position, saveClick = {
                //刷新数据
                val data = Hawk.get("yykz_api_manager_list", ArrayList<ApiManagerBean>())
                setNewData(data)
                notifyDataSetChanged()
            }))
            .show()
    }


    /**
     * 复制项目
     */
    private fun copyItem(url: String) {
        TKLUtils.sendToClip(url, mContext)
        toastOnUi(mContext, "链接已复制")
    }


    /**
     * 删除项目
     */
    private fun deleteItem(name: String, position: Int) {
        XPopup.Builder(mContext)
            .asConfirm("删除", "是否确定删除：$name", {
                // The item is removed before the list is saved, so Hawk receives the shortened
                // list.
                data.removeAt(position)
                notifyDataSetChanged()
                Hawk.put("yykz_api_manager_list", data)
                toastOnUi(mContext, "已删除")
            }, {})
            .show()
    }



}
