/*
 * Describes one menu entry; every text field defaults to empty and toast to false.
 */
package com.github.tvbox.osc.bean

import java.io.Serializable

data class MenuData(
    val name: String = "",
    val pic: String = "",
    val url: String = "",
    val type: String = "",
    val desc: String = "",
    val toast: Boolean = false
) : Serializable
