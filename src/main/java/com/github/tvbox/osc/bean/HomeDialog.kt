package com.github.tvbox.osc.bean

import java.io.Serializable

/**
 * The home banner's slides; each DataList is one slide with its title, image URL and description.
 */
data class HomeDialog(
    val data: List<DataList> = ArrayList(),
) : Serializable {
    /**
     * Every field defaults to an empty string, so DataList() is a blank slide.
     */
    data class DataList(
        val name: String = "",
        val pic: String = "",
        val desc: String = "",
    ) : Serializable
}
