/*
 * Fills the pages of a home banner carousel, each showing an entry's picture, title and
 * description. The banner library calls onCreateHolder to inflate item_home_banner into a
 * HomeBannerHolder that caches the three views. It then calls onBindView for each page. An empty
 * title or description hides that line, and any other value shows it with the text.
 */
package com.github.tvbox.osc.ui.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.github.tvbox.osc.R
import com.github.tvbox.osc.base.App
import com.github.tvbox.osc.bean.HomeDialog
import com.github.tvbox.osc.util.GlideUtil
import com.github.tvbox.osc.util.invisible
import com.github.tvbox.osc.util.visible
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.util.BannerUtils

open class HomeBannerAdapter(data: List<HomeDialog.DataList>) : BannerAdapter<HomeDialog.DataList, HomeBannerAdapter.HomeBannerHolder>(data) {

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): HomeBannerHolder {
        return HomeBannerHolder(BannerUtils.getView(parent, R.layout.item_home_banner))
    }

    override fun onBindView(holder: HomeBannerHolder, item: HomeDialog.DataList, position: Int, size: Int) {
        //图片加載
        GlideUtil.loadRectImage(App.getInstance(), item.pic, holder.ivImg, 5f)
        //标题
        if (item.name == "") {
            // Each branch sets visibility because holders are reused across pages. A title hidden
            // for one entry must be shown again for the next entry that has one.
            holder.tvName.invisible()
        } else {
            holder.tvName.visible()
            holder.tvName.text = item.name
        }
        //描述
        if (item.desc == "") {
            // This follows the same rule as the title, so an empty description never leaves stale
            // text from an earlier page.
            holder.tvDesc.invisible()
        } else {
            holder.tvDesc.visible()
            holder.tvDesc.text = item.desc
        }
    }

    /**
     * The views are looked up once per holder, so onBindView makes no findViewById calls when
     * pages are rebound.
     */
    class HomeBannerHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivImg: ImageView
        val tvName: TextView
        val tvDesc: TextView

        init {
            ivImg = view.findViewById(R.id.img)
            tvName = view.findViewById(R.id.tvName)
            tvDesc = view.findViewById(R.id.tvDesc)
        }
    }
}
