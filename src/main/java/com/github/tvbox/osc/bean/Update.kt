/*
 * Describes an update; only downloadLink lacks a default, versionNumber defaults to 1, isForce to
 * false.
 */
package com.github.tvbox.osc.bean

import java.io.Serializable

data class Update(
    val downloadLink: String,
    val title: String = "",
    val desc: String = "",
    val size: String = "",
    val versionNumber: Int = 1,
    val isForce: Boolean = false,
) : Serializable {
}
