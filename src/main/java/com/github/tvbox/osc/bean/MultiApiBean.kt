/*
 * Wraps a list of ApiManagerBean name and url pairs as one value.
 */
package com.github.tvbox.osc.bean

data class MultiApiBean(val urls: List<ApiManagerBean>)
