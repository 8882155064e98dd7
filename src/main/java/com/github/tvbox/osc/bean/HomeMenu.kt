/*
 * Pairs a visibility flag, false by default, with a list of MenuData entries, empty by default.
 */
package com.github.tvbox.osc.bean

import java.io.Serializable

data class HomeMenu(
    val show: Boolean = false,
    val data: List<MenuData> = ArrayList(),
) : Serializable
