package com.github.tvbox.osc.util

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

object GlideUtil {
    /**
     * Loads the URL into the view, cropped to fill it, with corners rounded by radius dp.
     */
    fun loadRectImage(context: Context, url: String, imageView: ImageView, radius: Float) {
        // dp to px, truncated: radius 8 at density 2.75 gives 22 px.
        val px = (radius * context.resources.displayMetrics.density).toInt()
        // Cropped first, so the corners are cut from the cropped image rather than the source.
        Glide.with(context).load(url).transform(CenterCrop(), RoundedCorners(px)).into(imageView)
    }
}
