// Stand-in for OkGo's Response (com.lzy.okgo, not served): the converted body, or what failed.
package com.lzy.okgo.model

class Response<T>(private val body: T?, val exception: Throwable? = null) {

    fun body(): T? = body
}
