/*
 * Pairs a name with a url; both fields stay reassignable after construction.
 */
package com.github.tvbox.osc.bean

data class ApiManagerBean(var name: String, var url: String)
